package com.motorola.camera.settings;

import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaCodecInfo;
import android.text.TextUtils;
import android.util.Size;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize$AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.limitfunctionality.FeatureLimiter$FeatureType;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.utility.KeyguardHelper;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Set;

import kotlin.TuplesKt;

/**
 * This helper class contains methods that manipulate SettingsManager's data.
 */
public abstract class SettingsHelper {
    /**
     * This is a helper method that checks whether video SHDR is supported or not.
     */
    public static boolean isVideoSHDRFeatureSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_SHDR)
                && !CameraApp.sInstance.mDesktopMode
                && !isVideoServiceMode()
                && !isPortraitVideoMode();
    }

    /**
     * This is a helper method that check whether camera is in Video service mode.
     */
    public static boolean isVideoServiceMode() {
        // A capture request value of 3 marks the video service mode.
        return getCaptureIntent().mCaptureRequest == 3;
    }

    /**
     * This helper method checks whether current video mode supports snapshot or not.
     */
    public static boolean isVideoSnapshotSupportedForCurrentMode() {
        // Snapshot needs a video-type mode that is not a service or CUD mode, with snapshot
        // configured. It is also ruled out at hardware level 2 and while night vision video is on
        // and allowed.
        return ((isCurrentVideoTypeMode() || isCodecVideoMode() || isDualCaptureVideoMode()) && !isServiceMode() && !isCUDVideoMode()
                && VideoHelper.isSnapshotSupportInConfigurations())
                && getHardwareLevel() != 2
                && !isVideoNightVisionOnAndAllowedSupported();
    }

    /**
     * This is a helper method that check whether Video split resolution is supported or not.
     */
    public static boolean isVideoSplitResolutionSupport() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_SPLIT_RESOLUTION);
    }

    /* This method checks if video stabilization modes are configured.
     *
     * @return true if multi video stabilization modes are configured in available modes,
     *         otherwise false.
     */
    public static boolean isVideoStabilizationConfigured(CameraType type) {
        // Stabilization counts as configured only when more than one mode is listed. A single
        // entry, such as "off" only, gives no real choice.
        int[] vstabModes = SettingsManager.getCharacteristics(type)
                .get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);

        // vstabModes should have more than one.
        return vstabModes != null && vstabModes.length > 1;

    }

    /**
     * This method checks whether video stabilization is supported for given camera type and
     * video configuration.
     */
    public static boolean isVideoStabilizationSupported() {
        /*
         * Only video modes, or dual capture video with preview EIS,
         * can use the VIDEO_STABILIZATION
         */
        if (!isVideoMode() && !(isDualCaptureVideoMode()
                && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.PHOTO_PREVIEW_EIS))) {
            return false;
        }

        // In case of desktop configuration or
        // VSTab Stabilization is not configured for the camera.
        if (CameraApp.sInstance.mDesktopMode
                || !isVideoStabilizationConfigured(SettingsManager.getCurrentCameraType())) {
            return false;
        }

        // This assumes the VIDEO_SIZE setting always holds a VideoFormat with a non-null size.
        VideoFormat vf = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
        int[] vsTabAvalableRes = (int[]) SettingsManager.getCameraCharacteristic(
                CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_RESOLUTION_KEY);
        Integer vsTabAvailableFps =
                (Integer) SettingsManager.getCameraCharacteristic(
                        CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_FPS_KEY);

        boolean isVsTabSupportCurrentRes = false;
        // This starts as true so that a missing fps tag alone does not block the check here; the
        // else branch below handles that case.
        boolean isVsTabSupportCurrentFps = true;

        // The video size must fit inside the advertised maximum, given as {width, height} in
        // elements 0 and 1. For example, 3840x2160 against {1920, 1080} fails. A missing tag
        // leaves the result false.
        if (vsTabAvalableRes != null && vf.mVideoSize.getWidth() <= vsTabAvalableRes[0]
                && vf.mVideoSize.getHeight() <= vsTabAvalableRes[1]) {
            isVsTabSupportCurrentRes = true;
        }

        if (vsTabAvailableFps != null) {
            MediaRecorderData vcd =
                    VideoHelper.getRecorderDataForMode(1, SettingsManager.getCurrentCameraType());
            // The recorder's upper frame rate must not exceed the advertised stabilization max;
            // for example, a 60 fps upper bound against a max of 30 fails. A null recorder
            // configuration also fails.
            isVsTabSupportCurrentFps = vcd != null
                    && (Integer) vcd.mVideoFrameRateRecord.getUpper() <= vsTabAvailableFps;
        } else {
            // Without the max-fps tag, stabilization is reported unsupported even when the
            // resolution fits, because this branch clears the resolution result as well.
            isVsTabSupportCurrentRes = false;
        }

        return isVsTabSupportCurrentRes && isVsTabSupportCurrentFps;
    }

    /**
     * This is a helper method that checks whether current mode is video type or not.
     */
    public static boolean isVideoTypeMode(int modeId) {
        // Modes 1, 13 and 34 count as video types; isZoomBlendingVideoMode accepts only 1 and 13.
        return modeId == 1 || modeId == 13
                || modeId == 34;
    }

    public static boolean isVirtualOptionSelected(VideoFormat format, CameraType type) {
        // Only the back wide, back macro and CLI wide cameras can have the virtual option.
        if (type != CameraType.BACK_WIDE && type != CameraType.BACK_MACRO && type != CameraType.CLI_WIDE) {
            return false;
        }
        // Any 8K size selects the virtual option, and so does a 60 fps capture range when the
        // sensor runs only at 30 fps and zoom blending supports 60.
        return VideoFormat.UHD_8K_SIZES.contains(format.mVideoSize)
                || (format.mVideoCaptureRate.contains(60) && isSensorOnly30FpsAndZoomBlendingSupport60Fps(type, false));
    }

    /**
     * This is a helper method that checks whether Vstab is enabled or not.
     */
    public static boolean isVstabEnableAndSupport() {
        Setting isVSTABSetting = SettingsManager.get(SettingsManager.VIDEO_STABILIZATION);

        // Values 1 and 2 both count as stabilization on; value 2 is the IHC variant checked by
        // isVstabIhcOn.
        boolean isVstabEnably = isVSTABSetting.mEnabled
                && ((Integer) isVSTABSetting.mValue == 1
                || (Integer) isVSTABSetting.mValue == 2);

        boolean isSlowMotion = isSlowMotionMode();
        boolean isCUD = isCUDVideoMode();
        boolean isVideoDepth = isVideoDepthMode();

        boolean isVstabSupported = isVideoStabilizationSupported();

        return isVstabEnably && !isSlowMotion && !isVideoDepth && !isCUD && isVstabSupported;
    }

    /**
     * This is a helper method that checks whether VSTAB enapsulate IHC is enabled or not.
     */
    public static boolean isVstabIhcOn() {
        // Value 2 is the stabilization setting that includes IHC.
        return (Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue
                == 2;
    }

    /**
     * Query whether VSTAB enapsulate IHC is supported or not.
     */
    public static boolean isVstabIhcSupported() {
        // Support is always read from the back wide camera's values, whatever camera is current.
        return SettingsManager.get(SettingsManager.VSTAB_IHC_SUPPORT)
                .getSupportedValues(CameraType.BACK_WIDE)
                .contains(1);
    }

    /**
     * Query whether current is video mode with VSTAB enapsulate IHC enabled or not.
     */
    public static boolean isVstabIhcVideoMode() {
        int modeId = getCurrentMode();
        // Besides IHC being on and supported, this requires mode 1 on a back camera.
        boolean hasModeWithVstabIhcCapability = isVstabIhcOn() && isVstabIhcSupported() &&
                modeId == 1 && isCurrentBackCamera();
        return hasModeWithVstabIhcCapability;
    }

    /**
     * This is a helper method that checks whether VSTAB smartStop supported or not.
     */
    public static boolean isVstabStopDetectionAllowSupport() {
        if (!isVideoMode()) {
            return false;
        }

        // Stabilization mode 0 means off, so neither stop feature applies then.
        int stabMode = (Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue;
        if (stabMode == 0) {
            return false;
        }

        Integer isSmartStopSupport = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.CONTROL_VSTAB_STOP_DETECTION_KEY);
        // A missing vendor tag is treated as unsupported, and only the value 1 enables it.
        boolean isVstabStopDSkSupport = isSmartStopSupport == null ? false
                : isSmartStopSupport == 1;

        return isVstabStopDSkSupport;
    }

    /**
     * This is a helper method that checks whether VSTAB StopOptimization is supported or not.
     */
    public static boolean isVstabStopOptimizationSupported() {
        if (!isVideoMode()) {
            return false;
        }

        int stabMode = (Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue;
        if (stabMode == 0) {
            return false;
        }

        // get vendor tag.
        if (!isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                CustomKeyHelper.CONTROL_EIS_VSTOP_KPI_KEY)) {
            return false;
        }

        return true;
    }

    /**
     * Check if watermark should be enabled.
     * Watermark is shown if it is on, supported and
     * if scan mode is not active.
     *
     * @return {@code true} if Watermark should be enabled,
     * else {@code false}
     */
    public static boolean isWatermarkEnabled() {
        return (Boolean) SettingsManager.get(SettingsManager.WATER_MARK).mValue && isWatermarkSupported() && !isScanMode();
    }

    /**
     * This helper method checks whether WaterMark is supported or not.
     */
    public static boolean isWatermarkSupported() {
        return Util.isBrandLenovo() || !com.motorola.camera.shared.Util.isProductWhiteLabel();
    }

    /**
     * This is a helper method that checks whether zoom blending is supported or not.
     */
    public static boolean isZoomBlendingSupported() {
        return SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.hasValidBlendingConfig();
    }

    /**
     * This is a helper method that checks whether current mode is in zoom blending video or not.
     */
    public static boolean isZoomBlendingVideoMode() {
        int modeId = getCurrentMode();
        return modeId == 1 || modeId == 13;
    }

    /**
     * This is a helper method which checks if zoom blending video is supported in the device.
     */
    public static boolean isZoomBlendingVideoSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.ZOOM_BLENDING_VIDEO);
    }

    public static boolean isZoomDisabledInUltraResMode() {
        return isHighMPRemosaicFamilyMode() &&
                AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.ULTRA_RES_NO_ZOOM);
    }

    public static boolean isZoomRangeLimitedDueToFrameRate(VideoFormat format) {
        // Frame rates above 30 fps limit the zoom range, for example a 24-60 range whose upper
        // bound is 60. Timelapse is excluded.
        return format.mVideoCaptureRate.getUpper() > 30 && !isTimelapseMode();
    }

    /**
     * This check if the zoom ratio control feature is supported or not
     */
    public static boolean isZoomRatioControlSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.ZOOM_RATIO_CONTROL);
    }

    /**
     * This is a helper method check zoom support for particular camera type
     */
    public static boolean isZoomSupported(CameraType type, boolean mirror) {
        //Check if camera supports zoom
        float zoomLevel = (Float) SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A maximum digital zoom of 1.0 or less means no zoom is possible, so the remaining checks
        // are skipped. The characteristic is unboxed, so a null value would throw here.
        if (zoomLevel <= 1.0f) {
            return false;
        }

        //Check for dual depth mode
        if (isDualDepthMode() || isDualLogicalDepthMode()) {
            return false;
        }

        //Check for single bokeh mode
        if (isSingleBokehMode() && isBackCameraType(type)) {
            return false;
        }

        //Check for zoom when mirroring
        if (mirror && !isMirrorMode()) {
            return false;
        }

        //Check for zoom in RAW mode
        if (isFileFormatRawOnly()) {
            return false;
        }

        //Check for zoom in Macro camera
        if (type == CameraType.BACK_MACRO
                && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_MACRO) {
            return false;
        }

        //Check for zoom in Video depth
        if (isVideoDepthMode()) {
            return false;
        }

        //Check for zoom in Panaroma camera
        if (isPanoramaMode()) {
            return false;
        }

        //Check for zoom in the current mode
        if (getCurrentMode() == 9) {
            return false;
        }

        //check for zoom for front cameras
        if (isFrontCameraType(type)) {
            return false;
        }

        //check for zoom for Desktop Mode
        if (CameraApp.sInstance.mDesktopMode) {
            return false;
        }

        // ultra resolution mode to disable the zoom function
        if (isZoomDisabledInUltraResMode()) {
            return false;
        }

        if (isVideoNightVisionOn()) {
            return false;
        }

        // vstab ihc to disable zoom
        if (isVstabIhcVideoMode()){
            return false;
        }

        if (isTiltShiftMode()) {
            return false;
        }

        // arc long exposure to disable the zoom function
        if (isArcLongExposureMode()) {
            return false;
        }
        // motion capture to disable the zoom
        if (isEnableMotionCapture()) {
            return false;
        }

        return true;
    }

    /**
     * Remove portrait size if the camera is primary, the mode is Back capture mode or Front Camera
     * and the rear portrait size limitation is supported.
     * If the rear portrait size limitation is supported,
     * the limitation need to be applied to front camera when set back size/ratio limitation for yuv portrait or bokeh
     */
    public static boolean needRemoveSecPictureSize(String settingName) {
            // A LIMIT_PORTRAIT_SIZE value of -1 (the default) or 0 disables this. It applies to
            // the main camera's PICTURE_SIZE or to PICTURE_SIZE_REAR, and only when no secondary
            // photo size already exists. It never applies to back-facing single bokeh.
            return (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.LIMIT_PORTRAIT_SIZE, -1) > 0
                    && getSecondaryPortraitPhotoSizeWidth() > 0
                    && (((SettingsManager.isCurrentBackMainCamera()
                    && SettingsManager.PICTURE_SIZE.mName.equals(settingName))
                    || SettingsManager.PICTURE_SIZE_REAR.mName.equals(settingName))
                        && !hasSecondaryPhotoSize())
                    && !(SettingsManager.isCurrentBackFacing()
                    && isSingleBokehMode());
    }

    /**
     * This is a helper method which remove the secondary picture size (for example, the 5M) for portrait mode
     * when the limit camera resolution size for portrait mode(LIMIT_PORTRAIT_SIZE) is enabled .
     */
    public static void removeSecPictureSizeIfNeeded(String settingName, ArrayList<Size> pictureSizes) {
        if (SettingsHelper.needRemoveSecPictureSize(settingName)) {
            Setting setting = SettingsManager.get(SettingsManager.PICTURE_SIZE);
            ArrayList<Size> sizes = new ArrayList<>(
                    setting.getSupportedValues(CameraType.BACK_MAIN));
            // The secondary portrait size is looked up among the back main camera's sizes at the
            // standard aspect ratio, whatever camera the given list belongs to.
            Size currentSize = TuplesKt.getPictureSize(sizes, SettingsHelper.getSecondaryPortraitPhotoSizeWidth(),
                    PreviewSize$AspectRatio.STANDARD);
            // If no matching size exists, the list is left unchanged. Every entry equal to the
            // found size is removed, so duplicates go too.
            if (currentSize != null) {
                pictureSizes.removeIf(size -> size.equals(currentSize));
            }
        }
    }

    /**
     * This is helper method that finds a codec amongst supported codecs present in the device.
     * It scans all the list of supported codecs and finds the HEVC codec.
     */
    public static MediaCodecInfo selectCodec(MediaCodecInfo[] codecInfos) {
        // The first encoder advertising HEVC in array order wins. The type comparison ignores
        // case, and null is returned when none is found.
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                // Decoders are skipped above, so only an encoder can match here.
                if (type.equalsIgnoreCase("video/hevc")) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * This is a helper method that checks whether capture should be aborted before closing the camera.
     */
    public static boolean shouldAbortCaptureBeforeClose(FsmContext context, String cameraId) {
        // This is true only while recording during a same-facing camera switch, not for any
        // recording.
        boolean isVideoRecording = isVideoRecording(context)
                && CameraModeSwitch
                .isUseCase(context, UseCase.SAME_FACING_SWITCH);
        // During such a switch with active stabilization, aborting the capture is skipped even
        // when the camera's metadata requests it.
        boolean isVstabOnAndSupport = isVideoRecording && isVstabEnableAndSupport()
                && (isVstabStopOptimizationSupported() || isVstabStopDetectionAllowSupport());

        // get vendor tag.
        return isMetaDataTrue(cameraId, CustomKeyHelper.ABORT_CAPTURE_BEFORE_CLOSE_KEY)
                && !isSlowMotionMode()
                && !isVstabOnAndSupport;
    }

    /**
     * Determine whether zoom limited toast should be displayed or not
     * The toast should be displayed if,
     *  1. In a video mode
     *  2. If zoom blending video is supported
     *  3. Current camera is back facing, or a CLI camera where zoom blending applies to video
     *  4. Current camera is not the back macro camera
     *  5. Not 10bit format
     *  6. Zoom range is limited for the video size
     */
    public static boolean shouldDisplayZoomLimitedToast() {
        VideoFormat vf = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
        // The AND binds tighter than the OR, so a CLI camera counts only when zoom blending
        // applies to video on it.
        return isZoomBlendingVideoMode() && isZoomBlendingVideoSupported() &&
                (SettingsManager.isCurrentBackFacing() || ZoomHelper.isCliZoomBlendingApplicableToVideoMode()
                        && SettingsManager.isCurrentCliCamera()) &&
                !SettingsManager.isCurrentBackMacroCamera() && !isVideoHDR10Mode() && isZoomRangeLimited(vf);
    }

    public static boolean shouldHideHighResForFrontPortraits() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DISABLE_HIGH_RES_FOR_FRONT_PORTRAITS) &&
                (isSuperPortraitMode() ||
                        (SettingsManager.isCurrentFrontFacing() && isSingleBokehMode()));
    }

    public static boolean shouldHideHighResolution(CameraType type) {
        return isQcfaSupported(SettingsManager.getCameraId(type)) &&
                (isProPhotoMode()
                 || isMotionCaptureOn()
                 || isSuperNightMode()
                 || (isBackCameraType(type) && (isDepthMode() || isSegmentationMode()))
                 || shouldHideHighResForFrontPortraits()
                 || (AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DISABLE_HIGH_RES_FOR_REAR_PORTRAIT) &&
                        SettingsManager.isCurrentBackFacing() && isSingleBokehMode())
                 || (isHighMpRemosaicCamera(type)
                        && !isHighMPRemosaicFamilyMode() && !isHighResInPhotoModeEnabledForKnifeSwitchCase())
        );
    }

    public static boolean shouldLimitNightSize() {
        // A LIMIT_NIGHT_SIZE value of -1 (the default) or 0 disables the limit.
        return (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.LIMIT_NIGHT_SIZE, -1) > 0
                && (isSuperNightMode() || isSuperPortraitMode());
    }

    /**
     * This method returns true if portrait size needs to be limited due to AppFeature override.
     */
    public static boolean shouldLimitPortraitSize() {
        return (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.LIMIT_PORTRAIT_SIZE, -1) > 0
                && (isDepthMode()
                || isSegmentationMode()
                || (SettingsManager.isCurrentBackFacing() && isSingleBokehMode()));
    }

    /**
     * This is helper method that should limit the preview size for tilt shift.
     */
    public static boolean shouldLimitPreviewSizeForTilt(){
        // A width of 0 (the default) means no tilt-shift preview limit.
        return SettingsHelper.isTiltShiftMode() &&
                (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.TILT_SHIFT_PREVIEW_SIZE_LIMIT_WIDTH, 0) > 0;
    }

    /**
     * This is a helper method which checks if zoom should be limited for the current video size configuration.
     */
    public static boolean shouldLimitZoomByVideoSize() {
        boolean zoomLimitForMotCamera =
                isZoomBlendingVideoSupported()
                        && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_SIZE_LIMIT_ZOOM);

        if (zoomLimitForMotCamera) {
            String wideId = SettingsManager.getCameraId(CameraType.BACK_WIDE);
            Integer wideZoomSupportedTorVideoSize = (Integer) SettingsManager.getCameraCharacteristic(wideId,
                    CustomKeyHelper.MOT_ENGINE_SUPPORTS_TELE_UW_4K_KEY);
            // Zoom stays limited unless the wide camera's tag is exactly 1; a null tag keeps the
            // limit.
            zoomLimitForMotCamera = wideZoomSupportedTorVideoSize == null ||
                    wideZoomSupportedTorVideoSize != 1;
        }

        return zoomLimitForMotCamera;
    }

    public static boolean shouldSetExtraFreeRepeatedly() {
        return (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.SET_EXTRA_FREE_REPEATEDLY, -1) > 0;
    }

    public static boolean shouldSetupBrightnessBump() {
        // Brightness bump needs a nonzero offset, so an offset of 0 disables it, as do the feature
        // limiter and the debug switch.
        return !FeatureLimiter.isFeatureLimited(FeatureLimiter$FeatureType.BRIGHTNESS)
                && !(Boolean) SettingsManager.get(SettingsManager.DEBUG_DISABLE_BRIGHTNESS_BUMP).mValue
                && getScreenBrightnessAdjustmentOffset() != 0f;
    }

    public static boolean shouldShowLongExposureProcess() {
        return isProPhotoMode() && isLongExposureSupported()
                && ((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue) >= 1000000000L;
    }

    public static boolean shouldShowOnLockScreen(boolean checkIsSecure) {
        CaptureIntent captureIntent = getCaptureIntent();

        // Show on the lock screen for system UI launches, secure intents, flip, stylus or
        // assistant launches, when requested, or while the keyguard is locked.
        return captureIntent.mIntent.hasExtra("com.android.systemui.camera_launch_source") ||
                captureIntent.mSecure ||
                captureIntent.mIntent.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false) ||
                TextUtils.equals(captureIntent.mCallingPackage, "com.motorola.stylus") ||
                captureIntent.isGoogleAssistantLaunch() || checkIsSecure || KeyguardHelper.isKeyguardLocked();
    }

    /**
     * Check to see if we should skipFrame
     * for single session shot from QCFA sensor
     */
    public static boolean shouldSkipFrameForSingleSessionQcfaShot() {
        return isHighMPRemosaicFamilyMode() &&
                AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.QCFA_SINGLE_SESSION_SKIP_FRAME);
    }

    /**
     * This method checks whether the shutter animation UI is supported for portrait mode.
     */
    public static boolean supportShutterAnimationUIForPortraitMode() {
        //return true if it is portrait mode with a RAW HDR or RAW NV portrait scene and
        //feature is enabled
        Mcf.SceneMode currentMode = SceneModeManager.getCurrentScene();
        // The feature value must be above 0; the default is 0, which disables it.
        return isPortraitMode() && (currentMode == Mcf.SceneMode.RAW_HDR_PORTRAIT ||
                currentMode == Mcf.SceneMode.RAW_NV_PORTRAIT)
                && (Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.SHUTTER_ANIMATION_FOR_TF_BOKEH, 0) > 0;
    }

    /**
     * This is for updating pending media uris which are waiting for media scanner
     * to report the media is ready.
     */
    public static void updatePendingMediaUris(String mediaUri, boolean isAdd) {
        // This works on the set returned by getPendingMediaUris. Adding a duplicate or removing an
        // absent URI leaves the set unchanged, but the set is still written back.
        Set<String> uris = getPendingMediaUris();
        if (isAdd) {
            uris.add(mediaUri);
        } else {
            uris.remove(mediaUri);
        }

        Setting setting = SettingsManager.get(SettingsManager.PENDING_MEDIA_URIS);
        // The whole set is persisted as a string array on every call.
        setting.mPersistBehavior.performWrite(setting, uris.toArray(new String[uris.size()]));
    }
}
