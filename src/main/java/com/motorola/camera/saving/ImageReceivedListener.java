/*
 * Carries the CameraRunnable that completes a video snapshot; the runnable is fixed at
 * construction and read through a public final field.
 */
package com.motorola.camera.saving;

import com.motorola.camera.fsm.camera.CameraRunnable;

/**
 * Waits for the next image of a video snapshot: ImageCaptureManager clears it on the first image
 * that arrives and completes the snapshot's capture through mRunnable.
 */
public final class ImageReceivedListener {
    public final CameraRunnable mRunnable;

    public ImageReceivedListener(CameraRunnable runnable) {
        mRunnable = runnable;
    }
}
