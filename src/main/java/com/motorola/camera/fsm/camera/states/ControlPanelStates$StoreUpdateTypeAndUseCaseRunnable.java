package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;

/**
 * Runs StartKPIRunnable with the given use case, then copies SETTING_UPDATE_TYPE from the event
 * bundle into the SETTINGS bundle.
 */
public final class ControlPanelStates$StoreUpdateTypeAndUseCaseRunnable extends StartKPIRunnable {

    public ControlPanelStates$StoreUpdateTypeAndUseCaseRunnable(UseCase useCase) {
        super(useCase, 7);
    }

    @Override
    public void run(StateKey currentState, FsmContext machineContext, Object context) {
        super.run(currentState, machineContext, context);
        Bundle settingsBundle = machineContext.getBundle(FsmContext$BundleType.SETTINGS);
        Bundle contextBundle = (Bundle) context;
        // context must be a Bundle: another type throws ClassCastException and null throws
        // NullPointerException. A missing key copies null over any earlier value.
        settingsBundle.putSerializable("SETTING_UPDATE_TYPE", contextBundle.getSerializable("SETTING_UPDATE_TYPE"));
    }
}
