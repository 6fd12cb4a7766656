/*
 * Moves one image per callback from the wrapper to ImageCaptureManager, keyed by the camera id
 * fixed at construction, after storing the callback's buffer on the image.
 */
package com.motorola.camera.fsm.camera.modes;

import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.nio.ByteBuffer;

/**
 * Hands each image of a mode's capture reader to the capture manager, tagged with the camera it
 * came from. A buffer passed along (the current EXIF of a star-trail shot) travels with the image.
 */
public final class JpegImageAvailableListener implements ImageReaderWrapper.OnImageAvailableListener {
    public final String mCameraId;

    public JpegImageAvailableListener(String cameraId) {
        mCameraId = cameraId;
    }

    @Override
    public final void onImageAvailable(ImageReaderWrapper reader, ByteBuffer buffer) {
        // Null while the callers still hold all of the reader's images; the wrapper calls back
        // once one of them is closed.
        ImageReaderWrapper.ImageWrapper image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        // The buffer is stored even when it is null, replacing whatever mBuffer the image held
        // before.
        image.mBuffer = buffer;
        ImageCaptureManager.onImage(mCameraId, image);
    }
}
