/*
 * Fills an analytics Bundle for a captured still image from its capture record, settings map, EXIF
 * attributes and maker notes. postProcessData is the entry point. It runs only for SINGLE shots
 * and writes defaults first. It then calls populateOptionalImageValues, the motion-photo step when
 * the feature is supported, processExifData, and finally processMakerNotes and
 * processTouchDownEvent when maker notes exist; later steps overwrite keys set by earlier ones.
 * The event map is only read, while the data Bundle is the shared output every step writes into.
 * An unparseable numeric setting throws NumberFormatException, which postProcessData catches, so
 * the remaining steps are skipped but keys already written stay.
 */
package com.motorola.camera.analytics;

import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.photometadata.MotMakerNotesParser;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * A post processing implementation to be called after an image capture.
 * Subclasses should base off this class when providing specific values
 * that should be written to an analytics event.
 */

public class PostCaptureImageEvent extends PostCaptureEvent {

    /**
     * Tried in this order on the raw manufacture date; the first pattern that parses strictly
     * decides the reported value.
     */
    public static final String[] MANUFACTURE_DATE_FORMATS = {"ddMMMyyyy", "yyyy/MM/dd"};

    /**
     * Derives the capture mode, the auto-flash result and the light source from EXIF. Returns at
     * once when the image has no parsed metadata, so mCaptureRecord is not read in that case.
     */
    public static void processExifData(Bundle data, CapturedImageMediaData mediaData) {
        final PhotoMetadata metadata = mediaData.mMetadata;
        if (metadata == null) {
            return;
        }

        final CaptureRecord captureRecord = mediaData.mCaptureRecord;
        // exposure_mode
        String mode = null;
        final int exposureMode = metadata.getAttributeInt(0, "ExposureMode");
        if (exposureMode == 1) {
            mode = "DIS";
        } else if (exposureMode == 2) {
            mode = "HDR";
        } else {
            // Exposure modes other than 1 and 2 fall back to the mode derived from the capture
            // record.
            mode = LogEvent.getCaptureMode(captureRecord.mCaptureMode,
                    captureRecord.mShotType,
                    captureRecord.mCameraType,
                    captureRecord);
        }

        // MODE is only written for the two EXIF-derived modes, but the shot-to-shot mode below is
        // set from whichever mode was chosen.
        if (exposureMode == 1 || exposureMode == 2) {
            data.putString("MODE", mode);
        }

        CameraApp.sInstance.getAnalytics().setShotToShotMode(captureRecord.mSessionId, mode);

        boolean flashFiredOnAuto = false;
        String flashMode = data.getString("FLASHMODE");
        // Flash firing can only be reported as true when the flash mode was auto. A software flash
        // recorded on the capture record counts without consulting EXIF.
        if ("auto".equals(flashMode)) {
            boolean swFlashFired = captureRecord.mDidSwFlashFire;
            if (!swFlashFired) {
                // flash - exifinterface.tag_flash
                final int flash = metadata.getAttributeInt(0, "Flash");
                // 25 (0x19) - flash fired in auto mode
                swFlashFired = (flash == 25) ? true : false;
            }
            flashFiredOnAuto = swFlashFired;
        }
        PostCaptureEvent.FLASHFIREDONAUTO.record(data, flashFiredOnAuto);

        // light_source, -1 when unavailable
        final int colorTemperature = metadata.getAttributeInt(-1, "LightSource");
        // Skipped when the attribute is missing, which leaves the -1 default written by
        // postProcessData.
        if (colorTemperature != -1) {
            PostCaptureEvent.LIGHTSOURCE.record(data, colorTemperature);
        }
    }

    /**
     * Reads maker-note values, so mMetadata and its mMotoMakerNotes must be non-null, as
     * postProcessData ensures; the record is cast to ImageCaptureRecord.
     */
    public static void processMakerNotes(Bundle data, CapturedImageMediaData mediaData) {
        final PhotoMetadata metadata = mediaData.mMetadata;
        final ImageCaptureRecord photoRecord = (ImageCaptureRecord) mediaData.mCaptureRecord;

        // face_size
        if (photoRecord.mCameraFacingId == 0) { // back camera
            // For facing id 0, orientation 0 or 180 reports the face boundary width and any other
            // orientation reports the height; other facings write no FACESIZE.
            if (photoRecord.mOrientation == 0 || photoRecord.mOrientation == 180) {
                data.putString("FACESIZE",
                        metadata
                                .mMotoMakerNotes
                                .get(MotMakerNotesParser.Tags.TAG_FD_FACE_BOUNDRY_WIDTH));
            } else {
                data.putString("FACESIZE",
                        metadata
                                .mMotoMakerNotes
                                .get(MotMakerNotesParser.Tags.TAG_FD_FACE_BOUNDRY_HEIGHT));
            }
        }


        //lux
        final String lux = metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_LUX);
        if (lux != null) {
            // Only the text before the first semicolon is used, e.g. 120.5;30 gives 120.5. Without
            // a semicolon, or with a non-numeric prefix, no LUX is written.
            int principalLuxValueEnd = lux.indexOf(';');
            if (principalLuxValueEnd != -1) {
                final String principalLux = lux.substring(0, principalLuxValueEnd);
                try {
                    final Double v = Double.valueOf(principalLux);
                    data.putDouble("LUX", v);
                } catch (final NumberFormatException nfe) {
                }
            }
        }

        Double measuredFocusDistance = null;

        // Measured focus distance is the first field of the AF state maker note.
        final String unparsedFocusState = metadata.mMotoMakerNotes.get(MotMakerNotesParser.Tags.TAG_AF_STATE);
        Matcher afStateMatcher = null;
        // The whole AF state string must match the pattern. Group 1 is then split on semicolons
        // and its first field parsed, e.g. a group of 0.45;2 yields 0.45.
        if (unparsedFocusState != null
                && (afStateMatcher = MotMakerNotesParser.AF_STATE_PATTERN.matcher(unparsedFocusState)).matches()) {
            String afState = afStateMatcher.group(1);
            if (afState != null) {
                String[] afStateParts = afState.split(";");
                try {
                    measuredFocusDistance = Double.valueOf(afStateParts[0]);
                } catch (NumberFormatException e) {
                    // measuredFocusDistance is already null
                }
            }

        }

        // A FOCDIST already in the bundle is kept; the maker-note value only fills it in when
        // absent.
        if (measuredFocusDistance != null && data.get("FOCDIST") == null) {
            data.putDouble("FOCDIST", measuredFocusDistance);
        }

        // MANFCTID
        final String unparsedId = metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID);
        // Replaces the NS placeholder that populateOptionalImageValues may have set, keeping the
        // raw id only when it matches STRING_PATTERN.
        final String manufactureId = unparsedId != null
                && PhotoMetadata.STRING_PATTERN.matcher(unparsedId).matches()
                ? unparsedId
                : "NS";
        data.putString("MANFCTID", manufactureId);

        // MANFCTDATE
        String manufactureDate = "NS";
        // The loop stops at the first format that parses. A failed parse resets the value to NS so
        // the next format is tried, and a missing tag leaves NS after every pass.
        for (final String dateFormat : PostCaptureImageEvent.MANUFACTURE_DATE_FORMATS) {
            final String dateRaw =
                    metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE);
            if (dateRaw != null) {
                final SimpleDateFormat formatter =
                        new SimpleDateFormat(dateFormat, Locale.US);
                formatter.setLenient(false);
                try {
                    // Only report a date that parses strictly in one of the known formats,
                    // otherwise keep the default value.
                    Date d = formatter.parse(dateRaw);
                    // Re-formatting the parsed date normalises the output to the format that
                    // matched.
                    manufactureDate = formatter.format(d);
                } catch (ParseException e) {
                    manufactureDate =  "NS";
                }
            }
            if (!manufactureDate.equals("NS")) {
                break;
            }
        }
        data.putString("MANFCTDATE", manufactureDate);


        // CALVER
        final String unparsedVersion = metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_VERSION);
        // Same rule as the manufacture id: the raw version is kept only when it matches
        // STRING_PATTERN.
        final String calVersion = unparsedVersion != null
                && PhotoMetadata.STRING_PATTERN.matcher(unparsedVersion).matches()
                ? unparsedVersion
                : "NS";
        data.putString("CALVER", calVersion);
    }

    /**
     * Touch-down counters are only written when the MODE setting parses to 0. A missing or
     * non-numeric MODE throws NumberFormatException to the caller.
     */
    public static void processTouchDownEvent(Bundle data, CapturedImageMediaData mediaData) {
        String mode =
                mediaData
                        .mCaptureRecord
                        .mSettingValues.get(SettingsManager.MODE.mName);
        int pictureMode = Integer.parseInt(mode);
        if (pictureMode == 0) {
            PostCaptureEvent.DOWN_CNT.record(data, mediaData.mCaptureRecord.mDownCount);
            // duration is capped at 60000
            data.putLong("D_DUR", Math.min(mediaData.mCaptureRecord.mDownDuration, 60000L));
            PostCaptureEvent.DOWN_JOB.record(data, mediaData.mCaptureRecord.mDownJobs);
        }
    }

    /**
     * Records the motion-photo status; for a non-zero status it also records whether the clip was
     * saved and its duration.
     */
    public static void populateActivePhotosData(Bundle bundle, CapturedImageMediaData mediaData) {
        final CaptureRecord captureRecord = mediaData.mCaptureRecord;
        int mtnPhotoStatus = 0;
        // Populate AP specific data.
        final boolean motionPhotosAllowed = captureRecord.mMetaData.getBoolean(
                "MOTION_PHOTOS_ALLOWED");
        // The status stays 0 unless motion photos are allowed for this capture and the setting is
        // present.
        if (motionPhotosAllowed && captureRecord.mSettingValues.get(SettingsManager.MOTION_PHOTOS.mName) != null) {
            mtnPhotoStatus = Integer.parseInt(captureRecord
                    .mSettingValues.get(SettingsManager.MOTION_PHOTOS.mName));
        }
        PostCaptureEvent.MOTIONPHOTO_STATUS.record(bundle, mtnPhotoStatus);
        if (mtnPhotoStatus != 0) {
            final boolean saved = captureRecord.mMetaData.getBoolean(
                    "ANALYTICS_MOTION_SAVED", false);
            PostCaptureEvent.MOTIONPHOTO_SAVED.record(bundle, saved);
            // Add the motion photo video duration information.
            Long videoDur = captureRecord.mMetaData.getLong(
                    "ANALYTICS_MOTION_VIDDUR", 0);
            videoDur = videoDur == null ? 0 : videoDur;
            // A zero duration, including one from an absent key, writes no MTNVIDDUR.
            if (videoDur != 0L) {
                bundle.putLong("MTNVIDDUR", videoDur);
            }
        }
    }

    /**
     * Maps the HDR setting to off, on or auto, and pro photo modes report off whatever the HDR
     * setting is. An unknown value such as 3 is logged and returned as its raw string, and a
     * non-numeric setting throws.
     */
    @Override
    public String getHdrMode(CaptureRecord record) {
        final int curMode = Integer.parseInt(
                record.mSettingValues.get(SettingsManager.MODE.mName));
        if (SettingsHelper.isProPhotoMode(curMode)) {
            return "off";
        }
        final String hdrSettingKey = SettingsManager.HDR.mName;
        final String hdrModeStr = record.mSettingValues.get(hdrSettingKey);
        int hdrMode = Integer.parseInt(hdrModeStr);
        switch (hdrMode) {
            case 0:
                return "off";
            case 1:
                return "on";
            case 2:
                return "auto";
            default:
                Log.w(TAG, "Unexpected hdrMode value: " + hdrMode);
                return hdrModeStr;
        }

    }

    /**
     * Only single-shot image captures are processed; a null media data or any other shot type
     * returns with the bundle untouched.
     */
    @Override
    public void postProcessData(SynchronizedBundle eventMap,
                                Bundle data,
                                CapturedMediaData mediaData) {
        final CapturedImageMediaData imageMediaData = (CapturedImageMediaData) mediaData;
        if (imageMediaData == null) {
            return;
        }

        final CaptureRecord captureRecord = mediaData.mCaptureRecord;
        if (captureRecord.mShotType != ShotType.SINGLE) {
            return;
        }

        try {
            // Default values, overwritten below when the metadata provides them.
            PostCaptureEvent.FLASHFIREDONAUTO.record(data, false);
            PostCaptureEvent.LIGHTSOURCE.record(data, -1);
            // Capture mode 41 additionally gets the dual-capture fields.
            if (captureRecord.mCaptureMode == 41) {
                PostCaptureEvent.populateDualCaptureData(data, imageMediaData);
            }

            // Populate optional values, some of them taken from the eventMap.
            populateOptionalImageValues(eventMap, data, imageMediaData);

            // Must be checked before processing any of the metadata below.
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.MOTION_CAPTURE)) {
                populateActivePhotosData(data, imageMediaData);
            }

            processExifData(data, imageMediaData);

            // processExifData already returns on null metadata. These checks keep the maker-note
            // and touch-down steps from running without maker notes, so touch-down counters are
            // only written for images that have them.
            if (imageMediaData.mMetadata == null) {
                return;
            }

            if (imageMediaData.mMetadata.mMotoMakerNotes == null) {
                return;
            }

            processMakerNotes(data, imageMediaData);
            processTouchDownEvent(data, imageMediaData);
        } catch (NumberFormatException ex) {
            // Only NumberFormatException is caught; keys written before the failing parse stay in
            // the bundle.
            Log.e("PostCaptureImageEvent", "Exception in postProcessData", ex);
        }
    }

    /**
     * Writes optional image values to the event data. Some of them are pulled from
     * the event map.
     *
     * @param eventMap map to pull data from
     * @param data bundle to write keys to
     * @param imageMediaData media data object
     */
    public final void populateOptionalImageValues(SynchronizedBundle eventMap, Bundle data,
            CapturedImageMediaData imageMediaData) {
        final CaptureRecord captureRecord = imageMediaData.mCaptureRecord;
        final Map<String, String> settingValues = captureRecord.mSettingValues;

        // Check if we need to populate calibration values.
        boolean populateBackCal = eventMap.containsKey("REARCALIBRATION");
        // Calibration placeholders are written only when the matching calibration key is in the
        // event map and the camera type is the matching main camera. processMakerNotes later
        // replaces them when maker notes are present.
        populateBackCal = populateBackCal && captureRecord.mCameraType == CameraType.BACK_MAIN;
        boolean populateFrontCal = eventMap.containsKey("FRONTCALIBRATION");
        populateFrontCal = populateFrontCal && captureRecord.mCameraType == CameraType.FRONT_MAIN;
        if (populateBackCal || populateFrontCal) {
            data.putString("MANFCTID", "NS");
            data.putString("MANFCTDATE", "NS");
            data.putString("CALVER", "NS");
        }

        // The timer value is only recorded when positive; an absent key reads as 0.
        if (captureRecord.mMetaData.getInt("TIMER_CHECKIN", 0) > 0) {
            PostCaptureEvent.TIMERVAL.record(data,
                    captureRecord.mMetaData.getInt("TIMER_CHECKIN", 0));
        }

        // Calculate/populate manual mode controls only if we are actually in a manual mode.
        int curMode = Integer.parseInt(settingValues.get(SettingsManager.MODE.mName));
        // A missing or non-numeric MODE setting has already thrown from the parse above, so none
        // of the later steps run in that case.
        if (SettingsHelper.isProPhotoMode(curMode)) {

            if (1 == getFocusMode(captureRecord)) {
                Float minFocusDistance = (Float) SettingsManager.getCameraCharacteristic(
                        captureRecord.mCameraId,
                        CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                if (minFocusDistance != null) {
                    final String focusDistKey = SettingsManager.MANUAL_FOCUS.mName;
                    final String focusDist = settingValues.get(focusDistKey);
                    final float focusDistValue = Float.parseFloat(focusDist);

                    final int perFocused;
                    // Percent focused measures how far the manual distance sits from the minimum
                    // focus distance toward zero, e.g. minimum 10 and manual 2.5 give round(7.5 /
                    // 10 * 100) = 75. A zero minimum means fixed focus and reports 100.
                    if (minFocusDistance.floatValue() != 0) {
                        perFocused = Math.round((minFocusDistance.floatValue() - focusDistValue)
                            / minFocusDistance.floatValue() * 100);
                    } else { // fixed focus
                        perFocused = 100;
                    }
                    PostCaptureEvent.MANUALFOCUS.record(data, perFocused);
                }
            }

            // White Balance
            String whiteBalance = settingValues.get(SettingsManager.WHITE_BALANCE.mName);
            String whiteBalanceTempValue =
                settingValues.get(SettingsManager.WHITE_BALANCE_KELVIN.mName);
            // Kelvin is only recorded when the white balance setting is 0 and both settings are
            // present.
            if (whiteBalance != null && whiteBalanceTempValue != null &&
                Integer.parseInt(whiteBalance) == 0) {
                    PostCaptureEvent.WHITEBALANCE.record(data,
                            Integer.parseInt(whiteBalanceTempValue));
            }

            //ExposureTime
            final String exposureTimeKey = SettingsManager.EXPOSURE_TIME.mName;
            final String exposureTime = settingValues.get(exposureTimeKey);
            // The setting is divided by one million, e.g. 33333333 becomes about 33.33. It is
            // written unless the result is exactly -1.0, and a missing setting throws.
            final double exposureTimeMs = Long.parseLong(exposureTime) / 1000000.0; // in ms
            if (exposureTimeMs != -1.0) {
                data.putDouble("XPSRTIME", exposureTimeMs);
            }

            //Iso Speed
            final String isoSpeedKey = SettingsManager.ISO.mName;
            final String isoSpeedValue = settingValues.get(isoSpeedKey);
            int isoSpeed = Integer.parseInt(isoSpeedValue);
            if (isoSpeed == 0) { // value is set to auto
                isoSpeed = -1;
            }
            PostCaptureEvent.ISOSPEED.record(data, isoSpeed);
        }

        final String compensate = settingValues.get(SettingsManager.AE_COMPENSATION.mName);
        Double exposureCompensation =
                PostCaptureEvent.getExposureCompensation(
                        captureRecord.mCameraId,
                        Integer.parseInt(compensate));
        // A null or zero compensation writes no XPSR.
        exposureCompensation = exposureCompensation == null ? 0.0 : exposureCompensation;
        if (exposureCompensation != 0.0) {
            data.putDouble("XPSR", exposureCompensation);
        }

        final ImageCaptureRecord imageRecord = (ImageCaptureRecord) captureRecord;
        // FILE_FORMAT is 1 for raw captures and 0 otherwise.
        PostCaptureEvent.FILE_FORMAT.record(data, (imageRecord.mRaw == true) ? 1 : 0);

        // PHTOSLD is only written when the key is present with a non-zero value.
        if (captureRecord.mMetaData.containsKey(
                "ANALYTICS_PHOTO_SOLID_TIME")) {
            Long photoSoTime = captureRecord.mMetaData.getLong(
                    "ANALYTICS_PHOTO_SOLID_TIME");
            photoSoTime = photoSoTime == null ? 0 : photoSoTime;
            if (photoSoTime != 0L) {
                data.putLong("PHTOSLD", photoSoTime);
            }
        }

        final String docscanSettingValue = String.valueOf(39);
        // The doc-scan toast state is recorded only when MODE is 39.
        if (Objects.equals(settingValues.get(SettingsManager.MODE.mName), docscanSettingValue)) {
            PostCaptureEvent.DOC_SCAN_TOAST.record(data,
                    eventMap.getBoolean("ANALYTICS_DOC_SCAN_TOAST"));
        }

        // LLS state 2 wins whenever the shot slot or the snap type marks an AI low-light shot.
        final boolean hasLLS =
                imageMediaData.mShotSlot.isAiLLS() ||
                        imageMediaData.mSnapType == CapturedImageMediaData.SnapType.AI_LLS;
        // -1 not supported, 0 off, 1 on, 2 low light shot taken
        int llsState = -1;
        if (hasLLS) {
            llsState = 2;
        } else if (SettingsHelper.isMcfSupportedByCurrentMode()) {
            // The sensor name is always looked up with frontFacing false.
            final boolean frontFacing = false;
            final String arCap = SettingsManager.getMcfSensorName(captureRecord.mCameraType,
                    frontFacing);
            final int[] arcSoftCap = Mcf.getCapabilities(arCap,
                    Mcf.AVAILABLE_ARCSOFT_AI_LOW_LIGHT_SELFIE_MODES);
            final int[] motCap = Mcf.getCapabilities(arCap,
                    Mcf.AVAILABLE_MOT_LOW_LIGHT_SELFIE_MODES);
            // When either capability list exists, the state is 1 or 0 from the selfie setting, and
            // a missing setting parses as false, giving 0. Otherwise it stays -1.
            if (arcSoftCap != null || motCap != null) {
                final Boolean ai_ll_selfie =
                        Boolean.parseBoolean(settingValues.get(
                            SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.mName));
                llsState = ai_ll_selfie ? 1 : 0;
            }
        }
        PostCaptureEvent.LOW_LIGHT_SHOT.record(data, llsState);

        // The scene mode is recorded by its enum ordinal, so reordering that enum changes the
        // reported values.
        if (imageRecord.mSceneMode != null) {
            PostCaptureEvent.MCF_SCENE_MODE
                    .record(data, imageRecord.mSceneMode.ordinal());
        }

        // Front mirror setting
        final String mirrorOnShot = settingValues.get(SettingsManager.FRONT_MIRROR.mName);
        // Mirror state is recorded when the setting exists and either the event map flags
        // IS_CLI_DISPLAY or the camera faces back.
        if (mirrorOnShot != null && (eventMap.getBoolean("IS_CLI_DISPLAY")
                || captureRecord.mCameraFacingId == Camera.CameraInfo.CAMERA_FACING_BACK)) {
            final Boolean onShotToShotEnabled = Boolean.parseBoolean(mirrorOnShot);
            PostCaptureEvent.SELFIE_PHOTO_MIRROR.record(data, onShotToShotEnabled);
        }

        // The mirror effect name is only written in mode 47, with mirror support and a name
        // present in the shot bundle.
        if (SettingsHelper.isCliMirrorSupported()
                && curMode == 47) {
            final String name = captureRecord.mShotBundle.getString
                    ("ANALYTICS_MIRROR_EFFECT_NAME");
            if (name != null) {
                data.putString("MIREFFCT", name);
            }
        }
        // An absent auto-enhance key records 0.
        PostCaptureEvent.AUTO_ENHANCE_STATE.record(data,
                captureRecord.mMetaData.getInt("ANALYTICS_AUTO_ENHANCE_STATE"));

        final String autoNightVision = settingValues.get(SettingsManager.AUTO_NIGHT_VISION.mName);
        // Auto night vision is only recorded in mode 0.
        if (autoNightVision != null && curMode == 0) {
            PostCaptureEvent.AUTO_NIGHT_VISION_STATE.record(
                    data, Integer.parseInt(autoNightVision));
        }
        // Total capture time is stored as a string, not a number.
        data.putString("CAPTURETIME", String.valueOf(captureRecord.mTotalCaptureTime));
    }
}
