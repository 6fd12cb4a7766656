package com.motorola.camera.saving;

/**
 * Holds the single instance, created when this class first loads.
 */
public abstract class ImageCaptureManager$LazyLoader {
    public static final ImageCaptureManager INSTANCE = new ImageCaptureManager();
}
