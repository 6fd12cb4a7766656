/*
 * Forwards each JPEG from the reader to the optional first listener, then sends CAPTURE_COMPLETE
 * to the FSM for a star trail capture whose single-shot bundle has CLOSED set. The forward always
 * happens before the trigger, so the image is handed on before completion is reported.
 */
package com.motorola.camera.fsm.camera.modes;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.LongExposureCapture;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.nio.ByteBuffer;

/**
 * The JPEG reader listener of ProCameraMode. It hands each image to first; when a star trail
 * capture was closed early, the capture request withholds CAPTURE_COMPLETE until the JPEG arrives,
 * so this listener sends it once the image is handed on.
 */
public final class StarTrailJpegListener implements ImageReaderWrapper.OnImageAvailableListener {
    public final ProCameraMode mMode;
    public ImageReaderWrapper.OnImageAvailableListener first;

    public StarTrailJpegListener(ProCameraMode mode) {
        mMode = mode;
    }

    @Override
    public final void onImageAvailable(ImageReaderWrapper reader, ByteBuffer buffer) {
        if (first != null) {
            first.onImageAvailable(reader, buffer);
        }
        // mFsmContext is read on every image, so while the mode has no context it only forwards
        // the image and sends no trigger.
        FsmContext fsmContext = mMode.mFsmContext;
        if (fsmContext != null && LongExposureCapture.isStarTrailCapture(fsmContext)
                && fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CLOSED", false)) {
            fsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
        }
    }
}
