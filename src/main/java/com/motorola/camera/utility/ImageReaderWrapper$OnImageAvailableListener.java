package com.motorola.camera.utility;

import java.nio.ByteBuffer;

/**
 * Called with the owning wrapper and a buffer that may be null.
 */
public interface ImageReaderWrapper$OnImageAvailableListener {
    void onImageAvailable(ImageReaderWrapper reader, ByteBuffer buffer);
}
