/*
 * Copies the source mode and the new mode from the event bundle into the context's mode bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreModeRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        Bundle newBundle = (Bundle) arg;
        Bundle modeBundle = f.getBundle(FsmContext.BundleType.MODE);
        // The argument must be a non-null bundle; a missing key reads as 0 and is stored as 0.
        modeBundle.putInt("SRC_MODE", newBundle.getInt("SRC_MODE"));
        modeBundle.putInt("MODE", newBundle.getInt("MODE"));
    }
}
