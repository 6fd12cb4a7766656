/*
 * nativeSetFullImageSize must come before nativeSaveOutputJpeg, whose image is the kept frames'
 * count times that width and uses only each frame's first width*height luma bytes.
 * nativeImageStitchingYUV, nativeResetStitchingStatus and the save all lock the three frame slots,
 * so they may run on different threads. A rotate by 90 or 270 swaps width and height; orientation
 * 90 gives (270 - 90 + 360) % 360 = 180. The preview strip's left edge, imageId * (stripWidth -
 * width) / 2, is rounded down to even so that the chroma pairs stay aligned.
 */
package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the group selfie stitcher liblenovo_panorama (not in the tree; the phone's image holds it): a
 * Robolectric shadow of the natives of com.lenovo.core.LenovoPanoramaSelfie (package instrumented in
 * robolectric.properties). Frames are NV21. A rotate turns the frame by the front camera's sensor orientation less the
 * device's (270 - orientation degrees, clockwise). Each full frame handed to the stitcher is kept in its image id's
 * place (0, 1 the centre, 2); the saved output is a JPEG, encoded by the JVM from the luma of the kept frames side by
 * side in id order, written to the file descriptor given. A preview frame goes into the preview strip in its id's
 * place (0 at the left end, 1 in the middle, 2 at the right end); a bitmap shows its luma as grey pixels. Stitching
 * never fails (status 0); a finish with one or two pictures adds nothing to the frames kept; a reset drops them. No
 * alignment, blending or mirroring is done.
 */
@Implements(className = "com.lenovo.core.LenovoPanoramaSelfie", isInAndroidSdk = false)
public class ShadowLenovoPanoramaSelfie {
    private final byte[][] mFrames = new byte[3][];
    private int mWidth;
    private int mHeight;

    @Implementation
    protected int nativePictureRotate(byte[] data, int width, int height, int orientation, byte[] out, int[] stitching) {
        int angle = (270 - orientation + 360) % 360;
        // the luma plane, then the interleaved VU pairs at half resolution
        for (int plane = 0; plane < 2; plane++) {
            int unit = plane + 1, w = width / unit, h = height / unit, offset = plane * width * height;
            int outW = angle % 180 == 0 ? w : h;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int nx = angle == 90 ? h - 1 - y : angle == 180 ? w - 1 - x : angle == 270 ? y : x;
                    int ny = angle == 90 ? x : angle == 180 ? h - 1 - y : angle == 270 ? w - 1 - x : y;
                    System.arraycopy(data, offset + (y * w + x) * unit, out, offset + (ny * outW + nx) * unit, unit);
                }
            }
        }
        return 0;
    }

    @Implementation
    protected void nativeSetFullImageSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Implementation
    protected void nativeImageStitchingYUV(byte[] data, int imageId, int count, int mirror) {
        synchronized (mFrames) {
            mFrames[imageId] = data.clone();
        }
    }

    @Implementation
    protected int nativeGetImageStitchingStatus() {
        return 0;
    }

    @Implementation
    protected void nativeAbnormalFinish(int direction) {
    }

    @Implementation
    protected void nativeFinishWithTwoPictures(int index1, int index2) {
    }

    @Implementation
    protected void nativeResetStitchingStatus() {
        synchronized (mFrames) {
            Arrays.fill(mFrames, null);
        }
    }

    @Implementation
    protected void nativeSaveOutputJpeg(int fd) {
        BufferedImage image;
        synchronized (mFrames) {
            int count = 0;
            for (byte[] frame : mFrames) if (frame != null) count++;
            image = new BufferedImage(Math.max(1, count) * mWidth, mHeight, BufferedImage.TYPE_BYTE_GRAY);
            int left = 0;
            for (byte[] frame : mFrames) {
                if (frame == null) continue;
                image.getRaster().setDataElements(left, 0, mWidth, mHeight, Arrays.copyOf(frame, mWidth * mHeight));
                left += mWidth;
            }
        }
        // the media file's own descriptor: written, not closed (its owner closes it)
        FileDescriptor descriptor = new FileDescriptor();
        ReflectionHelpers.setField(descriptor, "fd", fd);
        try {
            ImageIO.write(image, "jpg", new FileOutputStream(descriptor));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the preview frame (width x height) into the strip (strip[0] x strip[1]) at its image id's place. */
    @Implementation
    protected void nativePreviewStitch(byte[] frame, byte[] out, int width, int height, int[] strip,
            float rotationX, float rotationY, int imageId) {
        int left = imageId * (strip[0] - width) / 2 & ~1;
        for (int y = 0; y < height; y++) {
            System.arraycopy(frame, y * width, out, y * strip[0] + left, width);
        }
        for (int y = 0; y < height / 2; y++) {
            System.arraycopy(frame, width * height + y * width, out, strip[0] * strip[1] + y * strip[0] + left, width);
        }
    }

    @Implementation
    protected void nativeYUV2Bitmap(byte[] data, int[] size, Bitmap bitmap) {
        int[] pixels = new int[size[0] * size[1]];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (data[i] & 0xFF) * 0x010101;
        bitmap.setPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
    }
}
