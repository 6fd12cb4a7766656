/*
 * Pushes camera settings to the MCF framework as batches of JSON parameter groups, and ties that
 * pushing to the camera state machine. stateChanged handles idle, streaming-request exit, mode
 * teardown and app-closing states. There it sets the super night and super portrait flags, turns
 * setting-change registration on or off through setEnable, and on teardown resets the scene mode
 * and detaches the MCF and torch listeners. While registration is on, one SettingChangeDispatcher
 * is registered on every watched setting key. sendMcfParameters builds one McfParameters per call
 * from the current settings and sends it through CameraService.mcfSetEvents. Event type 1 is the
 * full sync; other types refresh only the groups tied to them.
 */
package com.motorola.camera.mcfmanagers;

import android.text.TextUtils;
import android.util.ArraySet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CountryDetector;
import com.motorola.camera.SettingChangeDispatcher;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.McfUtil;
import com.motorola.camera.shared.Util;
import com.motorola.camera.utility.ForegroundRunner;
import com.motorola.camera.utility.TiltShiftUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * The overridden base-class callbacks drive this class: getStatesToListenFor names the states it
 * wants, and stateChanged acts on them. The two listener fields are detached here on teardown, and
 * mSettingListener is attached and detached through setEnable.
 */
public final class McfSettingManager extends StateChangeListener {
    /**
     * True while mSettingListener is registered on the watched keys. setEnable compares against it
     * first, so a repeated call with the same value neither registers the dispatcher a second time
     * nor unregisters keys that were never registered.
     */
    public boolean mEnable;
    /**
     * A single dispatcher instance is shared by every key, so the unregister calls in setEnable
     * remove exactly the object the register calls added.
     */
    public final SettingChangeDispatcher mSettingListener = new SettingChangeDispatcher(this, 5);
    /**
     * Removed from the MCF sub-state machine when a mode tears down.
     */
    public final McfStateListener mMcfStateListener = new McfStateListener();
    /**
     * Removed from the torch-control sub-state machine on teardown, but only when that sub-machine
     * exists.
     */
    public final McfTorchControlListener mTorchControlListener = new McfTorchControlListener();

    /**
     * Passed unchanged to every capability, auto-capture, scene-detection and sensor-name lookup
     * in sendMcfParameters, so one instance always queries with the same flag; it is fixed at
     * construction.
     */
    public final boolean mIsCliDisplay;

    public McfSettingManager(boolean isCliDisplay) {
        this.mIsCliDisplay = isCliDisplay;
    }

    /**
     * Gathers the state keys that stateChanged acts on into one set. ArraySet keeps a key only
     * once even when two groups share it, and a fresh set is built on each call, so changing the
     * returned set affects no later call.
     */
    @Override
    public final Collection getStatesToListenFor() {
        Set<StateKey> states = new ArraySet<>();
        states.addAll(StateHelper.STATE_KEYS_IDLE);
        states.addAll(StateHelper.STATE_KEYS_CAMERA_OPEN);
        states.addAll(StateHelper.STATE_KEYS_MODE_TEARDOWN);
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        // The streaming-request key is added on its own because stateChanged acts when that state
        // is left, not entered.
        states.addAll(Arrays.asList(CameraModeSwitch.MODE_CREATE_STREAMING_REQ_KEY));
        return states;
    }

    // Type 1 sends nearly every parameter group; any other type sends only its own group.
    public final void sendMcfParameters(int eventType) {
        // Nothing is built or sent unless the current mode supports MCF and Mcf has started. When
        // it does run, UltraResolutionMode and AISceneState are added for every event type, so
        // even a type that matches no block below still sends those two entries.
        boolean enabled;
        if (SettingsHelper.isMcfSupportedByCurrentMode() && Mcf.isStarted()) {
            McfParameters mcfParameters = new McfParameters();
            int useUltraResolutionMode = SettingsHelper.isHighMPRemosaicFamilyMode() ? 1 : 0;
            mcfParameters.addJsonObject(useUltraResolutionMode, "UltraResolutionMode");
            McfParameters.Modes on = McfParameters.Modes.ON;
            McfParameters.Modes off = McfParameters.Modes.OFF;
            mcfParameters.addJsonObject("AISceneState", SettingsHelper.isCurrentSceneAdjustmentStatusEnabled() ? on.getJsonValue() : off.getJsonValue());
            // AutoNvAllowed is 1 only when the current mode supports auto night vision and
            // AUTO_NIGHT_VISION is 1; either condition failing sends 0. Type 45 also reaches the
            // super night group further down, so both night-vision entries go out together.
            if (1 == eventType || 45 == eventType) {
                int night_vision_on = ((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 ? 1 : 0;
                if (SettingsHelper.isAutoNVSupportedByCurrentMode() && night_vision_on != 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                mcfParameters.addJsonObject(enabled ? 1 : 0, "AutoNvAllowed");
            }
            McfParameters.Modes auto = McfParameters.Modes.AUTO;
            // mode and enabled are reused by every block below. Each block assigns them on all of
            // its paths before reading them, so no value carries over from one group into the
            // next.
            McfParameters.Modes mode;
            // Stored values map as 1 to ON, 2 to AUTO and anything else to OFF. For example, a
            // stored flash value of 0, or an unexpected 7, both send OFF.
            if (1 == eventType || 3 == eventType) {
                int flashMode = (Integer) SettingsManager.get(SettingsManager.FLASH).mValue;
                if (1 == flashMode) {
                    mode = on;
                } else if (2 == flashMode) {
                    mode = auto;
                } else {
                    mode = off;
                }
                mcfParameters.addJsonObject("FlashMode", mode.getJsonValue());
            }
            // HDR uses the same 1/2/other mapping as flash: 2 sends AUTO.
            if (1 == eventType || 2 == eventType) {
                int hdrRecord = (Integer) SettingsManager.get(SettingsManager.HDR).mValue;
                if (1 == hdrRecord) {
                    mode = on;
                } else if (2 == hdrRecord) {
                    mode = auto;
                } else {
                    mode = off;
                }
                mcfParameters.addJsonObject("HdrMode", mode.getJsonValue());
            }
            if (1 == eventType || 25 == eventType) {
                mcfParameters.addJsonObject(SettingsHelper.isEnableMotionCapture() ? 1 : 0, "MotionCaptureMode");
            }
            // Event types 4 through 11 all land here. A change to any single beauty sub-setting
            // therefore resends the whole beautification group, not just the one field that
            // changed.
            if (1 == eventType || 4 == eventType || 5 == eventType || 6 == eventType || 7 == eventType || 8 == eventType || 9 == eventType || 10 == eventType || 11 == eventType) {
                McfParameters.Modes faceBeautyMode = off;
                McfParameters.Modes modes = on;
                // Beauty is ON only when FACE_BEAUTY is 1 and the level is non-zero. FACE_BEAUTY 1
                // with level 0 still sends OFF, while the level itself is sent exactly as stored.
                if (1 == ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue()) {
                    faceBeautyMode = modes;
                }
                int faceBeautyLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue;
                if (faceBeautyMode == modes && faceBeautyLevel == 0) {
                    faceBeautyMode = off;
                }
                // Every fine-tune value is read for both variants. The MeiShe variant below leaves
                // out toning type and nose slim and adds beauty-level-enable.
                int fineTuneSmoothLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL).mValue;
                int fineTuneToningType = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE).mValue;
                int fineTuneToningLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL).mValue;
                int fineTuneSlimLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL).mValue;
                int fineTuneEyeEnlargeLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL).mValue;
                int fineTuneNoseSlimLevel = (Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL).mValue;
                boolean isBeautyLevelEnabled = (Boolean) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL_ENABLE).mValue;
                String region = (String) SettingsManager.get(SettingsManager.FACE_BEAUTY_REGION_CONFIG).mValue;
                if (SettingsHelper.isFaceBeautyMeiSheVersion()) {
                    // An empty stored region is filled from the country ISO, where "cn" gives
                    // "prc", or otherwise from McfUtil.getRegion. Every value other than "prc"
                    // then becomes "row", so this variant only ever sends one of those two
                    // strings.
                    if (TextUtils.isEmpty(region)) {
                        if ("cn".equals(CountryDetector.getCountryIso(CameraApp.sInstance))) {
                            region = "prc";
                        } else {
                            region = McfUtil.getRegion(CameraApp.sInstance);
                        }
                    }
                    if (!region.equals("prc")) {
                        region = "row";
                    }
                    // The resolved region is written back, so while nothing else changes it, the
                    // next call finds it non-empty and skips the lookup. This key is not among
                    // those that setEnable registers.
                    SettingsManager.set(SettingsManager.FACE_BEAUTY_REGION_CONFIG, region);
                    String device = Util.getDevice();
                    // The nested group is written straight into mJsonString. A comma goes before
                    // it only when an earlier entry exists, and mIsEmpty is then cleared so that
                    // any later group adds its own comma.
                    if (!mcfParameters.mIsEmpty) {
                        mcfParameters.mJsonString.append(',');
                    }
                    mcfParameters.mIsEmpty = false;
                    mcfParameters.mJsonString.append("{\"BeautificationParamsMeishe\":{");
                    mcfParameters.mJsonString.append("\"beauty-mode\":\"" + faceBeautyMode.getJsonValue() + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-level\":" + faceBeautyLevel);
                    mcfParameters.mJsonString.append(",\"beauty-level-enable\":" + isBeautyLevelEnabled);
                    mcfParameters.mJsonString.append(",\"beauty-region\":\"" + region + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-device\":\"" + device + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-finetune-smooth-level\":" + fineTuneSmoothLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-toning-level\":" + fineTuneToningLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-slim-level\":" + fineTuneSlimLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-eye-enlarge-level\":" + fineTuneEyeEnlargeLevel);
                    mcfParameters.mJsonString.append("}}");
                } else {
                    // This variant only fills an empty region from McfUtil.getRegion. It neither
                    // maps the result to prc or row nor saves it, so the lookup repeats on every
                    // send while the setting stays empty.
                    if (TextUtils.isEmpty(region)) {
                        region = McfUtil.getRegion(CameraApp.sInstance);
                    }
                    // The device string from Util.getDevice is inserted into the JSON as is, like
                    // region.
                    String device = Util.getDevice();
                    if (!mcfParameters.mIsEmpty) {
                        mcfParameters.mJsonString.append(',');
                    }
                    mcfParameters.mIsEmpty = false;
                    mcfParameters.mJsonString.append("{\"BeautificationParams\":{");
                    mcfParameters.mJsonString.append("\"beauty-mode\":\"" + faceBeautyMode.getJsonValue() + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-level\":" + faceBeautyLevel);
                    mcfParameters.mJsonString.append(",\"beauty-region\":\"" + region + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-device\":\"" + device + "\"");
                    mcfParameters.mJsonString.append(",\"beauty-finetune-smooth-level\":" + fineTuneSmoothLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-toning-type\":" + fineTuneToningType);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-toning-level\":" + fineTuneToningLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-slim-level\":" + fineTuneSlimLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-eye-enlarge-level\":" + fineTuneEyeEnlargeLevel);
                    mcfParameters.mJsonString.append(",\"beauty-finetune-nose-slim-level\":" + fineTuneNoseSlimLevel);
                    mcfParameters.mJsonString.append("}}");
                }
            }
            // Motion photos use the same 1/2/other mapping and are written by hand as their own
            // nested group, following the same comma-then-clear rule as the beauty group.
            if (1 == eventType || 22 == eventType) {
                int motionPhotosState = (Integer) SettingsManager.get(SettingsManager.MOTION_PHOTOS).mValue;
                if (1 == motionPhotosState) {
                    mode = on;
                } else if (2 == motionPhotosState) {
                    mode = auto;
                } else {
                    mode = off;
                }
                if (!mcfParameters.mIsEmpty) {
                    mcfParameters.mJsonString.append(',');
                }
                mcfParameters.mIsEmpty = false;
                mcfParameters.mJsonString.append("{\"BestShotVideoParams\":{");
                mcfParameters.mJsonString.append("\"bestshotvideo-mode\":\"" + mode.getJsonValue() + "\"");
                mcfParameters.mJsonString.append("}}");
            }
            // Segmentation mode forces a blur level of 0 whatever the stored bokeh level is.
            // Otherwise getBokehLevel is cast to int, which drops any fractional part.
            if (1 == eventType || 12 == eventType) {
                int rTBokehLevel;
                if (SettingsHelper.isSegmentationMode()) {
                    rTBokehLevel = 0;
                } else {
                    rTBokehLevel = (int) SettingsHelper.getBokehLevel();
                }
                mcfParameters.addJsonObject(rTBokehLevel, "RTBokehBlurLevel");
            }
            // Types 26 and 27 both resend the whole group, mode and level together. SINGLE_BOKEH 1
            // means ON and any other value OFF; the level is sent as stored even when the mode is
            // OFF.
            if (1 == eventType || 26 == eventType || 27 == eventType) {
                if (((Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue).intValue() == 1) {
                    mode = on;
                } else {
                    mode = off;
                }
                int level = (Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH_LEVEL).mValue;
                if (!mcfParameters.mIsEmpty) {
                    mcfParameters.mJsonString.append(',');
                }
                mcfParameters.mIsEmpty = false;
                mcfParameters.mJsonString.append("{\"SFBokehParams\":{");
                mcfParameters.mJsonString.append("\"mode\":\"" + mode.getJsonValue() + "\"");
                mcfParameters.mJsonString.append(",\"level\":" + level);
                mcfParameters.mJsonString.append("}}");
            }
            if (1 == eventType || 43 == eventType) {
                // The value sent is the reciprocal of the ZOOM setting: a zoom of 2.0 gives 0.5,
                // and a zoom of 4.0 gives 0.25.
                float portraitLensZoom = 1.0f / (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                if (!mcfParameters.mIsEmpty) {
                    mcfParameters.mJsonString.append(',');
                }
                mcfParameters.mIsEmpty = false;
                mcfParameters.mJsonString.append("{\"PortraitLens\":{");
                mcfParameters.mJsonString.append("\"zoom\":" + portraitLensZoom);
                mcfParameters.mJsonString.append("}}");
            }
            if (1 == eventType || 19 == eventType) {
                // SELECTIVE_COLOR is a Boolean here, not a 1/2/other integer, so only ON or OFF is
                // possible.
                if (((Boolean) SettingsManager.get(SettingsManager.SELECTIVE_COLOR).mValue).booleanValue()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                if (!mcfParameters.mIsEmpty) {
                    mcfParameters.mJsonString.append(',');
                }
                mcfParameters.mIsEmpty = false;
                mcfParameters.mJsonString.append("{\"SelectiveColorParams\":{");
                mcfParameters.mJsonString.append("\"selective-color-mode\":\"" + mode.getJsonValue() + "\"");
                mcfParameters.mJsonString.append("}}");
            }
            if (1 == eventType || 20 == eventType) {
                // The colour is packed as 0xRRGGBB in the low 24 bits, and shifting and masking
                // splits it into channels. For example, 0xFF8040 gives R 255, G 128 and B 64; any
                // bits above bit 23 are ignored.
                int selective_color = (Integer) SettingsManager.get(SettingsManager.SELECTIVE_COLOR_PIXEL).mValue;
                int red = (selective_color >> 16) & 255;
                int green = (selective_color >> 8) & 255;
                int blue = selective_color & 255;
                if (!mcfParameters.mIsEmpty) {
                    mcfParameters.mJsonString.append(',');
                }
                mcfParameters.mIsEmpty = false;
                mcfParameters.mJsonString.append("{\"SelectiveColorSelection\":{");
                mcfParameters.mJsonString.append("\"selective-color-R\":" + red);
                mcfParameters.mJsonString.append(",\"selective-color-G\":" + green);
                mcfParameters.mJsonString.append(",\"selective-color-B\":" + blue);
                mcfParameters.mJsonString.append("}}");
            }
            if (1 == eventType || 21 == eventType) {
                mcfParameters.setSelectiveColorThreshold((Integer) SettingsManager.get(SettingsManager.SELECTIVE_COLOR_THRESHOLD).mValue);
            }
            // Types 48 and 49 both resend the on/off flag together with all six tilt-shift values
            // from MINIATURE_BOKEH_PARAMS.
            if (1 == eventType || 48 == eventType || 49 == eventType) {
                if (((Boolean) SettingsManager.get(SettingsManager.MINIATURE_BOKEH).mValue).booleanValue()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setMiniatureBokehParams(mode, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).ptFocusX, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).ptFocusY, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).previewWidth, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).previewHeight, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).sharpRange, ((TiltShiftUtil.MiniatureBokehParams) SettingsManager.get(SettingsManager.MINIATURE_BOKEH_PARAMS).mValue).angle);
            }
            // Each debug mask goes to its own slot, 0 to 2, under its own event type, 13 to 15.
            // Slot 3 is only ever set to 0, and only on the full sync.
            if (1 == eventType || 13 == eventType) {
                mcfParameters.setDebugParamsMode(0, ((Integer) SettingsManager.get(SettingsManager.MCF_DEBUG_MASK0).mValue).intValue());
            }
            if (1 == eventType || 14 == eventType) {
                mcfParameters.setDebugParamsMode(1, ((Integer) SettingsManager.get(SettingsManager.MCF_DEBUG_MASK1).mValue).intValue());
            }
            if (1 == eventType || 15 == eventType) {
                mcfParameters.setDebugParamsMode(2, ((Integer) SettingsManager.get(SettingsManager.MCF_DEBUG_MASK2).mValue).intValue());
            }
            // Every group in this block goes out on the full sync alone, so no other event type
            // refreshes super resolution, macro, zoom-ratio, focus, eye-contour or CUD state.
            if (1 == eventType) {
                mcfParameters.setDebugParamsMode(3, 0L);
                mcfParameters.setSuperResolutionMode();
                mcfParameters.setLowLightShotMode();
                if (SettingsHelper.isMcfSlowCaptureMode()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setSlowCaptureMode(mode);
                if (SettingsHelper.isCurrentBackMacroMode()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setAppMacroMode(mode);
                mcfParameters.setUseZoomRatio(SettingsHelper.isZoomRatioControlSupported() ? 1 : 0);
                mcfParameters.setIgnoreFocus();
                mcfParameters.setEyeContourMode();
                // The camera type is read once and used for both CUD support checks below.
                CameraType cliType = SettingsManager.getCurrentCameraType();
                if (SettingsHelper.isCudPreviewSupported(cliType)) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setCudPreviewMode(mode);
                // Only the exact strings "ON" and "OFF" map directly. Any other value, including
                // null, falls through to AUTO.
                String cliBestshot = (String) SettingsManager.get(SettingsManager.AI_CUD_BESTSHOT).mValue;
                if ("ON".equals(cliBestshot)) {
                    mode = McfParameters.Modes.ON;
                } else if ("OFF".equals(cliBestshot)) {
                    mode = McfParameters.Modes.OFF;
                } else {
                    mode = McfParameters.Modes.AUTO;
                }
                mcfParameters.setCudBestShot(mode);
                if (SettingsHelper.isCudSupported(cliType)) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setCudMode(mode);
            }
            if (1 == eventType || 16 == eventType) {
                // The DD and ML masks take slots 0 and 2. The AD mask is a String and goes through
                // the one-argument overload instead.
                mcfParameters.setDebugLogMask(0, ((Integer) SettingsManager.get(SettingsManager.MCF_DEBUG_LOGDD_MASK).mValue).intValue());
            }
            if (1 == eventType || 17 == eventType) {
                mcfParameters.setDebugLogMask((String) SettingsManager.get(SettingsManager.MCF_DEBUG_LOGAD_MASK).mValue);
            }
            if (1 == eventType || 18 == eventType) {
                mcfParameters.setDebugLogMask(2, ((Integer) SettingsManager.get(SettingsManager.MCF_DEBUG_LOGML_MASK).mValue).intValue());
            }
            // This group carries two separate modes. mode says whether a night scene is active,
            // while nightVisionMode comes from the camera mode and the AUTO_NIGHT_VISION setting.
            if (1 == eventType || 24 == eventType || 45 == eventType) {
                int night_vision_on2 = ((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 ? 1 : 0;
                boolean isInSceneMode = false;
                boolean isInSuperNightMode = false;
                // The super night scene is checked only when the mode does not support auto night
                // vision. Even then it counts only if MCF_SN_ENABLE or MCF_SP_ENABLE is set, so an
                // auto-NV-capable mode never reports a super night scene here.
                if (SettingsHelper.isAutoNVSupportedByCurrentMode()) {
                    isInSceneMode = SceneModeManager.getCurrentScene().isAutoNV();
                } else if (SceneModeManager.getCurrentScene().isSuperNightMode()) {
                    if (((Boolean) SettingsManager.get(SettingsManager.MCF_SN_ENABLE).mValue).booleanValue() || ((Boolean) SettingsManager.get(SettingsManager.MCF_SP_ENABLE).mValue).booleanValue()) {
                        isInSuperNightMode = true;
                    }
                }
                if (isInSceneMode || isInSuperNightMode) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = off;
                }
                if (SettingsHelper.isSuperNightMode() || SettingsHelper.isSuperPortraitMode()) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                McfParameters.Modes nightVisionMode;
                // Super night and super portrait modes force ON. Otherwise AUTO_NIGHT_VISION 1
                // gives AUTO and anything else gives OFF. Example: a super night scene with SN
                // enabled, outside those two modes and with AUTO_NIGHT_VISION 0, sends mode ON and
                // night vision OFF.
                if (enabled) {
                    nightVisionMode = McfParameters.Modes.ON;
                } else {
                    boolean isNightMode = night_vision_on2 != 0;
                    if (isNightMode) {
                        nightVisionMode = McfParameters.Modes.AUTO;
                    } else {
                        nightVisionMode = McfParameters.Modes.OFF;
                    }
                }
                mcfParameters.setSuperNightMode(mode, isInSceneMode, SettingsHelper.isHdrAuto(), nightVisionMode);
            }
            // Type 35 is the only trigger for this group; the full sync does not include it.
            if (35 == eventType) {
                if (((Boolean) SettingsManager.get(SettingsManager.MCF_SP_ENABLE).mValue).booleanValue()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setSuperPortraitMode(mode);
            }
            // Ground truths need type 1 or 29, an initialized Mcf, and a non-null MLRN training
            // capability for this sensor. Short-circuiting means getCapabilities is only queried
            // once Mcf reports it is initialized.
            if ((1 == eventType || 29 == eventType) && Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(mIsCliDisplay), Mcf.AVAILABLE_MLRN_TRAINING) != null) {
                enabled = true;
            } else {
                enabled = false;
            }
            if (enabled) {
                mcfParameters.setMLrnGroundTruths((String) SettingsManager.get(SettingsManager.MCF_MLRN_GROUND_TRUTHS).mValue);
            }
            if (1 == eventType || 31 == eventType) {
                // Nothing about smile capture is sent unless the sensor is capable. When it is,
                // SMILE 0 is OFF and any other value is ON. MlSmileDetectionMode is ON only when
                // the ML model is enabled in the MCF config and the current mode supports it.
                if (SettingsHelper.isMcfAutoCaptureCapable(SettingsManager.MCF_AUTO_CAPTURE_SMILE, mIsCliDisplay)) {
                    if (((Integer) SettingsManager.get(SettingsManager.MCF_AUTO_CAPTURE_SMILE).mValue).intValue() == 0) {
                        mode = off;
                    } else {
                        mode = on;
                    }
                    mcfParameters.setAutoCapture(1, mode);
                    if (SettingsHelper.isMlModelSmileDetectionEnabledOnMcfConfig(mIsCliDisplay) && SettingsHelper.isMlModelSmileDetectionSupportMode()) {
                        mode = McfParameters.Modes.ON;
                    } else {
                        mode = off;
                    }
                    mcfParameters.addJsonObject("MlSmileDetectionMode", mode.getJsonValue());
                }
            }
            if (1 == eventType || 32 == eventType) {
                // Gesture uses the 1/2/other mapping and auto-capture slot 2, where smile uses
                // slot 1. An incapable sensor sends no gesture entry.
                if (SettingsHelper.isAutoCaptureCapable(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, mIsCliDisplay)) {
                    int gestureMode = (Integer) SettingsManager.get(SettingsManager.MCF_AUTO_CAPTURE_GESTURE).mValue;
                    if (1 == gestureMode) {
                        mode = on;
                    } else if (2 == gestureMode) {
                        mode = auto;
                    } else {
                        mode = off;
                    }
                    mcfParameters.setAutoCapture(2, mode);
                }
            }
            if (1 == eventType || 33 == eventType) {
                // modes starts as OFF, but it is only sent when composition capture is capable, so
                // an incapable sensor gets no algorithm-mode entry at all.
                McfParameters.Modes modes = off;
                if (SettingsHelper.isMcfCompositionCaptureCapable(SettingsManager.MCF_COMPOSITION_CAPTURE, mIsCliDisplay)) {
                    if (1 == ((Integer) SettingsManager.get(SettingsManager.MCF_COMPOSITION_CAPTURE).mValue).intValue()) {
                        modes = on;
                    } else {
                        modes = off;
                    }
                    mcfParameters.setAlgorithmMode(modes);
                }
            }
            if (1 == eventType || 34 == eventType || 42 == eventType) {
                // AI scene detection is ON only when four things all hold: the mode supports it,
                // MCF_AISD is on, detection is enabled, and Meishe effects are off. Type 42
                // rechecks it because the Meishe state is one of those conditions.
                if (SettingsHelper.isSceneDetectionSupportedByCurrentMode(mIsCliDisplay) && ((Boolean) SettingsManager.get(SettingsManager.MCF_AISD).mValue).booleanValue() && SettingsHelper.isSceneDetectionEnabled(mIsCliDisplay) && !SettingsHelper.isMeisheEffectsEnabled(mIsCliDisplay)) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setAISceneMode(mode);
                boolean mlModelSceneDetectionCapable = SettingsHelper.isMlModelSceneDetectionCapable(mIsCliDisplay);
                // On each of these events the ML-model capability is also stored in settings. This
                // key is not registered by setEnable.
                SettingsManager.set(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION, mlModelSceneDetectionCapable);
            }
            if (1 == eventType || 46 == eventType) {
                mcfParameters.setAiScene((String) SettingsManager.get(SettingsManager.AI_SCENE_DETECT_TYPE).mValue);
            }
            if (1 == eventType || 36 == eventType) {
                // Best shot maps exactly like the CUD best shot: "ON", "OFF", and anything else
                // AUTO. Capture is ON only when its setting is on and the current camera type
                // supports it.
                String lowLightBestshot = (String) SettingsManager.get(SettingsManager.AI_LOW_LIGHT_SELFIE_BESTSHOT).mValue;
                if ("ON".equals(lowLightBestshot)) {
                    mode = McfParameters.Modes.ON;
                } else if ("OFF".equals(lowLightBestshot)) {
                    mode = McfParameters.Modes.OFF;
                } else {
                    mode = McfParameters.Modes.AUTO;
                }
                mcfParameters.setLowLightSelfieBestShot(mode);
                if (((Boolean) SettingsManager.get(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE).mValue).booleanValue() && SettingsHelper.isAiLowLightSelfieSupportedByCurrentMode(SettingsManager.getCurrentCameraType())) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setLowLightSelfieMode(mode);
            }
            // Type 36 also passes here, so a low-light selfie change resends the preview mode
            // together with the capture settings.
            if (1 == eventType || 37 == eventType || 36 == eventType) {
                if (SettingsHelper.isAiLowLightSelfiePreviewEnabled(SettingsManager.getCurrentCameraType())) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setLowLightSelfiePreviewMode(mode);
            }
            if (1 == eventType || 39 == eventType) {
                // Best shot uses the same "ON"/"OFF"/other-to-AUTO mapping. Capture is ON only in
                // photo mode, with its setting on and the camera type supporting it; any one of
                // these failing sends OFF.
                String stabilizationBestshot = (String) SettingsManager.get(SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT).mValue;
                if ("ON".equals(stabilizationBestshot)) {
                    mode = McfParameters.Modes.ON;
                } else if ("OFF".equals(stabilizationBestshot)) {
                    mode = McfParameters.Modes.OFF;
                } else {
                    mode = McfParameters.Modes.AUTO;
                }
                mcfParameters.setImageStabilizationBestShot(mode);
                if (!((Boolean) SettingsManager.get(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE).mValue).booleanValue() || !SettingsHelper.isAiImageStabilizationSupported(SettingsManager.getCurrentCameraType()) || !SettingsHelper.isPhotoMode()) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                if (enabled) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setImageStabilizationMode(mode);
            }
            if (1 == eventType || 38 == eventType) {
                mcfParameters.setAeComp((Integer) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue);
            }
            if (1 == eventType || 41 == eventType) {
                mcfParameters.setMeisheEffectFileName(((String) SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue));
            }
            if (1 == eventType || 42 == eventType) {
                if (((Boolean) SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue).booleanValue()) {
                    mode = McfParameters.Modes.ON;
                } else {
                    mode = McfParameters.Modes.OFF;
                }
                mcfParameters.setMeisheEffectMode(mode);
            }
            if (1 == eventType || 40 == eventType) {
                // The SW_FLASH setting object itself, not its value, is what isDisplayFlashEnabled
                // checks.
                mcfParameters.setDisplayFlashStatus(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH)) ? McfParameters.Modes.ON : McfParameters.Modes.OFF);
            }
            if (1 == eventType || 44 == eventType || 4 == eventType || 42 == eventType || 5 == eventType) {
                // Portrait repair is ON only when its debug setting is on, the beauty effect is
                // not noticeable and Meishe effects are off. For that reason, beauty events 4 and
                // 5 and Meishe event 42 recheck it alongside its own event 44.
                boolean isFaceBeautyEffectNoticeable = SettingsHelper.isFaceBeautyEffectNoticeable();
                boolean isMeisheEffect = (Boolean) SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue;
                if (((Boolean) SettingsManager.get(SettingsManager.MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE).mValue).booleanValue() && !isFaceBeautyEffectNoticeable && !isMeisheEffect) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setTetrasPRMode(mode);
            }
            if (1 == eventType || 47 == eventType || 34 == eventType || 42 == eventType) {
                // mode first takes the DSLR setting and is then folded into the same four AI scene
                // conditions used above. So events 34 and 42, which change those conditions,
                // resend it too; DSLR on with Meishe effects active still sends OFF.
                if (((Boolean) SettingsManager.get(SettingsManager.MCF_BST_DSLR_MODE).mValue).booleanValue()) {
                    mode = on;
                } else {
                    mode = off;
                }
                if (SettingsHelper.isSceneDetectionSupportedByCurrentMode(mIsCliDisplay) && ((Boolean) SettingsManager.get(SettingsManager.MCF_AISD).mValue).booleanValue() && SettingsHelper.isSceneDetectionEnabled(mIsCliDisplay) && !SettingsHelper.isMeisheEffectsEnabled(mIsCliDisplay) && mode == on) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    mode = on;
                } else {
                    mode = off;
                }
                mcfParameters.setBSTDSLRMode(mode);
            }
            if (1 == eventType) {
                mcfParameters.setIspHidlSupported(SettingsHelper.isPostProcSupported());
            }
            // The whole batch goes out in one call. A new McfParameters is built on every call, so
            // no group leaks from one send into the next.
            CameraService.mcfSetEvents(mcfParameters);
        }
    }

    /**
     * Enabling registers the shared dispatcher on every watched key, and disabling removes it from
     * the same keys in the same order. A key added to one list must also be added to the other, or
     * a disable would leave it registered.
     */
    public final void setEnable(boolean enable) {
        if (this.mEnable == enable) {
            return;
        }
        this.mEnable = enable;
        SettingChangeDispatcher settingListener = this.mSettingListener;
        if (enable) {
            SettingsManager.registerChangeListener(SettingsManager.HDR, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FLASH, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.RTBOKEH_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.SELECTIVE_COLOR, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.SELECTIVE_COLOR_PIXEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.SELECTIVE_COLOR_THRESHOLD, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MINIATURE_BOKEH, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MINIATURE_BOKEH_PARAMS, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_MASK0, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_MASK1, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_MASK2, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_LOGDD_MASK, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_LOGAD_MASK, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_LOGML_MASK, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MOTION_PHOTOS, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MOTION_PHOTOS_DURATIONS, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_SN_ENABLE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_SP_ENABLE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.SINGLE_BOKEH_LEVEL, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.SINGLE_BOKEH, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.PORTRAIT_LENS_ZOOM, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_MLRN_GROUND_TRUTHS, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AUTO_CAPTURE_SMILE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_COMPOSITION_CAPTURE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AISD, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AE_COMPENSATION, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AUTO_DISPLAY_FLASH_FIRE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MEISHE_LUT_FILE_NAME, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_MEISHE_EFFECTS_MODE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AUTO_NIGHT_VISION, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AUTO_NIGHT_VISION_LIT, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.AI_SCENE_DETECT_TYPE, settingListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_BST_DSLR_MODE, settingListener);
            // This return stops the enable path from falling through into the unregister calls
            // below.
            return;
        }
        SettingsManager.unregisterChangeListener(SettingsManager.HDR, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FLASH, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.RTBOKEH_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SELECTIVE_COLOR, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SELECTIVE_COLOR_PIXEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SELECTIVE_COLOR_THRESHOLD, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MINIATURE_BOKEH, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MINIATURE_BOKEH_PARAMS, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_MASK0, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_MASK1, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_MASK2, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_LOGDD_MASK, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_LOGAD_MASK, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_LOGML_MASK, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MOTION_PHOTOS, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MOTION_PHOTOS_DURATIONS, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_SN_ENABLE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_SP_ENABLE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SINGLE_BOKEH_LEVEL, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.SINGLE_BOKEH, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.PORTRAIT_LENS_ZOOM, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_MLRN_GROUND_TRUTHS, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AUTO_CAPTURE_SMILE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_COMPOSITION_CAPTURE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AISD, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AE_COMPENSATION, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AI_IMAGE_STABILIZATION_BESTSHOT, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AUTO_DISPLAY_FLASH_FIRE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MEISHE_LUT_FILE_NAME, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_MEISHE_EFFECTS_MODE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_DEBUG_TETRAS_PORTRAIT_REPAIR_MODE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AUTO_NIGHT_VISION, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AUTO_NIGHT_VISION_LIT, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.AI_SCENE_DETECT_TYPE, settingListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_BST_DSLR_MODE, settingListener);
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        // Each event is handled by at most one branch, checked in this order: idle entry,
        // streaming-request exit with a use case, teardown entry, and app-closing entry.
        if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            boolean isInit = CameraModeSwitch.isUseCase((FsmContext) event.mFsmContext, UseCase.CAMERA_INIT);
            // On entering idle, MCF_SN_ENABLE follows whether the current mode is 24. It is
            // written only when it differs, or on CAMERA_INIT. For example: in mode 24, a stored
            // true without init writes nothing, a stored false writes TRUE, and outside mode 24 a
            // stored true writes FALSE.
            boolean savedValue = ((Boolean) SettingsManager.get(SettingsManager.MCF_SN_ENABLE).mValue).booleanValue();
            if (SettingsHelper.isCurrentMode(24)) {
                if (!savedValue || isInit) {
                    SettingsManager.set(SettingsManager.MCF_SN_ENABLE, Boolean.TRUE);
                }
            } else if (savedValue) {
                SettingsManager.set(SettingsManager.MCF_SN_ENABLE, Boolean.FALSE);
            }
            // MCF_SP_ENABLE follows mode 31 under the same rules as the super night flag.
            boolean savedValue2 = ((Boolean) SettingsManager.get(SettingsManager.MCF_SP_ENABLE).mValue).booleanValue();
            if (SettingsHelper.isCurrentMode(31)) {
                // Already true and not an init: nothing more needs doing. No code follows in this
                // branch, so the return only skips the write.
                if (savedValue2 && !isInit) {
                    return;
                }
                SettingsManager.set(SettingsManager.MCF_SP_ENABLE, Boolean.TRUE);
            } else if (savedValue2) {
                SettingsManager.set(SettingsManager.MCF_SP_ENABLE, Boolean.FALSE);
            }
        } else if (event.isExiting(CameraModeSwitch.MODE_CREATE_STREAMING_REQ_KEY) && CameraModeSwitch.getUseCase((FsmContext) event.mFsmContext) != null) {
            // Modes without MCF drop all setting registrations here.
            if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                // The argument re-runs the check that just passed, so this enables registration.
                // The registration happens before the job is posted.
                setEnable(SettingsHelper.isMcfSupportedByCurrentMode());
                // The job receives this manager and the event, and runs later on the foreground
                // handler's thread rather than inside this callback.
                ForegroundRunner.getHandler().post(new BgJobRunnable(12, this, event));
            } else {
                setEnable(false);
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
            // Teardown leaves setting registration in place. Registration only ends on a
            // streaming-request exit in a mode without MCF, or on app closing. The scene mode is
            // reset to DEFAULT, by name, before the listeners are detached.
            if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                McfParameters mcfParameters = new McfParameters();
                mcfParameters.setSceneMode(Mcf.SceneMode.DEFAULT.name());
                CameraService.mcfSetEvents(mcfParameters);
                SubStateMachine torchControlSubFsm = ((FsmContext) event.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.TORCH_CONTROL);
                // The torch-control sub-machine may be absent, hence the null check. The MCF
                // sub-machine is then looked up without one, so it must exist whenever MCF is
                // supported at this point.
                if (torchControlSubFsm != null) {
                    torchControlSubFsm.removeStateListener(this.mTorchControlListener);
                }
                ((FsmContext) event.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF).removeStateListener(this.mMcfStateListener);
            }
        } else if (!event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
        } else {
            // App closing drops every setting registration. Other states from the listened-for
            // groups reach the empty branch and do nothing.
            setEnable(false);
        }
    }
}
