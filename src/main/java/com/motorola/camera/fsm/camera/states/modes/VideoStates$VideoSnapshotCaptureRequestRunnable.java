package com.motorola.camera.fsm.camera.states.modes;

import android.os.BaseBundle;

import com.airbnb.lottie.L$$ExternalSyntheticLambda1;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable;
import com.motorola.camera.saving.ImageCaptureManager;

import java.util.Objects;

/**
 * Snapshot taken while video is recording; each completed snapshot is counted in the current
 * capture's metadata.
 */
public final class VideoStates$VideoSnapshotCaptureRequestRunnable extends CaptureRequestRunnable {
    public final L$$ExternalSyntheticLambda1 mImageReceivedListener = new L$$ExternalSyntheticLambda1(this, 18);

    @Override
    public final void captureBufferLost() {
        // Detach the listener before signalling completion so a lost buffer cannot deliver an
        // image to a finished request.
        ImageCaptureManager.setImageReceivedListener(null);
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_COMPLETE));
    }

    @Override
    public final void captureFailed() {
        ImageCaptureManager.setImageReceivedListener(null);
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_COMPLETE));
    }

    @Override
    public final void onComplete() {
        VideoSessionData videoSessionData = this.mFsmContext.mVideoSessionData;
        Objects.requireNonNull(videoSessionData);
        BaseBundle bundle = videoSessionData.getCurrentCaptureVideoData().mCaptureRecord.mMetaData;
        // Counter starts at 0 when absent, so the first snapshot stores 1, the second 2.
        bundle.putInt("SNAPSHOT_COUNT", bundle.getInt("SNAPSHOT_COUNT", 0) + 1);
    }

    @Override
    public final void onComplete(Void result) {
        onComplete();
    }

    /**
     * Left empty on purpose: completion here only updates the snapshot count in onComplete.
     */
    @Override
    public final void sendComplete() {
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object payload) {
        // Register before super.run so the listener is in place before the capture request can
        // produce an image.
        ImageCaptureManager.setImageReceivedListener(this.mImageReceivedListener);
        super.run(state, context, payload);
    }
}
