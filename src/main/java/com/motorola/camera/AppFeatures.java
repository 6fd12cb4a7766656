/*
 * Loads per-device feature settings from a JSON asset once and answers lookups on them through a
 * single shared instance. The first access to LazyLoader.INSTANCE builds the object, whose
 * constructor calls refreshFeatureList with the application context. That call picks an asset name
 * from the device name, its rounded RAM and the build kind. It then sorts each entry of the
 * asset's "fs" array into one of three stores: a numeric value, a JSON array, or a plain on/off
 * flag kept only when its region and variant filters pass. Callers read the stores through
 * getValue, getArray and supports, and set can flip a flag on the shared instance at run time.
 * Loading runs only while mCountry is null, so the stores stay as loaded for the rest of the
 * process.
 */
package com.motorola.camera;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.camera.settings.SettingsHelper;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppFeatures {
    /**
     * Flags that passed every filter, plus any turned on through set; supports reads only this
     * set.
     */
    public final EnumSet mSupportedFeatureSet = EnumSet.noneOf(AppFeatures.Feature.class);
    /**
     * Feature to Number, filled from entries that carry a "value" key; such features are never
     * added to the flag set.
     */
    public final HashMap mValueFeatureMap;
    /**
     * Feature to JSONArray from entries with an "array" key; the value is null when that key could
     * not be read as an array, and refreshFeatureList does not clear this map before reloading.
     */
    public final HashMap mArrayFeatureMap;
    /**
     * Device name with the rounded RAM size, built by Util.getDeviceNameWithRAM; it is also
     * checked against Util.LOW_DEVICES to pick the asset.
     */
    public String mDevice;
    /**
     * Country code from CountryDetector, used by supportsRegion; it also gates loading, since
     * refreshFeatureList does its work only while this is null.
     */
    public String mCountry;

    public AppFeatures() {
        EnumMap<AppFeatures.Feature, Integer> integerFeatureMap = new EnumMap<>(AppFeatures.Feature.class);
        this.mArrayFeatureMap = new HashMap<>();
        this.mValueFeatureMap = new HashMap<>();
        // With a null CameraApp.sInstance the call returns at once and all stores stay empty, so
        // supports answers false for every flag not added through set until a later refresh gets a
        // real context.
        refreshFeatureList(CameraApp.sInstance);
    }

    public final Number getValue(AppFeatures.Feature feature, Number defaultValue) {
        try {
            Object value = mValueFeatureMap.get(feature);
            // A missing key gives defaultValue, and a stored entry that is not a Number is caught
            // below and also gives defaultValue. Values written by getMultiValue are always
            // Numbers, including its -100 fallback, so an unparsable asset value reaches the
            // caller as -100, not as defaultValue.
            return (value != null) ? (Number) value : defaultValue;
        } catch (ClassCastException e) {
            Log.w("AppFeatures", "getValue: value cannot be cast accordingly", e);
            return defaultValue;
        }
    }

    /**
     * Reads "value" as a string and tries an int first, then a float: "30" gives Integer 30, "1.5"
     * fails the int parse and gives Float 1.5, and "abc" or a missing key gives the Integer -100.
     */
    public static Number getMultiValue(JSONObject range) {
        if (range.has("value")) {
            try {
                String str = range.getString("value");
                try {
                    int intVal = Integer.parseInt(str);
                    return Integer.valueOf(intVal);
                } catch (NumberFormatException ignored) {
                    // Failover to parse as a float.
                    try {
                        float floatVal = Float.parseFloat(str);
                        return Float.valueOf(floatVal);
                    } catch (NumberFormatException ignored2) {
                        // Nothing to do here.  Failover to return default
                    }
                }
            } catch (JSONException ignored3) {
                Log.w("AppFeatures", "get values not formatted correctly");
            }
        }
        final int defaultVal = -100;
        return defaultVal;
    }

    public final JSONArray getArray(AppFeatures.Feature feature) {
        // Gives null both for a feature with no array entry and for one whose array field was
        // malformed.
        return (JSONArray) mArrayFeatureMap.get(feature);
    }

    public final void refreshFeatureList(Context context) {
        if (context == null) {
            return;
        }

        final String fileName;

        long startStamp = SystemClock.elapsedRealtime();
        // Only the first call with a usable context loads anything; once mCountry holds a non-null
        // code, later calls skip straight to the end.
        if (mCountry == null) {
            int ramMB = com.motorola.camera.shared.Util.getTotalRAMMiB(context);
            // Total RAM is rounded up to whole GiB: 5800 MiB gives (5800 + 1023) / 1024 = 6,
            // exactly 6144 also gives 6, and 6145 gives 7.
            mDevice = com.motorola.camera.shared.Util.getDeviceNameWithRAM((ramMB + 1023) / 1024,
                    com.motorola.camera.shared.Util.stripVariant(com.motorola.camera.shared.Util.getDevice()));
            mCountry = CountryDetector.getCountryIso(context);
            String curDevice = com.motorola.camera.shared.Util.getDevice();
            // Each later rule overrides the earlier one: the device name without its variant, then
            // mDevice for devices listed in Util.LOW_DEVICES, then "sample" for the sample build.
            // The single device name tested below bypasses all three and keeps its full name.
            String assetName = com.motorola.camera.shared.Util.stripVariant(curDevice);
            if (Util.LOW_DEVICES.contains(mDevice)) {
                assetName = mDevice;
            }
            if (Util.isSampleApk(context)) {
                assetName = "sample";
            }
            if ("cancunf_taipei".equals(curDevice)) {
                fileName = "app_feature_" + curDevice;
            } else {
                fileName = "app_feature_" + assetName;
            }
            JSONObject config = JsonConfig.getAssetConfig(context, fileName);

            JSONArray supportedFeatures = new JSONArray();
            try {
                // If the asset has no "fs" array, the empty array created above stays, so the loop
                // runs zero times and the flag and value stores end up empty.
                supportedFeatures = config.getJSONArray("fs");
            } catch (JSONException ignored) {
                // Nothing to do here.  Failover to return default;
            }

            // Only these two stores are reset; mArrayFeatureMap keeps earlier entries unless the
            // new asset names the same feature again.
            mSupportedFeatureSet.clear();
            mValueFeatureMap.clear();
            AppFeatures.Feature feature = null;
            for (int i = 0; i < supportedFeatures.length(); i++) {
                try {
                    // An element that is not an object, or that lacks a string "f", throws
                    // JSONException and is dropped by the empty catch at the end of the loop body.
                    JSONObject features = supportedFeatures.getJSONObject(i);
                    // A name not in AppFeatures.Feature throws IllegalArgumentException. That
                    // entry is skipped silently and the loop goes on.
                    feature = AppFeatures.Feature.valueOf(features.getString("f"));

                    // The keys are checked in a fixed order: an entry with "value" goes to the
                    // value map even if it also has "array" or filters, and only entries with
                    // neither key reach the region and variant checks.
                    if (features.has("value")) {
                        mValueFeatureMap.put(
                                feature,
                                getMultiValue(features));
                    } else if (features.has("array")) {
                        JSONArray array;
                        try {
                            // On failure null is still stored, so the key is present in
                            // mArrayFeatureMap but getArray returns null.
                            array = features.getJSONArray("array");
                        } catch (JSONException e) {
                            Log.w("AppFeatures", "array field improperly formatted");
                            array = null;
                        }
                        mArrayFeatureMap.put(
                                feature,
                                array);
                    } else if (supportsRegion("region", features)
                            && supportsRegion("exclude-region", features)
                            && supportsVariant(features, true)
                            && supportsVariant(features, false)) {
                        // All four filters must pass: included region, not excluded region,
                        // included variant, not excluded variant. An entry with none of these keys
                        // passes all four and is always added.
                        mSupportedFeatureSet.add(feature);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                }
            }
            // Logs how long the load took, in elapsedRealtime milliseconds, only when
            // Util.KPI_DEBUG is set.
            if (Util.KPI_DEBUG) {
                Log.d("AppFeatures", "refreshFeatureList dur:" + (SystemClock.elapsedRealtime() - startStamp));
            }
        }
    }

    @Override
    public final String toString() {
        // Shows the flag set and the value map's keys only; array features are left out, and the
        // two parts are joined with no separator.
        return "mSupportedFeatureSet = " + String.valueOf(this.mSupportedFeatureSet)
                + "mValueFeatureMap = " + Arrays.toString(this.mValueFeatureMap.keySet().toArray());
    }

    public static AppFeatures getInstance() {
        // The holder class is initialized on first use, so the instance and its asset load are
        // created lazily and once, with class initialization guarding against two threads building
        // it.
        return AppFeatures.LazyLoader.INSTANCE;
    }

    public final boolean supports(AppFeatures.Feature feature) {
        return mSupportedFeatureSet.contains(feature);
    }

    /**
     * Turns a flag on or off at run time, for flags the app decides itself rather than the
     * feature asset (e.g. ARC_LONG_EXPOSURE_TRIPOD_ENABLE).
     */
    public static void set(AppFeatures.Feature feature, boolean enabled) {
        // Changes the shared instance only; if a later reload runs while mCountry is still null,
        // it clears the flag set and drops a flag added here.
        AppFeatures instance = getInstance();
        if (enabled) {
            instance.mSupportedFeatureSet.add(feature);
        } else {
            instance.mSupportedFeatureSet.remove(feature);
        }
    }

    public final boolean supportsRegion(String type, JSONObject features) {
        // Serves both filters: type "region" is an include list, and any other type, here
        // "exclude-region", is an exclude list.
        boolean isAdd = "region".equals(type);

        if (!features.has(type)) {
            return true; // No filters to apply
        }

        if (TextUtils.isEmpty(mCountry)) {
            // With no known country an include list fails and an exclude list passes, so a flag
            // limited to some regions is left off.
            return !isAdd;
        }

        try {
            // Entries are split on commas and compared exactly, without trimming or case folding:
            // with mCountry "in", "us,in" passes as an include list and fails as an exclude list,
            // while "us, in" holds " in" and matches nothing.
            String regions[] = features.getString(type).split(",");
            boolean containsRegion = Arrays.asList(regions).contains(mCountry);

            // The entry passes when membership matches the list kind: found in an include list, or
            // absent from an exclude list.
            if (isAdd != containsRegion) {
                return false;
            }
        } catch (JSONException ignored) {
            Log.w("AppFeatures", "region not formatted correctly");
            // A value that getString cannot read fails an include list and passes an exclude list,
            // the same outcome as an unknown country.
            return !isAdd;
        }

        return true;
    }

    public static boolean supportsVariant(JSONObject features, boolean isAdd) {
        // The same include and exclude logic as supportsRegion, but matching goes through
        // SettingsHelper.isBuildVariant instead of a stored value.
        String type = isAdd ? "variant" : "exclude-variant";

        if (!features.has(type)) {
            return true; // No filters to apply
        }

        try {
            String values[] = features.getString(type).split(",");
            boolean containsVariant = false;
            for (String value : values) {
                // A match on any one listed value is enough; the OR keeps later values from
                // clearing an earlier match.
                containsVariant |= SettingsHelper.isBuildVariant(value);
            }

            if (isAdd != containsVariant) {
                return false;
            }
        } catch (JSONException ignored) {
            Log.w("AppFeatures", "variant or exclude-variant not formatted correctly");
            // Same fallback as supportsRegion: an unreadable include list fails, and an unreadable
            // exclude list passes.
            return !isAdd;
        }

        return true;
    }

/**
 * Holder for the single AppFeatures; referencing INSTANCE runs the constructor and with it the
 * first asset load.
 */
public static abstract class LazyLoader {
    public static final AppFeatures INSTANCE = new AppFeatures();

    // Kotlin callers ask the holder directly: AppFeatures.LazyLoader.supports(feature).
    public static boolean supports(AppFeatures.Feature feature) {
        return INSTANCE.supports(feature);
    }
}

/**
 * Constant names are matched against the asset's "f" strings with valueOf. Renaming a constant
 * stops asset entries that use the old name from loading, and an asset name with no constant here
 * is skipped.
 */
public enum Feature {
    ADOBE_SCAN,
    AI_CAMERA_CUSTOMIZED_LIMITED_TYPE1,
    AI_LENS,
    AI_LOW_LIGHT_SELFIE_PREVIEW_ENFORCE,
    APP_ACCELERATE,
    AUDIO_HDR,
    AUDIO_SMART_NOISE_CANCELLATION,
    AUDIO_ZOOM,
    AUDIO_ZOOM_DEFAULT_OFF,
    AUTO_FOV_SWITCH,
    AUTO_MACRO,
    AUTO_NV_FOR_SCBOKEH,
    AUTO_NV_FOR_DEPTH,
    AUTO_NV_SLOW_CAPTURE_UI,
    AUTO_SMILE_CAPTURE,
    BACK_DEPTH_KNIFE_SWITCH,
    BG_SERVICE_PIC_RES_LIMIT,
    BG_SERVICE_PROCESSING,
    BG_SERVICE_PROCESSING_SAME_PROCESS,
    CAPTURE_BAR_LAYOUT_2023,
    CINEMAGRAPH,
    CINEMAGRAPH_VIDEO_ONLY,
    CLI_DISPLAY,
    CLI_DUAL_SCREEN_DEFAULT_PREVIEW_REVIEW_ON,
    CLI_DUAL_SCREEN_PREVIEW_OFF,
    CLI_HD_WIDESCREEN_ASPECT_RATIO,
    CLI_MIRROR,
    CLI_MIRROR_ASSET_TYPE,
    CLI_MIRROR_MAX_ZOOM,
    CLI_MIRROR_INSTANT_REVIEW,
    CLI_SLOW_MOTION,
    CLI_VIDEO_GESTURE,
    CLI_SELECTIVE_COLOR,
    CLI_SQUARE_ASPECT_RATIO_OVERRIDE,
    CLI_STANDARD_ASPECT_RATIO,
    GESTURE_VIDEO_RECORDING,
    CLI_VIDEO_DEFAULT_RATIO,
    CLI_VIDEO_MAX_DURATION,
    CLI_VIDEO_SQUARE_RESOLUTION,
    CLI_VIDEO_TIMELAPSE,
    CMS_ENABLE,
    DEPTH_ENABLED,
    DISABLE_AI_MODELS,
    DISABLE_FACE_BEAUTY,
    DISABLE_FIXED_SFBOKEH_LEVEL,
    DISABLE_SCENE_OPT_IN,
    DISABLE_ASCII_WATERMARK,
    DISABLE_BURST_SHOT,
    DISABLE_BURST_SHOT_FRONT,
    DISABLE_FLASH_FOR_UW,
    DISABLE_FOCUS_LOCK_FOR_NV,
    DISABLE_HIGH_RES_FOR_FRONT_PORTRAITS,
    DISABLE_HIGH_RES_FOR_REAR_PORTRAIT,
    DISABLE_PERSISTENCE_OF_HIGH_RES,
    DISABLE_PRE_FOCUS_LOCK_FOR_NV_LUX,
    DISABLE_REPROC,
    DISABLE_SMART_HIGH_RES,
    DISABLE_MCF,
    DISABLE_GROUP_SELFIE_MODE,
    DISABLED_AUTO_NV_FOR_UW,
    DISABLE_LIVE_FILTER,
    DISPLAY_CUTOUT_PANTONE,
    DISPLAY_FLASH_DEFAULT,
    DISPLAY_FLASH_FOR_NV_MODE,
    DISPLAY_FLASH_FOR_SFBOKEH,
    DOUBLE_TAP_POWER_HIDE,
    DUAL_CAPTURE_AUDIO_LENS_SWITCH,
    DUAL_CAPTURE_PHOTO,
    DUAL_CAPTURE_REAR_REAR,
    DUAL_CAPTURE_SENSOR_COMBINATION,
    DUAL_CAPTURE_SWITCH_CLOSE_CAMERA,
    DUAL_CAPTURE_VIDEO,
    DUAL_DEPTH_ALL_SIZES,
    DUAL_SEG_ALL_SIZES,
    DUAL_PREVIEW_DEFAULT,
    DYNAMIC_DEPTH_XMP,
    EDITOR_LAYER,
    EXTERNAL_MIC,
    FACE_BEAUTY_MANUAL_CLI,
    FACE_BEAUTY_MANUAL_MULTI,
    FACE_BEAUTY_OFF_FOR_PRC,
    FACE_BEAUTY_VIDEO,
    FLASH_DEFAULT,
    FLASH_DISABLE,
    FULL_FACE_DETECT_HIDDEN,
    GESTURE_CAPTURE,
    GAO_DING,
    GL_URGENT_THREAD,
    GOOGLE_AUTO_ENHANCE,
    GOOGLE_AUTO_ENHANCE_LOW_PERFORMANCE,
    GOOGLE_AUTO_ENHANCE_LOW_RAM,
    GRAVITY_SENSOR_RATE_UI,
    HEVC_CODEC_VIDEO_DISABLE,
    HEVC_DISABLE,
    HEVC_FOR_ALL_RESOLUTIONS,
    HIDE_SHOT_OPTIMIZATION,
    HIDDEN_SCENE_DETECTION_PILL,
    HIGH_ASPECT_TOLERANCE,
    HIGH_RES_BURST_DISABLE,
    HIGH_RES_BURST_DISABLE_FRONT,
    HINT_FOR_CUSTOM_TUNING_VALUE,
    FAST_CAPTURE_FOR_NV_MODE,
    FORCE_GROUP_SELFIE_MODE,
    LEVELER_ANTI_DITHER,
    LIB_3A,
    LIMIT_CODEC_VIDEO_FPS,
    LIMIT_NIGHT_SIZE,
    LIMIT_PORTRAIT_SIZE,
    LIMIT_SURFACE_SIZE_BY_DEFAULT,
    LIMIT_SURFACE_SIZE_FOR_CLI,
    LIMIT_VIDEO_ZOOM_6X,
    LONG_EXPOSURE,
    ARC_LONG_EXPOSURE,
    ARC_LONG_EXPOSURE_STAR_TRAILS,
    // Set at run time (see set): star mode may use the slider with the tripod UI.
    ARC_LONG_EXPOSURE_TRIPOD_ENABLE,
    EXTRA_GAINS_AND_CCM_CONFIG,
    MACRO_MODE_WITH_WIDE,
    MTK_LED_FLASH_SEPARATE,
    MTK_LIMIT_EXPOSURE_TIME,
    MTK_PREVIEW_EIS_DISABLE,
    MTK_PREVIEW_HW_TEXTURE,
    MTK_VIDEO_SHDR,
    MOTION_CAPTURE,
    NON_STANDARD_PREVIEW_ASPECT,
    NON_STANDARD_VIDEO_FORMAT,
    NIGHT_SCENE_OPT_IN,
    NIGHT_VISION_LL_ANI_LUX,
    NO_REPROC_PRO_MODE,
    NO_REPROC_SERVICE_MODE,
    NO_SLOW_MOTION_MODE,
    PANORAMA_360_VIEW_DISABLE,
    PANORAMA_CAPTURE_FPS_24,
    PANORAMA_SENSOR_GRV_DELAY_NORMAL,
    PHOTO_BOOTH,
    PHOTO_PREVIEW_EIS,
    PORTRAIT_LANDSCAPE_CLI,
    PORTRAIT_LENS_DEFAULT_OPTION,
    PORTRAIT_NO_DEPTH_MAP,
    POP_UP_FRONT_CAMERA,
    PRESS_KEY_SWITCH_MODE,
    PZS_4X_MAPPING,
    QC_MFNR_BURST,
    QCFA_FOUR_STREAMS,
    QCFA_SINGLE_SESSION,
    QCFA_SINGLE_SESSION_SKIP_FRAME,
    QCFA_SINGLE_SESSION_WITH_MCF,
    QCFA_UPSCALE_ONLY,
    QCFA_UPSCALE_ONLY_IN_BACK_MAIN,
    QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN,
    QCFA_KEEP_PREVIEW,
    REMOVE_HDR_SETTING_UI,
    RESTRICTED_CUD_FRONT_MODES,
    ROI_BRACKET_SIZE_FACTOR,
    ROI_RESET_ACCE_THRESHOLD,
    LAUNCH_GALLERY_CUSTOMER_ANIMATION,
    SCAN_AUTO_ZOOM,
    SCAN_DOCUMENT,
    SCAN_DOCUMENT_SHADOW_REMOVAL,
    SCAN_EDITOR,
    SCAN_SLIDE,
    SCAN_TRIPOD_SCALE,
    SCAN_WITHOUT_HDR,
    SCREEN_BRIGHTNESS_ADJUSTMENT_OFFSET,
    SEC_FRONT_PHOTO_SIZE_WIDTH,
    SEC_PHOTO_SIZE_WIDTH,
    SEC_PORTRAIT_PHOTO_SIZE_WIDTH,
    SEGMENTATION_MODE,
    SELECTIVE_COLOR,
    SELECTIVE_COLOR_VIDEO,
    SELFIE_FOV_SWITCH,
    SENSOR_RATIO_SAME_TO_PREVIEW,
    SET_EXTRA_FREE_REPEATEDLY,
    SHUTTER_ANIMATION_FOR_TF_BOKEH,
    SINGLE_REAR_BOKEH,
    SLIDER_DEFAULT_NIGHT,
    SLIDER_ADOBE_SCAN,
    SLIDER_DEFAULT_DUAL_VIDEO,
    SLIDER_DEFAULT_SCAN,
    SMART_CLI,
    SMART_COMPOSITION,
    SMART_HIGH_RES_DEFAULT_OFF,
    SMALL_CLI_DISPLAY,
    SMOOTH_ZOOM_JUMP,
    SQUARE_ASPECT_RATIO,
    STANDARD_FRONT_ASPECT_ONLY,
    SUPER_NIGHT,
    SUPER_NIGHT_UW,
    SUPER_NIGHT_TELE,
    SUPER_PORTRAIT,
    SUPER_SLOW_MOTION,
    SUPER_ZOOM,
    SUPER_ZOOM_ASSISTANT_WINDOW,
    SUPER_ZOOM_EXTENDED_MAX_ZOOM,
    SUPER_ZOOM_MCX,
    SUPPORT_AUTO_NV_OPTION,
    SUPPORT_P3,
    TILT_SHIFT,
    TILT_SHIFT_PREVIEW_SIZE_LIMIT_WIDTH,
    ULTRA_RES_NO_ZOOM,
    ULTRA_RES_STANDARD_ONLY,
    ULTRA_RES_WITH_HDR,
    ULTRA_RES_WITH_MTK_YUVNR,
    UNLOCK_AE_FOR_LONG_EXP,
    UNSUPPORTED_EGL_CONTEXT_PRIORITY_HIGH,
    USE_POST_VIEW_AS_BACKUP,
    VIDEO_AUTO_FPS,
    VIDEO_DV,
    VIDEO_EXTERNAL_DISPLAY_DEFAULT_OFF,
    VIDEO_EXTERNAL_DISPLAY_FHD_30_LIMIT,
    VIDEO_FACE_DETECTION,
    VIDEO_FOCUS_TRACKING,
    VIDEO_FOCUS_TRACKING_AUTO_MODE,
    VIDEO_HDR10,
    VIDEO_HDR10_PLUS,
    VIDEO_HDR10_WITH_PLUS_TAG,
    VIDEO_HDR10_WITH_STABILIZATION,
    VIDEO_HDR10_PLUS_WITH_STABILIZATION,
    VIDEO_HDR10_FHD,
    VIDEO_PORTRAIT,
    VIDEO_PORTRAIT_CLI,
    VIDEO_PORTRAIT_HD,
    VIDEO_RECORDING_KNIFE_SWITCH,
    VIDEO_SHDR,
    VIDEO_SIZE_LIMIT_WIDTH,
    VIDEO_SIZE_LIMIT_ZOOM,
    VIDEO_SNAPSHOT_WITH_ALL_SURFACES,
    VIDEO_SPLIT_RESOLUTION,
    VIDEO_SQUARE_RESOLUTION,
    VIDEO_STABILIZATION_DEFAULT_OFF,
    VIDEO_TIMELAPSE,
    VIDEO_TIMELAPSE_WITH_MACRO,
    VIDEO_UNSUPPORTED_UHD_SIZE_DESKTOP,
    VIDEO_LOW_LIGHT_LUX,
    VSTAB_IHC_LOW_LIGHT_LUX,
    ZOOM_BLENDING_VIDEO,
    ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA,
    ZOOM_MAIN_2X,
    ZOOM_TELE_EXTRA,
    ZOOM_RATIO_CONTROL
}
}
