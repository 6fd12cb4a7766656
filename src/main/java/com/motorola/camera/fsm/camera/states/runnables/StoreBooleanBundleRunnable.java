/*
 * Writes a boolean fixed at construction under a fixed key into the FsmContext bundle of the given
 * type, so every run of one instance writes the same entry.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreBooleanBundleRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;
    public final String mConstant;
    public final boolean mValue;

    public StoreBooleanBundleRunnable(FsmContext.BundleType bundleType, String constant, boolean value) {
        this.mBundleType = bundleType;
        this.mConstant = constant;
        this.mValue = value;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Repeated runs overwrite the entry with the same value.
        fsmContext.getBundle(this.mBundleType).putBoolean(this.mConstant, this.mValue);
    }
}
