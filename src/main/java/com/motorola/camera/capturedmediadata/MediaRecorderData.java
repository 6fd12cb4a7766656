/*
 * Bundles the audio, video and container settings for one recording, which start from a
 * CamcorderProfile and are then adjusted through public fields. An instance can be copied field by
 * field or sent through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order and types. The copy constructor carries the Surface, but parcelling does not.
 */
package com.motorola.camera.capturedmediadata;

import android.location.Location;
import android.media.CamcorderProfile;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.Locale;

public final class MediaRecorderData implements Parcelable {
    /********************************************
     * Audio configuration data
     ********************************************/
    public final int mAudioBitRate;

    public int mAudioChannels;

    public final int mAudioCodec;

    public int mAudioSampleRate;

    /********************************************
     * Video configuration data
     ********************************************/

    public int mVideoBitRate;

    public int mVideoCodec;

    public float mVideoFrameRateCapture;

    public Range<Integer> mVideoFrameRateRecord;

    public Size mVideoFrameSize;

    public int mVideoDuration;

    public boolean mVideoFlip;

    public int mVideoEncoderProfile;

    public final int mCamcorderProfileQuality;

    /********************************************
     * general data
     ********************************************/

    public final int mFileFormat;

    public int mOrientation;

    public long mMaxFileSize;

    public Location mLocation;

    public Surface mSurface;

    /**
     * Fields the profile does not supply (duration, flip, encoder profile, orientation, max file
     * size, location and surface) keep their defaults of 0, false or null.
     */
    public MediaRecorderData(CamcorderProfile cp, float captureFrameRate) {
        super();

        mAudioBitRate = cp.audioBitRate;
        mAudioChannels = cp.audioChannels;
        mAudioCodec = cp.audioCodec;
        mAudioSampleRate = cp.audioSampleRate;

        mVideoBitRate = cp.videoBitRate;
        mVideoCodec = cp.videoCodec;
        mVideoFrameRateCapture = captureFrameRate;
        // The record range is pinned to the profile rate, e.g. a videoFrameRate of 30 gives [30,
        // 30], while the capture rate comes from the separate argument.
        mVideoFrameRateRecord = new Range<Integer>(cp.videoFrameRate, cp.videoFrameRate);
        mVideoFrameSize = new Size(cp.videoFrameWidth,cp.videoFrameHeight);

        mCamcorderProfileQuality = cp.quality;
        mFileFormat = cp.fileFormat;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four audio ints, then video bit rate,
     * codec, duration, the capture rate as a float, range lower then upper, width then height,
     * encoder profile, quality, format, orientation, max size as a long, the flip byte and the
     * location. Changing one side without the other shifts every later field. mSurface is not read
     * and stays null.
     */
    public MediaRecorderData(Parcel in) {
        mAudioBitRate = in.readInt();
        mAudioChannels = in.readInt();
        mAudioCodec = in.readInt();
        mAudioSampleRate = in.readInt();

        mVideoBitRate = in.readInt();
        mVideoCodec = in.readInt();
        mVideoDuration = in.readInt();
        mVideoFrameRateCapture = in.readFloat();
        mVideoFrameRateRecord = new Range<>(in.readInt(),in.readInt());
        mVideoFrameSize = new Size(in.readInt(), in.readInt());
        mVideoEncoderProfile = in.readInt();

        mCamcorderProfileQuality = in.readInt();
        mFileFormat = in.readInt();
        mOrientation = in.readInt();
        mMaxFileSize = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written.
        mVideoFlip = in.readByte() != 0;
        mLocation = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Range and Size are rebuilt as new objects, while Location and Surface stay shared
     * references. The source must have a non-null frame rate range and frame size, which every
     * constructor sets.
     */
    public MediaRecorderData(MediaRecorderData other) {
        mAudioBitRate = other.mAudioBitRate;
        mAudioChannels = other.mAudioChannels;
        mAudioCodec = other.mAudioCodec;
        mAudioSampleRate = other.mAudioSampleRate;
        mVideoBitRate = other.mVideoBitRate;
        mVideoCodec = other.mVideoCodec;
        mVideoFrameRateCapture = other.mVideoFrameRateCapture;
        mVideoFrameRateRecord = new Range<>(other.mVideoFrameRateRecord.getLower(),
                other.mVideoFrameRateRecord.getUpper());
        mVideoFrameSize = new Size(other.mVideoFrameSize.getWidth(),
                other.mVideoFrameSize.getHeight());
        mVideoDuration = other.mVideoDuration;
        mVideoFlip = other.mVideoFlip;
        mVideoEncoderProfile = other.mVideoEncoderProfile;
        mCamcorderProfileQuality = other.mCamcorderProfileQuality;
        mFileFormat = other.mFileFormat;
        mOrientation = other.mOrientation;
        mMaxFileSize = other.mMaxFileSize;
        mLocation = other.mLocation;
        mSurface = other.mSurface;
    }

    /**
     * Parcel uses CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<MediaRecorderData> CREATOR = new Creator<MediaRecorderData>() {
        @Override
        public MediaRecorderData createFromParcel(Parcel in) {
            return new MediaRecorderData(in);
        }

        @Override
        public MediaRecorderData[] newArray(int size) {
            return new MediaRecorderData[size];
        }
    };

    @Override
    public String toString() {
        // Locale.US keeps number formatting fixed whatever the device locale; gps shows
        // "latitude,longitude", or null when there is no location.
        return String.format(Locale.US,
            "RecorderData [profileQuality=%s,video={size=%s,codec=%s,bitRate=%s," +
                "frameRateRecord=%s,frameRateCapture=%s,format=%s,sizeLimit=%s," +
                "duration=%s},audio={codec=%s,bitRate=%s,sampleRate=%s,channels=%s}," +
                "ori=%s,videoFlip=%s,gps=%s]",
            mCamcorderProfileQuality,
            mVideoFrameSize.toString(),
            mVideoCodec,
            mVideoBitRate,
            mVideoFrameRateRecord,
            mVideoFrameRateCapture,
            mFileFormat,
            mMaxFileSize,
            mVideoDuration,

            mAudioCodec,
            mAudioBitRate,
            mAudioSampleRate,
            mAudioChannels,

            mOrientation,
            mVideoFlip,
            (mLocation == null) ? null :
                (mLocation.getLatitude() + "," + mLocation.getLongitude())
        );
    }

    @Override
    public int describeContents() {
        // Returns 0: the parcelled data declares no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAudioBitRate);
        dest.writeInt(mAudioChannels);
        dest.writeInt(mAudioCodec);
        dest.writeInt(mAudioSampleRate);

        dest.writeInt(mVideoBitRate);
        dest.writeInt(mVideoCodec);
        dest.writeInt(mVideoDuration);
        dest.writeFloat(mVideoFrameRateCapture);
        dest.writeInt(mVideoFrameRateRecord.getLower());
        dest.writeInt(mVideoFrameRateRecord.getUpper());
        dest.writeInt(mVideoFrameSize.getWidth());
        dest.writeInt(mVideoFrameSize.getHeight());
        dest.writeInt(mVideoEncoderProfile);

        dest.writeInt(mCamcorderProfileQuality);
        dest.writeInt(mFileFormat);
        dest.writeInt(mOrientation);
        dest.writeLong(mMaxFileSize);
        // The boolean goes out as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mVideoFlip ? 1 : 0));
        // Location is itself Parcelable and is read back with its own class loader; mSurface is
        // left out.
        dest.writeParcelable(mLocation, flags);
    }
}
