/*
 * Fades the alpha of one or more textures from a start value to an end value over a fixed
 * duration, with optional repeats that either reverse direction or restart forward. startAnimation
 * records the start time, resets the counters and notifies the callback. Each animationUpdate call
 * then turns elapsed uptime into a fraction, handles a finished pass, and writes the interpolated
 * alpha to every texture. It returns false once the run ends or is canceled, after setting the
 * final alpha and calling onAnimationEnd.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;


import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Iterator;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class FadeAnimation extends Animation {
  public final long mDuration;
  public final float mStart;
  public final float mEnd;
  public long mStartTime;
  public final float mDelta;
  public int mCurrentCount;
  public boolean mReverseUpdate;
  public final int mRepeatMode;
  public final int mRepeatCount;

  /**
   * Wraps a single texture in an array so it takes the same start path as several textures.
   */
  public final void startAnimation(int orientation, Texture tex) {
    this.startAnimation(new Texture[] { tex }, orientation);
  }

  @Override
  public final void startAnimation(Texture[] textureArray, int orientation) {
    this.mStartTime = SystemClock.uptimeMillis();
    this.setTextures(textureArray);
    this.mCurrentCount = 0;
    this.mReverseUpdate = false;
    this.mCanceled = false;
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    // A cancel snaps every texture to the end alpha, even when the run was on a reverse pass, and
    // no onAnimationCancel is sent.
    if (this.mCanceled) {
      Iterator iterator = this.mTextures.iterator();
      while (iterator.hasNext()) {
        Texture texture = (Texture) iterator.next();
        texture.setAlpha(this.mEnd);
      }
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return false;
    }
    long currentTime = SystemClock.uptimeMillis();
    // This is the fraction of the current pass that has elapsed. For example, 150 ms into a 300 ms
    // duration gives 0.5, and the value passes 1 once the pass is over.
    float value = (float) (currentTime - this.mStartTime) / (float) this.mDuration;
    Iterator iterator;
    Texture texture;
    if (!this.mReverseUpdate) {
      if (value > 1.0f) {
        this.mCurrentCount++;
        // a repeat count of -1 repeats forever
        if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
          this.mStartTime = currentTime;
          // Repeat mode 1 turns the next pass around. Mode 2 sets the end alpha and then restarts
          // forward. Any other mode just restarts forward.
          switch (this.mRepeatMode - 1) {
            case 0:
              this.mReverseUpdate = true;
              break;
            case 1:
              iterator = this.mTextures.iterator();
              while (iterator.hasNext()) {
                texture = (Texture) iterator.next();
                texture.setAlpha(this.mEnd);
              }
              break;
            default:
          }
          if (this.mAnimationCallback != null) {
            this.mAnimationCallback.onAnimationRepeat();
          }
          // Resetting both the start time and the fraction drops any overshoot, so the frame that
          // crosses the boundary draws the first value of the new pass.
          value = 0.0f;
        } else {
          iterator = this.mTextures.iterator();
          while (iterator.hasNext()) {
            texture = (Texture) iterator.next();
            texture.setAlpha(this.mEnd);
          }
          if (this.mAnimationCallback != null) {
            this.mAnimationCallback.onAnimationEnd(this);
          }
          return false;
        }
      }
    } else if (value > 1.0f) {
      // The end of a reverse pass also counts as a pass. With repeat count 1 and mode 1, a forward
      // pass and then a reverse pass bring the count to 2, so the run stops on the start alpha.
      this.mCurrentCount++;
      if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
        this.mStartTime = currentTime;
        if (this.mRepeatMode - 1 == 0) {
          this.mReverseUpdate = false;
        }
        value = 0.0f;
      } else {
        iterator = this.mTextures.iterator();
        while (iterator.hasNext()) {
          texture = (Texture) iterator.next();
          texture.setAlpha(this.mStart);
        }
        if (this.mAnimationCallback != null) {
          this.mAnimationCallback.onAnimationEnd(this);
        }
        return false;
      }
    }
    // Forward passes use start plus delta times the interpolated fraction, and reverse passes use
    // end minus it. With start 0, end 1 and fraction 0.25, that gives 0.25 forward and 0.75 in
    // reverse.
    value = !this.mReverseUpdate ? this.mStart + (this.mDelta * this.mInterpolator.getInterpolation(value)) : this.mEnd - (this.mDelta * this.mInterpolator.getInterpolation(value));
    iterator = this.mTextures.iterator();
    while (iterator.hasNext()) {
      texture = (Texture) iterator.next();
      texture.setAlpha(value);
    }
    return true;
  }

  public FadeAnimation(BaseAnimationCallback callback, long duration, float start, float end, int repeatMode, int repeatCount) {
    super(callback);
    this.mRepeatMode = repeatMode;
    this.mRepeatCount = repeatCount;
    this.mDuration = duration;
    this.mStart = start;
    this.mEnd = end;
    this.mDelta = this.mEnd - this.mStart;
    // The interpolator is linear by default, so the fraction passes through unchanged; the field
    // is public and can be replaced.
    this.mInterpolator = new LinearInterpolator();
  }
}
