package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;

/**
 * Links a reprocess sequence to the bracketing request built for it, set once that request's
 * builders are complete.
 */
public final class McfCaptureRequestRunnable$McfReprocHolder {
    public McfCaptureRequestRunnable$BracketingCaptureRequestRunnable mReprocRequest;
    public final SequenceIdentifier mSeqId;

    public McfCaptureRequestRunnable$McfReprocHolder(SequenceIdentifier sequenceIdentifier) {
        this.mSeqId = sequenceIdentifier;
    }
}
