package com.motorola.camera.shadows;

import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the image copy helper libmot-util (not in the tree; the phone's image holds it): a Robolectric shadow
 * of the natives of com.motorola.camera.mcf.MotUtil (package instrumented in robolectric.properties). Copying a
 * YUV_420_888 image into a byte array hands its pixels over unchanged, packed as NV21 (the luma rows, then the V and U
 * samples interleaved), row and pixel strides left out; it does not rotate or flip.
 */
@Implements(className = "com.motorola.camera.mcf.MotUtil", isInAndroidSdk = false)
public class ShadowMotUtil {
    @Implementation
    protected static int copyImageToByteArray(int outImageWidth, int outImageHeight, int numPlanes, int[] pixelStrides,
            int[] rowStrides, ByteBuffer[] image, byte[] dstBuffer, boolean rotate, boolean flip, int rotMode) {
        int index = 0;
        for (int y = 0; y < outImageHeight; y++) {
            for (int x = 0; x < outImageWidth; x++) {
                dstBuffer[index++] = image[0].get(y * rowStrides[0] + x * pixelStrides[0]);
            }
        }
        for (int y = 0; y < outImageHeight / 2; y++) {
            for (int x = 0; x < outImageWidth / 2; x++) {
                dstBuffer[index++] = image[2].get(y * rowStrides[2] + x * pixelStrides[2]);
                dstBuffer[index++] = image[1].get(y * rowStrides[1] + x * pixelStrides[1]);
            }
        }
        return index;
    }
}
