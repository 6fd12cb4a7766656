/*
 * Carries one video recording's capture record, recorder settings and recording times, plus a
 * status code and optional temp and thumbnail files that start as 0 and null. The first
 * constructor builds a follow-on entry from an existing one, with new timing.
 */
package com.motorola.camera.capturedmediadata;

import com.motorola.camera.fsm.camera.record.CaptureRecord;

import java.io.File;

public final class CapturedVideoData extends CapturedMediaData {

    public final MediaRecorderData mMediaRecorderData;

    public final RecordingTime mRecTime;

    public int mStatus;

    /**
     * Temporary video file generated for the session.
     */
    public File mPrivateTempVideoFile;

    public File mVideoThumbFile;

    // Create mCaptureRecord from captureData with recTime
    public CapturedVideoData(final CapturedVideoData captureData, final RecordingTime recTime) {
        // Makes new CaptureRecord and MediaRecorderData objects from those of captureData and uses
        // the new recTime. The recorder copy gets its own Range and Size but shares Location and
        // Surface with the source.
        this(new CaptureRecord(captureData.getCaptureRecord()),
                        new MediaRecorderData(captureData.mMediaRecorderData),
                        recTime);
    }

    public CapturedVideoData(final CaptureRecord captureRecord,
                             final MediaRecorderData mediaRecorderData,
                             final RecordingTime recTime) {
        super(captureRecord);
        mRecTime = recTime;
        mMediaRecorderData = mediaRecorderData;
        mStatus = 0;
        mPrivateTempVideoFile = null;
        mVideoThumbFile = null;
    }

    @Override
    public String toString() {
        return "CapturedVideoData{" +
                super.toString() +
                ", mRecTime=" + mRecTime +
                ", mMediaRecorderData=" + mMediaRecorderData +
                ", mStatus=" + mStatus +
                ", mPrivateTempVideoFile=" + mPrivateTempVideoFile +
                ", mVideoThumbFile=" + mVideoThumbFile +
                "}";
    }
}
