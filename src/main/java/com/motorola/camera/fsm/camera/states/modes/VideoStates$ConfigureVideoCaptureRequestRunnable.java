package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.saving.ImageCaptureManager;

import java.util.Objects;

/**
 * Builds capture requests for video (any id but 1) or video snapshot (id 1), and registers a
 * capture record for snapshots.
 */
public final class VideoStates$ConfigureVideoCaptureRequestRunnable extends ConfigureCaptureRequestRunnable {
    // 1: video snapshot capture request, any other value: video capture request
    public final int classId;

    public VideoStates$ConfigureVideoCaptureRequestRunnable(int i) {
        // Only id 1 selects VIDEO_SNAPSHOT; every other value is treated as plain video.
        super(i != 1 ? ShotType.VIDEO : ShotType.VIDEO_SNAPSHOT);
        classId = i;
    }

    @Override
    public final void onCreateCaptureRecord(FsmContext fsmContext) {
        switch (classId) {
            // Id 0 creates no capture record; every other id, including plain video ids other than
            // 0, falls to the snapshot record below.
            case 0:
                return;
            default:
                ImageCaptureRecord captureRecord = new ImageCaptureRecord(getNewCaptureSequenceId(),
                        false,
                        this.mFsmContext.getBundle(FsmContext$BundleType.VIDEO),
                        ShotType.VIDEO_SNAPSHOT) {
                    @Override
                    public final int getOrientation(String str, boolean deviceHasActiveLight) {
                        VideoSessionData sessionData = VideoStates$ConfigureVideoCaptureRequestRunnable.this.mFsmContext.mVideoSessionData;
                        Objects.requireNonNull(sessionData);
                        return sessionData.getCurrentCaptureVideoData().mMediaRecorderData.mOrientation;
                    }
                };
                captureRecord.populateCaptureRecord(fsmContext);
                captureRecord.mPlayShutter = false;
                ImageCaptureManager.addCaptureRecord(captureRecord);
                // The sequence id is stored in the VIDEO bundle so later states can find the
                // record added above.
                mFsmContext.getBundle(FsmContext$BundleType.VIDEO).putParcelable("SEQ_ID", captureRecord.mSeqId);
                return;
        }
    }
}
