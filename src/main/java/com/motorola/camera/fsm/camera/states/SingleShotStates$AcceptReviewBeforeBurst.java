package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;

/**
 * Clears the SINGLE_SHOT bundle before a burst, but only when a review was pending.
 */
public final class SingleShotStates$AcceptReviewBeforeBurst extends ClearBundleRunnable {
    @Override // com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        // The flag defaults to false, so a missing key leaves the bundle untouched.
        if (fsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT).getBoolean("REVIEW_REQUIRED", false)) {
            super.run(stateKey, fsmContext, obj);
        }
    }

    @Override
    public final void run(Object key, Object context, Object data) {
        // The untyped entry point casts and forwards, and throws ClassCastException if the key or
        // context has the wrong type.
        run((StateKey) key, (FsmContext) context, data);
    }

    public SingleShotStates$AcceptReviewBeforeBurst() {
        super(true, 0);
    }
}
