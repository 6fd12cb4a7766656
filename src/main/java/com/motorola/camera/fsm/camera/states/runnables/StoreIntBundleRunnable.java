/*
 * Writes an int fixed at construction under a fixed key into the bundle of the given type after
 * the base CameraRunnable step, so every run of one instance writes the same entry.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreIntBundleRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;
    public final String mKey;
    public final int mValue;

    public StoreIntBundleRunnable(FsmContext.BundleType bundleType, String key, int i) {
        this.mBundleType = bundleType;
        this.mKey = key;
        this.mValue = i;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        fsmContext.getBundle(this.mBundleType).putInt(this.mKey, this.mValue);
    }
}
