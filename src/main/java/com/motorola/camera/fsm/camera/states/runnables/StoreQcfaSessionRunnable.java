/*
 * Sets the global QCFA_SESSION setting to the int given at construction on every run, after the
 * base CameraRunnable step; it writes a setting, not an FsmContext bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.settings.SettingsManager;

public final class StoreQcfaSessionRunnable extends CameraRunnable {
    public final int mQcfaSession;

    public StoreQcfaSessionRunnable(int i) {
        this.mQcfaSession = i;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        SettingsManager.set(SettingsManager.QCFA_SESSION, Integer.valueOf(this.mQcfaSession));
    }
}
