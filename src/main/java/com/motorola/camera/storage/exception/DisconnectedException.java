package com.motorola.camera.storage.exception;

import java.io.IOException;

/**
 * Signals that the provider has disconnected.
 */
public final class DisconnectedException extends IOException {
    /**
     * The cause is kept so the underlying provider failure stays visible in the stack trace.
     */
    public DisconnectedException(Throwable cause) {
        super("Provider disconnected", cause);
    }
}
