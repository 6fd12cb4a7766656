package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.IqConfigManager;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger$CaptureExperience;
import com.motorola.camera.fsm.camera.states.runnables.guards.QcfaShotGuardRunnable;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class SingleShotStates$WaitForMemoryEntryRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext context, Object data) {
        int i;
        // Base run comes first; the flags below are then written to the single-shot bundle.
        super.run(stateKey, context, data);
        // Ultra-res MCF-only mode records DO_REMOSAIC, while the remosaic and four-stream modes
        // record QCFA_SHOT, which is read below.
        if (SettingsHelper.isUltraResModeMcfShotOnly()) {
            context.getBundle(FsmContext$BundleType.SINGLE_SHOT).putBoolean("DO_REMOSAIC", QcfaShotGuardRunnable.isQcfaShotPossible(context));
        } else if (SettingsHelper.isSingleSessionRemosaicMode() || SettingsHelper.isQcfaFourStreams()) {
            context.getBundle(FsmContext$BundleType.SINGLE_SHOT).putBoolean("QCFA_SHOT", QcfaShotGuardRunnable.isQcfaShotPossible(context));
        }
        if (Mcf.isStarted()) {
            Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
            boolean z = true;
            // True for foreground super night, MCF slow capture, or slow multiframe bokeh.
            if (!(currentScene.isSuperNight() && !currentScene.isBgService()) && !SettingsHelper.isMcfSlowCaptureMode() && !SettingsHelper.isSlowMultiframeBokeh(currentScene)) {
                z = false;
            }
            context.getBundle(FsmContext$BundleType.SINGLE_SHOT).putBoolean("DETERMINATE_FG_PROCESSING_TIME", z);
        }
        Bundle singleShotBundle = context.getBundle(FsmContext$BundleType.SINGLE_SHOT);
        Mcf.SceneMode currentScene2 = SceneModeManager.getCurrentScene();
        boolean z3 = currentScene2.isSuperNightMode() || SettingsHelper.isJiganSIQNightVisionMode();
        boolean z4 = singleShotBundle.getBoolean("QCFA_SHOT");
        boolean isAutoSlowCapture = IqConfigManager.isAutoSlowCapture(currentScene2, SceneModeManager.isFlashExpected());
        boolean isMcfSlowCaptureMode = SettingsHelper.isMcfSlowCaptureMode();
        if (SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode()) {
            i = 1;
        } else {
            i = 0;
        }
        // Any slow condition selects SLOW_CAPTURE. A QCFA shot counts as slow unless the sensor
        // releases the shutter event early or it is ultra-res with a SW/HW QCFA sensor; otherwise
        // FAST_CAPTURE.
        singleShotBundle.putSerializable("CAPTURE_EXPERIENCE", (z3 || isMcfSlowCaptureMode || ((z4 && !SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY)) || ((z4 && SettingsHelper.isUltraResModeWithSwHwQcfaSensor()) || isAutoSlowCapture || SettingsHelper.isSlowMultiframeBokeh(currentScene2) || i != 0))) ? Trigger$CaptureExperience.SLOW_CAPTURE : Trigger$CaptureExperience.FAST_CAPTURE);
    }
}
