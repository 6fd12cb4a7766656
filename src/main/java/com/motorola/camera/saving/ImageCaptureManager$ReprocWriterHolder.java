package com.motorola.camera.saving;

import android.media.ImageWriter;

/**
 * One reprocessing writer per camera id, with its lock.
 */
public final class ImageCaptureManager$ReprocWriterHolder {
    public ImageWriter mImageWriter;
    public final Object mImageWriterLock = new Object();
}
