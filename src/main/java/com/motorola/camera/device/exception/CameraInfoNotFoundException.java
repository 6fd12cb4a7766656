/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.motorola.camera.device.exception;

public final class CameraInfoNotFoundException extends Exception {
    public CameraInfoNotFoundException(String message) {
        super(message);
    }
}
