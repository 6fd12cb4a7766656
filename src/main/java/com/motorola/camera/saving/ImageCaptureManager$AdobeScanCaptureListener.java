package com.motorola.camera.saving;

import com.motorola.camera.capturedmediadata.CapturedImageMediaData;

/**
 * Receives the finished JPEG of a document-scan capture, in place of saving it.
 */
public interface ImageCaptureManager$AdobeScanCaptureListener {
    void onJpegImageReceived(CapturedImageMediaData capturedImageMediaData);
}
