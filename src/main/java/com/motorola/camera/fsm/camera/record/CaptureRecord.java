/*
 * Holds what is known about one capture: camera identity, capture time, output file, location,
 * orientation, a snapshot of every setting value, metadata and analytics counters. A record
 * usually starts from the session constructor, which fixes the sequence id, session, mode and
 * UUID. populateCaptureRecord(FsmContext) then fills the rest by running the camera-type overload
 * first and adding face, analytics and physical-camera values afterwards. The copy constructor
 * gives a second record new FileName, Location, map and bundle objects, but shares the sequence
 * id, output Uri and media file references.
 */
package com.motorola.camera.fsm.camera.record;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.saving.FileName;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.storage.MediaFile;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.storage.backend.ExternalUriMediaFile;
import com.motorola.camera.storage.backend.TemporaryFileMediaFile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CaptureRecord {
    public boolean mAnalyticsLog;
    public boolean mBackupImageSaved;
    public int mCaptureMode;
    public long mCaptureTime;
    public String mCameraId;
    public int mCameraFacingId;
    public CameraType mCameraType;
    public Bundle mMetaData;
    public ShotType mShotType;
    public int mOrientation;
    public Location mGpsLocation;
    public FileName mFileName;
    public MediaFile mMediaFile;
    public Uri mExtraOutput;
    public SequenceIdentifier mSeqId;
    /**
     * Stays an immutable empty map until a populate call or the copy constructor swaps in a
     * mutable map keyed by setting key.
     */
    public Map<String, String> mSettingValues;
    public int mSessionId;
    public boolean mRecordExtendedInfo;
    public long mUUID;
    public boolean mDidSwFlashFire;
    public long mTotalCaptureTime;
    public int mDownCount;
    public long mDownDuration;
    public long mElapsedIntervalStart;
    public int mDownJobs;
    public int mLongExposureIso;
    public long mLongExposureShutterTime;
    public long mLongExposureStartTime;
    public boolean mExitBeforeDone;
    /**
     * Per-shot extras; entries are copied in by the session and copy constructors rather than the
     * caller's bundle being kept.
     */
    public Bundle mShotBundle = new Bundle();
    /**
     * Set from the multi-camera sub state machine's active physical camera; null until
     * populateCaptureRecord(FsmContext) runs.
     */
    public String mSatPhysicalCameraId = null;

    /**
     * Only the settings map and metadata are set up here; sequence id, session and shot type keep
     * their defaults.
     */
    public CaptureRecord() {
        mSettingValues = Collections.emptyMap();
        mMetaData = new Bundle();
    }

    public void populateCaptureRecord(FsmContext fsmContext) {
        // The overload runs first, so time, file, media file, orientation and settings are in
        // place before the metadata below is added.
        populateCaptureRecord(SettingsManager.getCurrentCameraType(), fsmContext.isCliDisplay());
        FaceDetectStateMachine faceDetectStateMachine = (FaceDetectStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT);
        Face[] faces;
        int numFaces = 0;
        // Faces only count when face detection is allowed for the current display
        if (FaceDetectStateMachine.isFaceDetectionAllowed(fsmContext.isCliDisplay()) && (faces = faceDetectStateMachine.mFaces) != null) {
            // numFaces stays 0 when detection is not allowed for this display or no face array is
            // held, so FACES_DETECTED is always written.
            numFaces = faces.length;
        }
        this.mMetaData.putInt("FACES_DETECTED", numFaces);
        this.mMetaData.putLong("ANALYTICS_SEQID", CameraApp.sInstance.getAnalytics().getSessionSeqId());
        // Bundle.getBoolean yields false when the single-shot bundle has no such key.
        this.mMetaData.putBoolean("ANALYTICS_ACTION_SHOT", fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("ANALYTICS_ACTION_SHOT"));
        this.mSatPhysicalCameraId = ((MultiCameraStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)).activePhysicalCameraId;
    }

    /**
     * Each call draws a fresh sequence identifier for the given shot type; a null bundle leaves
     * mShotBundle empty.
     */
    public CaptureRecord(int sessionId, boolean recordExtendedInfo, Bundle bundle, ShotType shotType) {
        this.mSettingValues = Collections.emptyMap();
        this.mMetaData = new Bundle();
        this.mSeqId = SequenceIdentifier.getNewInstance(shotType);
        this.mSessionId = sessionId;
        this.mRecordExtendedInfo = recordExtendedInfo;
        if (bundle != null) {
            this.mShotBundle.putAll(bundle);
        }
        this.mShotType = shotType;
        this.mCaptureMode = SettingsHelper.getCurrentMode();
        this.mUUID = SettingsManager.getGlobalSessionUUID();
    }

    /**
     * Fields not listed here, such as mBackupImageSaved, mDidSwFlashFire and mTotalCaptureTime,
     * keep their defaults in the copy.
     */
    public CaptureRecord(CaptureRecord captureRecord) {
        this.mSettingValues = Collections.emptyMap();
        this.mMetaData = new Bundle();
        this.mSeqId = captureRecord.mSeqId;
        this.mSessionId = captureRecord.mSessionId;
        this.mCaptureTime = captureRecord.mCaptureTime;
        // A new FileName is built from the source's, so renaming one record's file name does not
        // affect the other.
        this.mFileName = new FileName(captureRecord.mFileName);
        this.mExtraOutput = captureRecord.mExtraOutput;
        this.mMediaFile = captureRecord.mMediaFile;
        // The location is duplicated when present so the copy's time or coordinates can change
        // independently.
        this.mGpsLocation = captureRecord.mGpsLocation != null ? new Location(captureRecord.mGpsLocation) : null;
        this.mOrientation = captureRecord.mOrientation;
        this.mShotType = captureRecord.mShotType;
        this.mCaptureMode = captureRecord.mCaptureMode;
        this.mCameraFacingId = captureRecord.mCameraFacingId;
        this.mCameraType = captureRecord.mCameraType;
        this.mCameraId = captureRecord.mCameraId;
        this.mRecordExtendedInfo = captureRecord.mRecordExtendedInfo;
        this.mExitBeforeDone = captureRecord.mExitBeforeDone;
        this.mUUID = captureRecord.mUUID;
        // Replaces the empty map from above with a private HashMap, so edits to the copy's
        // settings leave the source untouched.
        this.mSettingValues = new HashMap();
        this.mSettingValues.putAll(captureRecord.mSettingValues);
        this.mMetaData.putAll(captureRecord.mMetaData);
        this.mShotBundle.putAll(captureRecord.mShotBundle);
        this.mAnalyticsLog = captureRecord.mAnalyticsLog;
        this.mElapsedIntervalStart = captureRecord.mElapsedIntervalStart;
        this.mDownCount = captureRecord.mDownCount;
        this.mDownDuration = captureRecord.mDownDuration;
        this.mDownJobs = captureRecord.mDownJobs;
        this.mLongExposureStartTime = captureRecord.mLongExposureStartTime;
        this.mLongExposureShutterTime = captureRecord.mLongExposureShutterTime;
        this.mLongExposureIso = captureRecord.mLongExposureIso;
        this.mSatPhysicalCameraId = captureRecord.mSatPhysicalCameraId;
    }

    /**
     * Reads all values from the global settings at the moment of the call, so it should run when
     * the shot is taken.
     */
    public final void populateCaptureRecord(CameraType cameraType, boolean cliDisplay) {
        CameraType cameraType2 = cameraType;
        this.mShotType = this.mShotType;
        this.mCaptureMode = this.mCaptureMode;
        this.mCameraType = cameraType2;
        this.mCameraId = SettingsManager.getCameraId(cameraType2);
        this.mCameraFacingId = ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue();
        // This single timestamp feeds both the file name and, below, the time stamped onto the
        // location.
        this.mCaptureTime = System.currentTimeMillis();
        this.mFileName = new FileName(this.mShotType, this.mCaptureTime);
        CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
        Location gpsLocation = null;
        // An extra-output Uri is only taken from the capture intent in service mode; otherwise it
        // is null and the default storage path is used.
        this.mExtraOutput = captureIntent.isServiceMode() ? CaptureIntent.getExtraOutputFromIntent(captureIntent.mIntent) : null;
        // With an output Uri, video service mode writes through a temporary file tied to both the
        // file name and the Uri, while other service modes write straight to the Uri; without one,
        // the path comes from storage utilities with their fallback.
        if (this.mExtraOutput != null) {
            if (SettingsHelper.isVideoServiceMode()) {
                this.mMediaFile = new TemporaryFileMediaFile(this.mFileName, this.mExtraOutput);
            } else {
                this.mMediaFile = new ExternalUriMediaFile(this.mExtraOutput);
            }
        } else {
            this.mMediaFile = MediaFile.fromMediaFilePath(StorageUtils.getCameraMediaFilePathWithFallback(this.mFileName.getName()));
        }
        Location location = (Location) SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
        // The capture time is written onto the shared GEO_LOCATION object itself, even when
        // geotagging is off.
        if (location != null) {
            location.setTime(this.mCaptureTime);
        }
        // The location is only attached when geotagging is enabled; otherwise mGpsLocation is
        // null.
        if (SettingsHelper.isGeoEnabled()) {
            gpsLocation = (Location) SettingsManager.get(SettingsManager.GEO_LOCATION).mValue;
        }
        this.mGpsLocation = gpsLocation;
        this.mOrientation = getOrientation(this.mCameraId, cliDisplay);
        HashMap settingValues;
        // Holds the SettingsManager class lock while walking the settings map, and each setting's
        // check value is stored under its key.
        synchronized (SettingsManager.class) {
            settingValues = new HashMap<>();
            for (Setting<?> setting : SettingsManager.LazyLoader.INSTANCE.mSettingsMap.values()) {
                settingValues.put(setting.mKey, setting.getCheckValue());
            }
        }
        this.mSettingValues = settingValues;
    }

    /**
     * Corrects the current device orientation using the given camera's lens facing and sensor
     * orientation, and the display flag, via Util.
     */
    public int getOrientation(String cameraId, boolean cliDisplay) {
        return Util.correctOrientationRelativeToSensor(OrientationEvent.mCurrentOrientation, ((Integer) SettingsManager.getCameraCharacteristic(cameraId, CameraCharacteristics.LENS_FACING)).intValue(), ((Integer) SettingsManager.getCameraCharacteristic(cameraId, CameraCharacteristics.SENSOR_ORIENTATION)).intValue(), cliDisplay);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CaptureRecord{mSeqId=");
        sb.append(this.mSeqId);
        sb.append(", mSessionId=");
        sb.append(this.mSessionId);
        sb.append(", mCaptureTime=");
        sb.append(this.mCaptureTime);
        sb.append(", mFileName=");
        sb.append(this.mFileName);
        sb.append(", mExtraOutput=");
        sb.append(this.mExtraOutput);
        sb.append(", mMediaFile=");
        sb.append(this.mMediaFile);
        sb.append(", mGpsLocation=");
        sb.append(this.mGpsLocation);
        sb.append(", mOrientation=");
        sb.append(this.mOrientation);
        sb.append(", mShotType=");
        sb.append(this.mShotType);
        sb.append(", mCaptureMode=");
        sb.append(this.mCaptureMode);
        sb.append(", mRecordExtendedInfo=");
        sb.append(this.mRecordExtendedInfo);
        sb.append(", mElapsedIntervalStart=");
        sb.append(this.mElapsedIntervalStart);
        sb.append(", mCameraId='");
        sb.append(this.mCameraId);
        sb.append("', mCameraFacingId=");
        sb.append(this.mCameraFacingId);
        sb.append(", mAnalyticsLog=");
        sb.append(this.mAnalyticsLog);
        sb.append(", mExitBeforeDone=");
        sb.append(this.mExitBeforeDone);
        sb.append(", mShotBundle=");
        sb.append(this.mShotBundle);
        sb.append(", mSettingValues=");
        sb.append(this.mSettingValues);
        sb.append(", mMetaData=");
        sb.append(this.mMetaData);
        sb.append('}');
        return sb.toString();
    }
}
