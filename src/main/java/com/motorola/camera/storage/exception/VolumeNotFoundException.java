package com.motorola.camera.storage.exception;

import java.io.IOException;

/**
 * Signals that the volume of the media file could not be found.
 */
public final class VolumeNotFoundException extends IOException {
}
