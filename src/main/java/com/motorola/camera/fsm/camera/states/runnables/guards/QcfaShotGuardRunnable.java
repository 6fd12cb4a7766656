/*
 * Decides whether a capture may take the QCFA remosaic path. canTransition rejects single-session
 * remosaic and four-stream modes, then defers to isQcfaShotPossible. That method requires QCFA
 * mode, a camera that is not upscale-only, and neither noticeable face beauty nor HDR. A device
 * config flag picks between a gain-only test and a fuller test of scene mode, flash, filter,
 * motion photos and gain. A debug setting can force a true result once the mode and upscale checks
 * pass.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Guard for taking a QCFA remosaic shot processing the frames
 */
public final class QcfaShotGuardRunnable implements GuardedTransitionRunnable {

    private static final String TAG = "QcfaShotGuardRunnable";

    public static boolean isQcfaShotPossible(FsmContext context) {
        boolean result = false;
        if (SettingsHelper.isQcfaMode()) {
            // Don't use if upscale only
            if (!SettingsHelper.isQcfaUpscaleOnly(SettingsManager.getCurrentCameraType())) {
                boolean isBeautyEnabled = SettingsHelper.isFaceBeautyEffectNoticeable();
                boolean isHdrEnabled =
                        (Integer)SettingsManager.get(SettingsManager.HDR).mValue == 1;
                if (!isBeautyEnabled && !isHdrEnabled) {
                    // When set, the gain alone decides, and the scene, flash, filter and
                    // motion-photo checks are skipped.
                    if (JsonConfig.mDeviceConfigHolder.mGainOnlyQcfaDecision) {
                        result = isAnalogGainThresholdMet(context);
                    } else {
                        Mcf.SceneMode mode = SceneModeManager.getCurrentScene();
                        boolean sceneModeOk = mode.isNormal() ||
                                mode == Mcf.SceneMode.HAL_FRAME_STACK;
                        int currentFlashMode = (Integer)SettingsManager.get(SettingsManager.FLASH).mValue;
                        // Flash values 1 and 3 block the shot; any other value is treated as off.
                        boolean isFlashOn =
                                1 == currentFlashMode ||
                                3 == currentFlashMode;
                        boolean filterModeDisplayed =
                                SettingsHelper.isPhotoFilterMode();
                        // Motion photos block only when supported on the current display and set
                        // to 1.
                        boolean isMotionPhotosOn = SettingsHelper.isMotionPhotosSupported(
                                context.isCliDisplay()) &&
                                ((Integer)SettingsManager.get(SettingsManager.MOTION_PHOTOS).mValue ==
                                        1);
                        boolean gainOk = isAnalogGainThresholdMet(context);
                        result = sceneModeOk && !isFlashOn && !filterModeDisplayed
                                && !isMotionPhotosOn && gainOk;
                    }
                }
                // The override applies after any failed check, beauty and HDR included. It does
                // not apply when QCFA mode is off or the camera is upscale-only.
                if (!result && ((Boolean)SettingsManager.get(SettingsManager.QCFA_DEBUG_IGNORE_SHOT_CONDITIONS)
                        .mValue)) {
                    Log.d(TAG, "Result is false, but forcing remosaic shot due to debug flag");
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean canTransition(Object objContext, Object objEvent) {
        FsmContext context = (FsmContext)objContext;
        // These modes are checked before isQcfaShotPossible, so the debug override cannot enable a
        // shot in them.
        if (SettingsHelper.isSingleSessionRemosaicMode() ||
                SettingsHelper.isQcfaFourStreams()) {
            return false; // not capture possible for these modes through shot guard
        }
        return isQcfaShotPossible(context);
    }

    /**
     * Passes only for a stored gain strictly between 0 and the threshold. Example: gain 4.0 with
     * threshold 8.0 passes. A missing key reads as 0 and fails, and a threshold of 0 or less never
     * passes.
     */
    public static boolean isAnalogGainThresholdMet(FsmContext context) {
        Bundle session = context.getBundle(BundleType.SESSION);
        float analogGain = session.getFloat("QCFA_ANALOG_GAIN", 0);
        float gainThreshold = JsonConfig.mDeviceConfigHolder.mAnalogGainThreshold;
        return analogGain > 0 && gainThreshold > 0 && analogGain < gainThreshold;
    }
}
