/*
 * Abstract base that gives no-op bodies to six CaptureRequestListener callbacks, so a subclass
 * writes code only for the events it handles.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.view.Surface;


/**
 * Empty defaults for CaptureRequestListener callbacks. Only onCaptureFailed and onCaptureProgressed can be
 * overridden; the rest are final.
 */
public abstract class CaptureRequestAdapter extends CaptureRequestListener {
    @Override
    public final void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
    }

    /**
     * Does nothing unless a subclass overrides it, so by default capture failures pass silently.
     */
    @Override
    public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
    }

    @Override
    public void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {
    }

    /**
     * Sequence-aborted and sequence-completed events are always swallowed, because subclasses
     * cannot override these methods.
     */
    @Override
    public final void onCaptureSequenceAborted() {
    }

    @Override
    public final void onCaptureSequenceCompleted() {
    }

    @Override
    public final void onCaptureStarted(CaptureRequest request, long timestamp) {
    }
}
