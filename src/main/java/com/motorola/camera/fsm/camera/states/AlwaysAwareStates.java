/*
 * Registers one CONNECT_WIFI state with the state machine. configure builds it from
 * CONNECT_WIFI_KEY, gives it a single AUTO_ADVANCE transition to the photo idle state and adds it
 * to the change event. getDelayKey reports the same CONNECT_WIFI key.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;

/**
 * Contains the states for always aware.
 */
public final class AlwaysAwareStates implements iCameraState {
    public static final StateKey CONNECT_WIFI_KEY =
            new StateKey(StateKey.Key.CONNECT_WIFI);

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.CONNECT_WIFI;
    }

    @Override
    public final void configure(ChangeEvent event) {
        CameraStateBuilder builder = new CameraStateBuilder();

        builder.mStateKey = CONNECT_WIFI_KEY;
        // When configuring Wifi is done then go to idle state.
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        // The transition has no guard and no runnables, so AUTO_ADVANCE is the one event declared
        // to leave this state, ending at PhotoStates.PHOTO_IDLE_KEY; no error or close-app
        // transitions are added here.
        transitionBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        transitionBuilder.mEndState = PhotoStates.PHOTO_IDLE_KEY;
        CameraTransition transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        CameraState always_aware = builder.build();
        event.addState(always_aware);
    }
}
