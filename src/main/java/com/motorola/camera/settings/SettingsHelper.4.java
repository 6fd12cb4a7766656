package com.motorola.camera.settings;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.scenedetection.SceneDetectionManager;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.UnsignedKt;

public abstract class SettingsHelper {

    public static boolean isAutoGestureCaptureSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GESTURE_CAPTURE);
    }

    public static boolean isAutoNVMode() {
        // The first clause needs both an auto-NV scene and the AUTO_NIGHT_VISION setting equal to
        // 1. RAW_HDR_NIGHT counts only in portrait mode. Either way, MCF must be supported by the
        // current mode.
        return (SceneModeManager.getCurrentScene().isAutoNV() && ((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 || (SceneModeManager.getCurrentScene() == Mcf.SceneMode.RAW_HDR_NIGHT && isPortraitMode())) && isMcfSupportedByCurrentMode();
    }

    public static boolean isAutoNVSupported(String cameraId, CameraType cameraType, boolean isHFRFlow) {
        // Any one of three sources is enough: YUV night vision in MCF, the auto RAW NV metadata
        // keys, or auto RAW NV in MCF. The MCF checks are skipped when Mcf is not initialized.
        if ((Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, isHFRFlow), Mcf.AVAILABLE_YUV_NIGHT_VISION_SUPPORTED) != null) || isAutoRawNVSupported(cameraId) || (Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, isHFRFlow), Mcf.AVAILABLE_AUTO_RAW_NV_IN_MCF_SUPPORTED) != null)) {
            return true;
        }
        return false;
    }

    public static boolean isAutoNVSupportedByCurrentMode() {
        return isMcfSupportedByCurrentCamera() && !isServiceMode() && (isPhotoMode() || isTiltShiftMode() || ((isSingleBokehMode() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_SCBOKEH)) || (isDepthMode() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_DEPTH))));
    }

    public static boolean isAutoRawNVSupported(String cameraId) {
        boolean isRawNVSupportedByCurrentCamera;
        boolean isAutoRawNVSEded = isMetaDataTrue(cameraId, CustomKeyHelper.AUTO_RAW_NV_SUPPORTED_KEY);
        // The SE key only applies to the front main camera
        boolean isAutoRawNVSESupported = isMetaDataTrue(cameraId, CustomKeyHelper.AUTO_RAW_NV_SUPPORTED_SE_KEY) && cameraId.equals(SettingsManager.getCameraId(CameraType.FRONT_MAIN));
        // Unlike isAutoNVSupported, this checks Mcf.getCapabilities without first checking
        // Mcf.isInitialized.
        if (Mcf.getCapabilities(SettingsManager.getCameraSensorName(cameraId), Mcf.AVAILABLE_AUTO_RAW_NV_IN_MCF_SUPPORTED) != null) {
            isRawNVSupportedByCurrentCamera = true;
        } else {
            isRawNVSupportedByCurrentCamera = false;
        }
        return isAutoRawNVSEded || isAutoRawNVSESupported || isRawNVSupportedByCurrentCamera;
    }

    public static boolean isAutoSmileCaptureSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_SMILE_CAPTURE);
    }

    public static boolean isAvailableSessionKeys(String id) {
        List<CaptureRequest.Key<?>> availableSessionKeys;
        // When SUPPORT_ACCELERATE is set, photo mode reports session keys without reading the
        // characteristics.
        if (FeaturesUtil.SUPPORT_ACCELERATE && isPhotoMode()) {
            return true;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(id);
        if (characteristics == null) {
            availableSessionKeys = null;
        } else {
            availableSessionKeys = characteristics.getAvailableSessionKeys();
        }
        // Missing characteristics and a null key list both report false. An empty list still
        // reports true.
        if (availableSessionKeys == null) {
            return false;
        }
        return true;
    }

    public static boolean isBGServiceProcessingSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING) || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING_SAME_PROCESS);
    }

    public static boolean isBackCameraType(CameraType cameraType) {
        return cameraType == CameraType.BACK_MAIN || cameraType == CameraType.BACK_SLAVE || SettingsManager.isBackWideCameraType(cameraType) || cameraType == CameraType.BACK_TELE || cameraType == CameraType.BACK_MACRO || cameraType == CameraType.ZOOM_BLENDING || cameraType == CameraType.LOGICAL_DEPTH || cameraType == CameraType.LOGICAL_DEPTH_SECONDARY || cameraType == CameraType.LOGICAL_DEPTH1X || cameraType == CameraType.LOGICAL_DEPTH3X || cameraType == CameraType.LOGICAL_DEPTH_VIDEO;
    }

    public static boolean isBackDepthKnifeSwitchCase() {
        boolean isBackDepthKnifeSwitchEnabled = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BACK_DEPTH_KNIFE_SWITCH);
        boolean hasBackLogicalDepthAndTripleCamera = SettingsManager.hasBackLogicalDepthCamera() && SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH3X);
        boolean isDepthCaptureIntent = isDepthMode() || isSegmentationMode();
        // This is false only when a LOGICAL_DEPTH_SECONDARY camera exists while segmentation mode
        // is active.
        boolean hasFacialFeature = !SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY) || !isSegmentationMode();
        if (!isBackDepthKnifeSwitchEnabled || !hasBackLogicalDepthAndTripleCamera || !isDepthCaptureIntent || !hasFacialFeature) {
            return false;
        }
        return true;
    }

    public static boolean isBackKnifeSwitchCase() {
        // A value of -1 means no knife switch. The ...WithTele and ...WithUw checks split the
        // other values: 2 covers both, 3 tele only, and 1 UW only.
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() != -1;
    }

    public static boolean isBackKnifeSwitchCaseWithTele() {
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 2 || ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 3;
    }

    public static boolean isBackKnifeSwitchCaseWithUw() {
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 2 || ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 1;
    }

    public static boolean isBackKnifeSwitchSupported() {
        return (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera()) && !SettingsManager.hasBackZoomBlendingCamera();
    }

    public static boolean isBackVideoKnifeSwitchCase(CameraType currentCameraType) {
        // Front cameras never take the back video knife switch path.
        if (isFrontCameraType(currentCameraType)) {
            return false;
        }
        boolean hasValidBlendingConfig = ZoomHelper.hasValidBlendingConfig();
        // Zoom blending counts here only when the device has a zoom blending camera that does not
        // support video.
        boolean isZoomBlendingPhysicalMode = SettingsManager.hasBackZoomBlendingCamera() && !isZoomBlendingVideoSupported();
        boolean isBackKnifeSwitchSupported = isBackKnifeSwitchSupported();
        boolean isVideoMode = isVideoMode() || isTimelapseMode() || isSpotColorVideoMode();
        return hasValidBlendingConfig && (isZoomBlendingPhysicalMode || isBackKnifeSwitchSupported) && isVideoMode;
    }

    public static boolean isBgServiceProcessingEnable() {
        if (((Integer) SettingsManager.get(SettingsManager.BG_SERVICE_PROCESSING).mValue).intValue() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isBinningMode() {
        Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
        Size qcfaBinningSize = getQcfaBinningSize(SettingsManager.getCurrentCameraId());
        // Binning applies when the picture fits within the QCFA binning size, or when high-res in
        // photo mode is enabled. In both cases the current camera must support QCFA. If the
        // binning size is null, only the high-res path can apply.
        return isQcfaSupportedByCurrentCamera() && ((qcfaBinningSize != null && pictureSize.getWidth() <= qcfaBinningSize.getWidth() && pictureSize.getHeight() <= qcfaBinningSize.getHeight()) || isHighResInPhotoModeEnabled());
    }

    public static boolean isBuildVariant(String productVariant) {

        // Returns false only when both names are empty. If just one is empty it still goes through
        // split and contributes no suffix.
        if (TextUtils.isEmpty(Build.DEVICE) && TextUtils.isEmpty(Build.PRODUCT)) {
            return false;
        }

        // Collects every "_"-separated suffix of the device and product names
        final Set<String> variants = new HashSet<>();

        // Only suffixes after the first "_" count, so the base name itself never matches. For
        // example, a DEVICE of "foo_bar_baz" adds "bar" and "baz". A name without "_" splits to
        // one element, and removing it leaves nothing.
        final List<String> names = new ArrayList<>(Arrays.asList(Build.DEVICE.toLowerCase(Locale.US).split("_")));
        names.remove(0);
        variants.addAll(names);

        final List<String> prodNames =
                new ArrayList<>(Arrays.asList(Build.PRODUCT.toLowerCase(Locale.US).split("_")));
        prodNames.remove(0);
        variants.addAll(prodNames);

        // The match ignores case, because both sides are lower-cased with Locale.US. An empty set
        // means neither name had a suffix.
        return variants.size() > 0 && variants.contains(productVariant.toLowerCase(Locale.US));
    }

    public static boolean isContainedInArray(int[] array, int value) {
        // A null array holds no values.
        if (array == null) {
            return false;
        }
        for (int index : array) {
            if (value == index) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCAFSupported() {
        // The value 4 is looked up in the AF available modes. A null characteristic array yields
        // false.
        return isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), 4);
    }

    public static boolean isCLIDisplayFlashAvailable() {
        String flashColor = JsonConfig.mDeviceConfigHolder.mFlashColor;
        // The flash color config must contain both ";" and "1:". A null config means unavailable.
        if (flashColor == null || !flashColor.contains(";") || !flashColor.contains("1:")) {
            return false;
        }
        return true;
    }

    public static boolean isCUDVideoMode() {
        return getCurrentMode() == 44;
    }

    public static boolean isCameraPreviewProcessingNeeded() {
        return isMcfSupportedByCurrentMode() || isCinemagraphMode() || isProPhotoMode() || (isServiceMode() && SettingsManager.isCurrentFrontWideCamera()) || isSuperSlowMotionAllowed() || isAdobeScanMode();
    }

    public static boolean isCaptureAllowed() {
        boolean isCaptureBlocked = false;
        // Segmentation mode blocks capture while the bokeh state is anything other than 0. Every
        // other mode is always allowed.
        if (isSegmentationMode() && ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue).intValue() != 0) {
            isCaptureBlocked = true;
        }
        return !isCaptureBlocked;
    }

    public static boolean isCinemagraphMode() {
        return getCurrentMode() == 19;
    }

    public static boolean isCinemagraphSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CINEMAGRAPH) && FeaturesUtil.SUPPORT_MCF;
    }

    public static boolean isCliAllowedMode(int currentCameraMode) {
        // CLI modes are split into two groups. Modes 0, 18, 1, 9 and 31 are always allowed. The
        // rest also need a feature flag, and mode 48 needs photo booth support plus a CLI display
        // that is not a small CLI.
        return currentCameraMode == 0 || currentCameraMode == 18 || currentCameraMode == 1 || currentCameraMode == 9 || (currentCameraMode == 12 && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_SELECTIVE_COLOR)) || (currentCameraMode == 31 || ((currentCameraMode == 13 && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_VIDEO_TIMELAPSE)) || ((currentCameraMode == 36 && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_SELECTIVE_COLOR)) || ((currentCameraMode == 3 && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_SLOW_MOTION)) || ((currentCameraMode == 47 && isCliMirrorSupported()) || ((currentCameraMode == 46 && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_CLI)) || (currentCameraMode == 48 && FeaturesUtil.SUPPORT_PHOTO_BOOTH && hasCliDisplay() && !FeaturesUtil.SUPPORT_SMALL_CLI)))))));
    }

    public static boolean isCliHdWidescreenAspectRatioSupported(CameraType cameraType) {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_HD_WIDESCREEN_ASPECT_RATIO) && SettingsManager.isCliCameraType(cameraType);
    }

    public static boolean isCliMirrorSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_MIRROR);
    }

    public static boolean isCliStandardAspectRatioSupported(CameraType cameraType) {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_STANDARD_ASPECT_RATIO) && SettingsManager.isCliCameraType(cameraType);
    }

    public static boolean isCodecVideoFamilyMode() {
        return isCodecVideoMode() || isDualCaptureVideoMode();
    }

    public static boolean isCudPreviewSupported(CameraType cameraType) {
        return Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false), Mcf.AVAILABLE_MOT_CUD_PREVIEW_MODES) != null;
    }

    public static boolean isCudSupported(CameraType cameraType) {
        return Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false), Mcf.AVAILABLE_CUD_MODES) != null;
    }

    public static boolean isCurrentBackCamera() {
        return isBackCameraType(SettingsManager.getCurrentCameraType());
    }

    public static boolean isCurrentBackMacroMode() {
        return SettingsManager.isCurrentBackMacroCamera() && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_MACRO;
    }

    public static boolean isCurrentFrontCamera() {
        return isFrontCameraType(SettingsManager.getCurrentCameraType());
    }

    public static boolean isCurrentMacroCameraWithWide(CameraType currentCameraType) {
        return currentCameraType == CameraType.BACK_MACRO && isMacroCameraWithWideSupported() && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_MACRO;
    }

    public static boolean isCurrentMode(int mode) {
        return getCurrentMode() == mode;
    }

    public static boolean isCurrentModeSupportP3(int currentMode) {
        if (!FeaturesUtil.SUPPORT_P3) {
            return false;
        }
        // Modes 41 and 2 read P3 support from the back main camera. Every other mode reads it from
        // the current camera.
        Integer p3SupportValue = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId((currentMode == 41 || currentMode == 2) ? CameraType.BACK_MAIN : SettingsManager.getCurrentCameraType()), CustomKeyHelper.MOT_CONTROL_P3_SUPPORT_KEY);
        // A missing key is treated as level 0, which is unsupported in every mode.
        if (p3SupportValue == null) {
            p3SupportValue = 0;
        }
        // Photo modes accept either P3 support level, other modes only level 2
        if (isPhotoFamilyMode(currentMode)) {
            if (p3SupportValue.intValue() == 1 || p3SupportValue.intValue() == 2) {
                return true;
            }
            return false;
        } else if (p3SupportValue.intValue() == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCurrentPhotoTypeMode() {
        return isPhotoTypeMode(getCurrentMode());
    }

    public static boolean isCurrentSceneAdjustmentStatusEnabled() {
        Scene scene = SceneDetectionManager.currentScene;
        boolean isScaneAdjustEnabled = false;
        // With no current scene, adjustment is reported as disabled.
        if (scene != null) {
            // An opt type of 1 always enables scene adjustment. Other types follow the boolean
            // setting for that scene.
            int optType = scene.getOptType$enumunboxing$();
            if (1 == optType) {
                isScaneAdjustEnabled = true;
            } else {
                isScaneAdjustEnabled = ((Boolean) SettingsManager.get(getSceneAdjustmentSetting(scene)).mValue).booleanValue();
            }
        }
        return isScaneAdjustEnabled;
    }

    public static boolean isCurrentVideoFamilyMode() {
        int currentMode = getCurrentMode();
        if (currentMode == 1 || currentMode == 3 || currentMode == 13 || currentMode == 34) {
            return true;
        }
        return false;
    }

    public static boolean isCurrentVideoTypeMode() {
        return isVideoTypeMode(getCurrentMode());
    }

    public static boolean isCurrentVirtual60fps(CameraType currentType) {
        return SettingsManager.getCurrentCameraType() == currentType && isSensorOnly30FpsAndZoomBlendingSupport60Fps(currentType, false);
    }

    public static boolean isCurrentVirtual8KSize(CameraType currentType) {
        return SettingsManager.getCurrentCameraType() == currentType && isMaxVideo4kAndZoomBlendingSupport8k(currentType, false);
    }

    public static boolean isDedicatedRawNvUnavailable() {
        int[] rawNvSupport;
        boolean noNvInRaw;
        // The RAW NV capability counts as present only if bit 2 of its first element is set. For
        // example, 3 has the bit set and 1 does not. A null or uninitialized Mcf counts as absent.
        if (!Mcf.isInitialized() || (rawNvSupport = (int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.RAW_NV_SUPPORT)) == null || (rawNvSupport[0] & 2) != 2) {
            noNvInRaw = true;
        } else {
            noNvInRaw = false;
        }
        boolean dedicatedRawNvFeaturePresentInCaptureAlgoXml;
        // This is true when the dedicated RAW NV capability is absent. The name reads the other
        // way round.
        if (!Mcf.isInitialized() || Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.AVAILABLE_DEDICATED_RAW_NV_IN_MCF_SUPPORTED) == null) {
            dedicatedRawNvFeaturePresentInCaptureAlgoXml = true;
        } else {
            dedicatedRawNvFeaturePresentInCaptureAlgoXml = false;
        }
        // Returns true only when both the RAW NV bit and the dedicated RAW NV capability are
        // absent.
        return noNvInRaw && dedicatedRawNvFeaturePresentInCaptureAlgoXml;
    }

    public static boolean isDefaultZoom() {
        return ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue() == 1.0f;
    }

    public static boolean isDepthMode() {
        return getCurrentMode() == 6;
    }

    public static boolean isDepthShotReady() {
        // Outside single bokeh mode, the SINGLE_BOKEH setting is ignored and only the bokeh state
        // counts.
        boolean isSingleBokehOn = true;
        boolean isBokehStatesAllowCapture = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue).intValue() == 0;
        if (isSingleBokehMode()) {
            if (((Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue).intValue() != 1) {
                isSingleBokehOn = false;
            }
            // In single bokeh mode, the SINGLE_BOKEH setting must also be 1.
            isBokehStatesAllowCapture &= isSingleBokehOn;
        }
        return isBokehStatesAllowCapture;
    }

    public static boolean isDepthSupported(boolean isHFRFlow) {
        List<Integer> dualCamModeAllowedSupportedValues = SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE).getAllowedSupportedValues(SettingsManager.getMainCameraType());
        // Depth requires dual camera mode 2 or 7 among the allowed values, plus the depth render
        // capability on the back main sensor.
        if (dualCamModeAllowedSupportedValues.contains(2) || dualCamModeAllowedSupportedValues.contains(7)) {
            if (!Mcf.isInitialized() || Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, isHFRFlow), Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_MODES) == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isDepthSupportedByHwRevision(CameraType currentCameraType, boolean isHFRFlow) {
        String currentMcfSensorName = SettingsManager.getMcfSensorName(currentCameraType, isHFRFlow);
        int[] value = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_DUALCAM_DEPTH_RENDER_MIN_HW_REV);
        if (value == null) {
            // A missing minimum becomes {0}. Any actual revision of 0 or more then passes the
            // check.
            value = new int[1];
        }
        // Always true after the null fallback unless Mcf returned an empty array. An empty array
        // means depth is not supported.
        if (value.length >= 1) {
            // Falls back to the vendor hw revision when the device one is not set
            DeviceProperties.DEV_PROP_INT hwRevProperty = DeviceProperties.DEV_PROP_INT.DEVICE_HW_REV;
            // Reads the device hw revision first. If that is zero or negative, it uses the vendor
            // hw revision instead.
            int actualRev = UnsignedKt.getInt(UnsignedKt.getInt(hwRevProperty) <= 0 ? DeviceProperties.DEV_PROP_INT.DEV_VENDOR_HW_REV : hwRevProperty);
            // Depth is allowed when the required minimum revision is at most the actual one. For
            // example, required 3 with actual 4 passes.
            if (value[0] <= actualRev) {
                return true;
            }
            Log.i("SettingsHelper", "Depth mode not supported due to hw rev. Required: " + value[0] + " Actual: " + actualRev);
        }
        return false;
    }

    public static boolean isDepthVideoSupportedInBackMainCamera() {
        // Applies only when there is no back logical depth camera.
        return !SettingsManager.hasBackLogicalDepthCamera() && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.SINGLE_CAM_RTB_SUPPORTED_KEY);
    }

    public static boolean isDisableRoiMode(boolean isHFRFlow) {
        int currentMode = getCurrentMode();
        int captureRequest = ((CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue).mCaptureRequest;
        boolean isMacroCapture = captureRequest == 4;
        boolean isFrontV3A = isSlowMotionMode() && SettingsManager.isCurrentFrontFacing();
        // A capture request of 4 is treated as macro capture and disables ROI no matter which mode
        // is active.
        if (isMacroCapture || currentMode == 9 || currentMode == 2 || currentMode == 16 || currentMode == 12) {
            return true;
        }
        if (currentMode == 18) {
            int[] mcfBokehEcNr = null;
            String mcfSensorName = SettingsManager.getMcfSensorName(SettingsManager.getCurrentCameraType(), isHFRFlow);
            if (Mcf.isInitialized()) {
                mcfBokehEcNr = (int[]) Mcf.getCapabilities(mcfSensorName, Mcf.MCF_SF_BOKEH_TOUCHROI_ENABLE);
            }
            // ROI stays disabled unless touch ROI is enabled for this bokeh mode
            if (mcfBokehEcNr == null || mcfBokehEcNr[0] != 1) {
                return true;
            }
        }
        if (currentMode == 36 || isDualCaptureMode(currentMode)) {
            return true;
        }
        // The front camera in slow motion disables ROI in every other mode.
        return isFrontV3A;
    }
}
