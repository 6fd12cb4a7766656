/*
 * Removes a single key from one of the FSM context's bundles when run. The bundle type and key are
 * fixed at construction. Both classId branches perform the same removal, so classId does not
 * change the outcome. super.run is not called here.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class ClearBundleKeyRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;
    public final String mKey;
    public final int classId;

    public ClearBundleKeyRunnable(FsmContext.BundleType bundleType, String key, int classId) {
        this.classId = classId;
        this.mBundleType = bundleType;
        this.mKey = key;
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object payload) {
        FsmContext.BundleType bundleType = this.mBundleType;
        String key = this.mKey;
        switch (this.classId) {
            case 0:
                // Removing a key that is absent from the bundle leaves it unchanged.
                context.getBundle(bundleType).remove(key);
                return;
            default:
                context.getBundle(bundleType).remove(key);
                return;
        }
    }
}
