/*
 * Removes one key from one of the state machine's bundles when run; the bundle type and key are
 * fixed at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class RemoveBundleKeyRunnable extends CameraRunnable {

    public final String mKey;
    public final FsmContext.BundleType mBundleType;

    public RemoveBundleKeyRunnable(FsmContext.BundleType bundleType, String key) {
        mBundleType = bundleType;
        mKey = key;
    }

    @Override
    public final void run(StateKey fromState, FsmContext fsmContext, Object event) {
        // Removing a key that is absent leaves the bundle unchanged; only the passed fsmContext is
        // used.
        fsmContext.getBundle(mBundleType).remove(mKey);
    }
}
