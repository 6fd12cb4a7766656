package com.motorola.camera.saving;

/**
 * Marker type; the only implementation here is PostCaptureReview.
 */
public interface ImageCaptureManager$ImageReviewListener {
}
