/*
 * Animates a plain float from a start value to an end value over a fixed duration, and hands each
 * value to the callback's applyValue instead of to textures. It uses the same pass, repeat and
 * reverse rules as the texture animations. The callback given to the constructor must be a
 * GeneralAnimationCallback, because every value is delivered through a cast of the shared callback
 * field. With a null callback the run still times out but delivers nothing. Textures passed to
 * startAnimation are stored, but the update never reads them.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;


import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class GeneralAnimation extends Animation {
  public final long mDuration;
  public final float mStart;
  public final float mEnd;
  public long mStartTime;
  public final float mDelta;
  public int mCurrentCount;
  public boolean mReverseUpdate;
  public final int mRepeatMode;
  public final int mRepeatCount;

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
    // On cancel, the end value is delivered first, then onAnimationCancel, then onAnimationEnd, in
    // that order, and the update returns false.
    if (this.mCanceled) {
      if (this.mAnimationCallback != null) {
        ((GeneralAnimation.GeneralAnimationCallback) this.mAnimationCallback).applyValue(this, this.mEnd);
      }
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationCancel(this);
      }

      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return false;
    }
    long currentTime = SystemClock.uptimeMillis();
    // This is the elapsed fraction of the current pass. For example, 500 ms of a 1000 ms duration
    // gives 0.5.
    float value = (float) (currentTime - this.mStartTime) / (float) this.mDuration;
    if (!this.mReverseUpdate) {
      if (value > 1.0f) {
        this.mCurrentCount++;
        // a repeat count of -1 repeats forever
        if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
          this.mStartTime = currentTime;
          // Mode 1 reverses the next pass. Mode 2 first delivers the end value and then restarts
          // forward from the start value. Other modes just restart forward.
          switch (this.mRepeatMode - 1) {
            case 0:
              this.mReverseUpdate = true;
              break;
            case 1:
              if (this.mAnimationCallback != null) {
                ((GeneralAnimation.GeneralAnimationCallback) this.mAnimationCallback).applyValue(this, this.mEnd);
              }
              break;
            default:
          }
          if (this.mAnimationCallback != null) {
            this.mAnimationCallback.onAnimationRepeat();
          }
          // Dropping the overshoot means the frame at the boundary delivers the first value of the
          // new pass.
          value = 0.0f;
        } else {
          if (this.mAnimationCallback != null) {
            ((GeneralAnimation.GeneralAnimationCallback) this.mAnimationCallback).applyValue(this, this.mEnd);
          }
          if (this.mAnimationCallback != null) {
            this.mAnimationCallback.onAnimationEnd(this);
          }
          return false;
        }
      }
    } else if (value > 1.0f) {
      this.mCurrentCount++;
      if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
        this.mStartTime = currentTime;
        if (this.mRepeatMode - 1 == 0) {
          this.mReverseUpdate = false;
        }
        value = 0.0f;
      } else {
        // A reverse pass that runs out of repeats finishes on the start value, because that is
        // where reverse passes head.
        if (this.mAnimationCallback != null) {
          ((GeneralAnimation.GeneralAnimationCallback) this.mAnimationCallback).applyValue(this, this.mStart);
        }
        if (this.mAnimationCallback != null) {
          this.mAnimationCallback.onAnimationEnd(this);
        }
        return false;
      }
    }
    // With start 10 and end 30, a fraction of 0.5 gives 20 in either direction. A fraction of 0.25
    // gives 15 forward and 25 in reverse.
    value = !this.mReverseUpdate ? this.mStart + (this.mDelta * this.mInterpolator.getInterpolation(value)) : this.mEnd - (this.mDelta * this.mInterpolator.getInterpolation(value));
    if (this.mAnimationCallback != null) {
      ((GeneralAnimation.GeneralAnimationCallback) this.mAnimationCallback).applyValue(this, value);
    }
    return true;
  }

  public GeneralAnimation(GeneralAnimation.GeneralAnimationCallback callback, long duration, float start, float end, int repeatMode, int repeatCount) {
    super(callback);
    this.mRepeatMode = repeatMode;
    this.mRepeatCount = repeatCount;
    this.mDuration = duration;
    this.mStart = start;
    this.mEnd = end;
    this.mDelta = this.mEnd - this.mStart;
    this.mInterpolator = new LinearInterpolator();
  }

/**
 * This callback subtype adds applyValue, which is the only channel through which the general
 * animation reports its values.
 */
public static abstract class GeneralAnimationCallback extends BaseAnimationCallback {
  public GeneralAnimationCallback() {
    super();
  }

  /**
   * Called on each running frame with the current value, and once more with the final value on end
   * or cancel.
   */
  public abstract void applyValue(Animation animation, float value);
}
}
