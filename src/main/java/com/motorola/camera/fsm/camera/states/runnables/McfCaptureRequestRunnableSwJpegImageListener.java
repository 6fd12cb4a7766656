/*
 * Handles the arrival of a software JPEG for a job. It tells MCF that the job's sequence may stop,
 * and it cancels pending background callbacks tagged with the job's root sequence id. It then
 * posts the capture-check runnables once the job's packed counter shows that its last software
 * JPEG has arrived.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder;
import com.motorola.camera.mcf.Mcf;

/**
 * Listener that handles the incoming {@link SequenceIdentifier} for each
 * captured SW JPEG.
 */
public final class McfCaptureRequestRunnableSwJpegImageListener {
    public final McfCaptureRequestRunnable runnable;

    public McfCaptureRequestRunnableSwJpegImageListener(McfCaptureRequestRunnable runnable) {
        this.runnable = runnable;
    }

    public final void onSwJpegImageReceived(SequenceIdentifier seqId) {
        // The shift moves the sequence id into the upper 16 bits; for example, id 5 becomes
        // 0x50000.
        Mcf.mcfJobSeqCanStop(seqId.mSeqId << 16, true);

        McfJobHolder holder = (McfJobHolder) runnable.mMcfJobHolderMap.get(seqId.mSeqId);
        if (holder != null) {
            runnable.getBgHandler().removeCallbacksAndMessages(holder.mRootRecord.mSeqId);
        }

        boolean postCheckCapturesRunnables;
        // mSwJpegRequestSeq packs two 16-bit halves. Posting happens only when the value is
        // positive and its upper half equals its lower half, so 0x00030003 posts while 0x00020003
        // does not.
        synchronized (runnable) {
            McfJobHolder jobHolder = (McfJobHolder) runnable.mMcfJobHolderMap.get(seqId.mSeqId);

            /* Check if this is the last Sw JPEG to come in for the job. */
            postCheckCapturesRunnables =
                    jobHolder != null
                            && jobHolder.mSwJpegRequestSeq > 0
                            && jobHolder.mSwJpegRequestSeq >> 16 ==
                                    (jobHolder.mSwJpegRequestSeq & 0xFFFF);
        }
        if (postCheckCapturesRunnables) {
            runnable.postCheckCaptureRunnables(seqId);
        }
    }
}
