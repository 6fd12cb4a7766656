package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

/**
 * Restores the persisted video stabilization value, but only when a setting is named or a
 * video-mode switch use case is active.
 */
public final class ControlPanelStates$VideoStabilizationSetupRunnable extends CameraRunnable {
    public final boolean mFacingSwitching;
    public final boolean mSensorOpened;
    public ControlPanelStates$VideoStabilizationSetupRunnable(boolean isFacingSwitching, boolean hasSensorOpened) {
        mFacingSwitching = isFacingSwitching;
        mSensorOpened = hasSensorOpened;
    }

    @Override
    public void run(StateKey currentState, FsmContext machineContext, Object context) {
        super.run(currentState, machineContext, context);
        // Set when the MODE bundle names a SETTING, or when video mode is on with a camera switch,
        // mode switch, camera init, control panel reopen or same-facing switch use case.
        boolean isInControlPanel = false;
        Bundle modeBundle = machineContext.getBundle(FsmContext$BundleType.MODE);
        // A missing MODE bundle is skipped rather than treated as an error; the context check
        // below can still set the flag.
        if (modeBundle != null) {
            UseCase useCase = modeBundle.getParcelable("USE_CASE");
            if (modeBundle.getString("SETTING") != null || (SettingsHelper.isVideoMode() && (UseCase.CAMERA_SWITCH
                    == useCase || UseCase.MODE_SWITCH == useCase || UseCase.CAMERA_INIT == useCase || UseCase.CONTROL_PANEL_REOPEN == useCase
                    || UseCase.SAME_FACING_SWITCH == useCase))) {
                isInControlPanel = true;
            }
        }

        // Falls back to the event context. A non-Bundle or null context leaves the flag false.
        if (!isInControlPanel && context instanceof Bundle && ((Bundle)context).getString("SETTING") != null) {
            isInControlPanel = true;
        }
        if (isInControlPanel) {
            // Both constructor flags are passed through unchanged.
            SettingsManager.restoreVstabPersistValue(mFacingSwitching, mSensorOpened);
        }
    }
}
