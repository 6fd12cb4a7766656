package com.motorola.camera.settings;
import android.util.Log;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CMSConfigs;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.LocationManager;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_STR;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.UnsignedKt;

import org.json.JSONArray;
import org.json.JSONException;

// Static checks that test the current camera, mode and setting state and report booleans.
public abstract class SettingsHelper {

    public static boolean isDisplayFlashAvailable() {
        // Display flash needs at least one supported SW_FLASH value for the current camera type,
        // and then counts only on a front camera.
        boolean z = SettingsManager.get(SettingsManager.SW_FLASH).getSupportedValues(SettingsManager.getCurrentCameraType()).size() > 0;
        // When no value is supported, z is false and is returned as is, so the front camera check
        // is skipped.
        return z ? isCurrentFrontCamera() : z;
    }

    public static boolean isDisplayFlashEnabled(Setting displayFlashSetting) {
        if (isDisplayFlashAvailable()) {
            // Value 1 always lights the display flash. Value 2 lights it only when
            // isAutoDisplayFlashLit() also holds. Any other value leaves it off.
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
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.SCAN_DOCUMENT) && !isAdobeScanSupported();
    }

    public static boolean isDocServiceMode() {
        return getCaptureIntent().mCaptureRequest == 9;
    }

    public static boolean isDualCamera() {
        // Bokeh can run on the back main camera, or on the back slave camera when the back main
        // camera reports the bokeh wide/tele metadata key as true.
        boolean canDualCameraBokehSupported = SettingsManager.isCurrentBackMainCamera()
                || (SettingsManager.hasBackSlaveCamera() && SettingsManager.getCurrentCameraType() == CameraType.BACK_SLAVE
                && isMetaDataTrue(SettingsManager.getBackMainCamera(), CustomKeyHelper.META_DATA_BOKEH_W_T_KEY));
        // All four checks must hold: a back slave camera exists, one of the bokeh paths above
        // applies, a photo type mode is active, and the dual camera mode is 2 or 4.
        return SettingsManager.hasBackSlaveCamera() && canDualCameraBokehSupported && isCurrentPhotoTypeMode() && isDualDepthMode();
    }

    public static boolean isDualCameraMode(int type) {
        return ((Integer) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE).mValue).intValue() == type;
    }

    public static boolean isDualCaptureAudioLensSwitchEnabled() {
        return ((Boolean) SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH).mValue).booleanValue();
    }

    public static boolean isDualCaptureAudioLensSwitchSupported(boolean isDPEdgeCam) {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DUAL_CAPTURE_AUDIO_LENS_SWITCH)
                && !isDPEdgeCam && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualCapturePhotoMode() {
        return getCurrentMode() == 41;
    }

    public static boolean isDualCaptureRRSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DUAL_CAPTURE_REAR_REAR)
                && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualCaptureSupported(boolean isDPEdgeCam) {
        boolean isDualCaptureSupported = false;
        boolean isPipPhotoSupported = !isDPEdgeCam && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DUAL_CAPTURE_PHOTO)
                && !CameraApp.sInstance.mDesktopMode && CMSConfigs.SUPPORT_PIP_PHOTO;
        boolean isPipVideoSupported = !isDPEdgeCam && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DUAL_CAPTURE_VIDEO)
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
        boolean animationEnabled = false;
        if (isDualScreenSupported(isBackInterfaceSupported)) {
            CameraType cameraType = SettingsManager.getCurrentCameraType();
            int modeId = getCurrentMode();
            if (!isFrontCameraType(cameraType) && (isDualScreenSupportedMode(modeId) || isDualScreenSupportedVideoMode(modeId))) {
                animationEnabled = true;
            }
        }
        // The DUAL_SCREEN_ANIMATION setting counts only after the support, camera and mode checks
        // pass. A stored true on a front camera or an unsupported mode still returns false.
        return (!animationEnabled || !((Boolean) SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION).mValue).booleanValue()) ? false : true;
    }

    public static boolean isDualScreenPreviewAllowed(int modeId, CameraType cameraType) {
        // Dual screen preview needs a non-front camera, a CLI display, and a mode from either the
        // photo list or the video list.
        return !isFrontCameraType(cameraType) && hasCliDisplay()
                && (isDualScreenSupportedMode(modeId) || isDualScreenSupportedVideoMode(modeId));
    }

    public static boolean isDualScreenPreviewEnabled(boolean isBackInterfaceSupported) {
        return isDualScreenPreviewSupported(isBackInterfaceSupported) && ((Integer) SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE).mValue).intValue() != 0;
    }

    public static boolean isDualScreenPreviewOff() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.CLI_DUAL_SCREEN_PREVIEW_OFF);
    }

    public static boolean isDualScreenPreviewSupported(boolean isBackInterfaceSupported) {
        return isDualScreenSupported(isBackInterfaceSupported) && isDualScreenPreviewAllowed(getCurrentMode(), SettingsManager.getCurrentCameraType());
    }

    public static boolean isDualScreenSupported(boolean isBackInterfaceSupported) {
        // Dual screen is ruled out whenever a back interface is supported, in service mode, or in
        // desktop mode, even with a CLI display present.
        return hasCliDisplay() && !isBackInterfaceSupported
                && !isServiceMode() && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isDualScreenSupportedMode(int modeId) {
        // These are the photo style modes with dual screen support. Video modes are checked
        // separately in isDualScreenSupportedVideoMode.
        return modeId == 0 || modeId == 6 || modeId == 4 || modeId == 12
                || modeId == 18 || modeId == 24 || modeId == 31
                || modeId == 35 || modeId == 48;
    }

    public static boolean isDualScreenSupportedVideoMode(int modeId) {
        // Without a CLI display no video mode qualifies. isExternalDisplaySupport therefore falls
        // back to the photo list alone.
        if (!hasCliDisplay()) {
            return false;
        }
        boolean isMode19 = modeId == 19;
        // Mode 1 qualifies only while HDR10 video is off. Modes 19, 36 and 3 qualify without that
        // condition.
        boolean isVideoWithoutHdr10 = modeId == 1 && !isVideoHDR10Mode();
        boolean isMode36 = modeId == 36;
        boolean isMode3 = modeId == 3;
        return isMode19 || isVideoWithoutHdr10 || isMode36 || isMode3;
    }

    public static boolean isDualShowSlave() {
        // Each pairing needs its own family: a dual camera with mode 2 or 4, or a logical dual
        // camera with mode 7 or 8.
        return ((Boolean) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE).mValue).booleanValue()
                && ((isDualCamera() && isDualDepthMode()) || (isDualLogicalCamera() && isDualLogicalDepthMode()));
    }

    public static boolean isDualStreamDepthMode(boolean isBackSlaveCamera) {
        String mcfSensor = SettingsManager.getCurrentMcfSensorName(isBackSlaveCamera);
        // The sensor name is looked up before the initialization check. Without MCF the answer is
        // false and capabilities are never queried.
        if (!Mcf.isInitialized()) {
            return false;
        }
        int[] configInfo = (int[]) Mcf.getCapabilities(mcfSensor, Mcf.AVAILABLE_DUALCAM_DUALSTREAM_DEPTH_RENDER_MODE);
        // The capability counts only when the array is present, holds at least one entry, and its
        // first entry is 1. A null or empty array returns false.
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
        // Exposure compensation is disabled only when neither exposure time nor ISO is automatic.
        // If either is automatic, compensation stays usable.
        return !isExposureTimeAuto() && !isISOAuto();
    }

    public static boolean isExposureTimeAuto() {
        // An exposure time of 0 means automatic exposure.
        return ((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue).longValue() == 0;
    }

    public static boolean isExposureTimeLimited() {
        Long expTime = (Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue;
        Long maxExpTime = (Long) SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).mValue;
        // Both values are unboxed Longs, so a null in either setting throws here instead of
        // returning false.
        return expTime.longValue() > maxExpTime.longValue();
    }

    public static boolean isExternalDisplaySupport() {
        boolean isSWSlaveSupportedMode = isDualScreenSupportedMode(getCurrentMode());
        boolean isSWSlaveSupportedVideoMode = isDualScreenSupportedVideoMode(getCurrentMode());
        return (isSWSlaveSupportedMode || isSWSlaveSupportedVideoMode) && !isServiceMode() && isCurrentBackCamera();
    }

    public static boolean isFaceBeautyAllowedMode(int modeId) {
        return modeId == 0 || modeId == 6 || modeId == 12 || modeId == 36
                || modeId == 24 || modeId == 31 || modeId == 18
                || modeId == 16 || modeId == 1 || modeId == 48;
    }

    public static boolean isFaceBeautyEffectNoticeable() {
        int faceBeautyValue = ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue).intValue();
        // FACE_BEAUTY value 0 means off and 2 always counts as noticeable. Value 1 counts only
        // with a level above 0. Any other value is logged and treated as off.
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
        // Face beauty counts as enabled only when more than one allowed value exists for the
        // camera and the stored value is nonzero. With a single allowed value, the stored value is
        // ignored.
        return setting.getAllowedSupportedValues(cameraType).size() > 1 && ((Integer) setting.mValue).intValue() != 0;
    }

    public static boolean isFaceBeautyManualMultiSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.FACE_BEAUTY_MANUAL_MULTI) && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isFaceBeautyMeiSheVersion() {
        // The version string is compared exactly, so case and spacing must match.
        return ((String) SettingsManager.get(SettingsManager.FACE_BEAUTY_VERSION).mValue).equals("MEISHE");
    }

    public static boolean isFaceBeautyVideoSupported() {
        return AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.FACE_BEAUTY_VIDEO) && !CameraApp.sInstance.mDesktopMode;
    }

    public static boolean isFastCaptureUIForNightVisionMode() {
        return isNightVisionMode() && SceneModeManager.getCurrentScene().isNightVisionDedicated()
                && getFastCaptureTimeForNVMode() > 0.0f;
    }

    public static boolean isFastCaptureUIModes(FsmContext context) {
        return isSwHwQcfaShot(context) || isFastCaptureUIForNightVisionMode();
    }

    public static boolean isFileFormatRaw() {
        int fileFormat = ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue();
        // A file format of 2 or 1 counts as raw, and 1 alone means raw only. Both need the current
        // mode to support file format selection.
        return isFileFormatSupportedByCurrentMode() && (2 == fileFormat || 1 == fileFormat);
    }

    public static boolean isFileFormatRawOnly() {
        int fileFormat = ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue();
        return isFileFormatSupportedByCurrentMode() && 1 == fileFormat;
    }

    public static boolean isFileFormatSupportedByCurrentMode() {
        boolean hasRawFeature = SettingsManager.hasCapability(3, SettingsManager.getCurrentCameraId());
        // Format selection needs capability 3 on the current camera id, no service mode, and the
        // pro photo mode.
        return hasRawFeature && !isServiceMode() && isProPhotoMode();
    }

    public static boolean isFlashAvailable() {
        boolean isHdrOn = ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue() == 1;
        // While HDR is set to 1, flash is reported unavailable whatever the FLASH value.
        if (isHdrOn) {
            return false;
        }
        return ((Integer) SettingsManager.get(SettingsManager.FLASH).mValue).intValue() != 0;
    }

    public static boolean isFrontCameraType(CameraType type) {
        // CLI cameras count as front facing here, along with the front main and front wide
        // cameras.
        return type == CameraType.CLI_MAIN || type == CameraType.CLI_WIDE || type == CameraType.CLI_TELE
                || type == CameraType.CLI_ZOOM_BLENDING || type == CameraType.FRONT_MAIN || type == CameraType.FRONT_WIDE;
    }

    public static boolean isFrontKnifeSwitchAllowed(CameraType cameraType) {
        List<CameraType> wideTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
        CameraType knifeType = null;

        // Front main maps to the front wide camera and the CLI types map to the CLI wide camera.
        // Switching is allowed only when that wide camera exists.
        if (cameraType == CameraType.FRONT_WIDE || cameraType == CameraType.FRONT_MAIN) {
            knifeType = CameraType.FRONT_WIDE;
        } else if (cameraType == CameraType.CLI_WIDE || cameraType == CameraType.CLI_MAIN || cameraType == CameraType.CLI_ZOOM_BLENDING) {
            knifeType = CameraType.CLI_WIDE;
        }
        return isFrontCameraType(cameraType) && knifeType != null && SettingsManager.hasCamera(knifeType);
    }

    public static boolean isFrontModeRestrictedByCud(int modeId) {
        JSONArray restrictedModeArray = AppFeatures$LazyLoader.INSTANCE.getArray(AppFeatures$Feature.RESTRICTED_CUD_FRONT_MODES);
        // A fresh list is built on every call, so changes to the feature array apply at once.
        ArrayList<Integer> restrictedModes = new ArrayList();
        if (restrictedModeArray != null) {
            try {
                // If one entry is not an int, the loop stops at that entry. The modes read before
                // it are kept, and the rest are dropped.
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
        // Status 4 is the only location status that makes geo tagging available.
        return isGeoEnabled && geoLocationStatus == 4;
    }

    public static boolean isGeoEnabled() {
        // Persisted location values are applied first, so the three checks below read the current
        // stored state.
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
        // Timed video gesture capture needs the feature, plus either video mode without portrait
        // video or slow motion mode.
        if (AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.GESTURE_VIDEO_RECORDING)
                && ((isVideoMode() && !isPortraitVideoEnabled()) || isSlowMotionMode())) {
            isTimedVideoMode = true;
        } else {
            isTimedVideoMode = false;
        }
        return isTimedVideoMode;
    }

    public static boolean isGestureVideoAllowedModes() {
        boolean isCurrentCliCamera = SettingsManager.isCurrentCliCamera();
        boolean isTimedVideoMode = AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.GESTURE_VIDEO_RECORDING)
                && ((isVideoMode() && !isPortraitVideoEnabled()) || isSlowMotionMode());
        // A CLI camera skips the GESTURE_CAPTURE setting and the external display video size
        // check.
        return isTimedVideoMode && (isCurrentCliCamera
                || (((Boolean) SettingsManager.get(SettingsManager.GESTURE_CAPTURE).mValue).booleanValue()
                && !VideoHelper.isDisableExternalDisplayVideoSize((VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue)));
    }

    public static boolean isGroupSelfieSupported(boolean isBackInterfaceSupported) {
        boolean isCliCamera;
        boolean isGroupSelfieDisabled;
        // A positive selfie FOV switch value always rules out group selfie.
        if (getSelfieFovSwitchValue() > 0.0f) {
            return false;
        }
        if (isBackInterfaceSupported) {
            isCliCamera = SettingsManager.hasCliUwCamera();
        } else {
            isCliCamera = SettingsManager.hasFrontUwCamera();
        }
        // Group selfie needs a gyro sensor, no CUD restriction on mode 9, and the disable feature
        // off.
        if (!Util.hasGyroSensor()
                || isFrontModeRestrictedByCud(9)
                || AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.DISABLE_GROUP_SELFIE_MODE)) {
            isGroupSelfieDisabled = true;
        } else {
            isGroupSelfieDisabled = false;
        }
        return !isGroupSelfieDisabled
                && (!isCliCamera || AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.FORCE_GROUP_SELFIE_MODE));
    }

    public static boolean isHalZslEnabled(boolean isBackSlave) {
        if (!Mcf.isInitialized()) {
            return false;
        }
        String mcfSensor = SettingsManager.getCurrentMcfSensorName(isBackSlave);
        int[] configInfo = (int[]) Mcf.getCapabilities(mcfSensor, Mcf.HAL_ZSL_SUPPORT);
        // A null array is guarded, but an empty one is not. configInfo[0] on an empty array throws
        // here, unlike the length check in isDualStreamDepthMode.
        boolean isZslSupported = configInfo != null && configInfo[0] == 1;
        int modeId = getCurrentMode();
        // Modes are matched by their JsonConfig string name against the device's list of disabled
        // modes.
        boolean isModeAllowed = !JsonConfig.mDeviceConfigHolder.mDisableHalZslModes.contains(JsonConfig.modeToString(modeId));
        return isZslSupported && isModeAllowed;
    }

    public static boolean isHdrAuto() {
        return ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue() == 2;
    }

    public static boolean isHevcAllowed() {
        boolean isGermanyCarrier;
        boolean isGermanyOperator;
        String carrierId = UnsignedKt.getString(DeviceProperties$DEV_PROP_STR.CARRIER_INFO);
        // A null carrier id counts as a non-Germany carrier.
        if (carrierId != null && SettingsManager.GERMANY_PROPERTY_CARRIER_VALUES.contains(carrierId)) {
            isGermanyCarrier = true;
        } else {
            isGermanyCarrier = false;
        }
        if (isGermanyCarrier) {
            isGermanyOperator = AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.HEVC_DISABLE);
        } else {
            isGermanyOperator = false;
        }
        // HEVC is blocked only for a listed Germany carrier that also has the HEVC_DISABLE
        // feature. Every other case allows it.
        if (!isGermanyCarrier || !isGermanyOperator) {
            return true;
        }
        return false;
    }

    public static boolean isHevcSupported(VideoFormat videoFormat, CameraType cameraType) {
        Setting videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
        // The cached list of video formats for the given camera type is used, not the current
        // setting value.
        List<VideoFormat> videoFormatList = (List) videoSizeSetting.mCacheBehavior.performRead(videoSizeSetting, cameraType);
        if (videoFormatList != null) {
            for (VideoFormat vdieoFormatObj : videoFormatList) {
                // The first cached format with the same size and the same upper frame rate decides
                // the result. No match, or a null list, gives false.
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
}
