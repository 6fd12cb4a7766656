package com.motorola.camera.device.callables;

/**
 * An interface to deliver a {@link CaptureRequest.Builder}.
 */
public interface CreateCaptureRequestListener extends CallableListener {
}
