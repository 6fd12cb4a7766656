/*
 * Answers, through static methods, questions about the current camera mode, camera type and
 * settings: whether a mode or feature applies now, and which size, frame rate, key or value to
 * use. Most methods read live state at call time: the MODE setting through getCurrentMode, the
 * capture intent, camera characteristics and vendor keys through CustomKeyHelper, AppFeatures
 * flags and Mcf capability tables. Results change as those settings change, so callers should ask
 * again rather than keep old answers. The no-argument mode checks pass the current mode into int
 * overloads, and the broad checks such as isMcfSupportedMode, isReprocessingAllowedByCurrentMode
 * and isZoomSupported are built from the narrow ones, so editing one mode test changes them too.
 * Two answers are cached: the CLI display presence in sHasCliDisplay and the audio noise
 * cancellation property on its enum entry. The pending media URIs and stashed values are written
 * back through each setting's persist behavior.
 */
package com.motorola.camera.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Display;
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.AppFeatures.Feature;
import com.motorola.camera.AppFeatures.LazyLoader;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CMSConfigs;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.LocationManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelperPredicate;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.cli.util.LidStateHelper;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.provider.photos.AutoEnhanceManager;
import com.motorola.camera.reflect.DisplayFW;
import com.motorola.camera.scenedetection.SceneDetectionManager;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.KeyguardHelper;
import com.motorola.camera.utility.PortraitLensUtil;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import com.motorola.camera.settings.PictureSizeUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.shared.SystemProperty;
import com.motorola.camera.utility.SizeUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that answer questions about the current camera mode and settings:
 * mode checks, zoom range limits, long exposure shutter speeds and codec video frame rates.
 *
 * Helper to do the camera settings related stuff
 *
 * This helper class contains methods that manipulate SettingsManager's data.
 */
// Static checks that test the current camera, mode and setting state and report booleans.
// Static camera-settings predicates that answer whether a feature, mode or camera
// capability applies now.
public abstract class SettingsHelper {

    /**
     * Cached answer of hasCliDisplay. It stays null until the first call computes it, and after
     * that the display list is not queried again unless something sets the field back to null.
     */
    public static Boolean sHasCliDisplay;
    /**
     * The byte that isMetaDataTrue and isMtkIsp6S3ALib compare vendor key values against. A key
     * that reads 1 counts as true; any other value, or a missing key, counts as false.
     */
    public static final Byte TRUE_BYTE = (byte) 1;
    public static final Byte ULTRA_HDR_BYTE = (byte) 2;

    /**
     * Each no-argument check in this group reads the MODE setting through getCurrentMode and
     * passes it to the int overload of the same name, so both forms apply the same mode numbers.
     */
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
        // Also passes the CAMERA_FACING setting, because the int overload accepts HDR10 video only
        // for the back lens.
        return isVideoHDR10Mode(getCurrentMode(), getCameraFacing());
    }

    /**
     * Codec video covers the spot color video test, the face beauty video test (which also reads
     * the beauty settings), the portrait video test and mode 44, the mode isCUDVideoMode checks.
     * Adding a mode here also changes isAnyVideoMode, isCodecVideoFamilyMode and
     * isQcomRecorderMirror.
     */
    public static boolean isCodecVideoMode(int mode) {
        return isSpotColorVideoMode(mode) || isFaceBeautyVideoMode(mode)
                || mode == 44 || isPortraitVideoMode(mode);
    }

    /**
     * Mode 41 is the photo side, the one isDualCapturePhotoMode checks; the video side is
     * delegated so that both tests use one definition of the video mode.
     */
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
        // Both mode 18 (isSingleBokehMode) and mode 6 (isDepthMode) count as portrait, so features
        // gated on isPortraitMode apply to either.
        return mode == 18 || mode == 6;
    }

    /**
     * True only for mode 1 with beauty state 2, or with state 1 and a level above 0; for example
     * state 1 with level 0 gives false. The mode is the argument, but the state and level always
     * come from the live settings, and both are read and unboxed before the mode is tested.
     */
    public static boolean isFaceBeautyVideoMode(int mode) {
        int faceBeautyLevel = (Integer) SettingsManager.get(
                SettingsManager.FACE_BEAUTY_LEVEL).mValue;
        int faceBeautyState = (Integer) SettingsManager.get(
                SettingsManager.FACE_BEAUTY).mValue;
        return mode == 1
                && (faceBeautyState == 2
                || (faceBeautyState == 1
                && faceBeautyLevel > 0));
    }

    /**
     * Covers the three modes that isDocScanMode (39), isSlideScanMode (40) and isAdobeScanMode
     * (51) test one by one.
     */
    public static boolean isScanMode(int mode) {
        return mode == 39
                || mode == 40
                || mode == 51;
    }

    public static boolean isHwQcfa() {
        return isHwQcfa(SettingsManager.getCurrentCameraId());
    }

    /**
     * The remosaic phase is read from a vendor key on the given camera; any positive phase counts
     * as hardware remosaic. Missing characteristics, a missing key or a phase of 0 all give false.
     */
    public static boolean isHwQcfa(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        if (characteristics != null) {
            Integer phase;
            phase = (Integer) CustomKeyHelper.QCFA_V2_HW_REMOSAIC_KEY.getValue(characteristics, cameraId);
            if (phase != null && phase > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside service mode, mode 48 always counts, while mode 0 counts only while motion capture
     * is off: && binds tighter than ||, so the motion capture test applies to mode 0 alone.
     */
    public static boolean isPhotoFilterMode(int mode) {
        return !isServiceMode() && (mode == 0
                && !(Boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue
                || mode == 48);
    }

    /**
     * All four must hold: HDR10 or HDR10+ support (whose checks already rule out desktop and video
     * service mode), mode 1, the back lens, and the VIDEO_HDR10 toggle.
     */
    public static boolean isVideoHDR10Mode(int mode, int cameraFacing) {
        return isVideoHDR10OrHDR10PlusSupported()
                && (mode == 1)
                && cameraFacing == CameraCharacteristics.LENS_FACING_BACK
                && (Boolean) SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue;
    }

    /**
     * Unlike the int overload, this one reads the VIDEO_PORTRAIT value stored for the given camera
     * type, with false when nothing is stored, instead of the live value. It ignores the portrait
     * level, and its mode test still uses the current mode.
     */
    public static boolean isPortraitVideoMode(CameraType cameraType) {
        Setting portraitSetting = SettingsManager.get(SettingsManager.VIDEO_PORTRAIT);
        return isPortraitVideoSupported() && isVideoMode() &&
                (Boolean) portraitSetting.mPersistBehavior.load(cameraType, portraitSetting, Boolean.FALSE);
    }

    /**
     * The toggle alone is not enough: a level of 0 also means no portrait video, so the toggle on
     * with level 0.0 gives false. Portrait support is checked for the current camera.
     */
    public static boolean isPortraitVideoMode(int mode) {
        return mode == 1
                && isPortraitVideoSupported()
                && (Boolean) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue
                && (Float) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT_LEVEL).mValue > 0;
    }

    /**
     * On a device with the small CLI flag, a CLI camera never gets portrait video. Otherwise the
     * HD or plain feature qualifies any camera and the CLI feature qualifies only a CLI camera;
     * desktop and service mode rule it out in every case.
     */
    public static boolean isPortraitVideoSupported(boolean isCliCamera) {
        return (!isCliCamera || !FeaturesUtil.SUPPORT_SMALL_CLI) &&
                (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT)
                || (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_CLI)
                && isCliCamera))
                && !CameraApp.sInstance.mDesktopMode
                && !isServiceMode();
    }

    /**
     * Same rules as the boolean overload, but the CLI choice comes from the current camera. The
     * ternary binds as cond ? A : (B || C), so a current CLI camera needs the CLI feature alone
     * and any other camera needs the HD or plain feature. This form does not test the small CLI
     * flag.
     */
    public static boolean isPortraitVideoSupported() {
        return !CameraApp.sInstance.mDesktopMode
                && !isServiceMode()
                && (SettingsManager.isCurrentCliCamera() ?
                        AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_CLI)
                        : AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                        || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT));
    }

    /**
     * Scene detection support is always judged on the BACK_MAIN sensor here, whatever camera is
     * current.
     */
    public static boolean isSceneDetectionSupported(boolean isCliDisplay) {
        return isSceneDetectionSupported(CameraType.BACK_MAIN, isCliDisplay);
    }

    /**
     * Needs the MCF sensor of the given camera and display to list either AI scene detection modes
     * or smart mode suggestion. Desktop mode, service mode and enabled motion capture rule it out
     * first. Each capability lookup is guarded by Mcf.isInitialized.
     */
    public static boolean isSceneDetectionSupported(CameraType cameraType, boolean isCliDisplay) {
        return !CameraApp.sInstance.mDesktopMode && !isServiceMode()
                && !isEnableMotionCapture()
                && ((Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager
                        .getMcfSensorName(cameraType, isCliDisplay),
                        Mcf.AVAILABLE_AI_SCENE_DETECT_MODES) != null)
                || (Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager
                        .getMcfSensorName(cameraType, isCliDisplay),
                        Mcf.AVAILABLE_SMART_MODE_SUGGESTION) != null));
    }

    public static boolean isZoomRangeLimited() {
        VideoFormat videoSize = null;
        // Picks the video size to judge. A CLI camera with zoom blending for video uses the CLI
        // blending size. A camera that is not back-facing uses its own live VIDEO_SIZE. A back
        // camera uses the zoom blending camera's size: live when that camera is current, stored
        // otherwise. A back camera without blending video support leaves videoSize null, so only
        // the picture branch below can report a limit.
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
        // The picture size is the one stored for BACK_MAIN, falling back to the live value,
        // because the Size overload compares against the back main QCFA sizes.
        Setting photoPictureSize = SettingsManager.get(SettingsManager.PICTURE_SIZE);
        Size pictureSize = (Size) photoPictureSize.mPersistBehavior.load(CameraType.BACK_MAIN,
                photoPictureSize, (Size) photoPictureSize.mValue);
        // Video-type modes are judged by the video size. Zoom-blending photo modes are judged by
        // the picture size, and codec video and video family modes are kept out of that branch.
        return (isCurrentVideoTypeMode() && (videoSize != null && isZoomRangeLimited(videoSize)))
                || (ZoomHelper.isZoomBlendingSupportedMode()
                        && !isCurrentVideoFamilyMode() && !isCodecVideoMode()
                        && isZoomRangeLimited(pictureSize));
    }

    public static boolean isZoomRangeLimited(Size size) {
        // Only the QCFA high resolution sizes of the back main camera limit the zoom range
        if (isQcfaUpscaleOnlyInBackMain() && SettingsManager.isCurrentBackFacing()) {
            // A null list, as from a camera without the QCFA size keys, means no limit.
            ArrayList highResolutionSizes = getQcfaHighResolutionSizes(SettingsManager.getBackMainCamera());
            if (highResolutionSizes != null) {
                // Size equality needs the exact width and height, so a size with the same area but
                // a different shape does not limit zoom.
                return highResolutionSizes.contains(size);
            }
        }
        return false;
    }

    /**
     * Zoom is limited when the frame rate is above 30 outside timelapse, or when the format's area
     * is larger than the blending ceiling. The ceiling is UHD_4K when the zoom blending camera
     * reports 4K30 support (key value 1), otherwise FHD. So without that key, any format larger in
     * area than FHD is limited even at 30 fps.
     */
    public static boolean isZoomRangeLimited(VideoFormat videoFormat) {
        boolean isZsl = isZoomBlendingVideoSupported() && SettingsManager.hasBackZoomBlendingCamera();
        // The key is read only when blending video is supported and a blending camera exists;
        // otherwise the value stays null and the FHD ceiling applies.
        Integer videoBlendingFps = isZsl ? (Integer) SettingsManager.getCameraCharacteristic(
                SettingsManager.getCameraId(CameraType.ZOOM_BLENDING),
                CustomKeyHelper.VIDEO_SAT_4K30FPS_SUPPORT_KEY) : null;
        boolean supports4K = videoBlendingFps != null && videoBlendingFps == 1;
        Size maxResolution = supports4K? VideoFormat.UHD_4K : VideoFormat.FHD;
        return isZoomRangeLimitedDueToFrameRate(videoFormat)
                || videoFormat.getArea() > maxResolution.getWidth() * maxResolution.getHeight();
    }

    /**
     * Returns true only for the one configuration IHC stabilization accepts: back-wide IHC
     * support, video mode, night vision, HDR10, portrait video and focus tracking all off, FHD
     * resolution, 30 fps and the HD widescreen ratio. Any other resolution, rate or ratio gives
     * false.
     */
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

    /**
     * Turns the stored slider index into a duration by walking the shutter map of the current long
     * exposure type in its iteration order, so that order fixes what each index means. For example
     * index 2 returns the value of the third entry. An index past the end of the map returns 3000.
     */
    public static long getArcLongExposureShutterSpeed() {
        int speedIndex = getArcLongExposureShutterSpeedIndex();
        Iterator<Map.Entry<String, Long>> extensionDefaultShutterSpeedIterator = null;

        // Each of the types 0 to 3 has its own map; getArcLongExposureShutterSpeedIndex reads the
        // index from the matching LP_*_SHUTTER_SPEED setting, so the two switches must list the
        // same types.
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
        while (extensionDefaultShutterSpeedIterator.hasNext()) {
            Map.Entry entry = extensionDefaultShutterSpeedIterator.next();
            if (index == speedIndex) {
                return (Long) entry.getValue();
            }
            index++;
        }
        return 3000L;
    }

    /**
     * Reads the stored slider position for the current long exposure type. An unknown type gives
     * index 0.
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
     * Same walk as getArcLongExposureShutterSpeed, but it returns the entry's key, the label for
     * that slider position. An index beyond the map gives an empty string.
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
        while (extensionDefaultShutterSpeedIterator.hasNext()) {
            Map.Entry entry = extensionDefaultShutterSpeedIterator.next();
            if (index == speedIndex) {
                return (String) entry.getKey();
            }
            index++;
        }
        return "";
    }

    public static Range getCodecVideoFps(Size size, boolean allow30Fps) {
        Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        Setting videoResolutionSetting = SettingsManager.get(SettingsManager.VIDEO_RESOLUTION);
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        // Starts from the current video format's range. It is returned unchanged when the size is
        // one the resolution setting allows and allow30Fps is true, because that path skips both
        // search blocks.
        Range<Integer> fpsRange = ((VideoFormat) videoSizeSetting.mValue).mVideoCaptureRate;
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraType);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics
                .SCALER_STREAM_CONFIGURATION_MAP);
        // Upper bound for any chosen range: the lesser of the sensor's maximum rate for this size
        // in the stream map and 30.
        int maxFps = Math.min(SettingsManager.getMaxFrameRate(map, size), 30);
        // Chosen ranges must start at 24 fps or higher, unless LIMIT_CODEC_VIDEO_FPS lowers this
        // floor to 0 in the branch taken.
        int minFps = 24;
        // Sizes the resolution setting allows take their ranges from VIDEO_SIZE formats; any other
        // size falls back to the camera's AE target fps ranges.
        if (videoResolutionSetting.getAllowedSupportedValues(cameraType).contains(size)) {
            if (!allow30Fps) {
                // First takes the range of the first allowed format with exactly this size, so the
                // search below starts from that size's own range rather than the current format's.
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
                        // A candidate wins only with a strictly lower minimum inside the bounds.
                        // For example, starting from [30,30] with maxFps 30 and floor 24, [24,30]
                        // replaces it, but [15,30] does so only when the floor is 0.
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
            // Starts from [30,30]. Any AE range inside [minFps, maxFps] that starts lower or ends
            // higher than the current choice replaces it, so the array order matters. For example,
            // with floor 0, [15,15] replaces [30,30], and a later [24,30] replaces that because
            // its upper end 30 is above 15.
            fpsRange = new Range<>(30, 30);
            Range<Integer>[] availableFpsRanges = characteristics.get(CameraCharacteristics
                    .CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            for (Range<Integer> availableFpsRange : availableFpsRanges) {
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
        // The HD list is used only when the HD portrait feature is supported and portrait video
        // mode is active; in every other case the FHD list is used.
        final List zslSupportedSizes = (!AppFeatures.LazyLoader.INSTANCE.supports
                (AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                || !isPortraitVideoMode()) ? VideoFormat.FHD_SIZES : VideoFormat.HD_SIZES;
        sizes.stream().filter(x -> zslSupportedSizes.contains(x)).forEach(sameAspectVideoSizes::add);
        // Each aspect-ratio match replaces currentVideoSize, and the next comparison uses the
        // ratio of that match. So the last matching allowed size wins, and with no match the
        // current size itself is returned.
        for (VideoFormat size : sameAspectVideoSizes) {
            if (SizeUtility.isSameAspectRatio(SizeUtility.getAspectRatio(
                    currentVideoSize.mVideoSize), SizeUtility.getAspectRatio(size.mVideoSize))) {
                currentVideoSize = size;
            }
        }
        return currentVideoSize.mVideoSize;
    }

    /**
     * Looks up the AUX physical role for the current logical camera type. A type without a
     * physical map, or a map without AUX, passes a null type to getCameraId.
     */
    public static String getAuxPhysicalCameraId() {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        Map physicalCameraMap =
                (Map) SettingsManager.LazyLoader.INSTANCE.
                mPhysicalCameraMap.get(cameraType);
        CameraType camera = physicalCameraMap != null
                ? (CameraType) physicalCameraMap.get(SettingsManager.PhysicalRole.AUX) : null;
        return SettingsManager.getCameraId(camera);
    }

    /**
     * Returns RTBOKEH_LEVEL as a float, but 0 while the bokeh state is 2 or 3, so callers see no
     * level in those states.
     */
    public static float getBokehLevel() {
        float value = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_LEVEL).mValue)
                .intValue();
        int bokehState = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue)
                .intValue();
        if (bokehState == 3 || bokehState == 2) {
            return 0.0f;
        }
        return value;
    }

    /**
     * The LIB_3A feature value, 1 when unset; isMtkIsp6S3ALib compares it with 3.
     */
    public static int get3ALibType(){
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIB_3A, 1);
    }

    public static CaptureIntent getCaptureIntent() {
        return (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
    }

    /**
     * True only when the AUTO_MACRO feature value is exactly 1; the unset default -1 and 0 both
     * give false.
     */
    public static boolean getAMSDefaultValue() {
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_MACRO,
                Integer.valueOf(-1))).intValue() == 1;
    }

    public static int getCameraFacing() {
        return ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue();
    }

    /**
     * When CLI_ZOOM_BLENDING is the current camera, its live size is used; otherwise the size
     * stored for that camera, falling back to the live size of the current camera. The result is
     * null when blending video does not apply to the CLI camera.
     */
    public static VideoFormat getCliZoomBlendingVideoSize() {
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

    /**
     * Get the hardware level of the camera
     */
    public static int getHardwareLevel() {
        // Read from the current camera; isVideoSnapshotSupportedForCurrentMode compares the result
        // with 2, which is INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY.
        return SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    }

    /**
     * Returns FHD only when the current camera allows an FHD VIDEO_SIZE and the display's real
     * width reaches FHD's height; otherwise HD. A display whose width is below FHD's height gets
     * HD even when FHD is allowed.
     */
    public static Size getCodecVideoSize() {
        Point displaySize = DisplayMetricsHelper.getMainDisplayRealSize();
        boolean isFhdSupported = false;
        for (Object videoFormat : SettingsManager.get(SettingsManager.VIDEO_SIZE)
                .getAllowedSupportedValues(SettingsManager.getCurrentCameraType())) {
            if (Objects.equals(((VideoFormat) videoFormat).mVideoSize, VideoFormat.FHD)) {
                isFhdSupported = true;
                break;
            }
        }
        if (displaySize.x < VideoFormat.FHD.getHeight() || !isFhdSupported) {
            return VideoFormat.HD;
        } else {
            return VideoFormat.FHD;
        }
    }

    /**
     * Get dual camera mode by current camera mode.
     */
    public static int getDualCameraModeByMode(int mode) {
        // Modes 6 and 16 map to a dual camera mode that depends on the hardware: with a back slave
        // camera, 2 or 4 (the values isDualDepthMode tests); without one, 7 or 8
        // (isDualLogicalDepthMode). Every other mode gives 0.
        switch (mode) {
            case 6:
                return SettingsManager.hasBackSlaveCamera() ? 2 : 7;
            case 16:
                return SettingsManager.hasBackSlaveCamera() ? 4 : 8;
        }
        return 0;
    }

    /**
     * Dual camera mode for a mode opened on the given display. The cover (CLI) display runs a
     * single camera, so it gets 0 (no dual mode) for every mode.
     */
    public static int getDualCameraModeByMode(int mode, boolean cliDisplay) {
        return cliDisplay ? 0 : getDualCameraModeByMode(mode);
    }

    /**
     * Get dual capture sensor combination
     * @return null if not configured.
     */
    public static HashMap<Integer, String> getDualCaptureSensorCombination() {
        // Each array entry is a "key:value" string. The part before the first colon is parsed as
        // the int key and the second field is the value; for example "0:abc" maps 0 to "abc". A
        // repeated key keeps the last value. A missing array gives null rather than an empty map.
        JSONArray list = AppFeatures.LazyLoader.INSTANCE.getArray(
                AppFeatures.Feature.DUAL_CAPTURE_SENSOR_COMBINATION);
        if (list == null) {
            return null;
        }
        HashMap<Integer, String> hashMap = new HashMap<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                final String[] mapping = list.getString(i).split(":");
                hashMap.put(Integer.parseInt(mapping[0]), mapping[1]);
            }
        } catch (JSONException e) {
            // A JSON error stops the loop; it is logged and the entries parsed before it are still
            // returned.
            Log.e("SettingsHelper", e.getMessage(), e);
        }
        return hashMap;
    }

    /** Get the tapped doc points */
    public static ArrayList<Integer> getDocPoints() {
        // Returns the allowed points flattened as x, y pairs; for example points (10,20) and
        // (30,40) give [10, 20, 30, 40]. The current value's x acts as a flag: 0 or negative means
        // no points are tapped, and an empty list comes back.
        ArrayList<Integer> pointList = new ArrayList<>();
        Setting setting = SettingsManager.get(SettingsManager.DOC_POINTS);
        if (!(((Point) setting.mValue).x > 0)) {
            return pointList;
        }
        List<Point> allowed = (List<Point>) setting.getAllowedValues();
        for (Point point : allowed) {
            pointList.add(point.x);
            pointList.add(point.y);
        }
        return pointList;
    }

    /**
     * Get initial preview max count for FPS measurement if debug option is
     * enabled.
     */
    public static int getInitialPreviewMaxCount() {
        // 0 unless the KPI debug flag is on; only then is the debug setting read.
        return Util.KPI_DEBUG ? ((Integer) SettingsManager.get(
                SettingsManager.DEBUG_INITIAL_PREVIEW_MAX_COUNT).mValue)
                .intValue() : 0;
    }

    /** A util to get current mode */
    public static int getCurrentMode() {
        // Every mode check in this class reads the mode through here, so they all report the mode
        // at the moment of the call.
        return (Integer) SettingsManager.get(
                SettingsManager.MODE).mValue;
    }

    /**
     * Get jpeg thumbnail size.
     * @return the first available thumbnail size that matches the aspect ratio
     *         of the current picture or video snapshot size, else the first
     *         available one.
     */
    public static Size getJpegThumbnailSize() {
        Size size;
        int mode = getCurrentMode();
        // Video-type modes take the reference from the snapshot size for the current video size,
        // while other modes use PICTURE_SIZE.
        if (isVideoTypeMode(mode)) {
            VideoFormat videoSize = ((VideoFormat) SettingsManager.get(
                    SettingsManager.VIDEO_SIZE).mValue);
            size = VideoHelper.getSnapshotSize(videoSize.mVideoSize,
                    SettingsManager.getCurrentCameraType());
        } else {
            size = ((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue);
        }

            //Get Available thumbnail sizes from camera characteristics.
        Size[] sizes = SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);

        // The reference ratio is snapped to a supported ratio first, so a picture size slightly
        // off a standard ratio still matches thumbnails of that ratio.
        float aspectRatio = PreviewSize.getSupportedAspectRatio(size).getTrueAspectRatio();

        for (Size thumbnailSize : sizes) {
            // Skips entries with a zero side; the camera2 thumbnail size list includes 0x0 to mean
            // no thumbnail.
            if (thumbnailSize.getWidth() != 0 && thumbnailSize.getHeight() != 0
                    && SizeUtility.isSameAspectRatio(
                    new PreviewSize(thumbnailSize).getTrueAspectRatio(), aspectRatio)) {
                return thumbnailSize;
            }
        }

        // With no ratio match, the first listed size is used.
        return sizes[0];
    }

    /**
     * Get limited size for EIS and LDC
     * @param maxSize, max preview width * height for EIS or LDC.
     * @param sizes, candidate sizes.
     * @return limited size
     */
    public static Size getLimitedSize(int maxSize, List<Size> sizes) {
        // Picks the widest standard-ratio candidate whose pixel count is strictly below maxSize,
        // starting from DEFAULT_SIZE; a candidate must also be wider than the current choice. For
        // example, with maxSize 8,000,000, 3264x2448 (7,990,272) can be taken but 4000x3000
        // (12,000,000) cannot. A null list, or no fitting candidate, returns DEFAULT_SIZE.
        Size size = SettingsManager.DEFAULT_SIZE;
        if (sizes != null) {
            for (Size s : sizes) {
                if (!PreviewSize.isAspectRatio(new PreviewSize(s),
                        PreviewSize.AspectRatio.STANDARD
                )) {
                    continue;
                }
                if ((s.getWidth() > size.getWidth()) && (s.getWidth()
                        * s.getHeight() < maxSize)) {
                    size = s;
                }
            }
        }
        return size;
    }

    /**
     * Get supported photo size list of high resolution mode
     */
    public static ArrayList<Size> getPhotoModeHighResSizes(String cameraId) {
        // A disabled smart high res feature or a missing key gives null. The key holds sizes as a
        // flat int array of width, height pairs: {8000, 6000, 4000, 3000} becomes 8000x6000 and
        // 4000x3000. An odd trailing value is dropped by the integer division.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_SMART_HIGH_RES)) {
            return null;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.QCFA_PHOTO_MODE_HIGH_RES_SIZES_KEY.getValue(characteristics,
                cameraId);
        if (sizes == null) {
            return null;
        }
        ArrayList<Size> supportedList = new ArrayList<>();
            for (int i = 0; i < sizes.length / 2; i++) {
                supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Same pair decoding as getPhotoModeHighResSizes, for the upscale size key. A null camera id
     * or a missing key gives null.
     */
    public static ArrayList<Size> getPhotoScaleSizes(String cameraId) {
        if (cameraId == null) {
            return null;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.PHOTO_UPSCALE_SIZES_KEY.getValue(characteristics, cameraId);
        if (sizes == null) {
            return null;
        }
        ArrayList<Size> supportedList = new ArrayList<>();
        for (int i = 0; i < sizes.length / 2; i++) {
            supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Get supported binning size.
     */
    public static Size getQcfaBinningSize(String cameraId) {
        // Tries three sources in order and the first present one wins: the first upscale size,
        // then the binning size key, then the remosaic maximum input/output size key. Returns null
        // when none is present.
        ArrayList<Size> photoScaleSizes = getPhotoScaleSizes(cameraId);
        if (photoScaleSizes != null && !photoScaleSizes.isEmpty()) {
            return photoScaleSizes.get(0);
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = CustomKeyHelper.QCFA_BINNING_SIZE_KEY.getValue(characteristics, cameraId);
        if (sizes != null) {
            return new Size(sizes[0], sizes[1]);
        }
        characteristics = SettingsManager.getCharacteristics(cameraId);
        sizes = CustomKeyHelper.QCFA_V2_MAX_INPUT_OUTPUT_SIZE_KEY.getValue(
                characteristics, cameraId);
        return sizes != null ? new Size(sizes[0], sizes[1]) : null;
    }

    /**
     * Get supported QCFA high resolution size list
     */
    public static ArrayList<Size> getQcfaHighResolutionSizes(String cameraId) {
        // Hardware remosaic sensors publish their list under the V2 key and other sensors under
        // the first key; pairs decode as in getPhotoModeHighResSizes, and a missing key gives
        // null.
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        int[] sizes = isHwQcfa(cameraId)
                ? CustomKeyHelper.QCFA_V2_HIGH_RESOLUTION_SIZES_KEY
                .getValue(characteristics, cameraId)
                : CustomKeyHelper.QCFA_HIGH_RESOLUTION_SIZES_KEY
                        .getValue(characteristics, cameraId);
        if (sizes == null) {
            return null;
        }

        ArrayList<Size> supportedList = new ArrayList<>();
            for (int i = 0; i < sizes.length / 2; i++) {
                supportedList.add(new Size(sizes[2 * i], sizes[2 * i + 1]));
        }
        return supportedList;
    }

    /**
     * Get image format for QCFA raw capture mode
     */
    public static int getQcfaRawImageFormat() {
        /*
         * Check if its legacy qcfa or new qcfa?
         * And return Raw10 if its old qcfa otherwise we return raw sensor
         * for new qcfa.
         */
        String cameraId = SettingsManager.getCurrentCameraId();
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);

        boolean isLegacyQcfa = false;
        if (characteristics != null) {
            Integer mQcfaValue = CustomKeyHelper.QCFA_VENDOR_KEY.getValue(characteristics,
                                                                            cameraId);
            // Vendor key value of "1" identifies its a legacy Qcfa for sensor drivers.
            isLegacyQcfa = mQcfaValue != null && mQcfaValue == 1;
        }

        // RAW10 only for a legacy QCFA sensor; missing characteristics or a missing key give
        // RAW_SENSOR.
        return isLegacyQcfa ? ImageFormat.RAW10 : ImageFormat.RAW_SENSOR;
    }

    /** Return the dimension of a qcfa format */
    public static Size getQcfaSize(String cameraId) {
        // The full remosaic dimension, read from the V2 key on hardware remosaic sensors. The
        // first two ints are width and height; a missing key gives null.
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        // Get qcfa full size
        int[] sizes = isHwQcfa(cameraId)
                ? CustomKeyHelper.QCFA_V2_DIMENSION_KEY
                .getValue(characteristics, cameraId)
                : CustomKeyHelper.QCFA_DIMENSION_KEY.getValue(characteristics, cameraId);
        return sizes != null ? new Size(sizes[0], sizes[1]) : null;
    }

    /**
     * Get PIP zoom ratio
     */
    public static int getPipZoomRatio() {
        Integer zoomRatio = SettingsManager
                .getCameraCharacteristic(CustomKeyHelper.MOT_PIP_ZOOM_RATIO_KEY);
        if (zoomRatio != null) {
            return zoomRatio;
        }
        // Default to 6
        return 6;
    }

    /**
     * Get the default portrait lens option from the configured focal length.
     */
    public static PortraitLensUtil.FocalSegment getPortraitLensDefaultOption() {
        // Maps the configured focal length to a lens option. 24, 35 and 85 each have their own
        // option; any other value, including the unset default 0, gives STANDARD.
        int focalLength = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.PORTRAIT_LENS_DEFAULT_OPTION, 0);
        switch (focalLength) {
            case 24:
                return PortraitLensUtil.FocalSegment.ORIGINAL;
            case 35:
                return PortraitLensUtil.FocalSegment.WIDE;
            case 85:
                return PortraitLensUtil.FocalSegment.CLOSE_UP;
            default:
                return PortraitLensUtil.FocalSegment.STANDARD;
        }
    }

    /** @return {@link Scene} setting, chosen by the ordinal of the scene type */
    public static SettingsManager.Key getSceneOptInKey(Scene scene) {
        // A null scene, or a scene type without a suggestion, maps to the NONE key, so the result
        // is never null. The switch works on the enum ordinal, so reordering that enum would
        // change which key each scene gets.
        SettingsManager.Key sceneKey;
        if (scene == null) {
            sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NONE;
        } else {
            switch (scene.getSceneType().ordinal()) {
                case 7:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_PORTRAIT;
                    break;
                case 16:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_GROUPSHOT;
                    break;
                case 8:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NIGHT;
                    break;
                case 13:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_MACRO;
                    break;
                case 15:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_PHOTO;
                    break;
                default:
                    sceneKey = SettingsManager.AI_SCENE_SUGGESTION_NONE;
            }
        }
        return sceneKey;
    }

    /** @return {@link Scene} setting, chosen by the ordinal of the scene type */
    public static SettingsManager.Key getSceneAdjustmentSetting(Scene scene) {
        // The scene must be non-null. Unlike getSceneOptInKey, this returns null for scene types
        // without an adjustment, and isCurrentSceneAdjustmentStatusEnabled passes the result
        // straight to SettingsManager.get. Ordinals 13 and 15 share the macro adjustment key, and
        // 16 reuses the group shot suggestion key.
        SettingsManager.Key sceneSettingKey = null;
        switch (scene.getSceneType().ordinal()) {
            case 1:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FOOD;
                break;
            case 2:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TEXT;
                break;
            case 3:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_PET_STILL;
                break;
            case 4:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_PET_MOTION;
                break;
            case 5:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_STILL;
                break;
            case 6:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_TODDLER_MOTION;
                break;
            case 10:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_SUNSET_SUNRISE;
                break;
            case 14:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_BLUESKY;
                break;
            case 11:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MOON;
                break;
            case 9:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_HOLIDAY_LIGHTS;
                break;
            case 12:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FIREWORKS;
                break;
            case 19:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_FLOWER;
                break;
            case 20:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_GREENERY;
                break;
            case 16:
                sceneSettingKey = SettingsManager.AI_SCENE_SUGGESTION_GROUPSHOT;
                break;
            case 13:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MACRO;
                break;
            case 15:
                sceneSettingKey = SettingsManager.AI_SCENE_ADJUSTMENT_MACRO;
                break;
            default:
                // Nothing
        }
        return sceneSettingKey;
    }

    /**
     * Get screen brightness adjustment offset.
     */
    public static float getScreenBrightnessAdjustmentOffset() {
        // 0.2 when the feature is unset; a configured 0 turns the brightness bump off in
        // shouldSetupBrightnessBump.
        return (Float) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SCREEN_BRIGHTNESS_ADJUSTMENT_OFFSET, 0.2F);
    }

    /**
     * Get secondary portrait photo size width
     */
    public static int getSecondaryPortraitPhotoSizeWidth() {
        // 0 when unset; needRemoveSecPictureSize treats 0 as no secondary portrait size.
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SEC_PORTRAIT_PHOTO_SIZE_WIDTH, 0);
    }

    /**
     * Get selfie Auto fov switch zoom value.
     */
    public static float getSelfieFovSwitchValue() {
        // A result of 0 means neither value is configured. isSelfieFovSwitchMode needs a positive
        // value, and isGroupSelfieSupported returns false for any positive value.
        float value = (Float) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.SELFIE_FOV_SWITCH, 0.0F);
        if (value == 0.f) {
            /*
             * Try using auto fov switch value if no selfie auto fov switch
             * defined.
             */
            return (Float) AppFeatures.LazyLoader.INSTANCE
                    .getValue(AppFeatures.Feature.AUTO_FOV_SWITCH, 0.0F);
        }
        return value;
    }

    public static Set<String> getPendingMediaUris() {
        // Re-reads the stored array first, so the set reflects what updatePendingMediaUris last
        // wrote. Collecting into a new set collapses duplicate URIs and gives the caller a set it
        // can change.
        Setting setting = SettingsManager.get(SettingsManager.PENDING_MEDIA_URIS);
        setting.mPersistBehavior.performRead(setting);
        return Arrays.stream(((String[]) setting.mValue))
                .collect(Collectors.toSet());
    }

    /**
     * Without a mirror request or CLI mirror support the result is 1000. Otherwise the stored mode
     * is re-read, and a stored 0 also maps to 1000, so callers never get 0.
     */
    public static int getQuickViewDisplayMode(boolean isMirror) {
        if (!isMirror || !SettingsHelper.isCliMirrorSupported()) {
            return 1000;
        }
        Setting setting = SettingsManager.get(SettingsManager.QUICK_VIEW_DISPLAY_MODE);
        setting.mPersistBehavior.performRead(setting);
        int displayMode = (Integer) setting.mValue;
        return (displayMode == 0) ? 1000 : displayMode;
    }

    public static float getMirrorModeMaxZoom() {
        // 3.0 when the CLI mirror max zoom feature is unset.
        return (Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.CLI_MIRROR_MAX_ZOOM, 3.0F);
    }

    public static int getThumbnailJpegQuality() {
        Setting thumbnailQualitySetting = SettingsManager.get(SettingsManager.THUMBNAIL_JPEG_QUALITY);
        return (Integer) thumbnailQualitySetting.mValue;
    }

    public static int getJpegQuality() {
        Setting jpegQualitySetting = SettingsManager.get(SettingsManager.JPEG_QUALITY);
        return (Integer) jpegQualitySetting.mValue;
    }

    /**
     * Null when the logical type has no physical camera map or the map has no MAIN role;
     * getMainPhysicalCameraId passes that null on to getCameraId.
     */
    public static CameraType getMainPhysicalCameraType(CameraType cameraType) {
        Map<SettingsManager.PhysicalRole, CameraType> map;
        map = (Map<SettingsManager.PhysicalRole, CameraType>)
                SettingsManager.LazyLoader.INSTANCE.mPhysicalCameraMap.get(cameraType);
        if (map != null) {
            return map.get(SettingsManager.PhysicalRole.MAIN);
        }
        return null;
    }

    public static String getMainPhysicalCameraId() {
        CameraType cameraType =
                getMainPhysicalCameraType(SettingsManager.getCurrentCameraType());
        return SettingsManager.getCameraId(cameraType);
    }

    public static long getFastCaptureTimeForNVMode() {
        // 0 when unset; isFastCaptureUIForNightVisionMode needs a positive value.
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.FAST_CAPTURE_FOR_NV_MODE, 0)).intValue();
    }

    /**
     * Reads BACK_MAIN whatever camera is current.
     */
    public static int getVideoNVMaxFpsSupported() {
        final CameraType backCameraType = CameraType.BACK_MAIN;
        String backCameraId = SettingsManager.getCameraId(backCameraType);
        final CameraCharacteristics backCameraChars = SettingsManager.
                getCharacteristics(backCameraType);
        Integer maxfps = (Integer) CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_MAX_FPS_KEY.
                getValue(backCameraChars, backCameraId);
        if (maxfps != null)
            return maxfps;
         //If max fps is not set in driver then hardcode default to 30 fps
         return 30;
    }

    public static Object getPersistPictureSize(Setting setting, CameraType cameraType) {
        // In these modes the live picture size is returned, so a size stored by an earlier session
        // of the mode cannot replace it: high-MP remosaic, knife-switch high res, standard aspect
        // ratio modes, RAW file format, and the night or portrait size limits.
        if (isHighMPRemosaicFamilyMode()
                || isHighResInPhotoModeEnabledForKnifeSwitchCase()
                || isStandardAspectRatioMode(getCurrentMode(), cameraType, false)
                || isFileFormatRaw()
                || shouldLimitNightSize() || shouldLimitPortraitSize())
                return setting.mValue;

        // Otherwise the size stored for the camera type wins, then the live value, and the
        // setting's default only when the load itself gives null.
        Object value = setting.mPersistBehavior.load(cameraType, setting, setting.mValue);
        return value != null ? value : setting.mDefaultValue;
    }

    public static Size getYuvImageSize(CameraType type, boolean forOutput) {
        Size[] outputSizes;
        // Builds a candidate list, narrows it by aspect ratio when configured, then returns early
        // for size limits and QCFA capture, and finally applies the remosaic and binning rules.
        // The order of these steps decides which rule wins.
        if (forOutput) {
            List logicalZoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
            // Cameras configured for high resolution output take every YUV_420_888 size from the
            // stream map; other cameras take the OUTPUT_YUV_SIZE setting's list. Input sizes
            // always come from INPUT_YUV_SIZE.
            if (JsonConfig.mDeviceConfigHolder.mUseHighResolutionOutput[JsonConfig.getJsonIndex(type)]) {
                // 35 == ImageFormat.YUV_420_888
                outputSizes = SettingsManager.getOutputSizes(35, type);
            } else {
                outputSizes = (Size[]) SettingsManager.get(SettingsManager.OUTPUT_YUV_SIZE).getSupportedValues(type)
                        .toArray(new Size[0]);
            }
        } else {
            outputSizes = (Size[]) SettingsManager.get(SettingsManager.INPUT_YUV_SIZE).getSupportedValues(type)
                    .toArray(new Size[0]);
        }
        Size maxSize = null;
        // No candidates gives null before any aspect, limit or QCFA logic runs.
        if (outputSizes == null || outputSizes.length == 0) {
            return null;
        }
        AppFeatures features = AppFeatures.LazyLoader.INSTANCE;
        // With SENSOR_RATIO_SAME_TO_PREVIEW, candidates are narrowed to the preview's aspect
        // ratio. On a CLI camera with a positive square override and a square picture size, they
        // are narrowed to the picture's ratio instead.
        if (features.supports(AppFeatures.Feature.SENSOR_RATIO_SAME_TO_PREVIEW)) {
            PreviewSize referenceSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
            float trueAspectRatio = referenceSize.getTrueAspectRatio();
            float cliSquareOverride = SettingsManager.isCliCameraType(SettingsManager.getCurrentCameraType())
                    ? ((Float) features.getValue(AppFeatures.Feature.CLI_SQUARE_ASPECT_RATIO_OVERRIDE,
                    Float.valueOf(-1.0F))).floatValue() : -1.0F;
            PreviewSize pictureSize = new PreviewSize((Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue);
            if (cliSquareOverride > 0.0F && SizeUtility.isSameAspectRatio(pictureSize.getTrueAspectRatio(),
                    PreviewSize.AspectRatio.SQUARE.getAspectRatio())) {
                trueAspectRatio = pictureSize.getTrueAspectRatio();
                referenceSize = pictureSize;
            }
            ArrayList<Size> matchingSizes = new ArrayList<>();
            // referenceSize is reused as scratch: its width and height are overwritten with each
            // candidate so its ratio can be computed, so after the loop it no longer holds the
            // preview or picture size.
            for (Size candidate : outputSizes) {
                referenceSize.width = candidate.getWidth();
                referenceSize.height = candidate.getHeight();
                if (SizeUtility.isSameAspectRatio(trueAspectRatio, referenceSize.getTrueAspectRatio())) {
                    matchingSizes.add(candidate);
                }
            }
            Size[] sizes;
            if (matchingSizes.size() > 0) {
                // Matches are further filtered by VideoHelperPredicate(9). If nothing passes, the
                // unfiltered candidate list is kept rather than emptied.
                sizes = (Size[]) matchingSizes.stream().filter(new VideoHelperPredicate(9))
                        .toArray(Size[]::new);
            } else {
                sizes = null;
            }
            if (sizes != null && sizes.length != 0) {
                outputSizes = sizes;
            }
        }
        // The night and portrait limits take precedence over all QCFA logic and choose from the
        // whole candidate list. The feature values are megapixels with a default of 8, so 8
        // becomes a limit of 8,000,000 pixels.
        if (shouldLimitNightSize()) {
            List sizeList = Arrays.asList(outputSizes);
            return getLimitedSize(((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_NIGHT_SIZE,
                    8)).intValue() * 1000000, sizeList);
        }
        if (shouldLimitPortraitSize()) {
            List sizeList = Arrays.asList(outputSizes);
            return getLimitedSize(((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE,
                    8)).intValue() * 1000000, sizeList);
        }
        // While a QCFA capture session is running, the full remosaic dimension is returned
        // directly.
        if (isQcfaCaptureOngoing()) {
            return getQcfaSize(SettingsManager.getCurrentCameraId());
        }
        // Without binning, and unless a hardware remosaic QCFA mode is active, the first candidate
        // is the answer.
        if (!isBinningMode() && (!isQcfaMode() || !isHwQcfa())) {
            return outputSizes[0];
        }
        String currentCameraId = SettingsManager.getCurrentCameraId();
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(currentCameraId);
        // The remosaic maximum input/output size bounds the candidates in the steps below.
        int[] maxInputOutputSize = (int[]) CustomKeyHelper.QCFA_V2_MAX_INPUT_OUTPUT_SIZE_KEY.getValue(characteristics,
                currentCameraId);
        if (maxInputOutputSize != null) {
            maxSize = new Size(maxInputOutputSize[0], maxInputOutputSize[1]);
        }
        AppFeatures remosaicFeatures = AppFeatures.LazyLoader.INSTANCE;
        if (remosaicFeatures.supports(AppFeatures.Feature.SENSOR_RATIO_SAME_TO_PREVIEW)) {
            // Ultra-res modes restricted to the standard size skip the area match below
            boolean ultraResStandardOnly = false;
            if (isHighMPRemosaicFamilyMode()) {
                int currentMode = getCurrentMode();
                // Only modes 29 and 35, the high-MP remosaic modes, with ULTRA_RES_STANDARD_ONLY
                // set skip the area match and go on to the binning rules.
                ultraResStandardOnly = (currentMode == 29 || currentMode == 35)
                        && remosaicFeatures.supports(AppFeatures.Feature.ULTRA_RES_STANDARD_ONLY);
            }
            if (!ultraResStandardOnly) {
                // Returns the first candidate whose area fits within maxSize, so the candidate
                // order decides which fitting size wins. When none fits, the first candidate is
                // returned.
                for (Size candidate : outputSizes) {
                    if (SizeUtility.getArea(maxSize) >= SizeUtility.getArea(candidate)) {
                        return candidate;
                    }
                }
                return outputSizes[0];
            }
        }
        // In binning without high-res photo mode, a candidate must fit by area and its ratio must
        // be within 0.05 of maxSize's; a 4:3 maximum accepts a smaller 4:3 candidate but not a
        // 16:9 one. In the other cases a present maxSize is returned as is.
        if (isBinningMode() && !isHighResInPhotoModeEnabled()) {
            for (Size candidate : outputSizes) {
                if (SizeUtility.getArea(maxSize) >= SizeUtility.getArea(candidate)
                        && Math.abs(SizeUtility.getAspectRatio(maxSize) - SizeUtility.getAspectRatio(candidate)) <= 0.05F) {
                    return candidate;
                }
            }
        } else if (maxSize != null) {
            return maxSize;
        }
        // Reached when no binning candidate fits, or when maxSize is missing outside binning.
        return outputSizes[0];
    }

    /**
     * 0 when unset, which isMacroCameraWithWideSupported treats as not supported.
     */
    public static float getZoomForMacroCameraWithWide() {
        return (Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.MACRO_MODE_WITH_WIDE, 0.0F);
    }

    public static boolean handleAlwaysOnToastsStateChange() {
        // Shows at most one persistent toast for the current state and returns whether one is
        // showing. The high-res photo mode toast and then the switch-to-photo reminder take
        // priority. Only when neither applies do the battery limiters decide, with battery saver
        // checked before low battery.
        boolean photoMode = isPhotoMode();
        boolean toastShown = true;
        if (photoMode && (Boolean) SettingsManager.get(SettingsManager.HIGH_RES_IN_PHOTO_MODE_ENABLED).mValue) {
            PhotoMode.showHighResAutoSwitchToast(true);
        } else if (isHighMPRemosaicFamilyMode()
                && (Boolean) SettingsManager.get(SettingsManager.HIGH_RES_SWITCH_PHOTO_REMINDER).mValue) {
            PhotoMode.showSwitchToPhotoModeReminder(true);
        } else {
            EnumSet batterySaverFeatures = BatterySaverHandler.FEATURES;
            boolean batterySaverLimited = FeatureLimiter.isHandlerLimited("BatterySaverHandler");
            ToastUIComponent.Align align = ToastUIComponent.Align.TOP;
            Notifier.TYPE type;
            Integer messageId;
            // Low battery is considered only while battery saver is not limiting. With
            // LIMITED_TOAST_PANO_CONTROL on, a limited state dismisses its toast instead of
            // showing it.
            if (!batterySaverLimited) {
                EnumSet batteryFeatures = BatteryHandler.FEATURES_10_PERC;
                if (FeatureLimiter.isHandlerLimited("BatteryHandler")) {
                    if (!(Boolean) SettingsManager.get(SettingsManager.LIMITED_TOAST_PANO_CONTROL).mValue) {
                        Notifier notifier = Notifier.sNotifier;
                        Notifier.TYPE showType = Notifier.TYPE.SHOW_TOAST;
                        ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_battery_limited);
                        builder.mAutoHide = false;
                        builder.mAlignment = align;
                        // The toast stays until dismissed and sits at the top;
                        // BATTERY_FEATURE_LIMITED_SHOW_TOAST records that it is up.
                        notifier.notify(showType, builder.build());
                        SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.TRUE);
                        return toastShown;
                    }
                    type = Notifier.TYPE.DISMISS_TOAST;
                    messageId = R.string.toast_battery_limited;
                } else {
                    // Neither limiter is active: the saver toast is dismissed here and the
                    // low-battery toast after the branch, so both are cleared.
                    Notifier notifier = Notifier.sNotifier;
                    type = Notifier.TYPE.DISMISS_TOAST;
                    notifier.notify(type, R.string.toast_battery_saver);
                    messageId = R.string.toast_battery_limited;
                }
            } else {
                // Battery saver is limiting: same show-or-dismiss rule as low battery, with the
                // saver message.
                if (!(Boolean) SettingsManager.get(SettingsManager.LIMITED_TOAST_PANO_CONTROL).mValue) {
                    Notifier notifier = Notifier.sNotifier;
                    Notifier.TYPE showType = Notifier.TYPE.SHOW_TOAST;
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_battery_saver);
                    builder.mAutoHide = false;
                    builder.mAlignment = align;
                    notifier.notify(showType, builder.build());
                    SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.TRUE);
                    return toastShown;
                }
                type = Notifier.TYPE.DISMISS_TOAST;
                messageId = R.string.toast_battery_saver;
            }
            // Every path that shows no toast ends here, which clears the flag and returns false.
            Notifier.sNotifier.notify(type, messageId);
            SettingsManager.set(SettingsManager.BATTERY_FEATURE_LIMITED_SHOW_TOAST, Boolean.FALSE);
            toastShown = false;
        }
        return toastShown;
    }

    public static boolean hasCliDisplay() {
        // Computed once. A build without CLI support caches false at once. Otherwise both a lid
        // state other than -1 and a display whose id equals DisplayFW.CLI_DISPLAY are needed; a
        // missing DisplayManager or a CLI_DISPLAY of -1 gives false. A display that appears after
        // the first call is not seen.
        if (sHasCliDisplay == null) {
            boolean hasDisplay = false;
            if (!FeaturesUtil.SUPPORT_CLI) {
                sHasCliDisplay = false;
            } else {
                int lidState = LidStateHelper.getLidState(CameraApp.sInstance);
                int invalid = -1;
                if (lidState != invalid) {
                    boolean copilotDisplayFound = false;
                    DisplayManager dm = (DisplayManager) CameraApp.sInstance.getSystemService("display");
                    if (!(dm == null || DisplayFW.CLI_DISPLAY == invalid)) {
                        Display[] allDisplays = dm.getDisplays();
                        for (Display display : allDisplays) {
                            if (display.getDisplayId() == DisplayFW.CLI_DISPLAY) {
                                copilotDisplayFound = true;
                                break;
                            }
                        }
                    }
                    if (copilotDisplayFound) {
                        hasDisplay = true;
                    }
                }
                sHasCliDisplay = Boolean.valueOf(hasDisplay);
            }
        }
        return sHasCliDisplay.booleanValue();
    }

    public static boolean hasSecondaryPhotoSize() {
        // An SEC_PHOTO_SIZE_WIDTH of -1 means no secondary size; the unset default 0 counts as
        // having one.
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SEC_PHOTO_SIZE_WIDTH,
                Integer.valueOf(0))).intValue() != -1;
    }

    public static boolean isAMSEnabled() {
        // Needs the AUTO_MACRO toggle, the zoom blending camera as current camera, photo mode and
        // a launch that is neither service nor desktop.
        return (Boolean) SettingsManager.get(SettingsManager.AUTO_MACRO).mValue
                && SettingsManager.isCurrentZoomBlendingCamera() && isPhotoMode() && isAMSSupportedLaunchType();
    }

    public static boolean isAMSSupportedLaunchType() {
        return !isServiceMode() && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isAdobeScanMode() {
        return getCurrentMode() == 51;
    }

    public static boolean isAdobeScanSupported() {
        // Needs a feature component provider registered under the lowercased feature key. Builds
        // for which isPrcBuild is true and the one excluded carrier string give false; in every
        // other case the feature flag decides.
        AppFeatures.Feature feature = AppFeatures.Feature.ADOBE_SCAN;
        String featureKey = "ADOBE_SCAN".toLowerCase(Locale.ENGLISH);
        boolean hasProvider = CameraApp.sInstance.getFeatureComponentProviders().containsKey(featureKey);
        boolean isExcludedCarrier = Objects.equals(DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CARRIER_INFO), "retru");
        if (hasProvider) {
            boolean userDebugBuild = Util.USERDEBUG_BUILD;
            if (!com.motorola.camera.shared.Util.isPrcBuild() && !isExcludedCarrier) {
                return AppFeatures.LazyLoader.INSTANCE.supports(feature);
            }
        }
        return false;
    }

    public static boolean isAiImageStabilizationSupported(CameraType cameraType) {
        // Only the MCF capability of the given camera type's sensor decides, using the non-CLI
        // sensor name.
        return Mcf.isInitialized() && (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false),
                Mcf.AVAILABLE_MOT_IMAGE_STABILIZATION_MODES) != null;
    }

    public static boolean isAiLowLightSelfiePreviewEnabled(CameraType cameraType) {
        // Needs the current camera's MCF sensor to list low light selfie preview modes, and photo
        // mode. On top of that, either the capture toggle with capture support for the given
        // camera type, or the enforce feature. The preview check uses the current camera while the
        // capture check uses the given type.
        boolean lowlightSelfieCapture = ((Boolean) SettingsManager.get(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE).mValue).booleanValue()
                && isAiLowLightSelfieSupported(cameraType);
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        HashMap keyExistsMap = CustomKeyHelper.mKeyExistsMap;
        boolean vendorHasSupport = Mcf.isInitialized() && (int[]) Mcf.getCapabilities(
                SettingsManager.getMcfSensorName(currentCameraType, false),
                Mcf.AVAILABLE_MOT_LOW_LIGHT_SELFIE_PREVIEW_MODES) != null;
        return vendorHasSupport && (lowlightSelfieCapture
                || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AI_LOW_LIGHT_SELFIE_PREVIEW_ENFORCE))
                && isPhotoMode();
    }

    public static boolean isAiLowLightSelfieSupported(CameraType cameraType) {
        // Desktop mode rules it out; otherwise either of two MCF capability tables for the given
        // camera's sensor is enough.
        if (CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        boolean arcSoftSupported = Mcf.isInitialized()
                && (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, false),
                Mcf.AVAILABLE_ARCSOFT_AI_LOW_LIGHT_SELFIE_MODES) != null;
        return arcSoftSupported || isMotAiLowLightSelfieSupported(cameraType);
    }

    public static boolean isAiLowLightSelfieSupportedByCurrentMode(CameraType cameraType) {
        return isAiLowLightSelfieSupported(cameraType) && isPhotoMode();
    }

    public static boolean isAnyVideoMode() {
        // Wider than isCurrentVideoFamilyMode and isVideoTypeMode: besides 1, 3, 13 and 34 it
        // includes the codec video modes and dual capture video.
        int mode = getCurrentMode();
        return mode == 1 || mode == 3 || mode == 13 || mode == 34
                || isCodecVideoMode(mode) || isDualCaptureVideoMode(mode);
    }

    public static boolean isArcLongExposureMode() {
        return getCurrentMode() == 49;
    }

    public static boolean isAudioHDRSupported() {
        // The system property is read on each call, with the device property's value as its
        // default.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_HDR)
                && !CameraApp.sInstance.mDesktopMode && isVideoMode()
                && SystemProperty.getBoolean("vendor.audio.hdr.record.enable",
                DeviceProperties.DEV_PROP_BOOL.AUDIO_HDR.mValue);
    }

    public static boolean isAudioNoiseCancellationEnabled() {
        // Microphone values 0 and 2 allow noise cancellation; any other microphone value keeps it
        // off even with the toggle on.
        boolean smartNoiseCancellationSupported = isSmartNoiseCancellationSupported();
        boolean enabled = false;
        if (smartNoiseCancellationSupported && isVideoMode()) {
            int microphone = (Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue;
            if ((microphone == 0 || microphone == 2)
                    && (Boolean) SettingsManager.get(SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED).mValue) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean isAudioZoomDefaultOff() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_ZOOM_DEFAULT_OFF);
    }

    public static boolean isAudioZoomEnabled() {
        // Needs audio zoom support, the toggle, video mode, a back camera that is not back macro,
        // and microphone 0 or 2.
        boolean audioZoomSupported = isAudioZoomSupported();
        boolean enabled = false;
        if (audioZoomSupported && (Boolean) SettingsManager.get(SettingsManager.AUDIO_ZOOM_ENABLED).mValue
                && isVideoMode() && SettingsManager.isCurrentBackFacing() && !SettingsManager.isCurrentBackMacroCamera()) {
            int microphone = (Integer) SettingsManager.get(SettingsManager.MICROPHONE).mValue;
            if (microphone == 0 || microphone == 2) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean isAudioZoomSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_ZOOM)
                && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isAutoCaptureCapable(SettingsManager.Key key, boolean cached) {
        // Only the smile and gesture keys can be capable, each gated by its own feature flag
        // before the MCF capability check; any other key gives false.
        if (key == SettingsManager.MCF_AUTO_CAPTURE_SMILE) {
            if (!isAutoSmileCaptureSupported()) {
                return false;
            }
            return isMcfAutoCaptureCapable(key, cached);
        } else if (key != SettingsManager.MCF_AUTO_CAPTURE_GESTURE) {
            return false;
        } else {
            if (!isAutoGestureCaptureSupported()) {
                return false;
            }
            return isMcfAutoCaptureCapable(key, cached);
        }
    }

    public static boolean isAutoCaptureSupportedByCurrentMode() {
        // These modes allow auto capture outside service mode;
        // isGestureCaptureSupportedByCurrentMode adds some video modes on top.
        int currentMode = getCurrentMode();
        return !isServiceMode() && (currentMode == 0 || currentMode == 18 || currentMode == 6 || currentMode == 12
                || currentMode == 16 || currentMode == 48 || currentMode == 24);
    }

    public static boolean isAutoDisplayFlash() {
        // SW_FLASH value 2 is auto display flash, counted only where display flash is available.
        if (!isDisplayFlashAvailable()) {
            return false;
        }
        return 2 == ((Integer) SettingsManager.get(SettingsManager.SW_FLASH).mValue).intValue();
    }

    public static boolean isAutoDisplayFlashLit() {
        return (Boolean) SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue;
    }

    public static boolean isAutoEnhanceSupported() {
        // Excluded on builds for which isPrcBuild is true, in service mode and in QCFA mode;
        // otherwise needs the build flag and AutoEnhanceManager support.
        boolean userDebugBuild = Util.USERDEBUG_BUILD;
        return !com.motorola.camera.shared.Util.isPrcBuild() && !isServiceMode() && FeaturesUtil.SUPPORT_AUTO_ENHANCE
                && !isQcfaMode() && AutoEnhanceManager.isSupported();
    }

    public static boolean isAutoFocusSupported() {
        // 1 == CONTROL_AF_MODE_AUTO
        return isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                1);
    }

    public static boolean isAutoFocusTrackingEnabled() {
        // Needs support, video mode outside video service, a back camera that is not back macro,
        // and the tracking toggle.
        return isAutoFocusTrackingSupported() && !isVideoServiceMode() && isVideoMode()
                && SettingsManager.isCurrentBackFacing() && !SettingsManager.isCurrentBackMacroCamera()
                && (Boolean) SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING).mValue;
    }

    public static boolean isAutoFocusTrackingSupported() {
        // Support comes from the back main camera's vendor key, whatever camera is current.
        return FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING && isMetaDataTrue(SettingsManager.getBackMainCamera(),
                CustomKeyHelper.VIDEO_AUTO_FOCUS_TRACKING_SUPPORTED_KEY) && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isAutoGestureCaptureSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GESTURE_CAPTURE);
    }

    public static boolean isAutoNVMode() {
        // True in either of two cases, each also needing MCF support for the current mode: an auto
        // night vision scene with AUTO_NIGHT_VISION set to 1, or the RAW_HDR_NIGHT scene in a
        // portrait mode.
        return (SceneModeManager.getCurrentScene().isAutoNV() && ((Integer) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue).intValue() == 1 || (SceneModeManager.getCurrentScene() == Mcf.SceneMode.RAW_HDR_NIGHT && isPortraitMode())) && isMcfSupportedByCurrentMode();
    }

    public static boolean isAutoNVSupported(String cameraId, CameraType cameraType, boolean isHFRFlow) {
        // Any one of three sources is enough: YUV night vision in MCF, the auto raw NV vendor keys
        // checked by isAutoRawNVSupported, or auto raw NV in MCF.
        if ((Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, isHFRFlow), Mcf.AVAILABLE_YUV_NIGHT_VISION_SUPPORTED) != null) || isAutoRawNVSupported(cameraId) || (Mcf.isInitialized() && Mcf.getCapabilities(SettingsManager.getMcfSensorName(cameraType, isHFRFlow), Mcf.AVAILABLE_AUTO_RAW_NV_IN_MCF_SUPPORTED) != null)) {
            return true;
        }
        return false;
    }

    public static boolean isAutoNVSupportedByCurrentMode() {
        // Photo and tilt shift modes always qualify once MCF is allowed outside service mode;
        // single bokeh and depth modes each need their own feature flag.
        return isMcfSupportedByCurrentCamera() && !isServiceMode() && (isPhotoMode() || isTiltShiftMode() || ((isSingleBokehMode() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_SCBOKEH)) || (isDepthMode() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_FOR_DEPTH))));
    }

    public static boolean isAutoRawNVSupported(String cameraId) {
        boolean isRawNVSupportedByCurrentCamera;
        // The plain key, the SE key on front main, or MCF auto raw NV support for the camera's
        // sensor: any one makes the camera support auto raw NV.
        boolean isAutoRawNVSEded = isMetaDataTrue(cameraId, CustomKeyHelper.AUTO_RAW_NV_SUPPORTED_KEY);
        // The SE key only applies to the front main camera
        boolean isAutoRawNVSESupported = isMetaDataTrue(cameraId, CustomKeyHelper.AUTO_RAW_NV_SUPPORTED_SE_KEY) && cameraId.equals(SettingsManager.getCameraId(CameraType.FRONT_MAIN));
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
        // With the accelerate flag in photo mode the answer is true without reading the camera.
        // Otherwise it is true whenever the camera publishes a session key list, even an empty
        // one.
        if (FeaturesUtil.SUPPORT_ACCELERATE && isPhotoMode()) {
            return true;
        }
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(id);
        if (characteristics == null) {
            availableSessionKeys = null;
        } else {
            availableSessionKeys = characteristics.getAvailableSessionKeys();
        }
        if (availableSessionKeys == null) {
            return false;
        }
        return true;
    }

    public static boolean isBGServiceProcessingSupported() {
        // Either the separate-process or the same-process background processing feature counts.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING) || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BG_SERVICE_PROCESSING_SAME_PROCESS);
    }

    public static boolean isBackCameraType(CameraType cameraType) {
        // Lists every back-facing type, including the logical depth types and zoom blending;
        // whether a type is back wide is left to SettingsManager.isBackWideCameraType.
        return cameraType == CameraType.BACK_MAIN || cameraType == CameraType.BACK_SLAVE || SettingsManager.isBackWideCameraType(cameraType) || cameraType == CameraType.BACK_TELE || cameraType == CameraType.BACK_MACRO || cameraType == CameraType.ZOOM_BLENDING || cameraType == CameraType.LOGICAL_DEPTH || cameraType == CameraType.LOGICAL_DEPTH_SECONDARY || cameraType == CameraType.LOGICAL_DEPTH1X || cameraType == CameraType.LOGICAL_DEPTH3X || cameraType == CameraType.LOGICAL_DEPTH_VIDEO;
    }

    public static boolean isBackDepthKnifeSwitchCase() {
        // All four must hold: the feature flag, a back logical depth camera together with a
        // LOGICAL_DEPTH3X camera, depth or segmentation mode, and, when a secondary logical depth
        // camera exists, a mode other than segmentation.
        boolean isBackDepthKnifeSwitchEnabled = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.BACK_DEPTH_KNIFE_SWITCH);
        boolean hasBackLogicalDepthAndTripleCamera = SettingsManager.hasBackLogicalDepthCamera() && SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH3X);
        boolean isDepthCaptureIntent = isDepthMode() || isSegmentationMode();
        boolean hasFacialFeature = !SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH_SECONDARY) || !isSegmentationMode();
        if (!isBackDepthKnifeSwitchEnabled || !hasBackLogicalDepthAndTripleCamera || !isDepthCaptureIntent || !hasFacialFeature) {
            return false;
        }
        return true;
    }

    public static boolean isBackKnifeSwitchCase() {
        // BACK_KNIFE_SWITCH is -1 when there is no knife switch. As the two checks below read it,
        // 1 includes the ultra-wide, 3 the tele, and 2 both.
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() != -1;
    }

    public static boolean isBackKnifeSwitchCaseWithTele() {
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 2 || ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 3;
    }

    public static boolean isBackKnifeSwitchCaseWithUw() {
        return ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 2 || ((Integer) SettingsManager.get(SettingsManager.BACK_KNIFE_SWITCH).mValue).intValue() == 1;
    }

    public static boolean isBackKnifeSwitchSupported() {
        // Knife switching needs a back wide or tele camera and applies only when there is no zoom
        // blending camera.
        return (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera()) && !SettingsManager.hasBackZoomBlendingCamera();
    }

    public static boolean isBackVideoKnifeSwitchCase(CameraType currentCameraType) {
        // Front camera types give false at once. Otherwise it needs a valid blending config, a
        // setup that switches physical cameras (a blending camera without blending video, or knife
        // switch support), and video, timelapse or spot color video mode.
        if (isFrontCameraType(currentCameraType)) {
            return false;
        }
        boolean hasValidBlendingConfig = ZoomHelper.hasValidBlendingConfig();
        boolean isZoomBlendingPhysicalMode = SettingsManager.hasBackZoomBlendingCamera() && !isZoomBlendingVideoSupported();
        boolean isBackKnifeSwitchSupported = isBackKnifeSwitchSupported();
        boolean isVideoMode = isVideoMode() || isTimelapseMode() || isSpotColorVideoMode();
        return hasValidBlendingConfig && (isZoomBlendingPhysicalMode || isBackKnifeSwitchSupported) && isVideoMode;
    }

    public static boolean isBgServiceProcessingEnable() {
        // Only BG_SERVICE_PROCESSING value 1 counts as enabled.
        if (((Integer) SettingsManager.get(SettingsManager.BG_SERVICE_PROCESSING).mValue).intValue() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isBinningMode() {
        // Binning means the current camera supports QCFA and the picture fits within the binning
        // size on both sides, or high-res photo mode is on. With a 4000x3000 binning size, a
        // 4000x3000 picture is binning and an 8000x6000 picture is not. A size larger on only one
        // side is neither binning nor isQcfaMode, which needs both sides larger.
        Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
        Size qcfaBinningSize = getQcfaBinningSize(SettingsManager.getCurrentCameraId());
        return isQcfaSupportedByCurrentCamera() && ((qcfaBinningSize != null && pictureSize.getWidth() <= qcfaBinningSize.getWidth() && pictureSize.getHeight() <= qcfaBinningSize.getHeight()) || isHighResInPhotoModeEnabled());
    }

    public static boolean isBuildVariant(String productVariant) {

        // Both DEVICE and PRODUCT are split on underscores, the first token of each is dropped,
        // and the rest form the variant set. For example a device "abc_xt_ds" gives {"xt", "ds"},
        // so isBuildVariant("DS") is true because both sides are lowercased with Locale.US.
        if (TextUtils.isEmpty(Build.DEVICE) && TextUtils.isEmpty(Build.PRODUCT)) {
            return false;
        }

        // Collects every "_"-separated suffix of the device and product names
        final Set<String> variants = new HashSet<>();

        final List<String> names = new ArrayList<>(Arrays.asList(Build.DEVICE.toLowerCase(Locale.US).split("_")));
        names.remove(0);
        variants.addAll(names);

        final List<String> prodNames =
                new ArrayList<>(Arrays.asList(Build.PRODUCT.toLowerCase(Locale.US).split("_")));
        prodNames.remove(0);
        variants.addAll(prodNames);

        return variants.size() > 0 && variants.contains(productVariant.toLowerCase(Locale.US));
    }

    public static boolean isContainedInArray(int[] array, int value) {
        // Linear scan; a null array contains no value.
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
        // 4 == CONTROL_AF_MODE_CONTINUOUS_PICTURE.
        return isContainedInArray((int[]) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), 4);
    }

    public static boolean isCLIDisplayFlashAvailable() {
        // The configured flash color string must contain both a ";" and a "1:" entry; a null
        // string gives false.
        String flashColor = JsonConfig.mDeviceConfigHolder.mFlashColor;
        if (flashColor == null || !flashColor.contains(";") || !flashColor.contains("1:")) {
            return false;
        }
        return true;
    }

    public static boolean isCUDVideoMode() {
        return getCurrentMode() == 44;
    }

    public static boolean isCameraPreviewProcessingNeeded() {
        // Preview needs app-side processing in MCF modes, cinemagraph, pro photo, service mode on
        // a front wide camera, super slow motion and the mode isAdobeScanMode tests.
        return isMcfSupportedByCurrentMode() || isCinemagraphMode() || isProPhotoMode() || (isServiceMode() && SettingsManager.isCurrentFrontWideCamera()) || isSuperSlowMotionAllowed() || isAdobeScanMode();
    }

    public static boolean isCaptureAllowed() {
        // Only segmentation mode blocks capture, and only while the bokeh state is not 0.
        boolean isCaptureBlocked = false;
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
        // Modes 0, 1, 9, 18 and 31 are always allowed on the CLI display. Modes 12 and 36 need
        // CLI_SELECTIVE_COLOR, 13 CLI timelapse, 3 CLI slow motion, 47 mirror support and 46 CLI
        // portrait video. Mode 48 needs photo booth support, a CLI display and a CLI that is not
        // small.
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
        // Needs the current camera to be back macro and BACK_PHYSICAL_TYPE to hold BACK_MACRO as
        // well.
        return SettingsManager.isCurrentBackMacroCamera() && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_MACRO;
    }

    public static boolean isCurrentFrontCamera() {
        return isFrontCameraType(SettingsManager.getCurrentCameraType());
    }

    public static boolean isCurrentMacroCameraWithWide(CameraType currentCameraType) {
        // The given type must be back macro, macro must be served by the wide camera, and
        // BACK_PHYSICAL_TYPE must hold BACK_MACRO.
        return currentCameraType == CameraType.BACK_MACRO && isMacroCameraWithWideSupported() && SettingsManager.get(SettingsManager.BACK_PHYSICAL_TYPE).mValue == CameraType.BACK_MACRO;
    }

    public static boolean isCurrentMode(int mode) {
        return getCurrentMode() == mode;
    }

    public static boolean isCurrentModeSupportP3(int currentMode) {
        // Without the P3 build flag no mode supports P3.
        if (!FeaturesUtil.SUPPORT_P3) {
            return false;
        }
        // Modes 41 and 2 read the key from BACK_MAIN instead of the current camera. A missing key
        // counts as level 0, which no mode accepts.
        Integer p3SupportValue = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId((currentMode == 41 || currentMode == 2) ? CameraType.BACK_MAIN : SettingsManager.getCurrentCameraType()), CustomKeyHelper.MOT_CONTROL_P3_SUPPORT_KEY);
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
        // No detected scene means off. Opt type 1 means on without reading any setting; any other
        // opt type reads the scene's adjustment toggle, which needs getSceneAdjustmentSetting to
        // map the scene to a key.
        Scene scene = SceneDetectionManager.currentScene;
        boolean isScaneAdjustEnabled = false;
        if (scene != null) {
            int optType = scene.getOptType();
            if (1 == optType) {
                isScaneAdjustEnabled = true;
            } else {
                isScaneAdjustEnabled = ((Boolean) SettingsManager.get(getSceneAdjustmentSetting(scene)).mValue).booleanValue();
            }
        }
        return isScaneAdjustEnabled;
    }

    public static boolean isCurrentVideoFamilyMode() {
        // Modes 1, 3, 13 and 34; unlike isAnyVideoMode it leaves out codec and dual capture video.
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
        // Virtual 60 fps applies only when the given type is the current camera and passes the
        // frame rate test without forcing.
        return SettingsManager.getCurrentCameraType() == currentType && isSensorOnly30FpsAndZoomBlendingSupport60Fps(currentType, false);
    }

    public static boolean isCurrentVirtual8KSize(CameraType currentType) {
        return SettingsManager.getCurrentCameraType() == currentType && isMaxVideo4kAndZoomBlendingSupport8k(currentType, false);
    }

    public static boolean isDedicatedRawNvUnavailable() {
        int[] rawNvSupport;
        boolean noNvInRaw;
        // No NV in RAW when MCF is not initialized, the capability is missing, or its first value
        // lacks bit value 2.
        if (!Mcf.isInitialized() || (rawNvSupport = (int[]) Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.RAW_NV_SUPPORT)) == null || (rawNvSupport[0] & 2) != 2) {
            noNvInRaw = true;
        } else {
            noNvInRaw = false;
        }
        boolean dedicatedRawNvFeaturePresentInCaptureAlgoXml;
        // Despite the variable name, this flag is true when the dedicated raw NV capability is
        // missing or MCF is not initialized, and the method needs both flags true.
        if (!Mcf.isInitialized() || Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(false), Mcf.AVAILABLE_DEDICATED_RAW_NV_IN_MCF_SUPPORTED) == null) {
            dedicatedRawNvFeaturePresentInCaptureAlgoXml = true;
        } else {
            dedicatedRawNvFeaturePresentInCaptureAlgoXml = false;
        }
        return noNvInRaw && dedicatedRawNvFeaturePresentInCaptureAlgoXml;
    }

    public static boolean isDefaultZoom() {
        // Exact float comparison: only a zoom of exactly 1.0 counts as default.
        return ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue() == 1.0f;
    }

    public static boolean isDepthMode() {
        return getCurrentMode() == 6;
    }

    public static boolean isDepthShotReady() {
        boolean isSingleBokehOn = true;
        // The bokeh state must be 0; in single bokeh mode SINGLE_BOKEH must also be 1.
        boolean isBokehStatesAllowCapture = ((Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue).intValue() == 0;
        if (isSingleBokehMode()) {
            if (((Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue).intValue() != 1) {
                isSingleBokehOn = false;
            }
            isBokehStatesAllowCapture &= isSingleBokehOn;
        }
        return isBokehStatesAllowCapture;
    }

    public static boolean isDepthSupported(boolean isHFRFlow) {
        // Needs the main camera type to allow dual camera mode 2 or 7 and the back main MCF sensor
        // to list depth render modes.
        List<Integer> dualCamModeAllowedSupportedValues = SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE).getAllowedSupportedValues(SettingsManager.getMainCameraType());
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
        // A missing capability becomes {0}, which any revision of 0 or more meets.
        if (value == null) {
            value = new int[1];
        }
        if (value.length >= 1) {
            // Falls back to the vendor hw revision when the device one is not set
            DeviceProperties.DEV_PROP_INT hwRevProperty = DeviceProperties.DEV_PROP_INT.DEVICE_HW_REV;
            // Uses the device revision when it is positive and the vendor revision otherwise. For
            // example, required 3 with actual 2 logs both numbers and returns false.
            int actualRev = DeviceProperties.getInt(DeviceProperties.getInt(hwRevProperty) <= 0 ? DeviceProperties.DEV_PROP_INT.DEV_VENDOR_HW_REV : hwRevProperty);
            if (value[0] <= actualRev) {
                return true;
            }
            Log.i("SettingsHelper", "Depth mode not supported due to hw rev. Required: " + value[0] + " Actual: " + actualRev);
        }
        return false;
    }

    public static boolean isDepthVideoSupportedInBackMainCamera() {
        // Only when there is no back logical depth camera does the back main camera's
        // single-camera depth key decide.
        return !SettingsManager.hasBackLogicalDepthCamera() && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.SINGLE_CAM_RTB_SUPPORTED_KEY);
    }

    public static boolean isDisableRoiMode(boolean isCliDisplay) {
        int currentMode = getCurrentMode();
        int captureRequest = ((CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue).mCaptureRequest;
        boolean isMacroCapture = captureRequest == 4;
        boolean isFrontV3A = isSlowMotionMode() && SettingsManager.isCurrentFrontFacing();
        // ROI is disabled for capture request 4, modes 9, 2, 16 and 12, mode 36, dual capture and
        // front-camera slow motion.
        if (isMacroCapture || currentMode == 9 || currentMode == 2 || currentMode == 16 || currentMode == 12) {
            return true;
        }
        if (currentMode == 18) {
            int[] mcfBokehEcNr = null;
            String mcfSensorName = SettingsManager.getMcfSensorName(SettingsManager.getCurrentCameraType(), isCliDisplay);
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
        return isFrontV3A;
    }

    public static boolean isDisplayFlashAvailable() {
        boolean hasSwFlashValues = SettingsManager.get(SettingsManager.SW_FLASH).getSupportedValues(SettingsManager.getCurrentCameraType()).size() > 0;
        // When no value is supported, hasSwFlashValues is false and is returned as is, so the front camera check
        // is skipped.
        return hasSwFlashValues ? isCurrentFrontCamera() : hasSwFlashValues;
    }

    public static boolean isDisplayFlashEnabled(Setting displayFlashSetting) {
        if (isDisplayFlashAvailable()) {
            // Value 1 always fires; auto (2) counts only while AUTO_DISPLAY_FLASH_FIRE is true.
            return Objects.equals(Integer.valueOf(1), displayFlashSetting.mValue) || (isAutoDisplayFlashLit() && Objects.equals(Integer.valueOf(2), displayFlashSetting.mValue));
        }
        return false;
    }

    public static boolean isDisplayFlashProcess() {
        return ((Boolean) SettingsManager.get(SettingsManager.DISPLAY_FLASH_PROCESS).mValue).booleanValue();
    }

    public static boolean isDisplayFlashTorchModeEnable() {
        return JsonConfig.mDeviceConfigHolder.mFlashTorchEnable && isDisplayFlashAvailable();
    }

    public static boolean isDocScanMode() {
        return getCurrentMode() == 39;
    }

    public static boolean isDocScanSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_DOCUMENT) && !isAdobeScanSupported();
    }

    public static boolean isDocServiceMode() {
        return getCaptureIntent().mCaptureRequest == 9;
    }

    public static boolean isDualCamera() {
        // The current camera must be back main, or back slave when back main reports the bokeh
        // key. The method then also needs a back slave camera, a photo-type mode and dual depth
        // mode 2 or 4.
        boolean canDualCameraBokehSupported = SettingsManager.isCurrentBackMainCamera()
                || (SettingsManager.hasBackSlaveCamera() && SettingsManager.getCurrentCameraType() == CameraType.BACK_SLAVE
                && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.META_DATA_BOKEH_W_T_KEY));
        return SettingsManager.hasBackSlaveCamera() && canDualCameraBokehSupported && isCurrentPhotoTypeMode() && isDualDepthMode();
    }

    public static boolean isDualCameraMode(int type) {
        return ((Integer) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE).mValue).intValue() == type;
    }

    public static boolean isDualCaptureAudioLensSwitchEnabled() {
        return ((Boolean) SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH).mValue).booleanValue();
    }

    public static boolean isDualCaptureAudioLensSwitchSupported(boolean isDPEdgeCam) {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_AUDIO_LENS_SWITCH)
                && !isDPEdgeCam && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualCapturePhotoMode() {
        return getCurrentMode() == 41;
    }

    public static boolean isDualCaptureRRSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_REAR_REAR)
                && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualCaptureSupported(boolean isDPEdgeCam) {
        // Either picture-in-picture photo or video support is enough. Each needs isDPEdgeCam
        // false, its feature flag, no desktop mode and its CMS config switch.
        boolean isDualCaptureSupported = false;
        boolean isPipPhotoSupported = !isDPEdgeCam && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_PHOTO)
                && !CameraApp.sInstance.mDesktopMode && CMSConfigs.SUPPORT_PIP_PHOTO;
        boolean isPipVideoSupported = !isDPEdgeCam && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_VIDEO)
                && !CameraApp.sInstance.mDesktopMode && CMSConfigs.SUPPORT_PIP_VIDEO;
        if (isPipPhotoSupported || isPipVideoSupported) {
            isDualCaptureSupported = true;
        }
        return isDualCaptureSupported;
    }

    public static boolean isDualDepthMode() {
        return isDualCameraMode(2) || isDualCameraMode(4);
    }

    public static boolean isDualLogicalCamera() {
        return isDualLogicalCameraSupported() && SettingsManager.isCurrentBackFacing() && isDualLogicalDepthMode();
    }

    public static boolean isDualLogicalCameraSupported() {
        return SettingsManager.hasBackLogicalDepthCamera() || SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH1X) || SettingsManager.hasCamera(CameraType.LOGICAL_DEPTH3X);
    }

    public static boolean isDualLogicalDepthMode() {
        return isDualCameraMode(7) || isDualCameraMode(8);
    }

    public static boolean isDualScreenAnimationEnabled(boolean isBackInterfaceSupported) {
        // Needs dual screen support, a camera that is not front-facing, a dual screen mode or
        // video mode, and the DUAL_SCREEN_ANIMATION toggle.
        boolean animationEnabled = false;
        if (isDualScreenSupported(isBackInterfaceSupported)) {
            CameraType cameraType = SettingsManager.getCurrentCameraType();
            int modeId = getCurrentMode();
            if (!isFrontCameraType(cameraType) && (isDualScreenSupportedMode(modeId) || isDualScreenSupportedVideoMode(modeId))) {
                animationEnabled = true;
            }
        }
        return (!animationEnabled || !((Boolean) SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION).mValue).booleanValue()) ? false : true;
    }

    public static boolean isDualScreenPreviewAllowed(int modeId, CameraType cameraType) {
        // Front camera types never get the dual screen preview; a CLI display and a supported
        // photo or video mode are required.
        return !isFrontCameraType(cameraType) && hasCliDisplay()
                && (isDualScreenSupportedMode(modeId) || isDualScreenSupportedVideoMode(modeId));
    }

    public static boolean isDualScreenPreviewEnabled(boolean isBackInterfaceSupported) {
        // DUAL_SCREEN_PREVIEW_MODE 0 is off; any other value counts as enabled when the preview is
        // supported.
        return isDualScreenPreviewSupported(isBackInterfaceSupported) && ((Integer) SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE).mValue).intValue() != 0;
    }

    public static boolean isDualScreenPreviewOff() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_DUAL_SCREEN_PREVIEW_OFF);
    }

    public static boolean isDualScreenPreviewSupported(boolean isBackInterfaceSupported) {
        return isDualScreenSupported(isBackInterfaceSupported) && isDualScreenPreviewAllowed(getCurrentMode(), SettingsManager.getCurrentCameraType());
    }

    public static boolean isDualScreenSupported(boolean isBackInterfaceSupported) {
        // Needs a CLI display, no back interface, and neither service nor desktop mode.
        return hasCliDisplay() && !isBackInterfaceSupported
                && !isServiceMode() && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualScreenSupportedMode(int modeId) {
        return modeId == 0 || modeId == 6 || modeId == 4 || modeId == 12
                || modeId == 18 || modeId == 24 || modeId == 31
                || modeId == 35 || modeId == 48;
    }

    public static boolean isDualScreenSupportedVideoMode(int modeId) {
        // Without a CLI display no video mode qualifies. Modes 19, 36 and 3 qualify; mode 1
        // qualifies only while HDR10 video is off, which is judged on the current mode and facing.
        if (!hasCliDisplay()) {
            return false;
        }
        boolean isMode19 = modeId == 19;
        boolean isVideoWithoutHdr10 = modeId == 1 && !isVideoHDR10Mode();
        boolean isMode36 = modeId == 36;
        boolean isMode3 = modeId == 3;
        return isMode19 || isVideoWithoutHdr10 || isMode36 || isMode3;
    }

    public static boolean isDualShowSlave() {
        // Needs the show-slave setting and either a dual camera in dual depth mode or a dual
        // logical camera in logical depth mode.
        return ((Boolean) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE).mValue).booleanValue()
                && ((isDualCamera() && isDualDepthMode()) || (isDualLogicalCamera() && isDualLogicalDepthMode()));
    }

    public static boolean isDualStreamDepthMode(boolean isBackSlaveCamera) {
        String mcfSensor = SettingsManager.getCurrentMcfSensorName(isBackSlaveCamera);
        // The first value of the dual stream depth render capability must be 1; a missing or empty
        // table gives false.
        if (!Mcf.isInitialized()) {
            return false;
        }
        int[] configInfo = (int[]) Mcf.getCapabilities(mcfSensor, Mcf.AVAILABLE_DUALCAM_DUALSTREAM_DEPTH_RENDER_MODE);
        return configInfo != null && configInfo.length >= 1 && configInfo[0] == 1;
    }

    public static boolean isDvPostureAllowed() {
        return (isPhotoMode() || isVideoMode()) && SettingsManager.isCurrentBackFacing();
    }

    public static boolean isEnableDebugPreviewSize() {
        return ((Boolean) SettingsManager.get(SettingsManager.PREVIEW_SIZE_DEBUG_ENABLE).mValue).booleanValue();
    }

    public static boolean isEnableMotionCapture() {
        return isSupportMotionCapture()
                && ((Boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue).booleanValue();
    }

    public static boolean isExposureCompDisabled() {
        // Disabled only when both exposure time and ISO are manual; either one on auto keeps
        // exposure compensation available.
        return !isExposureTimeAuto() && !isISOAuto();
    }

    public static boolean isExposureTimeAuto() {
        // Exposure time 0 means auto, as ISO 0 does in isISOAuto.
        return ((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue).longValue() == 0;
    }

    public static boolean isExposureTimeLimited() {
        Long expTime = (Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue;
        Long maxExpTime = (Long) SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).mValue;
        // True when the manual exposure time is longer than the native maximum the camera
        // supports.
        return expTime.longValue() > maxExpTime.longValue();
    }

    public static boolean isExternalDisplaySupport() {
        boolean isSWSlaveSupportedMode = isDualScreenSupportedMode(getCurrentMode());
        boolean isSWSlaveSupportedVideoMode = isDualScreenSupportedVideoMode(getCurrentMode());
        // Needs a dual screen photo or video mode, no service mode and a back camera.
        return (isSWSlaveSupportedMode || isSWSlaveSupportedVideoMode) && !isServiceMode() && isCurrentBackCamera();
    }

    public static boolean isFaceBeautyAllowedMode(int modeId) {
        return modeId == 0 || modeId == 6 || modeId == 12 || modeId == 36
                || modeId == 24 || modeId == 31 || modeId == 18
                || modeId == 16 || modeId == 1 || modeId == 48;
    }

    public static boolean isFaceBeautyEffectNoticeable() {
        // Same state rule as isFaceBeautyVideoMode: 0 off, 1 needs a positive level, 2 always on.
        // Unknown values are logged and count as off.
        int faceBeautyValue = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue();
        switch (faceBeautyValue) {
            case 0:
                return false;
            case 1:
                return ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue).intValue() > 0;
            case 2:
                return true;
            default:
                Log.e("SettingsHelper", "unknown beauty setting: " + faceBeautyValue);
                return false;
        }
    }

    public static boolean isFaceBeautyEnabled() {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        Setting setting = SettingsManager.get(SettingsManager.FACE_BEAUTY);
        // A camera that allows only one beauty value cannot have beauty on, whatever value is
        // stored.
        return setting.getAllowedSupportedValues(cameraType).size() > 1 && ((Integer) setting.mValue).intValue() != 0;
    }

    public static boolean isFaceBeautyManualMultiSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_MANUAL_MULTI) && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isFaceBeautyMeiSheVersion() {
        return ((String) SettingsManager.get(SettingsManager.FACE_BEAUTY_VERSION).mValue).equals("MEISHE");
    }

    public static boolean isFaceBeautyVideoSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FACE_BEAUTY_VIDEO) && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isFastCaptureUIForNightVisionMode() {
        // Also needs a dedicated night vision scene and a positive fast capture time from the
        // feature.
        return isNightVisionMode() && SceneModeManager.getCurrentScene().isNightVisionDedicated()
                && getFastCaptureTimeForNVMode() > 0.0f;
    }

    public static boolean isFastCaptureUIModes(FsmContext context) {
        return isSwHwQcfaShot(context) || isFastCaptureUIForNightVisionMode();
    }

    public static boolean isFileFormatRaw() {
        int fileFormat = ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue();
        // File formats 1 and 2 both count as RAW, but only in pro photo mode on a RAW-capable
        // camera outside service mode; isFileFormatRawOnly accepts 1 alone.
        return isFileFormatSupportedByCurrentMode() && (2 == fileFormat || 1 == fileFormat);
    }

    public static boolean isFileFormatRawOnly() {
        int fileFormat = ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue();
        return isFileFormatSupportedByCurrentMode() && 1 == fileFormat;
    }

    public static boolean isFileFormatSupportedByCurrentMode() {
        // Capability 3 is REQUEST_AVAILABLE_CAPABILITIES_RAW.
        boolean hasRawFeature = SettingsManager.hasCapability(3, SettingsManager.getCurrentCameraId());
        return hasRawFeature && !isServiceMode() && isProPhotoMode();
    }

    public static boolean isFlashAvailable() {
        boolean isHdrOn = ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue() == 1;
        // HDR value 1 turns flash off whatever the flash setting; otherwise any flash value but 0
        // counts as available.
        if (isHdrOn) {
            return false;
        }
        return ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue() != 0;
    }

    public static boolean isFrontCameraType(CameraType type) {
        // CLI camera types count as front-facing here.
        return type == CameraType.CLI_MAIN || type == CameraType.CLI_WIDE || type == CameraType.CLI_TELE
                || type == CameraType.CLI_ZOOM_BLENDING || type == CameraType.FRONT_MAIN || type == CameraType.FRONT_WIDE;
    }

    public static boolean isFrontKnifeSwitchAllowed(CameraType cameraType) {
        List wideTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
        CameraType knifeType = null;

        // Front main and front wide switch with FRONT_WIDE; CLI main, wide and blending switch
        // with CLI_WIDE. The switch is allowed only when that wide camera exists.
        if (cameraType == CameraType.FRONT_WIDE || cameraType == CameraType.FRONT_MAIN) {
            knifeType = CameraType.FRONT_WIDE;
        } else if (cameraType == CameraType.CLI_WIDE || cameraType == CameraType.CLI_MAIN || cameraType == CameraType.CLI_ZOOM_BLENDING) {
            knifeType = CameraType.CLI_WIDE;
        }
        return isFrontCameraType(cameraType) && knifeType != null && SettingsManager.hasCamera(knifeType);
    }

    public static boolean isFrontModeRestrictedByCud(int modeId) {
        JSONArray restrictedModeArray = AppFeatures.LazyLoader.INSTANCE.getArray(AppFeatures.Feature.RESTRICTED_CUD_FRONT_MODES);
        ArrayList<Integer> restrictedModes = new ArrayList();
        // A missing array restricts no mode. A bad entry logs a warning and keeps the modes read
        // before it.
        if (restrictedModeArray != null) {
            try {
                for (int i = 0; i < restrictedModeArray.length(); i++) {
                    restrictedModes.add(Integer.valueOf(restrictedModeArray.getInt(i)));
                }
            } catch (JSONException e) {
                Log.w("SettingsHelper", "Improperly formatted - restricted CUD front modes array");
            }
        }
        return restrictedModes.contains(Integer.valueOf(modeId));
    }

    public static boolean isGeoAvailable() {
        boolean isGeoEnabled = isGeoEnabled();
        int geoLocationStatus = ((Integer) SettingsManager.get(SettingsManager.GEO_LOCATION_STATUS).mValue).intValue();
        // The location status must also be 4.
        return isGeoEnabled && geoLocationStatus == 4;
    }

    public static boolean isGeoEnabled() {
        // Applies the persisted location values first, so the two toggles read below are current;
        // calling this check has that side effect. The capture intent must also allow geotagging.
        LocationManager.applyLocationPersistedValues();
        boolean isGeoEnabled = ((Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue()
                && ((Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_STATE).mValue).booleanValue()
                && getCaptureIntent().isGeoAllowed();
        return isGeoEnabled;
    }

    public static boolean isGestureCaptureSupportedByCurrentMode() {
        boolean isTimedVideoMode;
        if (isAutoCaptureSupportedByCurrentMode()) {
            return true;
        }
        // With GESTURE_VIDEO_RECORDING, video mode without portrait video and slow motion also
        // qualify.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GESTURE_VIDEO_RECORDING)
                && ((isVideoMode() && !isPortraitVideoEnabled()) || isSlowMotionMode())) {
            isTimedVideoMode = true;
        } else {
            isTimedVideoMode = false;
        }
        return isTimedVideoMode;
    }

    public static boolean isGestureVideoAllowedModes() {
        boolean isCurrentCliCamera = SettingsManager.isCurrentCliCamera();
        boolean isTimedVideoMode = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GESTURE_VIDEO_RECORDING)
                && ((isVideoMode() && !isPortraitVideoEnabled()) || isSlowMotionMode());
        // A CLI camera needs only the timed video condition. Other cameras also need gesture
        // capture on and a video size that is not disabled for the external display.
        return isTimedVideoMode && (isCurrentCliCamera
                || (((Boolean) SettingsManager.get(SettingsManager.GESTURE_CAPTURE).mValue).booleanValue()
                && !VideoHelper.isDisableExternalDisplayVideoSize((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue)));
    }

    public static boolean isGroupSelfieSupported(boolean isBackInterfaceSupported) {
        boolean isCliCamera;
        boolean isGroupSelfieDisabled;
        // Any configured selfie FOV switch value rules out group selfie.
        if (getSelfieFovSwitchValue() > 0.0f) {
            return false;
        }
        if (isBackInterfaceSupported) {
            isCliCamera = SettingsManager.hasCliUwCamera();
        } else {
            isCliCamera = SettingsManager.hasFrontUwCamera();
        }
        // A gyro sensor, mode 9 not restricted for CUD and no disabling feature are all required.
        // An ultra-wide camera on the side being used rules it out unless FORCE_GROUP_SELFIE_MODE
        // is set.
        if (!Util.hasGyroSensor()
                || isFrontModeRestrictedByCud(9)
                || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_GROUP_SELFIE_MODE)) {
            isGroupSelfieDisabled = true;
        } else {
            isGroupSelfieDisabled = false;
        }
        return !isGroupSelfieDisabled
                && (!isCliCamera || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.FORCE_GROUP_SELFIE_MODE));
    }

    public static boolean isHalZslEnabled(boolean isBackSlave) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        String mcfSensor = SettingsManager.getCurrentMcfSensorName(isBackSlave);
        int[] configInfo = (int[]) Mcf.getCapabilities(mcfSensor, Mcf.HAL_ZSL_SUPPORT);
        // The sensor must report HAL ZSL with first value 1, and the current mode's name must not
        // be on the device's disabled list.
        boolean isZslSupported = configInfo != null && configInfo[0] == 1;
        int modeId = getCurrentMode();
        boolean isModeAllowed = !JsonConfig.mDeviceConfigHolder.mDisableHalZslModes.contains(JsonConfig.modeToString(modeId));
        return isZslSupported && isModeAllowed;
    }

    public static boolean isHdrAuto() {
        return ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue() == 2;
    }

    public static boolean isHevcAllowed() {
        boolean isGermanyCarrier;
        boolean isGermanyOperator;
        String carrierId = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.CARRIER_INFO);
        // HEVC is refused only when the carrier id is in the listed carrier set and HEVC_DISABLE
        // is supported; every other case allows it, including a missing carrier id.
        if (carrierId != null && SettingsManager.GERMANY_PROPERTY_CARRIER_VALUES.contains(carrierId)) {
            isGermanyCarrier = true;
        } else {
            isGermanyCarrier = false;
        }
        if (isGermanyCarrier) {
            isGermanyOperator = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.HEVC_DISABLE);
        } else {
            isGermanyOperator = false;
        }
        if (!isGermanyCarrier || !isGermanyOperator) {
            return true;
        }
        return false;
    }

    public static boolean isHevcSupported(VideoFormat videoFormat, CameraType cameraType) {
        Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        // Reads the cached VIDEO_SIZE list for the camera type and returns the HEVC flag of the
        // first entry with the same size and the same upper frame rate; no cached list or no match
        // gives false.
        List<VideoFormat> videoFormatList = (List) videoSizeSetting.mCacheBehavior.performRead(videoSizeSetting, cameraType);
        if (videoFormatList != null) {
            for (VideoFormat vdieoFormatObj : videoFormatList) {
                if (Objects.equals(vdieoFormatObj.mVideoSize, videoFormat.mVideoSize)
                        && VideoHelper.isSameFrameRateUpper(vdieoFormatObj, videoFormat)) {
                    return vdieoFormatObj.mIsHevcSupported;
                }
            }
        }
        return false;
    }

    public static boolean isHighMPRemosaicFamilyMode() {
        int modeId = getCurrentMode();
        return modeId == 29 || modeId == 35;
    }

    public static boolean isHighMpRemosaicCamera(final CameraType mCameraType) {
        // Back main qualifies whenever the remosaic mode is supported; back wide and back macro
        // must also have a hardware remosaic sensor.
        return isHighMpRemosaicModeSupported()
                && (mCameraType == CameraType.BACK_MAIN
                    || (mCameraType == CameraType.BACK_WIDE
                            || mCameraType == CameraType.BACK_MACRO)
                        && isHwQcfa(SettingsManager.getCameraId(mCameraType)));
    }

    public static boolean isHighMpRemosaicModeSupported() {
        // Needs back main hardware remosaic that is not upscale-only.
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

    public static boolean isHighResInPhotoModeEnabledForKnifeSwitchCase() {
        // The knife-switch and smooth-switch cases split on whether the zoom blending camera
        // supports the smart high-res switch.
        return isHighResInPhotoModeEnabled() && !isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModeEnabledForSmoothSwitchCase() {
        return isHighResInPhotoModeEnabled() && isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModePossible() {
        // Needs high-res sizes or blending support, an allowed context (photo mode on a back
        // camera without service, desktop or motion capture), and SMART_HIGH_RES set to 1.
        return isHighResInPhotoModeSupported() &&
                isHighResInPhotoModeAllowed() &&
                isHighResAutoSwitchEnabled();
    }

    public static boolean isHighResInPhotoModeSupported() {
        return getPhotoModeHighResSizes(SettingsManager.getBackMainCamera()) != null
                || isHighResInPhotoModeSupportedBySat();
    }

    public static boolean isHighResInPhotoModeSupportedBySat() {
        // Needs a blending camera, smart high res not disabled, and the blending camera's smooth
        // switch key.
        return SettingsManager.hasBackZoomBlendingCamera() &&
                !LazyLoader.INSTANCE.supports(Feature.DISABLE_SMART_HIGH_RES) &&
                isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(),
                        CustomKeyHelper.QCFA_SMOOTH_SMART_HIGH_RES_SWITCH_SUPPORTED_KEY);
    }

    public static boolean isISOAuto() {
        return (int) SettingsManager.get(SettingsManager.ISO).mValue == 0;
    }

    public static boolean isInSensorCropSupportedInSession() {
        // Photo and depth modes always support it. Other modes depend on the config's extra mode
        // names, where ALL_RAW_STREAM_MODES defers to isRawStreamMode; a null set counts as empty.
        if (isPhotoMode() || isDepthMode()) {
            return true;
        }

        int mode = getCurrentMode();

        HashSet<String> inSensorCropSupportedInSessionModes = Optional
                .ofNullable(JsonConfig.mDeviceConfigHolder.mInSensorCropDefaultConfig.extraModes)
                .orElse(new HashSet<>());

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
        // Either the current camera's vendor key or the debug setting turns it on.
        return isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.MOT_SUPPORT_ISP_HIDL_KEY) ||
                (boolean) SettingsManager.get(SettingsManager.DEBUG_ISP_HIDL).mValue;
    }

    public static boolean isJiganSIQNightVisionMode() {
        return isNightVisionMode() &&
                SceneModeManager.getCurrentScene() == Mcf.SceneMode.RAW_HDR_NIGHT &&
                (boolean) SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LL_LIT).mValue;
    }

    public static boolean isKnifeSwitchAllowedWhileRecording(boolean isEffectsMode) {
        // Needs the recording knife switch flag, no blending video, a video, spot color video or
        // timelapse mode, no CLI blending camera while effects are on, no desktop mode and no IHC
        // stabilization.
        return FeaturesUtil.SUPPORT_VIDEO_RECORDING_KNIFE_SWITCH &&
                !isZoomBlendingVideoSupported() &&
                (isVideoMode() || isSpotColorVideoMode() || isTimelapseMode()) &&
                (!isEffectsMode || !SettingsManager.hasCliZoomBlendingCamera()) &&
                !CameraApp.sInstance.mDesktopMode &&
                !isVstabIhcVideoMode();
    }

    public static boolean isLevelerSupported() {
        // Any accelerometer reported by the sensor manager is enough.
        SensorManager sensorManager = (SensorManager) CameraApp.sInstance
                .getSystemService(Context.SENSOR_SERVICE);
        return !sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
    }

    public static boolean isLimitedRearSingleBokehMode() {
        // Needs a positive portrait size limit, no secondary photo size and single bokeh on a back
        // camera.
        return ((int) LazyLoader.INSTANCE.getValue(Feature.LIMIT_PORTRAIT_SIZE, -1)) > 0 &&
                !hasSecondaryPhotoSize() && SettingsManager.isCurrentBackFacing() && isSingleBokehMode();
    }

    public static boolean isLogicalCamera(String cameraId) {
        CustomKeyHelper.CaptureResultKey key = CustomKeyHelper.META_DATA_LOGICAL_TYPE_KEY;
        // A key that is not available counts as type 0.
        Byte logicalType = key != null ?
                        (Byte) SettingsManager.getCameraCharacteristic(cameraId, key) : Byte.valueOf((byte) 0);
        // Logical when the camera lists LOGICAL_MULTI_CAMERA or the vendor logical type is
        // nonzero.
        return SettingsManager.hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA,
                cameraId) || logicalType != null && logicalType != 0;
    }

    public static boolean isLongExposureCapture() {
        // Pro photo mode, long exposure support and a manual exposure time.
        return isProPhotoMode() && isLongExposureSupported() && !isExposureTimeAuto();
    }

    public static boolean isLongExposureSupported() {
        // Support needs the current camera to publish an exposure time range key and the
        // LONG_EXPOSURE feature.
        Object exposureTimeRange = SettingsManager
            .getCameraCharacteristic(SettingsManager.getCurrentCameraId(),
            CustomKeyHelper.SENSOR_INFO_EXPOSURE_TIME_RANGE_KEY);
        return exposureTimeRange != null && LazyLoader.INSTANCE.supports(Feature.LONG_EXPOSURE);
    }

    public static boolean isMTKVideoSHDRFeatureSupported() {
        // Needs the feature, no desktop or video service mode, and portrait video off.
        return LazyLoader.INSTANCE.supports(Feature.MTK_VIDEO_SHDR) &&
                !CameraApp.sInstance.mDesktopMode &&
                !isVideoServiceMode() && !isPortraitVideoMode();
    }

    public static boolean isMacroCameraWithWideSupported() {
        // Macro is served by the wide camera when a macro zoom is configured, a back wide camera
        // exists and BACK_MACRO and BACK_WIDE resolve to the same camera id.
        return getZoomForMacroCameraWithWide() > 0f && SettingsManager.hasBackWideCamera()
                && Objects.equals(SettingsManager.getCameraId(CameraType.BACK_MACRO),
                                  SettingsManager.getCameraId(CameraType.BACK_WIDE));
    }

    public static boolean isManualFocusEnabled() {
        return 1 == ((int) SettingsManager.get(SettingsManager.FOCUS_MODE).mValue);
    }

    public static boolean isMaxVideo4kAndZoomBlendingSupport8k(CameraType cameraType, boolean force) {
        // Checked only when forced or in a video-type mode, with blending video support and a back
        // wide or tele camera.
        if (force || isCurrentVideoTypeMode()) {
            if (isZoomBlendingVideoSupported() &&
                    (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera())) {
                Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);

                // Three tests over supported VIDEO_SIZE values must all hold: some value of this
                // camera matches predicate 3, none matches predicate 4, and some value of
                // ZOOM_BLENDING matches predicate 5.
                boolean maxIsVideo4k = videoSizeSetting.getSupportedValues(cameraType)
                        .stream()
                        .anyMatch(new VideoHelperPredicate(3));

                boolean maxIsNotVideo8k = videoSizeSetting.getSupportedValues(cameraType)
                        .stream()
                        .noneMatch(new VideoHelperPredicate(4));

                boolean supports8kSwitch = videoSizeSetting.getSupportedValues(CameraType.ZOOM_BLENDING)
                        .stream()
                        .anyMatch(new VideoHelperPredicate(5));

                return maxIsVideo4k && maxIsNotVideo8k && supports8kSwitch;
            }
        }

        return false;
    }

    public static boolean isMcfAutoCaptureCapable(SettingsManager.Key autoCaptureActivationKey, boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }

        // Only the capability table that matches the key is read. For the smile key, the gesture
        // expression falls back to the smile result; any other key leaves both null and gives
        // false.
        int[] availableSmileCaptureModes =
                autoCaptureActivationKey == SettingsManager.MCF_AUTO_CAPTURE_SMILE
                        ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_AUTO_CAPTURE_SMILE_MODES)
                        : null;
        int[] availableGestureCaptureModes =
                autoCaptureActivationKey == SettingsManager.MCF_AUTO_CAPTURE_GESTURE
                        ? Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isDualStream), Mcf.AVAILABLE_AUTO_CAPTURE_GESTURE_MODES)
                        : availableSmileCaptureModes;
        return availableGestureCaptureModes != null;
    }

    public static boolean isMcfCompositionCaptureCapable(SettingsManager.Key autoCaptureActivationKey, boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        // Portrait modes are ruled out even where the sensor lists composition modes.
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
        int mode = getCurrentMode();
        //For some modes which can have different enlists per scene we need to specify separate mode id
        mode = SceneModeManager.getCurrentScene().isRawNightVisionDedicated() ? 42 :
              SceneModeManager.getCurrentScene().isJGNightVisionDedicated()   ? 43 :
              SceneModeManager.getCurrentScene().isASAutoSuperNight()         ? 45 :
              mode;
        // Needs MCF started, not only initialized; a null slow capture list means no mode is slow.
        return Mcf.isStarted() && JsonConfig.mDeviceConfigHolder.mMcfSlowCaptureModes != null
                && JsonConfig.mDeviceConfigHolder.mMcfSlowCaptureModes.contains(JsonConfig.modeToString(mode));
    }

    public static boolean isMcfStreamingSupportedByCurrentMode(boolean isDualStream) {
        // Modes 16 and 6 stream only with dual stream depth.
        if ((isCurrentMode(16) || isCurrentMode(6))
                && !isDualStreamDepthMode(isDualStream)) {
            return false;
        }

        // MFNR, a super night scene, slow capture, single session remosaic, spot color or face
        // beauty video, and desktop mode each rule streaming out.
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
        // Needs both the MCF_ALLOW setting and an initialized MCF.
        return (Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue && Mcf.isInitialized();
    }

    public static boolean isMcfSupportedByCurrentMode() {
        int mode = getCurrentMode();
        return isMcfSupportedByCurrentCamera() && isMcfSupportedMode(mode);
    }

    public static boolean isMcfSupportedMode(int mode) {
        // Only the photo-type check uses the mode argument; the video checks and every exclusion
        // read the current state, so a mode other than the current one is judged partly on the
        // current mode. Single session remosaic stays MCF only with four-stream support.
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

        // Needs support and the effects toggle.
        return isMeisheEffectsSupported(isDualStream) &&
                (boolean) SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue;
    }

    public static boolean isMeisheEffectsSupported(boolean isDualStream) {
        // Live filter effects need no desktop mode, the live filter build flag and MCF.
        if (CameraApp.sInstance.mDesktopMode || !FeaturesUtil.SUPPORT_LIVE_FILTER ||
                !Mcf.isInitialized()) {
            return false;
        }

        // The CLI stream gets no effects on devices with a small CLI.
        if (isDualStream && FeaturesUtil.SUPPORT_SMALL_CLI) {
            return false;
        }

        int[] meisheEffectsModes = Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(isDualStream),
                Mcf.AVAILABLE_MEISHE_EFFECTS_MODES);

        // The sensor must list effect modes and a photo filter mode must be current.
        return meisheEffectsModes != null && isPhotoFilterMode();
    }

    public static boolean isMeisheOriginalFilter() {
        String currentFilter =
                (String) SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue;
        // An empty LUT name counts as the original look.
        return currentFilter.isEmpty() || "Original".equals(currentFilter);
    }

    public static boolean isMetaDataTrue (String cameraId, CustomKeyHelper.CaptureResultKey customResutltKey) {
        // Only a value exactly equal to TRUE_BYTE is true; a null key, a missing characteristic or
        // any other value is false.
        return (customResutltKey != null
                && TRUE_BYTE.equals(SettingsManager.getCameraCharacteristic(cameraId,
                customResutltKey)));
    }


    public static boolean isMfnrBurstEnabled(boolean isRecording) {
        // Never while recording; otherwise a positive QC_MFNR_BURST value, or a current camera
        // that passes isMtkMfnrCamera.
        return ((int)LazyLoader.INSTANCE.getValue(Feature.QC_MFNR_BURST, -1) > 0 && !isRecording) ||
                (isMtkMfnrCamera(SettingsManager.getCurrentCameraId()) && !isRecording);
    }

    public static boolean isMfnrEnabledForCurrentMode() {
        // Desktop and service modes never use MFNR.
        if (CameraApp.sInstance.mDesktopMode || isServiceMode()) {
            return false;
        }

        CameraType cameraType = SettingsManager.getCurrentCameraType();
        boolean isMfnrSupportedForCamera = isMfnrSupportedForCamera(cameraType);
        final int currentMode = getCurrentMode();

        switch (currentMode) {
            // Mode 1 uses MFNR only with face beauty on; the listed photo and scan modes use it
            // whenever the camera supports it; every other mode never.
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
        // The camera must report MFNR through either vendor key, and the device config must enable
        // custom noise reduction at the camera's JSON index.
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
        // Enabled means the first value is 1; a null or empty table is logged as an error and
        // gives false.
        if (enabledModes != null && enabledModes.length >= 1) {
            return enabledModes[0] == 1;
        } else {
            Log.e("SettingsHelper", "Smile enabled modes is null or empty");
            return false;
        }
    }

    public static boolean isMlModelSmileDetectionSupportMode() {
        // Modes 39 and 40 rule out smile detection; mode 51 is not ruled out.
        return getCurrentMode() != 39
               &&
               getCurrentMode() != 40;
    }

    public static boolean isMonoCamera(final String cameraId) {
        return isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_MONO_ONLY_KEY);
    }

    public static boolean isMoonDetectSupported(boolean isDualStream) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        boolean ret = false;
        String sensorName = SettingsManager.getCurrentMcfSensorName(isDualStream);
        final int[] moonEnabled = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_DETECT_ENABLED);
        // Needs the back main moon scene key and MCF moon detection with first value 1.
        if (isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.CONTROL_MOON_SCENE_SUPPORT) &&
                moonEnabled != null && moonEnabled.length > 0 && moonEnabled[0] == 1) {
            final float[] moonDetectZoomRatioThresh = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_MIN_ZOOM_RATIO);
            final float[] lightLuxValueRange = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_LIGHT_LUX_VALUE_RANGE);
            final float[] moonDegreeOffset = Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_DEGREE_OFFSET);
            final Mcf.SceneMode moonMcfScene = Mcf.SceneMode.valueOf(Mcf.getCapabilities(sensorName, Mcf.MCF_MOON_CHOOSE_SCENE_MODE));
            // The minimum zoom and lux range start must be positive, the degree offset 0 or more,
            // and the scene mode must resolve.
            ret =   (moonDetectZoomRatioThresh != null && moonDetectZoomRatioThresh.length > 0 && moonDetectZoomRatioThresh[0] > 0f) &&
                    (lightLuxValueRange != null && lightLuxValueRange.length > 0 && lightLuxValueRange[0] > 0f) &&
                    (moonMcfScene != null) &&
                    (moonDegreeOffset != null && moonDegreeOffset.length > 0 && moonDegreeOffset[0] >= 0f);
            if (ret) {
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

  public static boolean isMotionPhotoEnabled(boolean isCliDisplay) {
    int motionPhotos = ((Integer) SettingsManager.get(SettingsManager.MOTION_PHOTOS).mValue).intValue();
    // Any MOTION_PHOTOS value but 0 counts as requested; MCF and mode support then decide.
    if (motionPhotos != 0) {
      return Mcf.isInitialized() && isMotionPhotosSupported(isCliDisplay);
    }
    return false;
  }

  public static boolean isMotionPhotosSupported(boolean isCliDisplay) {
    int currentMode = getCurrentMode();
    // Photo mode only, outside service mode and the CLI display, not in knife-switch high res; a
    // front camera whose type has CUD preview is ruled out.
    return !isServiceMode()
        && (currentMode == 0)
        && !isHighResInPhotoModeEnabledForKnifeSwitchCase()
        && (!isCudPreviewSupported(SettingsManager.getCurrentCameraType())
            || !isCurrentFrontCamera())
        && !isCliDisplay;
  }

  public static boolean isMtkIsp6S3ALib() {
    int libType = get3ALibType();
    String currentCameraId = SettingsManager.getCurrentCameraId();
    CameraCharacteristics characteristics = SettingsManager.getCharacteristics(currentCameraId);
    Byte value =
        (Byte) CustomKeyHelper.IS_MTK_TOUCH_AF_FOR_ISP_KEY.getValue(characteristics, currentCameraId);
    // Needs the touch AF vendor key to be 1 and the 3A library type to be 3.
    return TRUE_BYTE.equals(value) && libType == 3;
  }

  public static boolean isMtkMfnrCamera(String cameraId) {
    int[] mfnrModes =
        (int[]) SettingsManager.getCameraCharacteristic(
            cameraId, CustomKeyHelper.MTK_MFNR_AVAILABLE_MODES_KEY);
    if (mfnrModes != null) {
      // A camera qualifies when its MFNR mode list contains 255.
      for (int mode : mfnrModes) {
        if (255 == mode) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isMtkSmvrMode() {
    return Util.isHardwareMtk()
        && isSlowMotionMode()
        && ((Boolean) SettingsManager.get(SettingsManager.MTK_SMVR_MODE_AVAILABLE).mValue)
            .booleanValue();
  }

  public static boolean isMultiInputOfflineReproc() {
    // More than one offline reprocessing input type means multi-input.
    return SettingsManager.getOfflineReprocCameraTypes(SettingsManager.getCurrentCameraType()).size()
        > 1;
  }

  public static boolean isMultiPixelSensor(String cameraId) {
    Byte b =
        (Byte) CustomKeyHelper.SENSOR_INFO_QUAD_PIXEL_KEY.getValue(
            SettingsManager.getCharacteristics(cameraId), cameraId);
    CustomKeyHelper.CaptureResultKey captureResultKey =
        CustomKeyHelper.SENSOR_INFO_MULTI_PIXEL_TYPE_KEY;
    Byte b2 = (Byte) captureResultKey.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
    // Quad pixel 1, or multi pixel type 1, marks a multi-pixel sensor; otherwise multi pixel type
    // 2 does, and missing keys count as no.
    boolean isMultiPixel = (b != null && b.byteValue() == 1) || (b2 != null && b2.byteValue() == 1);
    if (!isMultiPixel) {
      Byte b3 = (Byte) captureResultKey.getValue(SettingsManager.getCharacteristics(cameraId), cameraId);
      if (b3 == null || b3.byteValue() != 2) {
        return false;
      }
    }
    return true;
  }

  public static boolean isMultiValuesAllowed(Setting setting, CameraType cameraType) {
    // More than one allowed value means the setting offers the user a choice.
    return setting.getAllowedSupportedValues(cameraType).size() > 1;
  }

  public static boolean isMultiYuvInputWithoutReproc() {
    // Multi YUV input without reprocessing needs REPROC_ALLOW off, an MCF mode, offline
    // reprocessing and more than one input type.
    return !((Boolean) SettingsManager.get(SettingsManager.REPROC_ALLOW).mValue).booleanValue()
        && isMcfSupportedByCurrentMode()
        && isOfflineReprocSupported(false)
        && isMultiInputOfflineReproc();
  }

  public static boolean isNightVisionMode() {
    return isSuperNightMode() || isSuperPortraitMode();
  }

  public static boolean isNonMcfShotInQcfaMode(Bundle bundle) {
    // A QCFA shot is non-MCF only when the single-session early timeout is off, QCFA mode is
    // active and the mode is not ultra-res with an SW/HW sensor.
    if (bundle.getBoolean("QCFA_SHOT")) {
      return !isQcfaSingleSessionEarlierTimeout()
          && isQcfaMode()
          && !isUltraResModeWithSwHwQcfaSensor();
    }
    // Other shots are non-MCF only in single session remosaic mode without MCF support.
    return isSingleSessionRemosaicMode() && !isMcfSupportedByCurrentMode();
  }

  public static boolean isOfflineReprocSupported(boolean rejectVirtualCameras) {
    // QCFA cameras reprocess offline only while in binning.
    return (!isQcfaSupportedByCurrentCamera() || isBinningMode())
        && isOfflineReprocSupportedByCurrentCamera(rejectVirtualCameras);
  }

  public static boolean isOfflineReprocSupportedByCurrentCamera(boolean rejectVirtualCameras) {
    CameraType currentCameraType = SettingsManager.getCurrentCameraType();
    // Desktop mode, or a device config that disables offline reprocessing at this camera's JSON
    // index, rules it out; so does an empty type list.
    if (CameraApp.sInstance.mDesktopMode
        || !JsonConfig.mDeviceConfigHolder
            .mOfflineReprocEnabled[JsonConfig.getJsonIndex(currentCameraType)]) {
      return false;
    }
    List offlineReprocCameraTypes = SettingsManager.getOfflineReprocCameraTypes(currentCameraType);
    if (offlineReprocCameraTypes.isEmpty()) {
      return false;
    }
    for (CameraType cameraType : (List<CameraType>) offlineReprocCameraTypes) {
      // Every camera type used for offline reprocessing must exist on the device. When rejectVirtualCameras is true,
      // none of them may be a virtual camera. One failing type rejects the whole set.
      if (!(SettingsManager.hasCamera(cameraType)
          && (!rejectVirtualCameras || !SettingsManager.LazyLoader.INSTANCE.mVirtualCameras.contains(cameraType)))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isPanoramaMode() {
    return getCurrentMode() == 2;
  }

  public static boolean isPausingForKnifeSwitch(FsmContext fsmContext) {
    BaseBundle bundle = fsmContext.getBundle(BundleType.VIDEO);
    // Reads the VIDEO bundle flag; no bundle means not pausing.
    return bundle != null && bundle.getBoolean("KNIFE_SWITCH_AFTER_PAUSING");
  }

  public static boolean isPhotoBoothMode() {
    return getCurrentMode() == 48;
  }

  public static boolean isPhotoFamilyMode(int mode) {
    // Wider than isPhotoTypeMode: it also has 2, 9, 4, 19 and 41, but not 36.
    // isCurrentModeSupportP3 uses it.
    return mode == 0
        || mode == 2
        || mode == 9
        || mode == 4
        || mode == 6
        || mode == 16
        || mode == 12
        || mode == 18
        || mode == 19
        || mode == 24
        || mode == 31
        || mode == 39
        || mode == 40
        || mode == 29
        || mode == 35
        || mode == 41
        || mode == 47
        || mode == 48
        || mode == 49
        || mode == 50
        || mode == 51;
  }

  public static boolean isPhotoMode() {
    return getCurrentMode() == 0;
  }

  public static boolean isPhotoServiceMode() {
    return getCaptureIntent().mCaptureRequest == 1;
  }

  public static boolean isPhotoTypeMode(int mode) {
    // Used by the MCF and reprocessing checks; it includes 36, which isPhotoFamilyMode does not.
    return mode == 0
        || mode == 6
        || mode == 16
        || mode == 12
        || mode == 18
        || mode == 24
        || mode == 31
        || mode == 39
        || mode == 40
        || mode == 29
        || mode == 35
        || mode == 36
        || mode == 47
        || mode == 48
        || mode == 49
        || mode == 50
        || mode == 51;
  }

  public static boolean isPortraitLensMode() {
    // Needs the portrait lens config, plus depth mode or single bokeh on a back camera.
    return JsonConfig.mDeviceConfigHolder.mPortraitLens
        && (isDepthMode() || (isSingleBokehMode() && isCurrentBackCamera()));
  }

  public static boolean isPortraitVideoEnabled() {
    return ((Boolean) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue).booleanValue();
  }

  public static boolean isPostCaptureReview() {
    // Service mode except capture requests 9 and 10, the document and slide service requests.
    return isServiceMode() && !isDocServiceMode() && !isSlideServiceMode();
  }

  public static boolean isPostProcSupported() {
    // ISP HIDL support is enough. Otherwise the offline postproc key must be positive or the debug
    // setting on.
    if (!isIspHidlSupported()) {
      Byte b =
          (Byte)
              SettingsManager.getCameraCharacteristic(
                  SettingsManager.getCurrentCameraId(),
                  CustomKeyHelper.MOT_SUPPORT_OFFLINE_POSTPROC_KEY);
      if ((b == null || b.byteValue() <= 0)
          && !((Boolean) SettingsManager.get(SettingsManager.DEBUG_OFFLINE_POSTPROC).mValue)
              .booleanValue()) {
        return false;
      }
    }
    return true;
  }

  public static boolean isPostProcUIForNightVisionMode() {
    // A dedicated night vision scene or the RAW_HDR_NIGHT lit case qualifies, and post processing
    // must be supported without the RAW offline UI build flag.
    return ((isNightVisionMode()
                && SceneModeManager.getCurrentScene().isNightVisionDedicated())
            || isJiganSIQNightVisionMode())
        && isNightVisionMode()
        && isPostProcSupported()
        && !FeaturesUtil.SUPPORT_RAW_OFFLINE_UI_FOR_NV;
  }

  public static boolean isProModeSupported(boolean isCliDisplay) {
    // Passing isCliDisplay as true always disables pro mode, and desktop mode disables it too.
    return !isCliDisplay && !CameraApp.sInstance.mDesktopMode;
  }

  public static boolean isPzs4XMappingNeeded() {
    return isPhotoMode() && LazyLoader.INSTANCE.supports(Feature.PZS_4X_MAPPING);
  }

  public static boolean isQcfaCaptureOngoing() {
    // QCFA mode with a QCFA session other than 0.
    return isQcfaMode() && !isQcfaSession(0);
  }

  public static boolean isQcfaFourStreams() {
    // Four streams need the feature and the current camera's key, or the debug override, and QCFA
    // mode in both cases.
    boolean fourStreamsSupported =
        LazyLoader.INSTANCE.supports(Feature.QCFA_FOUR_STREAMS)
            && isMetaDataTrue(
                SettingsManager.getCurrentCameraId(),
                CustomKeyHelper.QCFA_IS_FOUR_STREAMS_SUPPORTED_KEY);
    return isQcfaMode()
        && (fourStreamsSupported
            || ((Boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA)
                    .mValue)
                .booleanValue());
  }

  public static boolean isQcfaMode() {
    Size size = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
    Size qcfaBinningSize = getQcfaBinningSize(SettingsManager.getCurrentCameraId());
    // The picture must be strictly larger than the binning size on both sides; with 4000x3000
    // binning, 8000x6000 is QCFA mode and 4000x3000 is not. High-res photo mode, service mode, a
    // missing binning size or another mode rule it out.
    return isQcfaSupportedByCurrentCamera()
        && !isServiceMode()
        && !isHighResInPhotoModeEnabled()
        && (isPhotoMode() || isPhotoFilterMode() || isHighMPRemosaicFamilyMode())
        && qcfaBinningSize != null
        && size.getWidth() > qcfaBinningSize.getWidth()
        && size.getHeight() > qcfaBinningSize.getHeight();
  }

  public static boolean isQcfaSession(int session) {
    return session == ((Integer) SettingsManager.get(SettingsManager.QCFA_SESSION).mValue).intValue();
  }

  public static boolean isQcfaSingleSessionEarlierTimeout() {
    // Any positive configured timeout enables the earlier timeout.
    return JsonConfig.mDeviceConfigHolder.mQcfaFastCaptureUITimeout > 0;
  }

  public static boolean isQcfaSingleSessionMcfSupported() {
    return LazyLoader.INSTANCE.supports(Feature.QCFA_SINGLE_SESSION_WITH_MCF)
        && (isMetaDataTrue(
                SettingsManager.getBackMainCamera(),
                CustomKeyHelper.QCFA_IS_FOUR_STREAMS_SUPPORTED_KEY)
            || ((Boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA)
                    .mValue)
                .booleanValue());
  }

  public static boolean isQcfaSupported(String cameraId) {
    // isSwQcfa already excludes hardware sensors, so the two never both hold.
    return isSwQcfa(cameraId) || isHwQcfa(cameraId);
  }

  public static boolean isQcfaSupportedByCurrentCamera() {
    return isQcfaSupported(SettingsManager.getCurrentCameraId());
  }

  public static boolean isQcfaUpscaleOnly(CameraType cameraType) {
    String cameraId = SettingsManager.getCameraId(cameraType);
    // Back types are upscale-only with the feature and a multi-pixel sensor. Front types are
    // upscale-only when multi-pixel or hardware remosaic and the QCFA size is at most 32
    // megapixels by integer division: 6528x4896 is 31,961,088, giving 31, and is upscale-only,
    // while 8000x6000 gives 48 and is not.
    return LazyLoader.INSTANCE.supports(Feature.QCFA_UPSCALE_ONLY)
            && isMultiPixelSensor(cameraId)
            && isBackCameraType(cameraType)
        || (isMultiPixelSensor(cameraId) || isHwQcfa(cameraId))
            && isFrontCameraType(cameraType)
            && (SizeUtility.getArea(getQcfaSize(SettingsManager.getCameraId(cameraType))) / 1000000)
                <= 32;
  }

  public static boolean isQcfaUpscaleOnlyInBackMain() {
    return LazyLoader.INSTANCE.supports(Feature.QCFA_UPSCALE_ONLY_IN_BACK_MAIN);
  }

  public static boolean isQcomRecorderMirror() {
    // Needs that hardware, a front camera in video, slow motion or timelapse but not codec video,
    // the front main mirror key and FRONT_MIRROR on.
    return Util.isHardwareQCom()
        && (isVideoMode() || isSlowMotionMode() || isTimelapseMode())
        && !isCodecVideoMode()
        && isCurrentFrontCamera()
        && isVideoMirrorSupported()
        && ((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue();
  }

  public static boolean isRTBokehBarSupported(boolean isCliDisplay) {
    // Needs the sensor's realtime bokeh modes and mode 6.
    return Mcf.isInitialized()
        && Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(isCliDisplay), Mcf.AVAILABLE_REALTIME_BOKEH_MODES)
            != null
        && isCurrentMode(6);
  }

  public static boolean isRTBokehInHal(boolean isCliDisplay) {
    if (!Mcf.isInitialized()) {
      return false;
    }
    String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(isCliDisplay);
    int[] operateModes =
        (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.REALTIME_BOKEH_OPERATE_MODE);
    // True when the operate mode's first value is 1, dual camera mode is 2 and DUAL_RT_DEPTH is
    // on.
    return operateModes != null
        && operateModes[0] == 1
        && isDualCameraMode(2)
        && ((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue();
  }

  public static boolean isRawStreamMode() {
    int currentMode = getCurrentMode();
    // A mode is a raw stream mode when its name is in either the core or the extra list of the
    // device config.
    return JsonConfig.mDeviceConfigHolder.mCoreRawStreamModes.contains(
            JsonConfig.modeToString(currentMode))
        || JsonConfig.mDeviceConfigHolder.mExtraRawStreamModes.contains(
            JsonConfig.modeToString(currentMode));
  }

  public static boolean isRawStreamNeeded() {
    return isPostProcSupported() && isMcfSupportedByCurrentMode() && isRawStreamMode();
  }

  public static boolean isReprocessingAllowedByCurrentMode() {
    boolean reprocAllowed = ((Boolean) SettingsManager.get(SettingsManager.REPROC_ALLOW).mValue).booleanValue();
    boolean allowed = false;
    if (reprocAllowed) {
      int currentMode = getCurrentMode();
      // Needs REPROC_ALLOW and capability 7, REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING.
      // Service mode blocks only with NO_REPROC_SERVICE_MODE. Pro photo needs a non-RAW format and
      // no NO_REPROC_PRO_MODE, while photo-type modes qualify directly, subject to the QCFA,
      // remosaic, video and dual capture exclusions.
      if (SettingsManager.hasCapability(7, SettingsManager.getCurrentCameraId())
          && ((!isServiceMode() || !LazyLoader.INSTANCE.supports(Feature.NO_REPROC_SERVICE_MODE))
              && ((isProPhotoMode(currentMode) && !isFileFormatRaw()
                      && !LazyLoader.INSTANCE.supports(Feature.NO_REPROC_PRO_MODE))
                  || isPhotoTypeMode(currentMode))
              && !isQcfaCaptureOngoing()
              && (!isSingleSessionRemosaicMode() || isQcfaSingleSessionMcfSupported())
              && !isFaceBeautyVideoMode()
              && !isSpotColorVideoMode()
              && !isDualCaptureMode())) {
        allowed = true;
      }
    }
    return allowed;
  }

  public static boolean isRoiSupported(boolean isCliDisplay) {
    boolean isAccessibilityDisabled = !CameraApp.sInstance.isAccessibilityEnabled();
    // AE regions alone are enough; AF regions count when AE has none.
    boolean hasAeRegions =
        ((Integer)
                    SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AE))
                .intValue()
            > 0;
    boolean hasMeteringRegions =
        hasAeRegions
            || ((Integer)
                        SettingsManager.getCameraCharacteristic(
                            CameraCharacteristics.CONTROL_MAX_REGIONS_AF))
                    .intValue()
                > 0;
    // When isCliDisplay is true ROI is reported unsupported, the same as when the lid is closed in desktop
    // mode.
    boolean isDesktopModeWithLidClosed =
        isCliDisplay || Util.isDesktopModeWithLidClosed();
    // Needs metering regions, a mode that does not disable ROI, no CLI display or closed-lid
    // desktop, and accessibility off.
    return hasMeteringRegions && !isDisableRoiMode(isCliDisplay) && !isDesktopModeWithLidClosed && isAccessibilityDisabled;
  }

  public static boolean isRtDepthMode() {
    // DUAL_RT_DEPTH off rules out RT depth before any camera check.
    if (!((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue()) {
      return false;
    }
    return (isDualCamera() && isDualDepthMode())
        || (isDualLogicalCamera() && isDualLogicalDepthMode());
  }

  public static boolean isSceneDetectionEnabled(boolean isCliDisplay) {
    // Scene detection is enabled only where the back main sensor supports it and the
    // AI_SCENE_DETECTION toggle is on.
    return isSceneDetectionSupported(CameraType.BACK_MAIN, isCliDisplay)
        && ((Boolean) SettingsManager.get(SettingsManager.AI_SCENE_DETECTION).mValue)
            .booleanValue();
  }

  public static boolean isSceneDetectionSupportedByCurrentMode(boolean isCliDisplay) {
    // Photo mode only, outside service mode.
    return isSceneDetectionSupported(isCliDisplay) && !isServiceMode() && isCurrentMode(0);
  }

  public static boolean isSegmentationMode() {
    return getCurrentMode() == 16;
  }

  public static boolean isSelfieFovSwitchMode() {
    boolean isPhotoMode = isPhotoMode();
    boolean isSingleBokehMode = isSingleBokehMode();
    // Needs a configured selfie FOV switch value, photo or single bokeh mode, and the front main
    // camera current.
    return getSelfieFovSwitchValue() > 0.0f
        && (isPhotoMode || isSingleBokehMode)
        && SettingsManager.isCurrentFrontMainCamera();
  }

  public static boolean isSensorOnly30FpsAndZoomBlendingSupport60Fps(
      CameraType cameraType, boolean force) {
    CameraType zoomBlendingType;
    boolean supported = false;
    // The check is made only when the caller forces it or a video-type mode is current.
    // Zoom blending must be supported and a back wide or tele camera must be present.
    if ((force || isCurrentVideoTypeMode())
        && isZoomBlendingVideoSupported()
        && (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera())) {
      // CLI cameras compare against CLI_ZOOM_BLENDING and others against ZOOM_BLENDING. Predicates
      // 6 and 7 test this camera's own sizes and predicate 8 the blending camera's; all three must
      // hold.
      if (SettingsManager.isCliCameraType(cameraType)) {
        zoomBlendingType = CameraType.CLI_ZOOM_BLENDING;
      } else {
        zoomBlendingType = CameraType.ZOOM_BLENDING;
      }
      Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
      boolean anyMatch = setting.getSupportedValues(cameraType).stream()
          .anyMatch(new VideoHelperPredicate(6));
      boolean noneMatch = setting.getSupportedValues(cameraType).stream()
          .noneMatch(new VideoHelperPredicate(7));
      boolean anyMatch2 = setting.getSupportedValues(zoomBlendingType).stream()
          .anyMatch(new VideoHelperPredicate(8));
      if (anyMatch && noneMatch && anyMatch2) {
        supported = true;
      }
      return supported;
    }
    return false;
  }

  public static boolean isSensorOrientationSameAsScreen() {
    int orientation = 0;
    Integer num =
        (Integer)
            SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.SENSOR_ORIENTATION);
    if (num != null) {
      orientation = num.intValue();
    }
    // Orientations 0 and 180 count as matching the screen, 90 and 270 do not; a missing value
    // counts as 0.
    return Math.abs(orientation) % 180 == 0;
  }

  public static boolean isServiceMode() {
    // Service mode is decided by the capture intent, not by the mode number.
    return getCaptureIntent().isServiceMode();
  }

  public static boolean isShotOngoing(FsmContext fsmContext) {
    BaseBundle bundle;
    if (fsmContext != null) {
      bundle = fsmContext.getBundle(BundleType.SESSION);
    } else {
      bundle = null;
    }
    // A null context or a missing session bundle both mean no shot.
    return bundle != null && bundle.getBoolean("SHOT_ONGOING");
  }

  public static boolean isShutterButtonMode() {
    // CAPTURE_ACTION value 1 means the shutter button is the capture action.
    return ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).intValue() == 1;
  }

  public static boolean isSingleBokehMode() {
    return getCurrentMode() == 18;
  }

  public static boolean isSingleCameraBokehSupported(boolean isCliDisplay) {
    if (!Mcf.isInitialized()) {
      return false;
    }
    // Judged on the main camera type's sensor, whatever camera is current.
    return Mcf.getCapabilities(
            SettingsManager.getMcfSensorName(SettingsManager.getMainCameraType(), isCliDisplay),
            Mcf.MCF_AS_SF_BOKEH_MODES)
        != null;
  }

  public static boolean isSingleSessionRemosaicMode() {
    return isCurrentMode(35);
  }

  public static boolean isSlideScanMode() {
    return getCurrentMode() == 40;
  }

  public static boolean isSlideScanSupported() {
    boolean slideRowEnabled =
        ((Boolean) SettingsManager.get(SettingsManager.SCAN_SLIDE_ROW_ENABLE).mValue)
            .booleanValue();
    // Builds for which isPrcBuild is true allow slide scan without SCAN_SLIDE_ROW_ENABLE; the
    // feature flag is needed in both cases.
    return LazyLoader.INSTANCE.supports(Feature.SCAN_SLIDE)
        && (com.motorola.camera.shared.Util.isPrcBuild() || slideRowEnabled);
  }

  public static boolean isSlideServiceMode() {
    return getCaptureIntent().mCaptureRequest == 10;
  }

  public static boolean isSlowMotionMode() {
    return getCurrentMode() == 3;
  }

    public static boolean isTimestampEnabled() {
        // Same gating as isWatermarkEnabled, applied to the timestamp toggle.
        return ((Boolean) SettingsManager.get(SettingsManager.WATERMARK_TIMESTAMP).mValue).booleanValue() && isWatermarkSupported() && !isScanMode();
    }

    public static boolean isTorchControlEnabledForCurrentCamera() {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        // Read per camera from the device config at the camera type's JSON index.
        return JsonConfig.mDeviceConfigHolder.mTorchControlEnable[JsonConfig.getJsonIndex(currentCameraType)];
    }

    public static boolean isVideoMode() {
        return getCurrentMode() == 1;
    }

    public static boolean isSlowMotionSupportedByUltraWide() {
        // Judged on the wide camera of the current facing; any allowed slow motion size means
        // supported.
        CameraType cameraType = SettingsManager.isCurrentFrontFacing() ? CameraType.FRONT_WIDE : CameraType.BACK_WIDE;
        return SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).getAllowedSupportedValues(cameraType).size() > 0;
    }

    public static boolean isSlowMultiframeBokeh(Mcf.SceneMode sceneMode) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        // Multi frame bokeh counts as slow only when MCF estimates a positive processing time for
        // that scene.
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
        // Needs timelapse mode, the stabilization value 1 and the gallery's stabilization support.
        return isTimelapseMode() && ((Integer) SettingsManager.get(SettingsManager.PHOTOS_APP_STABILIZATION).mValue).intValue() == 1 && LaunchGalleryTask.isPhotosStabilizationSupported(isVideoCTS);
    }

    public static boolean isSquareRatioSupported(CameraType currentCameraType) {
        return (!(CameraApp.sInstance.mDesktopMode || !SettingsManager.isCliCameraType(currentCameraType)))?false:AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SQUARE_ASPECT_RATIO);
    }

    public static boolean isSmallCliStandardAspectRatioSupported(CameraType cameraType) {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMALL_CLI_DISPLAY) && SettingsManager.isCliCameraType(cameraType);
    }

    public static boolean isUltraResKnifeSwitchCase() {
        // Ultra-res modes on a back camera where the wide or tele sensor does hardware remosaic.
        return (isCurrentMode(29) || isCurrentMode(35))
                && isCurrentBackCamera()
                && (isHwQcfa(SettingsManager.getCameraId(CameraType.BACK_WIDE))
                || isHwQcfa(SettingsManager.getCameraId(CameraType.BACK_TELE)));
    }

    public static boolean isTeleVisibleInKnifeSwitchCase() {
        // Needs a back tele camera, and either a knife switch that includes tele or the pro mode
        // number zoom.
        return SettingsManager.hasBackTeleCamera() && (isBackKnifeSwitchCaseWithTele() || ZoomHelper.isProModeNumberZoom(SettingsManager.getCurrentCameraType()));
    }

    public static boolean isStandardAspectRatioMode(int photoModuleType, CameraType cameraType, boolean isVideoCTS) {
        // Back-camera cases, skipped when isVideoCTS is true: dual depth modes 2/7 or 4/8 without
        // their all-sizes override, or the portrait lens config in mode 6. Modes 19, 39, 51 and 49
        // always count, as do 29 and 35 with ULTRA_RES_STANDARD_ONLY. Tilt shift counts by the
        // current mode, not the argument.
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
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SMOOTH_ZOOM_JUMP) || ((Boolean) SettingsManager.get(SettingsManager.DEBUG_SMOOTH_ZOOM_JUMP).mValue).booleanValue();
    }

    public static boolean isStreamingSupportedByCurrentMode(boolean isFrontCamera) {
        if (isMcfSupportedByCurrentMode()) {
            // MCF modes stream when MCF streaming allows it and the scene supports app ZSL;
            // non-MCF modes stream exactly when reprocessing is allowed.
            return isMcfStreamingSupportedByCurrentMode(isFrontCamera) && JsonConfig.isAppZslSupportedByScene(SceneModeManager.getCurrentScene());
        } else {
            return isReprocessingAllowedByCurrentMode();
        }
    }

    public static boolean isSplitPictureSizeSupported(CameraType cameraType) {
        // Back main splits sizes when its sensor does hardware remosaic and either there is no
        // zoom blending or an upscale-only feature applies. The blending camera splits when
        // QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN is set and its own sensor does hardware
        // remosaic.
        boolean jpegUltraSupported = !(isZoomBlendingSupported() && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN) && !isQcfaUpscaleOnlyInBackMain()) && isHwQcfa(SettingsManager.getBackMainCamera()) && cameraType == CameraType.BACK_MAIN || (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN) && isZoomBlendingSupported() && isHwQcfa(SettingsManager.getBackZoomBlendingCamera()) && cameraType == CameraType.ZOOM_BLENDING);
        return jpegUltraSupported;
    }

    public static boolean isSpotColorMode() {
        // Both photo spot color (12) and spot color video (36).
        return getCurrentMode() == 12 || getCurrentMode() == 36;
    }

    public static boolean isSuperNightSupported() {
        boolean supportSuperNight = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_NIGHT);
        // With MCF initialized, the back main sensor must list super night modes; before that, the
        // feature flag and the MCF build flag decide.
        if (Mcf.isInitialized() && supportSuperNight) {
            return (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, false), Mcf.AVAILABLE_SUPERNIGHT_MODES) != null;
        }
        return supportSuperNight && FeaturesUtil.SUPPORT_MCF;
    }

    public static boolean isSuperSlowMotionAllowed() {
        // Needs the feature, slow motion mode and a back camera.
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
        // With MCF initialized, the front main sensor must list super portrait modes; before that,
        // the feature flag and the MCF build flag decide.
        if (Mcf.isInitialized() && supportSuperPortrait) {
            return (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.FRONT_MAIN, false), Mcf.AVAILABLE_SUPERPORTRAIT_MODES) != null;
        }
        return supportSuperPortrait && FeaturesUtil.SUPPORT_MCF;
    }

    public static boolean isSuperPortraitMode() {
        return getCurrentMode() == 31;
    }

    public static boolean isSuperZoomAssistWindowSupported() {
        // The feature value must be positive; unset gives -1.
        return ((Float)AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SUPER_ZOOM_ASSISTANT_WINDOW, -1.0f)) > 0f;
    }

    public static boolean isSuperZoomSupported() {
        return FeaturesUtil.SUPPORT_SUPER_ZOOM && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isSuperZoomMode() {
        // With the arc zoom UI only photo mode qualifies; otherwise any mode ZoomHelper accepts as
        // a zoom blending photo mode. The blending camera and the assist window are needed in both
        // cases.
        return isSuperZoomSupported() && SettingsManager.isCurrentZoomBlendingCamera() && (ZoomHelper.isArcZoomUI() ? isPhotoMode() : ZoomHelper.isZoomBlendingSupportedPhotoMode()) && isSuperZoomAssistWindowSupported();
    }

    public static boolean isSupportMotionCapture() {
        // Needs the build flag, photo mode on a back camera outside service and desktop mode, and
        // the back main motion key.
        return FeaturesUtil.SUPPORT_MOTION_CAPTURE && isPhotoMode() && !isServiceMode() && !CameraApp.sInstance.mDesktopMode
                && isCurrentBackCamera() && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.CONTROL_MOTION_SUPPORT);
    }

    public static boolean isSwHwQcfaShot(FsmContext fsm) {
        // A null fsm gives false; otherwise the SINGLE_SHOT bundle's QCFA_SHOT flag decides once
        // the mode check passes.
        return isUltraResModeWithSwHwQcfaSensor() && fsm != null && fsm.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT");
    }

    public static boolean isSwQcfa(String cameraId) {
        CameraCharacteristics characteristics = SettingsManager.getCharacteristics(cameraId);
        boolean isSwQcfa = false;
        if (characteristics != null) {
            Integer qcfaSensorValue = (Integer) CustomKeyHelper.QCFA_SENSOR_KEY.getValue(characteristics, cameraId);
            if (qcfaSensorValue != null) {
                isSwQcfa = qcfaSensorValue > 0;
            }
        }
        // A positive QCFA sensor value marks software QCFA, unless the sensor is also hardware
        // remosaic.
        return isSwQcfa && !isHwQcfa(cameraId);
    }

    public static boolean isVideoAutoFpsSupport(CameraType cameraType) {
        // A negative VIDEO_AUTO_FPS, including the unset default -1, disables auto fps; 0 or more
        // defers to the camera's key being 1.
        if (((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_AUTO_FPS, -1))< 0) {
            return false;
        }
        Integer value = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId(cameraType), CustomKeyHelper.VIDEO_AUTO_FPS_SUPPORT_KEY);
        return value != null && value == 1;
    }

    public static boolean isVideoAutoFpsAllowed() {
        Size videoSize = (Size) SettingsManager.get(SettingsManager.VIDEO_RESOLUTION).mValue;
        int frameRate = ((Integer) SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue);
        // Auto fps applies only at 60 fps with a 4K resolution and AUTO_FPS on.
        return frameRate == 60 && VideoFormat.UHD_4K_SIZES.contains(videoSize)
                && ((Boolean) SettingsManager.get(SettingsManager.AUTO_FPS).mValue).booleanValue();
    }

    public static boolean isVideoNightVisionKeySupported(CustomKeyHelper.CaptureResultKey nightVisionSettings) {
        // Always reads BACK_MAIN; the key value must be exactly 1.
        String backMainCameraId = SettingsManager.getCameraId(CameraType.BACK_MAIN);

        Integer value = (Integer) nightVisionSettings.getValue(
                SettingsManager.getCharacteristics(CameraType.BACK_MAIN), backMainCameraId);

        return (value != null) && (value == 1);
    }

    public static boolean isVideoNightVision4KSupported() {
        return SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getSupportedValues(CameraType.BACK_MAIN).contains(2);
    }

    public static boolean isVideoNightVisionFHDSupported() {
        return SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getSupportedValues(CameraType.BACK_MAIN).contains(1);
    }

    public static boolean isVideoNightVisionOn() {
        // Only VIDEO_NIGHT_VISION value 1 in video mode counts as on.
        return isVideoMode() && 1 == (Integer) SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).mValue;
    }

    public static boolean isVideoNightVisionOnAndAllowedSupported() {
        // Also needs the current camera to offer more than one night vision value.
        return isVideoNightVisionOn()
                && SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).size() > 1;
    }

    public static boolean isVideoHDR10Supported() {
        // Needs the feature, and neither desktop nor video service mode.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10) && (!CameraApp.sInstance.mDesktopMode && !isVideoServiceMode());
    }

    public static boolean isVideoHDR10PlusSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_HDR10_PLUS) && (!CameraApp.sInstance.mDesktopMode && !isVideoServiceMode());
    }

    public static boolean isVideoHDR10OrHDR10PlusSupported() {
        return isVideoHDR10Supported() || isVideoHDR10PlusSupported();
    }

    public static boolean isVideoHDR10OrHDR10PlusWithVSTBSupported() {
        // Each HDR type is paired with its own stabilization feature.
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
        // Mode 35 with the current camera's remosaic YUV output key.
        return isCurrentMode(35) && isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_IS_REMOSAIC_YUV_OUTPUT_SUPPORTED_KEY);
    }

    public static boolean isVideoMirrorSupported() {
        // Always reads the front main camera's key, whatever camera is current.
        return isMetaDataTrue(SettingsManager.getCameraId(CameraType.FRONT_MAIN), CustomKeyHelper.VIDEO_MIRROR_SUPPORT_KEY);
    }

    public static boolean isUltraResModeWithSwHwQcfaSensor() {
        // Mode 35 with the current camera's SW/HW sensor key.
        return isCurrentMode(35) && isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_IS_SW_HW_SENSOR_KEY);
    }

    public static boolean isVideoDvEnabled() {
        return ((Boolean) SettingsManager.get(SettingsManager.VIDEO_DV).mValue).booleanValue();
    }

    public static boolean isVideoDvSupported(boolean isVideoCTS) {
        // The CTS video flag, service mode and desktop mode each rule out DV.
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
        // The back main key must be exactly 1.
        Integer smartEisSupport = (Integer) SettingsManager.getCameraCharacteristic(SettingsManager.getCameraId(CameraType.BACK_MAIN), CustomKeyHelper.CONTROL_VSTAB_SMART_EIS_SUPPORT_KEY);
        return smartEisSupport != null && smartEisSupport == 1;
    }

    public static boolean isSmartEisMode(int photoModuleType) {
        // Needs mode 1, the stabilization setting enabled and set to 1; value 2, the IHC value,
        // does not qualify.
        return isSmartEisSupported() && (photoModuleType == 1) &&
                (SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mEnabled && ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue).intValue() == 1);
    }


    public static boolean isSmartNoiseCancellationSupported() {
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUDIO_SMART_NOISE_CANCELLATION)
                && !CameraApp.sInstance.mDesktopMode) {
            DeviceProperties.DEV_PROP_BOOL audioAinr = DeviceProperties.DEV_PROP_BOOL.AUDIO_AINR;
            // The system property is read once and then cached on the enum entry
            if (!audioAinr.mSet) {
                audioAinr.mValue = SystemProperty.getBoolean("ro.vendor.audio.camera_video_ainr.supported", audioAinr.mValue);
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
        // Auto NV for the ultra-wide under SAT is disabled when the feature is set, auto NV
        // applies to the mode, the blending camera supports auto raw NV and the wide camera does
        // not.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLED_AUTO_NV_FOR_UW) &&
                isAutoNVSupportedByCurrentMode() && isAutoRawNVSupported(SettingsManager.getBackZoomBlendingCamera()) && !isAutoRawNVSupported(SettingsManager.getCameraId(CameraType.BACK_WIDE));
    }

    public static boolean isUwSATFallbackSupported() {
        // Like isSATFallbackSupported, and a back ultra-wide camera is also needed.
        return SettingsManager.hasBackZoomBlendingCamera() &&
                isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(), CustomKeyHelper.SAT_FALLBACK_SUPPORTED_KEY) &&
                SettingsManager.hasBackUltraWideCamera() &&
                ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_MACRO, -1)) >= 0;
    }

    public static boolean isVideoRecording(FsmContext fsm) {
        // Unlike isShotOngoing, fsm must be non-null.
        BaseBundle bundle = fsm.getBundle(FsmContext.BundleType.VIDEO);
        return bundle != null && bundle.getBoolean("VIDEO_RECORDING");
    }

    /**
     * This is a helper method that checks whether video SHDR is supported or not.
     */
    public static boolean isVideoSHDRFeatureSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_SHDR)
                && !CameraApp.sInstance.mDesktopMode
                && !isVideoServiceMode()
                && !isPortraitVideoMode();
    }

    /**
     * This is a helper method that check whether camera is in Video service mode.
     */
    public static boolean isVideoServiceMode() {
        // Capture request 3; isPhotoServiceMode tests 1, isDocServiceMode 9 and isSlideServiceMode
        // 10.
        return getCaptureIntent().mCaptureRequest == 3;
    }

    /**
     * This helper method checks whether current video mode supports snapshot or not.
     */
    public static boolean isVideoSnapshotSupportedForCurrentMode() {
        // Codec and dual capture video count as well as video-type modes. Service mode, CUD video,
        // hardware level 2 (INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) and night vision with a real
        // choice of values rule snapshots out.
        return ((isCurrentVideoTypeMode() || isCodecVideoMode() || isDualCaptureVideoMode()) && !isServiceMode() && !isCUDVideoMode()
                && VideoHelper.isSnapshotSupportInConfigurations())
                && getHardwareLevel() != 2
                && !isVideoNightVisionOnAndAllowedSupported();
    }

    /**
     * This is a helper method that check whether Video split resolution is supported or not.
     */
    public static boolean isVideoSplitResolutionSupport() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_SPLIT_RESOLUTION);
    }

    /* This method checks if video stabilization modes are configured.
     *
     * @return true if multi video stabilization modes are configured in available modes,
     *         otherwise false.
     */
    public static boolean isVideoStabilizationConfigured(CameraType type) {
        // Read from the given type's characteristics, which must exist for this call.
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
                && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PHOTO_PREVIEW_EIS))) {
            return false;
        }

        // In case of desktop configuration or
        // VSTab Stabilization is not configured for the camera.
        if (CameraApp.sInstance.mDesktopMode
                || !isVideoStabilizationConfigured(SettingsManager.getCurrentCameraType())) {
            return false;
        }

        VideoFormat vf = (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
        int[] vsTabAvalableRes = (int[]) SettingsManager.getCameraCharacteristic(
                CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_RESOLUTION_KEY);
        Integer vsTabAvailableFps =
                (Integer) SettingsManager.getCameraCharacteristic(
                        CustomKeyHelper.CONTROL_VSTAB_AVAILABLE_MAX_FPS_KEY);

        boolean isVsTabSupportCurrentRes = false;
        boolean isVsTabSupportCurrentFps = true;

        // The current video size must fit within the vendor maximum resolution on both sides.
        if (vsTabAvalableRes != null && vf.mVideoSize.getWidth() <= vsTabAvalableRes[0]
                && vf.mVideoSize.getHeight() <= vsTabAvalableRes[1]) {
            isVsTabSupportCurrentRes = true;
        }

        if (vsTabAvailableFps != null) {
            MediaRecorderData vcd =
                    VideoHelper.getRecorderDataForMode(1, SettingsManager.getCurrentCameraType());
            // The recorder's upper capture fps for mode 1 must not exceed the vendor maximum fps;
            // a missing recorder data object gives false.
            isVsTabSupportCurrentFps = vcd != null
                    && (Integer) vcd.mVideoFrameRateRecord.getUpper() <= vsTabAvailableFps;
        } else {
            isVsTabSupportCurrentRes = false;
        }

        return isVsTabSupportCurrentRes && isVsTabSupportCurrentFps;
    }

    /**
     * This is a helper method that checks whether current mode is video type or not.
     */
    public static boolean isVideoTypeMode(int modeId) {
        return modeId == 1 || modeId == 13
                || modeId == 34;
    }

    public static boolean isVirtualOptionSelected(VideoFormat format, CameraType type) {
        // Only wide, macro and CLI wide types can have virtual options: any 8K size, or a 60 fps
        // format where the sensor stops at 30 and blending reaches 60.
        if (type != CameraType.BACK_WIDE && type != CameraType.BACK_MACRO && type != CameraType.CLI_WIDE) {
            return false;
        }
        return VideoFormat.UHD_8K_SIZES.contains(format.mVideoSize)
                || (format.mVideoCaptureRate.contains(60) && isSensorOnly30FpsAndZoomBlendingSupport60Fps(type, false));
    }

    /**
     * This is a helper method that checks whether Vstab is enabled or not.
     */
    public static boolean isVstabEnableAndSupport() {
        Setting isVSTABSetting = SettingsManager.get(SettingsManager.VIDEO_STABILIZATION);

        // Values 1 and 2 both count as stabilization on, and the setting must be enabled.
        boolean isVstabEnably = isVSTABSetting.mEnabled
                && ((Integer) isVSTABSetting.mValue == 1
                || (Integer) isVSTABSetting.mValue == 2);

        boolean isSlowMotion = isSlowMotionMode();
        boolean isCUD = isCUDVideoMode();
        boolean isVideoDepth = isVideoDepthMode();

        boolean isVstabSupported = isVideoStabilizationSupported();

        // Slow motion, video depth and CUD video rule it out even with stabilization on and
        // supported.
        return isVstabEnably && !isSlowMotion && !isVideoDepth && !isCUD && isVstabSupported;
    }

    /**
     * This is a helper method that checks whether VSTAB enapsulate IHC is enabled or not.
     */
    public static boolean isVstabIhcOn() {
        return (Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue
                == 2;
    }

    /**
     * Query whether VSTAB enapsulate IHC is supported or not.
     */
    public static boolean isVstabIhcSupported() {
        return SettingsManager.get(SettingsManager.VSTAB_IHC_SUPPORT)
                .getSupportedValues(CameraType.BACK_WIDE)
                .contains(1);
    }

    /**
     * Query whether current is video mode with VSTAB enapsulate IHC enabled or not.
     */
    public static boolean isVstabIhcVideoMode() {
        int modeId = getCurrentMode();
        // Needs IHC on and supported, mode 1 and a back camera.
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

        int stabMode = (Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue;
        if (stabMode == 0) {
            return false;
        }

        Integer isSmartStopSupport = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.CONTROL_VSTAB_STOP_DETECTION_KEY);
        // Only a key value of 1 counts; a missing key gives false.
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
        // The watermark toggle, support and any mode other than a scan mode.
        return (Boolean) SettingsManager.get(SettingsManager.WATER_MARK).mValue && isWatermarkSupported() && !isScanMode();
    }

    /**
     * This helper method checks whether WaterMark is supported or not.
     */
    public static boolean isWatermarkSupported() {
        // White-label products lack it unless the brand check in Util passes.
        return Util.isBrandLenovo() || !com.motorola.camera.shared.Util.isProductWhiteLabel();
    }

    /**
     * This is a helper method that checks whether zoom blending is supported or not.
     */
    public static boolean isZoomBlendingSupported() {
        // Needs a back blending camera and a valid blending config.
        return SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.hasValidBlendingConfig();
    }

    /**
     * This is a helper method that checks whether current mode is in zoom blending video or not.
     */
    public static boolean isZoomBlendingVideoMode() {
        int modeId = getCurrentMode();
        // Modes 1 and 13; video depth mode 34 is left out even though it is a video-type mode.
        return modeId == 1 || modeId == 13;
    }

    /**
     * This is a helper method which checks if zoom blending video is supported in the device.
     */
    public static boolean isZoomBlendingVideoSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ZOOM_BLENDING_VIDEO);
    }

    public static boolean isZoomDisabledInUltraResMode() {
        // Only high-MP remosaic modes with ULTRA_RES_NO_ZOOM.
        return isHighMPRemosaicFamilyMode() &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ULTRA_RES_NO_ZOOM);
    }

    public static boolean isZoomRangeLimitedDueToFrameRate(VideoFormat format) {
        // Above 30 fps limits zoom except in timelapse; a [60,60] format is limited, a [30,30] one
        // is not.
        return format.mVideoCaptureRate.getUpper() > 30 && !isTimelapseMode();
    }

    /**
     * This check if the zoom ratio control feature is supported or not
     */
    public static boolean isZoomRatioControlSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.ZOOM_RATIO_CONTROL);
    }

    /** The same check with the display flag first, as the zoom guard passes it. */
    public static boolean isZoomSupported(boolean mirror, CameraType type) {
        // Passes the same two values to the other overload, whose parameter order is type first.
        return isZoomSupported(type, mirror);
    }

    /**
     * This is a helper method check zoom support for particular camera type
     */
    public static boolean isZoomSupported(CameraType type, boolean mirror) {
        //Check if camera supports zoom
        float zoomLevel = (Float) SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // The max digital zoom is read from the current camera, whatever type is passed; the first
        // failing check below returns false and the later ones are not reached.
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
            // True only with a portrait size limit, a positive secondary portrait width and no
            // secondary photo size. The setting must be PICTURE_SIZE on back main or the rear
            // picture size, and the camera must not be a back camera in single bokeh mode.
            return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE, -1) > 0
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
        // The size to drop is found among BACK_MAIN's supported picture sizes by the secondary
        // width and the standard ratio; every equal entry is then removed from pictureSizes in
        // place. No match leaves the list unchanged.
        if (SettingsHelper.needRemoveSecPictureSize(settingName)) {
            Setting setting = SettingsManager.get(SettingsManager.PICTURE_SIZE);
            ArrayList<Size> sizes = new ArrayList<>(
                    setting.getSupportedValues(CameraType.BACK_MAIN));
            Size currentSize = PictureSizeUtils.getPictureSize(sizes, SettingsHelper.getSecondaryPortraitPhotoSizeWidth(),
                    PreviewSize.AspectRatio.STANDARD);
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
        // Decoders are skipped. The first encoder listing video/hevc wins, compared without case;
        // null when there is none.
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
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
        // Recording during a same-facing switch with stabilization and a stop feature keeps
        // capture going, as does slow motion; otherwise the camera's abort key decides.
        boolean isVideoRecording = isVideoRecording(context)
                && CameraModeSwitch
                .isUseCase(context, UseCase.SAME_FACING_SWITCH);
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
        // The || binds inside the parentheses, so either a back camera, or a CLI camera with CLI
        // blending applicable to video, satisfies the facing test.
        return isZoomBlendingVideoMode() && isZoomBlendingVideoSupported() &&
                (SettingsManager.isCurrentBackFacing() || ZoomHelper.isCliZoomBlendingApplicableToVideoMode()
                        && SettingsManager.isCurrentCliCamera()) &&
                !SettingsManager.isCurrentBackMacroCamera() && !isVideoHDR10Mode() && isZoomRangeLimited(vf);
    }

    public static boolean shouldHideHighResForFrontPortraits() {
        // Needs the feature, plus super portrait mode or single bokeh on a front camera.
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_HIGH_RES_FOR_FRONT_PORTRAITS) &&
                (isSuperPortraitMode() ||
                        (SettingsManager.isCurrentFrontFacing() && isSingleBokehMode()));
    }

    public static boolean shouldHideHighResolution(CameraType type) {
        // Only QCFA cameras hide high resolution. Any listed mode or state hides it, and high-MP
        // remosaic cameras hide it outside their own modes unless knife-switch high res is on.
        return isQcfaSupported(SettingsManager.getCameraId(type)) &&
                (isProPhotoMode()
                 || isMotionCaptureOn()
                 || isSuperNightMode()
                 || (isBackCameraType(type) && (isDepthMode() || isSegmentationMode()))
                 || shouldHideHighResForFrontPortraits()
                 || (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_HIGH_RES_FOR_REAR_PORTRAIT) &&
                        SettingsManager.isCurrentBackFacing() && isSingleBokehMode())
                 || (isHighMpRemosaicCamera(type)
                        && !isHighMPRemosaicFamilyMode() && !isHighResInPhotoModeEnabledForKnifeSwitchCase())
        );
    }

    public static boolean shouldLimitNightSize() {
        // The default here is -1, so an unset feature never limits night sizes, while
        // getMaxAllowedNightSize and getYuvImageSize default to 8 megapixels.
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_NIGHT_SIZE, -1) > 0
                && (isSuperNightMode() || isSuperPortraitMode());
    }

    /**
     * This method returns true if portrait size needs to be limited due to AppFeature override.
     */
    public static boolean shouldLimitPortraitSize() {
        // Any positive LIMIT_PORTRAIT_SIZE limits depth, segmentation, and single bokeh on a back
        // camera; unset (-1) limits nothing.
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE, -1) > 0
                && (isDepthMode()
                || isSegmentationMode()
                || (SettingsManager.isCurrentBackFacing() && isSingleBokehMode()));
    }

    /**
     * This is helper method that should limit the preview size for tilt shift.
     */
    public static boolean shouldLimitPreviewSizeForTilt(){
        // Tilt shift mode with a positive width limit; unset (0) means no limit.
        return SettingsHelper.isTiltShiftMode() &&
                (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.TILT_SHIFT_PREVIEW_SIZE_LIMIT_WIDTH, 0) > 0;
    }

    /**
     * This is a helper method which checks if zoom should be limited for the current video size configuration.
     */
    public static boolean shouldLimitZoomByVideoSize() {
        // Limits apply with blending video and VIDEO_SIZE_LIMIT_ZOOM, unless the wide camera's key
        // reports exactly 1.
        boolean zoomLimitForMotCamera =
                isZoomBlendingVideoSupported()
                        && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_SIZE_LIMIT_ZOOM);

        if (zoomLimitForMotCamera) {
            String wideId = SettingsManager.getCameraId(CameraType.BACK_WIDE);
            Integer wideZoomSupportedTorVideoSize = (Integer) SettingsManager.getCameraCharacteristic(wideId,
                    CustomKeyHelper.MOT_ENGINE_SUPPORTS_TELE_UW_4K_KEY);
            zoomLimitForMotCamera = wideZoomSupportedTorVideoSize == null ||
                    wideZoomSupportedTorVideoSize != 1;
        }

        return zoomLimitForMotCamera;
    }

    public static boolean shouldSetExtraFreeRepeatedly() {
        // Any positive value enables it; unset is -1.
        return (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SET_EXTRA_FREE_REPEATEDLY, -1) > 0;
    }

    public static boolean shouldSetupBrightnessBump() {
        // Needs brightness not limited by the feature limiter, the debug disable off, and a
        // nonzero offset.
        return !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.BRIGHTNESS)
                && !(Boolean) SettingsManager.get(SettingsManager.DEBUG_DISABLE_BRIGHTNESS_BUMP).mValue
                && getScreenBrightnessAdjustmentOffset() != 0f;
    }

    public static boolean shouldShowLongExposureProcess() {
        // Exposure times of 1,000,000,000 or more in pro photo mode with long exposure support.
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
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_SINGLE_SESSION_SKIP_FRAME);
    }

    /**
     * This method checks whether the shutter animation UI is supported for portrait mode.
     */
    public static boolean supportShutterAnimationUIForPortraitMode() {
        //return true if it is portrait mode with a RAW HDR or RAW NV portrait scene and
        //feature is enabled
        Mcf.SceneMode currentMode = SceneModeManager.getCurrentScene();
        return isPortraitMode() && (currentMode == Mcf.SceneMode.RAW_HDR_PORTRAIT ||
                currentMode == Mcf.SceneMode.RAW_NV_PORTRAIT)
                && (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SHUTTER_ANIMATION_FOR_TF_BOKEH, 0) > 0;
    }

    /**
     * This is for updating pending media uris which are waiting for media scanner
     * to report the media is ready.
     */
    public static void updatePendingMediaUris(String mediaUri, boolean isAdd) {
        // Read-modify-write of the stored array: re-reads it, adds or removes the URI, and writes
        // the whole set back. Adding a URI already present or removing one that is absent leaves
        // the stored contents the same.
        Set<String> uris = getPendingMediaUris();
        if (isAdd) {
            uris.add(mediaUri);
        } else {
            uris.remove(mediaUri);
        }

        Setting setting = SettingsManager.get(SettingsManager.PENDING_MEDIA_URIS);
        setting.mPersistBehavior.performWrite(setting, uris.toArray(new String[uris.size()]));
    }

    /*
     * Members the callers use that no piece of this class held, written from their callers.
     */

    /**
     * High resolution sizes of the camera: the photo mode high-res sizes where the camera has
     * them, otherwise its QCFA high resolution list. Null when it has neither.
     */
    public static ArrayList<Size> getHighResolutionSizes(String cameraId) {
        ArrayList<Size> photoModeSizes = getPhotoModeHighResSizes(cameraId);
        // Photo mode high-res sizes take priority; the QCFA list is used only when they are null,
        // including when smart high res is disabled.
        return photoModeSizes != null ? photoModeSizes : getQcfaHighResolutionSizes(cameraId);
    }

    /**
     * The night size limit as a pixel count. The LIMIT_NIGHT_SIZE feature holds megapixels,
     * default 8, so 8 becomes 8,000,000.
     */
    public static int getMaxAllowedNightSize() {
        // For example a configured 12 gives 12,000,000.
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_NIGHT_SIZE,
                8)).intValue() * 1000000;
    }

    /**
     * The portrait size limit as a pixel count, read the same way from LIMIT_PORTRAIT_SIZE.
     */
    public static int getMaxAllowedPortraitSize() {
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.LIMIT_PORTRAIT_SIZE,
                8)).intValue() * 1000000;
    }

    /**
     * The widest standard-ratio size under the night size limit; DEFAULT_SIZE when none is.
     */
    public static Size getLimitedNightSize(ArrayList<Size> sizes) {
        return getLimitedSize(getMaxAllowedNightSize(), sizes);
    }

    /**
     * The widest standard-ratio size under the portrait size limit; DEFAULT_SIZE when none is.
     */
    public static Size getLimitedPortraitSize(ArrayList<Size> sizes) {
        return getLimitedSize(getMaxAllowedPortraitSize(), sizes);
    }

    /**
     * The full-screen ratio nearest to the display's long side over its short side. The CLI, DV,
     * square and standard entries describe other surfaces and are not candidates.
     */
    public static PreviewSize.AspectRatio getScreenAspectRatio(Point displaySize) {
        ArrayList<PreviewSize.AspectRatio> screenRatios = new ArrayList<>(Arrays.asList(
                PreviewSize.AspectRatio.HD_WIDESCREEN,
                PreviewSize.AspectRatio.EQUIRECTANGULAR,
                PreviewSize.AspectRatio.RECTANGLE,
                PreviewSize.AspectRatio.RECTANGLE19P5V9,
                PreviewSize.AspectRatio.RECTANGLE20V9,
                PreviewSize.AspectRatio.RECTANGLE20P5V9,
                PreviewSize.AspectRatio.RECTANGLE21V9,
                PreviewSize.AspectRatio.RECTANGLE22V9,
                PreviewSize.AspectRatio.RECTANGLE18V7P7));
        return PreviewSize.getSupportedAspectRatio(new PreviewSize(displaySize), screenRatios);
    }

    /**
     * The super zoom level of the zoom blending camera, from the SUPER_ZOOM feature value. Any
     * other camera, or no value, gives 0, which keeps the camera's own maximum zoom.
     */
    public static int getSuperZoomLevel(String cameraId) {
        if (!Objects.equals(cameraId, SettingsManager.getBackZoomBlendingCamera())) {
            return 0;
        }
        return ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SUPER_ZOOM,
                0)).intValue();
    }

    /**
     * The video capabilities of the device's HEVC encoder, or null when it has none.
     */
    public static MediaCodecInfo.VideoCapabilities getVideoCapability(MediaCodecInfo[] codecInfos) {
        MediaCodecInfo hevcCodec = selectCodec(codecInfos);
        if (hevcCodec == null) {
            return null;
        }
        // The type string matches the one selectCodec searched for, so the codec found there
        // supports it.
        return hevcCodec.getCapabilitiesForType("video/hevc").getVideoCapabilities();
    }

    /**
     * The current UI orientation in degrees, or -1 while the orientation listener has not
     * reported one yet.
     */
    public static ModeInfo getMode() {
        // OrientationEvent reports -1 for the raw orientation until the listener has fired.
        return new ModeInfo(OrientationEvent.mLastRawOrientation == -1
                ? -1 : OrientationEvent.mCurrentOrientation);
    }

    /**
     * Auto macro switching needs a photo mode and a launch that allows it.
     */
    public static boolean isAMSSupportedMode() {
        return isPhotoMode() && isAMSSupportedLaunchType();
    }

    public static boolean isAiLowLightSelfieEnabled() {
        return ((Boolean) SettingsManager.get(SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE).mValue).booleanValue();
    }

    /**
     * Always Aware scans only in photo mode outside desktop mode, and only where the current
     * camera's allowed values still offer it (setupForMode clears them otherwise).
     */
    public static boolean isAlwaysAwareSupported() {
        return !CameraApp.sInstance.mDesktopMode && isPhotoMode()
                && !SettingsManager.get(SettingsManager.ALWAYS_AWARE)
                        .getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).isEmpty();
    }

    /**
     * The current camera's MCF sensor must report smile capture modes.
     */
    public static boolean isAutoCaptureSupportedByCurrentCamera() {
        // Only the smile capability of the current camera is checked, on the main stream; gesture
        // capability is not consulted.
        return isMcfAutoCaptureCapable(SettingsManager.MCF_AUTO_CAPTURE_SMILE, false);
    }

    /**
     * Auto display flash is available when display flash is and its auto value (2) is among the
     * allowed values of the current camera.
     */
    public static boolean isAutoDisplayFlashAvailable() {
        return isDisplayFlashAvailable()
                && SettingsManager.get(SettingsManager.SW_FLASH)
                        .getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).contains(2);
    }

    /**
     * The camera reports itself as the aux master of a dual camera pair.
     */
    public static boolean isAuxMasterCamera(String cameraId) {
        return isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_AUX_MASTER_KEY);
    }

    public static boolean isCliSpotColorSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_SELECTIVE_COLOR);
    }

    /**
     * Dual camera segmentation (dual camera modes 4 and 8) belongs to the segmentation mode.
     */
    public static boolean isCurrentModeSegmentationSupported() {
        return FeaturesUtil.SUPPORT_SEGMENTATION_MODE && isSegmentationMode();
    }

    public static boolean isDisabledFlashForUW() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FLASH_FOR_UW);
    }

    /**
     * With the show-slave debug setting on in a dual camera depth mode, the slave sensor leads
     * and back main serves as its slave.
     */
    public static boolean isDualCameraMainAsSlave() {
        return isDualCamera() && isDualShowSlave();
    }

    public static boolean isDualCapturePhotoMode(int mode) {
        return mode == 41;
    }

    /**
     * Picture-in-picture photo, as counted by isDualCaptureSupported.
     */
    public static boolean isDualCapturePhotoSupported(boolean isDPEdgeCam) {
        return !isDPEdgeCam && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_PHOTO)
                && !CameraApp.sInstance.mDesktopMode && CMSConfigs.SUPPORT_PIP_PHOTO;
    }

    /**
     * Picture-in-picture video, as counted by isDualCaptureSupported.
     */
    public static boolean isDualCaptureVideoSupported(boolean isDPEdgeCam) {
        return !isDPEdgeCam && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DUAL_CAPTURE_VIDEO)
                && !CameraApp.sInstance.mDesktopMode && CMSConfigs.SUPPORT_PIP_VIDEO;
    }

    /**
     * The gallery opens as an activity over the camera, so the camera activity is then no
     * longer the top resumed one.
     */
    public static boolean isGalleryOpened() {
        return !CameraApp.sInstance.mIsActivityOnTop;
    }

    /**
     * On the CLI display a camera with the HD widescreen feature offers only its widest 16:9
     * picture size.
     */
    public static boolean isHDWideScreenAspectRatioMode(boolean isCli) {
        return isCli && isCliHdWidescreenAspectRatioSupported(SettingsManager.getCurrentCameraType());
    }

    public static boolean isHdPortraitVideoSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD);
    }

    /**
     * HDR value 1 is on; 0 is off and 2 is auto.
     */
    public static boolean isHdrOn() {
        return ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue() == 1;
    }

    public static boolean isHevcForAllResolution() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.HEVC_FOR_ALL_RESOLUTIONS);
    }

    public static boolean isLongExposureSupported(String cameraId) {
        Object exposureTimeRange = SettingsManager
            .getCameraCharacteristic(cameraId,
            CustomKeyHelper.SENSOR_INFO_EXPOSURE_TIME_RANGE_KEY);
        // Same test as the no-argument form, applied to the given camera instead of the current
        // one.
        return exposureTimeRange != null && LazyLoader.INSTANCE.supports(Feature.LONG_EXPOSURE);
    }

    public static boolean isMotionPhotoOn(boolean isCliDisplay) {
        return isMotionPhotoEnabled(isCliDisplay);
    }

    public static boolean isPhotoFilterOn() {
        return isPhotoFilterOn(getCurrentMode());
    }

    /**
     * A live filter is on in a photo filter mode with any filter but the original look.
     */
    public static boolean isPhotoFilterOn(int mode) {
        return isPhotoFilterMode(mode) && !isMeisheOriginalFilter();
    }

    public static boolean isQcfaUpscaleOnlyBothInSatAndBackMain() {
        return LazyLoader.INSTANCE.supports(Feature.QCFA_UPSCALE_ONLY_BOTH_IN_SAT_AND_BACK_MAIN);
    }

    /**
     * The default camera for quick capture can be chosen only where the framework declares it.
     */
    public static boolean isQuickDrawCamFacingSupported() {
        // getIdentifier returns 0 when the framework has no such resource.
        return Resources.getSystem().getIdentifier("config_quick_capture_default_camera", "integer",
                "android") != 0;
    }

    /**
     * Auto macro falls back from the zoom blending camera: the blending camera has to report SAT
     * fallback and the AUTO_MACRO feature has to carry a value (0 or 1).
     */
    public static boolean isSATFallbackSupported() {
        return SettingsManager.hasBackZoomBlendingCamera() &&
                isMetaDataTrue(SettingsManager.getBackZoomBlendingCamera(), CustomKeyHelper.SAT_FALLBACK_SUPPORTED_KEY) &&
                ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_MACRO, -1)) >= 0;
    }

    /**
     * On the CLI display a camera with the standard ratio feature takes the standard ratio; every
     * other case goes by the current mode and camera.
     */
    public static boolean isStandardAspectRatioMode(boolean isCli) {
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        return (isCli && isCliStandardAspectRatioSupported(cameraType))
                || isStandardAspectRatioMode(getCurrentMode(), cameraType, false);
    }

    /**
     * Super night keeps HDR on auto where the back main MCF sensor lists HDR mode 2 (auto).
     */
    public static boolean isSuperNightSupportAutoHDR() {
        // Only when super night itself is supported and MCF is ready.
        if (!isSuperNightSupported() || !Mcf.isInitialized()) {
            return false;
        }
        int[] hdrModes = (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(CameraType.BACK_MAIN, false), Mcf.AVAILABLE_HDR_MODES);
        if (hdrModes != null) {
            for (int hdrMode : hdrModes) {
                if (hdrMode == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSuperSlowMotionSupported() {
        return AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SUPER_SLOW_MOTION);
    }

    /**
     * The built-in night vision of the back main camera; setupVideoValues fills the supported
     * values from the same key.
     */
    public static boolean isVideoNightVisionSupported() {
        return isVideoNightVisionKeySupported(CustomKeyHelper.VIDEO_NIGHT_VISION_JIGAN_SUPPORT_KEY);
    }

    public static boolean isVideoStabilizationConfigured() {
        return isVideoStabilizationConfigured(SettingsManager.getCurrentCameraType());
    }

    /**
     * The CLI display has its own timelapse feature; the main display uses VIDEO_TIMELAPSE.
     */
    public static boolean isVideoTimelapseSupported(boolean isCliCamera) {
        return AppFeatures.LazyLoader.INSTANCE.supports(isCliCamera
                ? AppFeatures.Feature.CLI_VIDEO_TIMELAPSE : AppFeatures.Feature.VIDEO_TIMELAPSE);
    }

    /**
     * Writes the setting's current value to its store before a picker for it opens, so the
     * picker starts from the value in use.
     */
    public static void stashLastMode(SettingsManager.Key key) {
        Setting setting = SettingsManager.get(key);
        setting.mPersistBehavior.performWrite(setting, setting.mValue);
    }

    /**
     * The long exposure shutter choice on the slider: its preference key, its position in the
     * shutter map, its label and its duration. toJSONString gives the form stored in the
     * SettingsManager LP_*_SHUTTER_INFO strings.
     */
    public static final class LpShutterUiInfo {
        /**
         * Preference key for this shutter choice.
         */
        public String key;
        /**
         * Position in the shutter map's iteration order, as used by
         * getArcLongExposureShutterSpeed.
         */
        public int index;
        /**
         * Label shown for the position, the map key.
         */
        public String text;
        /**
         * Duration value from the map.
         */
        public long duration;

        public String toJSONString() {
            JSONObject json = new JSONObject();
            // A JSON error is logged and the fields put before it are still serialized.
            try {
                json.put("key", key);
                json.put("index", index);
                json.put("text", text);
                json.put("duration", duration);
            } catch (JSONException e) {
                Log.e("SettingsHelper", e.getMessage(), e);
            }
            return json.toString();
        }
    }

    /**
     * What getMode reports: the UI orientation in degrees, -1 when unknown.
     */
    public static final class ModeInfo {
        /**
         * Degrees, or -1 when not yet known.
         */
        public final int orientation;

        public ModeInfo(int orientation) {
            this.orientation = orientation;
        }
    }
}
