package com.motorola.camera.fsm.camera.states;

import com.google.android.gms.common.api.internal.zabu;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState$StateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;

/**
 * FSM State - Error<br>
 * Entered when an error occurs; reports the error to the user and then closes the camera.
 */
public final class ErrorState implements iCameraState {
    /** State Key to reference the Error State within the Camera State Machine */
    public static final StateKey ERROR_KEY = new StateKey(StateKey$Key.ERROR);

    @Override
    public final StateKey$Key getDelayKey() {
        return StateKey$Key.ERROR;
    }

    @Override
    public final void configure(ChangeEvent event) {
        // The error state has no parent; every transition out of it goes to the close state.
        CameraState$StateBuilder error = new CameraState$StateBuilder();
        error.mStateKey = ERROR_KEY;
        error.mAlwaysRunCode = new ErrorState$ErrorAlwaysCodeRunnable();

        // ERROR_CLOSED is sent by the always-run code once the error is dismissed or retried, and
        // leads to close.
        zabu transition = new zabu();
        transition.zab = Trigger$Event.ERROR_CLOSED;
        transition.zac = Main.CLOSE_KEY;
        error.mTransitions.add(new CameraTransition(transition));

        // Back also closes from the error state, so the user is not stuck while a popup is
        // showing.
        transition = new zabu();
        transition.zab = Trigger$Event.BACK_KEY;
        transition.zac = Main.CLOSE_KEY;
        error.mTransitions.add(new CameraTransition(transition));

        // The shared close-app transition is added last, after the two explicit transitions to
        // close.
        error.mTransitions.add(StateHelper.getCloseAppTransition());
        event.addState(error.build());
    }
}
