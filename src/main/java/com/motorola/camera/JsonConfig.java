/*
 * Loads per-device camera tuning from JSON assets into one shared DeviceConfigHolder and answers
 * runtime questions from it. parseJson takes mLock, calls readDeviceConfig once and stores the
 * result in mDeviceConfigHolder. readDeviceConfig opens the "config_device_<device>" and
 * "iq_config_<device>" assets through getAssetConfig, runs the static parsers on each, and hands
 * their results to a DeviceConfigHolder.Builder whose constructor already holds defaults. Many
 * sections are read through getVariantConfigs, which picks a RAM-size-specific sub-object when one
 * exists. Runtime getters such as getSnapshotMinInterval(String), getMaxJobsCnt, getBufferCnt and
 * getPreviewFps(int, CameraType) pick per-camera array entries by getJsonIndex, so parseJson must
 * have finished before any of them is called.
 */
package com.motorola.camera;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.MalformedJsonException;

import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract and made only of static members and nested types, so it is not instantiated directly;
 * all parsed state lives in the static mDeviceConfigHolder.
 */
public abstract class JsonConfig {
    private static final String TAG = "JsonConfig";

    // Modes using the core raw stream when the config does not list any
    public static final String[] DEFAULT_CORE_RAW_STREAM_MODES = new String[] {
            "MODE_PHOTO",
            "MODE_SUPER_NIGHT",
            "MODE_SUPER_PORTRAIT"
    };

    /**
     * Key of sufficient max jobs count settings.
     * max-concurrent-jobs-by-scene.
     */
    private static final String MAX_CONCURRENT_JOBS_BY_SCENE_SETTING_KEY =
            "max-concurrent-jobs-by-scene";

    /**
     * Key of sufficient max jobs count settings.
     * max-concurrent-jobs-by-mode.
     */
    private static final String MAX_CONCURRENT_JOBS_BY_MODE_SETTING_KEY =
            "max-concurrent-jobs-by-mode";

    /**
     * Key of sufficient max jobs count slip settings.
     * max-concurrent-slip.
     */
    private static final String MAX_CONCURRENT_SLIP_SETTING_KEY =
            "max-concurrent-slip";

    /**
     * Key of sufficient jobs configs.
     * max-concurrent-jobs.
     */
    private static final String MAX_CONCURRENT_JOBS_SETTING_KEY =
            "max-concurrent-jobs";

    /**
     * Key of job config.
     * dual-cam-mode.
     */
    private static final String JOBS_CONFIG_DUAL_MODE = "dual-cam-mode";

    /**
     * Key of job config.
     * dual-depth-cam-mode.
     */
    private static final String JOBS_CONFIG_DUAL_DEPTH_MODE = "dual-depth-cam-mode";

    /**
     * Key of job config.
     * single-cam-mode.
     */
    private static final String JOBS_CONFIG_SINGLE_MODE = "single-cam-mode";

    /**
     * Key of job config.
     * single-cam-mode-slip.
     */
    private static final String JOBS_CONFIG_SINGLE_SLIP_MODE = "single-cam-mode-slip";

    /**
     * Key of job config.
     * single-normal-override.
     */
    private static final String JOBS_CONFIG_SINGLE_NORMAL_MODE = "single-normal-override";

    /**
     * Key of job config.
     * single-special-override.
     */
    private static final String JOBS_CONFIG_SINGLE_SPECIAL_MODE = "single-special-override";

    /**
     * Key of snapshot-min-interval.
     */
    private static final String SNAPSHOT_MIN_INTERVAL_SETTING_KEY =
            "snapshot-min-interval";

    /**
     * Key of high-res-snapshot-min-interval.
     */
    private static final String HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY =
            "high-res-snapshot-min-interval";

    /**
     * Required top-level integer; get3ATimeoutFrames uses getInt, so a missing or non-numeric
     * value aborts the device config parse.
     */
    private static final String THREE_A_TIMEOUT_FRAMES = "3a-timeout-frames";

    /**
     * Optional object whose every key maps to an array of booleans; getAiCameraConfigsMap skips
     * keys whose arrays are empty.
     */
    private static final String AI_CAMERA_CONFIGS = "ai-camera-configs";

    /**
     * Required top-level integer read by getFocusTimeoutDurationFlash; its absence aborts
     * readDeviceConfig.
     */
    private static final String FOCUS_TIMEOUT_DUR_FLASH = "focus-timeout-dur-flash";

    /**
     * Optional long; getEngineMfnrEstimate returns -1 when the key is absent.
     */
    private static final String ENGINE_MFNR_ESTIMATE = "engine-mfnr-estimate";

    /**
     * Looked up inside the remosaic-config section, not at top level; only the first array element
     * is used.
     */
    private static final String QCFA_FAST_CAPTURE_UI_TIMEOUT = "qcfa-fast-capture-ui-timeout";

    /**
     * Enable array read only when present; readDeviceConfig checks has() first, so the Builder
     * keeps its all-false default otherwise.
     */
    private static final String TORCH_CONTROL_ENABLE = "torch-control-enable";
    /**
     * Separate object handed whole to TorchControlStateMachine.slurpJson, only when present.
     */
    private static final String TORCH_CONTROL = "torch-control";

    /**
     * Optional boolean; absent means false.
     */
    private static final String USE_APP_SHUTTER_CONTROL = "use-app-shutter-control";
    /**
     * Key read inside the fall-back-config object, not at top level.
     */
    private static final String ENABLE_FALL_BACK_IN_THERMAL = "trigger-fall-back-in-thermal";

    /**
     * Nested key inside the sensors-delay object; getGyroDelay reads it only there.
     */
    private static final String GYRO_DELAY = "gyro-delay";

    /**
     * Outer object holding gyro-delay; a value that is not an object makes getGyroDelay return 1.
     */
    private static final String SENSORS_DELAY = "sensors-delay";

    /**
     * Always looked up through getVariantConfigs, so a RAM-specific variant section can replace
     * the whole fall-back block.
     */
    private static final String FALL_BACK_CONFIG = "fall-back-config";

    /**
     * Section holding the preview frame rate arrays, read from the base config (not the variant)
     * by getPreviewFps(JSONObject, int, boolean).
     */
    private static final String CONFIG_LIMITER = "feature-limiter-config";
    /**
     * Section shared by the analog gain, RG threshold, remosaic estimate and QCFA timeout parsers;
     * several of them call getJSONObject on it, so it must exist for readDeviceConfig to succeed.
     */
    private static final String CONFIG_REMOSAIC = "remosaic-config";
    /**
     * Panorama section read from the iq config; every panorama getter falls back to its own
     * default when it or its key is missing.
     */
    private static final String CONFIG_PANORAMA = "panorama";

    /**
     * Barcode section; all three barcode parsers throw MalformedJsonException when it is absent,
     * so it is required.
     */
    private static final String CONFIG_BARCODE_DETECTION = "barcode-detection";
    /**
     * Optional boolean inside the barcode section; absent means false.
     */
    private static final String CONFIG_BARCODE_DETECTION_BACKOFF = "backoff";
    /**
     * Required non-empty boolean array inside the barcode section.
     */
    private static final String CONFIG_BARCODE_DETECTION_ENABLED = "enabled";
    /**
     * Required non-empty integer array inside the barcode section.
     */
    private static final String CONFIG_BARCODE_DETECTION_TIME_BETWEEN_SCANS = "time-between-scans";

    /**
     * Optional array of mode names; absent gives an empty set, present but empty throws.
     */
    private static final String MCF_SLOW_CAPTURE_MODES = "mcf-slow-capture-modes";

    /**
     * The presence of this key alone turns on mPortraitLens; its camera-type, zoom-value and
     * blur-level arrays then become required.
     */
    private static final String PORTRAIT_LENS = "portrait-lens";

    /**
     * Null until parseJson runs; after a failed parse it holds a holder built from an empty
     * Builder, so later parseJson calls do not retry.
     */
    public static JsonConfig.DeviceConfigHolder mDeviceConfigHolder;

    /** Adding synchronization to prevent multiple callers parsing the resource configs */
    public static final Object mLock = new Object();

    /**
     * Picks the high-res or normal scene map, resolves which physical camera the current zoom is
     * using, and returns that camera's interval for the scene. The camera's position in the
     * "camera-type" list selects the array element.
     */
    public static int getSnapshotMinInterval(String scene) {
        Map<String, int[]> snapshotMinIntervalForSupportedScenes = null;
        // High-res intervals apply in mode 35 (which modeToString names
        // MODE_PHOTO_SINGLE_SESSION_REMOSAIC) or when high-res is enabled in photo mode.
        boolean isHighResEnable =
                (SettingsHelper.isCurrentMode(35) ||
                SettingsHelper.isHighResInPhotoModeEnabled());
        if (isHighResEnable) {
            snapshotMinIntervalForSupportedScenes = mDeviceConfigHolder.mHighResSnapShotMinInterval;
        } else {
            snapshotMinIntervalForSupportedScenes = mDeviceConfigHolder.mSnapShotMinInterval;
        }

        CameraType cameraType;
        // On a zoom-blending logical camera the zoom setting decides the physical camera: a stored
        // zoom value above 1.0 means the wide lens; otherwise its inverse is tested against the
        // main lens range. Example: value 0.5 gives ratio 2.0, which is BACK_MAIN if inside the
        // main range, else BACK_TELE.
        if(SettingsManager.isCurrentZoomBlendingCamera()){
            float value = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
            if (value > 1.0f){
                cameraType = CameraType.BACK_WIDE;
            } else {
                cameraType = ZoomHelper.isWithinPhysicalBackMainZoomRatioRange(1.0f / value) ?
                        CameraType.BACK_MAIN : CameraType.BACK_TELE;
            }
        } else {
            // Without zoom blending the current camera type is used as is.
            cameraType = SettingsManager.getCurrentCameraType();
        }
        // Unknown camera types fall back to index 0 inside getJsonIndex, so they read the first
        // camera's interval.
        int index = getJsonIndex(cameraType);
        // Placeholder only; both branches below replace it with the map's array.
        int[] snapshotMinIntervalForScene = new int[1];
        // Scenes without their own entry use the DEFAULT scene's array, so the config needs a
        // DEFAULT key for any scene it does not list.
        if (snapshotMinIntervalForSupportedScenes.get(scene) != null)  {
            snapshotMinIntervalForScene =
                    snapshotMinIntervalForSupportedScenes.get(scene);
        } else {
            snapshotMinIntervalForScene =
                    snapshotMinIntervalForSupportedScenes.get(Mcf.SceneMode.DEFAULT.toString());
        }
        // The index must be within the scene's array, so every scene array needs at least one
        // value per configured camera type.
        return snapshotMinIntervalForScene[index];
    }

    /**
     * Returns the parsed array, or the Builder default {1.0f} when the key was absent, empty or
     * non-numeric.
     */
    public static float[] getZoomBlendingSegments() {
        return mDeviceConfigHolder.mZoomBlendingSegments;
    }

    /**
     * Parse the json file from assets folder for preview frame rate settings.
     *
     * @param config JSONObject for config_device.json
     * @param previewLimiter the key for preview frame rate
     * @param isMandatory is the rates mandatory setting
     * @return An integer array of preview frame rates for current device,
     *         or null if not defined
     * @throws MalformedJsonException
     */
    @SneakyThrows
    public static int[] getPreviewFps(JSONObject config, int previewLimiter,
                                       boolean isMandatory) throws MalformedJsonException {
        // Maps previewLimiter 1..5 to a key inside feature-limiter-config and returns that key's
        // array. Optional limits (isMandatory false) return null when missing, which the Builder's
        // preview setters ignore so their defaults stay.
        JSONObject prevRates = null;
        JSONArray fps = null;
        String limitSetting;
        switch (previewLimiter) {
            case 1:
                limitSetting = "preview-rate-limit-default";
                break;
            case 2:
                limitSetting = "preview-rate-limit-lvl-1";
                break;
            case 3:
                limitSetting = "preview-rate-limit-lvl-2";
                break;
            case 4:
                limitSetting = "preview-rate-depth";
                break;
            case 5:
                limitSetting = "preview-rate-motion";
                break;
            default:
                // Any limiter outside 1..5 is a programming error and throws an unchecked
                // RuntimeException, not MalformedJsonException.
                throw new RuntimeException("Invalid previewLimiter:" +
                        previewLimiter);
        }

        // A missing feature-limiter-config throws even for optional limits, because every caller
        // needs the section.
        prevRates = config.optJSONObject(CONFIG_LIMITER);
        if (prevRates == null) {
            throw new MalformedJsonException(
                "Error: unable to locate " + CONFIG_LIMITER);
        }
        fps = prevRates.optJSONArray(limitSetting);
        int[] fpsArray = null;
        // optInt stores 0 for any element that is not a number instead of failing.
        if (fps != null && fps.length() > 0) {
            fpsArray = new int[fps.length()];
            for (int index = 0; index < fps.length(); index++) {
                fpsArray[index] = fps.optInt(index);
            }
        } else {
            // readDeviceConfig marks lvl-1, lvl-2 and depth limits mandatory and the default and
            // motion limits optional.
            if (isMandatory) {
                throw new MalformedJsonException(
                    "Error: parse failure for " + limitSetting);
            } else {
                Log.w(TAG, "No preview frame limit settings found for: " +
                            limitSetting);
            }
        }
        return fpsArray;
    }

    /**
     * Reads "zoom-blending-segments" as floats; a missing key, non-array value, empty array or any
     * non-numeric element all give {1.0f}. Example: [1.0, 2.5] gives {1.0f, 2.5f}.
     */
    public static float[] getZoomBlendingSegments(JSONObject config) {
        JSONArray array;
        float[] ret = { 1.0f };
        try {
            // getJSONArray throws when the key is missing or not an array, which the catch turns
            // into the default.
            array = config.getJSONArray("zoom-blending-segments");
        } catch (JSONException e) {
            return ret;
        }
        if (array.length() <= 0) {
            return ret;
        }
        float[] segments = new float[array.length()];
        try {
            for (int i = 0; i < array.length(); i++) {
                // optDouble yields NaN for a non-number and BigDecimal.valueOf(NaN) throws
                // NumberFormatException, which is what sends bad elements to the default branch.
                segments[i] = BigDecimal.valueOf(array.optDouble(i)).floatValue();
            }
            // Assigned only after every element converted, so a partly converted array is never
            // returned.
            ret = segments;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Warning: failed to get zoom blending segments, " +
                  "use default value");
        }
        return ret;
    }

    /**
     * Resolves the maximum concurrent job count for a job mode: 1 single, 2 single normal
     * override, 3 single special override, 4 single slip, 5 dual, 6 dual depth. Each picks a
     * per-camera array and defers to getMaxJobsCnt(int[]); any other mode returns 2.
     */
    public static int getMaxJobsCnt(int jobMode) {
        // Returned unchanged for job modes outside 1..6.
        int maxJobCnt = 2;

        switch (jobMode) {
            case 1: // single camera
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mSingleConfigMaxJobCnt);
                break;

            case 2: // single camera, normal override
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mSingleConfigNormalOverrideJobCnt);
                break;

            case 3: // single camera, special override
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mSingleConfigSpecialOverrideJobCnt);
                break;

            case 4: // single camera, slip
                int zoomIndex = 0;
                // The stored zoom value is the inverse of the zoom ratio, as the 1 / value below
                // shows; a non-positive value is treated as ratio 1.
                float value = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                // Example: a zoom value of 0.5 gives manualRatio 2.0.
                float manualRatio = value > 0 ? 1 / value : 1;

                if (mDeviceConfigHolder.mZoomOverride != null) {
                    // The outer list is indexed by numeric camera id, so entries in
                    // "zoom-override-single-slip" must be ordered by camera id and the current id
                    // must parse as an integer.
                    List<JsonConfig.ZoomOverride> list =
                            mDeviceConfigHolder.mZoomOverride.get(
                                    Integer.parseInt(SettingsManager.getCurrentCameraId()));

                    if (list != null) {
                        for (JsonConfig.ZoomOverride zoomOverride : list) {
                            // Both bounds are inclusive. Example: with override [1.5, 3.0, 4] and
                            // manualRatio 2.0 the method returns 4 at once.
                            if (manualRatio >= zoomOverride.mMin &&
                                manualRatio <= zoomOverride.mMax) {
                                // The variable holds the override's job count, not an index; the
                                // first matching range wins, so overlapping ranges resolve by list
                                // order.
                                zoomIndex = zoomOverride.mJob;
                                return zoomIndex;
                            }
                        }
                    }
                }
                // No matching range, or no overrides at all, falls back to the plain single-slip
                // counts.
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mSingleSlipConfigMaxJobCnt);
                break;

            case 5: // dual camera
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mDualConfigMaxJobCnt);
                break;

            case 6: // dual depth camera
                maxJobCnt = getMaxJobsCnt(mDeviceConfigHolder.mDualDepthConfigMaxJobCnt);
                break;
            default:
                break;
        }

        return maxJobCnt;
    }

    /**
     * Returns the current camera's entry from a per-camera job count array, or 2 when the array is
     * null or too short. Example: camera types [BACK_MAIN, FRONT_MAIN] and counts [3, 2] give 2 on
     * the front camera.
     */
    public static int getMaxJobsCnt(int[] jobCnt) {
        int index = getJsonIndex(SettingsManager.getCurrentCameraType());
        if (jobCnt != null && index >= 0 && index < jobCnt.length) {
            return jobCnt[index];
        }
        return 2;
    }


    /**
     * A missing section, a value that is not an array, and empty or non-integer arrays throw
     * MalformedJsonException. The null check never fires.
     */
    public static HashMap<String, int[]> getSnapshotMinInterval(JSONObject config) throws MalformedJsonException {
        HashMap<String, int[]> snapshotMinIntervalMap  = new HashMap<>();
        try {
            // Read from the variant section, so a RAM-specific block can replace the normal scene
            // intervals.
            JSONObject snapshotMinIntervalConfig =
                    JsonConfig.getVariantConfigs(config).getJSONObject(SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
            if (snapshotMinIntervalConfig == null) {
                throw new MalformedJsonException("Error: parse " + SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
            } else {
                // Each key is a scene name and its array holds one interval per camera-type index;
                // the first bad array stops the parse.
                Iterator<String> iter = snapshotMinIntervalConfig.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray snapshotMinIntervalArray =
                            snapshotMinIntervalConfig.getJSONArray(key);
                    int[] snapshotMinInterval = null;
                    if (snapshotMinIntervalArray.length() > 0) {
                        snapshotMinInterval = new int[snapshotMinIntervalArray.length()];
                        for (int index = 0; index < snapshotMinIntervalArray.length(); index++) {
                            try {
                                snapshotMinInterval[index] = snapshotMinIntervalArray.getInt(index);
                            } catch (JSONException e) {
                                throw new MalformedJsonException(
                                    "Error: parse " + SNAPSHOT_MIN_INTERVAL_SETTING_KEY + ", expected integer for interval");
                            }
                        }
                        snapshotMinIntervalMap.put(key, snapshotMinInterval);
                    } else {
                        throw new MalformedJsonException(
                            "Error: parse " + SNAPSHOT_MIN_INTERVAL_SETTING_KEY +", is empty");
                    }
                }
            }
        } catch (JSONException e) {
            throw new MalformedJsonException("Error: parse " + SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
        }
        return snapshotMinIntervalMap;
    }

    /**
     * When the high-res key is absent the normal intervals are parsed again into a separate map,
     * so high-res captures use the same values. When present it is read from the base config, not
     * the variant section.
     */
    public static HashMap<String, int[]> getHighResSnapShotMinInterval(JSONObject config) throws MalformedJsonException {
        if (!config.has(HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY)) {
            return getSnapshotMinInterval(config);
        }
        HashMap<String, int[]> snapshotMinIntervalMap  = new HashMap<>();
        try {
            JSONObject snapshotMinIntervalConfig =
                    config.getJSONObject(HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
            if (snapshotMinIntervalConfig == null) {
                throw new MalformedJsonException("Error: parse " + HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
            } else {
                Iterator<String> iter = snapshotMinIntervalConfig.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray snapshotMinIntervalArray =
                            snapshotMinIntervalConfig.getJSONArray(key);
                    int[] snapshotMinInterval = null;
                    if (snapshotMinIntervalArray.length() > 0) {
                        snapshotMinInterval = new int[snapshotMinIntervalArray.length()];
                        for (int index = 0; index < snapshotMinIntervalArray.length(); index++) {
                            try {
                                // Non-integer elements throw immediately rather than defaulting,
                                // unlike the optInt-based parsers.
                                snapshotMinInterval[index] = snapshotMinIntervalArray.getInt(index);
                            } catch (JSONException e) {
                                throw new MalformedJsonException(
                                    "Error: parse " + HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY + ", expected integer for interval");
                            }
                        }
                        snapshotMinIntervalMap.put(key, snapshotMinInterval);
                    } else {
                        throw new MalformedJsonException(
                            "Error: parse " + HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY +", is empty");
                    }
                }
            }
        } catch (JSONException e) {
            throw new MalformedJsonException("Error: parse " + HIGH_RES_SNAPSHOT_MIN_INTERVAL_SETTING_KEY);
        }
        return snapshotMinIntervalMap;
    }

    /**
     * getInt makes the key mandatory: missing or non-numeric values throw JSONException and abort
     * readDeviceConfig.
     */
    public static int get3ATimeoutFrames(JSONObject config) throws JSONException {
        return config.getInt(THREE_A_TIMEOUT_FRAMES);
    }

    /**
     * Builds scene-or-mode name to per-camera boolean arrays from ai-camera-configs; an absent or
     * non-object section gives an empty map.
     */
    public static HashMap<String, boolean[]> getAiCameraConfigsMap(JSONObject config) throws JSONException {
        HashMap<String, boolean[]> aiCameraConfigsMap  = new HashMap<>();
        if (!config.has(AI_CAMERA_CONFIGS)) {
            return aiCameraConfigsMap;
        }
        JSONObject aiCameraConfig = config.optJSONObject(AI_CAMERA_CONFIGS);
        if (null != aiCameraConfig) {
            Iterator<String> iter = aiCameraConfig.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray aiCameraArray = aiCameraConfig.getJSONArray(key);
                boolean[] aiCameraSettings = null;
                // Empty arrays are skipped rather than stored, so callers see no entry for such
                // keys.
                if (aiCameraArray.length() > 0) {
                    aiCameraSettings = new boolean[aiCameraArray.length()];
                    for (int index = 0; index < aiCameraArray.length(); index++) {
                        aiCameraSettings[index] = aiCameraArray.getBoolean(index);
                    }
                    aiCameraConfigsMap.put(key, aiCameraSettings);
                }
            }
        }
        return aiCameraConfigsMap;
    }


    /**
     * Returns the first element of remosaic-config's "analog-gain-threshold" array; a missing
     * section or key throws JSONException, an empty array throws MalformedJsonException.
     */
    public static float getAnalogGainThreshold(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONObject remosaicConfig = config.getJSONObject(CONFIG_REMOSAIC);
        if (remosaicConfig == null) {
            throw new MalformedJsonException(
                    "Error: parse analog gain threshold");
        }
        String gainIndex = "analog-gain-threshold";
        JSONArray gainArray = remosaicConfig.getJSONArray(gainIndex);

        if (gainArray != null && gainArray.length() > 0) {
            // Only element 0 is used; a non-numeric first element gives NaN via optDouble.
            return (float) gainArray.optDouble(0);
        }
        throw new MalformedJsonException(
                "Error: parse analog gain threshold array");
    }

    /**
     * Same rules as getZoomBlendingSegments for "arc-zoom-bar-segments": missing, non-array, empty
     * or non-numeric input gives {1.0f}.
     */
    public static float[] getArcZoomBarSegments(JSONObject config) {
        JSONArray array = null;
        float[] ret = { 1.0f };
        try {
            array = config.getJSONArray("arc-zoom-bar-segments");
        } catch (JSONException e) {
        }
        if (array == null || array.length() <= 0) {
            return ret;
        }
        float[] segments = new float[array.length()];
        try {
            for (int i = 0; i < array.length(); i++) {
                segments[i] = BigDecimal.valueOf(array.optDouble(i)).floatValue();
            }
            ret = segments;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Warning: failed to get arc zoom bar segments, " +
                  "use default value");
        }
        return ret;
    }

    /**
     * Reads a whole asset as text and parses it as a JSON object. A missing asset, read failure or
     * parse error all give an empty JSONObject, never null, so failures surface later when callers
     * look up the device key.
     */
    public static JSONObject getAssetConfig(Context context, String jsonFileName) {
        InputStream is = null;
        String jsonConfigString = null;
        try {
            is = context.getAssets().open(jsonFileName);
            jsonConfigString = readStream(is);
        } catch (IOException e) {
            // do nothing
        } finally {
            // Runs on every path, including when open() failed and is is still null.
            Util.closeSilently(is);
        }
        JSONObject json = new JSONObject();
        if (jsonConfigString != null) {
            try {
                // nextValue returns the top-level value; the cast assumes the asset holds an
                // object at its root.
                json = (JSONObject) new JSONTokener(jsonConfigString).nextValue();
            } catch (JSONException e) {
                // do nothing
            }
        }
        return json;
    }

    /**
     * The barcode section itself is required; only the backoff flag inside it is optional.
     */
    public static boolean getBarcodeDetectionBackoff(JSONObject jsonConfig) throws MalformedJsonException, JSONException {
        JSONObject config = jsonConfig.optJSONObject(CONFIG_BARCODE_DETECTION);
        if (config == null) {
            throw new MalformedJsonException("No config found for " + CONFIG_BARCODE_DETECTION);
        }
        if (config.has(CONFIG_BARCODE_DETECTION_BACKOFF)) {
            return config.getBoolean(CONFIG_BARCODE_DETECTION_BACKOFF);
        }
        return false; // Default to false if key not present
    }

    /**
     * Returns the barcode enable flags, one per array element; a missing section or a missing,
     * non-array or empty "enabled" throws MalformedJsonException.
     */
    public static boolean[] getBarcodeDetectionEnabled(JSONObject jsonConfig) throws MalformedJsonException, JSONException {
        JSONObject config = jsonConfig.optJSONObject(CONFIG_BARCODE_DETECTION);
        if (config == null) {
            throw new MalformedJsonException("No config found for " + CONFIG_BARCODE_DETECTION);
        }
        JSONArray enabledJsonArray = config.optJSONArray(CONFIG_BARCODE_DETECTION_ENABLED);
        if (enabledJsonArray != null && enabledJsonArray.length() > 0) {
            boolean[] enabled = new boolean[enabledJsonArray.length()];
            for (int index = 0; index < enabledJsonArray.length(); index++) {
                // getBoolean throws JSONException for an element that is not a boolean, which
                // aborts the whole device parse.
                enabled[index] = enabledJsonArray.getBoolean(index);
            }
            return enabled;
        }
        throw new MalformedJsonException("No valid config found for " + CONFIG_BARCODE_DETECTION_ENABLED + " on " + CONFIG_BARCODE_DETECTION);
    }

    /**
     * Returns the scan intervals from the barcode section; same required-section and non-empty
     * rules as the enable flags.
     */
    public static int[] getBarcodeTimeBetweenScans(JSONObject jsonConfig) throws MalformedJsonException, JSONException {
        JSONObject config = jsonConfig.optJSONObject(CONFIG_BARCODE_DETECTION);
        if (config == null) {
            throw new MalformedJsonException("No config found for " + CONFIG_BARCODE_DETECTION);
        }
        JSONArray timeBetweenScansJsonArray = config.optJSONArray(CONFIG_BARCODE_DETECTION_TIME_BETWEEN_SCANS);
        if (timeBetweenScansJsonArray != null && timeBetweenScansJsonArray.length() > 0) {
            int[] timeBetweenScans = new int[timeBetweenScansJsonArray.length()];
            for (int index = 0; index < timeBetweenScansJsonArray.length(); index++) {
                timeBetweenScans[index] = timeBetweenScansJsonArray.getInt(index);
            }
            return timeBetweenScans;
        }
        throw new MalformedJsonException("No valid config found for " + CONFIG_BARCODE_DETECTION_TIME_BETWEEN_SCANS + " on " + CONFIG_BARCODE_DETECTION);
    }

    /**
     * Looks up a buffer count for the current camera from the holder. Job modes here are 2 dual, 3
     * depth dual, 4 ZSL depth dual and anything else normal; bufferId 1 selects input counts, any
     * other value output counts.
     */
    public static int getBufferCnt(int bufferId, CameraType currentCameraType,
                                    int jobMode) {
        int[] bufferCounts;
        // Example: bufferId 1 with jobMode 3 and camera index 1 returns
        // mDepthDualConfigInputBufferCnt[1].
        boolean bufferDir = (bufferId == 1);
        int jsonIndex = JsonConfig.getJsonIndex(currentCameraType);

        switch (jobMode) {
            case 2: // dual camera
                bufferCounts = mDeviceConfigHolder.mDualConfigOutputBufferCnt;
                if (bufferDir) {
                    bufferCounts = mDeviceConfigHolder.mDualConfigInputBufferCnt;
                }
                break;

            case 3: // depth dual camera
                bufferCounts = mDeviceConfigHolder.mDepthDualConfigOutputBufferCnt;
                if (bufferDir) {
                    bufferCounts = mDeviceConfigHolder.mDepthDualConfigInputBufferCnt;
                }
                break;

            case 4: // zsl depth dual camera
                bufferCounts = mDeviceConfigHolder.mZslDepthDualConfigOutputBufferCnt;
                if (bufferDir) {
                    bufferCounts = mDeviceConfigHolder.mZslDepthDualConfigInputBufferCnt;
                }
                break;

            default:
                bufferCounts = mDeviceConfigHolder.mNormalConfigOutputBufferCnt;
                if (bufferDir) {
                    bufferCounts = mDeviceConfigHolder.mNormalConfigInputBufferCnt;
                }
                break;
        }

        // The array must have an entry at the camera's index; a parsed array shorter than the
        // camera-type list fails here.
        return bufferCounts[jsonIndex];
    }

    /**
     * Reads one buffer count array from the variant section: the job mode picks the config object,
     * bufferId 1 picks "inputBufferCnt" and any other value "outputBufferCnt". readDeviceConfig
     * calls it for modes 1..4 with both directions.
     */
    @SneakyThrows
    public static int[] getBufferCounts(JSONObject config,
                                        int jobMode,
                                        int bufferId) throws MalformedJsonException, JSONException {
        String bufferIndex;
        int[] ret = null;
        switch (jobMode) {
            case 2:
                bufferIndex = "dual-buffer-config";
                break;

            case 3:
                bufferIndex = "depth-dual-buffer-config";
                break;

            case 4:
                bufferIndex = "zsl-depth-dual-buffer-config";
                break;

            default:
                bufferIndex = "buffer-config";
                break;
        }

        JSONObject bufferConfig = null;
        bufferConfig =
            JsonConfig.getVariantConfigs(config).getJSONObject(bufferIndex);
        if (bufferConfig == null) {
            throw new MalformedJsonException(
                "Error: parse buffer count " +
                "for mode:" + jobMode +
                " path:" + bufferId);
        }
        String bufferType = "outputBufferCnt";
        if (bufferId == 1) {
            bufferType = "inputBufferCnt";
        }
        JSONArray counts = bufferConfig.getJSONArray(bufferType);
        if (counts != null && counts.length() > 0) {
            int[] countArray = new int[counts.length()];
            for (int index = 0; index < counts.length(); index++) {
                // optInt stores 0 for non-numeric elements instead of failing.
                countArray[index] = counts.optInt(index);
            }
            ret = countArray;
        } else {
            throw new MalformedJsonException(
                "Error: parse buffer count array " +
                "for mode:" + jobMode +
                " path:" + bufferId);
        }
        return ret;
    }

    /**
     * Returns the position of a camera type in the parsed "camera-type" list; that position
     * indexes every per-camera array in the holder. Example: with the default list [BACK_MAIN,
     * FRONT_MAIN, UNKNOWN], FRONT_MAIN gives 1.
     */
    public static int getJsonIndex(CameraType cameraType) {
        for (int index = 0; index < mDeviceConfigHolder.mCameraTypes.length; index++) {
            if (mDeviceConfigHolder.mCameraTypes[index] == cameraType) {
                return index;
            }
        }
        Log.w(TAG, "getJsonIndex: cameraType=" + cameraType +
                    " falling back to 0");
        // Unlisted camera types read the first camera's values rather than failing.
        return 0;
    }

    /**
     * Required "max-multishot-rate" array converted to floats; a missing key throws JSONException
     * and an empty array MalformedJsonException.
     */
    public static float[] getMaxMultishotRates(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray rates = null;
        rates = config.getJSONArray("max-multishot-rate");
        if (rates != null && rates.length() > 0) {
            float[] rateArray = new float[rates.length()];
            for (int index = 0; index < rates.length(); index++) {
                // A non-numeric element becomes NaN and makes BigDecimal.valueOf throw
                // NumberFormatException, which readDeviceConfig logs and rethrows.
                rateArray[index] = BigDecimal.valueOf(rates.optDouble(index)).floatValue();
            }
            return rateArray;
        } else {
            throw new MalformedJsonException(
                "Error: parse max multishot rate array");
        }
    }

    /**
     * Like getMaxMultishotRates but prefers "max-multishot-rate-lvl-1"; when that key is missing
     * or not an array the base rates are used instead.
     */
    public static float[] getMaxMultishotRatesLvl1(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray rates = null;

        // Fall back to the max-multishot-rate array if the lvl-1 array can't be read
        try {
            rates = config.getJSONArray("max-multishot-rate-lvl-1");
        } catch (JSONException | NumberFormatException e) {
            // This fallback read is outside the try, so a missing base array still throws
            // JSONException.
            rates = config.getJSONArray("max-multishot-rate");
        }

        if (rates == null || rates.length() <= 0) {
            throw new MalformedJsonException(
                    "Error: parse max multishot rate lvl1 array");
        }

        float[] rateArray = new float[rates.length()];
        for (int index = 0; index < rates.length(); index++) {
            rateArray[index] = BigDecimal.valueOf(rates.optDouble(index)).floatValue();
        }
        return rateArray;
    }

    /**
     * A missing section or a non-array value silently yields whatever was parsed so far; empty or
     * non-integer arrays throw MalformedJsonException.
     */
    public static HashMap<String, int[]> getMaxConcurrentJobsByScene(JSONObject jsonConfig) throws MalformedJsonException {
        // Per-scene job counts from the variant section, one count per camera-type index.
        HashMap<String, int[]> maxConcurrentJobsBySceneMap  = new HashMap<>();
        try {
            JSONObject maxConcurrentJobsBySceneConfig =
                    JsonConfig.getVariantConfigs(jsonConfig).getJSONObject(MAX_CONCURRENT_JOBS_BY_SCENE_SETTING_KEY);
            if (maxConcurrentJobsBySceneConfig == null) {
                throw new MalformedJsonException("Error: parse " + MAX_CONCURRENT_JOBS_BY_SCENE_SETTING_KEY);
            } else {
                Iterator<String> iterator = maxConcurrentJobsBySceneConfig.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getJSONArray failing on a non-array value jumps to the outer catch and ends
                    // the loop early.
                    JSONArray jobCountArray = maxConcurrentJobsBySceneConfig.getJSONArray(key);
                    int[] jobCount = null;
                    if (jobCountArray.length() > 0) {
                        jobCount = new int[jobCountArray.length()];
                        for (int index = 0; index < jobCountArray.length(); index++) {
                            try {
                                jobCount[index] = jobCountArray.getInt(index);
                            } catch (JSONException e) {
                                throw new MalformedJsonException(
                                        "Error: parse " + MAX_CONCURRENT_JOBS_BY_SCENE_SETTING_KEY + ", expected integer for job count");
                            }
                        }
                        maxConcurrentJobsBySceneMap.put(key, jobCount);
                    } else {
                        throw new MalformedJsonException(
                                "Error: parse " + MAX_CONCURRENT_JOBS_BY_SCENE_SETTING_KEY +", job count array is empty");
                    }
                }
            }
        } catch (JSONException e) {
        }
        return maxConcurrentJobsBySceneMap;
    }

    /**
     * Maps each key of the variant section's "max-concurrent-jobs-by-mode" object to an integer
     * job count. A missing section, or the first non-integer value, ends parsing and returns
     * whatever was collected so far.
     */
    public static HashMap<String, Integer> getMaxConcurrentJobsByMode(JSONObject jsonConfig) throws MalformedJsonException {
        HashMap<String, Integer> maxConcurrentJobsByModeMap  = new HashMap<>();
        try {
            JSONObject maxConcurrentJobsByModeConfig =
                    JsonConfig.getVariantConfigs(jsonConfig).getJSONObject(MAX_CONCURRENT_JOBS_BY_MODE_SETTING_KEY);
            if (maxConcurrentJobsByModeConfig == null) {
                throw new MalformedJsonException("Error: parse " + MAX_CONCURRENT_JOBS_BY_MODE_SETTING_KEY);
            } else {
                Iterator<String> iterator = maxConcurrentJobsByModeConfig.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int mode = maxConcurrentJobsByModeConfig.getInt(key);
                    maxConcurrentJobsByModeMap.put(key, mode);
                }
            }
        } catch (JSONException e) {
        }
        return maxConcurrentJobsByModeMap;
    }

    /**
     * Same rules as getMaxConcurrentJobsByMode for the "max-concurrent-slip" object: missing
     * section gives an empty map, a non-integer value stops parsing early.
     */
    public static HashMap<String, Integer> getMaxSlipMap(JSONObject jsonConfig) throws MalformedJsonException {
        HashMap<String, Integer> maxSlipMap  = new HashMap<>();
        try {
            JSONObject maxSlipConfig =
                    JsonConfig.getVariantConfigs(jsonConfig).getJSONObject(MAX_CONCURRENT_SLIP_SETTING_KEY);
            if (maxSlipConfig == null) {
                throw new MalformedJsonException("Error: parse " + MAX_CONCURRENT_SLIP_SETTING_KEY);
            } else {
                Iterator<String> iterator = maxSlipConfig.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int slip = maxSlipConfig.getInt(key);
                    maxSlipMap.put(key, slip);
                }
            }
        } catch (JSONException e) {
        }
        return maxSlipMap;
    }


    /**
     * remosaic-config must exist (getJSONObject throws otherwise), but the estimate key inside it
     * is optional and defaults to 5000.
     */
    public static long getNonSingleSessionRemosaicEstimate(
            JSONObject config) throws JSONException {
        final String NON_SINGLE_SESSION_REMOSAIC_ESTIMATE =
                "non-single-session-remosaic-estimate";
        return config.getJSONObject(CONFIG_REMOSAIC).optLong(
                NON_SINGLE_SESSION_REMOSAIC_ESTIMATE, 5000);
    }

    /**
     * Optional top-level ratio; absent or non-numeric values give 10.0.
     */
    public static float getNonBasicModesMaxZoomRatio(JSONObject config) {
        final String NON_BASIC_MODES_MAX_ZOOM_RATIO =
                "non-basic-modes-max-zoom-ratio";
        return (float) config.optDouble(NON_BASIC_MODES_MAX_ZOOM_RATIO, 10.0);
    }

    /**
     * Optional flag; absent gives false, a present non-boolean throws JSONException.
     */
    public static boolean getUseAppShutterControl(JSONObject config) throws JSONException {
        if (config.has(USE_APP_SHUTTER_CONTROL)) {
            return config.getBoolean(USE_APP_SHUTTER_CONTROL);
        }
        return false;
    }

    /**
     * -1 marks "not configured" when the key is absent.
     */
    public static long getEngineMfnrEstimate(JSONObject config) throws JSONException {
        if (config.has(ENGINE_MFNR_ESTIMATE)) {
            return config.getLong(ENGINE_MFNR_ESTIMATE);
        }
        return -1;
    }

    /**
     * Returns the per-camera job count array for a job mode from the variant section's
     * "max-concurrent-jobs" object, using the same 1..6 numbering as getMaxJobsCnt(int). Mode 0 or
     * above 6 throws IllegalArgumentException; an empty section or empty array throws
     * MalformedJsonException.
     */
    @SneakyThrows
    public static int[] getJobCount(JSONObject config, int jobMode) throws MalformedJsonException, JSONException {
        JSONObject jobCountByMode = null;
        // getJSONObject throws JSONException when the section is missing, so the null half of the
        // check below never applies.
        jobCountByMode =
            JsonConfig.getVariantConfigs(config).getJSONObject(MAX_CONCURRENT_JOBS_SETTING_KEY);
        if (jobCountByMode != null && jobCountByMode.length() > 0) {
            String jobConfig = "";
            int[] countArray = null;
            switch (jobMode) {
                case 1:
                    jobConfig = JOBS_CONFIG_SINGLE_MODE;
                    break;

                case 2:
                    jobConfig = JOBS_CONFIG_SINGLE_NORMAL_MODE;
                    break;

                case 3:
                    jobConfig = JOBS_CONFIG_SINGLE_SPECIAL_MODE;
                    break;

                case 4:
                    jobConfig = JOBS_CONFIG_SINGLE_SLIP_MODE;
                    break;

                case 5:
                    jobConfig = JOBS_CONFIG_DUAL_MODE;
                    break;

                case 6:
                    jobConfig = JOBS_CONFIG_DUAL_DEPTH_MODE;
                    break;
            }

            // The empty-string initial value marks a job mode that matched no case.
            if (jobConfig.isEmpty()) {
                throw new IllegalArgumentException("Error: wrong job mode");
            }

            JSONArray arrayConfig = jobCountByMode.getJSONArray(jobConfig);
            if (arrayConfig != null && arrayConfig.length() > 0) {
                countArray = new int[arrayConfig.length()];
                for (int index = 0; index < arrayConfig.length(); index++) {
                    // optInt stores 0 for non-numeric elements.
                    countArray[index] = arrayConfig.optInt(index);
                }
                return countArray;
            } else {
                throw new MalformedJsonException("Error: parse " + jobConfig);
            }
        }
        throw new MalformedJsonException("Error: parse " +
                                          MAX_CONCURRENT_JOBS_SETTING_KEY);
    }

    /**
     * Parses "zoom-override-single-slip" into one list per camera id, each holding [min, max,
     * jobCount] triples. Example: [[[1.5, 3.0, 4]], []] gives camera 0 one override from 1.5x to
     * 3.0x with 4 jobs and camera 1 none.
     */
    public static ArrayList<ArrayList<JsonConfig.ZoomOverride>> getZoomOverrideJobCount(
            JSONObject jsonConfig) throws MalformedJsonException, JSONException {
        final String SINGLE_ZOOM_SLIP_SETTING_KEY = "zoom-override-single-slip";

        int zoom_level = 0, over_ride_job_cnt = 0;
        float min = 0, max = 0;

        JSONObject jsonObject =
                JsonConfig.getVariantConfigs(jsonConfig).getJSONObject(MAX_CONCURRENT_JOBS_SETTING_KEY);
        if (jsonObject.length() > 0) {
            JSONArray zoomJobs = jsonObject.getJSONArray(SINGLE_ZOOM_SLIP_SETTING_KEY);

            if (zoomJobs.length() <= 0) {
                throw new MalformedJsonException("Error: parse " + SINGLE_ZOOM_SLIP_SETTING_KEY);
            }

            ArrayList<ArrayList<JsonConfig.ZoomOverride>> zoomOverrideList = new ArrayList<>();

            for (zoom_level = 0; zoom_level < zoomJobs.length(); zoom_level++) {
                ArrayList<JsonConfig.ZoomOverride> zoomOverride = new ArrayList<>();
                JSONArray camZoomLevel = zoomJobs.getJSONArray(zoom_level);
                // An empty camera entry still adds an empty list below, which keeps later cameras
                // at their id positions.
                if (camZoomLevel.length() != 0) {
                    for (int maxOverRideIndex = 0; maxOverRideIndex < camZoomLevel.length();
                         maxOverRideIndex++) {
                        JSONArray overRideJobCount = camZoomLevel.getJSONArray(maxOverRideIndex);
                        // Empty triples are skipped; a non-empty entry with fewer than three
                        // elements throws JSONException on the missing index.
                        if (overRideJobCount.length() != 0) {
                            min = (float) overRideJobCount.getDouble(0);
                            max = (float) overRideJobCount.getDouble(1);
                            over_ride_job_cnt = overRideJobCount.getInt(2);
                            zoomOverride.add(new JsonConfig.ZoomOverride(min, max, over_ride_job_cnt));
                        }
                    }
                }
                zoomOverrideList.add(zoomOverride);
            }
            return zoomOverrideList;
        }
        throw new MalformedJsonException("Error: parse " + MAX_CONCURRENT_JOBS_SETTING_KEY);
    }


    /**
     * Required top-level count that must be at least 1; absence or values below 1 throw
     * MalformedJsonException.
     */
    public static int getPhysicalCameraCount(JSONObject config)
            throws MalformedJsonException, JSONException {
        final String PHYSICAL_CAM_COUNT = "physical-camera-count";
        if (config.has(PHYSICAL_CAM_COUNT)) {
            int cameraCount = config.getInt(PHYSICAL_CAM_COUNT);
            if (cameraCount < 1) {
                throw new MalformedJsonException(
                        "Error: physical camera count ");
            }
            return cameraCount;
        }
        throw new MalformedJsonException("Error: physical camera count ");
    }

    /**
     * Returns the current camera's preview frame rate for modes 1..5 (default, level 1, level 2,
     * depth, motion); any other mode returns 0.
     */
    public static int getPreviewFps(int previewFpsMode,
            CameraType currentCameraType) {
        int fps = 0;
        int[] rates = null;
        switch (previewFpsMode) {
            case 1: // default limit
                rates = mDeviceConfigHolder.mPreviewRateLimitDefault;
                break;
            case 2: // limit level 1
                rates = mDeviceConfigHolder.mPreviewRateLimitLvl1;
                break;
            case 3: // limit level 2
                rates = mDeviceConfigHolder.mPreviewRateLimitLvl2;
                break;
            case 4: // depth limit
                rates = mDeviceConfigHolder.mPreviewRateDepthLimit;
                break;
            case 5: // motion limit
                rates = mDeviceConfigHolder.mPreviewRateMotionLimit;
                break;
            default:
                return fps;
        }

        int index = getJsonIndex(currentCameraType);
        // The chosen array must have an entry at the camera's index.
        fps = rates[index];
        return fps;
    }

    /**
     * Returns the "skipPattern" array from the variant section's "fullframe-config" object; a
     * missing section or key throws JSONException and an empty pattern MalformedJsonException.
     */
    public static int[] getFullFrameConfig(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONObject ffConfig = null;
        String ffIndex = "fullframe-config";
        ffConfig = JsonConfig.getVariantConfigs(config).getJSONObject(ffIndex);
        if (ffConfig == null) {
            throw new MalformedJsonException(
                "Error: parse full frame config");
        }
        ffIndex = "skipPattern";
        JSONArray pattern = ffConfig.getJSONArray(ffIndex);
        if (pattern != null && pattern.length() > 0) {
            int[] skipPattern = new int[pattern.length()];
            for (int index = 0; index < pattern.length(); index++) {
                // optInt stores 0 for non-numeric elements.
                skipPattern[index] = pattern.optInt(index);
            }
            return skipPattern;
        }
        throw new MalformedJsonException(
            "Error: parse full frame config skip pattern");
    }


    /**
     * Converts "camera-type" names to CameraType values; their order defines the index used by
     * every per-camera array. An unknown name makes valueOf throw IllegalArgumentException.
     */
    public static CameraType[] getCameraTypes(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray types = config.getJSONArray("camera-type");
        if (types != null && types.length() > 0) {
            CameraType[] cameraTypeArray = new CameraType[types.length()];
            for (int index = 0; index < types.length(); index++) {
                cameraTypeArray[index] = CameraType.valueOf(types.getString(index));
            }
            return cameraTypeArray;
        }
        throw new MalformedJsonException("Error: parse Camera Type array");
    }

    /**
     * Parses "camera-mapping" into one CameraMapping per entry: required non-empty "sensor-name",
     * optional "sensor-name-override", optional "physical-role" and optional "virtual" flag.
     */
    public static JsonConfig.CameraMapping[] getCameraMappings(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray mappings = config.getJSONArray("camera-mapping");
        if (mappings != null && mappings.length() > 0) {
            JsonConfig.CameraMapping[] mappingsArray = new JsonConfig.CameraMapping[mappings.length()];
            for (int mapIdx = 0; mapIdx < mappings.length(); mapIdx++) {
                JSONObject mappingJson = mappings.getJSONObject(mapIdx);

                boolean isVirtual = false;
                JSONArray sensorArray = mappingJson.getJSONArray("sensor-name");
                String[] sensorMappings = null;
                if (sensorArray != null && sensorArray.length() > 0) {
                    sensorMappings = new String[sensorArray.length()];
                    for (int index = 0; index < sensorArray.length(); index++) {
                        sensorMappings[index] = sensorArray.getString(index);
                    }
                } else {
                    throw new MalformedJsonException(
                        "Error: parse Camera Mapping array");
                }

                String[] sensorOverrideMappings = null;
                JSONArray sensorNameArray = mappingJson.optJSONArray("sensor-name-override");
                // Overrides are used only when they match the sensor list in length; any other
                // length is dropped silently and leaves the field null.
                if (sensorNameArray != null &&
                        sensorNameArray.length() == sensorArray.length()) {
                    sensorOverrideMappings = new String[sensorNameArray.length()];
                    for (int index = 0; index < sensorNameArray.length(); index++) {
                        sensorOverrideMappings[index] = sensorNameArray.getString(index);
                    }
                }

                EnumMap<SettingsManager.PhysicalRole, CameraType> roleMapping = null;
                JSONObject physicalRolesJson = mappingJson.optJSONObject("physical-role");
                if (physicalRolesJson != null && physicalRolesJson.length() > 0) {
                    roleMapping = new EnumMap<SettingsManager.PhysicalRole, CameraType>(
                            SettingsManager.PhysicalRole.class);
                    // Every PhysicalRole constant must be present in the object, otherwise
                    // getString throws JSONException; each value must be a CameraType name.
                    for (SettingsManager.PhysicalRole role : SettingsManager.PhysicalRole.values()) {
                        roleMapping.put(role,CameraType.valueOf(
                                physicalRolesJson.getString(role.name())));
                    }
                }

                // Missing or non-boolean "virtual" means a non-virtual camera.
                isVirtual = mappingJson.optBoolean("virtual", false);

                mappingsArray[mapIdx] = new JsonConfig.CameraMapping(sensorMappings, sensorOverrideMappings, roleMapping, isVirtual);
            }
            return mappingsArray;
        }
        throw new MalformedJsonException(
                "Error: parse Camera Mapping array");
    }

    /**
     * Config for platform Zsl disable.
     */
    private static final String DISABLE_APP_ZSL_SCENES = "disable-app-zsl-on-scenes";

    /**
     * A scene keeps app ZSL unless the disable set lists "ALL_SCENES" or the scene's own name.
     */
    public static boolean isAppZslSupportedByScene(Mcf.SceneMode sceneMode) {
        return !mDeviceConfigHolder.mDisableAppZslScenes.contains("ALL_SCENES")
                && !mDeviceConfigHolder.mDisableAppZslScenes.contains(sceneMode.toString());
    }

    /**
     * Required non-empty array of scene names on which app ZSL is off; absence throws
     * JSONException and an empty array MalformedJsonException.
     */
    public static HashSet getDisableAppZSLScenes(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray zslOffScenes = config.getJSONArray(DISABLE_APP_ZSL_SCENES);
        if (zslOffScenes != null && zslOffScenes.length() > 0) {
            HashSet<String> zslOffScenesArray = new HashSet<>();
            for (int index = 0; index < zslOffScenes.length(); index++) {
                zslOffScenesArray.add(zslOffScenes.optString(index));
            }
            return zslOffScenesArray;
        }
        throw new MalformedJsonException("Error: parse " +
                "Disable App Zsl On Scenes Config array");
    }

    /**
     * Config for platform Zsl disable.
     */
    private static final String DISABLE_HAL_ZSL_MODES = "disable-hal-zsl-on-modes";

    /**
     * Config for platform HAL Zsl enable.
     */
    private static final String CUSTOMIZED_HAL_ZSL_MODES = "customized-hal-zsl-on-modes";

    /**
     * Config for core raw stream modes
     */
    private static final String CORE_RAW_STREAM_MODES = "core-raw-stream-modes";

    /**
     * Config for extra raw stream modes
     */
    private static final String EXTRA_RAW_STREAM_MODES = "extra-raw-stream-modes";

    /**
     * Config for Early Reproc Scenes.
     */
    private static final String EARLY_REPROC_SCENES = "early-reproc-scenes";

    /**
     * Presence is tested on, and the array is read from, the variant section. A key that exists
     * only in the base is still found when the variant is absent, because the variant lookup then
     * falls back to the base.
     */
    public static HashSet getDisableHalZSLModes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        // getVariantConfigs runs twice here, each time recomputing the RAM key; both calls yield
        // the same object for a fixed device.
        if (!JsonConfig.getVariantConfigs(config).has(DISABLE_HAL_ZSL_MODES)) {
            return resultSet;
        }
        JSONArray zslOffModes =
            JsonConfig.getVariantConfigs(config).getJSONArray(DISABLE_HAL_ZSL_MODES);
        if (zslOffModes != null && zslOffModes.length() > 0) {
            for (int index = 0; index < zslOffModes.length(); index++) {
                resultSet.add(zslOffModes.optString(index));
            }
            return resultSet;
        }
        throw new MalformedJsonException("Error: parse " +
                "Disable Hal Zsl On Modes Config array");
    }

    /**
     * Optional top-level mode list; absent gives an empty set, present but empty throws
     * MalformedJsonException.
     */
    public static HashSet getCustomizedHalZSLModes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!config.has(CUSTOMIZED_HAL_ZSL_MODES)) {
            return resultSet;
        }
        JSONArray zslModesJSONArray = config.getJSONArray(CUSTOMIZED_HAL_ZSL_MODES);
        if (zslModesJSONArray != null && zslModesJSONArray.length() > 0) {
            for (int index = 0; index < zslModesJSONArray.length(); index++) {
                resultSet.add(zslModesJSONArray.optString(index));
            }
            return resultSet;
        }
        throw new MalformedJsonException("Error: parse " +
                "Customized Hal Zsl");
    }

    /**
     * Absent key means the three modes in DEFAULT_CORE_RAW_STREAM_MODES; present but empty throws
     * MalformedJsonException.
     */
    public static HashSet getCoreRawStreamModes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!config.has(CORE_RAW_STREAM_MODES)) {
            resultSet.addAll(Arrays.asList(DEFAULT_CORE_RAW_STREAM_MODES));
            return resultSet;
        }
        JSONArray coreRawStreamJSONArray = config.getJSONArray(CORE_RAW_STREAM_MODES);
        if (coreRawStreamJSONArray != null && coreRawStreamJSONArray.length() > 0) {
            for (int index = 0; index < coreRawStreamJSONArray.length(); index++) {
                resultSet.add(coreRawStreamJSONArray.optString(index));
            }
            return resultSet;
        }
        throw new MalformedJsonException("Error: parse " +
                "Core Raw Stream Modes Config array");
    }


    /**
     * Optional mode list; absent gives an empty set, present but empty throws.
     */
    public static HashSet getExtraRawStreamModes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!config.has(EXTRA_RAW_STREAM_MODES)) {
            return resultSet;
        }
        JSONArray extraRawStreamJSONArray = config.getJSONArray(EXTRA_RAW_STREAM_MODES);
        if (extraRawStreamJSONArray != null && extraRawStreamJSONArray.length() > 0) {
            for (int index = 0; index < extraRawStreamJSONArray.length(); index++) {
                resultSet.add(extraRawStreamJSONArray.optString(index));
            }
            return resultSet;
        }
        throw new MalformedJsonException("Error: parse " +
                "Extra Raw Stream Modes Config array");
    }

    /**
     * Optional scene list with the same absent/empty rules as the other mode sets.
     */
    public static HashSet getEarlyReprocScenes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!config.has(EARLY_REPROC_SCENES)) {
            return resultSet;
        }
        JSONArray earlyReprocJSONArray = config.getJSONArray(EARLY_REPROC_SCENES);
        if (earlyReprocJSONArray != null && earlyReprocJSONArray.length() > 0) {
            for (int index = 0; index < earlyReprocJSONArray.length(); index++) {
                resultSet.add(earlyReprocJSONArray.optString(index));
            }
            return resultSet;
        }
        throw new MalformedJsonException("Error: parse " +
                                         "Early Reproc Scenes Config array");
    }

    /**
     * Optional list of mode names; absent gives an empty set, present but empty throws
     * MalformedJsonException.
     */
    public static HashSet getMcfSlowCaptureModes(JSONObject config)
            throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!config.has(MCF_SLOW_CAPTURE_MODES)) {
            return resultSet;
        }
        JSONArray modesJSONArray = config.getJSONArray(MCF_SLOW_CAPTURE_MODES);
        if (modesJSONArray == null || modesJSONArray.length() <= 0) {
            throw new MalformedJsonException("Error: parse " +
                                             "Disable Zsl On Scenes Config array");
        }
        for (int index = 0; index < modesJSONArray.length(); index++) {
            resultSet.add(modesJSONArray.optString(index));
        }
        return resultSet;
    }

    /**
     * Required non-empty array from the variant section, so RAM variants can supply their own
     * memory margins.
     */
    public static int[] getExtraFreeMemSizeVals(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray memValues =
            JsonConfig.getVariantConfigs(config).getJSONArray("extra-free-mem-size-mb");
        if (memValues != null && memValues.length() > 0) {
            int[] memValArray = new int[memValues.length()];
            for (int index = 0; index < memValues.length(); index++) {
                memValArray[index] = memValues.optInt(index);
            }
            return memValArray;
        }
        throw new MalformedJsonException(
                "Error: parse extra-free-mem-size-mb array");
    }

    /**
     * Required non-empty array from the variant section; elements that are not numbers become 0
     * through optInt.
     */
    public static int[] getLowMemKillSizeVals(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray memValues =
            JsonConfig.getVariantConfigs(config).getJSONArray("lowmem-kill-size-mb");
        if (memValues != null && memValues.length() > 0) {
            int[] memValArray = new int[memValues.length()];
            for (int index = 0; index < memValues.length(); index++) {
                memValArray[index] = memValues.optInt(index);
            }
            return memValArray;
        }
        throw new MalformedJsonException(
                "Error: parse lowmem-kill-size-mb array");
    }

    /**
     * Returns null when the key is absent, so callers can tell "not configured" from an empty
     * string.
     */
    public static String getStarTrailsLib(JSONObject config) {
        String starTrailslib = null;

        if (config.has(CONFIG_STAR_TRAILS_LIB)) {
            starTrailslib = config.optString(CONFIG_STAR_TRAILS_LIB);
        }

        return starTrailslib;
    }

    /**
     * Required non-empty array of flag names; setGrallocUsageFlags later copies it, so a null here
     * is never passed on.
     */
    public static String[] getGrallocUsageFlags(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray flags = config.getJSONArray("gralloc-usage-flags");
        if (flags != null && flags.length() > 0) {
            String[] flagArray = new String[flags.length()];
            for (int index = 0; index < flags.length(); index++) {
                flagArray[index] = flags.optString(index);
            }
            return flagArray;
        }
        throw new MalformedJsonException(
                "Error: parse gralloc usage flags");
    }

    /**
     * Required per-camera boolean array; optBoolean turns non-boolean elements into false.
     */
    public static boolean[] getUseHighResolutionOutput(JSONObject config)
            throws MalformedJsonException, JSONException {
        JSONArray config_bool_array = config.getJSONArray("high-resolution-output");
        if (config_bool_array == null || config_bool_array.length() <= 0) {
            throw new MalformedJsonException(
                "Error: parse Use High Resolution Output array");
        }

        boolean[] useHighRes = new boolean[config_bool_array.length()];
        for (int index = 0; index < config_bool_array.length(); index++) {
            useHighRes[index] = config_bool_array.optBoolean(index);
        }
        return useHighRes;
    }

    /**
     * Same rules as getUseHighResolutionOutput for the "hq-preview" array.
     */
    public static boolean[] getUseHQPreview(JSONObject config) throws MalformedJsonException, JSONException {
        JSONArray config_bool_array = config.getJSONArray("hq-preview");
        if (config_bool_array == null || config_bool_array.length() <= 0) {
            throw new MalformedJsonException(
                    "Error: parse Use HQ-Preview array");
        }

        boolean[] useHQPreview = new boolean[config_bool_array.length()];
        for (int index = 0; index < config_bool_array.length(); index++) {
            useHQPreview[index] = config_bool_array.optBoolean(index);
        }
        return useHQPreview;

    }

    /**
     * Required per-camera boolean array; a missing key throws JSONException before the length
     * check.
     */
    public static boolean[] getUseCustomNoiseReduction(JSONObject config) throws MalformedJsonException, JSONException {
        JSONArray config_bool_array = config.getJSONArray("custom-noise-reduction");
        if (config_bool_array.length() <= 0) {
            throw new MalformedJsonException(
                    "Error: parse Custom Noise Reduction array");
        }

        boolean[] useCustomNoiseReduction = new boolean[config_bool_array.length()];
        for (int index = 0; index < config_bool_array.length(); index++) {
            useCustomNoiseReduction[index] = config_bool_array.optBoolean(index);
        }
        return useCustomNoiseReduction;
    }

    /**
     * Returns the "platform" string inside "scene-detection", or "none" when either is missing.
     */
    public static String getSceneDetectionPlatform(JSONObject config) throws JSONException {
        if (config.has("scene-detection")) {
            JSONObject sceneDetectionConfig = config.getJSONObject("scene-detection");
            if (sceneDetectionConfig.has("platform")) {
                return sceneDetectionConfig.getString("platform");
            }
        }
        return "none";
    }

    /**
     * Config for skin tone detection.
     */
    private static final String SKIN_TONE = "skin-tone-detection";

    /**
     * get skin tone detection enabled.
     */
    public static boolean getSkinToneDetectionEnabled(JSONObject config) throws JSONException {
        // False unless skin-tone-detection exists and holds an "enabled" key; a non-boolean value
        // throws JSONException.
        if (config.has(SKIN_TONE)) {
            JSONObject skinToneConfig = config.getJSONObject(SKIN_TONE);
            if (skinToneConfig.has("enabled")) {
                return skinToneConfig.getBoolean("enabled");
            }
        }

        return false;
    }

    /**
     * get skin tone detection mapping.
     */
    public static HashMap<String, SkinToneDetection.SkinTone> getSkinToneDetectionMapping(String type, JSONObject config) throws JSONException {
        // Builds key to SkinTone for one sub-object (country or SKU mapping) of
        // skin-tone-detection. Values that name no SkinTone constant become NONE, and NONE entries
        // are left out, so the map holds only real tones.
        SkinToneDetection.SkinTone defaultSkinTone = SkinToneDetection.SkinTone.NONE;
        HashMap<String, SkinToneDetection.SkinTone> skinToneMapping = new HashMap<>();
        if (config.has(SKIN_TONE)) {
            JSONObject skinToneConfig = config.getJSONObject(SKIN_TONE);
            if (skinToneConfig.has(type)) {
                JSONObject countryMapping = skinToneConfig.getJSONObject(type);
                Iterator<String> iterator = countryMapping.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString throws for keys whose value is not a string, which aborts
                    // readDeviceConfig.
                    String tone = countryMapping.getString(key);

                    SkinToneDetection.SkinTone skinTone = SkinToneDetection.SkinTone.NONE;
                    try {
                        skinTone = SkinToneDetection.SkinTone.valueOf(tone);
                    } catch (Exception e) {
                        skinTone = defaultSkinTone;
                    }
                    if (skinTone != defaultSkinTone) {
                        skinToneMapping.put(key, skinTone);
                    }
                }
            }
        }

        return skinToneMapping;
    }


    private static final String FLASH_COLOR = "color";
    private static final String FLASH_COLOR_DEFAULT = "#FFFFFFFF";
    private static final String FLASH_ALPHA = "alpha";
    private static final float FLASH_ALPHA_DEFAULT = 1.0f;
    private static final String FLASH_TORCH_ENABLE = "flash_torch_enable";
    private static final boolean DEFAULT_TORCH_ENABLE = false;
    private static final String FLASH_LUX_RANGE = "lux_range";
    private static final String FLASH_SOFTWARE = "software_flash";
    private static final String FLASH_CCT_COLOR = "cct-color";

    /**
     * Returns the software flash color; the software_flash section must exist, and an empty or
     * missing color gives opaque white "#FFFFFFFF".
     */
    public static String getFlashColor(JSONObject config) throws JSONException {
        // getJSONObject throws JSONException when the section is missing, which readDeviceConfig's
        // iq branch logs without failing.
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig == null) {
            Log.e(TAG, "getFlashColor: can't find software flash tag");
            return FLASH_COLOR_DEFAULT;
        }
        String color = flashConfig.optString(FLASH_COLOR);
        if (color.length() == 0) {
            return FLASH_COLOR_DEFAULT;
        }
        return color;
    }

    /**
     * Returns the software flash alpha, 1.0 when the key is empty or missing; a non-numeric string
     * makes parseFloat throw NumberFormatException.
     */
    public static float getFlashAlpha(JSONObject config) throws JSONException {
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig == null) {
            Log.e(TAG, "getFlashAlpha: can't find software flash tag");
            return FLASH_ALPHA_DEFAULT;
        }
        String alpha = flashConfig.optString(FLASH_ALPHA);
        if (alpha.length() == 0) {
            return FLASH_ALPHA_DEFAULT;
        }
        return Float.parseFloat(alpha);
    }

    /**
     * Missing key gives false; optBoolean also turns a non-boolean value into false.
     */
    public static boolean getFlashTorchEnable(JSONObject config) throws JSONException {
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig == null) {
            Log.e(TAG, "getFlashTorchEnable: can't find software flash tag");
            return DEFAULT_TORCH_ENABLE;
        }

        if (flashConfig.has(FLASH_TORCH_ENABLE)) {
            return flashConfig.optBoolean(FLASH_TORCH_ENABLE);
        }
        return DEFAULT_TORCH_ENABLE;
    }

    /**
     * Returns the two-element lux range, defaulting to {10, 20}; each configured element is parsed
     * from its string form with parseFloat.
     */
    public static float[] getFlashLuxRange(JSONObject config) throws JSONException {
        float[] luxRangeArray = { 10.0f, 20.0f };
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig == null) {
            Log.e(TAG, "getFlashLuxRange: can't find software flash tag");
            return luxRangeArray;
        }

        JSONArray luxRangeJsonArray = new JSONArray();
        if (flashConfig.has(FLASH_LUX_RANGE)) {
            luxRangeJsonArray = flashConfig.getJSONArray(FLASH_LUX_RANGE);
        }
        if (luxRangeJsonArray != null && luxRangeJsonArray.length() > 0) {
            for (int index = 0; index < luxRangeJsonArray.length(); index++) {
                // Elements overwrite the defaults by position, so a one-element array replaces
                // only the lower bound.
                luxRangeArray[index] = Float.parseFloat(luxRangeJsonArray.optString(index));
            }
            return luxRangeArray;
        }
        return luxRangeArray;
    }

    /**
     * Returns the raw CCT color table string, or an empty string when the key is absent.
     */
    public static String getCctFlashColorTableString(JSONObject config) throws JSONException {
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig == null) {
            return "";
        }
        return flashConfig.optString(FLASH_CCT_COLOR);
    }

    private static final String PANO_EXP_ADJUSTMENT = "pano_exp_adjustment";
    private static final float PANO_EXP_ADJUSTMENT_DEFAULT = 0.0f;
    private static final String PANO_MAX_GAIN  = "pano_max_gain";
    private static final float PANO_MAX_GAIN_DEFAULT = 256.0f;
    private static final String PANO_NOISE_REDUCTION_LEVEL = "pano_noise_reduction_level";
    private static final int PANO_NOISE_REDUCTION_LEVEL_DEFAULT = 0;
    private static final String PANO_ROTATION_RATIO = "rotation_ratio";
    private static final double PANO_ROTATION_RATIO_DEFAULT = 0.96;


    /**
     * Returns panorama exposure adjustment, or 0.0 when the section or key is missing or the value
     * is not numeric.
     */
    public static float getPanoExpAdjustment(JSONObject config) {
        if (config.has(CONFIG_PANORAMA)) {
            try {
                JSONObject scaleConfig = config.getJSONObject(CONFIG_PANORAMA);
                return BigDecimal.valueOf(scaleConfig.
                        getDouble(PANO_EXP_ADJUSTMENT)).floatValue();
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "Failed to get panorama exposure adjustment, use default: " +
                        PANO_EXP_ADJUSTMENT_DEFAULT + "f");
            }
        }
        return PANO_EXP_ADJUSTMENT_DEFAULT;
    }

    /**
     * Returns panorama max gain, or 256.0 when the section or key is missing; the warning is
     * logged only when the section existed.
     */
    public static float getPanoMaxGain(JSONObject config) {
        if (config.has(CONFIG_PANORAMA)) {
            try {
                JSONObject scaleConfig = config.getJSONObject(CONFIG_PANORAMA);
                return BigDecimal.valueOf(scaleConfig.
                        getDouble(PANO_MAX_GAIN)).floatValue();
            } catch (JSONException e) {
                // do nothing
            }
            Log.e(TAG, "Failed to get panorama max gain, use default: " + PANO_MAX_GAIN_DEFAULT + "f");
        }
        return PANO_MAX_GAIN_DEFAULT;
    }

    /**
     * Returns panorama noise reduction level, or 0 when missing or not an integer.
     */
    public static int getPanoNoiseReductionLevel(JSONObject config) {
        if (config.has(CONFIG_PANORAMA)) {
            try {
                JSONObject scaleConfig = config.getJSONObject(CONFIG_PANORAMA);
                return  scaleConfig.getInt(PANO_NOISE_REDUCTION_LEVEL);
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "Failed to get panorama noise reduction level, use default: " +
                                    PANO_NOISE_REDUCTION_LEVEL_DEFAULT);
            }
        }
        return PANO_NOISE_REDUCTION_LEVEL_DEFAULT;
    }

    /**
     * Returns panorama rotation ratio, or 0.96 when missing or not numeric.
     */
    public static double getPanoRotationRatio(JSONObject config) {
        if (config.has(CONFIG_PANORAMA)) {
            try {
                JSONObject panoConfig = config.getJSONObject(CONFIG_PANORAMA);
                return panoConfig.getDouble(PANO_ROTATION_RATIO);
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "Failed to get panorama rotation ratio value, use default: " + PANO_ROTATION_RATIO_DEFAULT);
            }
        }
        return PANO_ROTATION_RATIO_DEFAULT;
    }

    private static final String CONFIG_SUPER_SLOW_MOTION_LOW_LIGHT_THRESHOLD = "super-slow-motion-low-light-threshold";
    private static final int SUPER_SLOW_MOTION_LOW_LIGHT_THRESHOLD_DEFAULT = 200; // default lux value
    /**
     * Optional lux threshold; absent or non-numeric values give 200.
     */
    public static int getSuperSlowMotionLowLightThreshold(JSONObject config) {
        return config.optInt(CONFIG_SUPER_SLOW_MOTION_LOW_LIGHT_THRESHOLD,
                SUPER_SLOW_MOTION_LOW_LIGHT_THRESHOLD_DEFAULT);
    }

    private static final String SUPER_SLOW_MOTION_LIB = "super-slow-motion-lib";
    /**
     * Returns null when absent, matching getStarTrailsLib.
     */
    public static String getSuperSlowMotionLib(JSONObject config) {
        String superSlowMotionlib = null;
        if (config.has(SUPER_SLOW_MOTION_LIB)) {
            superSlowMotionlib = config.optString(SUPER_SLOW_MOTION_LIB);
        }
        return superSlowMotionlib;
    }

    private static final String SLIDE_SCAN_CONFIGS = "slide-scan-configs";
    private static final float[] SLIDE_SCAN_CONFIGS_DEFAULT = {75.0f};
    /**
     * Returns the configured floats, or {75.0f} when the key is absent or any element is not
     * numeric; a present empty array yields an empty result.
     */
    public static float[] getSlideScanConfigs(JSONObject config) throws JSONException {
        if (!config.has(SLIDE_SCAN_CONFIGS)) {
            return SLIDE_SCAN_CONFIGS_DEFAULT;
        }
        JSONArray scaleConfig = config.getJSONArray(SLIDE_SCAN_CONFIGS);
        // Sized from the config, so the result can be longer or shorter than the one-element
        // default.
        float[] scale = new float[scaleConfig.length()];
        try {
            for (int i = 0; i < scaleConfig.length(); i++) {
                scale[i] = BigDecimal.valueOf(scaleConfig.optDouble(i)).floatValue();
            }
            return scale;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Warning: failed to get slide scan config, use default value");
        }
        return SLIDE_SCAN_CONFIGS_DEFAULT;
    }

    /**
     * Returns the first two values of "super-remosaic"; a missing key or fewer than two elements
     * gives {-1, -1}, and extra elements are ignored.
     */
    public static float[] getSuperRemosaicSettings(JSONObject config) {
        final String SUPER_REMOSAIC = "super-remosaic";
        try {
            JSONArray remosaicSettings = config.getJSONArray(SUPER_REMOSAIC);
            if (remosaicSettings.length() <= 1) {
                return new float[] { -1.0f, -1.0f };
            }
            return new float[] {
                (float) remosaicSettings.getDouble(0),
                (float) remosaicSettings.getDouble(1)
            };
        } catch (JSONException e) {
            Log.w(TAG, "bad read of '" + SUPER_REMOSAIC + "'" + " in config_device.");
        }
        return new float[] { -1.0f, -1.0f };
    }

    /**
     * Tag for motoflash tuning enable config
     */
    private static final String MOTOFLASH_TUNING_ENABLE_TAG = "motoflash-tuning-enable";

    /**
     * Returns per-camera flags, or null when the key is missing or not an array; a present empty
     * array throws MalformedJsonException, which is not caught here.
     */
    public static boolean[] getMotoFlashTuningEnable(JSONObject config) throws MalformedJsonException {
        boolean[] motoFlashTuningEnable = null;
        try {
            JSONArray array = config.getJSONArray(MOTOFLASH_TUNING_ENABLE_TAG);
            if (array != null && array.length() > 0) {
                motoFlashTuningEnable = new boolean[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    motoFlashTuningEnable[index] = array.optBoolean(index);
                }
            } else {
                throw new MalformedJsonException(
                        "Error: parse MotoFlash Tuning Enable array");
            }
        } catch (JSONException e) {
            // do nothing
        }
        return motoFlashTuningEnable;
    }

    /**
     * Tag for getting camera types for depth system calibration tool
     */
    private static final String DEPTH_CALIBRATION = "depth-system-calibration";

    /**
     * Camera types for the depth calibration tool: "depth-system-calibration" when non-empty,
     * otherwise the main "camera-type" list. Empty strings become LOGICAL_DEPTH.
     */
    public static CameraType[] getDepthSysteMCalibrationDevices(
            JSONObject config) throws MalformedJsonException, JSONException {
        CameraType[] cameraTypeArray = null;
        JSONArray depthCalibrationArray = config.optJSONArray(DEPTH_CALIBRATION);
        if (depthCalibrationArray == null || depthCalibrationArray.length() <= 0) {
            // getJSONArray throws JSONException when camera-type is also missing.
            depthCalibrationArray = config.getJSONArray("camera-type");
        }
        if (depthCalibrationArray.length() > 0) {
            cameraTypeArray = new CameraType[depthCalibrationArray.length()];
            for (int index=0; index < depthCalibrationArray.length(); index++) {
                String type = depthCalibrationArray.optString(index);
                if (type == null || type.length() == 0) {
                    cameraTypeArray[index] = CameraType.LOGICAL_DEPTH;
                } else {
                    cameraTypeArray[index] = CameraType.valueOf(type);
                }
            }
        } else {
            throw new MalformedJsonException(
                "Error: parse depth calibration devices failed");
        }
        return cameraTypeArray;
    }

    /**
     * Required boolean inside remosaic-config; a missing section or key throws JSONException.
     */
    public static boolean getGainOnlyQcfaDecision(JSONObject config)
            throws MalformedJsonException, JSONException {
        final String REMOSAIC_CONFIG = CONFIG_REMOSAIC;
        JSONObject remosaicSection = config.getJSONObject(REMOSAIC_CONFIG);
        if (remosaicSection == null) {
            throw new MalformedJsonException(
                    "Error: parse analog gain threshold");
        }
        final String GAIN_ONLY_QCFA_DECISION = "gain-only-qcfa-decision";
        return remosaicSection.getBoolean(GAIN_ONLY_QCFA_DECISION);
    }

    /**
     * Required per-camera boolean array; missing throws JSONException, empty throws
     * MalformedJsonException.
     */
    public static boolean[] getOfflineReprocEnabled(JSONObject config) throws MalformedJsonException, JSONException {
        // Offline reprocessing-related constants
        final String OFFLINE_REPROC_ENABLED_TAG = "offline-reproc-enabled";
        JSONArray config_bool_array = config.getJSONArray(OFFLINE_REPROC_ENABLED_TAG);
        if (config_bool_array == null || config_bool_array.length() <= 0) {
            throw new MalformedJsonException(
                    "Error: parse offline reproc enabled");
        }
        boolean[] offlineReprocEnabled = new boolean[config_bool_array.length()];
        for (int index = 0; index < config_bool_array.length(); index++) {
            offlineReprocEnabled[index] = config_bool_array.optBoolean(index);
        }
        return offlineReprocEnabled;
    }

    private static final String PANORAMA_DISTORTIONS = "distortions";
    private static final double[] PANORAMA_DISTORTIONS_DEFAULT = {0.0, 0.0, 0.0, 0.0};
    /**
     * Reads up to four distortion values from the panorama section; fewer leave trailing zeros and
     * extra ones are ignored. Example: [0.1, 0.2] gives {0.1, 0.2, 0.0, 0.0}.
     */
    public static double[] getPanoDistortions(JSONObject config) {
        if (config.has(CONFIG_PANORAMA)) {
            try {
                JSONObject distortionConfig = config.getJSONObject(CONFIG_PANORAMA);
                JSONArray distortionJSON = distortionConfig.getJSONArray(PANORAMA_DISTORTIONS);
                if (distortionJSON == null || distortionJSON.length() <= 0) {
                    // Returns the shared static default array, which the Builder also uses;
                    // callers that write into it change the default everywhere.
                    return PANORAMA_DISTORTIONS_DEFAULT;
                }
                double[] distortions = new double[4];
                for (int index=0; index<distortionJSON.length() && index<4; index++) {
                    distortions[index] = BigDecimal.valueOf(distortionJSON.optDouble(index)).doubleValue();
                }
                return distortions;
            } catch (JSONException e) {
                // do nothing
            } catch (NumberFormatException e) {
                Log.w(TAG, "Warning: failed to get panorama distortion value, use default:0.0");
            }
        }
        return PANORAMA_DISTORTIONS_DEFAULT;
    }

    private static final String GESTURE_REMOVE_DELAY = "gesture-remove-delay";

    private static final String DISPLAY_CUTOUTS_COORDINATES = "display-cutouts-coordinates";
    private static final String DISPLAY_CUTOUT_CONFIGS = "display-cutout-configs";

    private static final String QC_VIBRATION_CONFIGS = "qc-vibration-configs";

    /**
     * Same rules as getZoomBlendingSegments for "zoom-blending-manual-ratio-x": missing,
     * non-array, empty or non-numeric input gives {1.0f}.
     */
    public static float[] getZoomBlendingManualX(JSONObject config) {
        final String ZOOM_BLENDING_MANUAL_X = "zoom-blending-manual-ratio-x";
        float[] ret = { 1.0f };
        JSONArray x;
        try {
            x = config.getJSONArray(ZOOM_BLENDING_MANUAL_X);
        } catch (JSONException e) {
            return ret;
        }
        if (x.length() <= 0) {
            return ret;
        }

        float[] zoomBlendingManualX = new float[x.length()];
        try {
            for (int index=0; index<x.length(); index++) {
                zoomBlendingManualX[index] = BigDecimal.valueOf(x.optDouble(index)).floatValue();
            }
            ret = zoomBlendingManualX;
        } catch (NumberFormatException e) {
            Log.w(TAG,
                  "Warning: failed to get zoom blending manual ratio, " +
                      "use default value");
        }
        return ret;
    }

    private static final String DUAL_CALIBRATION_DATA_VENDOR = "dual-calibration-data-vendor";

    private static final String DEFAULT_DUAL_CALIBRATION_DATA_VENDOR = "arcsoft";

    /**
     * Returns the configured vendor string or the built-in default name; a present non-string
     * value throws JSONException.
     */
    public static String getDualCalibrationDataVendor(JSONObject config) throws JSONException {
        if (config.has(DUAL_CALIBRATION_DATA_VENDOR)) {
            return config.getString(DUAL_CALIBRATION_DATA_VENDOR);
        }
        return DEFAULT_DUAL_CALIBRATION_DATA_VENDOR;
    }

    /**
     * False unless in-sensor-crop-logic holds the enable key; a non-boolean value throws
     * JSONException.
     */
    public static boolean getInSensorCropEnableInSession(JSONObject config) throws JSONException{
        if (config.has(CONFIG_IN_SENSOR_CROP_LOGIC)) {
            JSONObject inSensorCropObject = config.getJSONObject(CONFIG_IN_SENSOR_CROP_LOGIC);
            if (inSensorCropObject.has(CONFIG_IN_SENSOR_CROP_ENABLE_IN_SESSION)) {
                return inSensorCropObject.getBoolean(CONFIG_IN_SENSOR_CROP_ENABLE_IN_SESSION);
            }
        }
        return false;
    }

    /**
     * Zoom threshold for in-sensor crop on a camera: the camera's override value if set, else the
     * default block's value, else 0.0.
     */
    public static double getInSensorCropZoomThreshold(CameraType cameraType) {
        final JsonConfig.InSensorCropData cameraData =
                getInSensorCropConfigByCameraType(cameraType);
        final JsonConfig.InSensorCropData defaultData =
                mDeviceConfigHolder.mInSensorCropDefaultConfig;
        return (double) Optional
                .ofNullable(cameraData.zoomThreshold)
                .orElse(Optional.ofNullable(defaultData.zoomThreshold).orElse(0.0));
    }

    /**
     * Returns the camera's override block, or the default block when the type is null, no
     * overrides map exists or the type has no override.
     */
    public static JsonConfig.InSensorCropData getInSensorCropConfigByCameraType(CameraType type) {
        if (type != null && mDeviceConfigHolder.mInSensorCropConfigOverrides != null) {
            return mDeviceConfigHolder
                    .mInSensorCropConfigOverrides
                    .getOrDefault(type, mDeviceConfigHolder.mInSensorCropDefaultConfig);
        } else {
            return mDeviceConfigHolder.mInSensorCropDefaultConfig;
        }
    }

    /**
     * The default block is the in-sensor-crop-logic object itself; absent gives a block with every
     * field null.
     */
    public static JsonConfig.InSensorCropData getInSensorCropConfigDefaults(
            JSONObject config) throws MalformedJsonException, JSONException {
        if (!config.has(CONFIG_IN_SENSOR_CROP_LOGIC)) {
            return new JsonConfig.InSensorCropData();
        }
        return new JsonConfig.InSensorCropData(config.getJSONObject(CONFIG_IN_SENSOR_CROP_LOGIC));
    }

    /**
     * Collects per-camera blocks from keys of the form "in-sensor-crop-<type>-overrides". Example:
     * "in-sensor-crop-back-main-overrides" gives "back-main", then "BACK_MAIN", then
     * CameraType.BACK_MAIN.
     */
    public static HashMap<CameraType, JsonConfig.InSensorCropData> getInSensorCropConfigOverrides(
            JSONObject config) throws MalformedJsonException, JSONException {
        HashMap<CameraType, JsonConfig.InSensorCropData> map = new HashMap<CameraType,
                JsonConfig.InSensorCropData>();
        if (!config.has(CONFIG_IN_SENSOR_CROP_LOGIC)) {
            return map;
        }

        JSONObject jsonBase = config.getJSONObject(CONFIG_IN_SENSOR_CROP_LOGIC);
        Iterator<String> iter = jsonBase.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // The suffix test keeps "in-sensor-crop-enable-in-session" out, since it shares the
            // prefix.
            if (key.startsWith("in-sensor-crop-") && key.endsWith("-overrides")) {
                // The literals in startsWith/endsWith must stay equal to the prefix and suffix
                // constants used for the substring.
                String subString = key.substring(
                        CONFIG_IN_SENSOR_CROP_OVERRIDE_PREFIX.length(),
                        key.length() - CONFIG_IN_SENSOR_CROP_OVERRIDE_SUFFIX.length());
                subString = subString.replace("-", "_").toUpperCase(Locale.getDefault());
                try {
                    CameraType type = CameraType.valueOf(subString);
                    map.put(type, new JsonConfig.InSensorCropData(jsonBase.getJSONObject(key)));
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Could not parse override \"" + key + "\", skipping");
                }
            }
        }

        return map;
    }

    /**
     * Builds mode key to ManualExposureOverride from "manual-exposure-override"; absent gives an
     * empty map and non-object entries are skipped.
     */
    public static HashMap<String, JsonConfig.ManualExposureOverride> getManualExposureOverrides(
            JSONObject config) throws JSONException {
        HashMap<String, JsonConfig.ManualExposureOverride> overrideMap = new HashMap<>();
        JSONObject overridesConfig = config.optJSONObject("manual-exposure-override");
        if (overridesConfig == null) {
            return overrideMap;
        }
        Iterator<String> iter = overridesConfig.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject overrideConfig = overridesConfig.optJSONObject(key);
            if (overrideConfig == null) {
                continue;
            }
            HashMap<String, String> values = new HashMap<>();
            Iterator<String> valueIter = overrideConfig.keys();
            while (valueIter.hasNext()) {
                String valueKey = valueIter.next();
                // getString throws for a value it cannot read as a string, which aborts
                // readDeviceConfig.
                values.put(valueKey, overrideConfig.getString(valueKey));
            }
            overrideMap.put(key, new JsonConfig.ManualExposureOverride(values));
        }
        return overrideMap;
    }

    private static final String SENSOR_MODE_SWITCH_GAINS = "zoom_mode_switch";
    private static final String SENSOR_MODE_SWITCH_GAINS_KEY = "zoom_mode_switch_gains";
    /**
     * Returns exactly two gains from zoom_mode_switch.zoom_mode_switch_gains, or {0, 0} when the
     * section or array is missing, not length two, or non-numeric.
     */
    public static float[] getZoomModeSwitchGains(JSONObject config) {
        float[] gains = new float[] {
            0.0f,
            0.0f };

        float[] gainsArray = new float[2];
        if (config.has(SENSOR_MODE_SWITCH_GAINS)) {
            try {
                JSONObject scaleConfig = config.getJSONObject(SENSOR_MODE_SWITCH_GAINS);
                JSONArray array = scaleConfig.getJSONArray(SENSOR_MODE_SWITCH_GAINS_KEY);
                if (array == null || array.length() != 2) {
                    return gains;
                }
                for (int i = 0; i < array.length(); i++) {
                    gainsArray[i] = BigDecimal.valueOf(array.optDouble(i)).floatValue();
                }
                return gainsArray;
            } catch (JSONException e) {
                // do nothing
            } catch (NumberFormatException e) {
                Log.w(TAG, "Failed to get zoom sensor mode switch gains, use default:0.0");
            }
        }
        return gains;
    }

    /**
     * Object in the iq config holding the two night-video prompt lux levels below.
     */
    static private final String VIDEO_NV_PROMPT_LUX = "video_nv_prompt_lux";
    static private final String VIDEO_NV_TURN_ON_TIPS = "show_turn_on_tips";
    static private final String VIDEO_NV_TURN_OFF_TIPS = "show_turn_off_tips";
    /**
     * Used when the show-on key is missing.
     */
    static private final int    VIDEO_NV_TURN_ON_TIPS_DEFAULT_LUX = 8;
    /**
     * Used when the show-off key is missing.
     */
    static private final int    VIDEO_NV_TURN_OFF_TIPS_DEFAULT_LUX = 15;

    /**
     * Loads the device config once. Callers after the first success or failure return immediately
     * because mDeviceConfigHolder is then non-null.
     */
    public static void parseJson(Context context) throws MalformedJsonException,
            JSONException {
        if (mDeviceConfigHolder == null) {
            synchronized (mLock) {
                // Re-checked under the lock so a thread that waited while another parsed does not
                // parse again.
                if (mDeviceConfigHolder != null) {
                    return;
                }
                try {
                    long parseStart = SystemClock.elapsedRealtime();
                    mDeviceConfigHolder = readDeviceConfig(context);
                    if (Util.KPI_DEBUG) {
                        Log.d(TAG, "parseJson dur:"
                                + (SystemClock.elapsedRealtime() - parseStart));
                    }
                } catch (JSONException | MalformedJsonException e) {
                    //set mDeviceConfigHolder to empty to prevent lazy-loading on next attempt
                    mDeviceConfigHolder = new JsonConfig.DeviceConfigHolder.Builder().build();
                    // The empty holder is stored before rethrowing, so later parseJson calls skip
                    // parsing and the runtime getters see only Builder defaults.
                    throw e;
                }
            }
        }
    }

    /**
     * Builds the holder from two assets named after the device. config_device failures are logged
     * and rethrown; iq_config failures are logged only and leave the remaining iq fields at their
     * defaults.
     */
    public static JsonConfig.DeviceConfigHolder readDeviceConfig(Context context)
            throws MalformedJsonException, JSONException {
        final JsonConfig.DeviceConfigHolder.Builder builder = new JsonConfig.DeviceConfigHolder.Builder();
        String deviceName = Util.getDevice();
        // The device name is reduced to its base name, then replaced by the name combined with RAM
        // only when that combined name is in LOW_DEVICES.
        deviceName = Util.stripVariant(deviceName);
        String deviceNameWithRam = Util.combineDeviceWithRAM(deviceName);
        if (Util.LOW_DEVICES.contains(deviceNameWithRam)) {
            deviceName = deviceNameWithRam;
        }

        // getAssetConfig never returns null, so the following check always passes; a missing asset
        // shows up as a missing device key.
        final JSONObject json =
                JsonConfig.getAssetConfig(context, "config_device_" + deviceName);
        if (json != null) {
            try {
                // The asset's root object is keyed by device name; getJSONObject throws
                // JSONException when the key is missing.
                JSONObject config = json.getJSONObject(deviceName);
                if (config == null) {
                    throw new MalformedJsonException("Error: get JSON object " + deviceName);
                }

                // Required parsers run first; any of them throwing aborts the rest, so nothing
                // later in this block is read after a failure.
                builder.setSingleMaxJobCnt(getJobCount(config, 1));
                builder.setSingleNormalOverrideMaxJobCnt(
                        getJobCount(config, 2));
                builder.setSingleSpecialOverrideMaxJobCnt(
                        getJobCount(config, 3));
                builder.setSingleSlipMaxJobCnt(
                        getJobCount(config, 4));
                builder.setDualMaxJobCnt(
                        getJobCount(config, 5));
                builder.setDualDepthMaxJobCnt(
                        getJobCount(config, 6));
                builder.setZoomOverride(getZoomOverrideJobCount(config));
                builder.setMaxJobCountMap(getMaxConcurrentJobsByMode(config));
                builder.setMaxConcurrentJobsMap(getMaxConcurrentJobsByScene(config));
                builder.setMaxJobSlipMap(getMaxSlipMap(config));
                // Normal intervals come from the variant section; the high-res map on the next
                // line may reuse them when its own key is absent.
                builder.setSnapshotMinInterval(getSnapshotMinInterval(config));
                builder.setHighResSnapshotMinInterval(getHighResSnapShotMinInterval(config));

                builder.setUseAppShutterControl(getUseAppShutterControl(config));
                builder.setEngineMfnrEstimate(getEngineMfnrEstimate(config));
                builder.setPhysicalCameraCount(getPhysicalCameraCount(config));
                builder.set3ATimeoutFrames(get3ATimeoutFrames(config));
                builder.setFocusTimeoutDurationFlash(getFocusTimeoutDurationFlash(config));
                builder.setSetRepeatingSendErrorDelay(getSetRepeatingSendErrorDelay(config));
                builder.setGainOnlyQcfaDecision(getGainOnlyQcfaDecision(config));
                builder.setAnalogGainThreshold(getAnalogGainThreshold(config));
                builder.setToHighResRgThreshold(getToHighResRgThreshold(config));
                builder.setToNormalResRgThreshold(getToNormalResRgThreshold(config));
                builder.setUltraResReminderRgThreshold(getUltraResReminderRgThreshold(config));
                builder.setSingleSessionRemosaicEstimate(
                        getSingleSessionRemosaicEstimate(config));
                builder.setNonSingleSessionRemosaicEstimate(
                        getNonSingleSessionRemosaicEstimate(config));
                builder.setQcfaFastCaptureUITimeout(getQcfaFastCaptureUITimeout(config));

                // job mode, buffer path (1 = input, 2 = output), buffer counts
                builder.setBufferCount(2, 1, getBufferCounts(config, 2, 1));
                builder.setBufferCount(2, 2, getBufferCounts(config, 2, 2));
                builder.setBufferCount(3, 1, getBufferCounts(config, 3, 1));
                builder.setBufferCount(3, 2, getBufferCounts(config, 3, 2));
                builder.setBufferCount(4, 1, getBufferCounts(config, 4, 1));
                builder.setBufferCount(4, 2, getBufferCounts(config, 4, 2));
                builder.setBufferCount(1, 1, getBufferCounts(config, 1, 1));
                builder.setBufferCount(1, 2, getBufferCounts(config, 1, 2));
                builder.setGrallocUsageFlags(getGrallocUsageFlags(config));

                // The default and motion limits are optional and may return null, which leaves the
                // Builder's {30, 30, 30} defaults in place.
                builder.setPreviewRateLimitDefault(getPreviewFps(config, 1, false));
                builder.setPreviewRateLimitLvl1(getPreviewFps(config, 2, true));
                builder.setPreviewRateLimitLvl2(getPreviewFps(config, 3, true));
                builder.setPreviewRateDepthLimit(getPreviewFps(config, 4, true));
                builder.setPreviewRateMotionLimit(getPreviewFps(config, 5, false));
                builder.setSkipPattern(getFullFrameConfig(config));
                builder.setMaxMultishotRates(getMaxMultishotRates(config));
                builder.setMaxMultishotRatesLvl1(getMaxMultishotRatesLvl1(config));
                builder.setLowMemKillSizeMbVals(getLowMemKillSizeVals(config));
                builder.setExtraFreeMemSizeMbVals(getExtraFreeMemSizeVals(config));
                builder.setZoomBlendingSegments(getZoomBlendingSegments(config));
                builder.setZoomBlendingManualX(getZoomBlendingManualX(config));
                builder.setArcZoomBarSegments(getArcZoomBarSegments(config));
                builder.setNonBasicModesZoomRatio(getNonBasicModesMaxZoomRatio(config));
                builder.setUseHighResolutionOutput(getUseHighResolutionOutput(config));
                builder.setUseHQPreview(getUseHQPreview(config));
                builder.setSceneDetectionPlatform(getSceneDetectionPlatform(config));

                builder.setSkinToneDetectionEnabled(getSkinToneDetectionEnabled(config));
                builder.setSkinToneCountryMapping(getSkinToneDetectionMapping("country-mapping", config));
                builder.setSkinToneSkuMapping(getSkinToneDetectionMapping("sku-mapping", config));

                builder.setMotoFlashTuningEnable(getMotoFlashTuningEnable(config));
                builder.setUseCustomNoiseReduction(getUseCustomNoiseReduction(config));
                builder.setSuperRemosaicSettings(getSuperRemosaicSettings(config));
                builder.setOfflineReprocEnabled(getOfflineReprocEnabled(config));
                builder.setDepthSystemCalibration(getDepthSysteMCalibrationDevices(config));
                // Camera types are parsed late but getJsonIndex reads them only from the built
                // holder, so parse order does not affect indexing.
                builder.setCameraTypes(getCameraTypes(config));
                builder.setCameraMappings(getCameraMappings(config));
                builder.setMcfSlowCaptureModes(getMcfSlowCaptureModes(config));
                builder.setDisableAppZslScenes(getDisableAppZSLScenes(config));
                builder.setDisableHalZslModes(getDisableHalZSLModes(config));
                builder.setCustomizedHalZslModes(getCustomizedHalZSLModes(config));
                builder.setCoreRawStreamModes(getCoreRawStreamModes(config));
                builder.setExtraRawStreamModes(getExtraRawStreamModes(config));
                builder.setEarlyReprocScenes(getEarlyReprocScenes(config));
                builder.setThumbnailJpegQuality(getThumbnailJpegQuality(config));
                builder.setDisplayCutoutsCoordinates(getDisplayCutoutsCoordinates(config));
                builder.setDisplayCutoutConfigs(getDisplayCutoutConfigs(config));
                builder.setQuickCaptureVibrationConfigs(getQuickCaptureVibrationConfigs(config));

                // Torch control is optional: without its key the Builder keeps the all-false
                // default.
                if (config.has(TORCH_CONTROL_ENABLE)) {
                    builder.setTorchControlEnable(getTorchControlEnable(config));
                }
                if (config.has(TORCH_CONTROL)) {
                    // Handed over as a raw JSON object; the holder keeps nothing from it.
                    TorchControlStateMachine.slurpJson(
                            config.getJSONObject(TORCH_CONTROL));
                }

                builder.setBarcodeDetectionEnabled(getBarcodeDetectionEnabled(config));
                builder.setBarcodeTimeBetweenScans(getBarcodeTimeBetweenScans(config));
                builder.setBarcodeDetectionBackoff(getBarcodeDetectionBackoff(config));
                builder.setGestureRemoveDelay(getGestureRemoveDelay(config));
                builder.setSuperSlowMotionLowLightThreshold(getSuperSlowMotionLowLightThreshold(config));
                builder.setSuperSlowMotionLib(getSuperSlowMotionLib(config));
                builder.setStarTrailsLib(getStarTrailsLib(config));
                builder.setSlideScanConfigs(getSlideScanConfigs(config));
                builder.setPortraitLens(getPortraitLens(config));
                builder.setPortraitLensCameraType(getPortraitLensCameraType(config));
                builder.setPortraitLensZoomValue(getPortraitLensZoomValue(config));
                builder.setPortraitLensBlurLevel(getPortraitLensBlurLevel(config));
                builder.setFastCaptureUITimeoutMap(getFastCaptureUITimeoutMap(config));
                builder.setVideoPortraitConfigs(getVideoPortraitConifgs(config));
                builder.setMeiSheVideoFxConfigs(getMeiSheVideoFxConifgs(config));
                builder.setMeiSheAnimatedStickerConfigs(getMeiSheAnimatedStickerConifgs(config));
                builder.setDualCalibrationDataVendor(getDualCalibrationDataVendor(config));
                builder.setInSensorCropEnableInSession(getInSensorCropEnableInSession(config));
                builder.setInSensorCropDefaultConfig(getInSensorCropConfigDefaults(config));
                builder.setInSensorCropConfigOverrides(getInSensorCropConfigOverrides(config));
                builder.setManualExposureOverrideMap(getManualExposureOverrides(config));
                builder.setMaxFallBackCount(getMaxFallBackCount(config));
                builder.setMaxFallBackHighResCount(getMaxFallBackHighResCount(config));
                builder.setMaxFallBackFilterCount(getMaxFallBackFilterCount(config));
                builder.setFallBackScenes(getFallBackScenes(config));
                builder.setFallBackModes(getFallBackModes(config));
                builder.setFallBackISOThreshold(getFallBackISOThreshold(config));
                builder.setTriggerFallBackInThermal(getTriggerFallBackInThermal(config));
                builder.setFallBackModePeriod(getFallbackModePeriod(config));
                builder.setAiCameraConfigsMap(getAiCameraConfigsMap(config));
                builder.setFaceBeautyUi(getFaceBeautyUI(config));
                builder.setGyroDelay(getGyroDelay(config));
            } catch (JSONException | MalformedJsonException | NumberFormatException e) {
                Log.e(TAG, String.format("Parse json file(config_device) for %s failed",
                                         deviceName));
                // Rethrown so parseJson can store the empty holder and report the failure.
                throw e;
            }
        }
        // The iq config is read even when the device config asset was missing, but only after the
        // block above did not throw.
        final JSONObject jsonLens =
                JsonConfig.getAssetConfig(context, "iq_config_" + deviceName);
        if (jsonLens != null) {
            try {
                JSONObject lensConfig = jsonLens.getJSONObject(deviceName);
                // getJSONObject already throws for a missing device key, which the catch below
                // logs.
                if (lensConfig == null) {
                    Log.e(TAG, String.format("Can't find Software config for %s", deviceName));
                } else {
                    builder.setFlashColor(getFlashColor(lensConfig));
                    builder.setFlashAlpha(getFlashAlpha(lensConfig));
                    builder.setFlashTorchEnable(getFlashTorchEnable(lensConfig));
                    builder.setFlashLuxRange(getFlashLuxRange(lensConfig));
                    builder.setPanoDistortions(getPanoDistortions(lensConfig));
                    builder.setPanoExpAdjustment(getPanoExpAdjustment(lensConfig));
                    builder.setPanoMaxGain(getPanoMaxGain(lensConfig));
                    builder.setPanoNoiseReductionLevel(getPanoNoiseReductionLevel(lensConfig));
                    builder.setPanoRotationRatio(getPanoRotationRatio(lensConfig));
                    // Passes the whole iq object to IqConfigManager between the builder calls; a
                    // throw there skips the fields parsed after it.
                    IqConfigManager.slurpJson(lensConfig);
                    builder.setFlashCctTableString(getCctFlashColorTableString(lensConfig));
                    builder.setFlashAwbSpeed(getFlashAwbSpeed(lensConfig));
                    builder.setZoomModeSwitchGains(getZoomModeSwitchGains(lensConfig));

                    if (lensConfig.has(VIDEO_NV_PROMPT_LUX)) {
                        // Show-on and show-off lux fall back independently to 8 and 15 when their
                        // keys are missing.
                        int showOnLux = 0;
                        try {
                            showOnLux = lensConfig.getJSONObject(VIDEO_NV_PROMPT_LUX).getInt(VIDEO_NV_TURN_ON_TIPS);
                        } catch (JSONException exception) {
                            showOnLux = VIDEO_NV_TURN_ON_TIPS_DEFAULT_LUX;
                        }

                        int showOffLux = VIDEO_NV_TURN_OFF_TIPS_DEFAULT_LUX;
                        try {
                            showOffLux = lensConfig.getJSONObject(VIDEO_NV_PROMPT_LUX).getInt(VIDEO_NV_TURN_OFF_TIPS);
                        } catch (JSONException exception) {
                            showOffLux = VIDEO_NV_TURN_OFF_TIPS_DEFAULT_LUX;
                        }

                        // The third prompt value starts equal to the show-off lux.
                        int latestUsedLux = showOffLux;
                        builder.setVideoNvPromptLux(showOnLux, showOffLux, latestUsedLux);
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, String.format("Parse json file(iq_config) for %s failed",
                                         deviceName));
            }
        }

        // Reached after any iq failure too, so the holder mixes parsed values with defaults for
        // fields not reached.
        return builder.build();
    }

    /**
     * Reads a stream into a String in one read sized by available(), decoding with the platform
     * default charset; an IOException gives null.
     */
    public static String readStream(InputStream is) {
        String str = null;
        BufferedInputStream br = null;
        try {
            br = new BufferedInputStream(is);
            byte[] buffer = new byte[br.available()];
            br.read(buffer);
            str = new String(buffer);
        } catch (IOException e) {
            // do nothing
        } finally {
            // Closing the wrapping stream also closes the caller's stream.
            Util.closeSilently(br);
        }
        return str;
    }

    private static final String CONFIG_IN_SENSOR_CROP_LOGIC = "in-sensor-crop-logic";
    /**
     * Stripped from override keys in getInSensorCropConfigOverrides to leave the camera type part.
     */
    private static final String CONFIG_IN_SENSOR_CROP_OVERRIDE_PREFIX = "in-sensor-crop-";
    /**
     * Cut from the end of override keys before the type name is converted.
     */
    private static final String CONFIG_IN_SENSOR_CROP_OVERRIDE_SUFFIX = "-overrides";
    private static final String CONFIG_IN_SENSOR_CROP_ENABLE_IN_SESSION = "in-sensor-crop-enable-in-session";

    /**
     * Returns the first element of remosaic-config's "to-high-res-rg-threshold", or 2.0 when the
     * key is missing or the array empty; the section itself is required.
     */
    public static float getToHighResRgThreshold(JSONObject config)
            throws JSONException {
        JSONObject remosaicSection = config.getJSONObject(CONFIG_REMOSAIC);
        final String TO_HIGH_RES_RG_THRESHOLD = "to-high-res-rg-threshold";
        final float TO_HIGH_RES_RG_THRESHOLD_VAL = 2.0f;
        if (remosaicSection == null || !remosaicSection.has(TO_HIGH_RES_RG_THRESHOLD)) {
            return TO_HIGH_RES_RG_THRESHOLD_VAL;
        }
        JSONArray rgThresh = remosaicSection.getJSONArray(TO_HIGH_RES_RG_THRESHOLD);
        if (rgThresh != null && rgThresh.length() > 0) {
            return (float) rgThresh.optDouble(0);
        }
        return TO_HIGH_RES_RG_THRESHOLD_VAL;
    }

    /**
     * Same rules with "to-normal-res-rg-threshold" and default 6.0.
     */
    public static float getToNormalResRgThreshold(JSONObject config)
            throws JSONException {
        JSONObject remosaicSection = config.getJSONObject(CONFIG_REMOSAIC);
        final String TO_NORMAL_RES_RG_THRESHOLD = "to-normal-res-rg-threshold";
        final float TO_NORMAL_RES_RG_THRESHOLD_VAL  = 6.0f;
        if (remosaicSection == null || !remosaicSection.has(TO_NORMAL_RES_RG_THRESHOLD)) {
            return TO_NORMAL_RES_RG_THRESHOLD_VAL;
        }
        JSONArray rgThresh = remosaicSection.getJSONArray(TO_NORMAL_RES_RG_THRESHOLD);
        if (rgThresh != null && rgThresh.length() > 0) {
            return (float) rgThresh.optDouble(0);
        }
        return TO_NORMAL_RES_RG_THRESHOLD_VAL;
    }

    /**
     * Same rules with "ultra-res-reminder-rg-threshold" and default 6.0.
     */
    public static float getUltraResReminderRgThreshold(JSONObject config)
            throws JSONException {
        JSONObject remosaicSection = config.getJSONObject(CONFIG_REMOSAIC);
        final String ULTRA_RES_REMINDER_RG_THRESHOLD = "ultra-res-reminder-rg-threshold";
        final float ULTRA_RES_REMINDER_RG_THRESHOLD_VAL  = 6.0f;
        if (remosaicSection == null || !remosaicSection.has(ULTRA_RES_REMINDER_RG_THRESHOLD)) {
            return ULTRA_RES_REMINDER_RG_THRESHOLD_VAL;
        }
        JSONArray rgThresh = remosaicSection.getJSONArray(ULTRA_RES_REMINDER_RG_THRESHOLD);
        if (rgThresh != null && rgThresh.length() > 0) {
            return (float) rgThresh.optDouble(0);
        }
        return ULTRA_RES_REMINDER_RG_THRESHOLD_VAL;
    }

    /**
     * Required integer; missing throws JSONException and aborts readDeviceConfig.
     */
    public static int getFocusTimeoutDurationFlash(JSONObject config) throws JSONException {
        return config.getInt(FOCUS_TIMEOUT_DUR_FLASH);
    }

    /**
     * Required integer, read like getFocusTimeoutDurationFlash.
     */
    public static int getSetRepeatingSendErrorDelay(JSONObject config) throws JSONException {
        final String SET_REPEATING_SEND_ERROR_DELAY = "set-repeating-send-error-delay";
        return config.getInt(SET_REPEATING_SEND_ERROR_DELAY);
    }

    /**
     * Returns remosaic-config's "single-session-remosaic-estimate" as longs; a missing key throws
     * JSONException and an empty array MalformedJsonException. optLong stores 0 for non-numeric
     * elements.
     */
    public static long[] getSingleSessionRemosaicEstimate(JSONObject config) throws MalformedJsonException,
            JSONException {
        JSONObject remosaicConfig = config.getJSONObject(CONFIG_REMOSAIC);
        if (remosaicConfig == null) {
            throw new MalformedJsonException(
                    "Error: parse single session remosaic estimate");
        }
        String captureIndex = "single-session-remosaic-estimate";
        JSONArray capture = remosaicConfig.getJSONArray(captureIndex);

        if (capture != null && capture.length() > 0) {
            long[] captureEstimate = new long[capture.length()];
            for (int index = 0; index < capture.length(); index++) {
                captureEstimate[index] = capture.optLong(index);
            }
            return captureEstimate;
        }
        throw new MalformedJsonException(
                "Error: parse single session remosaic estimate array");
    }

    /**
     * Required non-empty boolean array, read only when readDeviceConfig has seen the key;
     * optBoolean makes non-boolean elements false.
     */
    public static boolean[] getTorchControlEnable(JSONObject config) throws MalformedJsonException,
            JSONException {
        JSONArray torchControlEnableJsonArray = config.getJSONArray(TORCH_CONTROL_ENABLE);
        if (torchControlEnableJsonArray == null || torchControlEnableJsonArray.length() <= 0) {
            throw new MalformedJsonException(
                    "Error: parse torch control enable array");
        } else {
            boolean[] torchControlEnable = new boolean[torchControlEnableJsonArray.length()];
            for (int index = 0; index < torchControlEnableJsonArray.length(); index++) {
                torchControlEnable[index] = torchControlEnableJsonArray.optBoolean(index);
            }
            return torchControlEnable;
        }
    }

    /**
     * Tag for setting the thumbnail jpeg quality level for single pass jpeg with thumbnail
     */
    private static final String THUMBNAIL_JPEG_QUALITY_TAG = "thumbnail-jpeg-quality";

    /**
     * Optional integer; absent or non-numeric gives 95.
     */
    public static int getThumbnailJpegQuality(JSONObject config) {
        final int DEFAULT_THUMBNAIL_JPEG_QUALITY_LEVEL = 95;
        return config.optInt(THUMBNAIL_JPEG_QUALITY_TAG, DEFAULT_THUMBNAIL_JPEG_QUALITY_LEVEL);
    }

    /**
     * Returns the configured integers, or {200, 400} when the key is absent; any non-integer
     * element throws JSONException.
     */
    public static int[] getQuickCaptureVibrationConfigs(JSONObject config) throws JSONException {
        int[] quickCaptureVibrationConfigs = new int[] {200, 400};
        if (!config.has(QC_VIBRATION_CONFIGS)) {
            return quickCaptureVibrationConfigs;
        }
        JSONArray array = config.getJSONArray(QC_VIBRATION_CONFIGS);
        quickCaptureVibrationConfigs = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
          quickCaptureVibrationConfigs[i] = array.getInt(i);
        }
        return quickCaptureVibrationConfigs;
    }

    /**
     * The display cutout circle values of the loaded device config: grown size, shrunken size,
     * bright alpha and dark alpha.
     */
    public static float[] getDisplayCutoutConfigs() {
        return mDeviceConfigHolder.mDisplayCutoutConfigs;
    }

    /**
     * Returns the four cutout values, or {110, 77, 0.4, 0.2} when the key is absent or any element
     * is not numeric.
     */
    public static float[] getDisplayCutoutConfigs(JSONObject config) throws JSONException {
        float[] displayCutoutConfigs = new float[] { 110f, 77f, 0.4f, 0.2f };
        if (!config.has(DISPLAY_CUTOUT_CONFIGS)) {
            return displayCutoutConfigs;
        }
        JSONArray scaleConfig = config.getJSONArray(DISPLAY_CUTOUT_CONFIGS);
        // Sized from the config, so an array of other length is returned as given.
        float[] cutoutConfigs = new float[scaleConfig.length()];
        try {
            for (int i = 0; i < scaleConfig.length(); i++) {
                cutoutConfigs[i] =
                    BigDecimal.valueOf(scaleConfig.optDouble(i)).floatValue();
            }
            displayCutoutConfigs = cutoutConfigs;
        } catch (NumberFormatException e) {
            Log.w(TAG,
                  "Warning: failed to get display cutout alphas, use default value");
        }
        return displayCutoutConfigs;
    }

    /**
     * Returns the raw array, or null when absent; the holder keeps it unparsed.
     */
    public static JSONArray getDisplayCutoutsCoordinates(JSONObject config) throws JSONException {
        if (!config.has(DISPLAY_CUTOUTS_COORDINATES)) {
            return null;
        }
        return config.getJSONArray(DISPLAY_CUTOUTS_COORDINATES);
    }


    /**
     * Returns the first element of the QCFA fast capture timeout array inside remosaic-config, or
     * -1 when the key is missing or the array empty.
     */
    public static long getQcfaFastCaptureUITimeout(JSONObject config) throws JSONException {
        JSONObject remosaicSection = config.getJSONObject(CONFIG_REMOSAIC);
        if (remosaicSection.has(QCFA_FAST_CAPTURE_UI_TIMEOUT)) {
            JSONArray rgThresh = remosaicSection.getJSONArray(QCFA_FAST_CAPTURE_UI_TIMEOUT);
            if (rgThresh != null && rgThresh.length() > 0) {
                return rgThresh.optLong(0);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Optional flag; absent gives false.
     */
    public static boolean getGestureRemoveDelay(JSONObject config) throws JSONException {
        if (config.has(GESTURE_REMOVE_DELAY)) {
            return config.getBoolean(GESTURE_REMOVE_DELAY);
        }
        return false;
    }

    /**
     * Returns the gyro delay from sensors-delay.gyro-delay, or 1 when the section or key is
     * missing; negative values throw MalformedJsonException.
     */
    public static int getGyroDelay(JSONObject config) throws MalformedJsonException, JSONException {
        int gyroDelay = 1;
        if (config.has(SENSORS_DELAY)) {
            JSONObject sensorsDelayConfig = config.optJSONObject(SENSORS_DELAY);
            if (sensorsDelayConfig == null) {
                return 1;
            }
            if (sensorsDelayConfig.has(GYRO_DELAY)) {
                gyroDelay = sensorsDelayConfig.getInt(GYRO_DELAY);
                if (gyroDelay < 0) {
                    throw new MalformedJsonException("Error: gyro delay must be positive");
                }
            }
        }
        return gyroDelay;
    }

    /**
     * Builds item name to value/min/max integers for five fixed face beauty items. A missing
     * section, missing item or missing or non-integer field returns null for the whole map.
     */
    public static HashMap getFaceBeautyUI(JSONObject config) {
        try {
            JSONObject faceBeautyConfig = config.optJSONObject("face-beauty-ui");
            if (faceBeautyConfig == null) {
                Log.e(TAG, "No config found for face-beauty-ui");
                return null;
            }
            HashMap<String, HashMap<String, Integer>> faceBeautyUi = new HashMap<>();
            for (String key : new String[] {
                    "fast-adjustment", "smoothing", "toning", "big-eyes", "slim-face" }) {
                JSONObject itemConfig = faceBeautyConfig.getJSONObject(key);
                HashMap<String, Integer> itemValues = new HashMap<>(itemConfig.length());
                itemValues.put("value", itemConfig.getInt("value"));
                itemValues.put("min", itemConfig.getInt("min"));
                itemValues.put("max", itemConfig.getInt("max"));
                faceBeautyUi.put(key, itemValues);
            }
            return faceBeautyUi;
        } catch (JSONException e) {
            Log.e(TAG, "getFaceBeautyUI fail");
            return null;
        }
    }

    /**
     * Returns one ISO threshold per camera type, zero for cameras the config leaves out. Example:
     * three camera types and [800, 1600] give {800, 1600, 0}.
     */
    public static float[] getFallBackISOThreshold(JSONObject config) throws MalformedJsonException, JSONException {
        // Sized by the camera-type list, so a missing camera-type key throws JSONException.
        float[] isoThreshold = new float[config.getJSONArray("camera-type").length()];
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return isoThreshold;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("fall-back-iso-threshold")) {
            return isoThreshold;
        }
        JSONArray thresholdArray = fallBackConfig.getJSONArray("fall-back-iso-threshold");
        if (thresholdArray == null) {
            throw new MalformedJsonException("Error: parse fall-back-iso-threshold");
        }
        for (int index = 0; index < thresholdArray.length(); index++) {
            isoThreshold[index] = BigDecimal.valueOf(thresholdArray.optDouble(index)).floatValue();
        }
        return isoThreshold;
    }

    /**
     * Returns the mode names listed in fall-back-config, or an empty set when the section or key
     * is missing; a present empty array throws.
     */
    public static HashSet<String> getFallBackModes(JSONObject config) throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return resultSet;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("fall-back-modes")) {
            return resultSet;
        }
        JSONArray modesJSONArray = fallBackConfig.getJSONArray("fall-back-modes");
        if (modesJSONArray.length() <= 0) {
            throw new MalformedJsonException("Error: parse fall back Extra Modes Config array");
        }
        for (int index = 0; index < modesJSONArray.length(); index++) {
            resultSet.add(modesJSONArray.optString(index));
        }
        return resultSet;
    }

    /**
     * Same rules as getFallBackModes for "fall-back-scenes".
     */
    public static HashSet<String> getFallBackScenes(JSONObject config) throws MalformedJsonException, JSONException {
        HashSet<String> resultSet = new HashSet<>();
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return resultSet;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("fall-back-scenes")) {
            return resultSet;
        }
        JSONArray scenesJSONArray = fallBackConfig.getJSONArray("fall-back-scenes");
        if (scenesJSONArray.length() <= 0) {
            throw new MalformedJsonException("Error: parse fall back scenes array");
        }
        for (int index = 0; index < scenesJSONArray.length(); index++) {
            resultSet.add(scenesJSONArray.optString(index));
        }
        return resultSet;
    }

    /**
     * Returns the period from fall-back-config, or -1 when the section or key is missing.
     */
    public static int getFallbackModePeriod(JSONObject config) throws JSONException {
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return -1;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("fall-back-mode-period")) {
            return -1;
        }
        return fallBackConfig.getInt("fall-back-mode-period");
    }

    /**
     * Returns the max count from fall-back-config, or 0 when the section or key is missing.
     */
    public static int getMaxFallBackCount(JSONObject config) throws JSONException {
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return 0;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("max-fall-back-count")) {
            return 0;
        }
        return fallBackConfig.getInt("max-fall-back-count");
    }

    /**
     * A missing filter-specific count reuses the general max-fall-back-count.
     */
    public static int getMaxFallBackFilterCount(JSONObject config) throws JSONException {
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return 0;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("max-fall-back-filter-count")) {
            return getMaxFallBackCount(config);
        }
        return fallBackConfig.getInt("max-fall-back-filter-count");
    }

    /**
     * A missing high-res count reuses the general max-fall-back-count.
     */
    public static int getMaxFallBackHighResCount(JSONObject config) throws JSONException {
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return 0;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has("max-fall-back-high-res-count")) {
            return getMaxFallBackCount(config);
        }
        return fallBackConfig.getInt("max-fall-back-high-res-count");
    }

    /**
     * False when fall-back-config or the thermal key is missing.
     */
    public static boolean getTriggerFallBackInThermal(JSONObject config) throws JSONException {
        if (!getVariantConfigs(config).has(FALL_BACK_CONFIG)) {
            return false;
        }
        JSONObject fallBackConfig = getVariantConfigs(config).getJSONObject(FALL_BACK_CONFIG);
        if (!fallBackConfig.has(ENABLE_FALL_BACK_IN_THERMAL)) {
            return false;
        }
        return fallBackConfig.getBoolean(ENABLE_FALL_BACK_IN_THERMAL);
    }

    /**
     * Pairs "scene-modes" with "timeout-configs" by index into scene to timeout. Missing arrays,
     * empty arrays or arrays of different lengths give an empty map.
     */
    public static HashMap<String, Long> getFastCaptureUITimeoutMap(JSONObject config) throws JSONException {
        HashMap<String, Long> timeoutMap = new HashMap<>();
        if (!config.has("fast-capture-ui-timeout-detection")) {
            return timeoutMap;
        }
        JSONObject detectionConfig = config.optJSONObject("fast-capture-ui-timeout-detection");
        if (detectionConfig != null && detectionConfig.has("scene-modes")
                && detectionConfig.has("timeout-configs")) {
            JSONArray sceneModes = detectionConfig.optJSONArray("scene-modes");
            JSONArray timeoutConfigs = detectionConfig.optJSONArray("timeout-configs");
            if (sceneModes != null && sceneModes.length() > 0 && timeoutConfigs != null
                    && timeoutConfigs.length() > 0 && sceneModes.length() == timeoutConfigs.length()) {
                for (int index = 0; index < sceneModes.length(); index++) {
                    timeoutMap.put(sceneModes.getString(index), timeoutConfigs.getLong(index));
                }
            }
        }
        return timeoutMap;
    }

    /**
     * Maps integer keys to sticker names from the effects section's "animatedsticker" object;
     * absent section gives an empty map. Keys must parse as integers or Integer.valueOf throws
     * NumberFormatException.
     */
    public static HashMap<Integer, String> getMeiSheAnimatedStickerConifgs(JSONObject config) throws JSONException {
        HashMap<Integer, String> stickerMap = new HashMap<>();
        if (!config.has("meishe-effects")) {
            return stickerMap;
        }
        // With the outer section present but not an object, optJSONObject returns null and the
        // chained call fails.
        JSONObject stickerConfig = config.optJSONObject("meishe-effects").optJSONObject("animatedsticker");
        if (stickerConfig == null) {
            throw new JSONException("Error: parse animatedsticker");
        }
        Iterator<String> iter = stickerConfig.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = stickerConfig.getString(key);
            stickerMap.put(Integer.valueOf(key), value);
        }
        return stickerMap;
    }

    /**
     * Same rules as the sticker map, for the "videofx" object.
     */
    public static HashMap<Integer, String> getMeiSheVideoFxConifgs(JSONObject config) throws JSONException {
        HashMap<Integer, String> videoFxMap = new HashMap<>();
        if (!config.has("meishe-effects")) {
            return videoFxMap;
        }
        JSONObject videoFxConfig = config.optJSONObject("meishe-effects").optJSONObject("videofx");
        if (videoFxConfig == null) {
            throw new JSONException("Error: parse videofx");
        }
        Iterator<String> iter = videoFxConfig.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = videoFxConfig.getString(key);
            videoFxMap.put(Integer.valueOf(key), value);
        }
        return videoFxMap;
    }

    /**
     * Returns five video portrait factors, each defaulting when missing; an absent or non-object
     * section gives an empty map.
     */
    public static HashMap<String, Float> getVideoPortraitConifgs(JSONObject config) {
        HashMap<String, Float> videoPortraitMap = new HashMap<>();
        if (!config.has("video-portrait-configs")) {
            return videoPortraitMap;
        }
        JSONObject videoPortraitConfig = config.optJSONObject("video-portrait-configs");
        if (videoPortraitConfig != null) {
            float bokehMaxRadiusFactor = BigDecimal.valueOf(
                    videoPortraitConfig.optDouble("bokeh_max_radius_factor", 19.8799991607666)).floatValue();
            float lightFactor = BigDecimal.valueOf(
                    videoPortraitConfig.optDouble("light_factor", 1.0)).floatValue();
            float bgLightFactor = BigDecimal.valueOf(
                    videoPortraitConfig.optDouble("bg_light_factor", 1.0)).floatValue();
            float maxLightThreshold = BigDecimal.valueOf(
                    videoPortraitConfig.optDouble("max_light_threshold", 1.0)).floatValue();
            float minLightThreshold = BigDecimal.valueOf(
                    videoPortraitConfig.optDouble("min_light_threshold", 0.0)).floatValue();
            videoPortraitMap.put("bokeh_max_radius_factor", bokehMaxRadiusFactor);
            videoPortraitMap.put("light_factor", lightFactor);
            videoPortraitMap.put("bg_light_factor", bgLightFactor);
            videoPortraitMap.put("max_light_threshold", maxLightThreshold);
            videoPortraitMap.put("min_light_threshold", minLightThreshold);
        }
        return videoPortraitMap;
    }

    /**
     * Presence alone enables the portrait lens; the other portrait getters then require their
     * arrays.
     */
    public static boolean getPortraitLens(JSONObject config) {
        return config.has(PORTRAIT_LENS);
    }

    /**
     * Returns portrait blur levels, an empty array when portrait-lens is absent; a missing or
     * empty "blur-level" throws MalformedJsonException.
     */
    public static int[] getPortraitLensBlurLevel(JSONObject config) throws MalformedJsonException {
        JSONObject portraitLensConfig = config.optJSONObject(PORTRAIT_LENS);
        int[] blurLevel = new int[0];
        if (!config.has(PORTRAIT_LENS)) {
            return blurLevel;
        }
        JSONArray array = portraitLensConfig.optJSONArray("blur-level");
        if (array == null || array.length() <= 0) {
            throw new MalformedJsonException("No valid config found for blur-level on portrait-lens");
        }
        int[] levels = new int[array.length()];
        try {
            for (int index = 0; index < array.length(); index++) {
                // optInt stores 0 for non-numeric elements.
                levels[index] = array.optInt(index);
            }
            blurLevel = levels;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Failed to get blur level, use default value");
        }
        return blurLevel;
    }

    /**
     * Returns portrait camera types; empty strings become UNKNOWN and other names must be
     * CameraType constants.
     */
    public static CameraType[] getPortraitLensCameraType(JSONObject config) throws MalformedJsonException,
            JSONException {
        JSONObject portraitLensConfig = config.optJSONObject(PORTRAIT_LENS);
        if (!config.has(PORTRAIT_LENS)) {
            return new CameraType[0];
        }
        JSONArray array = portraitLensConfig.optJSONArray("camera-type");
        if (array == null || array.length() <= 0) {
            throw new MalformedJsonException("No valid config found for camera-type on portrait-lens");
        }
        CameraType[] cameraTypes = new CameraType[array.length()];
        for (int index = 0; index < array.length(); index++) {
            String type = array.getString(index);
            cameraTypes[index] = type.isEmpty() ? CameraType.UNKNOWN : CameraType.valueOf(type);
        }
        return cameraTypes;
    }

    /**
     * Returns portrait zoom values; a non-numeric element makes the result the empty default
     * array.
     */
    public static float[] getPortraitLensZoomValue(JSONObject config) throws MalformedJsonException {
        JSONObject portraitLensConfig = config.optJSONObject(PORTRAIT_LENS);
        float[] zoomValue = new float[0];
        if (!config.has(PORTRAIT_LENS)) {
            return zoomValue;
        }
        JSONArray array = portraitLensConfig.optJSONArray("zoom-value");
        if (array == null || array.length() <= 0) {
            throw new MalformedJsonException("No valid config found for zoom-value on portrait-lens");
        }
        float[] values = new float[array.length()];
        try {
            for (int index = 0; index < array.length(); index++) {
                values[index] = BigDecimal.valueOf(array.optDouble(index)).floatValue();
            }
            zoomValue = values;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Failed to get zoom ratio, use default value");
        }
        return zoomValue;
    }

    /**
     * Returns the RAM-specific "variant-configs-<N>GB" object when present, else the config
     * itself. N is total RAM in MiB rounded up to whole GiB: 7800 MiB gives (7800 + 1023) / 1024 =
     * 8, while 8193 MiB gives 9.
     */
    public static JSONObject getVariantConfigs(JSONObject config) throws JSONException {
        // Configs may be overridden per RAM size, e.g. "variant-configs-8GB"
        String variantKey = "variant-configs-"
                + (com.motorola.camera.shared.Util.getTotalRAMMiB(CameraApp.sInstance) + 1023) / 1024
                + "GB";
        // Recomputed on each call, so every variant-aware parser relies on CameraApp.sInstance
        // being set.
        return config.has(variantKey) ? config.getJSONObject(variantKey) : config;
    }

    /**
     * True when the default block or any per-camera block has a lux index threshold set; false
     * only when every block leaves both thresholds unset.
     */
    public static boolean inSensorCropHasLuxIdxThresholdRequirement() {
        //if both lower and upper thresholds are MAX_VALUE, then in-sensor crop will not be active
        JsonConfig.InSensorCropData defaultConfig = mDeviceConfigHolder.mInSensorCropDefaultConfig;
        // getLuxIdxThreshold maps null to MAX_VALUE, so the minimum is below MAX_VALUE only when
        // at least one threshold is configured.
        if ((Math.min(JsonConfig.InSensorCropData.getLuxIdxThreshold(defaultConfig.luxIdxLowerThreshold),
                JsonConfig.InSensorCropData.getLuxIdxThreshold(defaultConfig.luxIdxUpperThreshold))
                < Double.MAX_VALUE)) {
            return true;
        }
        // if per-camera configs specified a valid threshold, crop will be active
        if (mDeviceConfigHolder.mInSensorCropConfigOverrides == null) {
            // A null overrides map counts as having a requirement.
            return true;
        }
        for (Map.Entry<CameraType, JsonConfig.InSensorCropData> entry : mDeviceConfigHolder.mInSensorCropConfigOverrides.entrySet()) {
            JsonConfig.InSensorCropData next = entry.getValue();
            if ((Math.min(JsonConfig.InSensorCropData.getLuxIdxThreshold(next.luxIdxLowerThreshold),
                    JsonConfig.InSensorCropData.getLuxIdxThreshold(next.luxIdxUpperThreshold))
                    < Double.MAX_VALUE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tag for enabling Star Trails
     */
    private static final String CONFIG_STAR_TRAILS_LIB = "star-trails-lib";

    /**
     * A scene triggers fall back only when both the scene and the current mode's name are listed
     * in fall-back-config.
     */
    public static boolean isFallBackScene(Mcf.SceneMode cameraSenceMode) {
        return mDeviceConfigHolder.mFallBackScenes.contains(cameraSenceMode.toString()) &&
                mDeviceConfigHolder.mFallBackModes.contains(modeToString(SettingsHelper.getCurrentMode()));
    }

    /**
     * Turns a mode number into the name used in config mode lists; unlisted numbers give
     * "MODE_OTHER", which no config list is expected to match.
     */
    public static String modeToString(int mode) {
        switch (mode) {
            case 0:
                return "MODE_PHOTO";
            case 1:
                return "MODE_VIDEO";
            case 2:
                return "MODE_PANORAMA";
            case 3:
                return "MODE_VIDEO_SLOW_MO";
            case 4:
                return "MODE_PHOTO_PRO";
            case 6:
                return "MODE_PHOTO_DEPTH";
            case 9:
                return "MODE_LENOVO_SELFIE";
            case 12:
                return "MODE_SELECT_COLOR";
            case 13:
                return "MODE_VIDEO_TIMELAPSE";
            case 16:
                return "MODE_PHOTO_SEGMENTATION";
            case 18:
                return "MODE_SINGLE_BOKEH";
            case 19:
                return "MODE_CINEMAGRAPH";
            case 24:
                return "MODE_SUPER_NIGHT";
            case 29:
                return "MODE_PHOTO_HIGH_MP_REMOSAIC";
            case 31:
                return "MODE_SUPER_PORTRAIT";
            case 35:
                return "MODE_PHOTO_SINGLE_SESSION_REMOSAIC";
            case 39:
                return "MODE_DOC_SCAN";
            case 40:
                return "MODE_SLIDE_SCAN";
            case 42:
                return "MODE_RAW_SUPER_NIGHT";
            case 43:
                return "MODE_JG_SUPER_NIGHT";
            case 45:
                return "MODE_AS_AUTO_SUPER_NIGHT";
            case 47:
                return "MODE_MIRROR";
            case 48:
                return "MODE_PHOTO_BOOTH";
            case 49:
                return "MODE_ARC_LONG_EXPOSURE";
            case 50:
                return "MODE_TILT_SHIFT";
            default:
                return "MODE_OTHER";
        }
    }

    private static final String FLASH_AWB_SPEED = "awb-convspeed";
    /**
     * Returns the software flash AWB speed, 0 when empty or missing; the software_flash section
     * must exist and a non-numeric string makes parseFloat throw.
     */
    public static Float getFlashAwbSpeed(JSONObject config) throws JSONException {
        JSONObject flashConfig = config.getJSONObject(FLASH_SOFTWARE);
        if (flashConfig != null) {
            String converge = flashConfig.optString(FLASH_AWB_SPEED);
            if ((converge == null) || (converge.length() == 0)) {
                return 0.0f;
            } else {
                return Float.parseFloat(converge);
            }
        }
        return 0.0f;
    }

/**
 * One camera type's entry of "camera-mapping": the sensor names that make up the camera, their
 * optional override names (same length), the physical roles of a logical depth camera and
 * whether the camera is virtual.
 */
public static final class CameraMapping {
    /**
     * One name per sensor making up the camera; never null or empty in mappings built by
     * getCameraMappings.
     */
    public final String[] sensorName;
    /**
     * Null unless the config supplied exactly as many overrides as sensor names.
     */
    public final String[] sensorNameOverride;
    /**
     * Null when "physical-role" was absent or empty; otherwise holds a type for every
     * PhysicalRole.
     */
    public final EnumMap<SettingsManager.PhysicalRole, CameraType> physicalRole;
    public final boolean isVirtualCamera;

    /**
     * Stores the given arrays and map as they are, without copying.
     */
    public CameraMapping(String[] sensorName, String[] sensorNameOverride,
            EnumMap<SettingsManager.PhysicalRole, CameraType> physicalRole, boolean isVirtualCamera) {
        this.sensorName = sensorName;
        this.sensorNameOverride = sensorNameOverride;
        this.physicalRole = physicalRole;
        this.isVirtualCamera = isVirtualCamera;
    }

    @Override
    public String toString() {
        // Arrays are printed element by element; null arrays print as "null".
        return "CameraMapping(sensorName=" + Arrays.toString(sensorName) + ", sensorNameOverride="
                + Arrays.toString(sensorNameOverride) + ", physicalRole=" + physicalRole
                + ", isVirtualCamera=" + isVirtualCamera + ")";
    }
}

/**
 * One [min, max, jobCount] entry of "zoom-override-single-slip": zoom ratios from mMin to mMax,
 * both inclusive, use mJob concurrent jobs.
 */
public static final class ZoomOverride {
    /**
     * Lower zoom ratio bound, inclusive, compared against the inverse of the stored zoom value.
     */
    public final float mMin;
    /**
     * Upper zoom ratio bound, inclusive.
     */
    public final float mMax;
    /**
     * Job count returned directly by getMaxJobsCnt(4) when the ratio is in range.
     */
    public final int mJob;

    public ZoomOverride(float min, float max, int job) {
        this.mMin = min;
        this.mMax = max;
        this.mJob = job;
    }
}

/**
 * In-sensor crop settings: the default block is "in-sensor-crop-logic" itself, the per-camera
 * blocks its "in-sensor-crop-<type>-overrides" entries. A field missing from a block is null and
 * falls back to the default block.
 */
public static final class InSensorCropData {
    /**
     * Null when the block leaves it out; getInSensorCropZoomThreshold then uses the default block,
     * then 0.0.
     */
    public final Double zoomThreshold;
    /**
     * Null when unset, which getLuxIdxThreshold treats as MAX_VALUE.
     */
    public final Double luxIdxLowerThreshold;
    public final Double luxIdxUpperThreshold;
    public final Double luxIdxMeanThreshold;
    // Scene names crop is allowed in; "ALL_SCENES" allows every scene.
    public final HashSet<String> scenes;
    // Mode names (JsonConfig.modeToString) crop is allowed in besides the default ones;
    // "ALL_RAW_STREAM_MODES" stands for every raw-stream mode.
    public final HashSet<String> extraModes;

    /**
     * Block with nothing set, used when in-sensor-crop-logic is absent.
     */
    public InSensorCropData() {
        this.zoomThreshold = null;
        this.luxIdxLowerThreshold = null;
        this.luxIdxUpperThreshold = null;
        this.luxIdxMeanThreshold = null;
        this.scenes = null;
        this.extraModes = null;
    }

    /**
     * Every field is optional; an absent array leaves scenes or extraModes null rather than empty,
     * so callers can tell "unset" from "none".
     */
    public InSensorCropData(JSONObject config) throws JSONException {
        this.zoomThreshold = optDouble(config, "zoom-threshold");
        this.luxIdxLowerThreshold = optDouble(config, "lux-idx-lower-threshold");
        this.luxIdxUpperThreshold = optDouble(config, "lux-idx-upper-threshold");
        this.luxIdxMeanThreshold = optDouble(config, "lux-idx-mean-threshold");
        JSONArray sceneArray = config.optJSONArray("scenes");
        if (sceneArray == null) {
            this.scenes = null;
        } else {
            this.scenes = new HashSet<>();
            for (int i = 0; i < sceneArray.length(); i++) {
                // getString throws for elements that are not strings, failing the whole block.
                this.scenes.add(sceneArray.getString(i));
            }
        }
        JSONArray modeArray = config.optJSONArray("extra-modes");
        if (modeArray == null) {
            this.extraModes = null;
        } else {
            this.extraModes = new HashSet<>();
            for (int i = 0; i < modeArray.length(); i++) {
                this.extraModes.add(modeArray.getString(i));
            }
        }
    }

    /**
     * Present but non-numeric values throw JSONException instead of becoming null.
     */
    private static Double optDouble(JSONObject config, String key) throws JSONException {
        return config.has(key) ? config.getDouble(key) : null;
    }

    // An unset threshold is MAX_VALUE, which never lets crop on by itself.
    public static Double getLuxIdxThreshold(Double threshold) {
        return threshold != null ? threshold : Double.MAX_VALUE;
    }

    /**
     * Overload that substitutes a caller-chosen fallback instead of MAX_VALUE.
     */
    public static double getLuxIdxThreshold(Double threshold, Double fallback) {
        return threshold != null ? threshold : fallback;
    }
}

/**
 * A mode's "manual-exposure-override" block: scene name to the scene used instead while the
 * exposure compensation is not 0.
 */
public static final class ManualExposureOverride {
    /**
     * Holds the caller's map directly; getManualExposureOverrides creates a fresh map per mode.
     */
    public final Map<String, String> expMap;

    public ManualExposureOverride(Map<String, String> expMap) {
        this.expMap = expMap;
    }
}

/**
 * Container class for holding various device parameters.
 */
public static final class DeviceConfigHolder {
    /**
     * Lists most fields for logging; sets are printed through toArray.
     */
    @Override
    public final String toString() {
        return "DeviceConfigHolder{" +
                "mNormalConfigInputBufferCnt=" + Arrays.toString(mNormalConfigInputBufferCnt) +
                ", mNormalConfigOutputBufferCnt=" + Arrays
                .toString(mNormalConfigOutputBufferCnt) +
                ", mDualConfigInputBufferCnt=" + Arrays.toString(mDualConfigInputBufferCnt) +
                ", mDualConfigOutputBufferCnt=" + Arrays.toString(mDualConfigOutputBufferCnt) +
                ", mDepthDualConfigInputBufferCnt=" + Arrays
                .toString(mDepthDualConfigInputBufferCnt) +
                ", mDepthDualConfigOutputBufferCnt=" + Arrays
                .toString(mDepthDualConfigOutputBufferCnt) +
                ", mZslDepthDualConfigInputBufferCnt=" + Arrays
                .toString(mZslDepthDualConfigInputBufferCnt) +
                ", mZslDepthDualConfigOutputBufferCnt=" + Arrays
                .toString(mZslDepthDualConfigOutputBufferCnt) +
                ", mSingeConfigMaxJobCnt=" + Arrays.toString(mSingleConfigMaxJobCnt) +
                ", mDualConfigMaxJobCnt=" + Arrays.toString(mDualConfigMaxJobCnt) +
                ", mSingleConfigNormalOverrideJobCnt=" + Arrays
                .toString(mSingleConfigNormalOverrideJobCnt) +
                ", mSingleConfigSpecialOverrideJobCnt=" + Arrays
                .toString(mSingleConfigSpecialOverrideJobCnt) +
                ", mSingleSlipConfigMaxJobCnt=" + Arrays.toString(mSingleSlipConfigMaxJobCnt) +
                ", mDualDepthConfigMaxJobCnt=" + Arrays.toString(mDualDepthConfigMaxJobCnt) +
                ", m3ATimeoutFrames=" + m3ATimeoutFrames +
                ", mFocusTimeoutDurationFlash=" + mFocusTimeoutDurationFlash +
                ", mGainOnlyQcfaDecision=" + mGainOnlyQcfaDecision +
                ", mAnalogGainThreshold=" + mAnalogGainThreshold +
                ", mToHighResRgThreshold=" + mToHighResRgThreshold +
                ", mToNormalResRgThreshold=" + mToNormalResRgThreshold +
                ", mToUltraResReminderRgThreshold=" + mUltraResReminderRgThreshold +
                ", mSingleSessionRemosaicEstimate=" + Arrays.toString(mSingleSessionRemosaicEstimate) +
                ", mNonSingleSessionRemosaicEstimate=" + mNonSingleSessionRemosaicEstimate +
                ", mQcfaFastCaptureUITimeout=" + mQcfaFastCaptureUITimeout +
                ", mPreviewRateLimitDefault" +
                Arrays.toString(mPreviewRateLimitDefault) +
                ", mPreviewRateLimitLvl1" +
                Arrays.toString(mPreviewRateLimitLvl1) +
                ", mPreviewRateLimitLvl2" +
                Arrays.toString(mPreviewRateLimitLvl2) +
                ", mPreviewRateDepthLimit" +
                Arrays.toString(mPreviewRateDepthLimit) +
                ", mPreviewRateMotionLimit" +
                Arrays.toString(mPreviewRateMotionLimit) +
                ", mMaxMultishotRates" +
                Arrays.toString(mMaxMultishotRates) +
                ", mMaxMultishotRatesLvl1" +
                Arrays.toString(mMaxMultishotRatesLvl1) +
                ", mLowMemKillSizeMb" +
                Arrays.toString(mLowMemKillSizeMb) +
                ", mExtraFreeMemSizeMb" +
                Arrays.toString(mExtraFreeMemSizeMb) +
                ", mZoomBlendingSegments" +
                Arrays.toString(mZoomBlendingSegments) +
                ", mZoomBlendingManualX" +
                Arrays.toString(mZoomBlendingManualX) +
                ", mArcZoomBarSegments" +
                Arrays.toString(mArcZoomBarSegments) +
                ", mNonBasicModesZoomRatio" +
                mNonBasicModesMaxZoomRatio +
                ", mUseAppShutterControl=" + mUseAppShutterControl +
                ", mFlashColor=" + mFlashColor +
                ", mFlashAlpha=" + mFlashAlpha +
                ", mFlashTorchEnable=" + mFlashTorchEnable +
                ", mFlashLuxRange=" + Arrays.toString(mFlashLuxRange) +
                ", mFlashCctTable=" + mFlashCctTable +
                ", mFlashAwbSpeed=" + mFlashAwbSpeed +
                ", mSceneDetectionPlatform=" + mSceneDetectionPlatform +
                ", mSkinToneDetectionEnabled=" + mSkinToneDetectionEnabled +
                ", mSkinToneCountryMapping=" + mSkinToneCountryMapping +
                ", mSkinToneSkuMapping=" + mSkinToneSkuMapping +
                ", mMotoFlashTuningEnable=" + Arrays.toString(mMotoFlashTuningEnable) +
                ", mUseCustomNoiseReduction=" + Arrays.toString(mUseCustomNoiseReduction) +
                ", mOfflineReprocEnabled=" + Arrays.toString(mOfflineReprocEnabled) +
                ", mSuperRemosaicTriggers="  + Arrays.toString(mSuperRemosaicTriggers) +
                ", mDepthSystemCalibrationDevices=" + Arrays.toString(mDepthSystemCalibrationDevices) +
                ", mCameraTypes=" + Arrays.toString(mCameraTypes) +
                ", mCameraMappings=" + Arrays.toString(mCameraMappings) +
                ", mDisableAppZslScenes=" + Arrays.toString(mDisableAppZslScenes.toArray()) +
                ", mDisableHalZslModes=" + Arrays.toString(mDisableHalZslModes.toArray()) +
                ", mCustomizedHalZslModes=" + Arrays.toString(mCustomizedHalZslModes.toArray()) +
                ", mCoreRawStreamModes=" + Arrays.toString(mCoreRawStreamModes.toArray()) +
                ", mExtraRawStreamModes=" + Arrays.toString(mExtraRawStreamModes.toArray()) +
                ", mEarlyReprocScenes=" + Arrays.toString(mEarlyReprocScenes.toArray()) +
                ", mMcfSlowCaptureModes=" + Arrays.toString(mMcfSlowCaptureModes.toArray()) +
                ", mPanoDistortions=" + Arrays.toString(mPanoDistortions) +
                ", mPanoExpAdj=" + mPanoExpAdj +
                ", mPanoMaxGain=" + mPanoMaxGain +
                ", mPanoNoiseReductionLevel=" + mPanoNoiseReductionLevel +
                ", mPanoRotationRatio=" + mPanoRotationRatio +
                ", mDisplayCutoutsCoordinates=" + mDisplayCutoutsCoordinates +
                ", mDisplayCutoutConfigs=" + Arrays.toString(mDisplayCutoutConfigs) +
                ", mQuickCaptureVibrationConfigs=" + Arrays.toString(mQuickCaptureVibrationConfigs) +
                ", mTorchControlEnable=" + Arrays.toString(mTorchControlEnable) +
                ", mBarcodeDetectionEnabled=" + Arrays.toString(mBarcodeDetectionEnabled) +
                ", mBarcodeTimeBetweenScans=" + Arrays.toString(mBarcodeTimeBetweenScans) +
                ", mEngineMfnrEstimate =" + mEngineMfnrEstimate +
                ", mGestureRemoveDelay=" +mGestureRemoveDelay +
                ", mSuperSlowMotionLowLightThreshold=" + mSuperSlowMotionLowLightThreshold +
                ", mSuperSlowMotionLib=" + mSuperSlowMotionLib +
                ", mStarTrailsLib=" + mStarTrailsLib +
                ", mSlideScanConfigs=" +
                Arrays.toString(mSlideScanConfigs) +
                ", mPortraitLens=" + mPortraitLens +
                ", mPortraitLensCameraType=" + Arrays.toString(mPortraitLensCameraType) +
                ", mPortraitLensZoomValue=" + Arrays.toString(mPortraitLensZoomValue) +
                ", mPortraitLensBlurLevel=" + Arrays.toString(mPortraitLensBlurLevel) +
                ", mZoomModeSwitchGains=" + Arrays.toString(mZoomModeSwitchGains) +
                ", mDualCalibrationDataVendor=" + mDualCalibrationDataVendor +
                ", mThumbnailJpegQuality=" + mThumbnailJpegQuality +
                '}';
    }

    /**
     * Normal pipeline input buffer counts, one per camera-type index; bufferId 1 in getBufferCnt
     * selects these.
     */
    public final int[] mNormalConfigInputBufferCnt;

    /**
     * Normal pipeline output buffer counts, one per camera-type index.
     */
    public final int[] mNormalConfigOutputBufferCnt;

    /**
     * Dual camera input counts (getBufferCnt job mode 2).
     */
    public final int[] mDualConfigInputBufferCnt;

    public final int[] mDualConfigOutputBufferCnt;

    /**
     * Depth dual input counts (getBufferCnt job mode 3).
     */
    public final int[] mDepthDualConfigInputBufferCnt;

    public final int[] mDepthDualConfigOutputBufferCnt;

    /**
     * ZSL depth dual input counts (getBufferCnt job mode 4).
     */
    public final int[] mZslDepthDualConfigInputBufferCnt;

    public final int[] mZslDepthDualConfigOutputBufferCnt;

    /**
     * Flag names from "gralloc-usage-flags", copied by the Builder.
     */
    public final String[] mGrallocUsageFlags;

    /**
     * Skip pattern from fullframe-config, copied by the Builder.
     */
    public final int[] mFullFrameSkipPatternCnt;

    /**
     * Per-camera job counts for job mode 1 of getMaxJobsCnt.
     */
    public final int[] mSingleConfigMaxJobCnt;

    public final int[] mSingleConfigNormalOverrideJobCnt;

    public final int[] mSingleConfigSpecialOverrideJobCnt;

    /**
     * Per-camera job counts for job mode 4 when no zoom override matches.
     */
    public final int[] mSingleSlipConfigMaxJobCnt;

    public final int[] mDualConfigMaxJobCnt;

    public final int[] mDualDepthConfigMaxJobCnt;

    /**
     * Indexed by numeric camera id; each inner list holds that camera's zoom ranges in config
     * order.
     */
    public final List<List<JsonConfig.ZoomOverride>> mZoomOverride;

    /**
     * Builder default 9 when the key is never applied; readDeviceConfig requires the key.
     */
    public final int m3ATimeoutFrames;

    public final int mFocusTimeoutDurationFlash;

    public final int mSetRepeatingSendErrorDelay;

    public final boolean mGainOnlyQcfaDecision;

    /**
     * Builder default -1.0 before remosaic-config is read.
     */
    public final float mAnalogGainThreshold;

    public final float mToHighResRgThreshold;

    public final float mToNormalResRgThreshold;

    public final float mUltraResReminderRgThreshold;

    /**
     * Remosaic duration estimates for single session.
     */
    public final long[] mSingleSessionRemosaicEstimate;

    public final long mNonSingleSessionRemosaicEstimate;

    /**
     * -1 when the config omits the key; 0 in a holder built without parsing.
     */
    public final long mQcfaFastCaptureUITimeout;

    /**
     * Frame rates per camera index for preview mode 1; Builder default {30, 30, 30} stays when the
     * key is missing.
     */
    public final int[] mPreviewRateLimitDefault;

    public final int[] mPreviewRateLimitLvl1;

    public final int[] mPreviewRateLimitLvl2;

    public final int[] mPreviewRateDepthLimit;

    public final int[] mPreviewRateMotionLimit;

    public final float[] mMaxMultishotRates;

    public final float[] mMaxMultishotRatesLvl1;

    public final int[] mLowMemKillSizeMb;

    public final int[] mExtraFreeMemSizeMb;

    public final float[] mZoomBlendingSegments;

    public final float[] mZoomBlendingManualX;

    public final float[] mArcZoomBarSegments;

    /**
     * Read from "non-basic-modes-max-zoom-ratio", 10.0 by default.
     */
    public final float mNonBasicModesMaxZoomRatio;

    /**
     * Scene name to per-camera int[] intervals; getSnapshotMinInterval(String) reads it with a
     * DEFAULT fallback.
     */
    public final Map mSnapShotMinInterval;

    /**
     * Same shape as mSnapShotMinInterval, used for high-res capture.
     */
    public final Map mHighResSnapShotMinInterval;

    public final boolean mUseAppShutterControl;

    public final boolean[] mUseHighResolutionOutput;

    public final String mFlashColor;

    public final float mFlashAlpha;

    public final boolean mFlashTorchEnable;

    public final float[] mFlashLuxRange;

    public final String mFlashCctTable;

    public final float mFlashAwbSpeed;

    public final boolean[] mUseHQPreview;

    public final String mSceneDetectionPlatform;

    public final boolean mSkinToneDetectionEnabled;

    /**
     * Key to SkinTone, with NONE and unknown tones already removed.
     */
    public final Map mSkinToneCountryMapping;

    public final Map mSkinToneSkuMapping;

    public final boolean[] mMotoFlashTuningEnable;

    public final boolean[] mUseCustomNoiseReduction;

    public final boolean[] mOfflineReprocEnabled;

    public final float[] mSuperRemosaicTriggers;

    public final CameraType[] mDepthSystemCalibrationDevices;

    /**
     * Order defines the index for every per-camera array; Builder default [BACK_MAIN, FRONT_MAIN,
     * UNKNOWN].
     */
    public final CameraType[] mCameraTypes;

    public final JsonConfig.CameraMapping[] mCameraMappings;

    /**
     * Scene names, possibly including "ALL_SCENES", on which app ZSL is off.
     */
    public final HashSet mDisableAppZslScenes;

    public final HashSet mDisableHalZslModes;

    public final HashSet mCustomizedHalZslModes;

    /**
     * Mode names using the core raw stream, three built-in modes when the config omits the key.
     */
    public final HashSet mCoreRawStreamModes;

    public final HashSet mExtraRawStreamModes;

    public final HashSet mEarlyReprocScenes;

    public final HashSet mMcfSlowCaptureModes;

    /**
     * Four distortion coefficients, zero-filled past what the config lists.
     */
    public final double[] mPanoDistortions;

    public final float mPanoExpAdj;

    public final float mPanoMaxGain;

    public final int mPanoNoiseReductionLevel;

    public final double mPanoRotationRatio;

    /**
     * Raw JSON array kept unparsed; null when the config omits it.
     */
    public final JSONArray mDisplayCutoutsCoordinates;

    public final int mPhysicalCameraCount;

    public final float[] mDisplayCutoutConfigs;

    public final int[] mQuickCaptureVibrationConfigs;

    public final boolean[] mTorchControlEnable;

    /**
     * Mode name to job count from max-concurrent-jobs-by-mode.
     */
    public final Map mMaxJobCntMap;

    /**
     * Scene name to per-camera job counts.
     */
    public final Map mMaxConcurrentJobsBySceneMap;

    /**
     * Key to slip count from max-concurrent-slip.
     */
    public final Map mMaxJobSlipMap;

    public final boolean[] mBarcodeDetectionEnabled;

    public final int[] mBarcodeTimeBetweenScans;

    public final boolean mBarcodeDetectionBackoff;

    public final long mEngineMfnrEstimate;

    public final boolean mGestureRemoveDelay;

    public final int mSuperSlowMotionLowLightThreshold;

    public final String mSuperSlowMotionLib;

    public final String mStarTrailsLib;

    public final float[] mSlideScanConfigs;

    public final boolean mPortraitLens;

    public final CameraType[] mPortraitLensCameraType;

    public final float[] mPortraitLensZoomValue;

    public final int[] mPortraitLensBlurLevel;

    /**
     * Scene name to timeout, built by pairing two arrays by index.
     */
    public final Map mFastCaptureUITimeoutMap;

    public final Map mVideoPortraitConfigs;

    public final Map mMeiSheVideoFxConfigs;

    public final Map mMeiSheAnimatedStickerConfigs;

    public final float[] mZoomModeSwitchGains;

    public final String mDualCalibrationDataVendor;

    public final boolean mInSensorCropEnableInSession;

    /**
     * Reference to a JsonConfig.InSensorCropData object. The overrides map below is stored
     * separately, and neither is printed by toString.
     */
    public final JsonConfig.InSensorCropData mInSensorCropDefaultConfig;

    /**
     * Only camera types with their own override block appear here.
     */
    public final Map<CameraType, JsonConfig.InSensorCropData> mInSensorCropConfigOverrides;

    public final int mThumbnailJpegQuality;

    public final Map mManualExposureOverrideMap;

    public final int mMaxFallBackCount;

    public final int mMaxFallBackHighResCount;

    public final int mMaxFallBackFilterCount;

    public final HashSet mFallBackScenes;

    /**
     * One threshold per camera-type index, zero where the config gives none.
     */
    public final float[] mFallBackISOThreshold;

    public final HashSet mFallBackModes;

    public final boolean mTriggerFallBackInThermal;

    public final int mFallbackModePeriod;

    /**
     * Lux at which the night-video prompt appears, 8 by default.
     */
    public final int mVideoNvPromptShowEnableLux;

    public final int mVideoNvPromptHideEnableLux;

    /**
     * Starts equal to the show-off lux when the iq config supplies the prompt block.
     */
    public final int mVideoNvPromptShowDisableLux;

    public final Map mAiCameraConfigsMap;

    /**
     * Item name to "value", "min" and "max"; null when any part was missing.
     */
    public final HashMap mFaceBeautyUi;

    public final int mGyroDelay;

    /**
     * Stores every argument as given, without copying. Arguments are positional and many share a
     * type, so their order must match Builder.build exactly or values land in the wrong field
     * without a compile error.
     */
    public DeviceConfigHolder(int[] normalConfigInputBufferCnt,
            int[] normalConfigOutputBufferCnt, int[] dualConfigInputBufferCnt,
            int[] dualConfigBufferCnt, int[] depthDualConfigInputBufferCnt,
            int[] depthDualConfigBufferCnt, int[] zslDepthDualConfigInputBufferCnt,
            int[] zslDepthDualConfigBufferCnt, String[] grallocUsageFlags,
            int[] fullFrameSkipPatternCnt, int[] singleConfigMaxJobCnt,
            int[] singleConfigNormalOverrideJobCnt, int[] singleConfigSpecialOverrideJobCnt,
            int[] singleSlipConfigMaxJobCnt, int[] dualConfigMaxJobCnt,
            int[] dualDepthConfigMaxJobCnt, List zoomOverride, int m3AtimeoutFrames,
            int focusTimeoutDurationFlash, int repeatingSendErrorDelay, boolean gainOnlyQcfaDecision,
            float analogGainThreshold, float toHighResRgThreshold,
            float toNormalResRgThreshold, float ultraResReminderRgThreshold,
            long[] singleSessionRemosaicEstimate, long nonSingleSessionRemosaicEstimate,
            long qcfaFastCaptureUiTimeout,
            int[] previewRateLimitDefault, int[] previewRateLimitLvl1,
            int[] previewRateLimitLvl2, int[] mPreviewRateDepthLimit,
            int[] mPreviewRateMotionLimit, float[] maxMultishotRates,
            float[] maxMultishotRatesLvl1, int[] lowMemKillSizeMb, int[] extraFreeMemSizeMb,
            float[] zoomBlendingSegments, float[] zoomBlendingManualX,
            float[] arcZoomBarSegments, float nonBasicModesMaxZoomRatio,
            Map snapShotMinInterval, Map highResSnapShotMinInterval,
            boolean useAppShutterControl, boolean[] useHighResolutionOutput, String flashColor,
            float flashAlpha, boolean flashTorchEnable, float[] flashLuxRange,
            String flashCctTable, float flashAwbSpeed, boolean[] useHqPreview,
            String sceneDetectionPlatform, boolean skinToneDetectionEnabled,
            Map skinToneCountryMapping, Map skinToneSkuMapping, boolean[] motoFlashTuningEnable,
            boolean[] useCustomNoiseReduction, boolean[] offlineReprocEnabled,
            float[] superRemosaicTriggers, CameraType[] depthSystemCalibrationDevices,
            CameraType[] cameraTypes, JsonConfig.CameraMapping[] cameraMappings,
            HashSet disableAppZslScenes, HashSet disableHalZslModes,
            HashSet customizedHalZslModes,
            HashSet coreRawStreamModes, HashSet extraRawStreamModes, HashSet earlyReprocScenes,
            HashSet mcfSlowCaptureModes, double[] panoDistortions,
            float panoExpAdj, float panoMaxGain, int panoNoiseReductionLevel,
            double panoRotationRatio, JSONArray displayCutoutsCoordinates,
            int physicalCameraCount, float[] displayCutoutConfigs,
            int[] quickCaptureVibrationConfigs, boolean[] torchControlEnable,
            Map maxJobCntMap, Map maxConcurrentJobsBySceneMap,
            Map maxJobSlipMap, boolean[] barcodeDetectionEnabled,
            int[] barcodeTimeBetweenScans, boolean barcodeDetectionBackoff,
            long engineMfnrEstimate, boolean gestureRemoveDelay,
            int superSlowMotionLowLightThreshold, String superSlowMotionLib,
            String starTrailsLib, float[] slideScanConfigs,
            boolean portraitLens, CameraType[] portraitLensCameraType,
            float[] portraitLensZoomValue, int[] portraitLensBlurLevel,
            Map fastCaptureUITimeoutMap, Map videoPortraitConfigs,
            Map meiSheVideoFxConfigs, Map meiSheAnimatedStickerConfigs,
            float[] zoomModeSwitchGains, String dualCalibrationDataVendor,
            boolean inSensorCropEnableInSession,
            JsonConfig.InSensorCropData inSensorCropDefaultConfig,
            final Map inSensorCropConfigOverrides, int thumbnailJpegQuality,
            Map manualExposureOverrideMap, int maxFallBackCount, int maxFallBackHighResCount,
            int maxFallBackFilterCount, HashSet fallBackScenes, float[] fallBackISOThreshold,
            HashSet fallBackModes,
            boolean triggerFallBackInThermal, int fallbackModePeriod,
            int videoNvPromptShowEnableLux, int videoNvPromptHideEnableLux,
            int videoNvPromptShowDisableLux, Map aiCameraConfigsMap, HashMap faceBeautyUi, int gyroDelay) {
        mNormalConfigInputBufferCnt = normalConfigInputBufferCnt;
        mNormalConfigOutputBufferCnt = normalConfigOutputBufferCnt;
        mDualConfigInputBufferCnt = dualConfigInputBufferCnt;
        // The parameter is the output count array despite its shorter name.
        mDualConfigOutputBufferCnt = dualConfigBufferCnt;
        mDepthDualConfigInputBufferCnt = depthDualConfigInputBufferCnt;
        mDepthDualConfigOutputBufferCnt = depthDualConfigBufferCnt;
        mZslDepthDualConfigInputBufferCnt = zslDepthDualConfigInputBufferCnt;
        mZslDepthDualConfigOutputBufferCnt = zslDepthDualConfigBufferCnt;
        mGrallocUsageFlags = grallocUsageFlags;
        mFullFrameSkipPatternCnt = fullFrameSkipPatternCnt;
        mSingleConfigMaxJobCnt = singleConfigMaxJobCnt;
        mSingleConfigNormalOverrideJobCnt = singleConfigNormalOverrideJobCnt;
        mSingleConfigSpecialOverrideJobCnt = singleConfigSpecialOverrideJobCnt;
        mSingleSlipConfigMaxJobCnt = singleSlipConfigMaxJobCnt;
        mDualConfigMaxJobCnt = dualConfigMaxJobCnt;
        mDualDepthConfigMaxJobCnt = dualDepthConfigMaxJobCnt;
        mZoomOverride = zoomOverride;
        m3ATimeoutFrames = m3AtimeoutFrames;
        mFocusTimeoutDurationFlash = focusTimeoutDurationFlash;
        mSetRepeatingSendErrorDelay = repeatingSendErrorDelay;
        mGainOnlyQcfaDecision = gainOnlyQcfaDecision;
        mAnalogGainThreshold = analogGainThreshold;
        mToHighResRgThreshold = toHighResRgThreshold;
        mToNormalResRgThreshold = toNormalResRgThreshold;
        mUltraResReminderRgThreshold = ultraResReminderRgThreshold;
        mSingleSessionRemosaicEstimate = singleSessionRemosaicEstimate;
        mNonSingleSessionRemosaicEstimate = nonSingleSessionRemosaicEstimate;
        mQcfaFastCaptureUITimeout = qcfaFastCaptureUiTimeout;
        mPreviewRateLimitDefault = previewRateLimitDefault;
        mPreviewRateLimitLvl1 = previewRateLimitLvl1;
        mPreviewRateLimitLvl2 = previewRateLimitLvl2;
        // this is needed because the parameter shares the field's name.
        this.mPreviewRateDepthLimit = mPreviewRateDepthLimit;
        this.mPreviewRateMotionLimit = mPreviewRateMotionLimit;
        mMaxMultishotRates = maxMultishotRates;
        mMaxMultishotRatesLvl1 = maxMultishotRatesLvl1;
        mLowMemKillSizeMb = lowMemKillSizeMb;
        mExtraFreeMemSizeMb = extraFreeMemSizeMb;
        mZoomBlendingSegments = zoomBlendingSegments;
        mZoomBlendingManualX = zoomBlendingManualX;
        mArcZoomBarSegments = arcZoomBarSegments;
        mNonBasicModesMaxZoomRatio = nonBasicModesMaxZoomRatio;
        mSnapShotMinInterval = snapShotMinInterval;
        mHighResSnapShotMinInterval = highResSnapShotMinInterval;
        mUseAppShutterControl = useAppShutterControl;
        mUseHighResolutionOutput = useHighResolutionOutput;
        mFlashColor = flashColor;
        mFlashAlpha = flashAlpha;
        mFlashTorchEnable = flashTorchEnable;
        mFlashLuxRange = flashLuxRange;
        mFlashCctTable = flashCctTable;
        mFlashAwbSpeed = flashAwbSpeed;
        mUseHQPreview = useHqPreview;
        mSceneDetectionPlatform = sceneDetectionPlatform;
        mSkinToneDetectionEnabled = skinToneDetectionEnabled;
        mSkinToneCountryMapping = skinToneCountryMapping;
        mSkinToneSkuMapping = skinToneSkuMapping;
        mMotoFlashTuningEnable = motoFlashTuningEnable;
        mUseCustomNoiseReduction = useCustomNoiseReduction;
        mOfflineReprocEnabled = offlineReprocEnabled;
        mSuperRemosaicTriggers = superRemosaicTriggers;
        mDepthSystemCalibrationDevices = depthSystemCalibrationDevices;
        mCameraTypes = cameraTypes;
        mCameraMappings = cameraMappings;
        mDisableAppZslScenes = disableAppZslScenes;
        mDisableHalZslModes = disableHalZslModes;
        mCustomizedHalZslModes = customizedHalZslModes;
        mCoreRawStreamModes = coreRawStreamModes;
        mExtraRawStreamModes = extraRawStreamModes;
        mEarlyReprocScenes = earlyReprocScenes;
        mMcfSlowCaptureModes = mcfSlowCaptureModes;
        mPanoDistortions = panoDistortions;
        mPanoExpAdj = panoExpAdj;
        mPanoMaxGain = panoMaxGain;
        mPanoNoiseReductionLevel = panoNoiseReductionLevel;
        mPanoRotationRatio = panoRotationRatio;
        mDisplayCutoutsCoordinates = displayCutoutsCoordinates;
        mPhysicalCameraCount = physicalCameraCount;
        mDisplayCutoutConfigs = displayCutoutConfigs;
        mQuickCaptureVibrationConfigs = quickCaptureVibrationConfigs;
        mTorchControlEnable = torchControlEnable;
        mMaxJobCntMap = maxJobCntMap;
        mMaxConcurrentJobsBySceneMap = maxConcurrentJobsBySceneMap;
        mMaxJobSlipMap = maxJobSlipMap;
        mBarcodeDetectionEnabled = barcodeDetectionEnabled;
        mBarcodeTimeBetweenScans = barcodeTimeBetweenScans;
        mBarcodeDetectionBackoff = barcodeDetectionBackoff;
        mEngineMfnrEstimate = engineMfnrEstimate;
        mGestureRemoveDelay = gestureRemoveDelay;
        mSuperSlowMotionLowLightThreshold = superSlowMotionLowLightThreshold;
        mSuperSlowMotionLib = superSlowMotionLib;
        mStarTrailsLib = starTrailsLib;
        mSlideScanConfigs = slideScanConfigs;
        mPortraitLens = portraitLens;
        mPortraitLensCameraType = portraitLensCameraType;
        mPortraitLensZoomValue = portraitLensZoomValue;
        mPortraitLensBlurLevel = portraitLensBlurLevel;
        mFastCaptureUITimeoutMap = fastCaptureUITimeoutMap;
        mVideoPortraitConfigs = videoPortraitConfigs;
        mMeiSheVideoFxConfigs = meiSheVideoFxConfigs;
        mMeiSheAnimatedStickerConfigs = meiSheAnimatedStickerConfigs;
        mZoomModeSwitchGains = zoomModeSwitchGains;
        mDualCalibrationDataVendor = dualCalibrationDataVendor;
        mInSensorCropEnableInSession = inSensorCropEnableInSession;
        mInSensorCropDefaultConfig = inSensorCropDefaultConfig;
        mInSensorCropConfigOverrides = inSensorCropConfigOverrides;
        mThumbnailJpegQuality = thumbnailJpegQuality;
        mManualExposureOverrideMap = manualExposureOverrideMap;
        mMaxFallBackCount = maxFallBackCount;
        mMaxFallBackHighResCount = maxFallBackHighResCount;
        mMaxFallBackFilterCount = maxFallBackFilterCount;
        mFallBackScenes = fallBackScenes;
        mFallBackISOThreshold = fallBackISOThreshold;
        mFallBackModes = fallBackModes;
        mTriggerFallBackInThermal = triggerFallBackInThermal;
        mFallbackModePeriod = fallbackModePeriod;
        mVideoNvPromptShowEnableLux = videoNvPromptShowEnableLux;
        mVideoNvPromptHideEnableLux = videoNvPromptHideEnableLux;
        mVideoNvPromptShowDisableLux = videoNvPromptShowDisableLux;
        mAiCameraConfigsMap = aiCameraConfigsMap;
        mFaceBeautyUi = faceBeautyUi;
        mGyroDelay = gyroDelay;
    }

/**
 * A mutable collector of device camera configuration that produces a
 * DeviceConfigHolder. Its fields are public and most setters store the caller's object
 * without copying. The only exceptions are the buffer count, gralloc flag, skip pattern and
 * preview rate setters, which copy arrays. Anything else passed in stays shared with the caller
 * and with the built holder.
 */
public static final class Builder {
    public Map mAiCameraConfigsMap;
    public int[] mBarcodeTimeBetweenScans;
    public JSONArray mDisplayCutoutsCoordinate;
    public int[] mDualConfigMaxJobCnt;
    public int[] mDualDepthConfigMaxJobCnt;
    public HashMap mFaceBeautyUi;
    public float[] mFallBackISOThreshold;
    public Map mFastCaptureUITimeoutMap;
    public int mGyroDelay;
    public Map mHighResSnapShotMinInterval;
    public Map mInSensorCropConfigOverrides;
    public Map mManualExposureOverrideMap;
    public Map mMaxConcurrentJobsMap;
    public Map mMaxJobCountMap;
    public Map mMaxJobSlipMap;
    public HashSet mMcfSlowCaptureModes;
    public Map mMeiSheAnimatedStickerConfigs;
    public Map mMeiSheVideoFxConfigs;
    public boolean[] mMotoFlashTuningEnable;
    public double[] mPanoDistortions;
    public float mPanoExpAdj;
    public float mPanoMaxGain;
    public int mPanoNoiseReductionLevel;
    public double mPanoRotationRatio;
    public int[] mSingleConfigMaxJobCnt;
    public int[] mSingleConfigNormalOverrideJobCnt;
    public int[] mSingleConfigSpecialOverrideJobCnt;
    public int[] mSingleSlipConfigMaxJobCnt;
    public Map mSkinToneCountryMapping;
    public Map mSkinToneSkuMapping;
    public Map mSnapshotMinInterval;
    public String mStarTrailsLib;
    public String mSuperSlowMotionLib;
    public int mThumbnailJpegQuality;
    public Map mVideoPortraitConfigs;
    public List mZoomOverride;
    public int[] mNormalConfigInputBufferCnt;
    public int[] mNormalConfigOutputBufferCnt;
    public int[] mDualConfigInputBufferCnt;
    public int[] mDualConfigOutputBufferCnt;
    public int[] mDepthDualConfigInputBufferCnt;
    public int[] mDepthDualConfigOutputBufferCnt;
    public int[] mZslDepthDualConfigInputBufferCnt;
    public int[] mZslDepthDualConfigOutputBufferCnt;
    public String[] mGrallocUsageFlags;
    public int[] mFullFrameConfigSkipPatternCnt;
    public boolean mUseAppShutterControl;
    public int mPhysicalCameraCount;
    public int m3ATimeoutFrames;
    public int mFocusTimeoutDurationFlash;
    public int mSetRepeatingSendErrorDelay;
    public boolean mGainOnlyQcfaDecision;
    public float mAnalogGainThreshold;
    public float mToHighResRgThreshold;
    public float mToNormalResRgThreshold;
    public float mUltraResReminderRgThreshold;
    public long[] mSingleSessionRemosaicEstimate;
    public long mNonSingleSessionRemosaicEstimate;
    public long mQcfaFastCaptureUITimeout;
    public int[] mPreviewRateLimitDefault;
    public int[] mPreviewRateLimitLvl1;
    public int[] mPreviewRateLimitLvl2;
    public int[] mPreviewRateDepthLimit;
    public int[] mPreviewRateMotionLimit;
    public float[] mMaxMultishotRates;
    public float[] mMaxMultishotRatesLvl1;
    public int[] mLowMemKillSizeMb;
    public int[] mExtraFreeMemSizeMb;
    public float[] mZoomBlendingSegments;
    public float[] mZoomBlendingManualX;
    public float[] mArcZoomBarSegments;
    public float mNonBasicModesZoomRatio;
    public boolean[] mUseHighResolutionOutput;
    public boolean[] mUseHQPreview;
    public String mSceneDetectionPlatform;
    public boolean mSkinToneDetectionEnabled;
    public boolean[] mUseCustomNoiseReduction;
    public boolean[] mOfflineReprocEnabled;
    public float[] mSuperRemosaicTriggers;
    public CameraType[] mDepthSystemCalibrationDevices;
    public String mFlashColor;
    public float mFlashAlpha;
    public boolean mFlashTorchEnable;
    public float[] mFlashLuxRange;
    public CameraType[] mCameraTypes;
    public JsonConfig.CameraMapping[] mCameraMappings;
    public HashSet<String> mDisableAppZslScenes;
    public HashSet<String> mDisableHalZslModes;
    public HashSet<String> mCustomizedHalZslModes;
    public HashSet<String> mCoreRawStreamModes;
    public HashSet<String> mExtraRawStreamModes;
    public HashSet<String> mEarlyReprocScenes;
    public float mFlashAwbSpeed;
    public float[] mDisplayCutoutConfigs;
    public int[] mQuickCaptureVibrationConfigs;
    public String mFlashCctTable;
    public boolean[] mTorchControlEnable;
    public boolean mGestureRemoveDelay;
    public boolean[] mBarcodeDetectionEnabled;
    public boolean mBarcodeDetectionBackoff;
    public long mEngineMfnrEstimate;
    public int mSuperSlowMotionLowLightThreshold;
    public float[] mSlideScanConfigs;
    public boolean mPortraitLens;
    public CameraType[] mPortraitLensCameraType;
    public float[] mPortraitLensZoomValue;
    public int[] mPortraitLensBlurLevel;
    public float[] mZoomModeSwitchGains;
    public String mDualCalibrationDataVendor;
    public boolean mInSensorCropEnableInSession;
    public JsonConfig.InSensorCropData mInSensorCropDefaultConfig;

    // Fall back
    public int mMaxFallBackCount;
    public int mMaxFallBackHighResCount;
    public int mMaxFallBackFilterCount;
    public HashSet<String> mFallBackScenes;
    public HashSet<String> mFallBackModes;
    public boolean mTriggerFallBackInThermal;
    public int mFallBackModePeriod;

    public int mVideoNvPromptShowEnableLux;
    public int mVideoNvPromptHideEnableLux;
    public int mVideoNvPromptShowDisableLux;

    /**
     * Creates a holder that shares every array, map and set the Builder currently references;
     * later Builder changes to those objects show in the holder.
     */
    public DeviceConfigHolder build() {
        Builder builder = this;
        return new DeviceConfigHolder(builder.mNormalConfigInputBufferCnt,
                builder.mNormalConfigOutputBufferCnt, builder.mDualConfigInputBufferCnt,
                builder.mDualConfigOutputBufferCnt, builder.mDepthDualConfigInputBufferCnt,
                builder.mDepthDualConfigOutputBufferCnt, builder.mZslDepthDualConfigInputBufferCnt,
                builder.mZslDepthDualConfigOutputBufferCnt, builder.mGrallocUsageFlags,
                builder.mFullFrameConfigSkipPatternCnt, builder.mSingleConfigMaxJobCnt,
                builder.mSingleConfigNormalOverrideJobCnt, builder.mSingleConfigSpecialOverrideJobCnt,
                builder.mSingleSlipConfigMaxJobCnt, builder.mDualConfigMaxJobCnt, builder.mDualDepthConfigMaxJobCnt,
                builder.mZoomOverride, builder.m3ATimeoutFrames, builder.mFocusTimeoutDurationFlash,
                builder.mSetRepeatingSendErrorDelay, builder.mGainOnlyQcfaDecision, builder.mAnalogGainThreshold,
                builder.mToHighResRgThreshold, builder.mToNormalResRgThreshold, builder.mUltraResReminderRgThreshold,
                builder.mSingleSessionRemosaicEstimate, builder.mNonSingleSessionRemosaicEstimate,
                builder.mQcfaFastCaptureUITimeout, builder.mPreviewRateLimitDefault, builder.mPreviewRateLimitLvl1,
                builder.mPreviewRateLimitLvl2, builder.mPreviewRateDepthLimit, builder.mPreviewRateMotionLimit,
                builder.mMaxMultishotRates, builder.mMaxMultishotRatesLvl1, builder.mLowMemKillSizeMb,
                builder.mExtraFreeMemSizeMb, builder.mZoomBlendingSegments, builder.mZoomBlendingManualX,
                builder.mArcZoomBarSegments, builder.mNonBasicModesZoomRatio, builder.mSnapshotMinInterval,
                builder.mHighResSnapShotMinInterval, builder.mUseAppShutterControl, builder.mUseHighResolutionOutput,
                builder.mFlashColor, builder.mFlashAlpha, builder.mFlashTorchEnable, builder.mFlashLuxRange,
                builder.mFlashCctTable, builder.mFlashAwbSpeed, builder.mUseHQPreview, builder.mSceneDetectionPlatform,
                builder.mSkinToneDetectionEnabled, builder.mSkinToneCountryMapping, builder.mSkinToneSkuMapping,
                builder.mMotoFlashTuningEnable, builder.mUseCustomNoiseReduction, builder.mOfflineReprocEnabled,
                builder.mSuperRemosaicTriggers, builder.mDepthSystemCalibrationDevices, builder.mCameraTypes,
                builder.mCameraMappings, builder.mDisableAppZslScenes, builder.mDisableHalZslModes,
                builder.mCustomizedHalZslModes, builder.mCoreRawStreamModes, builder.mExtraRawStreamModes,
                builder.mEarlyReprocScenes, builder.mMcfSlowCaptureModes, builder.mPanoDistortions, builder.mPanoExpAdj,
                builder.mPanoMaxGain, builder.mPanoNoiseReductionLevel, builder.mPanoRotationRatio,
                builder.mDisplayCutoutsCoordinate, builder.mPhysicalCameraCount, builder.mDisplayCutoutConfigs,
                builder.mQuickCaptureVibrationConfigs, builder.mTorchControlEnable, builder.mMaxJobCountMap,
                builder.mMaxConcurrentJobsMap, builder.mMaxJobSlipMap, builder.mBarcodeDetectionEnabled,
                builder.mBarcodeTimeBetweenScans, builder.mBarcodeDetectionBackoff, builder.mEngineMfnrEstimate,
                builder.mGestureRemoveDelay, builder.mSuperSlowMotionLowLightThreshold, builder.mSuperSlowMotionLib,
                builder.mStarTrailsLib, builder.mSlideScanConfigs, builder.mPortraitLens,
                builder.mPortraitLensCameraType, builder.mPortraitLensZoomValue, builder.mPortraitLensBlurLevel,
                builder.mFastCaptureUITimeoutMap, builder.mVideoPortraitConfigs, builder.mMeiSheVideoFxConfigs,
                builder.mMeiSheAnimatedStickerConfigs, builder.mZoomModeSwitchGains, builder.mDualCalibrationDataVendor,
                builder.mInSensorCropEnableInSession, builder.mInSensorCropDefaultConfig,
                builder.mInSensorCropConfigOverrides, builder.mThumbnailJpegQuality, builder.mManualExposureOverrideMap,
                builder.mMaxFallBackCount, builder.mMaxFallBackHighResCount, builder.mMaxFallBackFilterCount,
                builder.mFallBackScenes, builder.mFallBackISOThreshold, builder.mFallBackModes,
                builder.mTriggerFallBackInThermal, builder.mFallBackModePeriod, builder.mVideoNvPromptShowEnableLux,
                builder.mVideoNvPromptHideEnableLux, builder.mVideoNvPromptShowDisableLux, builder.mAiCameraConfigsMap,
                builder.mFaceBeautyUi, builder.mGyroDelay);
    }

    public void setAnalogGainThreshold(
            float threshold) {
        Builder builder = this;
        builder.mAnalogGainThreshold = threshold;
    }

    public void setArcZoomBarSegments(
            float[] segments) {
        Builder builder = this;
        builder.mArcZoomBarSegments = segments;
    }

    // configType: 2 = dual, 3 = depth dual, 4 = ZSL depth dual, otherwise normal.
    // direction: 1 = input buffers, otherwise output buffers.
    public void setBufferCount(int configType,
            int direction, int[] counts) {
        // Stores a copy of counts under the slot chosen by configType and direction; counts must
        // not be null. configType 2 dual, 3 depth dual, 4 ZSL depth dual, else normal; direction 1
        // input, else output.
        Builder builder = this;
        if (configType == 3) {
            // The fresh array is stored first and filled after, so the field never points at the
            // caller's array.
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mDepthDualConfigInputBufferCnt = copy;
            } else {
                builder.mDepthDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else if (configType == 4) {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mZslDepthDualConfigInputBufferCnt = copy;
            } else {
                builder.mZslDepthDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else if (configType == 2) {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mDualConfigInputBufferCnt = copy;
            } else {
                builder.mDualConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        } else {
            int[] copy = new int[counts.length];
            if (direction == 1) {
                builder.mNormalConfigInputBufferCnt = copy;
            } else {
                builder.mNormalConfigOutputBufferCnt = copy;
            }
            System.arraycopy(counts, 0, copy, 0, counts.length);
        }
    }

    public void setDepthSystemCalibration(
            CameraType[] devices) {
        Builder builder = this;
        builder.mDepthSystemCalibrationDevices = devices;
    }

    public void setDualCalibrationDataVendor(
            String vendor) {
        Builder builder = this;
        builder.mDualCalibrationDataVendor = vendor;
    }

    public void setDualDepthMaxJobCnt(
            int[] maxJobCnt) {
        Builder builder = this;
        builder.mDualDepthConfigMaxJobCnt = maxJobCnt;
    }

    public void setDualMaxJobCnt(
            int[] maxJobCnt) {
        Builder builder = this;
        builder.mDualConfigMaxJobCnt = maxJobCnt;
    }

    public void setEngineMfnrEstimate(
            long estimate) {
        Builder builder = this;
        builder.mEngineMfnrEstimate = estimate;
    }

    public void setExtraFreeMemSizeMbVals(
            int[] sizesMb) {
        Builder builder = this;
        builder.mExtraFreeMemSizeMb = sizesMb;
    }

    public void setFaceBeautyUi(HashMap faceBeautyUi) {
        Builder builder = this;
        builder.mFaceBeautyUi = faceBeautyUi;
    }

    public void setFallBackISOThreshold(
            float[] thresholds) {
        Builder builder = this;
        builder.mFallBackISOThreshold = thresholds;
    }

    public void setFallBackScenes(
            HashSet scenes) {
        Builder builder = this;
        builder.mFallBackScenes = scenes;
    }

    public void setGainOnlyQcfaDecision(
            boolean gainOnly) {
        Builder builder = this;
        builder.mGainOnlyQcfaDecision = gainOnly;
    }

    public void setGestureRemoveDelay(
            boolean removeDelay) {
        Builder builder = this;
        builder.mGestureRemoveDelay = removeDelay;
    }

    /**
     * Copies the flags into a new array; a null argument throws NullPointerException.
     */
    public void setGrallocUsageFlags(String[] flags) {
        Builder builder = this;
        int length = flags.length;
        System.arraycopy(flags, 0, builder.mGrallocUsageFlags = new String[length], 0, length);
    }

    public void setGyroDelay(int delay) {
        Builder builder = this;
        builder.mGyroDelay = delay;
    }

    public void setHighResSnapshotMinInterval(
            HashMap intervals) {
        Builder builder = this;
        builder.mHighResSnapShotMinInterval = intervals;
    }

    public void setInSensorCropConfigOverrides(
            HashMap overrides) {
        Builder builder = this;
        builder.mInSensorCropConfigOverrides = overrides;
    }

    public void setInSensorCropDefaultConfig(
            JsonConfig.InSensorCropData defaultConfig) {
        Builder builder = this;
        builder.mInSensorCropDefaultConfig = defaultConfig;
    }

    public void setInSensorCropEnableInSession(
            boolean enabled) {
        Builder builder = this;
        builder.mInSensorCropEnableInSession = enabled;
    }

    public void setLowMemKillSizeMbVals(
            int[] sizesMb) {
        Builder builder = this;
        builder.mLowMemKillSizeMb = sizesMb;
    }

    public void setManualExposureOverrideMap(
            HashMap overrideMap) {
        Builder builder = this;
        builder.mManualExposureOverrideMap = overrideMap;
    }

    public void setMaxFallBackCount(
            int count) {
        Builder builder = this;
        builder.mMaxFallBackCount = count;
    }

    public void setMaxFallBackFilterCount(
            int count) {
        Builder builder = this;
        builder.mMaxFallBackFilterCount = count;
    }

    public void setMaxFallBackHighResCount(
            int count) {
        Builder builder = this;
        builder.mMaxFallBackHighResCount = count;
    }

    public void setMaxMultishotRates(
            float[] rates) {
        Builder builder = this;
        builder.mMaxMultishotRates = rates;
    }

    public void setMaxMultishotRatesLvl1(
            float[] rates) {
        Builder builder = this;
        builder.mMaxMultishotRatesLvl1 = rates;
    }

    public void setMotoFlashTuningEnable(
            boolean[] enabled) {
        Builder builder = this;
        builder.mMotoFlashTuningEnable = enabled;
    }

    public void setNonBasicModesZoomRatio(
            float ratio) {
        Builder builder = this;
        builder.mNonBasicModesZoomRatio = ratio;
    }

    public void setNonSingleSessionRemosaicEstimate(
            long estimate) {
        Builder builder = this;
        builder.mNonSingleSessionRemosaicEstimate = estimate;
    }

    public void setOfflineReprocEnabled(
            boolean[] enabled) {
        Builder builder = this;
        builder.mOfflineReprocEnabled = enabled;
    }

    public void setPhysicalCameraCount(
            int count) {
        Builder builder = this;
        builder.mPhysicalCameraCount = count;
    }

    /**
     * Null limits leave the current array (the default unless set earlier) untouched, which is how
     * optional preview limits keep their defaults.
     */
    public void setPreviewRateDepthLimit(int[] limits) {
        Builder builder = this;
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateDepthLimit = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * Same null-skip and copy as setPreviewRateDepthLimit.
     */
    public void setPreviewRateLimitDefault(int[] limits) {
        Builder builder = this;
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitDefault = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * Same null-skip and copy as setPreviewRateDepthLimit.
     */
    public void setPreviewRateLimitLvl1(int[] limits) {
        Builder builder = this;
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitLvl1 = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * Same null-skip and copy as setPreviewRateDepthLimit.
     */
    public void setPreviewRateLimitLvl2(int[] limits) {
        Builder builder = this;
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateLimitLvl2 = new int[limits.length], 0, limits.length);
        }
    }

    /**
     * Same null-skip and copy as setPreviewRateDepthLimit.
     */
    public void setPreviewRateMotionLimit(int[] limits) {
        Builder builder = this;
        if (limits != null) {
            System.arraycopy(limits, 0, builder.mPreviewRateMotionLimit = new int[limits.length], 0, limits.length);
        }
    }

    public void setQcfaFastCaptureUITimeout(
            long timeout) {
        Builder builder = this;
        builder.mQcfaFastCaptureUITimeout = timeout;
    }

    public void setSceneDetectionPlatform(
            String platform) {
        Builder builder = this;
        builder.mSceneDetectionPlatform = platform;
    }

    public void setSingleMaxJobCnt(
            int[] maxJobCnt) {
        Builder builder = this;
        builder.mSingleConfigMaxJobCnt = maxJobCnt;
    }

    public void setSingleNormalOverrideMaxJobCnt(
            int[] jobCnt) {
        Builder builder = this;
        builder.mSingleConfigNormalOverrideJobCnt = jobCnt;
    }

    public void setSingleSessionRemosaicEstimate(
            long[] estimates) {
        Builder builder = this;
        builder.mSingleSessionRemosaicEstimate = estimates;
    }

    public void setSingleSlipMaxJobCnt(
            int[] maxJobCnt) {
        Builder builder = this;
        builder.mSingleSlipConfigMaxJobCnt = maxJobCnt;
    }

    public void setSingleSpecialOverrideMaxJobCnt(
            int[] jobCnt) {
        Builder builder = this;
        builder.mSingleConfigSpecialOverrideJobCnt = jobCnt;
    }

    public void setSkinToneCountryMapping(
            HashMap mapping) {
        Builder builder = this;
        builder.mSkinToneCountryMapping = mapping;
    }

    public void setSkinToneDetectionEnabled(
            boolean enabled) {
        Builder builder = this;
        builder.mSkinToneDetectionEnabled = enabled;
    }

    public void setSkinToneSkuMapping(
            HashMap mapping) {
        Builder builder = this;
        builder.mSkinToneSkuMapping = mapping;
    }

    /**
     * Copies the pattern; a null argument throws NullPointerException.
     */
    public void setSkipPattern(int[] pattern) {
        Builder builder = this;
        System.arraycopy(pattern, 0, builder.mFullFrameConfigSkipPatternCnt = new int[pattern.length], 0, pattern.length);
    }

    public void setSnapshotMinInterval(
            HashMap intervals) {
        Builder builder = this;
        builder.mSnapshotMinInterval = intervals;
    }

    public void setSuperRemosaicSettings(
            float[] triggers) {
        Builder builder = this;
        builder.mSuperRemosaicTriggers = triggers;
    }

    public void setToHighResRgThreshold(
            float threshold) {
        Builder builder = this;
        builder.mToHighResRgThreshold = threshold;
    }

    public void setToNormalResRgThreshold(
            float threshold) {
        Builder builder = this;
        builder.mToNormalResRgThreshold = threshold;
    }

    public void setTorchControlEnable(
            boolean[] enabled) {
        Builder builder = this;
        builder.mTorchControlEnable = enabled;
    }

    public void setUltraResReminderRgThreshold(
            float threshold) {
        Builder builder = this;
        builder.mUltraResReminderRgThreshold = threshold;
    }

    public void setUseAppShutterControl(
            boolean useAppShutterControl) {
        Builder builder = this;
        builder.mUseAppShutterControl = useAppShutterControl;
    }

    public void setUseCustomNoiseReduction(
            boolean[] enabled) {
        Builder builder = this;
        builder.mUseCustomNoiseReduction = enabled;
    }

    public void setUseHQPreview(boolean[] enabled) {
        Builder builder = this;
        builder.mUseHQPreview = enabled;
    }

    public void setUseHighResolutionOutput(
            boolean[] enabled) {
        Builder builder = this;
        builder.mUseHighResolutionOutput = enabled;
    }

    /**
     * Sets all three night-video prompt lux values together.
     */
    public void setVideoNvPromptLux(
            int showEnableLux, int hideEnableLux, int showDisableLux) {
        Builder builder = this;
        builder.mVideoNvPromptShowEnableLux = showEnableLux;
        builder.mVideoNvPromptHideEnableLux = hideEnableLux;
        builder.mVideoNvPromptShowDisableLux = showDisableLux;
    }

    public void setZoomBlendingManualX(
            float[] manualX) {
        Builder builder = this;
        builder.mZoomBlendingManualX = manualX;
    }

    public void setZoomBlendingSegments(
            float[] segments) {
        Builder builder = this;
        builder.mZoomBlendingSegments = segments;
    }

    /**
     * The list's elements must be lists of ZoomOverride, as getZoomOverrideJobCount produces.
     */
    public void setZoomOverride(ArrayList zoomOverride) {
        Builder builder = this;
        builder.mZoomOverride = zoomOverride;
    }

    /**
     * Fills defaults sized for three cameras. Fields not assigned here, such as the job count
     * arrays, snapshot interval maps and mcf slow capture modes, stay null, so a holder built from
     * a new Builder, as parseJson does on failure, has null for them.
     */
    public Builder() {
        // All buffer count configs start out sharing the same default arrays
        final int[] defaultInputBufferCnt = new int[]{20, 20, 20};
        // setBufferCount replaces these shared references with fresh copies rather than writing
        // into them, so setting one config's counts does not change another's.
        final int[] defaultOutputBufferCnt = new int[]{14, 14, 14};
        this.mNormalConfigInputBufferCnt = defaultInputBufferCnt;
        this.mNormalConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mDepthDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mDepthDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mZslDepthDualConfigInputBufferCnt = defaultInputBufferCnt;
        this.mZslDepthDualConfigOutputBufferCnt = defaultOutputBufferCnt;
        this.mGrallocUsageFlags = new String[]{"default", "default", "default"};
        this.mFullFrameConfigSkipPatternCnt = new int[]{0, 0, 0};
        this.mUseAppShutterControl = false;
        this.mPhysicalCameraCount = 0;
        this.m3ATimeoutFrames = 9;
        this.mFocusTimeoutDurationFlash = 5000;
        this.mSetRepeatingSendErrorDelay = 1000;
        this.mAnalogGainThreshold = -1.0f;
        this.mGainOnlyQcfaDecision = false;

        this.mToHighResRgThreshold = 2.0f;
        this.mToNormalResRgThreshold = 6.0f;
        // Copies 6.0 once at construction; later changes to mToNormalResRgThreshold do not follow.
        this.mUltraResReminderRgThreshold  = mToNormalResRgThreshold;
        this.mSingleSessionRemosaicEstimate = new long[]{3000, 3000};
        this.mNonSingleSessionRemosaicEstimate = 5000;
        this.mQcfaFastCaptureUITimeout = 0;

        this.mPreviewRateLimitDefault = new int[]{30, 30, 30};
        this.mPreviewRateLimitLvl1 = new int[]{20, 20, 20};
        this.mPreviewRateLimitLvl2 = new int[]{15, 15, 15};
        this.mPreviewRateDepthLimit = new int[]{15, 15, 15};
        this.mPreviewRateMotionLimit = new int[]{30, 30, 30};
        this.mMaxMultishotRates = new float[]{5.0f, 5.0f, 5.0f};
        // Shares the same array object as mMaxMultishotRates until setMaxMultishotRatesLvl1
        // replaces it.
        this.mMaxMultishotRatesLvl1 = mMaxMultishotRates;
        this.mLowMemKillSizeMb = new int[]{300, 300, 300};
        this.mExtraFreeMemSizeMb = new int[]{200, 200, 200};

        this.mZoomBlendingSegments = new float[]{1.0f};
        this.mZoomBlendingManualX = new float[]{1.0f};
        this.mArcZoomBarSegments = new float[]{1.0f};
        this.mNonBasicModesZoomRatio = 10.0f;

        this.mUseHighResolutionOutput = new boolean[]{false ,false ,false};
        this.mUseHQPreview = new boolean[]{false, false, false};
        this.mSceneDetectionPlatform = "none";
        this.mSkinToneDetectionEnabled = false;
        this.mUseCustomNoiseReduction = new boolean[]{false ,false ,false};
        this.mOfflineReprocEnabled = new boolean[]{false ,false ,false};
        this.mSuperRemosaicTriggers = new float[]{-1.0f, -1.0f};
        this.mDepthSystemCalibrationDevices = new CameraType[]{CameraType.LOGICAL_DEPTH};
        this.mFlashColor = "#FFFFFFFF";
        this.mFlashAlpha = 1.0f;
        this.mFlashTorchEnable = false;
        this.mFlashLuxRange = new float[]{10, 20};
        // Three entries, matching the three-element per-camera defaults above.
        this.mCameraTypes = new CameraType[]{CameraType.BACK_MAIN, CameraType.FRONT_MAIN, CameraType.UNKNOWN};
        this.mPortraitLensCameraType = new CameraType[0];
        this.mPortraitLensZoomValue = new float[0];
        this.mPortraitLensBlurLevel = new int[0];
        this.mCameraMappings = new JsonConfig.CameraMapping[0];

        // The set holds a single "HDR" entry, since duplicates collapse.
        this.mDisableAppZslScenes = new HashSet<>(Arrays.asList("HDR", "HDR", "HDR"));
        this.mDisableHalZslModes = new HashSet<>();
        this.mCustomizedHalZslModes = new HashSet<>();
        this.mCoreRawStreamModes = new HashSet<>();
        this.mExtraRawStreamModes = new HashSet<>();
        this.mEarlyReprocScenes = new HashSet<>();

        // Flash AWB
        this.mFlashAwbSpeed = 0;
        this.mFlashCctTable = "";

        // 110 * 0.7f gives 77.0f, the same value getDisplayCutoutConfigs uses as its default.
        this.mDisplayCutoutConfigs = new float[]{110, 110 * 0.7f, 0.4f, 0.2f};
        this.mQuickCaptureVibrationConfigs = new int[]{200, 400};
        // Every camera starts with torch control off; replaced only when the config has
        // torch-control-enable.
        this.mTorchControlEnable = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
        this.mGestureRemoveDelay = false;
        this.mBarcodeDetectionEnabled = new boolean[]{false, false};
        this.mBarcodeDetectionBackoff = false;
        this.mEngineMfnrEstimate = -1;
        this.mSuperSlowMotionLowLightThreshold = 200;
        this.mSlideScanConfigs = new float[]{75.0f};

        // Portrait lens
        this.mPortraitLens = false;

        this.mZoomModeSwitchGains = new float[]{0, 0};
        // Shares the static default array with getPanoDistortions.
        this.mPanoDistortions = PANORAMA_DISTORTIONS_DEFAULT;
        this.mDualCalibrationDataVendor = "arcsoft";
        this.mInSensorCropEnableInSession = false;

        // A block with all fields null, so in-sensor crop thresholds read as unset.
        this.mInSensorCropDefaultConfig = new JsonConfig.InSensorCropData();

        this.mMaxFallBackCount = 0;
        this.mMaxFallBackHighResCount = 0;
        this.mMaxFallBackFilterCount = 0;
        this.mFallBackScenes = new HashSet<>();
        this.mFallBackModes = new HashSet<>();

        this.mTriggerFallBackInThermal = false;
        // -1 marks the fall back period as unset, as getFallbackModePeriod returns.
        this.mFallBackModePeriod = -1;

        this.mVideoNvPromptShowEnableLux = 8;
        this.mVideoNvPromptHideEnableLux = 15;
        // Show-disable starts equal to the hide lux, as readDeviceConfig also sets it.
        this.mVideoNvPromptShowDisableLux = 15;
    }

    public final void set3ATimeoutFrames(final int frames) {
        this.m3ATimeoutFrames = frames;
    }

    public final void setAiCameraConfigsMap(final HashMap configMap) {
        this.mAiCameraConfigsMap = configMap;
    }

    public final void setBarcodeDetectionBackoff(final boolean enabled) {
        this.mBarcodeDetectionBackoff = enabled;
    }

    public final void setBarcodeDetectionEnabled(final boolean[] enabled) {
        this.mBarcodeDetectionEnabled = enabled;
    }

    public final void setBarcodeTimeBetweenScans(final int[] timeBetweenScans) {
        this.mBarcodeTimeBetweenScans = timeBetweenScans;
    }

    /**
     * Stores the array as given; getCameraMappings fills every slot.
     */
    public final void setCameraMappings(final JsonConfig.CameraMapping[] mappings) {
        this.mCameraMappings = mappings;
    }

    /**
     * The array's order defines getJsonIndex results for the built holder.
     */
    public final void setCameraTypes(final CameraType[] configs) {
        this.mCameraTypes = configs;
    }

    public final void setCoreRawStreamModes(final HashSet<String> rawStreamModes) {
        this.mCoreRawStreamModes = rawStreamModes;
    }

    public final void setCustomizedHalZslModes(final HashSet<String> customizedZslModes) {
        this.mCustomizedHalZslModes = customizedZslModes;
    }

    public final void setDisableAppZslScenes(final HashSet<String> disableAppZslScenes) {
        this.mDisableAppZslScenes = disableAppZslScenes;
    }

    public final void setDisableHalZslModes(final HashSet<String> disableZslModes) {
        this.mDisableHalZslModes = disableZslModes;
    }

    public final void setDisplayCutoutConfigs(final float[] configs) {
        this.mDisplayCutoutConfigs = configs;
    }

    /**
     * Stored in mDisplayCutoutsCoordinate, which build passes to the holder's
     * mDisplayCutoutsCoordinates.
     */
    public final void setDisplayCutoutsCoordinates(final JSONArray displayCutoutCoordinate) {
        this.mDisplayCutoutsCoordinate = displayCutoutCoordinate;
    }

    public final void setEarlyReprocScenes(final HashSet<String> earlyReprocScenes) {
        this.mEarlyReprocScenes = earlyReprocScenes;
    }

    public final void setExtraRawStreamModes(final HashSet<String> rawStreamModes) {
        this.mExtraRawStreamModes = rawStreamModes;
    }

    /**
     * Stored in mFallBackModePeriod, which build passes to the holder's mFallbackModePeriod.
     */
    public final void setFallBackModePeriod(final int period) {
        this.mFallBackModePeriod = period;
    }

    public final void setFallBackModes(final HashSet<String> modes) {
        this.mFallBackModes = modes;
    }

    public final void setFastCaptureUITimeoutMap(final HashMap timeoutMap) {
        this.mFastCaptureUITimeoutMap = timeoutMap;
    }

    public final void setFlashAlpha(final float alpha) {
        this.mFlashAlpha = alpha;
    }

    public final void setFlashAwbSpeed(final float awbSpeed) {
        this.mFlashAwbSpeed = awbSpeed;
    }

    public final void setFlashCctTableString(final String flashCctTable) {
        this.mFlashCctTable = flashCctTable;
    }

    public final void setFlashColor(final String color) {
        this.mFlashColor = color;
    }

    /**
     * Stores the array as given; getFlashLuxRange always returns a two-element array.
     */
    public final void setFlashLuxRange(final float[] luxRange) {
        this.mFlashLuxRange = luxRange;
    }

    public final void setFlashTorchEnable(final boolean enabled) {
        this.mFlashTorchEnable = enabled;
    }

    public final void setFocusTimeoutDurationFlash(final int duration) {
        this.mFocusTimeoutDurationFlash = duration;
    }

    public final void setMaxConcurrentJobsMap(final HashMap maxConcurrentJobsMap) {
        this.mMaxConcurrentJobsMap = maxConcurrentJobsMap;
    }

    public final void setMaxJobCountMap(final HashMap countMap) {
        this.mMaxJobCountMap = countMap;
    }

    public final void setMaxJobSlipMap(final HashMap jobSlipMap) {
        this.mMaxJobSlipMap = jobSlipMap;
    }

    public final void setMcfSlowCaptureModes(final HashSet slowCaptureModes) {
        this.mMcfSlowCaptureModes = slowCaptureModes;
    }

    public final void setMeiSheAnimatedStickerConfigs(final HashMap mAnimatedStickerConfigs) {
        this.mMeiSheAnimatedStickerConfigs = mAnimatedStickerConfigs;
    }

    public final void setMeiSheVideoFxConfigs(final HashMap mVideoFxConfigs) {
        this.mMeiSheVideoFxConfigs = mVideoFxConfigs;
    }

    /**
     * May receive the shared static default array, which is then stored as is.
     */
    public final void setPanoDistortions(final double[] distortions) {
        this.mPanoDistortions = distortions;
    }

    public final void setPanoExpAdjustment(final float expAdj) {
        this.mPanoExpAdj = expAdj;
    }

    public final void setPanoMaxGain(final float maxGain) {
        this.mPanoMaxGain = maxGain;
    }

    public final void setPanoNoiseReductionLevel(final int reductionLevel) {
        this.mPanoNoiseReductionLevel = reductionLevel;
    }

    public final void setPanoRotationRatio(final double rotationRatio) {
        this.mPanoRotationRatio = rotationRatio;
    }

    /**
     * Presence flag only; the portrait arrays are set separately.
     */
    public final void setPortraitLens(final boolean enableLens) {
        this.mPortraitLens = enableLens;
    }

    public final void setPortraitLensBlurLevel(final int[] levels) {
        this.mPortraitLensBlurLevel = levels;
    }

    public final void setPortraitLensCameraType(final CameraType[] cameraTypes) {
        this.mPortraitLensCameraType = cameraTypes;
    }

    public final void setPortraitLensZoomValue(final float[] zoomValue) {
        this.mPortraitLensZoomValue = zoomValue;
    }

    public final void setQuickCaptureVibrationConfigs(final int[] configs) {
        this.mQuickCaptureVibrationConfigs = configs;
    }

    public final void setSetRepeatingSendErrorDelay(final int delay) {
        this.mSetRepeatingSendErrorDelay = delay;
    }

    /**
     * Stores the array as given; it can be the shared default {75.0f} array from
     * getSlideScanConfigs.
     */
    public final void setSlideScanConfigs(final float[] angles) {
        this.mSlideScanConfigs = angles;
    }

    public final void setStarTrailsLib(final String jniLibName) {
        this.mStarTrailsLib = jniLibName;
    }

    public final void setSuperSlowMotionLib(final String jniLibName) {
        this.mSuperSlowMotionLib = jniLibName;
    }

    public final void setSuperSlowMotionLowLightThreshold(final int threshold) {
        this.mSuperSlowMotionLowLightThreshold = threshold;
    }

    /**
     * Not set in the constructor, so 0 unless readDeviceConfig reaches getThumbnailJpegQuality.
     */
    public final void setThumbnailJpegQuality(final int quality) {
        this.mThumbnailJpegQuality = quality;
    }

    public final void setTriggerFallBackInThermal(final boolean triggerFallBackInThermal) {
        this.mTriggerFallBackInThermal = triggerFallBackInThermal;
    }

    public final void setVideoPortraitConfigs(final HashMap mVideoPortraitConfigs) {
        this.mVideoPortraitConfigs = mVideoPortraitConfigs;
    }

    /**
     * Stores the two gains as given; getZoomModeSwitchGains always returns two elements.
     */
    public final void setZoomModeSwitchGains(final float[] zoomModeSwitchGains) {
        this.mZoomModeSwitchGains = zoomModeSwitchGains;
    }
}
}
}
