/*
 * Converts camera frames and JPEG data into byte arrays. It shrinks a JPEG into a small JPEG
 * thumbnail, packs the three planes of a YUV_420_888 Image into one NV21 array, and copies an
 * Image into a tightly packed YUV array that can be written to a file. A static initialiser looks
 * up a platform image-copy method by reflection once, when the class loads. The methods keep no
 * state of their own, and the NV21 helpers reset the plane buffer positions before returning.
 */
package com.motorola.camera.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.settings.SettingsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public abstract class AndroidImageUtils {
    private static final String TAG_FILE_UTILITY = "FileUtility";
    private static final String TAG_IMAGE_UTILS = "AndroidImageUtils";

    /**
     * Stays null when the class or the method is absent on this platform, and the failure is only
     * logged, so callers must check for null before invoking it.
     */
    public static Method mImageCopy;

    static {
        try {
            Class<?> androidImageUtils = Class.forName("android.media.ImageUtils");
            try {
                mImageCopy = androidImageUtils.getMethod("imageCopy", Image.class, Image.class);
            } catch (NoSuchMethodException e) {
                Log.e(TAG_IMAGE_UTILS, "Unable to find method imageCopy in class android.media.ImageUtils");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG_IMAGE_UTILS, "Unable to find class android.media.ImageUtils");
        }
    }

    private static final int THUMBNAIL_BOUNDING = 320;

    /**
     * Decodes the JPEG, scales it so its longer side is THUMBNAIL_BOUNDING pixels while keeping
     * the aspect ratio through integer division, and re-encodes it at the thumbnail quality
     * setting. For example, 4000x3000 gives 320x240, 3000x4000 gives 240x320, and a square image
     * takes the else branch and becomes 320x320. BitmapFactory returns null for bytes it cannot
     * decode, and that null then fails at getHeight.
     */
    public static byte[] createDocThumbnail(byte[] jpeg) {
        Bitmap fullBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap thumbnail;

        int origThumbHeight = fullBitmap.getHeight();
        int origThumbWidth = fullBitmap.getWidth();
        int targetHeight;
        int targetWidth;

        if (origThumbWidth > origThumbHeight) {
            targetWidth = THUMBNAIL_BOUNDING;
            targetHeight = THUMBNAIL_BOUNDING * origThumbHeight / origThumbWidth;
        } else {
            targetWidth = THUMBNAIL_BOUNDING * origThumbWidth / origThumbHeight;
            targetHeight = THUMBNAIL_BOUNDING;
        }

        thumbnail = Bitmap.createScaledBitmap(fullBitmap, targetWidth, targetHeight, true);

        fullBitmap.recycle();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        thumbnail.compress(Bitmap.CompressFormat.JPEG, SettingsHelper.getThumbnailJpegQuality(), stream);

        thumbnail.recycle();

        byte[] result = stream.toByteArray();

        Util.closeSilently(stream);

        return result;
    }

    /**
     * Returns without writing when the directory or the name is null. A write failure is only
     * logged, but the size check in trimYuvBuffer can still throw before the file is opened.
     */
    public static void dumpImage(Image plane, File outFile, String outName) {
        if (outFile == null || outName == null) {
            return;
        }
        byte[] imageBuffer = trimYuvBuffer(plane);
        File yuvFile = new File(outFile, outName);

        FileOutputStream yuvOutStream = null;
        try {
            yuvOutStream = new FileOutputStream(yuvFile);
            yuvOutStream.write(imageBuffer);
        } catch (IOException e) {
            Log.e(TAG_FILE_UTILITY, "write failed", e);
        } finally {
            Util.closeSilently(yuvOutStream);
        }
    }

    public static byte[] getCompactNV21ByteArrayFromYUV_420_888(Image image) {
        // Get the YUV data in byte array form using NV21 format
        // plane[0] is y, plane[1] is u, plane[2] is v
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int ySize = imageWidth * imageHeight;
        byte[] data = new byte[imageWidth * imageHeight * 3 / 2];


        ByteBuffer yPlane = image.getPlanes()[0].getBuffer();
        ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
        ByteBuffer vPlane = image.getPlanes()[2].getBuffer();

        int rowStridePlane0 = image.getPlanes()[0].getRowStride();
        int rowStridePlane2 = image.getPlanes()[2].getRowStride();

        // Rows padded past the width are copied one at a time so the padding is skipped: with
        // width 4000 and stride 4032, row i is read from offset 4032*i and written to offset
        // 4000*i.
        if (imageWidth < rowStridePlane0) {
            for (int i = 0; i < imageHeight; i++) {
                yPlane.position(i * rowStridePlane0);
                yPlane.get(data, i * imageWidth, imageWidth);
            }
        } else {
            yPlane.get(data, 0, ySize);
        }

        // Chroma goes right after luma. For a 4000x3000 image the array holds 18,000,000 bytes:
        // 12,000,000 of Y, then 1,499 full rows of 4,000 bytes and one row of 3,999 from the v
        // buffer, then one byte from the u buffer, which makes 6,000,000 bytes of chroma.
        int dataIndex = ySize;
        if (imageWidth < rowStridePlane2) {
            // If the row stride is longer than the image width then we need to copy it row by row
            for (int i = 0; i < (imageHeight / 2 - 1); i++) {
                vPlane.position(i * rowStridePlane2);
                vPlane.get(data, dataIndex, imageWidth);
                dataIndex += imageWidth;
            }
            // The final row is copied one byte short of the image width
            vPlane.position((imageHeight / 2 - 1) * rowStridePlane2);
            vPlane.get(data, dataIndex, imageWidth - 1);
            dataIndex += (imageWidth - 1);
        } else {
            int vPlaneLength = vPlane.remaining();
            vPlane.get(data, dataIndex, vPlaneLength);
            dataIndex += vPlaneLength;
        }

        // The last byte of the u plane completes the interleaved chroma data
        uPlane.position(uPlane.remaining() - 1);
        uPlane.get(data, dataIndex, 1);

        // Clear the buffers
        yPlane.clear();
        uPlane.clear();
        vPlane.clear();

        return data;
    }

    /**
     * Rewinds each buffer, then copies all remaining Y bytes to the start, the whole cr buffer
     * from ySize, and the whole cb buffer from ySize + 1, so the cb bytes overwrite the cr copy
     * from that offset on. The cb buffer may hold at most ySize/2 - 1 bytes, or get throws
     * IndexOutOfBoundsException. The buffers are rewound again so callers see them at position
     * zero.
     */
    public static byte[] getNV21ByteArrayFromYUV_420_888(Image.Plane yPlane,
            Image.Plane cbPlane,
            Image.Plane crPlane,
            int ySize) {

        ByteBuffer yPlaneBuffer = yPlane.getBuffer();
        ByteBuffer cbPlaneBuffer = cbPlane.getBuffer();
        ByteBuffer crPlaneBuffer = crPlane.getBuffer();

        yPlaneBuffer.rewind();
        cbPlaneBuffer.rewind();
        crPlaneBuffer.rewind();

        byte[] nv21 = new byte[ySize + ySize/2];

        yPlaneBuffer.get(nv21, 0, yPlaneBuffer.remaining());
        crPlaneBuffer.get(nv21, ySize, crPlaneBuffer.remaining());
        cbPlaneBuffer.get(nv21, ySize + 1, cbPlaneBuffer.remaining());

        yPlaneBuffer.rewind();
        cbPlaneBuffer.rewind();
        crPlaneBuffer.rewind();

        return nv21;
    }

    /**
     * Allocates width*height*3/2 bytes and treats any copy count other than exactly that size as
     * an error, thrown as a RuntimeException that carries both numbers.
     */
    public static byte[] trimYuvBuffer(Image plane) {
        int size = plane.getWidth() * plane.getHeight() * 3 / 2;
        byte[] destBuffer = new byte[size];
        int index = MotUtil.copyImageToByteArray(plane, destBuffer,
                true,
                false,
                0);
        if (index != size) {
            throw new RuntimeException("size=" + index + ", capacity=" + size);
        }

        return destBuffer;
    }


}
