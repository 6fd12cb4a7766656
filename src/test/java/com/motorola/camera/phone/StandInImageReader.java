/*
 * Turns Robolectric's planeless image reader into one whose images carry real sensor timestamps
 * and filled planes. post finds the reader behind a fake surface, queues the timestamp under a
 * lock, then locks and posts a canvas so the parent shadow produces an image. nativeImageSetup
 * pops the oldest queued timestamp into that image, so timestamps pair with images in the order
 * they were posted. When the app asks for planes, the nested image shadow builds them from the
 * image's width, height and format, creating the framework's private plane objects through
 * reflection.
 */
package com.motorola.camera.phone;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in phone's camera HAL, image part: Robolectric's image reader hands out images with no planes and a
 * counter for a timestamp. A frame the stand-in camera posts ({@link #post}, from {@link StandInCaptureSession} for
 * each ImageReader target of a capture or of the running repeating request) carries its sensor timestamp, and its
 * image has the planes of a plain frame of the reader's size and format: for JPEG one plane holding a JPEG of a solid
 * grey image of that size (encoded by the JVM), for YUV_420_888 three planes of mid grey, for other formats planes of
 * zeros.
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false)
public class StandInImageReader extends ShadowImageReader {
    /**
     * Timestamps posted but not yet given to an image, oldest first; post and nativeImageSetup may
     * run on different threads, so both lock this deque.
     */
    private final Deque<Long> mTimestamps = new ArrayDeque<>();

    /** Posts one frame with the sensor timestamp to the reader behind the surface; false if no reader is behind it. */
    public static boolean post(Surface surface, long timestamp) {
        // Only the parent shadow's own surface class leads back to a reader; null or any other
        // surface gets false and no frame.
        if (surface == null || !surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) return false;
        // The fake surface is an inner class, so its enclosing reader shadow is read from the
        // synthetic outer-instance field.
        StandInImageReader reader = ReflectionHelpers.getField(surface, "this$0");
        synchronized (reader.mTimestamps) {
            reader.mTimestamps.add(timestamp);
        }
        // The timestamp is queued before the canvas is posted, so it is already waiting when the
        // posted frame reaches nativeImageSetup.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        return true;
    }

    @Implementation
    @Override
    protected int nativeImageSetup(Image image) {
        int result = super.nativeImageSetup(image);
        // Only a zero result takes a timestamp, leaving it queued otherwise; an image with nothing
        // queued keeps the counter value the parent gave it.
        if (result == 0) {
            synchronized (mTimestamps) {
                Long timestamp = mTimestamps.poll();
                if (timestamp != null) ReflectionHelpers.setField(image, "mTimestamp", timestamp);
            }
        }
        return result;
    }

    /** An image of the stand-in reader: its planes are a plain frame of the reader's size and format. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class StandInSurfaceImage extends ShadowSurfaceImage {
        @RealObject private Image mImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            int width = mImage.getWidth();
            int height = mImage.getHeight();
            int format = mImage.getFormat();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // The plane class is private and nested, so its constructor (owning image, row stride,
            // pixel stride, buffer) is reached by reflection and opened with setAccessible.
            Constructor<?> plane = planeClass.getDeclaredConstructor(mImage.getClass(), int.class, int.class,
                    ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, numPlanes);
            for (int i = 0; i < numPlanes; i++) {
                ByteBuffer buffer;
                int rowStride;
                // Every JPEG plane holds a whole compressed file with zero strides, and each plane
                // gets a fresh encoding.
                if (format == ImageFormat.JPEG) {
                    buffer = ByteBuffer.wrap(jpeg(width, height));
                    rowStride = 0;
                } else if (format == ImageFormat.YUV_420_888) {
                    // The Y plane is width by height and each chroma plane half of both, so
                    // 640x480 gives 307200 bytes, then 76800 for each later plane.
                    rowStride = i == 0 ? width : width / 2;
                    buffer = filled(rowStride * (i == 0 ? height : height / 2), (byte) 128);
                } else {
                    // Bytes per row come from the format's bits per pixel, floored at 1 bit: RAW16
                    // at 4000 wide gives 4000*16/8 = 8000 bytes a row.
                    rowStride = width * Math.max(1, ImageFormat.getBitsPerPixel(format)) / 8;
                    buffer = filled(rowStride * height, (byte) 0);
                }
                // A zero row stride (JPEG) also gets a zero pixel stride; every other plane has
                // pixel stride 1.
                Array.set(planes, i, plane.newInstance(mImage, rowStride, rowStride == 0 ? 0 : 1, buffer));
            }
            return planes;
        }

        private static ByteBuffer filled(int size, byte value) {
            byte[] bytes = new byte[size];
            Arrays.fill(bytes, value);
            return ByteBuffer.wrap(bytes);
        }

        private static byte[] jpeg(int width, int height) throws IOException {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[width];
            Arrays.fill(row, 0x808080);
            // Every row gets the same mid-grey row array, and the JVM's JPEG writer then encodes
            // the finished image.
            for (int y = 0; y < height; y++) image.setRGB(0, y, width, 1, row, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        }
    }
}
