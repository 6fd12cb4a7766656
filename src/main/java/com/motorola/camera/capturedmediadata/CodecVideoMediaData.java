/*
 * Describes one video written through a codec path. The constructor captures the time, session
 * UUID, capture mode and, when geotagging is on, the current location. Callers fill in the file
 * name, descriptor, media file, sequence id, size and orientation through the public fields
 * afterwards, and save finishes the media file if one was attached.
 */
package com.motorola.camera.capturedmediadata;

import android.location.Location;
import android.util.Size;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.backend.MediaStoreMediaFile;

import java.io.FileDescriptor;

public final class CodecVideoMediaData {

    public FileName mFileName;

    public FileDescriptor mOutputFD;

    public MediaStoreMediaFile mMediaFile;

    public SequenceIdentifier mSeqId;

    public Size mOutputSize;

    public int mOrientation;

    public final Location mLocation;

    public final long mCaptureTime;

    public final long mUUID;

    /**
     * Capture mode that was current when this object was created.
     */
    public final int mCaptureMode;

    public CodecVideoMediaData() {
        // Wall-clock milliseconds at construction, not when recording begins or ends.
        mCaptureTime = System.currentTimeMillis();
        mUUID = SettingsManager.getGlobalSessionUUID();
        // Null when geotagging is off; otherwise the GEO_LOCATION setting's current value, cast to
        // Location.
        mLocation = (SettingsHelper.isGeoEnabled()) ?
                (Location) SettingsManager.get(
                        SettingsManager.GEO_LOCATION).mValue : null;
        mCaptureMode = SettingsHelper.getCurrentMode();
    }

    /**
     * Runs on the save thread once the muxer has stopped: the recorded file is finished in the
     * media store, so it becomes visible.
     */
    public void save() {
        // With no media file attached, save does nothing.
        if (mMediaFile != null) {
            mMediaFile.finish();
        }
    }

    @Override
    public String toString() {

        return "{" +
                "mFileName:" + mFileName +
                "mOutputFD:" + mOutputFD +
                "mMediaFile:" + mMediaFile +
                "mSeqId:" + mSeqId +
                "mOutputSize:" + mOutputSize +
                "mOrientation:" + mOrientation +
                "mLocation:" + mLocation +
                "mCaptureTime:" + mCaptureTime +
                "mCaptureMode:" + mCaptureMode;
    }
}
