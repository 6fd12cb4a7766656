package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMagicClean's helpers (Adobe's, not in the tree): a Robolectric shadow of the natives of
 * com.adobe.magic_clean.CameraCleanUtils (package instrumented in robolectric.properties). Setting the models' base
 * path succeeds; a camera frame (YUV) comes back as a bitmap of the frame's size holding its luma as gray, the
 * frame's own samples unchanged. No real image processing.
 */
@Implements(className = "com.adobe.magic_clean.CameraCleanUtils", isInAndroidSdk = false)
public class ShadowCameraCleanUtils {
    @Implementation
    protected static void setBasePathToModelsNative(String basePath) {
    }

    @Implementation
    protected static Bitmap getRGBABitmapFromYUVNative(byte[] yuv, int strideWidth, int height) {
        return gray(yuv, strideWidth, strideWidth, height);
    }

    @Implementation
    protected static Bitmap getRGBABitmapFromYUV_420_888(byte[] y, int yStride, byte[] u, int uStride, byte[] v,
            int vStride, int strideWidth, int height, int pixelStride) {
        return gray(y, yStride, strideWidth, height);
    }

    private static Bitmap gray(byte[] luma, int stride, int width, int height) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int l = luma[row * stride + col] & 0xFF;
                pixels[row * width + col] = 0xFF000000 | l << 16 | l << 8 | l;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
