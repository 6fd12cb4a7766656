/*
 * Scales textures uniformly in x and y from a start factor to an end factor over 100 ms, with the
 * z factor held at 1. The constructor fixes repeat mode 2 and a repeat count of 0, so a run is a
 * single forward pass. startAnimation resets the clock and notifies the callback. Each
 * animationUpdate then sets the interpolated factor as a post-scale on every texture until the
 * pass ends. On end or cancel, every texture is set to the end factor before onAnimationEnd.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;


import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Iterator;

public final class ScaleAnimation extends Animation {
  public final long mDuration;
  public final float mStart;
  public final float mEnd;
  public final float mDelta;
  public long mStartTime;
  public int mCurrentCount;
  public boolean mReverseUpdate;
  public final int mRepeatMode;
  public final int mRepeatCount;

  @Override
  public final void startAnimation(Texture[] textures, int orientation) {
    this.mStartTime = SystemClock.uptimeMillis();
    this.setTextures(textures);
    this.mCurrentCount = 0;
    this.mReverseUpdate = false;
    this.mCanceled = false;
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    Texture texture;
    if (this.mCanceled) {
      Iterator iterator = this.mTextures.iterator();
      while (iterator.hasNext()) {
        texture = (Texture) iterator.next();
        texture.setPostScale(this.mEnd, this.mEnd, 1.0f);
      }
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return false;
    } else {
      long currentTime = SystemClock.uptimeMillis();
      // For example, 50 ms into the 100 ms pass gives 0.5; with start 1 and end 2, the factor is
      // then 1.5.
      float value = (float) (currentTime - this.mStartTime) / (float) this.mDuration;
      Iterator iterator;
      if (!this.mReverseUpdate) {
        if (value > 1.0f) {
          // With the fixed repeat count of 0, the count becomes 1 here and fails the check, so the
          // end branch below is taken.
          ++this.mCurrentCount;
          // a repeat count of -1 repeats forever
          if (this.mCurrentCount <= this.mRepeatCount || this.mRepeatCount == -1) {
            this.mStartTime = currentTime;
            // Mode 1 reverses the next pass. Mode 2 sets the end factor and restarts forward.
            switch (this.mRepeatMode - 1) {
              case 0:
                this.mReverseUpdate = true;
                break;
              case 1:
                iterator = this.mTextures.iterator();
                while (iterator.hasNext()) {
                  texture = (Texture) iterator.next();
                  texture.setPostScale(this.mEnd, this.mEnd, 1.0f);
                }
              default:
            }
            value = 0.0f;
          } else {
            iterator = this.mTextures.iterator();
            while (iterator.hasNext()) {
              texture = (Texture) iterator.next();
              texture.setPostScale(this.mEnd, this.mEnd, 1.0f);
            }
            if (this.mAnimationCallback == null) {
              return false;
            }
            this.mAnimationCallback.onAnimationEnd(this);
            return false;
          }
        }
      } else if (value > 1.0f) {
        ++this.mCurrentCount;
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
            // A reverse pass that runs out of repeats leaves the start factor, because reverse
            // passes head there.
            texture.setPostScale(this.mStart, this.mStart, 1.0f);
          }
          if (this.mAnimationCallback == null) {
            return false;
          }
          this.mAnimationCallback.onAnimationEnd(this);
          return false;
        }
      }
      // Forward passes add the interpolated share of the delta to the start, and reverse passes
      // subtract it from the end.
      value = !this.mReverseUpdate ? this.mStart + (this.mDelta * this.mInterpolator.getInterpolation(value)) : this.mEnd - (this.mDelta * this.mInterpolator.getInterpolation(value));
      iterator = this.mTextures.iterator();
      while (iterator.hasNext()) {
        texture = (Texture) iterator.next();
        texture.setPostScale(value, value, 1.0f);
      }
      return true;
    }
  }

  public ScaleAnimation(BaseAnimationCallback callback, float start, float end) {
    super(callback);
    mRepeatMode = 2;
    mRepeatCount = 0;
    mDuration = 100L;
    mStart = start;
    mEnd = end;
    mDelta = mEnd - mStart;
    mInterpolator = new LinearInterpolator();
  }
}
