/*
 * Turns one finished capture into a flat post-capture analytics record. addData casts the incoming
 * data to CapturedMediaData, reads the capture record's settings map and metadata Bundle, and
 * writes each value into the outgoing Bundle through the static attribute constants. Along the way
 * it derives strings and codes with the helper methods further down. getSessionSeqId takes the
 * sequence id from the same capture record, and the event version and type are fixed. addData ends
 * by calling postProcessData, so a subclass adds its own fields after all shared ones are written;
 * a subclass can also override the public non-static, non-final helpers such as getHdrMode or
 * getCapturedResolution.
 */
package com.motorola.camera.analytics;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.motorola.camera.analytics.Attributes.IntegerAttribute;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.analytics.Attributes.DoubleAttribute;
import com.motorola.camera.analytics.Attributes.LongAttribute;
import com.motorola.camera.analytics.Attributes.StringAttribute;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.PackageUtility;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.utility.FilterMeisheUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * PostCaptureEvent will have both image and video analytics
 */
public abstract class PostCaptureEvent extends LogEvent {
    /**
     * Attribute constants shared by every post-capture subclass; each wraps the short code passed
     * to its constructor, and addData or a subclass writes a value through it into the outgoing
     * Bundle.
     */
    public static final BooleanAttribute GEOTAGON = new BooleanAttribute(
        "GTAG");
    public static final StringAttribute FLASHMODE = new StringAttribute(
        "FLASHMODE");
    /**
     * ZOOM receives getZoomValue's result, which is 100 divided by the zoom ratio, so a larger
     * zoom gives a smaller number.
     */
    public static final IntegerAttribute ZOOM = new IntegerAttribute("ZOOM", 0);
    public static final LongAttribute TIMETOFOCUS = new LongAttribute("FOCTIME", false);
    public static final StringAttribute STORAGETYPE = new StringAttribute("STRG");
    public static final LongAttribute TIMETOSAVE = new LongAttribute("SVTIME", true);
    public static final StringAttribute ORIENTATION = new StringAttribute("ORNT");
    public static final BooleanAttribute FOCUSFAILURE = new BooleanAttribute(
        "FOCFAIL");
    public static final BooleanAttribute CAFFAILURE = new BooleanAttribute("CAFFAIL");
    public static final LongAttribute TIMETOSHUTTERCALLBACK = new LongAttribute(
        "ZSLTIME", false);
    public static final LongAttribute VIDEO_LENGTH = new LongAttribute("VIDLNGTH", false);
    public static final BooleanAttribute SHUTTERTONE = new BooleanAttribute(
        "SHTRTONE");
    public static final IntegerAttribute NUMFACEDET = new IntegerAttribute(
        "NUMFACEDET");
    public static final StringAttribute TIMEOFPIC = new StringAttribute(
        "TIMEOFPIC");
    public static final BooleanAttribute FLASHFIREDONAUTO = new BooleanAttribute(
        "FLASHFIRED");
    public static final IntegerAttribute NUMOFPICSINBURSTMODE = new IntegerAttribute(
        "BURSTMODEPICS", 0);
    public static final IntegerAttribute VIDEOSNAPSHOTS = new IntegerAttribute(
        "VIDEOSNAPSHOTS", 0);
    public static final StringAttribute TAPLOCATION = new StringAttribute(
        "TAPLOCATION", "0,0");
    public static final BooleanAttribute PANFAILURE = new BooleanAttribute("PANFAIL");
    public static final BooleanAttribute PANCANCELLED = new BooleanAttribute(
        "PANCANCEL");
    public static final LongAttribute PANSAVETIME = new LongAttribute("PANSAVETIME", false);
    public static final StringAttribute HDR_PREFERENCE = new StringAttribute(
        "HDRMODE");
    public static final StringAttribute DIMENSION = new StringAttribute("TAPDIMENSION");
    public static final StringAttribute ROILOCATION = new StringAttribute("ROILOC");
    public static final StringAttribute MANFCTID = new StringAttribute("MANFCTID");
    public static final StringAttribute MANFCTDATE = new StringAttribute("MANFCTDATE");
    public static final BooleanAttribute AUTOFOCUSAREASUPPORT = new BooleanAttribute(
        "AUTOFOCAREASPRT");
    public static final BooleanAttribute CAFSUPPORT = new BooleanAttribute("CAFSPRT");
    public static final IntegerAttribute LIGHTSOURCE = new IntegerAttribute("LGHTSRC", -1);
    public static final StringAttribute CALVERSION = new StringAttribute("CALVER");

    /** Capture button clicks */
    private static final String SHUTTERBUTTON = "SHTRBTN";
    /**
     * Key captures: volume up/down (VOL), Enter and DPad center (KPAD),
     * camera and focus keys (CAMKEY), headset hook (HDSET), media play/pause (MEDPLPS).
     */
    private static final String VOLUME = "VOL";
    /**
     * Trigger codes returned by getCaptureTrigger: DVM for voice-assistant and media-control
     * triggers, DVBOARD and DVAUTO for the matching DV trigger types, and SMILE, GESTURE or AUTO
     * for shutter or stylus presses that carry an auto-capture type.
     */
    private static final String HEADSET = "HDSET";
    private static final String HEADSETPLAY = "MEDPLPS";
    private static final String DVM = "AOV";
    private static final String DVBOARD = "DVBD";
    private static final String DVAUTO = "DVAT";
    private static final String KEYPAD = "KPAD";
    private static final String BUTTONA = "CAMKEY";
    private static final String AUTO = "AUTO";
    private static final String GESTURE = "GESTURE";
    private static final String SMILE = "SMILE";

    /**
     * The second argument is the shutter-button code, the same value getCaptureTrigger returns for
     * a shutter or stylus press without an auto-capture type.
     */
    public static final StringAttribute CAPTURETRIGGER = new StringAttribute(
        "CAPTURETRIGGER", SHUTTERBUTTON);
    public static final IntegerAttribute TIMERVAL = new IntegerAttribute("TIMERVAL", 0);
    public static final LongAttribute TOTALPHOTOS = new LongAttribute("PHTOSLD", false);
    public static final IntegerAttribute BEAUTY = new IntegerAttribute("BEAUTY", 0);
    public static final IntegerAttribute FILE_FORMAT = new IntegerAttribute("FILEFORMAT", 0);
    public static final StringAttribute RESOLUTION = new StringAttribute("RESOLN");
    public static final LongAttribute FRAMERATE = new LongAttribute("FPS", true);
    public static final DoubleAttribute XPANSPEED = new DoubleAttribute("XPSR", 0.0, false);
    public static final DoubleAttribute XPANDURATION = new DoubleAttribute("XPSRTIME",
        -1.0, false);
    public static final IntegerAttribute ISOSPEED = new IntegerAttribute("ISOSPEED", -1);
    public static final IntegerAttribute WHITEBALANCE = new IntegerAttribute("WHTBLNC", 0);
    public static final IntegerAttribute MANUALFOCUS = new IntegerAttribute("MANFOCUS", -1);
    public static final IntegerAttribute FACING = new IntegerAttribute("FACING");
    public static final IntegerAttribute MOTIONPHOTO_STATUS = new IntegerAttribute(
        "MTNSTAT");
    public static final BooleanAttribute MOTIONPHOTO_SAVED = new BooleanAttribute(
        "MTNSVD");
    public static final LongAttribute MOTION_VIDEO_DURATION = new LongAttribute(
        "MTNVIDDUR", false);
    public static final IntegerAttribute FOCMODE = new IntegerAttribute("FOCMODE", 0);
    public static final IntegerAttribute COMPOSITION_CAPTURE_STATUS = new IntegerAttribute(
        "COMPOCAP");
    public static final BooleanAttribute GESTURE_CAPTURE_ENABLED = new BooleanAttribute(
        "GESTUCAP");
    public static final BooleanAttribute SMILE_CAPTURE_ENABLED = new BooleanAttribute(
        "SMILECAP");
    public static final BooleanAttribute WATERMARK = new BooleanAttribute("WATERMARK");
    public static final DoubleAttribute LUX = new DoubleAttribute
            ("LUX", Double.NaN, false);
    public static final IntegerAttribute DUAL_SCREEN_ENABLED = new IntegerAttribute(
        "DSENABLED");
    public static final DoubleAttribute FOCUS_DISTANCE = new DoubleAttribute(
        "FOCDIST", 0.0, true);
    public static final IntegerAttribute SUPER_SLOW_MOTION_TOGGLE = new IntegerAttribute(
        "SSMTOGGLE");
    public static final IntegerAttribute SUPER_SLOW_MOTION_ACTION = new IntegerAttribute(
        "SSMACTION");
    public static final StringAttribute SSM_EDITOR_VERSION = new StringAttribute(
        "SSMEDIT", null);
    public static final IntegerAttribute DUAL_CAPTURE_LAYOUT = new IntegerAttribute(
        "DPCLOUT");
    public static final IntegerAttribute DUAL_CAPTURE_CAM_COMBINATION =
        new IntegerAttribute("DPCCAMCB");

    public static final LongAttribute IMAGE_TUNING_APK_VERSION =
        new LongAttribute("IMGTUVER", false);

    public static final BooleanAttribute DOC_SCAN_TOAST = new BooleanAttribute(
        "DOCTOAST");
    public static final IntegerAttribute FILTER_SELECTED = new IntegerAttribute(
        "FILTER");

    public static final IntegerAttribute LOW_LIGHT_SHOT = new IntegerAttribute("LLS", -1);

    public static final BooleanAttribute HEVC = new BooleanAttribute("HEVC");
    public static final IntegerAttribute VSTAB = new IntegerAttribute("VSTAB");
    public static final BooleanAttribute ASSISTIVE_GRID = new BooleanAttribute(
        "ASGRID");
    public static final BooleanAttribute LEVELER = new BooleanAttribute(
        "LEVEL");
    public static final BooleanAttribute SELFIE_PHOTO_MIRROR = new BooleanAttribute(
        "SPMIRR");
    public static final IntegerAttribute MICROPHONE = new IntegerAttribute("MIC");
    public static final IntegerAttribute AUDIO_ZOOM = new IntegerAttribute("AUDIOZM");
    public static final StringAttribute ZOOM_SEGMENT = new StringAttribute(
        "ZOOMSEG");
    public static final IntegerAttribute MCF_SCENE_MODE =
        new IntegerAttribute("MCFSCMD");

    public static final IntegerAttribute DOWN_CNT = new IntegerAttribute("D_CNT");
    public static final LongAttribute DOWN_DUR = new LongAttribute("D_DUR", true);
    public static final IntegerAttribute DOWN_JOB = new IntegerAttribute("D_JOB");

    public static final IntegerAttribute VIDEO_PORTRAIT =
        new IntegerAttribute("VDPORT");

    public static final StringAttribute FACE_SIZE = new StringAttribute("FACESIZE");

    public static final IntegerAttribute VIDEO_SAT_ZOOM_TAPS =
        new IntegerAttribute("SATZMTAP");

    public static final StringAttribute MICRO_VIDEO_EFFECT = new StringAttribute("MIREFFCT");

    public static final IntegerAttribute FACE_BEAUTY_SMART_ADJUSTMENT =
        new IntegerAttribute("FBSMART");

    public static final IntegerAttribute AUTO_ENHANCE_STATE =
        new IntegerAttribute("ENHANCE", -1);
    public static final IntegerAttribute AUTO_NIGHT_VISION_STATE =
        new IntegerAttribute("AUTONV");
    public static final StringAttribute FACE_BEAUTY_VERSION =
        new StringAttribute("FBVER");

    public static final IntegerAttribute UI_ZOOM = new IntegerAttribute("UIZOOM");

    public static final IntegerAttribute VIDEO_DV_ALIGNMENT =
            new IntegerAttribute("VDVALIGN");
    public static final IntegerAttribute VIDEO_DV_STATE =
            new IntegerAttribute("VDVSTATE");
    public static final StringAttribute CAPTURETIME = new StringAttribute(
            "CAPTURETIME");

    public static final IntegerAttribute VIDEO_NV_STATE =
        new IntegerAttribute("VDNVSTT");

    /**
     * PHYSICAL_CAMERA is filled from the second getCameraIdForAnalytics call in addData, which
     * also passes the capture's physical camera id; FACING comes from the first call, which passes
     * none.
     */
    public static final IntegerAttribute PHYSICAL_CAMERA = new IntegerAttribute("PHYCAM");

    static {
        SparseIntArray analyticsCamIds = new SparseIntArray();
        analyticsCamIds.put(0, 0);
        analyticsCamIds.put(3, 3);
        analyticsCamIds.put(-1, -1);
    }

    /**
     * Final, so every subclass takes the sequence id from the capture record's own metadata; the
     * shared metaData argument is not consulted.
     */
    @Override
    public final long getSessionSeqId(final SynchronizedBundle metaData,
                                      final Object data) {
        final CapturedMediaData capturedMediaData = (CapturedMediaData)data;
        final CaptureRecord capturedRecord = capturedMediaData.mCaptureRecord;
        final Bundle bundle = capturedRecord.mMetaData;

        // Bundle.getLong returns 0 when the key is absent, so a capture that was never tagged with
        // a sequence id reports 0.
        long seqId = bundle.getLong("ANALYTICS_SEQID");

        return seqId;
    }

    /**
     * Final, so every post-capture subclass reports the same event version.
     */
    @Override
    public final String getEventVersion() {
        return "7.1";
    }

    @Override
    public final AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.POST_CAPTURE;
    }

    @Override
    public final void addData(final SynchronizedBundle metaData,
                              final Bundle bundle,
                              final Object data) {
        // addData expects data to be a CapturedMediaData with a non-null capture record; any other
        // object fails the cast with ClassCastException.
        final CapturedMediaData capturedMediaData = (CapturedMediaData)data;
        final CaptureRecord capturedRecord = capturedMediaData.mCaptureRecord;
        final Map settingValues = capturedRecord.mSettingValues;

        // USECASE is copied unchanged from the shared session metadata, not from the capture
        // record.
        bundle.putString("USECASE",
                metaData.getString("USECASE"));

        GEOTAGON.record(
            bundle,
            Boolean.parseBoolean((String)settingValues.get(SettingsManager.GEO_LOCATION_STATE.mName)));
        FLASHMODE.record(bundle, getFlashMode(capturedRecord));
        ZOOM.record(bundle, getZoomValue(capturedRecord));
        // -1 marks an unknown UI zoom; it stays -1 when parsing fails, and the physical-camera
        // lookup further down treats any negative value the same as a UI zoom of 100 or more.
        int zoomUi = -1;
        // A missing setting makes parseInt throw NumberFormatException, so UI_ZOOM is left out of
        // the bundle and only a warning is logged.
        try {
            zoomUi = Integer.parseInt(
                    (String) settingValues.get(SettingsManager.ZOOM_UI_ANALYTICS.mName));
            UI_ZOOM.record(bundle, zoomUi);
        } catch (NumberFormatException | NullPointerException e) {
            Log.w(TAG, "addData: UI_ZOOM is null or invalid");
        }

        TIMETOFOCUS.record(bundle,
            capturedRecord.mMetaData.getLong("FOCUS_TIME", 0));

        // Only the stored value "2" counts as external storage; null or any other value is
        // reported as internal.
        final String storage = (String) settingValues.get(SettingsManager.STORAGE.mName);
        STORAGETYPE.record(
            bundle,
            storage != null && String.valueOf(2).equals(storage)
                ? "ext"
                : "int");

        // Orientation 0 or 180 degrees is landscape and everything else is portrait, so 90 or 270
        // gives PORT.
        ORIENTATION.record(
            bundle,
            capturedRecord.mOrientation == 0
            || capturedRecord.mOrientation == 180
            ? "LAND"
            : "PORT");

        // Focus failure flags are written only for continuous-autofocus captures; FOCUS_SUCCESS
        // defaults to true, so a missing result records no failure, and both flags always carry
        // the same value.
        if (capturedRecord.mMetaData.getBoolean("ANALYTICS_IS_CAF", false)) {
            boolean focusSuccess =
                    capturedRecord.mMetaData.getBoolean("FOCUS_SUCCESS", true);
            FOCUSFAILURE.record(bundle, !focusSuccess);
            CAFFAILURE.record(bundle, !focusSuccess);
        }

        TIMETOSHUTTERCALLBACK.record(bundle,
            capturedRecord.mMetaData.getLong("SHUTTER_CB_TIME", 0));
        SHUTTERTONE.record(bundle, Boolean.parseBoolean(
            (String)settingValues.get(SettingsManager.SHUTTER_TONE.mName)));
        // getInt returns 0 when the key is absent, so NUMFACEDET is 0 rather than missing if face
        // detection never reported.
        Integer facesDetected =
            capturedRecord.mMetaData.getInt("FACES_DETECTED");
        NUMFACEDET.record(bundle, facesDetected);
        // The calendar holds the time at which addData runs, not a timestamp stored with the
        // capture; the value is hour and minute in 24-hour form, so 9:05 pm becomes "2105".
        Calendar calendar = new GregorianCalendar(Locale.US);
        TIMEOFPIC.record(
            bundle,
            String.format(
                Locale.US, "%02d%02d", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
        // Float coordinates are joined with a comma, so a tap at (120, 340.5) gives "120.0,340.5";
        // no stored touch gives "0,0".
        final PointF location = (PointF)capturedRecord.mMetaData.getParcelable("TOUCH_LOCATION");
        TAPLOCATION.record(bundle, location == null
                ? "0,0"
                : location.x + "," +location.y);
        HDR_PREFERENCE.record(bundle, getHdrMode(capturedRecord));
        // The preview size is stored as width x height and written with the parts swapped, so
        // "1920x1080" becomes "1080,1920"; a missing value or one that does not split into exactly
        // two parts gives "NF".
        final String previewSizeValue = (String)settingValues.get(SettingsManager.PREVIEW_SIZE.mName);
        String[] previewSize = previewSizeValue == null ? null : previewSizeValue.split("x");
        DIMENSION.record(
            bundle,
            previewSize == null || previewSize.length != 2
                ? "NF"
                : previewSize[1] + "," + previewSize[0]);
        // SERVICEMODE's owner field is used as the key into the session metadata, and
        // Bundle.getBoolean yields false when that key is absent.
        SERVICEMODE.record(bundle,
            metaData.getBoolean((String) SERVICEMODE.owner));
        ROILOCATION.record(bundle, getRegionOfInterestLocation(data));
        // SHOTSEQID is the capture record's session id, written straight into the bundle rather
        // than through an attribute constant.
        bundle.putLong("SHOTSEQID", capturedRecord.mSessionId);
        AUTOFOCUSAREASUPPORT.record(
            bundle,
            capturedRecord.mMetaData.getBoolean("FOCUS_AREAS_SUPPORTED",
                false));
        CAFSUPPORT.record(
            bundle,
            capturedRecord.mMetaData.getBoolean("CAF_SUPPORTED", false));
        // MODE is derived by getCaptureMode from the record's capture mode, shot type and camera
        // type, with the whole record passed as well.
        bundle.putString(
            "MODE",
            getCaptureMode(
                capturedRecord.mCaptureMode,
                capturedRecord.mShotType,
                capturedRecord.mCameraType,
                capturedRecord));
        TIMETOSAVE.record(
            bundle,
            capturedRecord.mMetaData.getLong("SAVE_TIME", 0));
        CAPTURETRIGGER.record(bundle, getCaptureTrigger(capturedRecord));

        String faceBeauty = (String) settingValues.get(SettingsManager.FACE_BEAUTY.mName);
        String faceBeautyVersion = (String) settingValues.get(SettingsManager.FACE_BEAUTY_VERSION.mName);
        // Beauty is reported under one of two attributes. With face beauty set to "1" and
        // multi-level manual beauty supported, the smart-adjustment level goes to
        // FACE_BEAUTY_SMART_ADJUSTMENT. With beauty on but that feature absent, the plain level
        // goes to BEAUTY. With beauty off, FACE_BEAUTY_SMART_ADJUSTMENT gets -1.
        Integer beautyLevel = -1;
        IntegerAttribute beautyAttribute = FACE_BEAUTY_SMART_ADJUSTMENT;
        if (String.valueOf(1).equals(faceBeauty)) {
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_MANUAL_MULTI)) {
                String value = (String) settingValues.get(SettingsManager.FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL.mName);
                // A missing or non-numeric level makes Integer.valueOf (or parseInt below) throw
                // NumberFormatException, which is not caught here and ends addData before the
                // remaining fields are written.
                beautyLevel = Integer.valueOf(value);
            } else {
                beautyAttribute = BEAUTY;
                String value = (String) settingValues.get(SettingsManager.FACE_BEAUTY_LEVEL.mName);
                beautyLevel = Integer.parseInt(value);
            }
        }
        beautyAttribute.record(bundle, beautyLevel);
        FACE_BEAUTY_VERSION.record(bundle, faceBeautyVersion);

        FOCMODE.record(bundle, getFocusMode(capturedRecord));
        RESOLUTION.record(bundle, getCapturedResolution(capturedRecord));

        // The first lookup reports the logical camera for FACING: the physical-camera flag is
        // false, no physical id is passed and the last argument is true.
        int facing = getCameraIdForAnalytics(
                capturedRecord.mCameraId, capturedRecord.mCameraType, false, null, true);
        FACING.record(bundle, facing);

        // The second lookup passes the physical camera id and a flag that is true when the UI zoom
        // is 100 or more or unknown, so a UI zoom of 50 gives false while a failed parse (-1)
        // gives true.
        facing = getCameraIdForAnalytics(capturedRecord.mCameraId, capturedRecord.mCameraType,
                true, capturedRecord.mSatPhysicalCameraId, zoomUi >= 100 || zoomUi < 0);
        PHYSICAL_CAMERA.record(bundle, facing);

        // The value is 2 when smart composition actually triggered this shot, otherwise 1 if the
        // setting was on, otherwise 0; the trigger check wins even when the setting is off.
        COMPOSITION_CAPTURE_STATUS.record(
            bundle,
            capturedRecord.mMetaData.getBoolean(
                "ANALYTICS_COMPOSITION_TRIGGERED", false) ? 2
                    : Boolean.parseBoolean((String)capturedRecord.mSettingValues.get(SettingsManager.SMART_COMPOSITION.mName)) ? 1 : 0);
        GESTURE_CAPTURE_ENABLED.record(
            bundle,
            Boolean.parseBoolean((String)settingValues.get(SettingsManager.GESTURE_CAPTURE.mName)));
        SMILE_CAPTURE_ENABLED.record(
                bundle,
                Boolean.parseBoolean((String)settingValues.get(SettingsManager.AUTO_SMILE_CAPTURE.mName)));
        WATERMARK.record(
            bundle,
            Boolean.parseBoolean((String)settingValues.get(SettingsManager.WATER_MARK.mName)));

        final CameraType cameraType = capturedRecord.mCameraType;
        final int captureMode = capturedMediaData.mCaptureRecord.mCaptureMode;
        // Dual-screen flags are computed and recorded only when the device supports a dual screen
        // for the current display state; otherwise DUAL_SCREEN_ENABLED is left out.
        if (SettingsHelper.isDualScreenSupported(metaData.getBoolean("IS_CLI_DISPLAY"))) {
            // Bit flags: 1 timer, 2 review, 4 animation, 8/16 preview mode
            int dualScreenEnabled = 0;
            // A missing timer counts as 0, but a non-numeric one throws NumberFormatException.
            final int timerValue = settingValues.get(SettingsManager.TIMER.mName)
                    == null ?
                    0 : Integer.parseInt((String) settingValues.get(SettingsManager.TIMER.mName));
            // Only rear-facing captures contribute the timer, review and animation bits; a front
            // camera with a timer set still leaves bit 0x1 clear.
            if (timerValue > 0 &&
                    !SettingsHelper.isFrontCameraType(cameraType)) {
                dualScreenEnabled |= 0x1;
            }
            // Review is counted for dual-screen-supported photo modes and also for capture mode 2,
            // while animation below is counted for supported photo or video modes.
            if (!SettingsHelper.isFrontCameraType(cameraType) &&
                    (SettingsHelper.isDualScreenSupportedMode(captureMode) ||
                    captureMode == 2)
                    && Boolean.parseBoolean(
                    (String) settingValues.get(SettingsManager.DUAL_SCREEN_REVIEW.mName))) {
                dualScreenEnabled |= 0x2;
            }
            if (!SettingsHelper.isFrontCameraType(cameraType) &&
                    (SettingsHelper.isDualScreenSupportedMode(captureMode) ||
                            SettingsHelper.isDualScreenSupportedVideoMode(captureMode))
                    && Boolean.parseBoolean(
                    (String) settingValues.get(SettingsManager.DUAL_SCREEN_ANIMATION.mName))) {
                dualScreenEnabled |= 0x4;
            }
            final String dualScreenPreviewMode = (String) settingValues.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE.mName);
            // -1 means no preview mode was stored; preview mode 0 adds no bit, 1 adds 0x8, 2 adds
            // 0x10 and other values add nothing.
            int previewMode = dualScreenPreviewMode == null ?
                    -1 : Integer.parseInt(dualScreenPreviewMode);
            if (SettingsHelper.isDualScreenPreviewAllowed(captureMode, cameraType) && previewMode != -1) {
                switch (previewMode) {
                    case 0:
                        break;
                    case 1:
                        dualScreenEnabled |= 0x8;
                        break;
                    case 2:
                        dualScreenEnabled |= 0x10;
                        break;
                    default:
                        break;
                }
            }
            // Example: rear camera, timer 3, review on in a supported mode, animation off and
            // preview mode 2 give 0x1 | 0x2 | 0x10 = 19.
            DUAL_SCREEN_ENABLED.record(bundle, dualScreenEnabled);
        }

        // The presence check matters because getDouble returns 0.0 for a missing key, which would
        // look like a real reading of zero.
        if (capturedRecord.mMetaData.containsKey("ANALYTICS_LENS_FOCUS_DISTANCE")) {
            double focusDistance =
                    capturedRecord.mMetaData.getDouble("ANALYTICS_LENS_FOCUS_DISTANCE");
            FOCUS_DISTANCE.record(bundle, focusDistance);
        }

        // Records the installed version of the imager tuning package that PackageUtility names,
        // looked up when the event is built.
        IMAGE_TUNING_APK_VERSION.record(
                bundle,
                PackageUtility.getInstance().getLongVersionForPackage(
                        PackageUtility.getInstance().getImagerTuningName()));
        // A filter id is reported only while the Meishe effects mode is on; FilterMeisheUtil
        // derives the id from the selected LUT file name.
        if (Boolean.parseBoolean(
                (String)capturedRecord.mSettingValues.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE.mName))) {
            final Integer filterID = FilterMeisheUtil.getId((String) capturedRecord.mSettingValues.get(SettingsManager.
                    MEISHE_LUT_FILE_NAME.mName));
            FILTER_SELECTED.record(bundle, filterID);
        }
        // Grid and leveler are written only when their setting exists, because
        // Boolean.parseBoolean(null) would otherwise report an absent setting as false.
        final String assistiveGridAtCapture = (String) settingValues.get(SettingsManager.ASSISTIVE_GRID.mName);
        if (assistiveGridAtCapture != null) {
            ASSISTIVE_GRID.record(bundle, Boolean.parseBoolean(assistiveGridAtCapture));
        }
        final String levelerAtCapture = (String) settingValues.get(SettingsManager.PRO_LEVELER.mName);
        if (levelerAtCapture != null) {
            LEVELER.record(bundle, Boolean.parseBoolean(levelerAtCapture));
        }
        // ZOOM_SEGMENT receives the raw setting string, which may be null.
        final String zoomSegment = (String) settingValues.get(SettingsManager.ZOOM_SEGMENT.mName);
        ZOOM_SEGMENT.record(bundle, zoomSegment);

        // Runs last, after every shared field is in the bundle, so subclass code can build on the
        // complete common record.
        postProcessData(metaData, bundle, capturedMediaData);
    }

    /**
     * Returns the picture size straight from the settings map, or null when the setting is absent;
     * being public and non-final, it can be overridden by a subclass to report a different
     * resolution.
     */
    public String getCapturedResolution(CaptureRecord captureRecord) {
        String size = (String) captureRecord.mSettingValues.get(SettingsManager.PICTURE_SIZE.mName);
        return size;
    }

    /**
     * Populates dual capture layout & cam group analytics
     * @param bundle stores the analytics data
     * @param capturedMediaData captured image data
     */
    public static void populateDualCaptureData(final Bundle bundle,
                                               final CapturedMediaData capturedMediaData) {
        // Both settings must be present for either attribute to be written; a present but
        // non-numeric value throws NumberFormatException from parseInt.
        Map values = capturedMediaData.mCaptureRecord.mSettingValues;
        String layout = (String)values.get(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE.mName);
        String camGroup =
                (String)values.get(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE.mName);
        if(layout != null && camGroup != null) {
            DUAL_CAPTURE_LAYOUT.record(bundle, Integer.parseInt(layout));
            DUAL_CAPTURE_CAM_COMBINATION.record(bundle, Integer.parseInt(camGroup));
        }
    }

    /**
     * Converts an exposure compensation index into EV using the camera's compensation step,
     * rounded to two decimals.
     */
    public static Double getExposureCompensation(String cameraId, Integer exposureIndex) {
        // Example: a step of 1/3 and index 2 give 0.666…, which HALF_UP rounding to two places
        // makes 0.67. A camera with no step characteristic reports 0.0 whatever the index. When a
        // step exists, a null index throws NullPointerException at intValue.
        Rational step = (Rational) SettingsManager.getCameraCharacteristic(cameraId,
                CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        return step == null ? 0.0
                : new BigDecimal(step.doubleValue() * exposureIndex.intValue())
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Setting codes 0 to 3 map to off, on, auto and torch. Any other number is reported as its
     * decimal text, so 5 gives "5". A missing or non-numeric setting lands in the catch and gives
     * "NS".
     */
    public String getFlashMode(CaptureRecord captureRecord) {
        String flashMode;
        try {
            int flashValue = Integer.parseInt((String)captureRecord.mSettingValues.get(
                SettingsManager.FLASH.mName));
            switch (flashValue) {
                case 0:
                    flashMode = "off";
                    break;
                case 1:
                    flashMode = "on";
                    break;
                case 2:
                    flashMode = "auto";
                    break;
                case 3:
                    flashMode = "torch";
                    break;
                default:
                    flashMode = String.valueOf(flashValue);
                    break;
            }
        } catch (Exception e) {
            flashMode = "NS";
            Log.w(TAG, "Could not get flashMode from settings");
        }

        return flashMode;
    }

    /**
     * The base implementation always reports "off"; HDR_PREFERENCE carries whatever an overriding
     * subclass returns.
     */
    public String getHdrMode(CaptureRecord captureRecord) {
        return "off";
    }

    /**
     * Returns null when the shot bundle has no trigger type, for trigger types without a case
     * here, and for key presses whose key code is not listed below.
     */
    public static String getCaptureTrigger(final CaptureRecord captureRecord) {
        String trigger = null;
        final Bundle shotBundle = captureRecord.mShotBundle;
        final Trigger.TriggerType triggerType = (Trigger.TriggerType)
                shotBundle.getSerializable("CAPTURE_TRIGGER");
        if (triggerType == null) return trigger;
        switch (triggerType) {
            case VOICE_ASSISTANT:
            case MEDIA_CONTROL:
                trigger = DVM;
                break;
            case SHUTTER_BTN:
            case STYLUS:
                // containsKey is checked first because getInt would return 0 for a missing key,
                // and 0 falls into the default AUTO branch. A present type of 1 means smile, 2
                // means gesture, and any other value means auto.
                if (!shotBundle.containsKey("CAPTURE_AUTO_CAPTURE_TYPE")) {
                    trigger = SHUTTERBUTTON;
                } else {
                    int autoCaptureType = shotBundle.getInt(
                            "CAPTURE_AUTO_CAPTURE_TYPE");
                    switch (autoCaptureType) {
                        case 1:
                            trigger = SMILE;
                            break;
                        case 2:
                            trigger = GESTURE;
                            break;
                        default:
                            trigger = AUTO;
                    }
                }
                break;
            case TOUCH:
                trigger = "TOUCH";
                break;
            case DV_AUTO:
                trigger = DVAUTO;
                break;
            case DV_BOARD:
                trigger = DVBOARD;
                break;
            case KEY:
                // KEY_CODE is read with getInt, so a missing code is 0, which matches none of the
                // listed key codes and leaves trigger null.
                int keyCode = shotBundle.getInt("KEY_CODE");
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        trigger = VOLUME;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        trigger = KEYPAD;
                        break;
                    case KeyEvent.KEYCODE_CAMERA:
                    case KeyEvent.KEYCODE_FOCUS:
                        trigger = BUTTONA;
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        trigger = HEADSET;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        trigger = HEADSETPLAY;
                        break;
                }
                break;
        }

        return trigger;
    }

    /**
     * Modes other than pro photo always report focus mode 0; only pro photo mode reads the stored
     * focus mode. A missing or non-numeric MODE or FOCUS_MODE setting throws
     * NumberFormatException.
     */
    public int getFocusMode(CaptureRecord captureRecord) {
        String gcamMode = (String)captureRecord.mSettingValues.get(SettingsManager.MODE.mName);
        if (!SettingsHelper.isProPhotoMode(Integer.parseInt(gcamMode))) {
            return 0;
        }
        return Integer.parseInt((String)captureRecord.mSettingValues.get(
                SettingsManager.FOCUS_MODE.mName));
    }

    /**
     * Returns 100 divided by the zoom ratio, truncated toward zero. "1.0" or a missing setting
     * gives 100, "2.0" gives 50 and "1.5" gives 66. A stored ratio of 0 gives Infinity, which the
     * int cast turns into Integer.MAX_VALUE.
     */
    public int getZoomValue(CaptureRecord captureRecord) {
        Map settingValues = captureRecord.mSettingValues;
        String mZoomValue = (String) settingValues.get(SettingsManager.ZOOM.mName);
        float zoomFloatValue = mZoomValue != null
                ? Float.parseFloat(mZoomValue)
                : 1.0f;

        return (int)(100 / zoomFloatValue);
    }

    /**
     * Only image captures with the DTFE setting on and a stored touch rectangle yield a real
     * location, namely the rectangle's center. A rectangle with left 100, top 200, right 300 and
     * bottom 400 gives "200.0,300.0". Every other case returns "0.0,0.0", which differs from the
     * "0,0" used for TAPLOCATION.
     */
    protected String getRegionOfInterestLocation(Object data) {
        CapturedMediaData capturedMediaData = (CapturedMediaData)data;
        CaptureRecord captureRecord = capturedMediaData.mCaptureRecord;

        if (capturedMediaData instanceof CapturedImageMediaData) {
            Map settingValues = captureRecord.mSettingValues;

            String dtfeQuality = (String)settingValues.get(SettingsManager.DTFE.mName);
            if (Boolean.parseBoolean(dtfeQuality)) {
                Rect rect = (Rect)captureRecord.mMetaData.getParcelable("ROI_TOUCH_RECT");
                if (rect != null) {
                    float x = (rect.left + rect.right) / 2.0f;
                    float y = (rect.top + rect.bottom) / 2.0f;

                    return x + "," + y;
                }
            }
        }

        return "0.0,0.0";
    }

    //This abstract method is for children to add child-specific post-processed values.
    public abstract void postProcessData(final SynchronizedBundle metaData,
                                         final Bundle bundle,
                                         final CapturedMediaData capturedMediaData);
}
