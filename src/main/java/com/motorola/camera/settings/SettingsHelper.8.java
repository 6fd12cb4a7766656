package com.motorola.camera.settings;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BaseBundle;
import android.util.Size;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqo;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.utility.ZoomHelper;
import kotlin.io.ByteStreamsKt;

// Static camera-settings predicates that answer whether a feature, mode or camera
// capability applies now.
public abstract class SettingsHelper {
    public static boolean isTimestampEnabled() {
        // The timestamp needs the setting on and watermark support, and is never applied in scan
        // mode.
        return ((Boolean) SettingsManager.get(SettingsManager.WATERMARK_TIMESTAMP).mValue).booleanValue() && isWatermarkSupported() && !isScanMode();
    }

    public static boolean isTorchControlEnabledForCurrentCamera() {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        // The torch flag is read from the device config at the current camera type's JSON index.
        return JsonConfig.mDeviceConfigHolder.mTorchControlEnable[JsonConfig.getJsonIndex(currentCameraType)];
    }

    public static boolean isVideoMode() {
        return getCurrentMode() == 1;
    }

    public static boolean isSlowMotionSupportedByUltraWide() {
        // Slow motion counts as supported when the wide camera on the current side has at least
        // one allowed slow-motion size.
        CameraType cameraType = SettingsManager.isCurrentFrontFacing() ? CameraType.FRONT_WIDE : CameraType.BACK_WIDE;
        return SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).getAllowedSupportedValues(cameraType).size() > 0;
    }

    public static boolean isSlowMultiframeBokeh(Mcf.SceneMode sceneMode) {
        // The processing estimate can only be asked once MCF is initialized. Before that, the mode
        // never counts as slow.
        if (!Mcf.isInitialized()) {
            return false;
        }
        return sceneMode == Mcf.SceneMode.MULTI_FRAME_BOKEH && Mcf.getSceneProcessingEstimate(sceneMode.toString()) > 0;
    }

    public static boolean isTimelapseMode() {
        return getCurrentMode() == 13;
    }

    public static boolean isTiltShiftMode() {
        return getCurrentMode() == 50;
    }

    public static boolean isSuperZoomMcxSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_ZOOM_MCX);
    }

    public static boolean isTimelapsePostprocessVideo(boolean isVideoCTS) {
        // Post-processing requires timelapse mode, stabilization set to 1 and Photos stabilization
        // support.
        return isTimelapseMode() && ((Integer) SettingsManager.get(SettingsManager.PHOTOS_APP_STABILIZATION).mValue).intValue() == 1 && zzqo.isPhotosStabilizationSupported(isVideoCTS);
    }

    public static boolean isSquareRatioSupported(CameraType currentCameraType) {
        // The guard is true only for a CLI camera type outside desktop mode. Any other case
        // returns false before the square-ratio feature flag is read.
        return (!(CameraApp.sInstance.mDesktopMode || !SettingsManager.isCliCameraType(currentCameraType)))?false:AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SQUARE_ASPECT_RATIO);
    }

    public static boolean isSmallCliStandardAspectRatioSupported(CameraType cameraType) {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMALL_CLI_DISPLAY) && SettingsManager.isCliCameraType(cameraType);
    }

    public static boolean isUltraResKnifeSwitchCase() {
        // Ultra-res modes 29 and 35 on a back camera, when the wide or tele sensor is hardware
        // QCFA.
        return (isCurrentMode(29) || isCurrentMode(35))
                && isCurrentBackCamera()
                && (isHwQcfa(SettingsManager.getCameraId(CameraType.BACK_WIDE))
                || isHwQcfa(SettingsManager.getCameraId(CameraType.BACK_TELE)));
    }

    public static boolean isTeleVisibleInKnifeSwitchCase() {
        return SettingsManager.hasBackTeleCamera() && (isBackKnifeSwitchCaseWithTele() || ZoomHelper.isProModeNumberZoom(SettingsManager.getCurrentCameraType()));
    }

    public static boolean isStandardAspectRatioMode(int photoModuleType, CameraType cameraType, boolean isVideoCTS) {
        // Returns true when any of these groups holds. The back-camera group needs a non-CTS run
        // and a back camera type: dual modes 2 or 7 or 4 or 8 without all-sizes support, or
        // portrait lens with module type 6. The other groups ignore camera type and CTS: module
        // types 19, 39, 51 and 49, ultra-res modes 29 or 35 when ULTRA_RES_STANDARD_ONLY is set,
        // or tilt-shift mode.
        return (!isVideoCTS && isBackCameraType(cameraType)
                && (((isCurrentBackCamera()) &&
                        (isDualCameraMode(2) || isDualCameraMode(7)) &&
                        !(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_DEPTH_ALL_SIZES) ||
                                ((Boolean) SettingsManager.get(SettingsManager.DUAL_SUPPORT_ALL_SIZES).mValue).booleanValue())) ||
                ((isCurrentBackCamera()) &&
                        (isDualCameraMode(4) || isDualCameraMode(8)) &&
                        !(AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_SEG_ALL_SIZES) ||
                                ((Boolean) SettingsManager.get(SettingsManager.DUAL_SUPPORT_ALL_SIZES).mValue).booleanValue())) ||
                (JsonConfig.mDeviceConfigHolder.mPortraitLens
                        && photoModuleType == 6)))
                || photoModuleType == 19 || photoModuleType == 39 || photoModuleType == 51 || photoModuleType == 49
                || ((photoModuleType == 29 || photoModuleType == 35)
                        && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ULTRA_RES_STANDARD_ONLY))
                || SettingsHelper.isTiltShiftMode();
    }

    public static boolean isSmoothZoomJumpSupported() {
        // The debug setting can enable the jump even when the feature is absent.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMOOTH_ZOOM_JUMP) || ((Boolean) SettingsManager.get(SettingsManager.DEBUG_SMOOTH_ZOOM_JUMP).mValue).booleanValue();
    }

    public static boolean isStreamingSupportedByCurrentMode(boolean isFrontCamera) {
        // With MCF handling the mode, streaming needs both MCF streaming and app ZSL for the
        // current scene. Without MCF, it depends only on whether reprocessing is allowed.
        if (isMcfSupportedByCurrentMode()) {
            return isMcfStreamingSupportedByCurrentMode(isFrontCamera) && JsonConfig.isAppZslSupportedByScene(SceneModeManager.getCurrentScene());
        } else {
            return isReprocessingAllowedByCurrentMode();
        }
    }

    public static boolean isSplitPictureSizeSupported(CameraType cameraType) {
        // True in two cases. First, the camera is BACK_MAIN with a hardware QCFA sensor, and zoom
        // blending does not claim the upscale. Second, the camera is ZOOM_BLENDING with a hardware
        // QCFA sensor, zoom blending is supported and the both-in-SAT-and-back-main feature is on.
        boolean jpegUltraSupported = !(isZoomBlendingSupported() && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN) && !isQcfaUpscaleOnlyInBackMain()) && isHwQcfa(SettingsManager.getBackMainCamera()) && cameraType == CameraType.BACK_MAIN || (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN) && isZoomBlendingSupported() && isHwQcfa(SettingsManager.getBackZoomBlendingCamera()) && cameraType == CameraType.ZOOM_BLENDING);
        return jpegUltraSupported;
    }

    public static boolean isSpotColorMode() {
        return getCurrentMode() == 12 || getCurrentMode() == 36;
    }

    public static boolean isSuperNightSupported() {
        boolean supportSuperNight = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_NIGHT);
        // Once MCF is initialized, the back-main sensor capability decides the answer. Before
        // that, the static SUPPORT_MCF flag stands in.
        if (Mcf.isInitialized() && supportSuperNight) {
            return (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, false), Mcf.AVAILABLE_SUPERNIGHT_MODES) != null;
        }
        return supportSuperNight && FeaturesUtil.SUPPORT_MCF;
    }

    public static boolean isSuperSlowMotionAllowed() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_SLOW_MOTION) && isSlowMotionMode() && isCurrentBackCamera();
    }
    public static boolean isSuperSlowMotionEnabled() {
        boolean isSuperSlowMoEnabled = ((Boolean) SettingsManager.get(SettingsManager.SUPER_SLOW_MOTION_ENABLE).mValue).booleanValue();
        return isSuperSlowMotionAllowed() && isSuperSlowMoEnabled;
    }

    public static boolean isSuperNightMode() {
        return getCurrentMode() == 24;
    }

    public static boolean isSuperPortraitSupported() {
        boolean supportSuperPortrait = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_PORTRAIT);
        // Same as super night, but the front-main sensor's super portrait modes are queried.
        if (Mcf.isInitialized() && supportSuperPortrait) {
            return (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.FRONT_MAIN, false), Mcf.AVAILABLE_SUPERPORTRAIT_MODES) != null;
        }
        return supportSuperPortrait && FeaturesUtil.SUPPORT_MCF;
    }

    public static boolean isSuperPortraitMode() {
        return getCurrentMode() == 31;
    }

    public static boolean isSuperZoomAssistWindowSupported() {
        // The feature must carry a positive value. The -1 default, zero or a negative value means
        // unsupported.
        return ((Float)AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SUPER_ZOOM_ASSISTANT_WINDOW, -1.0f)) > 0f;
    }

    public static boolean isSuperZoomSupported() {
        return FeaturesUtil.SUPPORT_SUPER_ZOOM && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isSuperZoomMode() {
        // On the arc zoom UI any photo mode qualifies. Otherwise the mode must be one that zoom
        // blending supports.
        return isSuperZoomSupported() && SettingsManager.isCurrentZoomBlendingCamera() && (ZoomHelper.isArcZoomUI() ? isPhotoMode() : ZoomHelper.isZoomBlendingSupportedPhotoMode()) && isSuperZoomAssistWindowSupported();
    }

    public static boolean isSupportMotionCapture() {
        return FeaturesUtil.SUPPORT_MOTION_CAPTURE && isPhotoMode() && !isServiceMode() && !CameraApp.sInstance.mDesktopMode
                && isCurrentBackCamera() && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.CONTROL_MOTION_SUPPORT);
    }

    public static boolean isSwHwQcfaShot(FsmContext fsm) {
        // fsm is null-checked before use. getBundle's result is not, so the SINGLE_SHOT bundle is
        // assumed to exist.
        return isUltraResModeWithSwHwQcfaSensor() && fsm != null && fsm.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT");
    }

    public static boolean isSwQcfa(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        boolean isSwQcfa = false;
        if (characteristics != null) {
            // A missing key or a value of 0 leaves isSwQcfa false.
            Integer qcfaSensorValue = (Integer) CustomKeyHelper.QCFA_SENSOR_KEY.getValue(characteristics, cameraId);
            if (qcfaSensorValue != null) {
                isSwQcfa = qcfaSensorValue > 0;
            }
        }
        // A sensor that reports QCFA but is also hardware QCFA does not count as software QCFA.
        return isSwQcfa && !isHwQcfa(cameraId);
    }

    public static boolean isVideoAutoFpsSupport(CameraType cameraType) {
        // A negative value, including the -1 default when the feature is absent, means auto FPS is
        // off. No metadata is read in that case.
        if (((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_AUTO_FPS, -1))< 0) {
            return false;
        }
        Integer value = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId(cameraType), CustomKeyHelper.VIDEO_AUTO_FPS_SUPPORT_KEY);
        return value != null && value == 1;
    }

    public static boolean isVideoAutoFpsAllowed() {
        Size videoSize = (Size) SettingsManager.get(SettingsManager.VIDEO_RESOLUTION).mValue;
        int frameRate = ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue);
        // Auto FPS only applies when recording 4K UHD at exactly 60 fps with the setting on.
        return frameRate == 60 && VideoFormat.UHD_4K_SIZES.contains(videoSize)
                && ((Boolean) SettingsManager.get(SettingsManager.AUTO_FPS).mValue).booleanValue();
    }

    public static boolean isVideoNightVisionKeySupported(CustomKeyHelper.CaptureResultKey nightVisionSettings) {
        String backMainCameraId = SettingsManager.getCameraId(CameraType.BACK_MAIN);

        // Supported only when the back-main characteristic for the given key is exactly 1. A null
        // value or any other value counts as unsupported.
        Integer value = (Integer) nightVisionSettings.getValue(
                SettingsManager.getCharacteristics(CameraType.BACK_MAIN), backMainCameraId);

        return (value != null) && (value == 1);
    }

    public static boolean isVideoNightVision4KSupported() {
        // In the night vision setting's supported values, 2 is checked here for 4K and 1 for FHD.
        return SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getSupportedValues(CameraType.BACK_MAIN).contains(2);
    }

    public static boolean isVideoNightVisionFHDSupported() {
        return SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getSupportedValues(CameraType.BACK_MAIN).contains(1);
    }

    public static boolean isVideoNightVisionOn() {
        // Night vision counts as on only in video mode with the setting at 1.
        return isVideoMode() && 1 == (Integer) SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).mValue;
    }

    public static boolean isVideoNightVisionOnAndAllowedSupported() {
        return isVideoNightVisionOn()
                && SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).size() > 1;
    }

    public static boolean isVideoHDR10Supported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10) && (!CameraApp.sInstance.mDesktopMode && !isVideoServiceMode());
    }

    public static boolean isVideoHDR10PlusSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_PLUS) && (!CameraApp.sInstance.mDesktopMode && !isVideoServiceMode());
    }

    public static boolean isVideoHDR10OrHDR10PlusSupported() {
        return isVideoHDR10Supported() || isVideoHDR10PlusSupported();
    }

    public static boolean isVideoHDR10OrHDR10PlusWithVSTBSupported() {
        // Each HDR flavor needs its own stabilization feature, so pairing HDR10 support with the
        // HDR10+ stabilization flag does not qualify.
        return (isVideoHDR10Supported() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_WITH_STABILIZATION))
                || (isVideoHDR10PlusSupported() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_PLUS_WITH_STABILIZATION));
    }

    public static boolean isVideoDepthMode() {
        return getCurrentMode() == 34;
    }

    public static boolean isVideoDepthModeInBackMainCamera() {
        return isVideoDepthMode() && isDepthVideoSupportedInBackMainCamera();
    }

    public static boolean isUltraResModeMcfShotOnly() {
        return isCurrentMode(35) && isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_IS_REMOSAIC_YUV_OUTPUT_SUPPORTED_KEY);
    }

    public static boolean isVideoMirrorSupported() {
        return isMetaDataTrue(SettingsManager.getCameraId(CameraType.FRONT_MAIN), CustomKeyHelper.VIDEO_MIRROR_SUPPORT_KEY);
    }

    public static boolean isUltraResModeWithSwHwQcfaSensor() {
        return isCurrentMode(35) && isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_IS_SW_HW_SENSOR_KEY);
    }

    public static boolean isVideoDvEnabled() {
        return ((Boolean) SettingsManager.get(SettingsManager.VIDEO_DV).mValue).booleanValue();
    }

    public static boolean isVideoDvSupported(boolean isVideoCTS) {
        // Supported only when the feature flag is on and the run is not CTS, not service mode and
        // not desktop mode.
        if (!FeaturesUtil.SUPPORT_VIDEO_DV || isVideoCTS ||
                isServiceMode() || CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        return true;
    }

    public static boolean isVideoDvAllowedSupportedEnabled(boolean isVideoCTS) {
        return isVideoDvSupported(isVideoCTS) && isVideoDvEnabled() && isDvPostureAllowed();
    }

    public static boolean isSmartEisSupported() {
        Integer smartEisSupport = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId(CameraType.BACK_MAIN), CustomKeyHelper.CONTROL_VSTAB_SMART_EIS_SUPPORT_KEY);
        return smartEisSupport != null && smartEisSupport == 1;
    }

    public static boolean isSmartEisMode(int photoModuleType) {
        // mEnabled must be true as well as the value being 1, so a disabled setting that keeps 1
        // does not turn on Smart EIS.
        return isSmartEisSupported() && (photoModuleType == 1) &&
                (SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mEnabled && ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue).intValue() == 1);
    }


    public static boolean isSmartNoiseCancellationSupported() {
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_SMART_NOISE_CANCELLATION)
                && !CameraApp.sInstance.mDesktopMode) {
            // Only the first call reads the property; after that the cached value is returned, and
            // any change to the property while the app runs is never picked up.
            DeviceProperties.DEV_PROP_BOOL audioAinr = DeviceProperties.DEV_PROP_BOOL.AUDIO_AINR;
            // The system property is read once and then cached on the enum entry
            if (!audioAinr.mSet) {
                // The value already on the enum entry serves as the default when the property is
                // absent.
                audioAinr.mValue = ByteStreamsKt.getBoolean("ro.vendor.audio.camera_video_ainr.supported", audioAinr.mValue);
                audioAinr.mSet = true;
            }
            return audioAinr.mValue;
        }
        return false;
    }

    public static boolean isSmartCompositionSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMART_COMPOSITION);
    }

    public static boolean isSmartHighResDefaultOff() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMART_HIGH_RES_DEFAULT_OFF);
    }

    public static boolean isUWAutoNVForSATDisabled() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLED_AUTO_NV_FOR_UW) &&
                isAutoNVSupportedByCurrentMode() && isAutoRawNVSupported(SettingsManager.getBackZoomBlendingCamera()) && !isAutoRawNVSupported(SettingsManager.getCameraId(CameraType.BACK_WIDE));
    }

    public static boolean isUwSATFallbackSupported() {
        return SettingsManager.hasBackZoomBlendingCamera() &&
                isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(), CustomKeyHelper.SAT_FALLBACK_SUPPORTED_KEY) &&
                SettingsManager.hasBackUltraWideCamera() &&
                ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_MACRO, -1)) >= 0;
    }

    public static boolean isVideoRecording(FsmContext fsm) {
        // fsm must not be null. A missing VIDEO bundle is treated as not recording.
        BaseBundle bundle = fsm.getBundle(FsmContext.BundleType.VIDEO);
        return bundle != null && bundle.getBoolean("VIDEO_RECORDING");
    }
}
