package com.motorola.camera.device.callables;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.view.Surface;

import com.google.android.gms.internal.mlkit_vision_barcode.zzps;

/**
 * Empty defaults for zzps callbacks. Only onCaptureFailed and onCaptureProgressed can be
 * overridden; the rest are final.
 */
public abstract class CaptureRequestAdapter extends zzps {
    @Override
    public final void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
    }

    @Override
    public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
    }

    @Override
    public void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {
    }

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
