/*
 * Runs a list of child animations one after another on the same textures and orientation, driving
 * only the head of the list on each frame. When a child's update returns false, that child moves
 * to a finished list and the next child is started, so the two lists together hold every added
 * step. Once the pending list is empty, the sequence either restarts from the finished list or
 * reports onAnimationEnd. Because the repeat count is fixed at 0, it runs once.
 */
package com.motorola.camera.ui.widgets.gl.animations;

import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.LinkedList;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class SequenceAnimation extends Animation {
  public final LinkedList mAnimationsList = new LinkedList();
  public final LinkedList mAnimationsFinishList = new LinkedList();
  public final int mRepeatCount;
  public int mCurrentCount;
  public Texture[] mTextures;
  public int mOrientation;

  public final void addSequence(Animation animation) {
    this.mAnimationsList.addLast(animation);
  }

  @Override
  public final void startAnimation(Texture[] textures, int axis) {
    this.mTextures = textures;
    this.mCurrentCount = 0;
    this.mCanceled = false;
    this.mOrientation = axis;
    this.mAnimationsList.addAll(0, this.mAnimationsFinishList);
    this.mAnimationsFinishList.clear();
    this.startSequence(textures, axis);
    if (this.mAnimationCallback != null) {
      this.mAnimationCallback.onAnimationStart();
    }
  }

  public final void restartSequence() {
    this.mAnimationsList.addAll(this.mAnimationsFinishList);
    this.mAnimationsFinishList.clear();
    this.startSequence(this.mTextures, this.mOrientation);
  }

  public final void startSequence(Texture[] textures, int axis) {
    Animation seq = (Animation) this.mAnimationsList.getFirst();
    seq.startAnimation(textures, axis);
  }

  @Override
  public final boolean animationUpdate(float[] trans) {
    Animation animation;
    if (this.mCanceled) {
      // A cancel clears its own flag, parks every pending step in the finished list and reports
      // the end. The child that is currently running is not told about the cancel.
      this.mCanceled = false;
      this.mAnimationsFinishList.addAll(this.mAnimationsList);
      this.mAnimationsList.clear();
      if (this.mAnimationCallback != null) {
        this.mAnimationCallback.onAnimationEnd(this);
      }
      return true;
    } else if (this.mAnimationsList.isEmpty()) {
      return false;
    } else {
      boolean keepEnabled = true;
      Animation firstAnimation = (Animation) this.mAnimationsList.getFirst();
      // when the current step finishes, move it aside and start the next one
      if (!firstAnimation.animationUpdate(trans)) {
        this.mAnimationsFinishList.addLast(firstAnimation);
        this.mAnimationsList.removeFirst();
        animation = (Animation) this.mAnimationsList.peekFirst();
        if (animation != null) {
          animation.startAnimation(this.mTextures, this.mOrientation);
        }
      }
      if (this.mAnimationsList.isEmpty()) {
        // With a repeat count of 0, the count becomes 1 and 1 < 0 fails, so the end is reported
        // instead of a restart.
        if (this.mRepeatCount == -1 || ++this.mCurrentCount < this.mRepeatCount) {
          this.restartSequence();
        } else if (this.mAnimationCallback != null) {
          this.mAnimationCallback.onAnimationEnd(this);
        }
      }

      // The update that finishes the last step still returns true. The next update finds an empty
      // list and returns false.
      return keepEnabled;
    }
  }

  public SequenceAnimation(BaseAnimationCallback callback) {
    super(callback);
    this.mRepeatCount = 0;
  }
}
