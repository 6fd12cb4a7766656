package com.motorola.camera.fsm.camera.states.runnables;

import android.util.Log;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class QcfaShotGuardRunnable implements GuardedTransitionRunnable {
    private static final String TAG = "QcfaShotGuardRunnable";

    public final boolean mIsQcfaShot;

    public QcfaShotGuardRunnable() {
        mIsQcfaShot = true;
    }

    @Override
    public final boolean canTransition(Object context, final Object data) {
        final FsmContext fsmContext = (FsmContext) context;

        return !SettingsHelper.isSingleSessionRemosaicMode()
                && !SettingsHelper.isQcfaFourStreams()
                && isQcfaShotPossible(fsmContext) == mIsQcfaShot;
    }

    /**
     * Decides whether a remosaic shot can be taken. When gainOnlyQcfaDecision
     * is set, only the analog gain threshold is checked.
     * @return  True if Remosaic conditions are met, false otherwise
     */
    public static boolean isQcfaShotPossible(FsmContext context) {

        // If QCFA mode is off or the camera is upscale-only, no remosaic is possible; the debug
        // override below is not reached on this path.
        if (!SettingsHelper.isQcfaMode() || SettingsHelper.isQcfaUpscaleOnly(SettingsManager.getCurrentCameraType())) {
            return false;
        }

        // These features are not feasible in a Remosaic shot.
        boolean notQcfaShotFeature =
                SettingsHelper.isFaceBeautyEffectNoticeable() || SettingsHelper.isHdrOn();
        boolean result = false;
        final boolean gainOnlyQcfaDecision = JsonConfig.mDeviceConfigHolder.mGainOnlyQcfaDecision;
        // HDR or a noticeable face beauty effect always rules out the shot, apart from the debug
        // override.
        if (!notQcfaShotFeature) {
            if (gainOnlyQcfaDecision) {
                // In gain-only mode, scene, flash, photo filter and motion photo are not checked.
                result = isAnalogGainThresholdMet(context);
            } else {
                // Only a normal scene or the HAL frame stack scene allows a Remosaic shot.
                Mcf.SceneMode capturedSceneMode = SceneModeManager.getCurrentScene();
                boolean matchingScene = capturedSceneMode.isNormal()
                        || capturedSceneMode == Mcf.SceneMode.HAL_FRAME_STACK;

                // Flash values 1 and 3 prevent a Remosaic shot.
                final int currentFlash = (int) SettingsManager.get(SettingsManager.FLASH).mValue;
                final boolean matchingFlash = 1 == currentFlash
                        || 3 == currentFlash;

                boolean rtbMode = SettingsHelper.isPhotoFilterMode();

                boolean isMotionPhotoMode =
                        SettingsHelper.isMotionPhotoOn(context.isCliDisplay());

                boolean belowGainThresh = isAnalogGainThresholdMet(context);

                result = matchingScene
                        && !matchingFlash
                        && !rtbMode
                        && !isMotionPhotoMode
                        && belowGainThresh;
            }
        }
        // For debugging purposes, force the shot even though the
        // conditions are not met.
        if (!result
                && (boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_IGNORE_SHOT_CONDITIONS).mValue) {
            Log.d(TAG, "Result is false, but forcing remosaic shot due to debug flag");
            result = true;
        }

        return result;
    }

    /**
     * Both values must be positive, so a missing gain (default 0) or an unset threshold always
     * fails. For example, a gain of 2.0 against a threshold of 4.0 passes.
     */
    public static boolean isAnalogGainThresholdMet(FsmContext context) {
        final float analogGain =
                context.getBundle(FsmContext.BundleType.SESSION).getFloat("QCFA_ANALOG_GAIN", 0.0f);
        final float gainThreshold = JsonConfig.mDeviceConfigHolder.mAnalogGainThreshold;
        return analogGain > 0 && gainThreshold > 0
               && analogGain < gainThreshold;
    }
}
