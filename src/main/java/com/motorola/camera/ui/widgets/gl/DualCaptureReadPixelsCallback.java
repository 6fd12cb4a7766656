/*
 * Holds a capture's FSM context, image record and orientation until the pixels have been read. It
 * then hands the buffer and those values to MediaCodecComponent.processDualCapture. As a
 * ReadPixelsCallback it receives the buffer from whoever performs the read.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;

import java.nio.Buffer;

/**
 * Read-pixels callback for dual capture (id 0) and mirror (id 1); both forward the buffer to
 * processDualCapture.
 */
public final class DualCaptureReadPixelsCallback implements ReadPixelsCallback {
    /**
     * Any value other than 0 takes the mirror branch.
     */
    public final int $r8$classId;
    public final MediaCodecComponent f$0;
    public final FsmContext f$1;
    public final ImageCaptureRecord f$2;
    /**
     * The orientation is captured when the shot is taken, so rotation during the read does not
     * change the saved image.
     */
    public final int f$3;

    public DualCaptureReadPixelsCallback(MediaCodecComponent component, FsmContext context,
            ImageCaptureRecord record, int orientation, int classId) {
        this.$r8$classId = classId;
        this.f$0 = component;
        this.f$1 = context;
        this.f$2 = record;
        this.f$3 = orientation;
    }

    @Override
    public final void onReadPixels(Buffer buffer) {
        // Both ids do the same work; the id only tells the two call sites apart.
        switch (this.$r8$classId) {
            case 0:
                MediaCodecComponent mediaCodecComponent = this.f$0;
                // The buffer is passed on as received; this callback does not read from it itself.
                mediaCodecComponent.processDualCapture(this.f$1, buffer, this.f$2, this.f$3);
                return;
            default:
                MediaCodecComponent mirrorComponent = this.f$0;
                mirrorComponent.processDualCapture(this.f$1, buffer, this.f$2, this.f$3);
                return;
        }
    }
}
