package com.motorola.camera.device.callables;

import android.hardware.camera2.CaptureRequest;

/**
 * An interface to deliver a {@link CaptureRequest.Builder}.
 */
public interface CreateCaptureRequestListener extends CallableListener<CaptureRequest.Builder> {
}
