/*
 * Mutable holder for one preview change: source and target modes, facing, target zoom and several
 * flags, all public fields set by callers. toString prints every field in declaration order.
 */
package com.motorola.camera.ui;

public final class PreviewChange {

  public int mFromMode;
  public int mToMode;
  public int mFacing;
  public boolean mAutoClear;
  public boolean mSameRatio;
  public boolean mZoom;
  public float mTargetZoom;
  public boolean mControlPanelSwitch;
  public boolean mIdle;

  @Override
  public final String toString() {
    return "PreviewChange{" +
        "mFromMode=" + mFromMode +
        ", mToMode=" + mToMode +
        ", mFacing=" + mFacing +
        ", mAutoClear=" + mAutoClear +
        ", mSameRatio=" + mSameRatio +
        ", mZoom=" + mZoom +
        ", mTargetZoom=" + mTargetZoom +
        ", mControlPanelSwitch=" + mControlPanelSwitch +
        ", mIdle=" + mIdle +
        '}';
  }
}
