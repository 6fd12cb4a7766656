/*
 * Turns the failure of an asynchronous camera call into either an FSM error trigger or a log line,
 * depending on caseId, and ignores completion. The one-argument constructor binds to a context
 * with case 0. onError casts owner to the type its case expects, so owner and caseId must always
 * be passed as a matching pair.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.util.Log;

import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * Callable listener of a capture or request-creation call whose results arrive elsewhere (through
 * the request listener, or the request list the mode setup already holds): success needs no action.
 * caseId selects the owner: 0 is the FsmContext itself, 1 is a CameraRunnable (its state is errored
 * on failure), 3 is the touch-down probe request of SnapshotTouchDownRequestRunnable, whose failure
 * is only logged since no shot depends on it.
 */
public final class RequestErrorListener implements CameraListener<Object> {
    private static final String TAG = "RequestErrorListener";
    public final int caseId;
    public final Object owner;

    public RequestErrorListener(FsmContext fsmContext) {
        this(fsmContext, 0);
    }

    public RequestErrorListener(Object owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public void onComplete(Object result) {}

    @Override
    public void onError(Exception e) {
        switch (caseId) {
            case 0:
                ((FsmContext) owner).sendTrigger(new Trigger(Trigger.Event.ERROR));
                return;
            case 1:
                CameraRunnable runnable = (CameraRunnable) owner;
                // Unlike case 0, this trigger also carries the runnable's own state and a false
                // flag.
                runnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, runnable.mState, false));
                return;
            // Any caseId other than 0 or 1, including 3, reaches this branch: it only logs the
            // exception and sends no trigger, so the FSM does not leave its current state.
            default:
                Log.e(TAG, "request failed", e);
        }
    }
}
