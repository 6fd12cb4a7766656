package com.motorola.camera.storage.exception;

import java.io.IOException;

/**
 * Signals that access to the media file was denied.
 */
public final class AccessDeniedException extends IOException {
}
