/*
 * Copies the Y plane row by row into a packed width-by-height array, skipping row padding and
 * stepping by the pixel stride. It then counts the array into 256 bins on demand.
 */
package com.motorola.camera.ui.widgets.gl;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Copy of a preview frame's luma (Y) plane, taken on the frame's thread so that the image can be
 * released at once and the histogram worked out later on the histogram thread.
 */
public final class LumaFrame {
    public final int mWidth;
    public final int mHeight;
    /** Luma rows without padding, mWidth bytes each. */
    public final byte[] mLuma;

    public LumaFrame(Image image) {
        mWidth = image.getWidth();
        mHeight = image.getHeight();
        mLuma = new byte[mWidth * mHeight];
        Image.Plane plane = image.getPlanes()[0];
        // duplicate gives an independent position and limit. The absolute gets below would not
        // move the plane buffer's position anyway.
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int y = 0; y < mHeight; y++) {
            // For example, with rowStride 1088, width 1080 and pixelStride 1, pixel (3, 2) is read
            // from offset 2179 and stored at index 2163.
            int rowStart = y * rowStride;
            for (int x = 0; x < mWidth; x++) {
                mLuma[y * mWidth + x] = buffer.get(rowStart + x * pixelStride);
            }
        }
    }

    /** Counts of each luma value 0..255. */
    public int[] getHistogram() {
        int[] bins = new int[256];
        for (byte luma : mLuma) {
            // Masking turns the signed byte into 0..255, so a byte of -1 is counted in bin 255. An
            // empty frame yields all-zero bins.
            bins[luma & 0xFF]++;
        }
        return bins;
    }
}
