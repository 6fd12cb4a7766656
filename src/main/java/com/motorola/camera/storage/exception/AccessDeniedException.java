package com.motorola.camera.storage.exception;

import java.io.IOException;

/**
 * Signals that access to the media file was denied.
 */
public final class AccessDeniedException extends IOException {
    /**
     * The cause is kept so the provider's own failure stays visible in the stack trace.
     */
    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
