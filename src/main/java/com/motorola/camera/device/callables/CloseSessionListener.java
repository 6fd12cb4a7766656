package com.motorola.camera.device.callables;

/**
 * An interface to communicate the {@link CameraCaptureSession} is closed.
 */
public interface CloseSessionListener {
    /**
     * Called once the capture session has been closed.
     */
    public void onSessionClose();
}
