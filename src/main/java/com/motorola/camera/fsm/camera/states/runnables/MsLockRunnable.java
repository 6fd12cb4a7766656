/*
 * Applies a focus/exposure lock or unlock by adjusting AE and flash settings on two capture
 * builders before the base FocusExposureLockRunnable runs. configureBuilder is called for both
 * builder variants so they stay consistent. On the normal builder it also adds or removes the full
 * YUV stream target when the current mode streams.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class MsLockRunnable extends FocusExposureLockRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Both builders are changed before super.run, so the base class works with builders that
        // already carry these settings.
        configureBuilder(fsmContext, true);
        configureBuilder(fsmContext, false);
        super.run(stateKey, fsmContext, data);
    }

    public final void configureBuilder(FsmContext fsmContext, boolean useNormalBuilder) {
        // The third getBuilder argument is the inverse of useNormalBuilder, which selects the
        // other builder on the second call.
        CaptureRequest.Builder builder =
                FocusExposureLockRunnable.getBuilder(fsmContext, true, !useNormalBuilder);
        int flashValue = ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue();
        // On MTK hardware with flash value 0 and a nonzero ISO setting, neither the builder nor
        // the stream target is touched.
        if (!Util.isHardwareMtk()
                || flashValue != 0
                || ((Integer) SettingsManager.get(SettingsManager.ISO).mValue).intValue() == 0) {
            boolean locked = this.mLock;
            CaptureRequest.Key key = CaptureRequest.CONTROL_AE_MODE;
            // While locking, AE mode is set to 1 whatever the flash value. On a CLI display, an
            // unlock leaves AE and flash as they are.
            if (locked) {
                builder.set(key, 1);
            } else if (!fsmContext.isCliDisplay()) {
                if (2 == flashValue) {
                    int hdrValue = ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue();
                    if (SettingsHelper.isCurrentBackMacroMode()) {
                        RequestBuilderHelper.setTorchAutoRequest(fsmContext, builder, hdrValue);
                    } else if (1 != hdrValue && !SettingsHelper.isAutoNVMode()) {
                        builder.set(key, 2);
                    }
                } else if (1 == flashValue) {
                    builder.set(key, 3);
                } else if (3 == flashValue) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else if (flashValue == 0) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
            }
            // Locking removes the FULL_YUV target from the normal builder and unlocking adds it
            // back. The other builder never changes targets.
            if (useNormalBuilder && SettingsHelper.isStreamingSupportedByCurrentMode(fsmContext.isCliDisplay())) {
                String cameraId = SetRepeatingRequestRunnable.getCameraId(true);
                SurfaceManager.SurfaceType surfaceType = SurfaceManager.SurfaceType.FULL_YUV;
                if (this.mLock) {
                    RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, cameraId, builder, surfaceType);
                } else {
                    RequestBuilderHelper.addTarget(fsmContext.mSurfaceManager, cameraId, builder, surfaceType);
                }
            }
        }
    }

    public MsLockRunnable(boolean enable) {
        // Passes the fixed value 2 to the base constructor together with the enable flag.
        super(2, enable);
    }
}
