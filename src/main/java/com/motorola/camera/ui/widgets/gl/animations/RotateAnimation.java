/*
 * Rotates textures by an angle that moves from a start value to an end value over a fixed
 * duration, using the same repeat and reverse rules as the fade and scale animations.
 * startAnimation resets the clock, the counters and the peak value, then notifies the callback.
 * Each animationUpdate turns elapsed uptime into an angle and sets it as a pre-rotation on every
 * texture. When the run ends or is canceled, rotation is cleared from the textures instead of
 * being held at the end angle, and onAnimationEnd fires if a callback is set.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;


import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Iterator;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class RotateAnimation extends Animation {
  public final long mDuration;
  public final float mStart;
  public final float mEnd;
  public final float mDelta;
  public long mStartTime;
  public final int mType;
  public int mCurrentCount;
  public final int mRepeatMode;
  public final int mRepeatCount;
  public boolean mReverseUpdate;
  public float mPeakValue;

  public RotateAnimation(BaseAnimationCallback callback, long duration, float start, float end, int repeatMode, int repeatCount) {
    super(callback);
    this.mRepeatMode = repeatMode;
    this.mRepeatCount = repeatCount;
    this.mDuration = duration;
    this.mStart = start;
    this.mEnd = end;
    this.mDelta = this.mEnd - this.mStart;
    this.mType = 1;
    this.mInterpolator = new LinearInterpolator();
  }

  @Override
  public final void startAnimation(Texture[] textures, int axis) {
    this.mStartTime = SystemClock.uptimeMillis();
    this.setTextures(textures);
    this.mCurrentCount = 0;
    this.mReverseUpdate = false;
    this.mCanceled = false;
    this.mPeakValue = 0.0f;
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    float value;
    long currentTimeMillis;
    Texture texture;
    boolean bounce;
    if (1 == this.mType) {
      // A cancel clears rotation from every texture and ends the run. onAnimationCancel has
      // already fired from cancelAnimation at the moment the flag was set.
      if (this.mCanceled) {
        Iterator framesAnimationCallback = this.mTextures.iterator();
        while (framesAnimationCallback.hasNext()) {
          texture = (Texture) framesAnimationCallback.next();
          texture.clearRotation();
        }
        if (this.mAnimationCallback == null) {
          return false;
        }
        this.mAnimationCallback.onAnimationEnd(this);
        return false;
      } else {
        currentTimeMillis = SystemClock.uptimeMillis();
        // This is the fraction of the current pass. For example, 250 ms into a 1000 ms duration
        // gives 0.25.
        value = (float) (currentTimeMillis - this.mStartTime) / (float) this.mDuration;
        Iterator framesAnimationCallback;
        if (!this.mReverseUpdate) {
          if (value > 1.0f) {
            // With repeat count 2 and mode 1, the passes run forward, reverse, then forward. The
            // count reaches 3 at the end of the third pass, so the run ends here.
            ++this.mCurrentCount;
            // a repeat count of -1 repeats forever
            if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
              this.mStartTime = currentTimeMillis;
              // Mode 1 reverses the next pass. Mode 2 clears rotation and restarts forward at the
              // start angle. Other modes restart forward without clearing.
              switch (this.mRepeatMode - 1) {
                case 0:
                  this.mReverseUpdate = true;
                  break;
                case 1:
                  framesAnimationCallback = this.mTextures.iterator();
                  while (framesAnimationCallback.hasNext()) {
                    texture = (Texture) framesAnimationCallback.next();
                    texture.clearRotation();
                  }
                  break;
                default:
              }

              // A repeat is reported at the end of forward passes here, and again at the end of
              // reverse passes below.
              if (this.mAnimationCallback != null) {
                this.mAnimationCallback.onAnimationRepeat();
              }

              // Dropping the overshoot means the boundary frame draws the start angle of the new
              // pass.
              value = 0.0f;
            } else {
              // When the repeats run out, rotation is cleared rather than left at the end angle.
              framesAnimationCallback = this.mTextures.iterator();
              while (framesAnimationCallback.hasNext()) {
                texture = (Texture) framesAnimationCallback.next();
                texture.clearRotation();
              }
              if (this.mAnimationCallback != null) {
                this.mAnimationCallback.onAnimationEnd(this);
                return false;
              }
              return false;
            }
          }
        } else if (value > 1.0f) {
          ++this.mCurrentCount;
          if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
            this.mStartTime = currentTimeMillis;
            if (this.mRepeatMode - 1 == 0) {
              this.mReverseUpdate = false;
            }

            if (this.mAnimationCallback != null) {
              this.mAnimationCallback.onAnimationRepeat();
            }

            value = 0.0f;
          } else {
            framesAnimationCallback = this.mTextures.iterator();
            while (framesAnimationCallback.hasNext()) {
              texture = (Texture) framesAnimationCallback.next();
              texture.clearRotation();
            }
            if (this.mAnimationCallback != null) {
              this.mAnimationCallback.onAnimationEnd(this);
              return false;
            }
            return false;
          }
        }

        // With start 0 and end 90, a fraction of 0.5 gives 45 in either direction. A fraction of
        // 0.2 gives 18 forward and 72 in reverse.
        value = !this.mReverseUpdate ? this.mStart + (this.mDelta * this.mInterpolator.getInterpolation(value)) : this.mEnd - (this.mDelta * this.mInterpolator.getInterpolation(value));
        framesAnimationCallback = this.mTextures.iterator();
        while (framesAnimationCallback.hasNext()) {
          texture = (Texture) framesAnimationCallback.next();
          // Each texture receives the angle together with the vector (0, 0, 1).
          texture.setPreRotation(value, 0.0f, 0.0f, 1.0f);
        }
        return true;
      }
    } else if (2 == this.mType) {
      currentTimeMillis = SystemClock.uptimeMillis() - this.mStartTime;
      float temp = Math.abs(0.0f) * currentTimeMillis - currentTimeMillis * currentTimeMillis * 0.0f;
      if (!(this.mPeakValue > temp)) {
        this.mPeakValue = temp;
        value = Math.abs(0.0f) / 0.0f * temp;
        bounce = this.mStart < this.mEnd && this.mStart + value > this.mEnd || this.mStart > this.mEnd && this.mStart + value < this.mEnd || this.mStart == this.mEnd;
        Iterator framesAnimationCallback;
        if (!bounce) {
          framesAnimationCallback = this.mTextures.iterator();
          while (framesAnimationCallback.hasNext()) {
            texture = (Texture) framesAnimationCallback.next();
            texture.setPreRotation(this.mStart + value, 0.0f, 0.0f, -1.0f);
          }
          return true;
        } else {
          framesAnimationCallback = this.mTextures.iterator();
          while (framesAnimationCallback.hasNext()) {
            texture = (Texture) framesAnimationCallback.next();
            texture.setPreRotation(this.mEnd, 0.0f, 0.0f, -1.0f);
          }
          if (this.mAnimationCallback == null) {
            return false;
          }
          this.mAnimationCallback.onAnimationEnd(this);
          return false;
        }
      } else {
        if (this.mAnimationCallback == null) {
          return false;
        }
        this.mAnimationCallback.onAnimationEnd(this);
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public final void cancelAnimation() {
    super.cancelAnimation();
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationCancel(this);
    }
  }
}
