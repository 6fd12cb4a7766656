/*
 * Saves the transition argument as the context's last error.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreErrorRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // The raw argument, even null, replaces any earlier error.
        f.mLastError = arg;
    }
}
