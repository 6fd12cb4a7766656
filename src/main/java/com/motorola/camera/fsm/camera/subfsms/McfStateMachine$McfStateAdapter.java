package com.motorola.camera.fsm.camera.subfsms;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfCallbackAIScene;
import com.motorola.camera.mcf.McfCallbackArcsoftDrsd;
import com.motorola.camera.mcf.McfCallbackAutoCapture;
import com.motorola.camera.mcf.McfCallbackBSTDrsd;
import com.motorola.camera.mcf.McfCallbackBandingDetect;
import com.motorola.camera.mcf.McfCallbackBestShotVideo;
import com.motorola.camera.mcf.McfCallbackJGDrsd;
import com.motorola.camera.mcf.McfCallbackMotDrsdv2;
import com.motorola.camera.mcf.McfCallbackMotNVDetect;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.mcf.McfRtDepthStatus;

/**
 * Listener adapter for {@link McfStateMachine} events.
 */
public abstract class McfStateMachine$McfStateAdapter {
    /**
     * Called once all jobs complete after cancelAllJobs.
     */
    public void onJobsCancelled() {
        // To be overridden by state listeners.
    }

    /**
     * Called whenever a completed job leaves the shared queue empty.
     */
    public void onQueueEmpty() {
        // To be overridden by state listeners.
    }

    /**
     * Reports the estimated capture time.
     */
    public void onCaptureEstimate(long captureTime) {
        // To be overridden by state listeners.
    }

    public void onMotDRSDv2(McfCallbackMotDrsdv2 result) {
        // To be overridden by state listeners.
    }

    public void onArcsoftDRSD(McfCallbackArcsoftDrsd result) {
        // To be overridden by state listeners.
    }

    public void onJGDRSD(McfCallbackJGDrsd result) {
        // To be overridden by state listeners.
    }

    public void onBSTDRSD(McfCallbackBSTDrsd result) {
        // To be overridden by state listeners.
    }

    public void onAIScene(McfCallbackAIScene result) {
        // To be overridden by state listeners.
    }

    /**
     * Raised when a JPEG reprocess is needed for a shot slot of a job.
     */
    public void onJpegReprocRequest(SequenceIdentifier sequenceIdentifier, int jobId, Mcf.ShotSlot shotSlot,
            McfMetadata metadata) {
        // To be overridden by state listeners.
    }

    public void onDeducedSceneMode(Mcf.SceneMode mode) {
        // To be overridden by state listeners.
    }

    public void onDeducedRawSceneMode() {
        // To be overridden by state listeners.
    }

    public void onSceneProperty(Object result) {
        // To be overridden by state listeners.
    }

    /**
     * Forwarded from onPostViewFrame to every registered listener.
     */
    public void onPostView(SequenceIdentifier requestSequenceName,
                           McfAuxFrameData frame,
                           Bundle metadata) {
        // To be overridden by state listeners.
    }

    public void onRealTimeDepthStatus(McfRtDepthStatus result) {
        // To be overridden by state listeners.
    }

    public void onMotNVDetect(McfCallbackMotNVDetect result) {
        // To be overridden by state listeners.
    }

    public void onBandingDetect(McfCallbackBandingDetect result) {
        // To be overridden by state listeners.
    }

    public void onAutoCapture(McfCallbackAutoCapture result) {
        // To be overridden by state listeners.
    }

    public void onBestShotVideoTrigger(McfCallbackBestShotVideo result) {
        // To be overridden by state listeners.
    }
}
