package com.motorola.camera.panorama;

/**
 * Holds an encoded mosaic; the no-argument constructor marks a failed result with null data and
 * zero size.
 */
public final class PanoSaveCallable$MosaicJpeg {

    public final byte[] data;
    public final int width;
    public final int height;
    public final boolean isValid;

    public PanoSaveCallable$MosaicJpeg(
            byte[] data,
            int width,
            int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        isValid = true;
    }

    /**
     * Use this form to signal failure; callers must check isValid before reading data.
     */
    public PanoSaveCallable$MosaicJpeg() {
        data = null;
        width = 0;
        height = 0;
        isValid = false;
    }
}
