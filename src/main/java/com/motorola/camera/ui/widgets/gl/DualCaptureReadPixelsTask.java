/*
 * Reads the offscreen preview buffer of a MediaCodecComponent's codec texture and passes it to
 * processDualCapture. The saved FSM context, capture record and orientation go with it. Unlike the
 * callback variant, it performs the read itself, synchronously inside run.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;

import java.nio.Buffer;

/**
 * Runs on the GL thread because reading the offscreen buffer needs its EGL context current.
 */
public final class DualCaptureReadPixelsTask implements Runnable {
    public final MediaCodecComponent f$0;
    public final FsmContext f$1;
    public final ImageCaptureRecord f$2;
    public final int f$3;

    public DualCaptureReadPixelsTask(MediaCodecComponent component, FsmContext context,
            ImageCaptureRecord record, int orientation) {
        this.f$0 = component;
        this.f$1 = context;
        this.f$2 = record;
        this.f$3 = orientation;
    }

    @Override
    public final void run() {
        MediaCodecComponent mediaCodecComponent = this.f$0;
        // The pixels are read at run time, so the image holds whatever the offscreen buffer
        // contains when this task runs.
        Buffer buffer = mediaCodecComponent.mCodecTexture.mPreviewOffScreen.readPixels();
        // processDualCapture runs on the same thread, straight after the read.
        mediaCodecComponent.processDualCapture(this.f$1, buffer, this.f$2, this.f$3);
    }
}
