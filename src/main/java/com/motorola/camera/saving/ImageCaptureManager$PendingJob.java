package com.motorola.camera.saving;

import com.adobe.xmp.impl.QName;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;

/**
 * Holds a background job that waits for its motion video, together with the KPI timer to stop.
 */
public final class ImageCaptureManager$PendingJob {
    public final QName mCameraKpi;
    public final CapturedImageMediaData mMediaData;
    public final SequenceIdentifier mSeqId;

    public ImageCaptureManager$PendingJob(QName cameraKpi, CapturedImageMediaData mediaData, SequenceIdentifier seqId) {
        this.mCameraKpi = cameraKpi;
        this.mMediaData = mediaData;
        this.mSeqId = seqId;
    }
}
