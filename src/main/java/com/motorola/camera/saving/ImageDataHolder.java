package com.motorola.camera.saving;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.utility.ExifUtility;

import java.nio.ByteBuffer;

/**
 * Holds the image data, image metadata and the information on how to handle the image data during
 * save.
 */
public final class ImageDataHolder {

    /** The image type of input {@link #mData} */
    public int mImageType;

    /** The byte buffer of the input image */
    public ByteBuffer mData;

    /** Input image width */
    public final int mWidth;

    /** Input image height */
    public final int mHeight;

    /** Final JPEG width after rotation */
    public final int mFinalWidth;

    /** Final JPEG height */
    public final int mFinalHeight;

    /** Input buffer stride */
    public final int[] mStride;

    /** Whether or not need to flip it horizontally */
    public final boolean mFlip;

    // Capture result whose values are added to the JPEG metadata
    public final TotalCaptureResult mResult;

    /** Id of CameraDevice the image is from */
    public final String mCameraId;

    /**
     * Constructor
     *
     * @param imgType image type of image's byte buffer
     * @param data    Image byte buffer
     * @param w       image data original width
     * @param h       image data original height
     * @param fw      final image width after rotation
     * @param fh      final image height after rotation
     * @param stride  image data stride data
     * @param flip    need horizontal flipping
     */
    public ImageDataHolder(int imgType, ByteBuffer data, int w, int h, int fw, int fh,
            int[] stride, boolean flip, String cameraId, TotalCaptureResult result) {
        // Only type 3 is compressed in getData(); any other type makes getData() return mData
        // unchanged.
        mImageType = imgType;
        mData = data;
        mWidth = w;
        mHeight = h;
        mFinalWidth = fw;
        mFinalHeight = fh;
        mStride = stride;
        mFlip = flip;
        mCameraId = cameraId;
        mResult = result;
    }

    public ImageDataHolder(ByteBuffer data, int w, int h, String cameraId,
            TotalCaptureResult result) {
        // Type 1, final size equal to input size, no stride and no flip: the buffer is taken as
        // already JPEG, so getData() never recompresses it.
        this(1, data, w, h, w, h, null, false, cameraId, result);
    }

    public final ByteBuffer getData() {
        // Compression runs at most once: the type is switched to 1 afterwards, so repeated calls
        // return the stored JPEG buffer.
        if (mImageType == 3) {
            // Compress the raw image to JPEG

            // Get the degree to rotate
            int degree = mResult.get(CaptureResult.JPEG_ORIENTATION);

            // Try to create thumbnail
            byte[] thumbnail = null;
            Size thumbnailSize = mResult.get(CaptureResult.JPEG_THUMBNAIL_SIZE);
            // A thumbnail is made only for a size with both sides above zero; otherwise thumbnail
            // stays null.
            if (thumbnailSize != null && thumbnailSize.getHeight() > 0
                    && thumbnailSize.getWidth() > 0) {
                int thumbnailQuality = ExifUtility.getJpegQuality(
                        mResult.get(CaptureResult.JPEG_THUMBNAIL_QUALITY));
                // ByteBuffer.array() needs a buffer backed by an accessible array; it throws for
                // direct or read-only buffers.
                thumbnail = MotUtil.createThumbnail(mData.array(), mWidth, mHeight,
                        mFinalWidth, mFinalHeight, mStride, thumbnailSize.getWidth(),
                        thumbnailSize.getHeight(), mFlip, degree, thumbnailQuality);
            }

            int quality = ExifUtility.getJpegQuality(mResult.get(CaptureResult.JPEG_QUALITY));

            byte[] result = MotUtil.compressJpeg(mData.array(), mWidth, mHeight, mStride,
                    mFinalWidth, mFinalHeight, mFlip, degree, quality);
            // Add exif info to the image from the TotalCaptureResult
            result = ExifUtility.appendExifToJpeg(result, mResult, null, mCameraId, thumbnail);
            // From here on the holder refers only to the JPEG bytes, not to the input buffer.
            mData = ByteBuffer.wrap(result);

            // Set the image type as JPEG now
            mImageType = 1;
        }

        return mData;
    }
}
