package com.motorola.camera.settings;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import kotlin.io.ExceptionsKt;

/**
 * Static helpers that answer questions about the current camera mode and settings:
 * mode checks, zoom range limits, long exposure shutter speeds and codec video frame rates.
 */
public abstract class SettingsHelper {

    public static Boolean sHasCliDisplay;
    public static final Byte TRUE_BYTE = (byte) 1;
    public static final Byte ULTRA_HDR_BYTE = (byte) 2;

    public static boolean isCodecVideoMode() {
        return isCodecVideoMode(getCurrentMode());
    }

    public static boolean isDualCaptureMode() {
        return isDualCaptureMode(getCurrentMode());
    }

    public static boolean isDualCaptureVideoMode() {
        return isDualCaptureVideoMode(getCurrentMode());
    }

    public static boolean isPortraitVideoMode() {
        return isPortraitVideoMode(getCurrentMode());
    }

    public static boolean isPortraitMode() {
        return isPortraitMode(getCurrentMode());
    }

    public static boolean isSpotColorVideoMode() {
        return isSpotColorVideoMode(getCurrentMode());
    }

    public static boolean isFaceBeautyVideoMode() {
        return isFaceBeautyVideoMode(getCurrentMode());
    }

    public static boolean isScanMode() {
        return isScanMode(getCurrentMode());
    }
    public static boolean isPhotoFilterMode() {
        return isPhotoFilterMode(getCurrentMode());
    }

    public static boolean isVideoHDR10Mode() {
        return isVideoHDR10Mode(getCurrentMode(), getCameraFacing());
    }

    public static boolean isCodecVideoMode(int mode) {
        return isSpotColorVideoMode(mode) || isFaceBeautyVideoMode(mode)
                || mode == 44 || isPortraitVideoMode(mode);
    }

    public static boolean isDualCaptureMode(int mode) {
        return mode == 41 || isDualCaptureVideoMode(mode);
    }

    public static boolean isDualCaptureVideoMode(int mode) {
        return mode == 38;
    }

    public static boolean isSpotColorVideoMode(int mode) {
        return mode == 36;
    }

    public static boolean isProPhotoMode() {
        return isProPhotoMode(getCurrentMode());
    }

    public static boolean isProPhotoMode(int mode) {
        return mode == 4;
    }

    public static boolean isPortraitMode(int mode) {
        return mode == 18 || mode == 6;
    }

    public static boolean isFaceBeautyVideoMode(int mode) {
        int faceBeautyLevel = (Integer) SettingsManager.get(
                SettingsManager.FACE_BEAUTY_LEVEL).mValue;
        int faceBeautyState = (Integer) SettingsManager.get(
                SettingsManager.FACE_BEAUTY).mValue;
        // Face beauty video needs mode 1 and either state 2, or state 1 with a level above 0.
        return mode == 1
                && (faceBeautyState == 2
                || (faceBeautyState == 1
                && faceBeautyLevel > 0));
    }

    public static boolean isScanMode(int mode) {
        return mode == 39
                || mode == 40
                || mode == 51;
    }

    public static boolean isHwQcfa() {
        return isHwQcfa(SettingsManager.getCurrentCameraId());
    }

    public static boolean isHwQcfa(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        if (characteristics != null) {
            Integer phase;
            phase = (Integer) CustomKeyHelper.QCFA_V2_HW_REMOSAIC_KEY.getValue(characteristics, cameraId);
            // A phase of 0 or a missing key means no hardware remosaic.
            if (phase != null && phase > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPhotoFilterMode(int mode) {
        // In mode 0 the filter mode applies only when motion capture is off; mode 48 always counts
        // unless in service mode.
        return !isServiceMode() && (mode == 0
                && !(Boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue
                || mode == 48);
    }

    public static boolean isVideoHDR10Mode(int mode, int cameraFacing) {
        return isVideoHDR10OrHDR10PlusSupported()
                && (mode == 1)
                && cameraFacing == CameraCharacteristics.LENS_FACING_BACK
                && (Boolean) SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue;
    }

    public static boolean isPortraitVideoMode(CameraType cameraType) {
        Setting portraitSetting = SettingsManager.get(SettingsManager.VIDEO_PORTRAIT);
        return isPortraitVideoSupported() && isVideoMode() &&
                (Boolean) portraitSetting.mPersistBehavior.load(cameraType, portraitSetting, Boolean.FALSE);
    }

    public static boolean isPortraitVideoMode(int mode) {
        // Portrait video also needs a level above 0, so a zero level keeps a video out of the
        // codec path.
        return mode == 1
                && isPortraitVideoSupported()
                && (Boolean) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue
                && (Float) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT_LEVEL).mValue > 0;
    }

    public static boolean isPortraitVideoSupported(boolean isCliCamera) {
        // On a CLI camera the small CLI feature rules out portrait video, and the CLI portrait
        // feature counts only for CLI cameras.
        return (!isCliCamera || !FeaturesUtil.SUPPORT_SMALL_CLI) &&
                (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT)
                || (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_CLI)
                && isCliCamera))
                && !CameraApp.sInstance.mDesktopMode
                && !isServiceMode();
    }

    public static boolean isPortraitVideoSupported() {
        return !CameraApp.sInstance.mDesktopMode
                && !isServiceMode()
                && (SettingsManager.isCurrentCliCamera() ?
                        AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_CLI)
                        : AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                        || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT));
    }

    public static boolean isSceneDetectionSupported(boolean isVideoMode) {
        return isSceneDetectionSupported(CameraType.BACK_MAIN, isVideoMode);
    }

    public static boolean isSceneDetectionSupported(CameraType cameraType, boolean isVideoMode) {
        return !CameraApp.sInstance.mDesktopMode && !isServiceMode()
                && !isEnableMotionCapture()
                && ((Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager
                        .getMcfSensorName(cameraType, isVideoMode),
                        Mcf.AVAILABLE_AI_SCENE_DETECT_MODES) != null)
                || (Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager
                        .getMcfSensorName(cameraType, isVideoMode),
                        Mcf.AVAILABLE_SMART_MODE_SUGGESTION) != null));
    }

    public static boolean isZoomRangeLimited() {
        VideoFormat videoSize = null;
        // Picks which video size drives the check: the CLI blending size, the current size on
        // front cameras, or the size stored for the zoom blending camera when the back camera is
        // not that camera.
        if (ZoomHelper.isCliZoomBlendingApplicableToVideoMode()
                && SettingsManager.isCurrentCliCamera()) {
            videoSize = getCliZoomBlendingVideoSize();
        }  else if (!isCurrentBackCamera()) {
            videoSize = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
        } else if (isZoomBlendingVideoSupported()
                    && SettingsManager.hasBackZoomBlendingCamera()) {
            Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
                videoSize = (VideoFormat) (SettingsManager.isCurrentZoomBlendingCamera() ?
                        videoSizeSetting.mValue : videoSizeSetting.mPersistBehavior.load(
                        CameraType.ZOOM_BLENDING, videoSizeSetting, null));
        }
        // The picture size always comes from the back main camera's stored value, with the current
        // value as the fallback.
        Setting photoPictureSize = SettingsManager.get(SettingsManager.PICTURE_SIZE);
        Size pictureSize = (Size) photoPictureSize.mPersistBehavior.load(CameraType.BACK_MAIN,
                photoPictureSize, (Size) photoPictureSize.mValue);
        // Video modes are judged by video size and photo modes by picture size; codec video modes
        // are excluded from the photo check.
        return (isCurrentVideoTypeMode() && (videoSize != null && isZoomRangeLimited(videoSize)))
                || (ZoomHelper.isZoomBlendingSupportedMode()
                        && !isCurrentVideoFamilyMode() && !isCodecVideoMode()
                        && isZoomRangeLimited(pictureSize));
    }

    public static boolean isZoomRangeLimited(Size size) {
        // Only the QCFA high resolution sizes of the back main camera limit the zoom range
        if (isQcfaUpscaleOnlyInBackMain() && SettingsManager.isCurrentBackFacing()) {
            // A null list of high resolution sizes means no limit.
            ArrayList highResolutionSizes = getQcfaHighResolutionSizes(SettingsManager.getBackMainCamera());
            if (highResolutionSizes != null) {
                return highResolutionSizes.contains(size);
            }
        }
        return false;
    }

    public static boolean isZoomRangeLimited(VideoFormat videoFormat) {
        boolean isZsl = isZoomBlendingVideoSupported() && SettingsManager.hasBackZoomBlendingCamera();
        Integer videoBlendingFps = isZsl ? (Integer) SettingsManager.getCameraCharacteristic(
                SettingsManager.getCameraId(CameraType.ZOOM_BLENDING),
                CustomKeyHelper.VIDEO_SAT_4K30FPS_SUPPORT_KEY) : null;
        // A key value of exactly 1 marks 4K support; null or any other value limits the video area
        // to FHD.
        boolean supports4K = videoBlendingFps != null && videoBlendingFps == 1;
        Size maxResolution = supports4K? VideoFormat.UHD_4K : VideoFormat.FHD;
        // The zoom range is limited by a frame rate rule or by a video area above the cap, for
        // example 3840 x 2160 is over the FHD area of 1920 x 1080.
        return isZoomRangeLimitedDueToFrameRate(videoFormat)
                || videoFormat.getArea() > maxResolution.getWidth() * maxResolution.getHeight();
    }

    public static boolean canRestoreVstabToIhc() {
        return isVstabIhcSupported() && isVideoMode() && !(isVideoNightVisionOn())
                && !(Boolean) SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue
                && !(Boolean) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue
                && !(Boolean) SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING).mValue
                && ((Size) SettingsManager.get(SettingsManager.VIDEO_RESOLUTION).mValue)
                        .equals(VideoFormat.FHD)
                && ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue).equals(30)
                && ((PreviewSize.AspectRatio) SettingsManager.get(SettingsManager.VIDEO_ASPECT_RATIO).mValue)
                        .equals(PreviewSize.AspectRatio.HD_WIDESCREEN);
    }

    public static long getArcLongExposureShutterSpeed() {
        // The stored index is a position in the shutter map of the current long exposure type, not
        // a speed value.
        int speedIndex = getArcLongExposureShutterSpeedIndex();
        Iterator<Map.Entry<String, Long>> extensionDefaultShutterSpeedIterator = null;

        switch ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue) {
            case 1:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_WATER_SHUTTER_MAP.entrySet().iterator();
                break;
            case 2:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_LIGHT_SHUTTER_MAP.entrySet().iterator();
                break;
            case 3:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_STAR_SHUTTER_MAP.entrySet().iterator();
                break;
            case 0:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_TRAFFIC_SHUTTER_MAP.entrySet().iterator();
                break;
            default:
                extensionDefaultShutterSpeedIterator = null;
                break;
        }
        int index = 0;
        // The iterator is null when the long exposure type is not 0 to 3, so this loop throws in
        // that case. The shutter speed index counts entries in the map's iteration order, so that
        // order must match the order the speed options are offered in.
        while (extensionDefaultShutterSpeedIterator.hasNext()) {
            Map.Entry entry = extensionDefaultShutterSpeedIterator.next();
            if (index == speedIndex) {
                return (Long) entry.getValue();
            }
            index++;
        }
        // Reached only when the stored index is past the end of the map, for example index 5 in a
        // four entry map; the result is then a fixed 3000.
        return 3000L;
    }

    /**
     * Each long exposure type keeps its own stored index, so switching type does not reset the
     * others; unknown types give index 0.
     */
    public static int getArcLongExposureShutterSpeedIndex() {
        switch ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue) {
            case 3:
                return (Integer) SettingsManager.get(SettingsManager.LP_STAR_SHUTTER_SPEED).mValue;
            case 0:
                return (Integer) SettingsManager.get(SettingsManager.LP_TRAFFIC_SHUTTER_SPEED).mValue;
            case 2:
                return (Integer) SettingsManager.get(SettingsManager.LP_LIGHT_SHUTTER_SPEED).mValue;
            case 1:
                return (Integer) SettingsManager.get(SettingsManager.LP_WATER_SHUTTER_SPEED).mValue;
            default:
                return 0;
        }
    }

    /**
     * Returns the map key at the given position, the label paired with the speed
     * getArcLongExposureShutterSpeed returns for the same index.
     */
    public static String getArcLongExposureShutterSpeedText(int speedIndex) {
        Iterator<Map.Entry<String, Long>> extensionDefaultShutterSpeedIterator = null;
        switch ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue) {
            case 1:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_WATER_SHUTTER_MAP.entrySet().iterator();
                break;
            case 2:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_LIGHT_SHUTTER_MAP.entrySet().iterator();
                break;
            case 3:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_STAR_SHUTTER_MAP.entrySet().iterator();
                break;
            case 0:
                extensionDefaultShutterSpeedIterator = SettingsManager.LP_TRAFFIC_SHUTTER_MAP.entrySet().iterator();
                break;
            default:
                extensionDefaultShutterSpeedIterator = null;
        }
        int index = 0;
        // As in getArcLongExposureShutterSpeed, a long exposure type outside 0 to 3 leaves the
        // iterator null and this loop throws.
        while (extensionDefaultShutterSpeedIterator.hasNext()) {
            Map.Entry entry = extensionDefaultShutterSpeedIterator.next();
            if (index == speedIndex) {
                return (String) entry.getKey();
            }
            index++;
        }
        // An index past the end of the map gives an empty label rather than an error.
        return "";
    }

    public static Range getCodecVideoFps(Size size, boolean allow30Fps) {
        Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        Setting videoResolutionSetting = SettingsManager.get(SettingsManager.VIDEO_RESOLUTION);
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        Range<Integer> fpsRange = ((VideoFormat) videoSizeSetting.mValue).mVideoCaptureRate;
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraType);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics
                .SCALER_STREAM_CONFIGURATION_MAP);
        // The codec path never goes above 30 fps even when the sensor supports more for this size.
        int maxFps = Math.min(SettingsManager.getMaxFrameRate(map, size), 30);
        // 24 is the lowest floor unless the codec fps limit feature drops it to 0, which lets
        // lower ranges qualify.
        int minFps = 24;
        // Sizes listed as video resolutions reuse the ranges of their video formats; other sizes
        // fall back to the sensor's auto exposure target ranges.
        if (videoResolutionSetting.getAllowedSupportedValues(cameraType).contains(size)) {
            // With allow30Fps set, the current format's range is kept unchanged for a listed size.
            if (!allow30Fps) {
                for (VideoFormat format : (ArrayList<VideoFormat>) videoSizeSetting.getAllowedSupportedValues(cameraType)) {
                    if (Objects.equals(format.mVideoSize, size)) {
                        fpsRange = format.mVideoCaptureRate;
                        break;
                    }
                }
                if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_CODEC_VIDEO_FPS)) {
                    minFps = 0;
                }
                // Prefer the range with the lowest minimum fps for this size within the limits
                for (VideoFormat format : (List<VideoFormat>) SettingsManager.get(SettingsManager.VIDEO_SIZE)
                        .getSupportedValues(SettingsManager.getCurrentCameraType())) {
                    if (Objects.equals(format.mVideoSize, size)) {
                        Range<Integer> availableFpsRange = format.mVideoCaptureRate;
                        // A range replaces the current one only if its lower bound is smaller, so
                        // [15, 30] wins over [24, 30] when both fit under maxFps.
                        if (availableFpsRange.getUpper() <= maxFps
                                && availableFpsRange.getLower() >= minFps
                                && availableFpsRange.getLower() < fpsRange.getLower()) {
                            fpsRange = availableFpsRange;
                        }
                    }
                }
                return fpsRange;
            }
        } else {
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.LIMIT_CODEC_VIDEO_FPS)) {
                minFps = 0;
            }
            // Starts from a fixed 30 fps range, which is kept if no sensor range fits the limits.
            fpsRange = new Range<>(30, 30);
            Range<Integer>[] availableFpsRanges = characteristics.get(CameraCharacteristics
                    .CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            for (Range<Integer> availableFpsRange : availableFpsRanges) {
                // A candidate is taken if it widens either end, so the result depends on the order
                // of the sensor's ranges; with a 30 fps cap no upper bound can exceed 30.
                if (availableFpsRange.getUpper() <= maxFps
                        && availableFpsRange.getLower() >= minFps
                        && (availableFpsRange.getLower() < fpsRange.getLower()
                        || availableFpsRange.getUpper() > fpsRange.getUpper())) {
                    fpsRange = availableFpsRange;
                }
            }
        }
        return fpsRange;
    }
    public static Size getCodecVideoPortraitSize() {
        Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        VideoFormat currentVideoSize = (VideoFormat) videoSizeSetting.mValue;
        Collection<VideoFormat> sizes = videoSizeSetting.getAllowedSupportedValues(
                SettingsManager.getCurrentCameraType());
        List<VideoFormat> sameAspectVideoSizes = new ArrayList<>();
        // HD sizes are used only when the HD portrait feature is on and portrait video is active;
        // otherwise FHD sizes.
        final List zslSupportedSizes = (!AppFeatures.LazyLoader.INSTANCE.supports
                (AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                || !isPortraitVideoMode()) ? VideoFormat.FHD_SIZES : VideoFormat.HD_SIZES;
        sizes.stream().filter(x -> zslSupportedSizes.contains(x)).forEach(sameAspectVideoSizes::add);
        // Later matches overwrite earlier ones, so the last listed size with the same aspect ratio
        // wins; with no match the current size is returned.
        for (VideoFormat size : sameAspectVideoSizes) {
            if (ExceptionsKt.isSameAspectRatio(ExceptionsKt.getAspectRatio(
                    currentVideoSize.mVideoSize), ExceptionsKt.getAspectRatio(size.mVideoSize))) {
                currentVideoSize = size;
            }
        }
        return currentVideoSize.mVideoSize;
    }

    public static String getAuxPhysicalCameraId() {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        Map physicalCameraMap =
                (Map) SettingsManager.LazyLoader.INSTANCE.
                mPhysicalCameraMap.get(cameraType);
        // Returns the camera id for a null type when the current camera has no physical camera map
        // or no AUX entry.
        CameraType camera = physicalCameraMap != null
                ? (CameraType) physicalCameraMap.get(SettingsManager.PhysicalRole.AUX) : null;
        return SettingsManager.getCameraId(camera);
    }

    public static float getBokehLevel() {
        float value = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_LEVEL).mValue)
                .intValue();
        int bokehState = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue)
                .intValue();
        // Bokeh states 2 and 3 force a level of 0 whatever level is stored.
        if (bokehState == 3 || bokehState == 2) {
            return 0.0f;
        }
        return value;
    }

    public static int get3ALibType(){
        // Falls back to 1 when the feature has no value.
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIB_3A, 1);
    }

    public static CaptureIntent getCaptureIntent() {
        return (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
    }

    public static boolean getAMSDefaultValue() {
        // Only a value of exactly 1 enables it; a missing value reads as -1.
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_MACRO,
                Integer.valueOf(-1))).intValue() == 1;
    }

    public static int getCameraFacing() {
        return ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue();
    }

    public static VideoFormat getCliZoomBlendingVideoSize() {
        // Returns null unless zoom blending video applies to the CLI camera; otherwise the CLI
        // blending camera's stored size, with the current size as fallback.
        if (isZoomBlendingVideoSupported()
                && ZoomHelper.isCliZoomBlendingApplicableToVideoMode()) {
            Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
            return (VideoFormat) (SettingsManager.getCurrentCameraType() == CameraType.CLI_ZOOM_BLENDING ?
                    videoSizeSetting.mValue : videoSizeSetting.mPersistBehavior.load(
                            CameraType.CLI_ZOOM_BLENDING, videoSizeSetting,
                            (VideoFormat) videoSizeSetting.mValue));
        } else {
            return null;
        }
    }
}
