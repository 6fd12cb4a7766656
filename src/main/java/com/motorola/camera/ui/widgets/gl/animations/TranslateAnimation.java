/*
 * startAnimation records the start time on the uptime clock, attaches the textures, clears the
 * cancel flag and reports the start. Each later animationUpdate turns elapsed time into a fraction
 * of mDuration, passes it through a linear interpolator, moves every texture to the matching point
 * between mFrom and mTo, and returns true while running. The first update that finds the move
 * finished or cancelled places the textures exactly at mTo, reports the end and returns false.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Iterator;

/**
 * Moves textures in one pass from mFrom to mTo by setting their post translation (slot 4). The
 * points are copied, so callers may change theirs afterwards.
 */
public final class TranslateAnimation extends Animation {
  public final long mDuration;
  public final Vector3F mFrom;
  public final Vector3F mTo;
  public long mStartTime;

  public TranslateAnimation(BaseAnimationCallback callback, long duration, Vector3F from, Vector3F to) {
    super(callback);
    this.mDuration = duration;
    this.mFrom = new Vector3F(from);
    this.mTo = new Vector3F(to);
    this.mInterpolator = new LinearInterpolator();
  }

  /**
   * Takes as long as the distance needs at the given speed in pixels per millisecond; for example
   * 160 px at 0.8 px/ms lasts 200 ms.
   */
  public TranslateAnimation(BaseAnimationCallback callback, float speed, Vector3F from, Vector3F to) {
    // The duration is truncated to whole milliseconds, so 100 px at 0.3 px/ms gives 333 ms; a zero
    // distance gives 0 ms, which the first update treats as already finished.
    this(callback, (long) (from.distance(to) / speed), from, to);
  }

  public final void startAnimation(int orientation, Texture tex) {
    // This overload takes the orientation first, the array overload takes it last.
    this.startAnimation(new Texture[] { tex }, orientation);
  }

  @Override
  public final void startAnimation(Texture[] textures, int orientation) {
    this.mStartTime = SystemClock.uptimeMillis();
    this.setTextures(textures);
    // Clearing the flag lets an animation that was cancelled run again after a restart.
    this.mCanceled = false;
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    // A cancel snaps every texture to the end point and reports the end before stopping.
    if (this.mCanceled) {
      setPosition(mTo);
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return false;
    }
    // A duration of 0 counts as finished, which avoids dividing by zero; otherwise 50 ms into 200
    // ms gives 0.25.
    float value = this.mDuration > 0
        ? (float) (SystemClock.uptimeMillis() - this.mStartTime) / (float) this.mDuration
        : 1.0f;
    // Ending on mTo itself, not the last interpolated point, leaves no gap from rounding or a
    // skipped frame.
    if (value >= 1.0f) {
      setPosition(mTo);
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return false;
    }
    float fraction = this.mInterpolator.getInterpolation(value);
    // For example, from (0, 0, 0) to (100, 40, 0) at 0.25 gives (25, 10, 0); each frame makes a
    // new vector, so the callback gets a separate object every time.
    Vector3F position = new Vector3F(mFrom.x + (mTo.x - mFrom.x) * fraction,
        mFrom.y + (mTo.y - mFrom.y) * fraction,
        mFrom.z + (mTo.z - mFrom.z) * fraction);
    setPosition(position);
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationUpdate(position);
    }
    return true;
  }

  private void setPosition(Vector3F position) {
    // mTextures is the list that setTextures filled in startAnimation.
    Iterator iterator = this.mTextures.iterator();
    while (iterator.hasNext()) {
      Texture texture = (Texture) iterator.next();
      texture.setPostTranslation(position);
    }
  }
}
