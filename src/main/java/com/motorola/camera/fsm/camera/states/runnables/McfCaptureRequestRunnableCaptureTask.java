/*
 * Runs one of two follow-ups for a captured shot against a shared McfCaptureRequestRunnable and
 * one job holder, with classId choosing which. Both paths cancel the shot timeout keyed by the
 * sequence id of the job's root record.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder;

public final class McfCaptureRequestRunnableCaptureTask implements Runnable {
    public final int classId;
    public final McfCaptureRequestRunnable runnable;
    public final McfJobHolder holder;

    public McfCaptureRequestRunnableCaptureTask(McfCaptureRequestRunnable runnable,
            McfJobHolder jobHolder, int classId) {
        this.classId = classId;
        this.runnable = runnable;
        holder = jobHolder;
    }

    @Override
    public final void run() {
        // classId 0 reports that frames were collected to the state machine and then drops the
        // timeout. Any other value drops the timeout first and then asks the runnable whether the
        // whole capture is finished.
        switch (classId) {
            case 0:
                runnable.mFsmContext.sendTrigger(
                        new Trigger(Trigger.Event.FRAME_COLLECTED));

                McfCaptureRequestRunnable.removeShotTimeoutCallback(
                        runnable.mFsmContext,
                        holder.mRootRecord.mSeqId.mSeqId);

                return;
            default:
                McfCaptureRequestRunnable.removeShotTimeoutCallback(
                        runnable.mFsmContext,
                        holder.mRootRecord.mSeqId.mSeqId);

                runnable.checkCaptureComplete(holder);
                return;
        }
    }
}
