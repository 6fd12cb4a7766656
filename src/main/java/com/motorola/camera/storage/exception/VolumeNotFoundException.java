package com.motorola.camera.storage.exception;

import java.io.IOException;

/**
 * Signals that the volume of the media file could not be found.
 */
public final class VolumeNotFoundException extends IOException {
    /**
     * The cause is kept so the provider's own failure stays visible in the stack trace.
     */
    public VolumeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
