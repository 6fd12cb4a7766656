/*
 * startAnimation only attaches the textures and reports the start, so the list must set the timing
 * and alpha fields before the first update. Each update works out the alpha from the time since
 * mStartTime, applies it to every texture, and may advance mState. It returns false only once the
 * state is 0.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Iterator;

/**
 * Edge glow of a scrolled list, in the manner of android.widget.EdgeEffect. The list drives it:
 * it sets mState, mStartTime, mDuration and the alphas when a scroll hits a limit (state 1, pull)
 * or lets go (state 3, recede); animationUpdate fades the textures' alpha from mGlowAlphaStart to
 * mGlowAlphaFinish and moves on: pull decays (state 4) over 2 s, decay and recede end in idle
 * (state 0), when the callback's onAnimationEnd runs.
 */
public final class WheelEdgeGlowAnimation extends Animation {
  public int mState;
  public long mStartTime;
  /**
   * This is a float, so the division in animationUpdate gives a fraction and not a truncated whole
   * number.
   */
  public float mDuration;
  public float mGlowAlpha;
  public float mGlowAlphaStart;
  public float mGlowAlphaFinish;

  public WheelEdgeGlowAnimation(BaseAnimationCallback callback) {
    super(callback);
    this.mInterpolator = new DecelerateInterpolator();
  }

  @Override
  public final void startAnimation(Texture[] textures, int orientation) {
    setTextures(textures);
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    long now = AnimationUtils.currentAnimationTimeMillis();
    // Elapsed time over duration, capped at 1; for example, 500 ms into 2000 ms gives 0.25.
    float t = Math.min((now - this.mStartTime) / this.mDuration, 1.0f);
    this.mGlowAlpha = this.mGlowAlphaStart
        + (this.mGlowAlphaFinish - this.mGlowAlphaStart) * this.mInterpolator.getInterpolation(t);
    Iterator iterator = this.mTextures.iterator();
    while (iterator.hasNext()) {
      ((Texture) iterator.next()).setAlpha(this.mGlowAlpha);
    }
    // A fraction of 0.999 or more counts as done, so a frame just short of the end still moves the
    // state on.
    if (t >= 0.999f) {
      switch (this.mState) {
        case 1:
          // Decay starts from the alpha just applied and restarts the clock, so the fade to 0
          // continues without a jump.
          this.mState = 4;
          this.mStartTime = now;
          this.mDuration = 2000.0f;
          this.mGlowAlphaStart = this.mGlowAlpha;
          this.mGlowAlphaFinish = 0.0f;
          break;
        case 3:
        case 4:
          this.mState = 0;
          if (this.mAnimationCallback != null) {
            this.mAnimationCallback.onAnimationEnd(this);
          }
          break;
        // Any other state is left as it is; the animation keeps running unless that state is 0.
        default:
          break;
      }
    }
    // Returning false tells the caller to stop updating this animation.
    return this.mState != 0;
  }
}
