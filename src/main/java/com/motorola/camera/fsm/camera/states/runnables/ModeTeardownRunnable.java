/*
 * Tears down the current mode setup as a state action. Unless it was built for closing the app, it
 * then sends AUTO_ADVANCE so the state machine moves on.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

import kotlin.jvm.internal.Intrinsics;

public final class ModeTeardownRunnable extends CameraRunnable {
    /**
     * True when teardown is part of closing the app, in which case no trigger follows the
     * teardown.
     */
    public final boolean isCloseAppTeardown;

    public ModeTeardownRunnable(boolean isCloseAppTeardown) {
        this.isCloseAppTeardown = isCloseAppTeardown;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        Intrinsics.checkNotNullParameter(fsmContext, "fsmContext");
        super.run(stateKey, fsmContext, data);
        // Teardown runs before AUTO_ADVANCE is sent, so the next state starts after the mode has
        // been torn down.
        fsmContext.getModeSetup().teardown(fsmContext);
        if (!this.isCloseAppTeardown) {
            fsmContext.sendTrigger(new Trigger(Trigger.Event.AUTO_ADVANCE));
        }
    }
}
