/*
 * Builds the analytics data segment for a finished video capture from the capture record's
 * metadata bundle and its map of setting values. getVideoFormat chooses which stored video size
 * applies, and the resolution, FPS and HEVC fields are all derived from that choice.
 * postProcessData reads the record, writes plain keys straight into the segment, and routes coded
 * values through the inherited attribute objects. Several fields are written only when a device
 * feature check passes. The flash, focus and zoom getters each map a single metadata value for the
 * shared post-capture event code.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.superslowmotion.SuperSlowMotionController;

import java.util.Map;
import java.util.Objects;

public final class PostCaptureVideoEvent extends PostCaptureEvent
{
    /**
     * When MODE equals "3" and a slow-motion size is stored, that size wins; otherwise the regular
     * VIDEO_SIZE is used; with neither key present the no-argument VideoFormat is returned. For
     * example, MODE "3" with only VIDEO_SIZE set falls through to VIDEO_SIZE.
     */
    public static VideoFormat getVideoFormat(Map<String, String> map) {
        String mode = map.get(SettingsManager.MODE.mName);
        String slowMotionMode = String.valueOf(3);
        if (map.containsKey(SettingsManager.VIDEO_SLOW_MO_SIZE.mName) && mode != null && mode.equals(slowMotionMode)) {
            return new VideoFormat(map.get(SettingsManager.VIDEO_SLOW_MO_SIZE.mName));
        }
        if (map.containsKey(SettingsManager.VIDEO_SIZE.mName)) {
            return new VideoFormat(map.get(SettingsManager.VIDEO_SIZE.mName));
        }
        return new VideoFormat();
    }

    /**
     * Goes through getVideoFormat, so slow-motion captures report the slow-motion size rather than
     * the regular video size.
     */
    @Override
    public final String getCapturedResolution(CaptureRecord record) {
        VideoFormat vdFormat = getVideoFormat(record.mSettingValues);
        return vdFormat.mVideoSize.toString();
    }

    /**
     * Unknown codes pass through as their number, so 5 becomes "5". A missing key reads as 0 from
     * the Bundle and reports "off".
     */
    @Override
    public final String getFlashMode(CaptureRecord record) {
        int mode = record.mMetaData.getInt("ANALYTICS_FLASHMODE");
        switch (mode) {
            case 0:
                return "off";
            case 1:
                return "torch";
            case 2:
                return "auto";
            default:
                return String.valueOf(mode);
        }
    }

    /**
     * Video always reports focus mode 0, whatever the record holds.
     */
    @Override
    public final int getFocusMode(CaptureRecord record) {
        return 0;
    }

    /**
     * Reads 0 when the zoom key was never stored.
     */
    @Override
    public final int getZoomValue(CaptureRecord record) {
        return record.mMetaData.getInt("ANALYTICS_ZOOM");
    }

    /**
     * Casts capturedData to CapturedVideoData, so any other CapturedMediaData subtype throws
     * ClassCastException here.
     */
    @Override
    public final void postProcessData(SynchronizedBundle data, Bundle dataSegment, CapturedMediaData capturedData) {
        CaptureRecord record = ((CapturedVideoData) capturedData).mCaptureRecord;
        Bundle dataBundle = record.mMetaData;
        Map settingValues = record.mSettingValues;
        boolean isSuperSlowMotionFront = false;
        String slowMotionMode = String.valueOf(3);
        String slowMotionModuleEnable = (String) settingValues.get(SettingsManager.SUPER_SLOW_MOTION_ENABLE.mName);
        String mCameraFacing = (String) settingValues.get(SettingsManager.CAMERA_FACING.mName);
        // True only when the super-slow-motion setting parses as "true" and facing is 1. A
        // non-numeric facing value throws NumberFormatException.
        if (Boolean.parseBoolean(slowMotionModuleEnable) && mCameraFacing != null && Integer.parseInt(mCameraFacing) == 1) {
            isSuperSlowMotionFront = true;
        }
        dataSegment.putLong("SVTIME", dataBundle.getLong("SAVE_TIME", 0L));
        Long lduration = ((CapturedVideoData) capturedData).mRecTime.getVideoDuration();
        if (lduration == null) {
            lduration = 0L;
        }
        // A null or zero duration leaves VIDLNGTH out of the segment instead of writing 0.
        if (lduration.longValue() != 0L) {
            dataSegment.putLong("VIDLNGTH", lduration.longValue());
        }
        VIDEOSNAPSHOTS.record(dataSegment, (Object) Integer.valueOf(dataBundle.getInt("SNAPSHOT_COUNT", 0)));
        // These fields are written only in slow-motion mode (MODE "3") and only when the enable
        // setting is present. The toggle is 1 only in the front-facing case computed above.
        if (Objects.equals(settingValues.get(SettingsManager.MODE.mName), slowMotionMode) && !TextUtils.isEmpty(slowMotionModuleEnable)) {
            SUPER_SLOW_MOTION_TOGGLE.record(dataSegment, (Object) Integer.valueOf(isSuperSlowMotionFront ? 1 : 0));
            if (isSuperSlowMotionFront) {
                int mActionToRecord = -1;
                SuperSlowMotionController.UserAction action = (SuperSlowMotionController.UserAction) dataBundle.getSerializable("ANALYTICS_SSMACTION");
                if (action != null) {
                    // The action is recorded by its enum position for the first three constants; a
                    // missing action, or any later constant, records -1.
                    switch (action.ordinal()) {
                        case 0:
                            mActionToRecord = 0;
                            break;
                        case 1:
                            mActionToRecord = 1;
                            break;
                        case 2:
                            mActionToRecord = 2;
                            break;
                    }
                }
                SUPER_SLOW_MOTION_ACTION.record(dataSegment, (Object) Integer.valueOf(mActionToRecord));
                String mEdits = dataBundle.getString("ANALYTICS_SSMEDIT");
                if (!TextUtils.isEmpty(mEdits)) {
                    dataSegment.putString("SSMEDIT", mEdits);
                }
            }
        }
        // Exposure compensation is derived from the camera id and the stored index. A null result
        // or 0.0 leaves XPSR out.
        Double dexposure = PostCaptureEvent.getExposureCompensation(record.mCameraId, dataBundle.getInt("ANALYTICS_EXPOSURE"));
        if (dexposure == null) {
            dexposure = Double.valueOf(0.0d);
        }
        if (dexposure.doubleValue() != 0.0d) {
            dataSegment.putDouble("XPSR", dexposure.doubleValue());
        }
        // Takes the upper bound of the capture-rate range of the format getVideoFormat picks, so
        // slow-motion captures report the slow-motion rate.
        Long fps = Long.valueOf((long) ((Integer) getVideoFormat(record.mSettingValues).mVideoCaptureRate.getUpper()).intValue());
        dataSegment.putLong("FPS", fps == null ? 0L : fps.longValue());
        // True only when the HEVC setting is "true" and the chosen format also supports HEVC.
        HEVC.record(dataSegment, (Object) Boolean.valueOf(Boolean.parseBoolean((String) settingValues.get(SettingsManager.HEVC.mName)) && getVideoFormat(settingValues).mIsHevcSupported));
        Double dlux = Double.valueOf((double) dataBundle.getFloat("INITIAL_LUX", 0.0f));
        if (Double.NaN != dlux.doubleValue()) {
            dataSegment.putDouble("LUX", dlux.doubleValue());
        }
        // The microphone setting is stored as a string; a non-numeric value throws
        // NumberFormatException.
        if (settingValues.get(SettingsManager.MICROPHONE.mName) != null) {
            MICROPHONE.record(dataSegment, (Object) Integer.valueOf(Integer.parseInt((String) settingValues.get(SettingsManager.MICROPHONE.mName))));
        }
        // Only when MODE equals "38" are the fields filled by populateDualCaptureData added.
        if (Objects.equals(settingValues.get(SettingsManager.MODE.mName), String.valueOf(38))) {
            PostCaptureEvent.populateDualCaptureData(dataSegment, capturedData);
        }
        String videoStabilization = (String) settingValues.get(SettingsManager.VIDEO_STABILIZATION.mName);
        if (videoStabilization != null) {
            VSTAB.record(dataSegment, (Object) Integer.valueOf(videoStabilization));
        }
        // Records 2 when the metadata flag is set, and otherwise 1 or 0 from the setting. Nothing
        // is written when the setting is absent or the feature is unsupported.
        String audioZoomEnabled = (String) settingValues.get(SettingsManager.AUDIO_ZOOM_ENABLED.mName);
        if (audioZoomEnabled != null && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_ZOOM)) {
            int audioZoom;
            if (dataBundle.getBoolean("ANALYTICS_AUDIO_ZOOM")) {
                audioZoom = 2;
            } else {
                audioZoom = Boolean.parseBoolean(audioZoomEnabled) ? 1 : 0;
            }
            AUDIO_ZOOM.record(dataSegment, (Object) Integer.valueOf(audioZoom));
        }
        // The level is 0 when the feature setting is off or no level is stored. Otherwise it is
        // the position of the parsed float in VIDEO_PORTRAIT_LEVEL_VALUES. An unparseable level
        // records -1 and logs a warning.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT)) {
            Integer level;
            String portraitLvl = (String) settingValues.get(SettingsManager.VIDEO_PORTRAIT_LEVEL.mName);
            IntegerAttribute lVideoPortrait = VIDEO_PORTRAIT;
            if (portraitLvl == null || !Boolean.parseBoolean((String) settingValues.get(SettingsManager.VIDEO_PORTRAIT.mName))) {
                level = Integer.valueOf(0);
            } else {
                try {
                    level = Integer.valueOf(SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES.indexOf(Float.valueOf(Float.parseFloat(portraitLvl))));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Portrait Level format is not valid, sending default value");
                    level = Integer.valueOf(-1);
                }
            }
            lVideoPortrait.record(dataSegment, (Object) level);
        }
        // Camera types other than the two zoom-blending types record -1.
        int zoomTaps = -1;
        if (record.mCameraType == CameraType.CLI_ZOOM_BLENDING || record.mCameraType == CameraType.ZOOM_BLENDING) {
            zoomTaps = dataBundle.getInt("ANALYTICS_VIDEO_ZOOM_CHANGES");
        }
        VIDEO_SAT_ZOOM_TAPS.record(dataSegment, (Object) Integer.valueOf(zoomTaps));
        // The state starts at 1 or 0 from the setting. When the posture flag is set, the alignment
        // is recorded and the state is overridden. A "DVAT" trigger gives 4 for delay "0" and 5
        // for delay "1", and any other delay keeps 1 or 0. Any other trigger gives 3 or 2
        // depending on the auto-record setting.
        if (SettingsHelper.isVideoDvSupported(data.getBoolean("IS_CLI_DISPLAY"))) {
            int dvState;
            if (Boolean.parseBoolean((String) settingValues.get(SettingsManager.VIDEO_DV.mName))) {
                dvState = 1;
            } else {
                dvState = 0;
            }
            if (record.mMetaData.getBoolean("ANALYTICS_VIDEO_DV_POSTURE")) {
                VIDEO_DV_ALIGNMENT.record(dataSegment, (Object) Integer.valueOf(record.mMetaData.getInt("ANALYTICS_VIDEO_DV_ALIGNMENT")));
                if (PostCaptureEvent.getCaptureTrigger(record).equals("DVAT")) {
                    String delay = (String) settingValues.get(SettingsManager.VIDEO_DV_START_DELAY.mName);
                    if (Objects.equals(delay, String.valueOf(0))) {
                        dvState = 4;
                    } else if (Objects.equals(delay, String.valueOf(1))) {
                        dvState = 5;
                    }
                } else {
                    dvState = Boolean.parseBoolean((String) settingValues.get(SettingsManager.VIDEO_DV_AUTO_RECORD.mName)) ? 3 : 2;
                }
            }
            VIDEO_DV_STATE.record(dataSegment, (Object) Integer.valueOf(dvState));
        }
        PostCaptureEvent.FLASHFIREDONAUTO.record(dataSegment, (Object) Boolean.valueOf(record.mDidSwFlashFire));
        // A suggestion of 1 records 3 and 0 records 2. Otherwise the night-vision setting is
        // parsed as an integer: requireNonNull throws NullPointerException if it is missing, and
        // Integer.valueOf throws on a non-numeric value.
        if (SettingsHelper.isVideoNightVision4KSupported() || SettingsHelper.isVideoNightVisionFHDSupported()) {
            int nvSuggestion = -1;
            if (dataBundle.containsKey("ANALYTICS_VIDEO_NV_SUGGESTION")) {
                nvSuggestion = dataBundle.getInt("ANALYTICS_VIDEO_NV_SUGGESTION");
            }
            IntegerAttribute analyticsField = VIDEO_NV_STATE;
            Integer num = nvSuggestion == 1 ? Integer.valueOf(3) : nvSuggestion == 0 ? Integer.valueOf(2) : Integer.valueOf(Objects.requireNonNull((String) settingValues.get(SettingsManager.VIDEO_NIGHT_VISION.mName)));
            analyticsField.record(dataSegment, (Object) num);
        }
    }
}
