/*
 * Routes a JPEG arrival to its job and its MCF request. The sequence id selects a job holder in
 * the runnable's job map, and the MCF instance id then selects a request holder inside that job.
 * The capture-check runnables are posted only when checkJpegReceived accepts the JPEG. Any lookup
 * that misses logs an error and returns without further work.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.util.Log;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfRequestHolder;
import com.motorola.camera.mcf.McfInstanceIdentifier;

/**
 * Listener that handles the incoming {@link SequenceIdentifier}
 * for each captured JPEG.
 */
public final class McfCaptureRequestRunnableJpegImageListener {
    public final McfCaptureRequestRunnable runnable;

    public McfCaptureRequestRunnableJpegImageListener(McfCaptureRequestRunnable runnable) {
        this.runnable = runnable;
    }

    public final void onJpegImageReceived(SequenceIdentifier seqId) {
        McfJobHolder jobHolder = (McfJobHolder) runnable.mMcfJobHolderMap.get(seqId.mSeqId);
        if (jobHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No job matching " + seqId.mSeqId);
            return;
        }

        McfInstanceIdentifier mcfId = seqId.mMcfInstanceId;
        if (mcfId == null) {
            Log.e("McfCaptureRequestRunnable", "No McfInstanceId for " + seqId);
            return;
        }

        McfRequestHolder requestHolder = (McfRequestHolder) jobHolder.mMcfRequestHolderMap.get(mcfId);
        if (requestHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No request matching " + seqId.mMcfInstanceId);
            return;
        }

        // checkJpegReceived decides from the sequence id and the request holder whether this JPEG
        // advances the capture check; a false result posts nothing.
        if (McfCaptureRequestRunnable.checkJpegReceived(seqId, requestHolder)) {
            runnable.postCheckCaptureRunnables(seqId);
        }
    }
}
