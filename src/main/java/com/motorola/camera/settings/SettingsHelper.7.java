package com.motorola.camera.settings;

import android.hardware.camera2.CameraCharacteristics;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Size;
import com.motorola.camera.AppFeatures.Feature;
import com.motorola.camera.AppFeatures.LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper$$ExternalSyntheticLambda0;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import java.util.List;
import kotlin.io.ExceptionsKt;

public abstract class SettingsHelper {

  public static final Byte TRUE_BYTE = (byte) 1;

  public static boolean isMotionPhotoEnabled(boolean z) {
    int intValue = ((Integer) SettingsManager.get(SettingsManager.MOTION_PHOTOS).mValue).intValue();
    if (intValue != 0) {
      // The setting alone is not enough. MCF must be initialized and the current state must also
      // support motion photos.
      return Mcf.isInitialized() && isMotionPhotosSupported(z);
    }
    return false;
  }

  public static boolean isMotionPhotosSupported(boolean z) {
    int currentMode = getCurrentMode();
    return !isServiceMode()
        && (currentMode == 0)
        && !isHighResInPhotoModeEnabledForKnifeSwitchCase()
        && (!isCudPreviewSupported(SettingsManager.getCurrentCameraType())
            || !isCurrentFrontCamera())
        && !z;
  }

  public static boolean isMtkIsp6S3ALib() {
    int i = get3ALibType();
    String currentCameraId = SettingsManager.getCurrentCameraId();
    CameraCharacteristics characteristics = SettingsManager.getCharacteristics(currentCameraId);
    Byte value =
        (Byte) CustomKeyHelper.IS_MTK_TOUCH_AF_FOR_ISP_KEY.getValue(characteristics, currentCameraId);
    // This is true only when the vendor touch-AF key equals the byte 1 and the 3A library type is
    // 3. A missing key gives false.
    return TRUE_BYTE.equals(value) && i == 3;
  }

  public static boolean isMtkMfnrCamera(String str) {
    int[] iArr =
        (int[]) SettingsManager.getCameraCharacteristic(
            str, CustomKeyHelper.MTK_MFNR_AVAILABLE_MODES_KEY);
    if (iArr != null) {
      for (int i : iArr) {
        // The camera qualifies when any of its MFNR modes equals 255. A missing array gives false.
        if (255 == i) {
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
    // More than one offline reprocessing camera type means multiple inputs; exactly one counts as
    // single input.
    return SettingsManager.getOfflineReprocCameraTypes(SettingsManager.getCurrentCameraType()).size()
        > 1;
  }

  public static boolean isMultiPixelSensor(String str) {
    Byte b =
        (Byte) CustomKeyHelper.SENSOR_INFO_QUAD_PIXEL_KEY.getValue(
            SettingsManager.getCharacteristics(str), str);
    CustomKeyHelper.CaptureResultKey captureResultKey =
        CustomKeyHelper.SENSOR_INFO_MULTI_PIXEL_TYPE_KEY;
    Byte b2 = (Byte) captureResultKey.getValue(SettingsManager.getCharacteristics(str), str);
    // The sensor counts as multi-pixel when the quad-pixel key is 1 or the multi-pixel type key is
    // 1; a type of 2 is also accepted below, so any other type value or a missing key gives false.
    boolean z2 = (b != null && b.byteValue() == 1) || (b2 != null && b2.byteValue() == 1);
    if (!z2) {
      // This reads the same multi-pixel type key again; reusing b2 would give the same result for
      // the type value 2.
      Byte b3 = (Byte) captureResultKey.getValue(SettingsManager.getCharacteristics(str), str);
      if (b3 == null || b3.byteValue() != 2) {
        return false;
      }
    }
    return true;
  }

  public static boolean isMultiValuesAllowed(Setting setting, CameraType cameraType) {
    return setting.getAllowedSupportedValues(cameraType).size() > 1;
  }

  public static boolean isMultiYuvInputWithoutReproc() {
    // This applies when reprocessing is turned off in settings but offline reprocessing still uses
    // more than one input camera type.
    return !((Boolean) SettingsManager.get(SettingsManager.REPROC_ALLOW).mValue).booleanValue()
        && isMcfSupportedByCurrentMode()
        && isOfflineReprocSupported(false)
        && isMultiInputOfflineReproc();
  }

  public static boolean isNightVisionMode() {
    return isSuperNightMode() || isSuperPortraitMode();
  }

  public static boolean isNonMcfShotInQcfaMode(Bundle bundle) {
    if (bundle.getBoolean("QCFA_SHOT")) {
      // For a shot flagged QCFA_SHOT, the non-MCF path applies only when there is no early UI
      // timeout and the sensor is not a software/hardware QCFA ultra-res one. Other shots depend
      // on single-session remosaic mode without MCF.
      return !isQcfaSingleSessionEarlierTimeout()
          && isQcfaMode()
          && !isUltraResModeWithSwHwQcfaSensor();
    }
    return isSingleSessionRemosaicMode() && !isMcfSupportedByCurrentMode();
  }

  public static boolean isOfflineReprocSupported(boolean z) {
    // Offline reprocessing is blocked on QCFA cameras unless binning mode is active.
    return (!isQcfaSupportedByCurrentCamera() || isBinningMode())
        && isOfflineReprocSupportedByCurrentCamera(z);
  }

  public static boolean isOfflineReprocSupportedByCurrentCamera(boolean z) {
    CameraType currentCameraType = SettingsManager.getCurrentCameraType();
    if (CameraApp.sInstance.mDesktopMode
        || !JsonConfig.mDeviceConfigHolder
            .mOfflineReprocEnabled[JsonConfig.getJsonIndex(currentCameraType)]) {
      return false;
    }
    List offlineReprocCameraTypes = SettingsManager.getOfflineReprocCameraTypes(currentCameraType);
    // An empty list means there is nothing to reprocess with, so support is false even when the
    // JSON config enables it.
    if (offlineReprocCameraTypes.isEmpty()) {
      return false;
    }
    for (CameraType cameraType : (List<CameraType>) offlineReprocCameraTypes) {
      // Every camera type used for offline reprocessing must exist on the device. When z is true,
      // none of them may be a virtual camera. One failing type rejects the whole set.
      if (!(SettingsManager.hasCamera(cameraType)
          && (!z || !SettingsManager.LazyLoader.INSTANCE.mVirtualCameras.contains(cameraType)))) {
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
    // A missing video bundle means no knife switch is pending.
    return bundle != null && bundle.getBoolean("KNIFE_SWITCH_AFTER_PAUSING");
  }

  public static boolean isPhotoBoothMode() {
    return getCurrentMode() == 48;
  }

  /**
   * This set is wider than isPhotoTypeMode. It includes 2, 4, 9, 19 and 41, which that method
   * leaves out, while 36 appears only there.
   */
  public static boolean isPhotoFamilyMode(int i) {
    return i == 0
        || i == 2
        || i == 9
        || i == 4
        || i == 6
        || i == 16
        || i == 12
        || i == 18
        || i == 19
        || i == 24
        || i == 31
        || i == 39
        || i == 40
        || i == 29
        || i == 35
        || i == 41
        || i == 47
        || i == 48
        || i == 49
        || i == 50
        || i == 51;
  }

  public static boolean isPhotoMode() {
    return getCurrentMode() == 0;
  }

  public static boolean isPhotoServiceMode() {
    return getCaptureIntent().mCaptureRequest == 1;
  }

  public static boolean isPhotoTypeMode(int i) {
    return i == 0
        || i == 6
        || i == 16
        || i == 12
        || i == 18
        || i == 24
        || i == 31
        || i == 39
        || i == 40
        || i == 29
        || i == 35
        || i == 36
        || i == 47
        || i == 48
        || i == 49
        || i == 50
        || i == 51;
  }

  public static boolean isPortraitLensMode() {
    return JsonConfig.mDeviceConfigHolder.mPortraitLens
        && (isDepthMode() || (isSingleBokehMode() && isCurrentBackCamera()));
  }

  public static boolean isPortraitVideoEnabled() {
    return ((Boolean) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue).booleanValue();
  }

  public static boolean isPostCaptureReview() {
    // Review after capture applies to service modes other than the doc and slide service modes.
    return isServiceMode() && !isDocServiceMode() && !isSlideServiceMode();
  }

  public static boolean isPostProcSupported() {
    if (!isIspHidlSupported()) {
      Byte b =
          (Byte)
              SettingsManager.getCameraCharacteristic(
                  SettingsManager.getCurrentCameraId(),
                  CustomKeyHelper.MOT_SUPPORT_OFFLINE_POSTPROC_KEY);
      // Without ISP HIDL support, post-processing needs the vendor key to be positive or the debug
      // setting to be on. A missing key counts as unsupported.
      if ((b == null || b.byteValue() <= 0)
          && !((Boolean) SettingsManager.get(SettingsManager.DEBUG_OFFLINE_POSTPROC).mValue)
              .booleanValue()) {
        return false;
      }
    }
    return true;
  }

  public static boolean isPostProcUIForNightVisionMode() {
    // isNightVisionMode is checked again outside the parenthesised group. This keeps the Jigan SIQ
    // branch from passing on its own when no night vision mode is active.
    return ((isNightVisionMode()
                && SceneModeManager.getCurrentScene().isNightVisionDedicated())
            || isJiganSIQNightVisionMode())
        && isNightVisionMode()
        && isPostProcSupported()
        && !FeaturesUtil.SUPPORT_RAW_OFFLINE_UI_FOR_NV;
  }

  public static boolean isProModeSupported(boolean z) {
    // Passing z as true always disables pro mode, and desktop mode disables it too.
    return !z && !CameraApp.sInstance.mDesktopMode;
  }

  public static boolean isPzs4XMappingNeeded() {
    return isPhotoMode() && LazyLoader.INSTANCE.supports(Feature.PZS_4X_MAPPING);
  }

  public static boolean isQcfaCaptureOngoing() {
    // A QCFA capture is treated as ongoing while QCFA mode is active and the QCFA session value is
    // anything other than 0.
    return isQcfaMode() && !isQcfaSession(0);
  }

  public static boolean isQcfaFourStreams() {
    boolean fourStreamsSupported =
        LazyLoader.INSTANCE.supports(Feature.QCFA_FOUR_STREAMS)
            && isMetaDataTrue(
                SettingsManager.getCurrentCameraId(),
                CustomKeyHelper.QCFA_IS_FOUR_STREAMS_SUPPORTED_KEY);
    // The debug setting forces four-stream QCFA, but only while QCFA mode is active.
    return isQcfaMode()
        && (fourStreamsSupported
            || ((Boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA)
                    .mValue)
                .booleanValue());
  }

  public static boolean isQcfaMode() {
    Size size = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
    Size qcfaBinningSize = getQcfaBinningSize(SettingsManager.getCurrentCameraId());
    // QCFA mode needs a known binning size. The chosen picture size must be strictly larger than
    // it in both width and height, so a size equal to the binning size in either dimension means
    // binning, not QCFA.
    return isQcfaSupportedByCurrentCamera()
        && !isServiceMode()
        && !isHighResInPhotoModeEnabled()
        && (isPhotoMode() || isPhotoFilterMode() || isHighMPRemosaicFamilyMode())
        && qcfaBinningSize != null
        && size.getWidth() > qcfaBinningSize.getWidth()
        && size.getHeight() > qcfaBinningSize.getHeight();
  }

  public static boolean isQcfaSession(int i) {
    return i == ((Integer) SettingsManager.get(SettingsManager.QCFA_SESSION).mValue).intValue();
  }

  public static boolean isQcfaSingleSessionEarlierTimeout() {
    return JsonConfig.mDeviceConfigHolder.mQcfaFastCaptureUITimeout > 0;
  }

  public static boolean isQcfaSingleSessionMcfSupported() {
    // This is checked on the back main camera, not the current camera.
    return LazyLoader.INSTANCE.supports(Feature.QCFA_SINGLE_SESSION_WITH_MCF)
        && (isMetaDataTrue(
                SettingsManager.getBackMainCamera(),
                CustomKeyHelper.QCFA_IS_FOUR_STREAMS_SUPPORTED_KEY)
            || ((Boolean) SettingsManager.get(SettingsManager.QCFA_DEBUG_FORCE_FOUR_STREAMS_QCFA)
                    .mValue)
                .booleanValue());
  }

  public static boolean isQcfaSupported(String str) {
    return isSwQcfa(str) || isHwQcfa(str);
  }

  public static boolean isQcfaSupportedByCurrentCamera() {
    return isQcfaSupported(SettingsManager.getCurrentCameraId());
  }

  public static boolean isQcfaUpscaleOnly(CameraType cameraType) {
    String cameraId = SettingsManager.getCameraId(cameraType);
    // Operator precedence groups this as (feature on and multi-pixel and back camera) or
    // (multi-pixel or hardware QCFA, front camera, and QCFA area at most 32 million pixels). The
    // back branch has no size limit.
    return LazyLoader.INSTANCE.supports(Feature.QCFA_UPSCALE_ONLY)
            && isMultiPixelSensor(cameraId)
            && isBackCameraType(cameraType)
        || (isMultiPixelSensor(cameraId) || isHwQcfa(cameraId))
            && isFrontCameraType(cameraType)
            && (ExceptionsKt.getArea(getQcfaSize(SettingsManager.getCameraId(cameraType))) / 1000000)
                <= 32;
  }

  public static boolean isQcfaUpscaleOnlyInBackMain() {
    return LazyLoader.INSTANCE.supports(Feature.QCFA_UPSCALE_ONLY_IN_BACK_MAIN);
  }

  public static boolean isQcomRecorderMirror() {
    return Util.isHardwareQCom()
        && (isVideoMode() || isSlowMotionMode() || isTimelapseMode())
        && !isCodecVideoMode()
        && isCurrentFrontCamera()
        && isVideoMirrorSupported()
        && ((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue();
  }

  public static boolean isRTBokehBarSupported(boolean z) {
    // Real-time bokeh capabilities are looked up only after MCF is initialized, and only mode 6
    // shows the bar.
    return Mcf.isInitialized()
        && Mcf.getCapabilities(
                SettingsManager.getCurrentMcfSensorName(z), Mcf.AVAILABLE_REALTIME_BOKEH_MODES)
            != null
        && isCurrentMode(6);
  }

  public static boolean isRTBokehInHal(boolean z) {
    if (!Mcf.isInitialized()) {
      return false;
    }
    String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(z);
    int[] iArr =
        (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.REALTIME_BOKEH_OPERATE_MODE);
    // Only the first element of the operate-mode array is checked. A non-null but empty array
    // would throw here.
    return iArr != null
        && iArr[0] == 1
        && isDualCameraMode(2)
        && ((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue();
  }

  public static boolean isRawStreamMode() {
    int currentMode = getCurrentMode();
    // A mode needs a raw stream when its name appears in either the core or the extra raw stream
    // list.
    return JsonConfig.mDeviceConfigHolder.mCoreRawStreamModes.contains(
            JsonConfig.modeToString(currentMode))
        || JsonConfig.mDeviceConfigHolder.mExtraRawStreamModes.contains(
            JsonConfig.modeToString(currentMode));
  }

  public static boolean isRawStreamNeeded() {
    return isPostProcSupported() && isMcfSupportedByCurrentMode() && isRawStreamMode();
  }

  public static boolean isReprocessingAllowedByCurrentMode() {
    boolean z = ((Boolean) SettingsManager.get(SettingsManager.REPROC_ALLOW).mValue).booleanValue();
    boolean z2 = false;
    if (z) {
      int currentMode = getCurrentMode();
      // Reprocessing needs the REPROC_ALLOW setting and capability 7 on the current camera. The
      // mode must be a photo-type mode, or a pro photo mode that is not saving RAW. No QCFA
      // capture or dual capture may be running.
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
        z2 = true;
      }
    }
    return z2;
  }

  public static boolean isRoiSupported(boolean z) {
    boolean isAccessibilityDisabled = !CameraApp.sInstance.isAccessibilityEnabled();
    // Region support needs at least one AE or AF metering region. These characteristics are
    // unboxed directly, so a null value would throw.
    boolean z2 =
        ((Integer)
                    SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AE))
                .intValue()
            > 0;
    boolean z4 =
        z2
            || ((Integer)
                        SettingsManager.getCameraCharacteristic(
                            CameraCharacteristics.CONTROL_MAX_REGIONS_AF))
                    .intValue()
                > 0;
    // When z is true ROI is reported unsupported, the same as when the lid is closed in desktop
    // mode.
    boolean isDesktopModeWithLidClosed =
        z || Util.isDesktopModeWithLidClosed();
    // ROI is also turned off whenever an accessibility service is enabled.
    return z4 && !isDisableRoiMode(z) && !isDesktopModeWithLidClosed && isAccessibilityDisabled;
  }

  public static boolean isRtDepthMode() {
    if (!((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue).booleanValue()) {
      return false;
    }
    // RT depth needs the setting on. The camera must also be a dual camera in dual depth mode, or
    // a dual logical camera in dual logical depth mode.
    return (isDualCamera() && isDualDepthMode())
        || (isDualLogicalCamera() && isDualLogicalDepthMode());
  }

  public static boolean isSceneDetectionEnabled(boolean z) {
    // Support is always checked against the back main camera, whatever camera is current.
    return isSceneDetectionSupported(CameraType.BACK_MAIN, z)
        && ((Boolean) SettingsManager.get(SettingsManager.AI_SCENE_DETECTION).mValue)
            .booleanValue();
  }

  public static boolean isSceneDetectionSupportedByCurrentMode(boolean z) {
    return isSceneDetectionSupported(z) && !isServiceMode() && isCurrentMode(0);
  }

  public static boolean isSegmentationMode() {
    return getCurrentMode() == 16;
  }

  public static boolean isSelfieFovSwitchMode() {
    boolean isPhotoMode = isPhotoMode();
    boolean isSingleBokehMode = isSingleBokehMode();
    // A FOV switch value of 0 or less turns the feature off whatever the mode.
    return getSelfieFovSwitchValue() > 0.0f
        && (isPhotoMode || isSingleBokehMode)
        && SettingsManager.isCurrentFrontMainCamera();
  }

  public static boolean isSensorOnly30FpsAndZoomBlendingSupport60Fps(
      CameraType cameraType, boolean z) {
    CameraType cameraType2;
    boolean z2 = false;
    // The check is made only when the caller forces it with z or a video-type mode is current.
    // Zoom blending must be supported and a back wide or tele camera must be present.
    if ((z || isCurrentVideoTypeMode())
        && isZoomBlendingVideoSupported()
        && (SettingsManager.hasBackWideCamera() || SettingsManager.hasBackTeleCamera())) {
      // CLI camera types are compared against the CLI variant of the zoom-blending video sizes.
      if (SettingsManager.isCliCameraType(cameraType)) {
        cameraType2 = CameraType.CLI_ZOOM_BLENDING;
      } else {
        cameraType2 = CameraType.ZOOM_BLENDING;
      }
      Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
      boolean anyMatch = setting.getSupportedValues(cameraType).stream()
          .anyMatch(new VideoHelper$$ExternalSyntheticLambda0(6));
      boolean noneMatch = setting.getSupportedValues(cameraType).stream()
          .noneMatch(new VideoHelper$$ExternalSyntheticLambda0(7));
      boolean anyMatch2 = setting.getSupportedValues(cameraType2).stream()
          .anyMatch(new VideoHelper$$ExternalSyntheticLambda0(8));
      // All three size checks must hold: two on the sensor's own supported sizes and one on the
      // zoom-blending sizes.
      if (anyMatch && noneMatch && anyMatch2) {
        z2 = true;
      }
      return z2;
    }
    return false;
  }

  public static boolean isSensorOrientationSameAsScreen() {
    int i = 0;
    Integer num =
        (Integer)
            SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.SENSOR_ORIENTATION);
    if (num != null) {
      i = num.intValue();
    }
    // Orientations of 0 or 180 match the screen; 90 or 270 do not. A missing value is treated as
    // 0.
    return Math.abs(i) % 180 == 0;
  }

  public static boolean isServiceMode() {
    return getCaptureIntent().isServiceMode();
  }

  public static boolean isShotOngoing(FsmContext fsmContext) {
    BaseBundle bundle;
    // A null context or a missing session bundle both mean no shot is ongoing.
    if (fsmContext != null) {
      bundle = fsmContext.getBundle(BundleType.SESSION);
    } else {
      bundle = null;
    }
    return bundle != null && bundle.getBoolean("SHOT_ONGOING");
  }

  public static boolean isShutterButtonMode() {
    return ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).intValue() == 1;
  }

  public static boolean isSingleBokehMode() {
    return getCurrentMode() == 18;
  }

  public static boolean isSingleCameraBokehSupported(boolean z) {
    if (!Mcf.isInitialized()) {
      return false;
    }
    return Mcf.getCapabilities(
            SettingsManager.getMcfSensorName(SettingsManager.getMainCameraType(), z),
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
    boolean z =
        ((Boolean) SettingsManager.get(SettingsManager.SCAN_SLIDE_ROW_ENABLE).mValue)
            .booleanValue();
    // Outside PRC builds, slide scan also needs its row setting to be turned on.
    return LazyLoader.INSTANCE.supports(Feature.SCAN_SLIDE)
        && (com.motorola.camera.shared.Util.isPrcBuild() || z);
  }

  public static boolean isSlideServiceMode() {
    return getCaptureIntent().mCaptureRequest == 10;
  }

  public static boolean isSlowMotionMode() {
    return getCurrentMode() == 3;
  }
}
