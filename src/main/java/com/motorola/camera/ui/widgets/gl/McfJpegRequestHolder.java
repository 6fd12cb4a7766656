package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfMetadata;

/**
 * Holds the information for requesting the JPEG of an MCF capture.
 */
public final class McfJpegRequestHolder {

    /**
     * Holds what is needed to request the JPEG of one MCF capture.
     */
    public final SequenceIdentifier mSeqId;
    public final String mExtraJson;
    public final int mPriority;
    public final Mcf.ShotSlot mShotSlot;
    public final McfMetadata mMcfMetadata;

    /**
     * Creates a request with the given priority, shot slot and metadata.
     */
    public McfJpegRequestHolder(final SequenceIdentifier seqId, final int priority,
            final Mcf.ShotSlot shotSlot, final McfMetadata mcfMetadata) {
        mSeqId = seqId;
        // This constructor never carries extra JSON.
        mExtraJson = null;
        mPriority = priority;
        mShotSlot = shotSlot;
        mMcfMetadata = mcfMetadata;
    }

    /**
     * Creates a request carrying extra JSON, with the default shot slot and no metadata.
     */
    public McfJpegRequestHolder(final SequenceIdentifier seqId, final String extraJson) {
        mSeqId = seqId;
        mExtraJson = extraJson;
        // Fixed priority for requests built from JSON; the other constructor takes it from the
        // caller.
        mPriority = 150;
        mShotSlot = Mcf.ShotSlot.DEFAULT;
        // JSON requests always use the default shot slot and carry no MCF metadata.
        mMcfMetadata = null;
    }

    @Override
    public String toString() {
        return "McfJpegRequestHolder{" +
                "mSeqId=" + mSeqId +
                ", mExtraJson=" + mExtraJson +
                ", mPriority=" + mPriority +
                ", mShotSlot=" + mShotSlot +
                ", mMcfMetadata=" + mMcfMetadata +
                ", mReceived=" + false +
                ", mAnimated=" + false +
                ", mIgnore=" + false +
                '}';
    }
}
