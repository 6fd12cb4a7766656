package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsManager;

/**
 * Records which lock is held in settings and then reports the lock as complete.
 */
public final class RoiLockRunnable$HandleLockRunnable extends FocusExposureLockRunnable {

    public final RoiLockRunnable this$0;

    public RoiLockRunnable$HandleLockRunnable(
            RoiLockRunnable roiLockRunnable, int mode, boolean lock) {
        super(mode, lock);
        this.this$0 = roiLockRunnable;
    }

    @Override
    public final void sendLockComplete(FsmContext fsmContext, Bundle bundle) {
        int cameraFacing = (Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue;
        // A null result bundle on camera facing 0 sends a pano capture request instead of changing
        // lock settings.
        if (bundle == null && cameraFacing == 0) {
            new PanoCaptureRequestRunnable(this$0, 0)
                    .run(this$0.mState, fsmContext, null);
        } else {
            // Lock type 8 stores the state in AF_LOCK; any other type uses ROI_LOCK. The other
            // flag is always cleared so the two are never both set.
            if (mLockType == 8) {
                SettingsManager.set(SettingsManager.AF_LOCK, Boolean.valueOf(this.mLock));
                SettingsManager.set(SettingsManager.ROI_LOCK, Boolean.FALSE);
            } else {
                SettingsManager.set(SettingsManager.ROI_LOCK, Boolean.valueOf(this.mLock));
                SettingsManager.set(SettingsManager.AF_LOCK, Boolean.FALSE);
            }
            super.sendLockComplete(fsmContext, bundle);
        }
    }

    @Override
    public final String getTag() {
        return "RoiLockRunnable";
    }
}
