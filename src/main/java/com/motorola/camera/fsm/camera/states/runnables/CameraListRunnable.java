/*
 * Either runs a list of camera runnables in sequence or hands the list to the mode setup as
 * streaming requests, chosen by classId. The List and array constructors set classId 0, giving
 * sequential runs. The three-argument constructor lets a caller pick classId 1, and run then
 * passes the list to setStreamingRequests.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraListRunnable extends CameraRunnable {
    public final List mRunnables;
    public int classId;

    public CameraListRunnable(List runnables) {
        this(0, runnables);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the given array.
     */
    public CameraListRunnable(CameraRunnable[] runnables) {
        this.classId = 0;
        this.mRunnables = Arrays.asList(runnables);
    }

    public CameraListRunnable(int classId, List runnables) {
        this.classId = classId;
        // Any classId other than 1 swaps a null list for an empty one, but run treats every
        // classId other than 0 as the streaming path.
        switch (classId) {
            case 0:
            default:
                // With an empty list the loop in run does nothing.
                this.mRunnables = runnables == null ? new ArrayList() : runnables;
                return;
            case 1:
                this.mRunnables = runnables;
                return;
        }
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object payload) {
        List list = this.mRunnables;
        switch (this.classId) {
            case 0:
                super.run(state, context, payload);
                // Each runnable gets the same state, context and payload in list order; an
                // exception stops the rest.
                for (CameraRunnable runnable : (List<CameraRunnable>) list) {
                    runnable.run(state, context, payload);
                }
                return;
            default:
                super.run(state, context, payload);
                context.getModeSetup().setStreamingRequests(list);
                return;
        }
    }
}
