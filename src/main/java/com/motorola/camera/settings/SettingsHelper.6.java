package com.motorola.camera.settings;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Log;
import com.motorola.camera.AppFeatures.Feature;
import com.motorola.camera.AppFeatures.LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.VideoSizePredicate;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;

public abstract class SettingsHelper {
    /**
     * Boxed so it can be compared with equals against a camera characteristic that may be null.
     */
    public static final Byte TRUE_BYTE = 1;


    /**
     * With remosaic mode supported, the main back camera always qualifies, while wide and macro
     * cameras qualify only when their own sensor is QCFA.
     */
    public static boolean isHighMpRemosaicCamera(final CameraType mCameraType) {
        return isHighMpRemosaicModeSupported()
                && (mCameraType == CameraType.BACK_MAIN
                    || (mCameraType == CameraType.BACK_WIDE
                            || mCameraType == CameraType.BACK_MACRO)
                        && isHwQcfa(SettingsManager.getCameraId(mCameraType)));
    }

    /**
     * Remosaic needs a QCFA main back sensor that is not limited to upscaling only.
     */
    public static boolean isHighMpRemosaicModeSupported() {
        return isHwQcfa(SettingsManager.getBackMainCamera())
                && !isQcfaUpscaleOnly(CameraType.BACK_MAIN);
    }

    public static boolean isHighResAutoSwitchEnabled() {
        return (int) SettingsManager.get(SettingsManager.SMART_HIGH_RES).mValue == 1;
    }

    public static boolean isHighResInPhotoModeAllowed() {
        return isPhotoMode()
                && SettingsManager.isCurrentBackFacing()
                && !isServiceMode()
                && !CameraApp.sInstance.mDesktopMode
                && !(boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue;
    }

    public static boolean isHighResInPhotoModeEnabled() {
        return (boolean) SettingsManager.get(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED).mValue;
    }

    /**
     * Knife switch and smooth switch split high-res-enabled by whether SAT can do the switch; at
     * most one of the pair is true.
     */
    public static boolean isHighResInPhotoModeEnabledForKnifeSwitchCase() {
        return isHighResInPhotoModeEnabled() && !isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModeEnabledForSmoothSwitchCase() {
        return isHighResInPhotoModeEnabled() && isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModePossible() {
        return isHighResInPhotoModeSupported() &&
                isHighResInPhotoModeAllowed() &&
                isHighResAutoSwitchEnabled();
    }

    /**
     * Dedicated photo-mode high-res sizes on the main back camera are enough; otherwise SAT smooth
     * switching must be available.
     */
    public static boolean isHighResInPhotoModeSupported() {
        return getPhotoModeHighResSizes(SettingsManager.getBackMainCamera()) != null
                || isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModeSupportedBySat() {
        return SettingsManager.hasBackZoomBlendingCamera() &&
                !LazyLoader.INSTANCE.supports(Feature.DISABLE_SMART_HIGH_RES) &&
                isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(),
                        CustomKeyHelper.QCFA_SMOOTH_SMART_HIGH_RES_SWITCH_SUPPORTED_KEY);
    }

    public static boolean isISOAuto() {
        return (int) SettingsManager.get(SettingsManager.ISO).mValue == 0;
    }

    /**
     * Photo and depth modes always allow in-sensor crop; other modes depend on the device config,
     * where a missing list counts as empty.
     */
    public static boolean isInSensorCropSupportedInSession() {
        if (isPhotoMode() || isDepthMode()) {
            return true;
        }

        int mode = getCurrentMode();

        HashSet<String> inSensorCropSupportedInSessionModes = Optional
                .ofNullable(JsonConfig.mDeviceConfigHolder.mInSensorCropDefaultConfig.extraModes)
                .orElse(new HashSet<>());

        // This marker stands for every raw-stream mode and takes precedence over any individual
        // mode names in the list.
        if (inSensorCropSupportedInSessionModes.contains("ALL_RAW_STREAM_MODES")) {
            return isRawStreamMode();
        } else {
            return inSensorCropSupportedInSessionModes.contains(JsonConfig.modeToString(mode));
        }
    }

    public static boolean isInitialPreviewDebugOn() {
        return Util.KPI_DEBUG && (boolean) SettingsManager.get(SettingsManager.DEBUG_INITIAL_PREVIEW).mValue;
    }

    public static boolean isIspHidlSupported() {
        return isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.MOT_SUPPORT_ISP_HIDL_KEY) ||
                (boolean) SettingsManager.get(SettingsManager.DEBUG_ISP_HIDL).mValue;
    }

    public static boolean isJiganSIQNightVisionMode() {
        return isNightVisionMode() &&
                SceneModeManager.getCurrentScene() == Mcf.SceneMode.RAW_HDR_NIGHT &&
                (boolean) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LL_LIT).mValue;
    }

    public static boolean isKnifeSwitchAllowedWhileRecording(boolean isEffectsMode) {
        return FeaturesUtil.SUPPORT_VIDEO_RECORDING_KNIFE_SWITCH &&
                !isZoomBlendingVideoSupported() &&
                (isVideoMode() || isSpotColorVideoMode() || isTimelapseMode()) &&
                (!isEffectsMode || !SettingsManager.hasCliZoomBlendingCamera()) &&
                !CameraApp.sInstance.mDesktopMode &&
                !isVstabIhcVideoMode();
    }

    public static boolean isLevelerSupported() {
        SensorManager sensorManager = (SensorManager) CameraApp.sInstance
                .getSystemService(Context.SENSOR_SERVICE);
        return !sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
    }

    public static boolean isLimitedRearSingleBokehMode() {
        // The portrait size limit applies only when the feature value is positive; -1 is the
        // default when it is absent.
        return ((int) LazyLoader.INSTANCE.getValue(Feature.LIMIT_PORTRAIT_SIZE, -1)) > 0 &&
                !hasSecondaryPhotoSize() && SettingsManager.isCurrentBackFacing() && isSingleBokehMode();
    }

    public static boolean isLogicalCamera(String cameraId) {
        CustomKeyHelper.CaptureResultKey key = CustomKeyHelper.META_DATA_LOGICAL_TYPE_KEY;
        // A null custom key counts as logical type 0, so the result then rests only on the
        // standard logical multi-camera capability; a null characteristic value also counts as not
        // logical.
        Byte logicalType = key != null ?
                        (Byte) SettingsManager.getCameraCharacteristic(cameraId, key) : Byte.valueOf((byte) 0);
        return SettingsManager.hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA,
                cameraId) || logicalType != null && logicalType != 0;
    }

    public static boolean isLongExposureCapture() {
        return isProPhotoMode() && isLongExposureSupported() && !isExposureTimeAuto();
    }

    public static boolean isLongExposureSupported() {
        Object exposureTimeRange = SettingsManager
            .getCameraCharacteristic(SettingsManager.getCurrentCameraId(),
            CustomKeyHelper.SENSOR_INFO_EXPOSURE_TIME_RANGE_KEY);
        return exposureTimeRange != null && LazyLoader.INSTANCE.supports(Feature.LONG_EXPOSURE);
    }

    public static boolean isMTKVideoSHDRFeatureSupported() {
        return LazyLoader.INSTANCE.supports(Feature.MTK_VIDEO_SHDR) &&
                !CameraApp.sInstance.mDesktopMode &&
                !isVideoServiceMode() && !isPortraitVideoMode();
    }

    public static boolean isMacroCameraWithWideSupported() {
        // A positive zoom factor shows that macro is emulated on the wide camera, which is only
        // true when both types map to the same camera id.
        return getZoomForMacroCameraWithWide() > 0f && SettingsManager.hasBackWideCamera()
                && Objects.equals(SettingsManager.getCameraId(CameraType.BACK_MACRO),
                                  SettingsManager.getCameraId(CameraType.BACK_WIDE));
    }

    public static boolean isManualFocusEnabled() {
        return 1 == ((int) SettingsManager.get(SettingsManager.FOCUS_MODE).mValue);
    }

    public static boolean isMaxVideo4kAndZoomBlendingSupport8k(CameraType cameraType, boolean force) {
        // Unless forced, this is checked only in video-type modes.
        if (force || isCurrentVideoTypeMode()) {
            if (isZoomBlendingVideoSupported() &&
                    (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera())) {
                Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);

                // True when the camera tops out at 4K, the zoom-blending camera offers 8K, and the
                // camera itself lists no 8K size.
                boolean maxIsVideo4k = videoSizeSetting.getSupportedValues(cameraType)
                        .stream()
                        .anyMatch(new VideoSizePredicate(3));

                boolean maxIsNotVideo8k = videoSizeSetting.getSupportedValues(cameraType)
                        .stream()
                        .noneMatch(new VideoSizePredicate(4));

                boolean supports8kSwitch = videoSizeSetting.getSupportedValues(CameraType.ZOOM_BLENDING)
                        .stream()
                        .anyMatch(new VideoSizePredicate(5));

                return maxIsVideo4k && maxIsNotVideo8k && supports8kSwitch;
            }
        }

        return false;
    }

    /**
     * Only the smile and gesture keys query MCF; any other key leaves both arrays null and returns
     * false.
     */
    public static boolean isMcfAutoCaptureCapable(SettingsManager.Key autoCaptureActivationKey, boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }

        int[] availableSmileCaptureModes =
                autoCaptureActivationKey == SettingsManager.MCF_AUTO_CAPTURE_SMILE
                        ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_AUTO_CAPTURE_SMILE_MODES)
                        : null;
        // For a non-gesture key this falls back to the smile result, so the final null check
        // covers both the smile and gesture cases.
        int[] availableGestureCaptureModes =
                autoCaptureActivationKey == SettingsManager.MCF_AUTO_CAPTURE_GESTURE
                        ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_AUTO_CAPTURE_GESTURE_MODES)
                        : availableSmileCaptureModes;
        return availableGestureCaptureModes != null;
    }

    /**
     * Only the composition-capture key queries MCF; any other key gives null capabilities, so the
     * result is always false for it.
     */
    public static boolean isMcfCompositionCaptureCapable(SettingsManager.Key autoCaptureActivationKey, boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        int[] availableCompositionModes =
                autoCaptureActivationKey == SettingsManager.MCF_COMPOSITION_CAPTURE
                        ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_COMPOSITION_MODES)
                        : null;
        return availableCompositionModes != null
                && !isPortraitMode();
    }

    public static boolean isMcfHdrScBokehSupported(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        return Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_HDR_SCBOKEH_MODES) != null;
    }

    public static boolean isMcfMultiFrameBokehSupported(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        return Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_MULTI_FRAME_BOKEH_MODES) != null;
    }

    public static boolean isMcfSlowCaptureMode() {
        // Some modes keep a separate enlist for each scene, so the dedicated night scenes are
        // mapped to their own mode ids before the config lookup; without this they would be judged
        // by the plain mode's entry.
        int mode = getCurrentMode();
        //For some modes which can have different enlists per scene we need to specify separate mode id
        mode = SceneModeManager.getCurrentScene().isRawNightVisionDedicated() ? 42 :
              SceneModeManager.getCurrentScene().isJGNightVisionDedicated()   ? 43 :
              SceneModeManager.getCurrentScene().isASAutoSuperNight()         ? 45 :
              mode;
        // The lookup matches by the mode's string name, so the slow-capture list must hold names
        // as produced by modeToString, including the ids 42, 43 and 45 substituted above.
        return Mcf.isStarted() && JsonConfig.mDeviceConfigHolder.mMcfSlowCaptureModes != null
                && JsonConfig.mDeviceConfigHolder.mMcfSlowCaptureModes.contains(JsonConfig.modeToString(mode));
    }

    public static boolean isMcfStreamingSupportedByCurrentMode(boolean isDualStream) {
        // Modes 16 and 6 allow MCF streaming only in dual-stream depth mode.
        if ((isCurrentMode(16) || isCurrentMode(6))
                && !isDualStreamDepthMode(isDualStream)) {
            return false;
        }

        // Any of these pipelines keeps MCF streaming off for the current mode.
        if (isMfnrEnabledForCurrentMode()
                || SceneModeManager.getCurrentScene().isSuperNight()
                || isMcfSlowCaptureMode()
                || isSingleSessionRemosaicMode()
                || isSpotColorVideoMode()
                || isFaceBeautyVideoMode()
                || CameraApp.sInstance.mDesktopMode) {
            return false;
        }

        return true;
    }

    public static boolean isMcfSupportedByCurrentCamera() {
        return (Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue && Mcf.isInitialized();
    }

    public static boolean isMcfSupportedByCurrentMode() {
        int mode = getCurrentMode();
        return isMcfSupportedByCurrentCamera() && isMcfSupportedMode(mode);
    }

    public static boolean isMcfSupportedMode(int mode) {
        return (isPhotoTypeMode(mode)
                || (isFaceBeautyVideoSupported() && isFaceBeautyVideoMode())
                || isGestureVideoAllowedModes()
                || isCUDVideoMode())
                && !isServiceMode()
                && !isQcfaCaptureOngoing()
                && (!isSingleSessionRemosaicMode() || isQcfaSingleSessionMcfSupported())
                && !isDualCaptureMode()
                && !isArcLongExposureMode()
                && !isMirrorMode()
                && !isAdobeScanMode();
    }

    public static boolean isMeisheEffectsEnabled(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }

        return isMeisheEffectsSupported(isDualStream) &&
                (boolean) SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue;
    }

    public static boolean isMeisheEffectsSupported(boolean isDualStream) {
        if (CameraApp.sInstance.mDesktopMode || !FeaturesUtil.SUPPORT_LIVE_FILTER ||
                !Mcf.isInitialized()) {
            return false;
        }

        // Live filters are turned off on dual stream when the small CLI feature is present.
        if (isDualStream && FeaturesUtil.SUPPORT_SMALL_CLI) {
            return false;
        }

        int[] meisheEffectsModes = Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(isDualStream),
                Mcf.AVAILABLE_MEISHE_EFFECTS_MODES);

        return meisheEffectsModes != null && isPhotoFilterMode();
    }

    public static boolean isMeisheOriginalFilter() {
        String currentFilter =
                (String) SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue;
        // An empty filter name counts as the original, unfiltered look.
        return currentFilter.isEmpty() || "Original".equals(currentFilter);
    }

    /**
     * The characteristic must equal the byte 1 exactly; a null key, a missing value, any other
     * byte or a non-Byte value all give false.
     */
    public static boolean isMetaDataTrue (String cameraId, CustomKeyHelper.CaptureResultKey customResutltKey) {
        return (customResutltKey != null
                && TRUE_BYTE.equals(SettingsManager.getCameraCharacteristic(cameraId,
                customResutltKey)));
    }


    public static boolean isMfnrBurstEnabled(boolean isRecording) {
        // Burst MFNR is never used while recording, whichever MFNR path applies.
        return ((int)LazyLoader.INSTANCE.getValue(Feature.QC_MFNR_BURST, -1) > 0 && !isRecording) ||
                (isMtkMfnrCamera(SettingsManager.getCurrentCameraId()) && !isRecording);
    }

    public static boolean isMfnrEnabledForCurrentMode() {
        if (CameraApp.sInstance.mDesktopMode || isServiceMode()) {
            return false;
        }

        CameraType cameraType = SettingsManager.getCurrentCameraType();
        boolean isMfnrSupportedForCamera = isMfnrSupportedForCamera(cameraType);
        final int currentMode = getCurrentMode();

        // Face beauty mode (1) also requires face beauty to be enabled; the listed modes need only
        // camera support, and any other mode has MFNR off.
        switch (currentMode) {
            case 1:
                return isFaceBeautyEnabled() && isMfnrSupportedForCamera;
            case 0:
            case 12:
            case 18:
            case 24:
            case 31:
            case 35:
            case 36:
            case 39:
            case 40:
                return isMfnrSupportedForCamera;
            default:
                return false;
        }
    }

    public static boolean isMfnrSupportedForCamera(final CameraType mCameraType) {
        String cameraId = SettingsManager.getCameraId(mCameraType);
        // Sensor support alone is not enough; the per-camera JSON flag for custom noise reduction
        // must also be set, and the camera type must map to a valid index in that array.
        return (isMetaDataTrue(cameraId, CustomKeyHelper.QC_MFNR_SUPPORT_KEY)
                || isMtkMfnrCamera(cameraId))
                && JsonConfig.mDeviceConfigHolder.mUseCustomNoiseReduction[JsonConfig.getJsonIndex(mCameraType)];
    }

    public static boolean isMirrorMode() {
        return getCurrentMode() == 47;
    }

    public static boolean isMlModelSceneDetectionCapable(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        int[] availableSceneDetection = Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(isDualStream),
                Mcf.AVAILABLE_ML_MODEL_SCENE_DETECTION);
        return availableSceneDetection != null;
    }

    public static boolean isMlModelSmileDetectionEnabledOnMcfConfig(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        int[] enabledModes = Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(isDualStream),
                Mcf.AVAILABLE_ML_MODEL_SMILE_DETECTION);
        // Only the first element is read; 1 means smile detection is enabled, and a null or empty
        // array counts as disabled.
        if (enabledModes != null && enabledModes.length >= 1) {
            return enabledModes[0] == 1;
        } else {
            Log.e("SettingsHelper", "Smile enabled modes is null or empty");
            return false;
        }
    }

    /**
     * Modes 39 and 40 exclude ML smile detection.
     */
    public static boolean isMlModelSmileDetectionSupportMode() {
        return getCurrentMode() != 39
               &&
               getCurrentMode() != 40;
    }

    public static boolean isMonoCamera(final String cameraId) {
        return isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_MONO_ONLY_KEY);
    }

    /**
     * All of the moon capability checks must pass: the main back camera reports moon scene
     * support, MCF enables it, the zoom threshold and lux range start above zero, the degree
     * offset starts at zero or more, and a scene is chosen.
     */
    public static boolean isMoonDetectSupported(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        boolean ret = false;
        String sensorName = SettingsManager.getCurrentMcfSensorName(isDualStream);
        final int[] moonEnabled = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_DETECT_ENABLED);
        if (isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.CONTROL_MOON_SCENE_SUPPORT) &&
                moonEnabled != null && moonEnabled.length > 0 && moonEnabled[0] == 1) {
            final float[] moonDetectZoomRatioThresh = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_MIN_ZOOM_RATIO);
            final float[] lightLuxValueRange = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_LIGHT_LUX_VALUE_RANGE);
            final float[] moonDegreeOffset = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_DEGREE_OFFSET);
            // valueOf runs before the null checks, so it gets the raw capability even when that
            // capability is missing.
            final Mcf.SceneMode moonMcfScene = Mcf.SceneMode.valueOf(Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_CHOOSE_SCENE_MODE));
            ret =   (moonDetectZoomRatioThresh != null && moonDetectZoomRatioThresh.length > 0 && moonDetectZoomRatioThresh[0] > 0f) &&
                    (lightLuxValueRange != null && lightLuxValueRange.length > 0 && lightLuxValueRange[0] > 0f) &&
                    (moonMcfScene != null) &&
                    (moonDegreeOffset != null && moonDegreeOffset.length > 0 && moonDegreeOffset[0] >= 0f);
            if (ret) {
                // The log reads the second element of the lux range and of the degree offset,
                // while the checks above only prove each array has one element.
                Log.d("SettingsHelper", "moonDetectZoomRatioThresh :" + moonDetectZoomRatioThresh[0] +
                    ", lightLuxValueRange[0] :" + lightLuxValueRange[0] +
                    ", lightLuxValueRange[1] :" + lightLuxValueRange[1] +
                    ", moonDegreeOffset[0] :" + moonDegreeOffset[0] +
                    ", moonDegreeOffset[1] :" + moonDegreeOffset[1]);
            }
        }
        return ret;
    }

    public static boolean isMotAiLowLightSelfieSupported(final CameraType cameraType) {
        return Mcf.isInitialized() && (Mcf.getCapabilities(
                SettingsManager.getMcfSensorName(cameraType, false),
                Mcf.AVAILABLE_MOT_LOW_LIGHT_SELFIE_MODES) != null);
    }

    public static boolean isMotionCaptureOn() {
        return (boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue;
    }
}
