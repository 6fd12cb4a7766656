package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;

/**
 * Clears the video session data before the base class clears the VIDEO bundle, so both are dropped
 * together on the same transition.
 */
public final class VideoStates$ClearVideoBundleRunnable extends ClearBundleRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        // Runs before super.run so session data is released while the bundle it was built with
        // still exists.
        VideoMode.clearSessionData(fsmContext);
        super.run(stateKey, fsmContext, obj);
    }

    public VideoStates$ClearVideoBundleRunnable() {
        super(FsmContext$BundleType.VIDEO);
    }
}
