/*
 * Stores value as a String under HISTORY_STATE in the chosen bundle, skipping the write when value
 * is null so an earlier entry stays.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreNotNullStringRunnable extends StoreStringBundleRunnable {
    public final String value;

    public StoreNotNullStringRunnable(FsmContext.BundleType bundleType, String value) {
        // classId 0 selects the parent's putString branch.
        super(bundleType, "HISTORY_STATE", value, 0);
        this.value = value;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        if (this.value != null) {
            super.run(stateKey, fsmContext, data);
        }
    }
}
