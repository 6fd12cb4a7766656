/*
 * Rebuilds the mode's streaming requests and then submits the repeating request through the
 * inherited runnable.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public class UpdatePreviewRunnable extends SetRepeatingRequestRunnable {

    public void run(StateKey key, FsmContext f, Object arg) {
        // The rebuild comes first so that the request the parent submits reflects the current mode
        // setup.
        f.getModeSetup().setupStreamingRequests(f);
        super.run(key, f, arg);
    }

}
