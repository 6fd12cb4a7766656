package com.motorola.camera.saving;

import android.media.ImageWriter;

/**
 * Listener attached to reprocessing writers; release events are not acted on.
 */
public final class ImageCaptureManager$ImageReleasedListener implements ImageWriter.OnImageReleasedListener {
    @Override
    public final void onImageReleased(ImageWriter imageWriter) {
    }
}
