package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Guard that passes only when the capture type worked out for the current settings equals the type
 * it was built with.
 */
public final class SingleShotStates$CaptureTypeGuardRunnable implements GuardedTransitionRunnable {
    public final SingleShotStates$CaptureType mCaptureType;

    public SingleShotStates$CaptureTypeGuardRunnable(SingleShotStates$CaptureType captureType) {
        this.mCaptureType = captureType;
    }

    @Override // com.motorola.camera.fsm.GuardedTransitionRunnable
    public final boolean canTransition(Object context, Object arg) {
        FsmContext fsmContext = (FsmContext) context;
        boolean isMcfSupportedByCurrentMode = SettingsHelper.isMcfSupportedByCurrentMode();
        // Doc and slide service modes never use MCF, even where the mode otherwise supports it.
        if (SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode()) {
            isMcfSupportedByCurrentMode = false;
        }
        boolean isQcfaFourStreamsShot = SingleShotStates._$$Nest$smisQcfaFourStreamsShot(fsmContext);
        boolean isReprocessingAllowedByCurrentMode = SettingsHelper.isReprocessingAllowedByCurrentMode();
        boolean isFlashExpected = SceneModeManager.isFlashExpected(fsmContext);
        // Pro photo mode is treated as the NORMAL scene, so its focus-lock rules come from NORMAL.
        Mcf.SceneMode currentScene = SettingsHelper.isProPhotoMode() ? Mcf.SceneMode.NORMAL : SceneModeManager.getCurrentScene();
        boolean focusLockNeeded = isFlashExpected || currentScene.isFocusLockNeeded();
        // Super night scenes that need focus lock drop that need when DISABLE_FOCUS_LOCK_FOR_NV is
        // supported.
        if (currentScene.isFocusLockNeeded() && currentScene.isSuperNight() && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DISABLE_FOCUS_LOCK_FOR_NV)) {
            focusLockNeeded = false;
        }
        // A nonzero exposure time with long exposure supported rules out reprocessing.
        if (((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue).longValue() != 0 && SettingsHelper.isLongExposureSupported()) {
            isReprocessingAllowedByCurrentMode = false;
        }
        SingleShotStates$CaptureType captureType = SingleShotStates$CaptureType.NORMAL;
        // A QCFA four-stream shot always stays NORMAL here. Otherwise MCF takes priority over
        // REPROC, and both need focus lock to be unneeded.
        if (!isQcfaFourStreamsShot) {
            if (isMcfSupportedByCurrentMode && !focusLockNeeded) {
                captureType = SingleShotStates$CaptureType.MCF;
            } else if (isReprocessingAllowedByCurrentMode && !focusLockNeeded) {
                captureType = SingleShotStates$CaptureType.REPROC;
            }
        }
        // Arc long exposure overrides every choice above. As a side effect it records whether the
        // long-exposure type is 3 as CAPTURE_STAR_TRAIL, and this happens whichever type this
        // guard was built with.
        if (SettingsHelper.isArcLongExposureMode()) {
            int intValue = ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue).intValue();
            SingleShotStates$CaptureType longExposureType = SingleShotStates$CaptureType.LONG_EXP;
            fsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT).putBoolean("CAPTURE_STAR_TRAIL", intValue == 3);
            captureType = longExposureType;
        }
        return this.mCaptureType == captureType;
    }
}
