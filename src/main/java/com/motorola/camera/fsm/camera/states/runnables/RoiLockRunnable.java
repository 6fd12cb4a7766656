package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Runnable executed when the touch focus (ROI lock) is locked or unlocked.
 */
public class RoiLockRunnable extends CameraRunnable {
    public final boolean mLock;
    public final RoiLockRunnable$HandleLockRunnable mHandleLockRunnable;

    /**
     * The mode and lock flag are handed to the helper that carries out the lock and reports
     * completion.
     */
    public RoiLockRunnable(int mode, boolean lock) {
        super();

        mLock = lock;
        mHandleLockRunnable = new RoiLockRunnable$HandleLockRunnable(this, mode, lock);
    }

    @Override
    public void run(StateKey key, FsmContext fsmContext, Object payload) {
        super.run(key, fsmContext, payload);

        final AbstractMode modeSetup = fsmContext.getModeSetup();
        final CaptureRequest.Builder previewRequestBuilder =
                modeSetup.getBuilder(1);
        final CaptureRequest.Builder recordRequestBuilder =
                modeSetup.getBuilder(2);

        // Locking sets plain auto exposure on both preview and record builders so the flash does
        // not fire while locked.
        if (mLock) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            recordRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
        } else if (SettingsHelper.isCurrentMode(1) ||
                SettingsHelper.isCurrentMode(13) ||
                SettingsHelper.isCurrentMode(3)) {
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
            int currentFlash = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;

            // Flash value 2 maps to auto flash only when auto night vision is off; otherwise it
            // falls through to the later checks.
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
                // An unmatched flash value changes no builder, but the lock handling still runs.
                mHandleLockRunnable.run(key, fsmContext, payload);
                return;
            }
        }
        mHandleLockRunnable.run(key, fsmContext, payload);
    }
}
