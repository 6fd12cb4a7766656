/*
 * Locks or unlocks touch focus and exposure and keeps the flash in line with settings. On lock it
 * sets plain auto-exposure in builders 1 and 2 of the current mode. On unlock it restores torch or
 * flash values from settings in both builders. In every case the nested HandleLockRunnable, built
 * once in the constructor, then does the lock work of its FocusExposureLockRunnable superclass.
 * Its sendLockComplete records the AF_LOCK or ROI_LOCK setting before completing.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import android.os.Bundle;

/**
 * Runnable executed when the touch focus (ROI lock) is locked or unlocked.
 */
public class RoiLockRunnable extends CameraRunnable {
    /**
     * True to lock, false to unlock; fixed at construction and also passed to the nested runnable.
     */
    public final boolean mLock;
    public final RoiLockRunnable.HandleLockRunnable mHandleLockRunnable;

    public RoiLockRunnable(int mode, boolean lock) {
        super();

        mLock = lock;
        mHandleLockRunnable = new RoiLockRunnable.HandleLockRunnable(this, mode, lock);
    }

    @Override
    public void run(StateKey key, FsmContext fsmContext, Object payload) {
        super.run(key, fsmContext, payload);

        final AbstractMode modeSetup = fsmContext.getModeSetup();
        final CaptureRequest.Builder previewRequestBuilder =
                modeSetup.getBuilder(1);
        final CaptureRequest.Builder recordRequestBuilder =
                modeSetup.getBuilder(2);

        if (mLock) {
            // Plain AE_MODE_ON drops auto and forced flash while the lock holds.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            recordRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
        } else if (SettingsHelper.isCurrentMode(1) ||
                SettingsHelper.isCurrentMode(13) ||
                SettingsHelper.isCurrentMode(3)) {
            // In modes 1, 13 and 3 the torch setting decides the flash: 1 turns the torch on, 0
            // turns it off, and other values leave the flash untouched.
            int currentTorchMode = (Integer) SettingsManager.get(SettingsManager.TORCH).mValue;
            if (1 == currentTorchMode) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                recordRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
            } else if (0 == currentTorchMode) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                recordRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
            }
        } else if (!SettingsHelper.isCinemagraphMode()) {
            // Cinemagraph mode skips this branch, so unlocking there changes no flash value. Flash
            // 2 maps to auto flash unless auto night vision is on, 1 to forced flash, 3 to torch
            // and 0 to off.
            int currentFlash = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;

            if (2 == currentFlash && !SettingsHelper.isAutoNVMode()) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                recordRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            } else if (1 == currentFlash) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                recordRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            } else if (3 == currentFlash) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                recordRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
            } else if (0 == currentFlash) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                recordRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
            } else {
                // Values with no mapping, including 2 under auto night vision, leave both builders
                // unchanged, but the lock work still runs.
                mHandleLockRunnable.run(key, fsmContext, payload);
                return;
            }
        }
        mHandleLockRunnable.run(key, fsmContext, payload);
    }

public static final class HandleLockRunnable extends FocusExposureLockRunnable {

    /**
     * The outer runnable; its state is passed when the capture request path runs.
     */
    public final RoiLockRunnable this$0;

    public HandleLockRunnable(
            RoiLockRunnable roiLockRunnable, int mode, boolean lock) {
        super(mode, lock);
        this.this$0 = roiLockRunnable;
    }

    @Override
    public final void sendLockComplete(FsmContext fsmContext, Bundle bundle) {
        int cameraFacing = (Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue;
        // With no bundle and camera facing 0, the capture request runnable runs instead, and
        // neither lock setting nor the superclass completion is touched.
        if (bundle == null && cameraFacing == 0) {
            new PanoCaptureRequestRunnable(this$0, 0)
                    .run(this$0.mState, fsmContext, null);
        } else {
            // Lock type 8 records the result as AF lock, and any other type records it as ROI
            // lock. The other flag is cleared, so at most one is set.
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
}
