/*
 * Holds one captured still image on its way to storage: the image bytes, from an ImageDataHolder
 * or from a ByteBuffer set later, plus snap type, shot slot, raw flag, a running byte size and an
 * optional motion video. The constructor used decides where the bytes and raw flag come from. With
 * a holder, getByteBuffer lazily caches the holder's data and isRawData reads the holder's image
 * type. Without one, the buffer comes from setByteBuffer and the raw flag from the constructor.
 * processExif parses EXIF into mMetadata, from the buffer when there is one and otherwise from the
 * finished media file.
 */
package com.motorola.camera.capturedmediadata;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.Attributes.StringAttribute;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.saving.ImageDataHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import android.util.SparseArray;
import androidx.annotation.Keep;

public final class CapturedImageMediaData extends CapturedMediaData {
    /**
     * Photo metadata parsed from the EXIF data; null until processExif succeeds.
     */
    public PhotoMetadata mMetadata = null;

    /**
     * image data holder
     */
    public final ImageDataHolder mImageDataHolder;

    /**
     * Byte buffer of captured data
     */
    public ByteBuffer mByteBuffer = null;

    /**
     * URI for byte buffer data.
     */
    public Uri mByteBufferUri = null;

    /**
     * Snap type of this captured image.
     */
    public SnapType mSnapType;

    /**
     * Alternate shot data of this captured image.
     */
    public StringAttribute mAlternateShotData = null;

    /**
     * slot of shot
     */
    public Mcf.ShotSlot mShotSlot;

    /**
     * Does the image contain raw data?
     */
    public boolean mRawData = false;

    /**
     * Total data size of image plus EXIF information.
     */
    public int mDataSize;

    /**
     * Motion video file attached to this image.
     */
    public File mMotionVideo = null;

    /**
     * Starts at -1, and the code in this class never changes it.
     */
    public long mMotionVideoPresentationOffsetUs = -1;

    /**
     * Takes snap type, raw flag and shot slot from the record itself, so it matches the
     * four-argument constructor called with those record fields.
     */
    public CapturedImageMediaData(final ImageCaptureRecord record) {
        this(record, record.mSnapType, record.mRaw, record.mShotSlot);
    }

    /**
     * Builds an entry without an ImageDataHolder: mDataSize starts at 0 and grows only on the
     * first setByteBuffer call, and isRawData then returns the rawData passed here.
     */
    public CapturedImageMediaData(final ImageCaptureRecord record, final SnapType type,
                                  final boolean rawData, final Mcf.ShotSlot shotSlot) {
        super(record);
        mSnapType = type;
        mRawData = rawData;
        mImageDataHolder = null;
        mDataSize = 0;
        mShotSlot =shotSlot;
    }

    /**
     * The size is the holder's buffer capacity plus the optional app segment, maker note and EXIF
     * holder sizes, e.g. 3,000,000 + 64 + 200 + 1,500 = 3,001,764. mRawData stays false because
     * isRawData reads the holder instead.
     */
    public CapturedImageMediaData(final ImageCaptureRecord record, final Mcf.ShotSlot shotSlot,
                                  final ImageDataHolder imageDataHolder) {
        super(record);
        mSnapType = record.mSnapType;
        mImageDataHolder = imageDataHolder;
        mShotSlot = shotSlot;
        int size = mImageDataHolder.mData.capacity();
        if (record.mSwJpegAppX != null) {
            size += record.mSwJpegAppX.length;
        }
        if (record.mSwJpegMakerNote != null) {
            size += record.mSwJpegMakerNote.length;
        }
        if (record.mExifCaptureHolder != null) {
            size += record.mExifCaptureHolder.getDataSize();
        }
        mDataSize = size;
    }

    public ByteBuffer getByteBuffer()
    {
        // Caches the holder's buffer on the first call, so later calls return the same object; a
        // buffer already set through setByteBuffer takes priority over the holder.
        if (mByteBuffer == null && mImageDataHolder != null) {
            mByteBuffer = mImageDataHolder.getData();
        }
        return mByteBuffer;
    }

    public void setByteBuffer(final ByteBuffer byteBuffer)
    {
        // Only the first buffer adds its capacity to mDataSize, e.g. 0 becomes 2,048 for a
        // 2,048-byte buffer and stays 2,048 when a second buffer replaces it.
        if (mByteBuffer == null)
        {
            mDataSize += byteBuffer.capacity();
        }
        mByteBuffer = byteBuffer;
    }

    public boolean isRawData()
    {
        boolean isRawData;
        if (mImageDataHolder != null) {
            // image type 2 marks raw data
            isRawData = mImageDataHolder.mImageType == 2;
        } else {
            isRawData = this.mRawData;
        }
        return isRawData;
    }

    public void setMotionVideoFile(final File motionVideoFile) {
        final FileName fileName = mCaptureRecord.mFileName;
        // Keeps attribute 4096 on the record's file name in step with whether a motion video is
        // attached: a file sets it and null clears it.
        if (motionVideoFile != null) {
            fileName.setAttribute(4096);
        } else {
            fileName.removeAttribute(4096);
        }
        mMotionVideo = motionVideoFile;
    }

    public void processExif() {
        // A parse that threw or a file that was not yet finished leaves mMetadata null, so a later
        // call tries again; only a successful parse makes later calls return here.
        if (mMetadata != null) {
            return;
        }

        final KPI kpi = KPI.GET_MEDIA_DATA;
        // The KPI record runs only when Util.KPI is on, and it spans both the buffer path and the
        // file path.
        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(kpi);
        }

        // Parse the EXIF data from the byte buffer, or from the media file when no buffer is held.
        final ByteBuffer byteBuffer = getByteBuffer();
        if (byteBuffer != null) {
            try {
                // Reads the buffer's backing array starting at the buffer's current position; an
                // IOException from the parser leaves mMetadata null.
                final ByteArrayInputStream input = new ByteArrayInputStream(byteBuffer.array(),
                        byteBuffer.position(), byteBuffer.limit());
                mMetadata = new PhotoMetadata(input);
            } catch (IOException e) {
                mMetadata = null;
            }
        } else {
            // The file descriptor is only valid after finish.
            final CaptureRecord captureRecord = mCaptureRecord;
            if (captureRecord.mMediaFile.isFinished()) {
                PhotoMetadata metadata = null;
                // try-with-resources closes the descriptor on every path, including when the
                // parser throws.
                try (final ParcelFileDescriptor fd = captureRecord.mMediaFile
                        .openReadParcelFileDescriptor()) {
                    metadata = new PhotoMetadata(fd.getFileDescriptor());
                } catch (IOException e) {
                    // parsed metadata is kept when only closing the descriptor failed
                }
                mMetadata = metadata;
            } else {
                mMetadata = null;
            }
        }

        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(kpi);
        }
    }

    @Override
    public String toString() {
        return "CapturedImageMediaData{" +
                ", mMetadata=" + mMetadata +
                ", mSnapType=" + mSnapType +
                ", mAlternateShotData=" + mAlternateShotData +
                ", mRawData=" + isRawData() +
                ", mDataSize=" + mDataSize +
                ", containsMotionVideo: " + (mMotionVideo != null) +
                ", CapturedMediaData{" + super.toString() + "}";
    }

/**
 * Type of snapshot captured.
 */
@Keep
public enum SnapType {
    /**
     * Each constant pairs a fixed index, used as the lookup key, with a suffix; NORMAL and UNKNOWN
     * have an empty suffix, so hasSuffix is false for both.
     */
    NORMAL(0, ""),
    BEST_SHOT(1, "_TOP"),
    ALT_BEST_SHOT_2(2, "_TP2"),
    ALT_BEST_SHOT_3(3, "_TP3"),
    ALT_BEST_SHOT_4(4, "_TP4"),
    ALT_BEST_SHOT_5(5, "_TP5"),
    VIDEO_HDR(6, "_HDR"),
    COMP_SHOT(7, "_COMP"),
    AI_LLS(8, "_AI"),
    AI_IST(9, "_IS"),
    AI_CUD(10, "_CUD"),
    UNKNOWN(-1, "");

    // Lookup table
    private final static SparseArray<SnapType> mLookup = new SparseArray<>();
    static {
        // Fills the table once when the enum loads, after all constants exist, and keys each
        // constant by mIdx, so UNKNOWN is stored under -1.
        for (final SnapType type : SnapType.values()) {
            mLookup.put(type.mIdx, type);
        }
    }
    // Accessors
    public boolean hasSuffix() {
        return mSuffix != null && !mSuffix.isEmpty();
    }
    // Instance properties
    public final int mIdx;
    public final String mSuffix;

    SnapType(int i, String s) {
        mIdx = i;
        mSuffix = s;
    }
}
}
