package com.motorola.camera.saving;

import java.nio.ByteBuffer;

/**
 * A subclass of CaptureHolder that keeps the JPEG data of a capture
 * compressed in software.
 */
public final class SoftJpegCaptureHolder extends CaptureHolder {
    public ByteBuffer mJpegData;
    public int mWidth = 0;
    public int mHeight = 0;

    /**
     * Converter of object from CaptureHolder class
     */
    public static SoftJpegCaptureHolder wrap(CaptureHolder holder) {
        SoftJpegCaptureHolder newHolder = new SoftJpegCaptureHolder();

        // The source's data buffer is read once, at wrap time; the size comes from the source
        // image, not from any final size after rotation.
        newHolder.mJpegData = holder.getImageData().getData();
        newHolder.mHeight = holder.mImage.mImage.getHeight();
        newHolder.mWidth = holder.mImage.mImage.getWidth();

        // Every capture field is carried over so the wrapper can stand in for the source; mImage
        // is the same object, not a copy.
        newHolder.mSeqId = holder.mSeqId;
        newHolder.mCameraId = holder.mCameraId;
        newHolder.mRequest = holder.mRequest;
        newHolder.mResult = holder.mResult;
        newHolder.mImage = holder.mImage;
        newHolder.mCanRelease = holder.mCanRelease;
        newHolder.mCaptureTimestamp = holder.mCaptureTimestamp;
        newHolder.mSwJpegMakerNote = holder.mSwJpegMakerNote;
        newHolder.mSwJpegOnly = holder.mSwJpegOnly;
        newHolder.mSwJpegAppX = holder.mSwJpegAppX;

        return newHolder;
    }

    /**
     * Adds the size of the JPEG buffer to the base data size
     */
    @Override
    public final int getDataSize() {
        int result = super.getDataSize();
        // mJpegData must be set before this call; capacity counts the whole buffer, whatever its
        // position or limit.
        return result + mJpegData.capacity();
    }

    /**
     * @return The image data
     */
    @Override
    public final ImageDataHolder getImageData() {
        // Create image data holder
        ImageDataHolder imgData = new ImageDataHolder(mJpegData, mWidth, mHeight, mCameraId,
                mResult);

        // A new holder of type 1 is built on each call, so its getData() hands back mJpegData
        // without compressing.
        return imgData;
    }
}
