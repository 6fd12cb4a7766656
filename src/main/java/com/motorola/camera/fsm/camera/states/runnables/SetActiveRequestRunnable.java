/*
 * Hands a fixed list of request ids to the mode setup as its streaming requests when run.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.util.List;

/**
 * Sets the requests used for streaming.
 */
public final class SetActiveRequestRunnable extends CameraRunnable {

    /**
     * Stored as given, not copied, so later changes to the caller's list are seen at run time.
     */
    public final List<Integer> mIds;

    public SetActiveRequestRunnable(List<Integer> ids) {

        mIds = ids;
    }

    @Override
    public final void run(StateKey fromState, FsmContext fsmContext, Object event) {
        super.run(fromState, fsmContext, event);

        fsmContext.getModeSetup().setStreamingRequests(mIds);
    }
}
