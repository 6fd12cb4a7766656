/*
 * Holds one still capture, meaning its camera2 request and result, timestamps, sequence id and
 * JPEG/YUV and RAW images, and turns it into an ImageDataHolder. getImageData chooses among three
 * paths: RAW, YUV converted to NV21, or JPEG. On the star trail JPEG path it first merges EXIF
 * data. equals and hashCode use the same identity fields: camera id, both timestamps, the QCFA
 * flag, sequence id, request, result and both images. They leave out the release flags and the SW
 * JPEG side arrays, whose sizes getDataSize sums.
 */
package com.motorola.camera.saving;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.AndroidImageUtils;
import com.motorola.camera.utility.ImageReaderWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Holder for a still capture (JPEG/RAW) and its metadata.
 */
public class CaptureHolder {

    private static final String TAG = "CaptureHolder";

    /**
     * Camera Id for the capture.
     */
    public String mCameraId;

    /**
     * Boolean to indicate if the capture can be released.
     */
    public boolean mCanRelease = false;

    /**
     * Boolean to indicate if the capture image can be released.
     */
    public boolean mCanReleaseImage = true;

    /**
     * Boolean to indicate if the capture is saved as SW JPEG only.
     */
    public boolean mSwJpegOnly = false;

    /**
     * Boolean to indicate if this is a star trail capture.
     */
    public boolean mIsStarTrail = false;

    /**
     * Store makernote data.
     */
    public byte[] mSwJpegMakerNote = null;

    /**
     * Store X-TAG data.
     */
    public byte[] mSwJpegAppX = null;

    /**
     * Camera2 sensor timestamp of the frame.
     */
    public long mSensorTimestamp;

    /**
     * Camera2 timestamp of the capture.
     */
    public long mCaptureTimestamp;

    /**
     * Camera2 TotalCaptureResult object.
     */
    public TotalCaptureResult mResult;

    /**
     * Camera2 CaptureRequest object.
     */
    public CaptureRequest mRequest;

    /**
     * Current state of the shot slot.
     */
    public Mcf.ShotSlot mShotSlot;

    /**
     * Sequence identifier {@link com.motorola.camera.fsm.camera.record.SequenceIdentifier}.
     */
    public SequenceIdentifier mSeqId;

    /**
     * ImageWrapper with capture buffer and metadata. Image format supported is JPEG and YUV_420.
     */
    public ImageReaderWrapper.ImageWrapper mImage = null;

    /**
     * ImageWrapper with capture buffer in RAW.
     */
    public ImageReaderWrapper.ImageWrapper mRawImage;

    /**
     * Boolean indicating if capture is in QCFA mode.
     */
    public boolean mIsQcfa;

    /**
     * Method to get the saved last image and copy into  ImageDataHolder.
     *
     * @return ImageDataHolder with image buffer and metadata
     */
    public ImageDataHolder getImageData() {
        // Passes false, so the JPEG/YUV path is taken and mRawImage is not touched.
        return getImageData(false);
    }

    /**
     * Sets format to 2 for RAW, 1 for JPEG and 3 for NV21. With isRaw true, mRawImage must be set.
     * With isRaw false and mImage null, the result has format 1, zero sizes and a null buffer.
     */
    public final ImageDataHolder getImageData(boolean isRaw) {
        int format = 0;
        int width = 0;
        int height = 0;
        int pictureWidth = 0;
        int pictureHeight = 0;
        int[] planeRowStride = null;
        boolean isMirrored = false;
        ByteBuffer bufferCopy = null;

        if (isRaw) {
            format = 2; // RAW
            width = mRawImage.mImage.getWidth();
            height = mRawImage.mImage.getHeight();
            // copyBytes rewinds first, so the whole plane is copied even if it was read before.
            bufferCopy = copyBytes(mRawImage.getPlanes()[0].getBuffer());
            pictureWidth = width;
            pictureHeight = height;
        } else {
            format = 1; // JPEG
            if (mImage != null) {
                width = mImage.mImage.getWidth();
                height = mImage.mImage.getHeight();
                if (mImage.getFormat() == ImageFormat.YUV_420_888) {
                    // Records the row strides of the Y plane and of plane 1, so consumers can skip
                    // row padding in the NV21 data.
                    planeRowStride = new int[]{mImage.getPlanes()[0].getRowStride(),
                            mImage.getPlanes()[1].getRowStride()};
                    format = 3; // YUV converted to NV21
                    // The last argument is the Y plane's byte size including padding. For example,
                    // a stride of 4096 and a height of 3024 give 12,386,304 bytes.
                    bufferCopy =  ByteBuffer.wrap(AndroidImageUtils.getNV21ByteArrayFromYUV_420_888(
                            mImage.getPlanes()[0], mImage.getPlanes()[1], mImage.getPlanes()[2],
                            mImage.getPlanes()[0].getRowStride() * mImage.mImage.getHeight()));
                    // For YUV, the picture size comes from the picture size setting, not from the
                    // buffer, so it can differ from width and height.
                    Size currentPictureSize =
                            (Size)SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                    pictureWidth = currentPictureSize.getWidth();
                    pictureHeight = currentPictureSize.getHeight();
                    // Mirroring is flagged only on this YUV path, and only when the current camera
                    // is the front main one and the front mirror setting is on. The JPEG and RAW
                    // paths leave it false.
                    isMirrored =
                            SettingsManager.isCurrentFrontMainCamera()
                            && ((Boolean)SettingsManager.get(SettingsManager.FRONT_MIRROR)
                                    .mValue).booleanValue();
                } else {
                    // mBuffer holds the current EXIF bytes, and plane 0 holds the star trail
                    // image. Its metadata is copied into the current set and saved back to a byte
                    // array. If an IOException is thrown before the save, currentExif still holds
                    // mBuffer's unmerged bytes, and those are used.
                    if (mIsStarTrail && mImage.mBuffer != null) {
                        // Merge the star trail image's metadata into the current EXIF.
                        byte[] currentExif = mImage.mBuffer.array();
                        byte[] startTrailExif = copyBytes(mImage.getPlanes()[0].getBuffer()).array();
                        try {
                            PhotoMetadata currentMetadata = new PhotoMetadata(
                                    new ByteArrayInputStream(currentExif));
                            PhotoMetadata startTrailMetadata = new PhotoMetadata(
                                    new ByteArrayInputStream(startTrailExif));
                            currentMetadata.copyPhotoMetadata(startTrailMetadata);
                            currentExif = currentMetadata.saveAttributesToByteArray(false);
                        } catch (IOException e) {
                            Log.e("ExifUtility", e.toString());
                        }
                        if (currentExif != null) {
                            // The buffer wraps mBuffer's backing array when no merge happened. The
                            // clear below only resets position and limit, so those bytes stay
                            // intact.
                            bufferCopy = ByteBuffer.wrap(currentExif);
                        } else {
                            Log.e(TAG, "exif is null.");
                        }
                        ((Buffer) mImage.mBuffer).clear();
                    } else {
                        bufferCopy = copyBytes(mImage.getPlanes()[0].getBuffer());
                    }
                    // For a plain JPEG, the picture size equals the image size.
                    pictureWidth = width;
                    pictureHeight = height;
                }
            }
        }
        // An empty capture still yields a holder; it is only logged.
        if (bufferCopy == null) {
            Log.w(TAG, "Capture " + (isRaw ? "RAW" : "JPEG") + " is empty!");
        }
        return new ImageDataHolder(format,
                bufferCopy,
                width,
                height,
                pictureWidth,
                pictureHeight,
                planeRowStride,
                isMirrored,
                mCameraId,
                mResult);
    }

    /**
     * Copies from position 0 up to the limit into a new array, whatever the source position was.
     * The source is left with its position at its limit.
     */
    public static ByteBuffer copyBytes(ByteBuffer buffer) {
        ((Buffer) buffer).rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return ByteBuffer.wrap(data);
    }

    /**
     * Every field compared here is public and mutable. Changing one after the holder is put in a
     * hash-based collection makes it unfindable there.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CaptureHolder cs =  (CaptureHolder) obj;
        return Objects.equals(mCameraId, cs.mCameraId)
                && mSensorTimestamp == cs.mSensorTimestamp
                && mCaptureTimestamp == cs.mCaptureTimestamp
                && mIsQcfa == cs.mIsQcfa
                && Objects.equals(mSeqId, cs.mSeqId)
                && Objects.equals(mRequest, cs.mRequest)
                && Objects.equals(mResult, cs.mResult)
                && Objects.equals(mRawImage, cs.mRawImage)
                && Objects.equals(mImage, cs.mImage);
    }

    /**
     * Counts only the SW JPEG side data, not the image buffers. For example, a 1200-byte APPx
     * block and an 800-byte maker note give 2000, and both null give 0.
     */
    public int getDataSize() {
        int size = 0;
        if (mSwJpegAppX != null) {
            size += mSwJpegAppX.length;
        }
        if (mSwJpegMakerNote != null) {
            size += mSwJpegMakerNote.length;
        }
        return size;
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(mCameraId, mSensorTimestamp, mCaptureTimestamp, mIsQcfa,
                mSeqId, mRequest, mResult, mRawImage, mImage);
    }

    @Override
    public final String toString() {
        // mSeqId is printed without a label, and the release flags, star trail flag and side
        // arrays are not printed.
        return "CaptureHolder{"
                + "mCameraId=" + mCameraId
                + " mSensorTimestamp=" + mSensorTimestamp
                + " " + mSeqId
                + " mCaptureTimestamp=" + mCaptureTimestamp
                + " mRequest=" + mRequest
                + " mResult=" + mResult
                + " mImage=" + mImage
                + " mRawImage=" + mRawImage
                + " mIsQcfa=" + mIsQcfa
                + "}";
    }

}
