/*
 * Holds image-quality tuning tables parsed from a JSON object and answers capture decisions from
 * them: which scene to override to, MFNR settings and shutter throttle, LP-star ISO and shutter,
 * the lux standard, MFNR time estimates and whether a capture counts as slow. slurpJson fills the
 * singleton's maps and lists. Lookups such as scene overrides, MFNR, time estimates and slow
 * capture filter a list of ZoomLuxSetting entries by current zoom plus the last stored lux and
 * ISO, taking the first entry that fits. As a state listener, the instance stores the FsmContext
 * and registers its environment listener on mode-set-repeating, and drops both when the app is
 * closing.
 */
package com.motorola.camera;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.runnables.guards.QcfaShotGuardRunnable;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.tuning.IqTuningLuxStdStore;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IqConfigManager extends StateChangeListener {
    /**
     * Names every CameraType constant plus "default_cam_type"; the first getInstance call fills it
     * once, and slurpJson tests JSON keys against it to tell camera-type sections from scene keys.
     */
    public static final HashSet mCameraTypeSets = new HashSet();
    /**
     * Turns the keys of the "auto_slow_capture" section into the Integer keys of mAutoSlowCapture,
     * which isAutoSlowCapture looks up with the CAMERA_FACING setting value.
     */
    public static final CameraFacingMapping CAMERA_FACING_MAPPING = new CameraFacingMapping();
    /**
     * Created lazily under the class lock in getInstance; the static helpers reach all shared
     * tuning state through it.
     */
    public static IqConfigManager sInstance;
    /**
     * Replaced on every slurpJson call from the same JSON; when set, it is asked for the lux
     * standard before the value reported in the capture result.
     */
    public static IqTuningLuxStdStore mIqTuningLuxStdStore;
    /**
     * Added to the ENV_INFO sub state machine in stateChanged and removed from it there, so it is
     * attached only between mode-set-repeating and app closing.
     */
    public final EnvInfoListenerDispatch mEnvListener = new EnvInfoListenerDispatch(this, 0);
    /**
     * Lock held by mfnrLowLightExposureHint while it reads the exposure table tracker and the last
     * exposure, lux index and ISO values.
     */
    public final Object mEnvironmentInfoMutex = new Object();
    /**
     * When it reports support for characteristics exposure hints, its expected exposure time takes
     * priority over the static schedule hints.
     */
    public final LowLightExposureTableTracker mExposureTableTracker = new LowLightExposureTableTracker();
    public FsmContext mFsmContext = null;
    /**
     * Set true only after the whole "scene_selection_overrides" section parses without a
     * JSONException; while false, the non-advanced path of getIqJsonOverrideScene returns the
     * scene unchanged.
     */
    public boolean mHasSceneOverrides = false;
    public float mLastExposureTime;
    public float mLastIso;
    /**
     * Starts at Float.MAX_VALUE, so until a real lux is stored only entries whose lux range has no
     * upper limit (-1) can match in getSettingFromListForLux; mLastIso starts at 0 and fits the
     * default ISO range of 0 to -1.
     */
    public float mLastLux = Float.MAX_VALUE;
    public float mLastLuxIdx;
    /**
     * Defaults to true and is overwritten only by a "mfnr_shutter_delay_enable" key inside
     * "qc_mfnr_settings".
     */
    public boolean mMfnrShutterDelayEnable = true;
    /**
     * Maps a scene key such as "hdr_on" or "flash" to its list of SceneOverrideSetting entries; it
     * also receives the scene lists found under a "default_cam_type" section.
     */
    public final HashMap mSceneOverrides = new HashMap();
    /**
     * Maps a CameraType constant to a scene-key map shaped like mSceneOverrides; when the current
     * type has an entry, that map replaces mSceneOverrides for HDR-based selection.
     */
    public final HashMap mCameraTypeSceneOverrides = new HashMap();
    /**
     * Maps a camera-type name (or "default_cam_type") to a mode key, then to a scene key, then to
     * a list of SceneOverrideSetting; any entry at all switches getIqJsonOverrideScene to the
     * advanced path.
     */
    public final HashMap mAdvancedSceneOverrides = new HashMap();
    /**
     * Maps a key such as "flash", "default" or a CameraType name to a list of QcMfnrSetting
     * entries, with one list for each key of "qc_mfnr_settings" apart from the two reserved keys.
     */
    public final HashMap mQcMfnrSettings = new HashMap();
    /**
     * List fields like this one are filled by appending, so a second slurpJson call adds to them;
     * map fields instead replace the list stored under a repeated key.
     */
    public final ArrayList mMtkMfnrSettings = new ArrayList();
    /**
     * Each parsed batch is sorted before it is appended. getLpStarLuxSettings reads this list, or
     * mLpStarLuxForTeleSettings when the current camera type is BACK_TELE, and needs the chosen
     * list to be non-empty because it starts with get(0).
     */
    public final ArrayList mLpStarLuxSettings = new ArrayList();
    public final ArrayList mLpStarLuxForTeleSettings = new ArrayList();
    public final HashMap mZslSettings = new HashMap();
    public final HashMap mUhdrSettings = new HashMap();
    /**
     * Holds ExpScheduleHint entries from "exposure_schedule_lowlight"; they are matched against
     * mLastLuxIdx rather than mLastLux.
     */
    public final ArrayList mStaticExpScheduleHints = new ArrayList();
    /**
     * Maps a boxed camera-facing Integer to the AutoSlowCapture list for that facing.
     */
    public final HashMap mAutoSlowCapture = new HashMap();
    public final ArrayList mTimeEstimates = new ArrayList();
    public final ArrayList<IqConfigManager.CaliValidation> mCaliValidations = new ArrayList<>();
    public final HashMap mEarlyShutter = new HashMap();

    /**
     * Reads the MFNR frame-count vendor key from a request builder and returns it in the range 0
     * to 255, or 0 when the key is unset; a stored byte of -56 comes back as 200.
     */
    public static int getQcMfnrNumFrames(CaptureRequest.Builder builder, String cameraId) {
        Byte numFrames = (Byte) CustomKeyHelper.QC_MFNR_NUMBER_OF_FRAMES_KEY.getValue(builder, cameraId);
        if (numFrames != null) {
            // unsigned byte value
            return numFrames.byteValue() & 255;
        }
        return 0;
    }

    /**
     * Works like the builder overload but reads from a built CaptureRequest; mfnrShutterThrottle
     * uses this one.
     */
    public static int getQcMfnrNumFrames(String cameraId, CaptureRequest captureRequest) {
        Byte numFrames = (Byte) CustomKeyHelper.QC_MFNR_NUMBER_OF_FRAMES_KEY.getValue(cameraId, captureRequest);
        if (numFrames != null) {
            // unsigned byte value
            return numFrames.byteValue() & 255;
        }
        return 0;
    }

    /**
     * Uses the current camera type's scene map when one exists and the global map otherwise, then
     * resolves the choice with getFinalSettingAccordingToHDR.
     */
    public static IqConfigManager.SceneOverrideSetting getFinalSettingAccordingToCamTypeHDR(Mcf.SceneMode sceneMode) {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        return getFinalSettingAccordingToHDR(sceneMode, getInstance().mCameraTypeSceneOverrides.containsKey(currentCameraType) ? (HashMap) getInstance().mCameraTypeSceneOverrides.get(currentCameraType) : getInstance().mSceneOverrides);
    }

    /**
     * Picks a scene-list key from the HDR, flash, night-vision and exposure compensation settings,
     * returns the first entry that fits current zoom, lux and ISO, and otherwise falls back to
     * "hdr_default". The plain fallback keys are read without a containsKey check, so a missing
     * key gives a null list, which getSettingFromList turns into null rather than an error.
     */
    public static IqConfigManager.SceneOverrideSetting getFinalSettingAccordingToHDR(Mcf.SceneMode sceneMode, HashMap overrides) {
        int hdrMode = ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue();
        boolean flashAuto = ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue() == 2;
        // Night vision counts as auto only when AUTO_NIGHT_VISION is 1 and AE compensation is
        // exactly 0; any nonzero compensation sends selection to the keys without "nv".
        boolean nightVisionAuto = ((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 && ((Integer) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue).intValue() == 0;
        IqConfigManager.SceneOverrideSetting sceneOverrideSetting = null;
        String key;
        // An HDR value of 0 is off, 1 is on, and any other value takes the auto branch, where the
        // scene mode's own HDR flag chooses between the auto_on and auto_off key families.
        if (hdrMode != 0) {
            // The on branch ignores "normal_overrides" and the night-vision and flash variants.
            if (hdrMode == 1) {
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get("hdr_on"));
            } else if (sceneMode.isHdr()) {
                // Worked case: HDR auto, an HDR scene, night vision auto, flash value 2, and a map
                // holding "hdr_auto_on_nv_auto_on_flash_auto_on" select that key. Without it but
                // with "hdr_auto_on_nv_auto_on", the second key is chosen. Otherwise "hdr_auto_on"
                // is used, whether or not it exists.
                if (nightVisionAuto && flashAuto && overrides.containsKey("hdr_auto_on_nv_auto_on_flash_auto_on")) {
                    key = "hdr_auto_on_nv_auto_on_flash_auto_on";
                } else if (nightVisionAuto && overrides.containsKey("hdr_auto_on_nv_auto_on")) {
                    key = "hdr_auto_on_nv_auto_on";
                } else {
                    key = "hdr_auto_on";
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get(key));
            } else {
                // For a normal scene, a match in "normal_overrides" wins; only when it yields
                // nothing does selection go on to the auto-off keys.
                if (sceneMode.isNormal()) {
                    sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get("normal_overrides"));
                }
                if (sceneOverrideSetting == null) {
                    if (nightVisionAuto && flashAuto && overrides.containsKey("hdr_auto_off_nv_auto_on_flash_auto_on")) {
                        key = "hdr_auto_off_nv_auto_on_flash_auto_on";
                    } else if (nightVisionAuto && overrides.containsKey("hdr_auto_off_nv_auto_on")) {
                        key = "hdr_auto_off_nv_auto_on";
                    } else {
                        key = "hdr_auto_off";
                    }
                    sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get(key));
                }
            }
        } else {
            if (sceneMode.isNormal()) {
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get("normal_overrides"));
            }
            if (sceneOverrideSetting == null) {
                if (nightVisionAuto && flashAuto && overrides.containsKey("hdr_off_nv_auto_on_flash_auto_on")) {
                    key = "hdr_off_nv_auto_on_flash_auto_on";
                } else if (nightVisionAuto && overrides.containsKey("hdr_off_nv_auto_on")) {
                    key = "hdr_off_nv_auto_on";
                } else {
                    key = "hdr_off";
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get(key));
            }
        }
        // A null result falls back to "hdr_default" only when that key exists; otherwise null is
        // returned and callers keep their own scene.
        return (sceneOverrideSetting != null || !overrides.containsKey("hdr_default")) ? sceneOverrideSetting : (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) overrides.get("hdr_default"));
    }

    /**
     * Synchronizing on the class object makes creation and the one-time filling of mCameraTypeSets
     * happen once, even when several threads make the first call together.
     */
    public static IqConfigManager getInstance() {
        IqConfigManager iqConfigManager;
        synchronized (IqConfigManager.class) {
            if (sInstance == null) {
                sInstance = new IqConfigManager();
                for (CameraType name : CameraType.values()) {
                    mCameraTypeSets.add(name.name());
                }
                mCameraTypeSets.add("default_cam_type");
            }
            iqConfigManager = sInstance;
        }
        return iqConfigManager;
    }

    /**
     * Maps the scene chosen for a capture to the override scene from the tuning JSON. When
     * advanced overrides exist, a per-camera-type map of per-mode scene maps is read in a fixed
     * priority order; otherwise the flat mSceneOverrides map is used. A path that finds no fitting
     * entry returns the input scene unchanged.
     */
    public static Mcf.SceneMode getIqJsonOverrideScene(Mcf.SceneMode sceneMode, boolean flash) {
        IqConfigManager.SceneOverrideSetting sceneOverrideSetting;
        if (supportsIqJsonOverrideSceneAdvanced()) {
            CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            // With a zoom blending camera that supports SAT fallback, the type of the active
            // physical camera is used instead, so that lens's tuning applies; this needs the
            // stored FsmContext, so it is skipped before mode-set-repeating and after app closing.
            if (SettingsManager.hasBackZoomBlendingCamera() && SettingsHelper.isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(), CustomKeyHelper.SAT_FALLBACK_SUPPORTED_KEY) && currentCameraType == CameraType.ZOOM_BLENDING && getInstance().mFsmContext != null) {
                currentCameraType = SettingsManager.getCameraType(((MultiCameraStateMachine) getInstance().mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)).activePhysicalCameraId);
            }
            // Looks up the camera type by its string form and falls back to "default_cam_type"; a
            // null map means no override for this camera.
            HashMap modeOverrides = (HashMap) getInstance().mAdvancedSceneOverrides.get(!getInstance().mAdvancedSceneOverrides.containsKey(currentCameraType.toString()) ? "default_cam_type" : currentCameraType.toString());
            if (modeOverrides == null) {
                return sceneMode;
            }
            // Auto night vision takes the "auto_super_night" map unless
            // isMeisheEffectsEnabled(false) is true and a "filter_effect" map exists; in that case
            // the later branches, filter effect among them, are tried instead.
            if (sceneMode.isAutoNV() && (!SettingsHelper.isMeisheEffectsEnabled(false) || !modeOverrides.containsKey("filter_effect"))) {
                if (!modeOverrides.containsKey("auto_super_night")) {
                    return sceneMode;
                }
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("auto_super_night"));
            } else if (flash) {
                if (!modeOverrides.containsKey("flash")) {
                    sceneOverrideSetting = null;
                } else {
                    sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("flash"));
                }
            } else if (SettingsHelper.isCurrentMode(6) && modeOverrides.containsKey("bokeh")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("bokeh"));
            } else if (SettingsHelper.isCurrentMode(12) && modeOverrides.containsKey("spot_color")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("spot_color"));
            } else if (SettingsHelper.isCurrentMode(18) && modeOverrides.containsKey("single_bokeh")) {
                // Prefers "single_bokeh_with_nv" when AUTO_NIGHT_VISION is 1 and that key exists,
                // and otherwise uses "single_bokeh".
                String singleBokehKey = "single_bokeh_with_nv";
                if (((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() != 1 || !modeOverrides.containsKey("single_bokeh_with_nv")) {
                    singleBokehKey = "single_bokeh";
                }
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get(singleBokehKey));
            } else if (SettingsHelper.isHighResInPhotoModeEnabled() && modeOverrides.containsKey("auto_ultra_resolution")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("auto_ultra_resolution"));
            } else if (SettingsHelper.isCurrentMode(35) && modeOverrides.containsKey("ultra_resolution")) {
                String ultraResolutionKey = "ultra_resolution";
                // The hardware remosaic variant is chosen only when the analog gain threshold
                // check passes and its key exists; without a stored FsmContext the check is
                // skipped.
                if (getInstance().mFsmContext != null && QcfaShotGuardRunnable.isAnalogGainThresholdMet(getInstance().mFsmContext) && modeOverrides.containsKey("ultra_resolution_hw_remosaic")) {
                    ultraResolutionKey = "ultra_resolution_hw_remosaic";
                }
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get(ultraResolutionKey));
            } else if (SettingsHelper.isCurrentMode(16)) {
                if (!modeOverrides.containsKey("cutout")) {
                    return sceneMode;
                }
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("cutout"));
            } else if (SettingsHelper.isSuperNightMode() && modeOverrides.containsKey("super_night")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("super_night"));
                // A RAW_SUPER_NIGHT_DEDICATED override is dropped in favour of the input scene
                // when dedicated raw night vision is unavailable.
                if (sceneOverrideSetting != null && sceneOverrideSetting.sceneMode == Mcf.SceneMode.RAW_SUPER_NIGHT_DEDICATED && SettingsHelper.isDedicatedRawNvUnavailable()) {
                    return sceneMode;
                }
            } else if (SettingsHelper.isSuperPortraitMode() && modeOverrides.containsKey("super_portrait")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("super_portrait"));
                if (sceneOverrideSetting != null && sceneOverrideSetting.sceneMode == Mcf.SceneMode.RAW_SUPER_NIGHT_DEDICATED && SettingsHelper.isDedicatedRawNvUnavailable()) {
                    return sceneMode;
                }
            } else if (SettingsHelper.isMeisheEffectsEnabled(false) && modeOverrides.containsKey("filter_effect")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("filter_effect"));
            } else if (SettingsHelper.isEnableMotionCapture() && modeOverrides.containsKey("motion_capture")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("motion_capture"));
            } else if (SettingsHelper.isTiltShiftMode() && modeOverrides.containsKey("tilt-shift")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("tilt-shift"));
            } else {
                sceneOverrideSetting = null;
            }
            // Fallback order: the mode-specific map first, then this camera type's "default_mode",
            // then the "default_mode" of the "default_cam_type" map.
            if (sceneOverrideSetting == null && modeOverrides.containsKey("default_mode")) {
                sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) modeOverrides.get("default_mode"));
            }
            if (sceneOverrideSetting == null) {
                HashMap defaultCamTypeOverrides = (HashMap) getInstance().mAdvancedSceneOverrides.get("default_cam_type");
                if (defaultCamTypeOverrides != null && defaultCamTypeOverrides.containsKey("default_mode")) {
                    sceneOverrideSetting = getFinalSettingAccordingToHDR(sceneMode, (HashMap) defaultCamTypeOverrides.get("default_mode"));
                }
            }
            // The advanced path always returns the entry's sceneMode; only the flat path at the
            // end uses frontCameraSceneMode.
            if (sceneOverrideSetting != null) {
                sceneMode = sceneOverrideSetting.sceneMode;
            }
            return sceneMode;
        }
        // Flat path: it follows the same kind of priority, but each key maps straight to a list of
        // entries instead of to an HDR-keyed map.
        if (!getInstance().mHasSceneOverrides) {
            return sceneMode;
        }
        if (sceneMode.isAutoNV()) {
            if (!getInstance().mSceneOverrides.containsKey("auto_super_night")) {
                return sceneMode;
            }
            sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("auto_super_night"));
        } else if (flash) {
            sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("flash"));
        } else if (SettingsHelper.isCurrentMode(6) && getInstance().mSceneOverrides.containsKey("bokeh")) {
            sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("bokeh"));
        } else if (SettingsHelper.isCurrentMode(18) && getInstance().mSceneOverrides.containsKey("single_bokeh")) {
            sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get(((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 && getInstance().mSceneOverrides.containsKey("single_bokeh_with_nv") ? "single_bokeh_with_nv" : "single_bokeh"));
        } else {
            // Both resolution branches prefer the current camera type's scene map over the global
            // one and read their key from whichever map is chosen, although the guard checks the
            // key only in the global map.
            if (SettingsHelper.isHighResInPhotoModeEnabled() && getInstance().mSceneOverrides.containsKey("auto_ultra_resolution")) {
                CameraType autoUltraCameraType = SettingsManager.getCurrentCameraType();
                HashMap autoUltraOverrides = getInstance().mSceneOverrides;
                if (getInstance().mCameraTypeSceneOverrides.containsKey(autoUltraCameraType)) {
                    autoUltraOverrides = (HashMap) getInstance().mCameraTypeSceneOverrides.get(autoUltraCameraType);
                }
                if (autoUltraOverrides == null) {
                    Log.e("IqConfigManager", "no valid auto ultra resolution scene override");
                    return sceneMode;
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) autoUltraOverrides.get("auto_ultra_resolution"));
            } else if (SettingsHelper.isCurrentMode(35) && getInstance().mSceneOverrides.containsKey("ultra_resolution")) {
                CameraType ultraCameraType = SettingsManager.getCurrentCameraType();
                HashMap ultraOverrides = getInstance().mSceneOverrides;
                if (getInstance().mCameraTypeSceneOverrides.containsKey(ultraCameraType)) {
                    ultraOverrides = (HashMap) getInstance().mCameraTypeSceneOverrides.get(ultraCameraType);
                }
                if (ultraOverrides == null) {
                    Log.e("IqConfigManager", "no valid ultra resolution scene override");
                    return sceneMode;
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) ultraOverrides.get("ultra_resolution"));
            } else if (SettingsHelper.isCurrentMode(16)) {
                if (!getInstance().mSceneOverrides.containsKey("cutout")) {
                    return sceneMode;
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("cutout"));
            } else if (SettingsHelper.isSuperNightMode()) {
                sceneOverrideSetting = getInstance().mSceneOverrides.containsKey("super_night") ? (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("super_night")) : null;
                if (sceneOverrideSetting != null && sceneOverrideSetting.sceneMode == Mcf.SceneMode.RAW_SUPER_NIGHT_DEDICATED && SettingsHelper.isDedicatedRawNvUnavailable()) {
                    return sceneMode;
                }
                if (sceneOverrideSetting == null) {
                    sceneOverrideSetting = getFinalSettingAccordingToCamTypeHDR(sceneMode);
                }
            } else if (SettingsHelper.isSuperPortraitMode()) {
                sceneOverrideSetting = getInstance().mSceneOverrides.containsKey("super_portrait") ? (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("super_portrait")) : null;
                if (sceneOverrideSetting != null && sceneOverrideSetting.sceneMode == Mcf.SceneMode.RAW_SUPER_NIGHT_DEDICATED && SettingsHelper.isDedicatedRawNvUnavailable()) {
                    return sceneMode;
                }
                if (sceneOverrideSetting == null) {
                    sceneOverrideSetting = getFinalSettingAccordingToCamTypeHDR(sceneMode);
                }
            } else if (SettingsHelper.isTiltShiftMode()) {
                if (!getInstance().mSceneOverrides.containsKey("tilt-shift")) {
                    return sceneMode;
                }
                sceneOverrideSetting = (IqConfigManager.SceneOverrideSetting) getSettingFromListForLux((List) getInstance().mSceneOverrides.get("tilt-shift"));
            } else {
                sceneOverrideSetting = getFinalSettingAccordingToCamTypeHDR(sceneMode);
            }
        }
        if (sceneOverrideSetting == null) {
            return sceneMode;
        }
        // The front camera gets frontCameraSceneMode, which equals sceneMode unless the JSON set a
        // separate front scene.
        return SettingsHelper.isCurrentFrontCamera() ? sceneOverrideSetting.frontCameraSceneMode : sceneOverrideSetting.sceneMode;
    }

    /**
     * Interpolates ISO linearly between the two bracketing schedule entries and rounds to the
     * nearest 100. Worked case: entries (300, ISO 800) and (400, ISO 1600) at lux index 330 give
     * 30 * 800 / 100 + 800 = 1040, which becomes 1000.
     */
    public static long getLpStarIso(float luxIdx) {
        ArrayList lpStarLuxSettings = getLpStarLuxSettings(luxIdx);
        IqConfigManager.LpStarLuxSetting lowerSetting = (IqConfigManager.LpStarLuxSetting) lpStarLuxSettings.get(0);
        IqConfigManager.LpStarLuxSetting upperSetting = (IqConfigManager.LpStarLuxSetting) lpStarLuxSettings.get(1);
        // When both bracketing slots hold the same entry, as happens outside the table's range,
        // that entry's own value is used, which also avoids a division by zero.
        double lowerLuxIdx = lowerSetting.luxIdx;
        double upperLuxIdx = upperSetting.luxIdx;
        // linear interpolation between the two bracketing entries
        double iso = lowerLuxIdx == upperLuxIdx ? (double) lowerSetting.iso : (luxIdx - lowerLuxIdx) * (upperSetting.iso - lowerSetting.iso) / (upperLuxIdx - lowerLuxIdx) + lowerSetting.iso;
        // Math.round rounds halves up, so 1050 gives 10.5, then 11, then 1100.
        long round = Math.round(iso / 100.0);
        return round * 100;
    }

    // Returns the two entries whose lux index brackets the given value (lower first).
    public static ArrayList getLpStarLuxSettings(float luxIdx) {
        // Expects the chosen list to be sorted by ascending luxIdx and to be non-empty. Worked
        // case with entries at 100, 200 and 300: lux index 250 gives [200, 300], 200 gives [100,
        // 200], 50 gives [100, 100] and 350 gives [300, 300].
        List settings;
        ArrayList arrayList = new ArrayList();
        if (SettingsManager.getCurrentCameraType() == CameraType.BACK_TELE) {
            settings = getInstance().mLpStarLuxForTeleSettings;
        } else {
            settings = getInstance().mLpStarLuxSettings;
        }
        IqConfigManager.LpStarLuxSetting lowerSetting = (IqConfigManager.LpStarLuxSetting) settings.get(0);
        IqConfigManager.LpStarLuxSetting upperSetting = (IqConfigManager.LpStarLuxSetting) settings.get(settings.size() - 1);
        // Below the first entry or above the last, both slots hold that end entry. Otherwise the
        // lower slot holds the last entry below luxIdx and the upper slot the first entry at or
        // above it. A one-entry list returns that entry twice.
        for (int i = 0; i < settings.size(); i++) {
            IqConfigManager.LpStarLuxSetting setting = (IqConfigManager.LpStarLuxSetting) settings.get(i);
            if (i == 0) {
                if (luxIdx <= setting.luxIdx) {
                    lowerSetting = setting;
                    upperSetting = setting;
                    break;
                }
            } else if (i == settings.size() - 1) {
                if (luxIdx >= setting.luxIdx) {
                    lowerSetting = setting;
                    upperSetting = setting;
                    break;
                }
                // A last entry above luxIdx becomes the upper bound; continue skips the
                // lower-bound update at the end of the loop.
                upperSetting = setting;
                continue;
            } else if (!(luxIdx > setting.luxIdx)) {
                upperSetting = setting;
                break;
            }
            lowerSetting = setting;
        }
        arrayList.add(lowerSetting);
        arrayList.add(upperSetting);
        return arrayList;
    }

    /**
     * Interpolates the shutter the same way getLpStarIso interpolates ISO, but without rounding.
     * Entries of 0.1 and 0.5 with a lux index halfway between give 0.3, returned as about
     * 300000000 after scaling and truncation to long.
     */
    public static long getLpStarShutter(float luxIdx) {
        ArrayList lpStarLuxSettings = getLpStarLuxSettings(luxIdx);
        IqConfigManager.LpStarLuxSetting lowerSetting = (IqConfigManager.LpStarLuxSetting) lpStarLuxSettings.get(0);
        IqConfigManager.LpStarLuxSetting upperSetting = (IqConfigManager.LpStarLuxSetting) lpStarLuxSettings.get(1);
        double lowerLuxIdx = lowerSetting.luxIdx;
        double upperLuxIdx = upperSetting.luxIdx;
        // shutter is in seconds, result in nanoseconds
        return (long) ((lowerLuxIdx == upperLuxIdx ? lowerSetting.shutter : ((luxIdx - lowerLuxIdx) * (upperSetting.shutter - lowerSetting.shutter)) / (upperLuxIdx - lowerLuxIdx) + lowerSetting.shutter) * 1.0E9d);
    }

    /**
     * Chooses the sensor name by camera type: the master sensor reported in the result for zoom
     * blending, the main physical camera for a logical depth camera, and otherwise the type's own
     * sensor. The tuning store's value for that sensor and the result's lux index wins. If the
     * store is absent or has no value, the result's lux standard key is returned, which may be
     * null.
     */
    public static Float getLuxStdForCaptureResult(CaptureResult captureResult, CameraType cameraType) {
        String sensorName;
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        if (SettingsManager.isZoomBlendingCameraType(cameraType)) {
            sensorName = (String) CustomKeyHelper.MASTER_SENSOR_NAME.getValue(captureResult, SettingsManager.getCameraId(cameraType));
        } else if (SettingsManager.isBackLogicalDepthCameraType(cameraType)) {
            sensorName = SettingsManager.getMcfSensorName(SettingsHelper.getMainPhysicalCameraType(cameraType), false);
        } else {
            sensorName = SettingsManager.getMcfSensorName(cameraType, false);
        }
        String cameraId = SettingsManager.getCameraId(cameraType);
        Float luxIdx = (Float) CustomKeyHelper.LUX_IDX_KEY.getValue(captureResult, cameraId);
        IqTuningLuxStdStore luxStdStore = mIqTuningLuxStdStore;
        if (luxStdStore != null) {
            Float luxStd = luxStdStore.getLuxStdForIdx(sensorName, luxIdx);
            if (luxStd != null) {
                return luxStd;
            }
        }
        return (Float) CustomKeyHelper.LUX_STANDARD_KEY.getValue(captureResult, cameraId);
    }

    /**
     * Flash captures always read the "flash" list. Otherwise the current camera type's name is
     * used when it is present, and "default" when it is not. The first entry that fits current
     * zoom, lux and ISO is returned, or null.
     */
    public static IqConfigManager.QcMfnrSetting getQcMfnrSettings(boolean flash) {
        HashMap hashMap;
        String key;
        if (flash) {
            hashMap = getInstance().mQcMfnrSettings;
            key = "flash";
        } else {
            CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            if (getInstance().mQcMfnrSettings.containsKey(currentCameraType.name())) {
                hashMap = getInstance().mQcMfnrSettings;
                key = currentCameraType.name();
            } else {
                hashMap = getInstance().mQcMfnrSettings;
                key = "default";
            }
        }
        return (IqConfigManager.QcMfnrSetting) getSettingFromListForLux((List) hashMap.get(key));
    }

    /**
     * Returns the first entry, in list order, whose fitsParameters accepts the current zoom ratio
     * and the given lux and ISO; a null list or no match gives null. When ranges overlap, the
     * order in the JSON decides.
     */
    public static IqConfigManager.ZoomLuxSetting getSettingFromList(float lux, float iso, List list) {
        if (list == null) {
            return null;
        }
        // The stored ZOOM value is inverted to get the ratio compared with zoom_range; a stored
        // 0.5 gives 2.0, and a value of zero or less leaves 1.0.
        float floatValue = ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue();
        float zoomRatio = 1.0f;
        if (floatValue > 0.0f) {
            zoomRatio = 1.0f / floatValue;
        }
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        // For a back wide camera under a non-continuous knife switch, the ratio is remapped
        // through ZoomHelper before matching.
        if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.isContinuousKnifeSwitch() && SettingsManager.isBackWideCameraType(currentCameraType)) {
            zoomRatio = ZoomHelper.getManualUwMappingUIZoomX(zoomRatio);
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            IqConfigManager.ZoomLuxSetting zoomLuxSetting = (IqConfigManager.ZoomLuxSetting) it.next();
            if (zoomLuxSetting.fitsParameters(zoomRatio, lux, iso)) {
                return zoomLuxSetting;
            }
        }
        return null;
    }

    /**
     * Matches against the last lux and ISO stored on the singleton; those fields are read here
     * without taking the environment mutex.
     */
    public static IqConfigManager.ZoomLuxSetting getSettingFromListForLux(List list) {
        return getSettingFromList(getInstance().mLastLux, getInstance().mLastIso, list);
    }

    /**
     * Reports slow when the current scene is listed in the facing's fitting AutoSlowCapture entry
     * and the estimated MFNR time is at least its threshold. Worked case: with a threshold of
     * 1000, an estimate of 1202 is slow. With MFNR off the estimate is 0, so only a threshold of 0
     * or less counts. A missing MFNR entry gives Integer.MAX_VALUE, which meets any threshold.
     */
    public static boolean isAutoSlowCapture(Mcf.SceneMode sceneMode, boolean flash) {
        // The int facing is autoboxed to Integer, the same key type that slurpJson stored from
        // CAMERA_FACING_MAPPING.
        IqConfigManager.AutoSlowCapture autoSlowCapture = (IqConfigManager.AutoSlowCapture) getSettingFromListForLux((List) getInstance().mAutoSlowCapture.get(((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue()));
        boolean isSlow = false;
        if (autoSlowCapture != null && autoSlowCapture.scenes.contains(sceneMode)) {
            int estimate;
            if (!SettingsHelper.isMfnrEnabledForCurrentMode()) {
                estimate = 0;
            } else if (SettingsHelper.isMtkMfnrCamera(SettingsManager.getCurrentCameraId())) {
                IqConfigManager.MtkMfnrSetting mtkMfnrSetting = (IqConfigManager.MtkMfnrSetting) getSettingFromListForLux(getInstance().mMtkMfnrSettings);
                estimate = mtkMfnrSetting != null ? mtkMfnrSetting.estimate : Integer.MAX_VALUE;
            } else {
                IqConfigManager.QcMfnrSetting qcMfnrSettings = getQcMfnrSettings(flash);
                if (qcMfnrSettings == null) {
                    estimate = Integer.MAX_VALUE;
                } else {
                    estimate = mfnrProcessTimeEstimates(qcMfnrSettings.numberOfFrames, qcMfnrSettings.mfnrBurstModeEnable);
                }
            }
            if (estimate >= autoSlowCapture.timeThreshold) {
                isSlow = true;
            }
        }
        return isSlow;
    }

    /**
     * True when the burst FPS vendor key is set and positive; the byte is compared as signed, so
     * only stored values 1 to 127 count.
     */
    public static boolean isQcMfnrBurstEnabled(String cameraId, CaptureRequest captureRequest) {
        Byte burstFps = (Byte) CustomKeyHelper.QC_MFNR_BURST_FPS_KEY.getValue(cameraId, captureRequest);
        return burstFps != null && burstFps.byteValue() > 0;
    }

    /**
     * Priority: the tracker's expected exposure when it supports characteristics hints; then the
     * static schedule hint matched on the last lux index and ISO; then the last measured exposure
     * time, used when no hint fits or the hint sets codeOverride.
     */
    public static float mfnrLowLightExposureHint() {
        IqConfigManager instance = getInstance();
        synchronized (instance.mEnvironmentInfoMutex) {
            if (instance.mExposureTableTracker.supportsCharacteristicsExposureHints()) {
                return instance.mExposureTableTracker.getExpectedExposureTime();
            }
            IqConfigManager.ExpScheduleHint expScheduleHint = (IqConfigManager.ExpScheduleHint) getSettingFromList(getInstance().mLastLuxIdx, getInstance().mLastIso, instance.mStaticExpScheduleHints);
            if (expScheduleHint == null || expScheduleHint.codeOverride) {
                return instance.mLastExposureTime;
            }
            return expScheduleHint.exposureTime;
        }
    }

    /**
     * Estimates MFNR capture time. Each frame after the first adds one exposure. A capture-request
     * term is linear in exposure up to maxPreviewExp and fixed at defaultCRTime beyond it. Without
     * burst mode, per-frame and static processing time are added. Coefficients come from the
     * fitting TimeEstimates entry, or from built-in defaults when none fits.
     */
    public static int mfnrProcessTimeEstimates(int numberOfFrames, boolean burstModeEnable) {
        int maxPreviewExp;
        float crIntercept;
        double crSlope;
        int defaultCRTime;
        int staticTime;
        int perFrameTime;
        float mfnrLowLightExposureHint = mfnrLowLightExposureHint();
        IqConfigManager.TimeEstimates timeEstimates = (IqConfigManager.TimeEstimates) getSettingFromListForLux(getInstance().mTimeEstimates);
        if (timeEstimates != null) {
            IqConfigManager.TimeEstimates.TimeEstimateCoeff timeEstimateCoeff = timeEstimates.timeEstimateCoeff;
            maxPreviewExp = timeEstimateCoeff.maxPreviewExp;
            crSlope = timeEstimateCoeff.crSlope;
            crIntercept = timeEstimateCoeff.crIntercept;
            defaultCRTime = timeEstimateCoeff.defaultCRTime;
        } else {
            // These defaults are used only when no TimeEstimates entry fits. A fitting entry whose
            // coefficients failed to parse supplies zeros instead, so its capture-request term is
            // 0 for any exposure above a maxPreviewExp of 0.
            defaultCRTime = 300;
            crIntercept = 141.0f;
            crSlope = 1.22d;
            maxPreviewExp = 80;
        }
        // Worked case with the defaults, 5 frames and exposure 50: 4 * 50 = 200, plus (int)(50 *
        // 1.22 + 141) = 202, gives 402. At exposure 100, which is above 80, it is 400 + 300 = 700.
        // The exposure is truncated to int before it is multiplied.
        int captureTime = (numberOfFrames - 1) * ((int) mfnrLowLightExposureHint) + (mfnrLowLightExposureHint <= maxPreviewExp ? (int) (mfnrLowLightExposureHint * crSlope + crIntercept) : defaultCRTime);
        IqConfigManager.TimeEstimates timeEstimates2 = (IqConfigManager.TimeEstimates) getSettingFromListForLux(getInstance().mTimeEstimates);
        if (timeEstimates2 != null) {
            IqConfigManager.TimeEstimates.TimeEstimateCoeff timeEstimateCoeff2 = timeEstimates2.timeEstimateCoeff;
            staticTime = timeEstimateCoeff2.mfnrProcessStaticTime;
            perFrameTime = timeEstimateCoeff2.mfnrProcessPerFrameTime;
        } else {
            staticTime = 250;
            perFrameTime = 110;
        }
        // Without burst, the 5-frame case adds 5 * 110 + 250 = 800, for a total of 1202.
        if (!burstModeEnable) {
            captureTime += numberOfFrames * perFrameTime + staticTime;
        }
        return captureTime;
    }

    /**
     * Finds the first "default" QcMfnrSetting whose frame count equals the request's and returns
     * its shutter throttle time, or 0 when there is no list or no match; lux and zoom ranges are
     * not checked here.
     */
    public static long mfnrShutterThrottle(String cameraId, CaptureRequest captureRequest) {
        IqConfigManager.QcMfnrSetting qcMfnrSetting = null;
        int numFrames = getQcMfnrNumFrames(cameraId, captureRequest);
        List settings = (List) getInstance().mQcMfnrSettings.get("default");
        if (settings != null) {
            Iterator it = settings.iterator();
            while (it.hasNext()) {
                IqConfigManager.QcMfnrSetting setting = (IqConfigManager.QcMfnrSetting) it.next();
                if (numFrames == setting.numberOfFrames) {
                    qcMfnrSetting = setting;
                    break;
                }
            }
        }
        return qcMfnrSetting == null ? 0 : qcMfnrSetting.shuttleThrottleTime;
    }

    /**
     * Parses each known section present in the JSON into the singleton. Each section has its own
     * try block, so a JSONException stops only that section and keeps the entries it had already
     * stored. Top-level keys outside these sections are ignored.
     */
    public static void slurpJson(JSONObject jsonObject) {
        // This aliases the static set. Each section calls getInstance, which fills the set, before
        // any key is tested, so the set is populated even on the very first call.
        HashSet cameraTypeSets = mCameraTypeSets;
        if (jsonObject.has("scene_selection_overrides")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject overridesJson = jsonObject.getJSONObject("scene_selection_overrides");
                Iterator keys = overridesJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // A camera-type key holds an object of scene lists; any other key is a scene
                    // list for the global map.
                    if (cameraTypeSets.contains(key)) {
                        JSONObject cameraTypeJson = overridesJson.getJSONObject(key);
                        HashMap cameraTypeOverrides = new HashMap();
                        Iterator sceneKeys = cameraTypeJson.keys();
                        while (sceneKeys.hasNext()) {
                            String sceneKey = (String) sceneKeys.next();
                            cameraTypeOverrides.put(sceneKey, slurpScenes(cameraTypeJson.getJSONArray(sceneKey)));
                        }
                        // "default_cam_type" is not an enum constant, so its scenes go into the
                        // global map; every other camera-type key is mapped with valueOf.
                        if ("default_cam_type".equals(key)) {
                            // Merged with putAll, so a repeated scene key replaces the earlier
                            // list. valueOf in the other branch cannot fail, because its key
                            // matched a CameraType name.
                            instance.mSceneOverrides.putAll(cameraTypeOverrides);
                        } else {
                            instance.mCameraTypeSceneOverrides.put(CameraType.valueOf(key), cameraTypeOverrides);
                        }
                    } else {
                        instance.mSceneOverrides.put(key, slurpScenes(overridesJson.getJSONArray(key)));
                    }
                }
                instance.mHasSceneOverrides = true;
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing array of scene overrides: ", e);
            }
        }
        if (jsonObject.has("scene_selection_advanced_overrides")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject advancedJson = jsonObject.getJSONObject("scene_selection_advanced_overrides");
                Iterator keys = advancedJson.keys();
                while (keys.hasNext()) {
                    String cameraTypeKey = (String) keys.next();
                    // Keys that are not camera-type names are skipped silently in this section.
                    if (cameraTypeSets.contains(cameraTypeKey)) {
                        JSONObject cameraTypeJson = advancedJson.getJSONObject(cameraTypeKey);
                        HashMap modeOverrides = new HashMap();
                        Iterator modeKeys = cameraTypeJson.keys();
                        while (modeKeys.hasNext()) {
                            String modeKey = (String) modeKeys.next();
                            JSONObject modeJson = cameraTypeJson.getJSONObject(modeKey);
                            Iterator sceneKeys = modeJson.keys();
                            HashMap sceneOverrides = new HashMap();
                            while (sceneKeys.hasNext()) {
                                String sceneKey = (String) sceneKeys.next();
                                sceneOverrides.put(sceneKey, slurpScenes(modeJson.getJSONArray(sceneKey)));
                            }
                            modeOverrides.put(modeKey, sceneOverrides);
                        }
                        // Three levels: camera type, then a mode key such as "bokeh" or
                        // "default_mode", then an HDR scene key, each of which holds a scene list.
                        instance.mAdvancedSceneOverrides.put(cameraTypeKey, modeOverrides);
                    }
                }
            } catch (JSONException e) {
                Log.d("IqConfigManager", "No scene advanced overrides: ", e);
            }
        }
        if (jsonObject.has("qc_mfnr_settings")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject mfnrJson = jsonObject.getJSONObject("qc_mfnr_settings");
                Iterator keys = mfnrJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Two reserved keys get special handling; every other key is read as an array
                    // of QcMfnrSetting, so a value that is not an array raises a JSONException and
                    // ends the section.
                    if (key.equals("exposure_schedule_lowlight")) {
                        ArrayList staticExpScheduleHints = instance.mStaticExpScheduleHints;
                        JSONArray hintsArray = mfnrJson.getJSONArray(key);
                        ArrayList hints = new ArrayList();
                        for (int i = 0; i < hintsArray.length(); i++) {
                            JSONObject hintJson = hintsArray.getJSONObject(i);
                            hints.add(new IqConfigManager.ExpScheduleHint(hintJson));
                        }
                        // Hints are appended, so repeated slurpJson calls accumulate them.
                        staticExpScheduleHints.addAll(hints);
                    } else if (key.equals("mfnr_shutter_delay_enable")) {
                        instance.mMfnrShutterDelayEnable = mfnrJson.getBoolean("mfnr_shutter_delay_enable");
                    } else {
                        HashMap qcMfnrSettings = instance.mQcMfnrSettings;
                        JSONArray settingsArray = mfnrJson.getJSONArray(key);
                        ArrayList settings = new ArrayList();
                        for (int i = 0; i < settingsArray.length(); i++) {
                            JSONObject settingJson = settingsArray.getJSONObject(i);
                            settings.add(new IqConfigManager.QcMfnrSetting(settingJson));
                        }
                        qcMfnrSettings.put(key, settings);
                    }
                }
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing MFNR Setting array: ", e);
            }
        }
        // Both LP-star schedules go through slurpLpStarLuxSettings, which sorts each batch before
        // it is appended.
        if (jsonObject.has("lp-star-exp-schedule")) {
            try {
                getInstance().mLpStarLuxSettings.addAll(slurpLpStarLuxSettings(jsonObject.getJSONArray("lp-star-exp-schedule")));
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing LP STAR EXP SCHEDULE Setting array: ", e);
            }
        }
        if (jsonObject.has("lp-star-tele-exp-schedule")) {
            try {
                getInstance().mLpStarLuxForTeleSettings.addAll(slurpLpStarLuxSettings(jsonObject.getJSONArray("lp-star-tele-exp-schedule")));
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing LP STAR TELE EXP SCHEDULE Setting array: ", e);
            }
        }
        if (jsonObject.has("mtk_mfnr_settings")) {
            try {
                ArrayList mtkMfnrSettings = getInstance().mMtkMfnrSettings;
                JSONArray settingsArray = jsonObject.getJSONArray("mtk_mfnr_settings");
                ArrayList settings = new ArrayList();
                for (int i = 0; i < settingsArray.length(); i++) {
                    JSONObject settingJson = settingsArray.getJSONObject(i);
                    settings.add(new IqConfigManager.MtkMfnrSetting(settingJson));
                }
                mtkMfnrSettings.addAll(settings);
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing MTK MFNR Setting array: ", e);
            }
        }
        // The ZSL, UHDR and early-shutter sections share one shape: each key maps to a list of
        // entries, and a repeated key replaces its earlier list.
        if (jsonObject.has("zsl_settings")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject zslJson = jsonObject.getJSONObject("zsl_settings");
                Iterator keys = zslJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    HashMap zslSettings = instance.mZslSettings;
                    JSONArray settingsArray = zslJson.getJSONArray(key);
                    ArrayList settings = new ArrayList();
                    for (int i = 0; i < settingsArray.length(); i++) {
                        JSONObject settingJson = settingsArray.getJSONObject(i);
                        settings.add(new IqConfigManager.ZslSetting(settingJson));
                    }
                    zslSettings.put(key, settings);
                }
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing ZSL Setting array: ", e);
            }
        }
        if (jsonObject.has("uhdr_settings")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject uhdrJson = jsonObject.getJSONObject("uhdr_settings");
                Iterator keys = uhdrJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    HashMap uhdrSettings = instance.mUhdrSettings;
                    JSONArray settingsArray = uhdrJson.getJSONArray(key);
                    ArrayList settings = new ArrayList();
                    for (int i = 0; i < settingsArray.length(); i++) {
                        JSONObject settingJson = settingsArray.getJSONObject(i);
                        settings.add(new IqConfigManager.UhdrSetting(settingJson));
                    }
                    uhdrSettings.put(key, settings);
                }
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing UHDR Setting array: ", e);
            }
        }
        if (jsonObject.has("auto_slow_capture")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject slowCaptureJson = jsonObject.getJSONObject("auto_slow_capture");
                Iterator keys = slowCaptureJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    HashMap autoSlowCapture = instance.mAutoSlowCapture;
                    // The facing key is mapped before its array is parsed; the list is stored
                    // under whatever Integer the mapping yields.
                    Integer cameraFacing = (Integer) CAMERA_FACING_MAPPING.get(key);
                    JSONArray settingsArray = slowCaptureJson.getJSONArray(key);
                    ArrayList settings = new ArrayList();
                    for (int i = 0; i < settingsArray.length(); i++) {
                        settings.add(new IqConfigManager.AutoSlowCapture(settingsArray.getJSONObject(i)));
                    }
                    autoSlowCapture.put(cameraFacing, settings);
                }
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing auto slow capture array: ", e);
            }
        }
        // Time estimate entries use lux_range bounds and are appended; the first one that fits
        // supplies all six coefficients.
        if (jsonObject.has("time_estimates")) {
            try {
                IqConfigManager instance = getInstance();
                JSONArray settingsArray = jsonObject.getJSONArray("time_estimates");
                ArrayList timeEstimates = instance.mTimeEstimates;
                ArrayList settings = new ArrayList();
                for (int i = 0; i < settingsArray.length(); i++) {
                    JSONObject settingJson = settingsArray.getJSONObject(i);
                    settings.add(new IqConfigManager.TimeEstimates(settingJson));
                }
                timeEstimates.addAll(settings);
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing Time Estimates Setting array: ", e);
            }
        }
        // Calibration validation entries are only collected here; each keeps its expected data as
        // the raw JSONArray.
        if (jsonObject.has("cali_validation")) {
            try {
                IqConfigManager instance = getInstance();
                JSONArray settingsArray = jsonObject.getJSONArray("cali_validation");
                ArrayList caliValidations = instance.mCaliValidations;
                ArrayList settings = new ArrayList();
                for (int i = 0; i < settingsArray.length(); i++) {
                    JSONObject settingJson = settingsArray.getJSONObject(i);
                    settings.add(new IqConfigManager.CaliValidation(settingJson));
                }
                caliValidations.addAll(settings);
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing Cali Validation Setting array: ", e);
            }
        }
        if (jsonObject.has("early_shutter")) {
            try {
                IqConfigManager instance = getInstance();
                JSONObject earlyShutterJson = jsonObject.getJSONObject("early_shutter");
                Iterator keys = earlyShutterJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    HashMap earlyShutter = instance.mEarlyShutter;
                    JSONArray settingsArray = earlyShutterJson.getJSONArray(key);
                    ArrayList settings = new ArrayList();
                    for (int i = 0; i < settingsArray.length(); i++) {
                        JSONObject settingJson = settingsArray.getJSONObject(i);
                        settings.add(new IqConfigManager.EarlyShutter(settingJson));
                    }
                    earlyShutter.put(key, settings);
                }
            } catch (JSONException e) {
                Log.e("IqConfigManager", "Error parsing Early shutter array: ", e);
            }
        }
        // Runs on every call, even when none of the sections above were present, so the store
        // always reflects the last JSON passed in.
        mIqTuningLuxStdStore = IqTuningLuxStdStore.createFromJson(jsonObject);
    }

    /**
     * Parses each element as an LpStarLuxSetting and sorts with comparingDouble over the key that
     * LuxIdxKeyExtractor yields; the bracketing search in getLpStarLuxSettings expects ascending
     * luxIdx.
     */
    public static ArrayList slurpLpStarLuxSettings(JSONArray jsonArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject settingJson = jsonArray.getJSONObject(i);
            arrayList.add(new IqConfigManager.LpStarLuxSetting(settingJson));
        }
        arrayList.sort(Comparator.comparingDouble(new LuxIdxKeyExtractor()));
        return arrayList;
    }

    /**
     * An unknown override scene name makes Mcf.SceneMode.valueOf throw IllegalArgumentException,
     * which neither this method nor the JSONException handlers in slurpJson catch.
     */
    public static ArrayList slurpScenes(JSONArray jsonArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sceneJson = jsonArray.getJSONObject(i);
            arrayList.add(new IqConfigManager.SceneOverrideSetting(sceneJson));
        }
        return arrayList;
    }

    /**
     * Any camera-type section in "scene_selection_advanced_overrides", even one with no modes,
     * enables the advanced path.
     */
    public static boolean supportsIqJsonOverrideSceneAdvanced() {
        return !getInstance().mAdvancedSceneOverrides.isEmpty();
    }

    /**
     * Listens for every app-closing state key plus the mode-set-repeating key; ArraySet drops
     * duplicates.
     */
    @Override
    public final Collection getStatesToListenFor() {
        ArraySet arraySet = new ArraySet();
        arraySet.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        arraySet.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_SET_REPEATING_KEY}));
        return arraySet;
    }

    /**
     * App closing is checked first, so an event that enters both kinds is handled as closing.
     * Closing removes the environment listener and clears the context, after which scene selection
     * no longer checks the active physical camera or the analog gain threshold.
     */
    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        boolean isEntering = changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING);
        FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
        if (isEntering) {
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).removeStateListener(this.mEnvListener);
            this.mFsmContext = null;
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SET_REPEATING_KEY)) {
            this.mFsmContext = (FsmContext) changeEvent.mFsmContext;
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).addStateListener(this.mEnvListener);
        }
    }

/**
 * An entry of "zsl_settings" with lux_range bounds; the front flag copies use_zsl when
 * "front_camera_use_zsl" is absent.
 */
public static final class ZslSetting extends IqConfigManager.ZoomLuxSetting {
    public boolean frontCameraUseZsl;
    public boolean useZsl;

    public ZslSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            boolean useZsl = jSONObject.getBoolean("use_zsl");
            this.useZsl = useZsl;
            if (jSONObject.has("front_camera_use_zsl")) {
                this.frontCameraUseZsl = jSONObject.getBoolean("front_camera_use_zsl");
            } else {
                this.frontCameraUseZsl = useZsl;
            }
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing ZSL Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ZslSetting{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", useZsl=");
        sb.append(this.useZsl);
        sb.append(", frontCameraUseZsl=");
        sb.append(this.frontCameraUseZsl);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * Base class for every zoom- and lux-keyed tuning entry. It holds inclusive zoom, lux and ISO
 * ranges read from JSON plus a three-state vstab requirement, and fitsParameters decides whether
 * the entry applies to current conditions.
 */
public static abstract class ZoomLuxSetting {
    public float maxLux;
    public float maxZoom;
    public float minLux;
    public float minZoom;
    /**
     * The default ISO range of 0 to -1 accepts any non-negative ISO when "iso_range" is absent.
     */
    public float minIso = 0.0f;
    public float maxIso = -1.0f;
    /**
     * -1 means no requirement. A value of 1 requires the MOT_SUPPORT_VSTAB_PZS_V2_KEY
     * characteristic to equal 1. Any other non-negative value makes the entry never match.
     */
    public int supportVstabPzsV2 = -1;

    public ZoomLuxSetting(JSONObject jSONObject) {
        readJson("lux_range", jSONObject);
    }

    // Reads the lux bounds from "lux_idx_range" instead of "lux_range"
    public ZoomLuxSetting(JSONObject jSONObject, int i) {
        readJson("lux_idx_range", jSONObject);
    }

    /**
     * Worked case: zoom_range [1, 2], lux_range [0, -1] and no ISO range fit zoom 1.5 at any lux
     * and at any ISO of 0 or more. With use_vstab_pzs_v2 set to 1, the entry also needs the
     * characteristic to equal 1.
     */
    public boolean fitsParameters(float zoom, float lux, float iso) {
        boolean vstabMatches = true;
        boolean inRanges = isWithinThreshold(zoom, this.minZoom, this.maxZoom) && isWithinThreshold(lux, this.minLux, this.maxLux) && isWithinThreshold(iso, this.minIso, this.maxIso);
        int vstabPzsV2 = this.supportVstabPzsV2;
        // The characteristic is read only after the ranges pass.
        if (inRanges && vstabPzsV2 >= 0) {
            if (vstabPzsV2 != 1) {
                vstabMatches = false;
            } else {
                Byte trueByte = SettingsHelper.TRUE_BYTE;
                Integer vstabPzsV2Support = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.MOT_SUPPORT_VSTAB_PZS_V2_KEY);
                if (vstabPzsV2Support == null || vstabPzsV2Support.intValue() != 1) {
                    vstabMatches = false;
                }
            }
        }
        return inRanges && vstabMatches;
    }

    /**
     * zoom_range and the named lux key are required; iso_range and use_vstab_pzs_v2 are optional.
     * A JSONException stops reading and only writes a log line, so fields after the failing key
     * keep their defaults; zoom and lux then stay 0 to 0, which matches only zero.
     */
    public final void readJson(String str, JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("zoom_range");
            this.minZoom = (float) jSONArray.getDouble(0);
            this.maxZoom = (float) jSONArray.getDouble(1);
            JSONArray jSONArray2 = jSONObject.getJSONArray(str);
            this.minLux = (float) jSONArray2.getDouble(0);
            this.maxLux = (float) jSONArray2.getDouble(1);
            if (jSONObject.has("iso_range")) {
                JSONArray jSONArray3 = jSONObject.getJSONArray("iso_range");
                this.minIso = (float) jSONArray3.getDouble(0);
                this.maxIso = (float) jSONArray3.getDouble(1);
            }
            if (jSONObject.has("use_vstab_pzs_v2")) {
                this.supportVstabPzsV2 = jSONObject.getInt("use_vstab_pzs_v2");
            }
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing Zoom/Lux Configuration: ", e);
        }
    }

    // An upper bound of -1 means the range has no upper limit
    public static boolean isWithinThreshold(float value, float min, float max) {
        // Both bounds are inclusive: with min 1 and max 2, the values 1 and 2 pass and 2.01 fails.
        return value >= min && (value <= max || max == -1.0f);
    }
}

/**
 * An entry of "uhdr_settings"; unlike ZslSetting, the front flag defaults to false rather than
 * copying use_uhdr.
 */
public static final class UhdrSetting extends IqConfigManager.ZoomLuxSetting {
    public boolean frontCameraUseUhdr;
    public boolean useUhdr;

    public UhdrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.useUhdr = jSONObject.getBoolean("use_uhdr");
            if (jSONObject.has("front_camera_use_uhdr")) {
                this.frontCameraUseUhdr = jSONObject.getBoolean("front_camera_use_uhdr");
            } else {
                this.frontCameraUseUhdr = false;
            }
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing UHDR Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UHDR Setting{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", useUHDR=");
        sb.append(this.useUhdr);
        sb.append(", frontCameraUseUHDR=");
        sb.append(this.frontCameraUseUhdr);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * An entry of "time_estimates" with lux_range bounds and a six-value "time_estimate_coeff" array;
 * the coefficient object exists even when parsing fails and then holds zeros.
 */
public static final class TimeEstimates extends IqConfigManager.ZoomLuxSetting {
    public final IqConfigManager.TimeEstimates.TimeEstimateCoeff timeEstimateCoeff = new IqConfigManager.TimeEstimates.TimeEstimateCoeff();

    public TimeEstimates(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.timeEstimateCoeff.parseJson(jSONObject.getJSONArray("time_estimate_coeff"));
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing Time Estimates Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        return "TimeEstimates{timeEstimateCoeff=" + this.timeEstimateCoeff + "}";
    }

/**
 * Coefficients for mfnrProcessTimeEstimates; all are zero until parseJson succeeds.
 */
public static final class TimeEstimateCoeff {
    public float crIntercept;
    public float crSlope;
    public int defaultCRTime;
    public int maxPreviewExp;
    public int mfnrProcessPerFrameTime;
    public int mfnrProcessStaticTime;

    public TimeEstimateCoeff() {
        this.maxPreviewExp = 0;
        this.defaultCRTime = 0;
        this.crSlope = 0.0f;
        this.crIntercept = 0.0f;
        this.mfnrProcessStaticTime = 0;
        this.mfnrProcessPerFrameTime = 0;
    }

    /**
     * Requires exactly six numbers, in the order maxPreviewExp, defaultCRTime, crSlope,
     * crIntercept, static process time and per-frame process time; any other count logs an error
     * and leaves all zeros. Integer fields truncate, so 80.9 becomes 80.
     */
    public final void parseJson(JSONArray jSONArray) {
        if (jSONArray == null || jSONArray.length() != 6) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid number of coefficients: ");
            sb.append(jSONArray != null ? jSONArray.length() : 0);
            sb.append(" requires: ");
            sb.append(6);
            Log.e("IqConfigManager", sb.toString());
            return;
        }
        try {
            this.maxPreviewExp = (int) jSONArray.getDouble(0);
            this.defaultCRTime = (int) jSONArray.getDouble(1);
            this.crSlope = (float) jSONArray.getDouble(2);
            this.crIntercept = (float) jSONArray.getDouble(3);
            this.mfnrProcessStaticTime = (int) jSONArray.getDouble(4);
            this.mfnrProcessPerFrameTime = (int) jSONArray.getDouble(5);
        } catch (JSONException e) {
            Log.e("IqConfigManager", "coefficients field has unknown value");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TimeEstimateCoeff{ maxPreviewExp=");
        sb.append(this.maxPreviewExp);
        sb.append(", defaultCRTime=");
        sb.append(this.defaultCRTime);
        sb.append(", crSlope=");
        sb.append(this.crSlope);
        sb.append(", crIntercept=");
        sb.append(this.crIntercept);
        sb.append(", mfnrProcessStaticTime=");
        sb.append(this.mfnrProcessStaticTime);
        sb.append(", mfnrProcessPerFrameTime=");
        sb.append(this.mfnrProcessPerFrameTime);
        sb.append("}");
        return sb.toString();
    }
}
}

/**
 * An entry of a scene-override list: the scene to switch to when the entry's ranges fit, with an
 * optional separate scene for the front camera.
 */
public static final class SceneOverrideSetting extends IqConfigManager.ZoomLuxSetting {
    public Mcf.SceneMode frontCameraSceneMode;
    public Mcf.SceneMode sceneMode;

    public SceneOverrideSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // valueOf throws IllegalArgumentException for an unknown name; only JSONException is
            // caught here, so that exception propagates to the parser.
            this.sceneMode = Mcf.SceneMode.valueOf(jSONObject.getString("override_scene"));
            if (jSONObject.has("front_camera_override_scene")) {
                this.frontCameraSceneMode = Mcf.SceneMode.valueOf(jSONObject.getString("front_camera_override_scene"));
            } else {
                this.frontCameraSceneMode = this.sceneMode;
            }
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing Scene Override Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SceneOverrideSetting{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", sceneMode=");
        sb.append(this.sceneMode);
        sb.append(", frontCameraSceneMode=");
        sb.append(this.frontCameraSceneMode);
        sb.append(", supportVstabPzsV2=");
        sb.append(this.supportVstabPzsV2);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * An entry of "qc_mfnr_settings" holding the frame count, shutter throttle, anchor selection and
 * burst flag that MFNR time estimates and throttling read.
 */
public static final class QcMfnrSetting extends IqConfigManager.ZoomLuxSetting {
    public int anchorSelectionAlgo;
    public int anchorSelectionMode;
    public boolean mfnrBurstModeEnable;
    public byte numberOfFrames;
    public int shuttleThrottleTime;

    public QcMfnrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            // The int is narrowed to byte, which keeps its low 8 bits: 5 stays 5, and 200 is
            // stored as -56.
            this.numberOfFrames = (byte) jSONObject.getInt("number_of_frames");
            this.shuttleThrottleTime = jSONObject.getInt("shutter_throttle_time");
            // Parse failures in the anchor strings are caught along with JSON errors, and the
            // fields after them, such as the burst flag, keep their defaults. Worked case: " 2 "
            // trims to 2 and is stored as 3.
            this.anchorSelectionMode = anchorValue(jSONObject.getString("anchor_selection_mode"));
            this.anchorSelectionAlgo = anchorValue(jSONObject.getString("anchor_selection_algo"));
            this.mfnrBurstModeEnable = jSONObject.getBoolean("mfnr_burst_mode_enable");
        } catch (JSONException | NumberFormatException e) {
            Log.e("IqConfigManager", "Error parsing Mfnr Setting: ", e);
        }
    }

    /**
     * The config gives an anchor as the number the vendor key takes; it is stored one higher, as
     * RequestBuilderHelper reads it back.
     */
    private static int anchorValue(String value) {
        return Integer.parseInt(value.trim()) + 1;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MfnrSetting{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", numberOfFrames=");
        sb.append((int) this.numberOfFrames);
        sb.append(", anchorSelectionMode=");
        // Subtracting 1 prints the value as it was written in the JSON.
        sb.append(this.anchorSelectionMode - 1);
        sb.append(", anchorSelectionAlgo=");
        sb.append(this.anchorSelectionAlgo - 1);
        sb.append(", shuttleThrottleTime=");
        sb.append(this.shuttleThrottleTime);
        sb.append(", mfnrBurstModeEnable=");
        sb.append(this.mfnrBurstModeEnable);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * An entry of "mtk_mfnr_settings" whose estimate feeds isAutoSlowCapture directly for cameras
 * flagged for MTK MFNR.
 */
public static final class MtkMfnrSetting extends IqConfigManager.ZoomLuxSetting {
    public int estimate;

    public MtkMfnrSetting(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.estimate = jSONObject.getInt("estimate");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing Mtk Mfnr Setting: ", e);
        }
    }
}

/**
 * One point of an LP-star schedule, a lux index with the ISO and shutter used there; it is never
 * range-matched, only interpolated between its neighbours.
 */
public static final class LpStarLuxSetting {
    public double luxIdx;
    public int iso;
    public double shutter;

    public LpStarLuxSetting(JSONObject jSONObject) {
        try {
            this.luxIdx = jSONObject.getDouble("lux_idx");
            this.iso = jSONObject.getInt("iso");
            this.shutter = jSONObject.getDouble("shutter");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing LpStarLuxIdx Configuration: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LpStarLuxSetting{luxIdx=");
        sb.append(this.luxIdx);
        sb.append(", iso=");
        sb.append(this.iso);
        sb.append(", shutter=");
        sb.append(this.shutter);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * A low-light exposure hint keyed by lux index; when codeOverride is set, mfnrLowLightExposureHint
 * uses the measured exposure instead of exposureTime.
 */
public static final class ExpScheduleHint extends IqConfigManager.ZoomLuxSetting {
    public boolean codeOverride;
    public float exposureTime;

    public ExpScheduleHint(JSONObject jSONObject) {
        super(jSONObject, 0);
        try {
            this.exposureTime = (float) jSONObject.getDouble("exposure_time");
            this.codeOverride = jSONObject.getBoolean("code_override");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing exposure schedule hints configuration: ", e);
        }
    }

    @Override
    public final boolean fitsParameters(float zoom, float lux, float iso) {
        // Unlike the base check, the lower lux bound is exclusive: with range [100, 200], a lux
        // index of 100 fails here although the base method would accept it, so adjacent ranges
        // such as [0, 100] and [100, 200] do not overlap.
        boolean aboveMinLux = lux > this.minLux;
        float maxLux = this.maxLux;
        return aboveMinLux && (lux <= maxLux || maxLux == -1.0f) && IqConfigManager.ZoomLuxSetting.isWithinThreshold(iso, this.minIso, this.maxIso) && IqConfigManager.ZoomLuxSetting.isWithinThreshold(zoom, this.minZoom, this.maxZoom);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ExpScheduleHint{minLuxIdx=");
        sb.append(this.minLux);
        sb.append(", maxLuxIdx=");
        sb.append(this.maxLux);
        sb.append(", minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", exposureTime=");
        sb.append(this.exposureTime);
        sb.append(", codeOverride=");
        sb.append(this.codeOverride);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * An entry of "early_shutter" that carries one flag; lux_range bounds apply.
 */
public static final class EarlyShutter extends IqConfigManager.ZoomLuxSetting {
    public boolean useEarlyShutter;

    public EarlyShutter(JSONObject jSONObject) {
        super(jSONObject);
        try {
            this.useEarlyShutter = jSONObject.getBoolean("use_early_shutter");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing Early Shutter Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EarlyShutter{minZoom=");
        sb.append(this.minZoom);
        sb.append(", maxZoom=");
        sb.append(this.maxZoom);
        sb.append(", minLux=");
        sb.append(this.minLux);
        sb.append(", maxLux=");
        sb.append(this.maxLux);
        sb.append(", minIso=");
        sb.append(this.minIso);
        sb.append(", maxIso=");
        sb.append(this.maxIso);
        sb.append(", useEarlyShutter=");
        sb.append(this.useEarlyShutter);
        sb.append("}");
        return sb.toString();
    }
}

/**
 * A parsed item of "cali_validation": a camera type, an offset and the expected data array, kept
 * as given.
 */
public static final class CaliValidation {
    public CameraType cameraType;
    public JSONArray expectedData;
    public int offset;

    public CaliValidation(JSONObject jSONObject) {
        try {
            // An unknown camera-type name throws IllegalArgumentException, which is not caught
            // here.
            this.cameraType = CameraType.valueOf(jSONObject.getString("camera-type"));
            this.offset = jSONObject.getInt("offset");
            this.expectedData = jSONObject.getJSONArray("expected_data");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing cali_validation Setting: ", e);
        }
    }

    @Override
    public final String toString() {
        return "CaliValidation{CameraType=" + this.cameraType + " offset=" + this.offset + " expectedData=" + this.expectedData + "}";
    }
}

/**
 * An entry of "auto_slow_capture": the scenes it applies to and the time threshold that MFNR
 * estimates are compared against.
 */
public static final class AutoSlowCapture extends IqConfigManager.ZoomLuxSetting {
    public final ArrayList scenes;
    public int timeThreshold;

    public AutoSlowCapture(JSONObject jSONObject) {
        super(jSONObject);
        // The scene list is assigned before parsing, so it is never null, even when parsing stops
        // midway.
        ArrayList arrayList = new ArrayList();
        this.scenes = arrayList;
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("scenes");
            for (int i = 0; i < jSONArray.length(); i++) {
                // An unknown scene name throws IllegalArgumentException out of the constructor,
                // because only JSONException is caught.
                arrayList.add(Mcf.SceneMode.valueOf(jSONArray.getString(i)));
            }
            // If this key is missing or parsing stops earlier, the threshold stays 0, so any
            // non-negative estimate counts as slow for the listed scenes.
            this.timeThreshold = jSONObject.getInt("time_estimate_threshold");
        } catch (JSONException e) {
            Log.e("IqConfigManager", "Error parsing auto slow capture configuration: ", e);
        }
    }

    @Override
    public final String toString() {
        return "AutoSlowCapture{scenes=" + this.scenes + "}";
    }
}
}
