package com.motorola.camera.fsm.camera.states.modes;

import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera.shared.OrientationEvent;

import java.util.Objects;

/**
 * Refreshes requests through the zoom-jump base: on rotation in depth mode (id 0), or after a
 * setting change (other ids).
 */
public final class VideoStates$UpdateRequestsOnRotationRunnable extends ZoomJumpRunnable {
    // 0: rotation update in video depth mode, any other value: update after a setting change
    public int classId;

    /**
     * The no-argument form selects the setting-change path.
     */
    public VideoStates$UpdateRequestsOnRotationRunnable() {
        this(1);
    }

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        switch (classId) {
            case 0:
                if (SettingsHelper.isVideoDepthMode() &&
                        fsmContext.getBundle(FsmContext$BundleType.VIDEO).getInt("ORIENTATION") != OrientationEvent.mCurrentOrientation) {
                    super.run(key, fsmContext, arg);
                    return;
                }
                break;
            default:
                // Expects a Bundle carrying the changed setting name; any other argument throws.
                String setting = ((Bundle) arg).getString("SETTING");
                SettingsManager$Key settingKey = SettingsManager.getKey(setting);
                // Turning face beauty on or off resets exposure compensation, ROI state, DTFE and
                // the ROI rectangles to defaults before requests are rebuilt.
                if (Objects.equals(settingKey, SettingsManager.FACE_BEAUTY)) {
                    SettingsManager$Key aeKey = SettingsManager.AE_COMPENSATION;
                    int resetAeValue = (Integer) SettingsManager.get(aeKey).mDefaultValue;
                    SettingsManager.set(aeKey, resetAeValue);
                    ExposureStateMachine.setExposureCompensation(fsmContext, resetAeValue);
                    RoiStateMachine rsm = (RoiStateMachine) fsmContext.getSubStateMachine(FsmContext$SubStateMachineType.ROI);
                    rsm.resetState();
                    SettingsManager.set(SettingsManager.DTFE, false);

                    MeteringRectangle[] meteringRectangles = (MeteringRectangle[]) SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]);
                    SettingsManager.set(SettingsManager.ROI, meteringRectangles);
                } else if (Objects.equals(settingKey, SettingsManager.FLASH)) {
                    SettingsManager$Key flashKey = SettingsManager.FLASH;
                    int flashMode = (Integer) SettingsManager.get(flashKey).mValue;

                    // In pro photo mode with flash value 1 or 2, manual exposure time is reset to
                    // auto (0); ISO is also reset only on MTK hardware.
                    if (SettingsHelper.isProPhotoMode() &&
                            (flashMode == 1 ||
                                    flashMode == 2)) {
                        if (!SettingsHelper.isExposureTimeAuto()) {
                            SettingsManager.set(SettingsManager.EXPOSURE_TIME, 0L);
                        }

                        if (Util.isHardwareMtk() &&
                                !SettingsHelper.isISOAuto()) {
                            SettingsManager.set(SettingsManager.ISO, 0);
                        }
                    }
                }
                // Every setting change reaches here, so requests are always reissued even when no
                // reset applied.
                super.run(key, fsmContext, arg);
        }
    }

    /**
     * The argument is ignored; this form selects the depth-mode rotation path.
     */
    public VideoStates$UpdateRequestsOnRotationRunnable(Object o) {
        this(0);
    }

    public VideoStates$UpdateRequestsOnRotationRunnable(int i) {
        super(7);
        this.classId = i;
    }
}
