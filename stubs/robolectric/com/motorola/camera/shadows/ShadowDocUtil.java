/*
 * Both crops share bounds, which takes the min and max over the x,y pairs, clamps them to the
 * image and rounds down to the step: 1 for RGBA at four bytes a pixel, 2 for NV21 so the half-size
 * chroma rows line up. With points 3,5 and 9,12 on a 16x16 image, cropNV21 keeps a 6x8 box from
 * (2,4).
 */
package com.motorola.camera.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the document library libdoc-util (not in the tree; the phone's image holds it): a Robolectric shadow of
 * the natives of com.motorola.camera.mcf.DocUtil (package instrumented in robolectric.properties). A crop hands back
 * the part of the input inside the bounding box of the corner points (x,y pairs), clamped to the image; the filters
 * (mono, enhance) hand the input back unchanged. Each call writes the size of what it returns into out[1] (width)
 * and out[2] (height). No real image processing.
 */
@Implements(className = "com.motorola.camera.mcf.DocUtil", isInAndroidSdk = false)
public class ShadowDocUtil {
    @Implementation
    protected static byte[] cropRgb(byte[] rgb, int width, int height, int[] points, int[] out, boolean flag) {
        int[] box = bounds(points, width, height, 1);
        byte[] cropped = new byte[box[2] * box[3] * 4];
        for (int row = 0; row < box[3]; row++) {
            System.arraycopy(rgb, ((box[1] + row) * width + box[0]) * 4, cropped, row * box[2] * 4, box[2] * 4);
        }
        out[1] = box[2];
        out[2] = box[3];
        return cropped;
    }

    /** NV21: the luma plane and the interleaved chroma at half resolution, cut to even bounds. */
    @Implementation
    protected static byte[] cropNV21(byte[] luma, byte[] chroma, int width, int height, int[] points, int[] out,
            int rotation, boolean flag) {
        int[] box = bounds(points, width, height, 2);
        byte[] cropped = new byte[box[2] * box[3] * 3 / 2];
        for (int row = 0; row < box[3]; row++) {
            System.arraycopy(luma, (box[1] + row) * width + box[0], cropped, row * box[2], box[2]);
        }
        for (int row = 0; row < box[3] / 2; row++) {
            System.arraycopy(chroma, (box[1] / 2 + row) * width + box[0], cropped, (box[3] + row) * box[2], box[2]);
        }
        out[1] = box[2];
        out[2] = box[3];
        return cropped;
    }

    @Implementation
    protected static byte[] monoRGB(byte[] rgb, int width, int height, int[] out, boolean flag) {
        out[1] = width;
        out[2] = height;
        return rgb.clone();
    }

    @Implementation
    protected static byte[] enhanceRGB(byte[] rgb, int width, int height, int[] out, boolean flag) {
        out[1] = width;
        out[2] = height;
        return rgb.clone();
    }

    /** Left, top, width and height of the points' bounding box inside the image, on multiples of step. */
    private static int[] bounds(int[] points, int width, int height, int step) {
        int left = width, top = height, right = 0, bottom = 0;
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        left = Math.max(0, left) / step * step;
        top = Math.max(0, top) / step * step;
        right = Math.min(width, right) / step * step;
        bottom = Math.min(height, bottom) / step * step;
        return new int[] {left, top, Math.max(0, right - left), Math.max(0, bottom - top)};
    }
}
