package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Map;
import java.util.Objects;

public final class SingleShotStates$ProcessingCompleteGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mProcessingComplete;

    public SingleShotStates$ProcessingCompleteGuardRunnable(boolean processingComplete) {
        this.mProcessingComplete = processingComplete;
    }

    @Override
    public final boolean canTransition(Object contextProvider, Object data) {
        FsmContext context = (FsmContext) contextProvider;
        // Job limit for the scene; some scenes add a per-mode slip from device config, and a
        // missing map or entry adds 0.
        int maxAllowedJobs = SingleShotStates.getMaxAllowedJobs(context, SceneModeManager.getCurrentScene());
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        boolean z = false;
        if (currentScene == Mcf.SceneMode.LOW_LIGHT || currentScene == Mcf.SceneMode.SUPER_RESOLUTION || currentScene.isNormal() || ((currentScene.isSuperNight() && SettingsHelper.isBgServiceProcessingEnable()) || (currentScene == Mcf.SceneMode.HDR && 2 == ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue()))) {
            z = true;
        }
        if (z) {
            int currentMode = SettingsHelper.getCurrentMode();
            Map maxJobSlipMap = JsonConfig.mDeviceConfigHolder.mMaxJobSlipMap;
            maxAllowedJobs += Objects.requireNonNullElseGet(maxJobSlipMap != null ? (Integer) maxJobSlipMap.get(JsonConfig.modeToString(currentMode)) : null, () -> 0).intValue();
        }
        McfStateMachine stateMachine = (McfStateMachine) context.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
        // Fails fast when the MCF sub state machine is missing.
        stateMachine.getClass();
        int jobsBeingProcessed = McfStateMachine.sStateMap.size();
        // The processing-complete guard passes only while jobs are below the limit, and the other
        // guard only at or above it. When fallback is allowed, both pass.
        if (this.mProcessingComplete && jobsBeingProcessed >= maxAllowedJobs && !ImageCaptureManager.isFallBackAllowed(context)) {
            return false;
        }
        if (!this.mProcessingComplete && jobsBeingProcessed < maxAllowedJobs && !ImageCaptureManager.isFallBackAllowed(context)) {
            return false;
        }
        return true;
    }
}
