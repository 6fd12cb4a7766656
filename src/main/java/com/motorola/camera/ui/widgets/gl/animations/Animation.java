/*
 * Base for texture animations driven frame by frame: a caller starts an animation with its
 * textures, then calls animationUpdate on each frame until it returns false. Subclasses check the
 * shared canceled flag on their next update and report progress through the optional callback.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.view.animation.Interpolator;

import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Collections;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public abstract class Animation {
  public final ArrayList<Texture> mTextures = new ArrayList<>();
  public Interpolator mInterpolator;
  public boolean mCanceled;
  public final BaseAnimationCallback mAnimationCallback;

  public Animation(BaseAnimationCallback callback) {
    this.mAnimationCallback = callback;
  }

  public abstract void startAnimation(Texture[] textures, int orientation);

  public abstract boolean animationUpdate(float[] trans);

  public void cancelAnimation() {
    this.mCanceled = true;
  }

  public final void setTextures(Texture[] textures) {
    // Replaces any textures set by an earlier start.
    this.mTextures.clear();
    Collections.addAll(this.mTextures, textures);
  }
}
