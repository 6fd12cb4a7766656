package com.motorola.camera.fsm.camera.states;

import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.viewpager.widget.ViewPager$1;

import com.adobe.xmp.impl.QName;
import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqo;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.PreviewSize$AspectRatio;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper$$ExternalSyntheticLambda0;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.CameraStateManager$Status;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.exception.CameraExceptionWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable$OpenCameraRunnableCameraListener;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.Setting$UpdateType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsHelper$$ExternalSyntheticLambda5;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$$ExternalSyntheticLambda9;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera.settings.SettingsManager$LazyLoader;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_BOOL;
import com.motorola.camera.shared.DeviceProperties$DEV_PROP_INT;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.UnsignedKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ExceptionsKt;

/**
 * Runnable for the camera-open step of a mode switch. It settles which facing to use, rebuilds the
 * per-camera settings for the chosen camera, and opens one or more camera devices. It also acts as
 * the CameraListener whose errors go back into the state machine as triggers.
 */
public final class CameraModeSwitch$ModeOpenCameraRunnable extends CameraRunnable implements CameraListener<Void> {
   public final OpenCameraRunnable$OpenCameraRunnableCameraListener mOpenCameraListener = new OpenCameraRunnable$OpenCameraRunnableCameraListener(this);

   /**
    * For CAMERA_SWITCH the facing comes from the MODE bundle in this order: an explicit
    * CAMERA_TYPE, then a FACING int, and otherwise the current facing is toggled. A FACING value
    * in the bundle sets the facing and returns without opening a camera. Every other path ends in
    * runOpenCamera.
    */
   public final void run(StateKey key, FsmContext context, Object data) {
      if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_SWITCH)) {
         Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
         if (bundle != null) {
            CameraType cameraType = (CameraType)bundle.getParcelable("CAMERA_TYPE");
            if (cameraType != null) {
               // CAMERA_TYPE is removed once it has been read, so a later pass through this
               // runnable does not reuse it. runOpenCamera reads the same key again, and after the
               // removal it gets null there and falls back to decideCameraType.
               bundle.remove("CAMERA_TYPE");
               // BACK_MAIN maps to facing 1 and FRONT_MAIN to facing 0. Any other camera type
               // leaves the facing unchanged.
               if (cameraType == CameraType.BACK_MAIN) {
                  SettingsManager.set(SettingsManager.CAMERA_FACING, 1);
               } else if (cameraType == CameraType.FRONT_MAIN) {
                  SettingsManager.set(SettingsManager.CAMERA_FACING, 0);
               }

               this.runOpenCamera(key, context, data);
               return;
            }

            if (bundle.containsKey("FACING")) {
               SettingsManager.set(SettingsManager.CAMERA_FACING, bundle.getInt("FACING"));
               return;
            }
         }

         // Toggle between the two facings
         int facing;
         // Any stored value other than 1 becomes 1, and 1 becomes 0. For example, 0 turns into 1,
         // 1 turns into 0, and an unexpected 2 turns into 1.
         if (1 != (Integer)SettingsManager.get(SettingsManager.CAMERA_FACING).mValue) {
            facing = 1;
         } else {
            facing = 0;
         }

         SettingsManager.set(SettingsManager.CAMERA_FACING, facing);
      } else if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_AND_MODE_SWITCH)) {
         BaseBundle modeBundle = context.getBundle(FsmContext$BundleType.MODE);
         // The MODE bundle is read here without a null check, so CAMERA_AND_MODE_SWITCH needs that
         // bundle to be present.
         if (modeBundle.containsKey("FACING")) {
            SettingsManager.set(SettingsManager.CAMERA_FACING, modeBundle.getInt("FACING"));
         }
      }

      this.runOpenCamera(key, context, data);
   }

   public final void onComplete(Void result) {
   }

   /**
    * A CameraAccessException that arrives while the activity is not on top is routed to
    * WAIT_TOP_APP, so the open can wait for the app to come back to the top. Every other failure
    * becomes an ERROR trigger that wraps the current state, with a code of -1.
    */
   public final void onError(Exception e) {
      if (e instanceof CameraAccessException && !CameraApp.sInstance.mIsActivityOnTop) {
         this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.WAIT_TOP_APP));
      } else {
         this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR, new CameraExceptionWrapper(this.mState, e, -1), false));
      }
   }

   /**
    * Rebuilds the settings that depend on the chosen camera type and opens the needed cameras. The
    * camera-type and single-camera open steps run first. Most settings (video formats, fps, zoom,
    * persisted values, panorama sizes, sounds, modes) are recomputed next, and the dual, slave and
    * reprocessing cameras are opened last. Those later opens depend on the mode and slave id that
    * are settled in between.
    */
   public final void runOpenCamera(StateKey key, FsmContext context, Object data) {
      super.run(key, context, data);
      if (Util.KPI) {
         QName cameraKpi = CameraApp.sInstance.getCameraKpi();
         cameraKpi.startKpiRecord(CameraKpi$KPI.OPEN_CAMERA);
         cameraKpi.endKpiRecord(CameraKpi$KPI.RESUME_TO_OPEN_CAMERA);
      }

      CameraStateManager stateManager = CameraService.getCameraStateManager();
      Integer identifier = context.mIdentifier;
      // The state manager is shared, so the FSM thread id and the cleared state are set under its
      // lock. A listener reading it at the same moment then sees either the old state or the new
      // one, never a mix.
      synchronized(stateManager) {
         if (Util.KPI_DEBUG) {
            Log.d("CameraStateManager", "openFsmCameraInfo " + identifier);
         }

         stateManager.mFsmThreadId = identifier;
         stateManager.clear();
      }

      Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
      // The MODE bundle is used here without a null check, so every use case that reaches this
      // point must have supplied it.
      UseCase useCase = (UseCase)bundle.getParcelable("USE_CASE");
      boolean isModeSwitch;
      if (useCase != UseCase.MODE_SWITCH && useCase != UseCase.MONO_SWITCH) {
         isModeSwitch = false;
      } else {
         isModeSwitch = true;
      }

      List allowedModes = SettingsManager.get(SettingsManager.MODE).getAllowedSupportedValues(SettingsManager.getMainCameraType());
      int currentMode = SettingsHelper.getCurrentMode();
      boolean checkModeAllowed;
      // The mode is re-checked against the allowed list after a camera switch, at camera init, or
      // when a MODE_SWITCH or MONO_SWITCH lands on a mode that is not allowed. The check runs
      // further down, after setupModeAllowedValues.
      if (useCase != UseCase.CAMERA_SWITCH && useCase != UseCase.CAMERA_INIT && (!isModeSwitch || allowedModes.contains(currentMode))) {
         checkModeAllowed = false;
      } else {
         checkModeAllowed = true;
      }

      boolean sameFacingSwitch;
      if (useCase == UseCase.SAME_FACING_SWITCH) {
         sameFacingSwitch = true;
      } else {
         sameFacingSwitch = false;
      }

      boolean cliDisplay = context.isCliDisplay();
      SettingsManager$Key dualCameraModeKey = SettingsManager.DUAL_CAMERA_MODE;
      List supportedDualModes = SettingsManager.get(dualCameraModeKey).getSupportedValues(SettingsManager.getMainCameraType());
      int dualModeSource = currentMode;
      // Because of Java precedence this reads as (back and portrait and contains 7) or contains 2.
      // When the supported dual modes include 2, mode 6 is always used as the source, whatever the
      // facing or mode.
      if (SettingsManager.isCurrentBackFacing() && SettingsHelper.isPortraitMode(currentMode) && supportedDualModes.contains(7) || supportedDualModes.contains(2)) {
         dualModeSource = 6;
      }

      SettingsManager.set(dualCameraModeKey, SettingsHelper.getDualCameraModeByMode(dualModeSource));
      CameraType cameraType = (CameraType)bundle.getParcelable("CAMERA_TYPE");
      if (cameraType == null) {
         // Both -1 arguments leave the choice to decideCameraType. An UNKNOWN result aborts the
         // open after logging, and no trigger is sent.
         cameraType = SettingsManager.decideCameraType(-1, -1, cliDisplay);
         if (cameraType == CameraType.UNKNOWN) {
            Log.e("CameraModeSwitch$ModeOpenCameraRunnable", "cameraType is UNKNOWN");
            return;
         }
      }

      String cameraId = SettingsManager.getCameraId(cameraType);
      boolean isKnownCamera = false;
      // An id that is missing from the camera map and that isExternalCamera accepts is reported as
      // an external-camera error through an ERROR trigger. No camera is opened in that case.
      Iterator cameraIterator = SettingsManager$LazyLoader.INSTANCE.mCameraMap.entrySet().iterator();

      while(cameraIterator.hasNext()) {
         if (Objects.equals(((Map.Entry)cameraIterator.next()).getValue(), cameraId)) {
            isKnownCamera = true;
            break;
         }
      }

      boolean isExternalCamera;
      if (!isKnownCamera && SettingsManager.isExternalCamera(cameraId)) {
         isExternalCamera = true;
      } else {
         isExternalCamera = false;
      }

      if (isExternalCamera) {
         bundle.putBoolean("OPEN_CAMERA_ERROR", true);
         bundle.putBoolean("IS_EXTERNAL_CAMERA", true);
         this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR, bundle, false));
         return;
      }

      boolean openSingleCamera;
      // The single-camera path is taken outside dual-capture mode and for any type other than
      // DEBUG_ID. That camera is opened right away, before the settings are rebuilt. DEBUG_ID and
      // dual capture instead wait for the master/slave opens further down.
      if (!SettingsHelper.isDualCaptureMode() && cameraType != CameraType.DEBUG_ID) {
         openSingleCamera = true;
      } else {
         openSingleCamera = false;
      }

      // The master map is cleared for every attempt, so entries left from a previous open cannot
      // mark the wrong camera as master.
      this.mOpenCameraListener.mMasterCameras.clear();
      if (openSingleCamera) {
         String singleCameraId = SettingsManager.getCameraId(cameraType);
         // Each camera is marked CLOSE and given its master flag in the state manager before
         // openCamera. This order holds for every open in this method.
         stateManager.setCameraOpen(singleCameraId, CameraStateManager$Status.CLOSE);
         stateManager.setMaster(singleCameraId, true);
         this.mOpenCameraListener.mMasterCameras.put(singleCameraId, Boolean.TRUE);
         CameraService.openCamera(singleCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      boolean layoutChangeSwitch = SettingsManager.switchInDualCaptureModeByLayoutChange(bundle);
      boolean skipZoomSetup;
      // Zoom setup is skipped when the switch comes from a dual-capture layout change or during a
      // continuous knife switch. It also runs only when the camera type actually changed.
      if (!layoutChangeSwitch && !ZoomHelper.isContinuousKnifeSwitchState()) {
         skipZoomSetup = false;
      } else {
         skipZoomSetup = true;
      }

      boolean sameCameraType;
      if (SettingsManager.getCurrentCameraType() == cameraType) {
         sameCameraType = true;
      } else {
         sameCameraType = false;
      }

      long startTime = SystemClock.elapsedRealtime();
      Size pictureSize = (Size)SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
      // The previous picture size is saved before mCurrentCameraType is changed. Every
      // getCurrentCameraType call below refers to the new type.
      SettingsManager.set(SettingsManager.PICTURE_SIZE_PREVIOUS, pictureSize);
      SettingsManager$LazyLoader.INSTANCE.mCurrentCameraType = cameraType;
      CameraApp app = CameraApp.sInstance;
      ArrayList frameRates = new ArrayList();
      ArrayList resolutions = new ArrayList();
      ArrayList aspectRatios = new ArrayList();
      List videoFormats;
      if (cliDisplay) {
         videoFormats = SettingsManager.getCliVideoAllowedFormats(SettingsManager.getCurrentCameraType());
         if (SettingsHelper.isCurrentVirtual60fps(CameraType.CLI_WIDE)) {
            // On the CLI display, when virtual 60 fps is current for CLI_WIDE, filtered formats
            // from CLI_ZOOM_BLENDING are added to the list. The main display does the same with
            // ZOOM_BLENDING for virtual 8K and 60 fps.
            SettingsManager.getCliVideoAllowedFormats(CameraType.CLI_ZOOM_BLENDING).stream().filter(new VideoHelper$$ExternalSyntheticLambda0(16)).forEach(new SettingsHelper$$ExternalSyntheticLambda5(2, videoFormats));
         }
      } else {
         videoFormats = SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType());
         CameraType wideType = CameraType.BACK_WIDE;
         if (SettingsHelper.isCurrentVirtual8KSize(wideType) || SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_TELE)) {
            SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING).stream().filter(new VideoHelper$$ExternalSyntheticLambda0(17)).forEach(new SettingsHelper$$ExternalSyntheticLambda5(3, videoFormats));
         }

         if (SettingsHelper.isCurrentVirtual60fps(wideType) || SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_TELE)) {
            SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING).stream().filter(new VideoHelper$$ExternalSyntheticLambda0(18)).forEach(new SettingsHelper$$ExternalSyntheticLambda5(4, videoFormats));
         }

         if (AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.VIDEO_PORTRAIT_HD) && !SettingsHelper.isPortraitVideoMode(SettingsManager.getCurrentCameraType())) {
            SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType()).stream().filter(new VideoHelper$$ExternalSyntheticLambda0(19)).forEach(new SettingsHelper$$ExternalSyntheticLambda5(5, videoFormats));
         }
      }

      VideoFormat initFormat = new VideoFormat(new PreviewSize(SettingsManager.getInitVideoSize(SettingsManager.getCurrentCameraType())));
      boolean hevcSupported;
      if (!SettingsHelper.isHevcSupported(initFormat, CameraType.BACK_MAIN) && !SettingsHelper.isHevcSupported(initFormat, SettingsManager.getCurrentCameraType())) {
         hevcSupported = false;
      } else {
         hevcSupported = true;
      }

      initFormat.mIsHevcSupported = hevcSupported;
      if (CameraApp.sInstance.mDesktopMode) {
         videoFormats.removeIf(new VideoHelper$$ExternalSyntheticLambda0(20));
      }

      Iterator formatIterator = videoFormats.iterator();

      while(formatIterator.hasNext()) {
         VideoFormat format = (VideoFormat)formatIterator.next();
         // Night-vision FHD formats at 24 fps are left out of the derived lists while night vision
         // is off. They still stay in videoFormats, which is passed to setAllowedValues for
         // VIDEO_SIZE.
         if (SettingsHelper.isVideoNightVisionFHDSupported() && VideoFormat.FHD_SIZES.contains(format.mVideoSize) && (Integer)format.mVideoCaptureRate.getUpper() == 24 && !SettingsHelper.isVideoNightVisionOn()) {
            continue;
         }

         // Frame rates, resolutions and aspect ratios are collected without duplicates from the
         // remaining formats. Formats with no known aspect ratio add nothing to the ratio list.
         if (!frameRates.contains(format.mVideoCaptureRate.getUpper())) {
            frameRates.add((Integer)format.mVideoCaptureRate.getUpper());
         }

         Size videoSize = format.mVideoSize;
         if (!resolutions.contains(videoSize)) {
            resolutions.add(videoSize);
         }

         PreviewSize$AspectRatio aspectRatio = ExceptionsKt.findAspectRatio(format);
         if (aspectRatio != null && !aspectRatios.contains(aspectRatio)) {
            aspectRatios.add(aspectRatio);
         }
      }

      SettingsManager$Key videoSizeKey = SettingsManager.VIDEO_SIZE;
      SettingsManager.setAllowedValues(videoSizeKey, videoFormats);
      SettingsManager.setAllowedValues(SettingsManager.VIDEO_ASPECT_RATIO, aspectRatios);
      SettingsManager$Key frameRateKey = SettingsManager.VIDEO_FRAME_RATE;
      // Frame rates are sorted ascending before they are stored, for example [60, 30, 24] becomes
      // [24, 30, 60]. Resolutions use the comparator given here.
      Collections.sort(frameRates);
      SettingsManager.setAllowedValues(frameRateKey, frameRates);
      SettingsManager$Key resolutionKey = SettingsManager.VIDEO_RESOLUTION;
      resolutions.sort(new ViewPager$1(14));
      SettingsManager.setAllowedValues(resolutionKey, resolutions);
      Iterator summaryIterator = videoFormats.iterator();

      while(summaryIterator.hasNext()) {
         VideoFormat format = (VideoFormat)summaryIterator.next();
         String resolutionString = SettingsManager.getVideoResolutionString(app, format);
         SettingsManager.get(videoSizeKey).addValueToSummaryEntry(format, resolutionString);
         SettingsManager manager = SettingsManager$LazyLoader.INSTANCE;
         // Only the first summary string seen for each format is kept in mFormatToSummaryMap, and
         // later duplicates are ignored.
         if (!manager.mFormatToSummaryMap.containsKey(format)) {
            manager.mFormatToSummaryMap.put(format, resolutionString);
         }
      }

      ArrayList slowMoFrameRates = new ArrayList();
      ArrayList slowMoResolutions = new ArrayList();
      ArrayList slowMoAspectRatios = new ArrayList();
      ArrayList highSpeedFormats = SettingsManager.getHighSpeedVideoAllowedFormats(SettingsManager.getCurrentCameraType());
      highSpeedFormats.forEach(new SettingsManager$$ExternalSyntheticLambda9(slowMoFrameRates, slowMoResolutions, slowMoAspectRatios));
      SettingsManager$Key slowMoSizeKey = SettingsManager.VIDEO_SLOW_MO_SIZE;
      SettingsManager.setAllowedValues(slowMoSizeKey, highSpeedFormats);
      SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO, slowMoAspectRatios);
      SettingsManager$Key slowMoFrameRateKey = SettingsManager.VIDEO_SLOW_MO_FRAME_RATE;
      Collections.sort(slowMoFrameRates);
      SettingsManager.setAllowedValues(slowMoFrameRateKey, slowMoFrameRates);
      SettingsManager$Key slowMoResolutionKey = SettingsManager.VIDEO_SLOW_MO_RESOLUTION;
      slowMoResolutions.sort(new ViewPager$1(14));
      SettingsManager.setAllowedValues(slowMoResolutionKey, slowMoResolutions);
      Iterator highSpeedIterator = highSpeedFormats.iterator();

      while(highSpeedIterator.hasNext()) {
         VideoFormat format = (VideoFormat)highSpeedIterator.next();
         SettingsManager.get(slowMoSizeKey).addValueToSummaryEntry(format, SettingsManager.getVideoResolutionString(app, format));
      }

      // On a back camera with zoom blending, and not the macro camera, a change of video size
      // needs the camera to be reopened. Everywhere else a restart is enough.
      if (SettingsHelper.isCurrentBackCamera() && SettingsHelper.isZoomBlendingSupported() && !SettingsManager.isCurrentBackMacroCamera()) {
         SettingsManager.get(videoSizeKey).mUpdateType = Setting$UpdateType.PARAM_AND_REOPEN;
      } else {
         SettingsManager.get(videoSizeKey).mUpdateType = Setting$UpdateType.PARAM_AND_RESTART;
      }

      SettingsManager$Key fpsOverrideKey;
      if (SettingsManager.getCurrentCameraType() == CameraType.FRONT_MAIN) {
         fpsOverrideKey = SettingsManager.AE_FPS_RANGE_FRNT_OVR;
      } else {
         fpsOverrideKey = SettingsManager.AE_FPS_RANGE_BACK_OVR;
      }

      Range fpsRange = (Range)SettingsManager.get(fpsOverrideKey).mValue;
      Range defaultFpsRange = SettingsManager.AE_FPS_DEFAULT;
      // When the override still holds the default value, the range is picked from the camera. The
      // rule is to take the lowest lower bound among the ranges that contain 30, and then the
      // widest range that starts there. For example, with [15,30], [30,30], [7,30] and [7,60],
      // minLower is 7 and [7,60] is chosen.
      if (defaultFpsRange.equals(fpsRange)) {
         Range[] availableRanges = (Range[])SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
         if (availableRanges != null && availableRanges.length != 0) {
            // Lowest lower bound among the ranges that cover 30 fps
            int minLower = 400;
            for (Range range : availableRanges) {
               int lower = (Integer)range.getLower();
               if ((Integer)range.getUpper() >= 30 && lower <= 30 && lower < minLower) {
                  minLower = lower;
               }
            }

            // Highest upper bound among the ranges starting at that lower bound
            int maxUpper = 0;
            int bestIndex = -1;
            for (int index = 0; index < availableRanges.length; ++index) {
               Range range = availableRanges[index];
               int lower = (Integer)range.getLower();
               int upper = (Integer)range.getUpper();
               if (lower == minLower && maxUpper < upper) {
                  bestIndex = index;
                  maxUpper = upper;
               }
            }

            if (bestIndex >= 0) {
               fpsRange = availableRanges[bestIndex];
            } else {
               Log.e("SettingsManager", "Can't find an appropriate frame rate range!");
               fpsRange = null;
            }
         } else {
            Log.e("SettingsManager", "No supported frame rates returned!");
            fpsRange = null;
         }
      }

      boolean fpsDebugEnabled = (Boolean)SettingsManager.get(SettingsManager.AE_FPS_DEBUG_ENABLE).mValue;
      SettingsManager$Key fpsRangeKey = SettingsManager.AE_FPS_RANGE;
      Range previousFpsRange = (Range)SettingsManager.get(fpsRangeKey).mValue;
      // AE_FPS_RANGE is written only with a non-default value that was resolved. When the result
      // is null or the default, the previous range stays in place.
      if (fpsRange != null && !defaultFpsRange.equals(fpsRange)) {
         SettingsManager.set(fpsRangeKey, fpsRange);
      }

      if (((CaptureIntent)SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue).isServiceMode()) {
         // In service mode DTFE gets a null allowed list.
         SettingsManager.setAllowedValues(SettingsManager.DTFE, (List)null);
      }

      if (!sameCameraType && !skipZoomSetup) {
         SettingsManager.setupZoom();
      }

      // A same-facing layout switch in dual capture resets the zoom to 1.0 for whichever
      // dual-capture role the new camera type fills.
      if (layoutChangeSwitch && sameFacingSwitch) {
         boolean isRearMaster = SettingsManager.isDualCaptureRearMasterCameraType(cameraType);
         boolean isRearSlave;
         if (cameraType == SettingsManager.getDualCaptureRearSlaveCameraType()) {
            isRearSlave = true;
         } else {
            isRearSlave = false;
         }

         boolean isFront;
         if (cameraType == SettingsManager.getDualCaptureFrontCameraType()) {
            isFront = true;
         } else {
            isFront = false;
         }

         if (isRearMaster) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM, 1.0F);
         }

         if (isRearSlave) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM, 1.0F);
         }

         if (isFront) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_FRONT_ZOOM, 1.0F);
         }
      }

      SettingsManager.setupZoomLimitMaxValue();
      Iterator settingIterator = SettingsManager$LazyLoader.INSTANCE.mSettingsMap.values().iterator();

      while(settingIterator.hasNext()) {
         Setting setting = (Setting)settingIterator.next();
         if (SettingsManager.STORAGE.mName.equals(setting.mKey)) {
            Setting storageSetting = SettingsManager.get(SettingsManager.STORAGE);
            Resources resources = CameraApp.sInstance.getResources();
            storageSetting.addValueToSummaryEntry(1, resources.getString(R.string.storage_location_internal));
            storageSetting.addValueToSummaryEntry(2, resources.getString(R.string.storage_location_external));
            SettingsManager.updateMediaVolumes();
            continue;
         }

         // MOTION_PHOTOS is read from persisted storage and then locked to 0 outside photo mode,
         // and in photo mode while a non-original filter is active. In photo mode with no such
         // filter it is unlocked. A setting that is already locked only has its value forced to 0.
         String motionPhotosName = SettingsManager.MOTION_PHOTOS.mName;
         String settingKey = setting.mKey;
         if (motionPhotosName.equals(settingKey)) {
            setting.mPersistBehavior.performRead(setting);
            if (SettingsHelper.isPhotoMode()) {
               boolean filterActive;
               if (SettingsHelper.isPhotoFilterMode(SettingsHelper.getCurrentMode()) && !SettingsHelper.isMeisheOriginalFilter()) {
                  filterActive = true;
               } else {
                  filterActive = false;
               }

               if (!filterActive) {
                  if (setting.mLocked) {
                     setting.setLocked(false);
                  }
                  continue;
               }

               if (setting.mLocked) {
                  setting.setValue((Integer)0);
                  continue;
               }
            } else if (setting.mLocked) {
               setting.setValue((Integer)0);
               continue;
            }

            setting.setLocked((Integer)0, true);
         } else if (!SettingsManager.VIDEO_STABILIZATION.mName.equals(settingKey) && !SettingsManager.FACE_BEAUTY_REGION_CONFIG.mName.equals(settingKey)) {
            setting.mPersistBehavior.performRead(setting);
         } else {
            StringBuilder message = new StringBuilder("ignore settig ");
            message.append(settingKey);
            Log.w("SettingsManager", message.toString());
         }
      }

      SettingsManager$Key postCaptureReviewKey = SettingsManager.POST_CAPTURE_REVIEW;
      Setting postCaptureReview = SettingsManager.get(postCaptureReviewKey);
      // Post-capture review is limited to the single value 0, and 0 is written without persisting
      // it.
      SettingsManager.setSupportedValues(postCaptureReviewKey, Collections.singletonList(0));
      postCaptureReview.setValueFromPersist(0, false);

      CameraType currentCameraType = SettingsManager.getCurrentCameraType();
      Size[] yuvSizes = (Size[])SettingsManager.get(SettingsManager.OUTPUT_YUV_SIZE).getSupportedValues(currentCameraType).toArray(new Size[0]);
      List previewSizes = PreviewSize.transformFrom(Arrays.asList(yuvSizes));
      ArrayList panoSizes = new ArrayList();

      for(int index = 0; index < previewSizes.size(); ++index) {
         PreviewSize previewSize = (PreviewSize)previewSizes.get(index);
         panoSizes.add(new Size(previewSize.width, previewSize.height));
      }

      SettingsManager$Key panoPreviewKey = SettingsManager.PANO_PREVIEW_SIZE;
      SettingsManager.setAllowedValues(panoPreviewKey, panoSizes);
      SettingsManager$Key panoSelfiePreviewKey = SettingsManager.PANO_SELFIE_PREVIEW_SIZE;
      SettingsManager.setAllowedValues(panoSelfiePreviewKey, panoSizes);
      SettingsManager$Key panoSelfiePictureKey = SettingsManager.PANO_SELFIE_PICTURE_SIZE;
      SettingsManager.setAllowedValues(panoSelfiePictureKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoPreviewKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoSelfiePreviewKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoSelfiePictureKey, panoSizes);
      Size defaultSize = SettingsManager.DEFAULT_SIZE;
      // Each panorama size is first reset to DEFAULT_SIZE and then set from the YUV sizes. The
      // reset makes sure the helper's result is applied even if it equals the old value.
      SettingsManager.set(panoPreviewKey, defaultSize);
      SettingsManager.set(panoSelfiePreviewKey, defaultSize);
      SettingsManager.set(panoSelfiePictureKey, defaultSize);
      SettingsManager.set(panoPreviewKey, PanoHelper.getPreviewSize(yuvSizes));
      SettingsManager.set(panoSelfiePreviewKey, PanoHelper.getSelfiePreviewSize(cliDisplay, yuvSizes));
      SettingsManager.set(panoSelfiePictureKey, PanoHelper.getSelfiePictureSize(yuvSizes));
      SettingsManager.setInitialVideoSize(cliDisplay, false, sameFacingSwitch);
      SettingsManager$Key tapAnywhereKey = SettingsManager.ASSISTIVE_GRID;
      List trueFalse = SettingsManager.TRUE_FALSE;
      SettingsManager.setAllowedValues(tapAnywhereKey, trueFalse);
      if (SettingsHelper.isProModeSupported(cliDisplay)) {
         SettingsManager.setAllowedValues(SettingsManager.PRO_LEVELER, trueFalse);
      }

      SettingsManager.setAllowedValues(SettingsManager.KEEP_LAST_MODE, trueFalse);
      tapAnywhereKey = SettingsManager.CAPTURE_TAP_ANYWHERE;
      if (cliDisplay) {
         SettingsManager.setAllowedValues(tapAnywhereKey, Collections.emptyList());
         SettingsManager.get(tapAnywhereKey).setValueFromPersist(Boolean.TRUE, false);
         SettingsManager.get(SettingsManager.CAPTURE_ACTION).setValueFromPersist(0, false);
      } else {
         SettingsManager.setAllowedValues(tapAnywhereKey, trueFalse);
      }

      SettingsManager.set(SettingsManager.QCFA_SESSION, 0);
      SettingsManager.set(SettingsManager.QCFA_REMOSAIC_FINISHED, Boolean.FALSE);
      boolean propSoundForced;
      if (UnsignedKt.getInt(DeviceProperties$DEV_PROP_INT.SOUND_FORCED) == 1) {
         propSoundForced = true;
      } else {
         propSoundForced = false;
      }

      DeviceProperties$DEV_PROP_BOOL audioSoundForcedProp = DeviceProperties$DEV_PROP_BOOL.AUDIO_SOUND_FORCED;
      // The property is read once and cached through mSet. Later calls reuse that value.
      if (!audioSoundForcedProp.mSet) {
         audioSoundForcedProp.mValue = ByteStreamsKt.getBoolean("audio.camerasound.force", audioSoundForcedProp.mValue);
         audioSoundForcedProp.mSet = true;
      }

      boolean audioSoundForced = audioSoundForcedProp.mValue;
      Resources systemResources = Resources.getSystem();
      int soundForcedId = systemResources.getIdentifier("config_camera_sound_forced", "bool", "android");
      boolean shutterSoundForced;
      // The shutter sound is forced when any of three sources says so: the system
      // config_camera_sound_forced resource, SOUND_FORCED equal to 1, or the
      // audio.camerasound.force property. In that case only TRUE is allowed and the value is set
      // to TRUE.
      if ((soundForcedId == 0 || !CameraApp.sInstance.getResources().getBoolean(soundForcedId)) && !propSoundForced && !audioSoundForced) {
         shutterSoundForced = false;
      } else {
         shutterSoundForced = true;
      }

      SettingsManager$Key shutterToneKey = SettingsManager.SHUTTER_TONE;
      if (shutterSoundForced) {
         ArrayList forcedValues = new ArrayList(1);
         forcedValues.add(Boolean.TRUE);
         SettingsManager.setAllowedValues(shutterToneKey, forcedValues);
         SettingsManager.set(shutterToneKey, Boolean.TRUE);
      } else {
         SettingsManager.setAllowedValues(shutterToneKey, trueFalse);
      }

      SettingsManager.setAllowedValues(SettingsManager.WATER_MARK, trueFalse);
      SettingsManager.setAllowedValues(SettingsManager.WATERMARK_TIMESTAMP, trueFalse);
      if (SettingsHelper.isBGServiceProcessingSupported()) {
         boolean bgServiceSupported = SettingsHelper.isBGServiceProcessingSupported();
         boolean photosProcessingSupported = zzqo.isPhotosProcessingSupported();
         int bgProcessing;
         if (bgServiceSupported && photosProcessingSupported) {
            bgProcessing = 1;
         } else {
            bgProcessing = 0;
         }

         SettingsManager.set(SettingsManager.BG_SERVICE_PROCESSING, bgProcessing);
      }

      if (SettingsHelper.isLongExposureSupported()) {
         // When long exposure is supported, the max exposure time is set to the first supported
         // value. An empty list leaves it as it is.
         List exposureTimes = SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).getSupportedValues(cameraType);
         if (!exposureTimes.isEmpty()) {
            SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).setValue((Long)exposureTimes.get(0));
         }
      }

      SettingsManager.setupHdr(cameraType, cliDisplay, true);
      SettingsManager.setupFaceBeauty(cliDisplay);
      SettingsManager.setupAutoNV();
      SettingsManager.get(SettingsManager.GEO_LOCATION_STATE).setAllowedValues(SettingsHelper.getCaptureIntent().isGeoAllowed() ? trueFalse : SettingsManager.FALSE_LIST);
      if (Util.KPI_DEBUG) {
         L$$ExternalSyntheticOutline0.m(startTime, new StringBuilder("setCurrentCamera dur:"), "SettingsManager");
      }

      // Calling isInitialized(true) may block while MCF initializes. A warning with the blocking
      // time is logged when it reports true.
      if ((Boolean)SettingsManager.get(SettingsManager.MCF_ALLOW).mValue && !Mcf.isInitialized()) {
         long mcfStartTime = SystemClock.elapsedRealtime();
         if (Mcf.isInitialized(true)) {
            StringBuilder message = new StringBuilder("mcf initialization blocks dur:");
            message.append(SystemClock.elapsedRealtime() - mcfStartTime);
            Log.w("CameraModeSwitch$ModeOpenCameraRunnable", message.toString());
         }
      }

      SettingsManager.setupDualCameraAllowedValues(cliDisplay);
      SettingsManager.setupModeAllowedValues(cliDisplay);
      // This check has to run after setupModeAllowedValues. If the current mode is not allowed, a
      // fallback mode replaces it in the settings, in the slider-menu mode, in the slider, and in
      // the MODE bundle. The slider is only edited when it holds more than one entry, so it never
      // loses its only mode.
      if (checkModeAllowed) {
         CameraType mainCameraType = SettingsManager.getMainCameraType();
         SettingsManager$Key modeKey = SettingsManager.MODE;
         Setting modeSetting = SettingsManager.get(modeKey);
         int mode = (Integer)modeSetting.mValue;
         ArrayList allowedValues = modeSetting.getAllowedSupportedValues(mainCameraType);
         if (!allowedValues.contains(mode)) {
            int fallbackMode = CameraModeSwitch.getFallbackMode(mode, allowedValues, cliDisplay);
            if (ModeSettingsHelper.getSliderMenuMode() == mode) {
               ModeSettingsHelper.setSliderMenuMode(fallbackMode);
            }

            ArrayList slider = ModeSettingsHelper.getSlider(false);
            if (slider.contains(mode) && slider.size() > 1) {
               slider.set(slider.indexOf(mode), fallbackMode);
               ModeSettingsHelper.saveSlider(slider);
            }

            SettingsManager.set(modeKey, fallbackMode);
            this.mFsmContext.getBundle(FsmContext$BundleType.MODE).putInt("MODE", fallbackMode);
            mode = fallbackMode;
         }

         SettingsManager.set(SettingsManager.DUAL_CAMERA_MODE, SettingsHelper.getDualCameraModeByMode(mode));
      }

      Iterator subStateIterator = context.getSubStateMachines().iterator();

      while(subStateIterator.hasNext()) {
         ((SubStateMachine)subStateIterator.next()).resetState();
      }

      String masterCameraId = SettingsManager.getCameraId(cameraType);
      String slaveCameraId = SettingsManager.getCurrentSlaveCameraId();
      boolean auxIsMaster;
      // On dual cameras, when the slave's metadata marks the aux camera as master, the master and
      // slave ids are swapped. The master flags below follow auxIsMaster.
      if (SettingsHelper.isDualCamera()) {
         auxIsMaster = SettingsHelper.isMetaDataTrue(slaveCameraId, CustomKeyHelper.META_DATA_AUX_MASTER_KEY);
         if (auxIsMaster) {
            String mainCameraId = SettingsManager.getCameraId(cameraType);
            masterCameraId = slaveCameraId;
            slaveCameraId = mainCameraId;
         }
      } else {
         auxIsMaster = false;
      }

      // Dual-capture ids override the ones above. The slave is the rear slave for the RR group and
      // the front camera otherwise.
      if (SettingsHelper.isDualCaptureMode()) {
         masterCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType());
         if (SettingsManager.isDualCaptureCameraGroupRR()) {
            slaveCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType());
         } else {
            slaveCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType());
         }
      }

      // The master is opened here only when it was not opened on the single-camera path. The slave
      // is opened for dual camera or dual capture.
      if (!openSingleCamera) {
         stateManager.setCameraOpen(masterCameraId, CameraStateManager$Status.CLOSE);
         boolean isMaster = !auxIsMaster;
         stateManager.setMaster(masterCameraId, isMaster);
         this.mOpenCameraListener.mMasterCameras.put(masterCameraId, isMaster);
         CameraService.openCamera(masterCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      if (SettingsHelper.isDualCamera() || SettingsHelper.isDualCaptureMode()) {
         stateManager.setCameraOpen(slaveCameraId, CameraStateManager$Status.CLOSE);
         stateManager.setMaster(slaveCameraId, auxIsMaster);
         this.mOpenCameraListener.mMasterCameras.put(slaveCameraId, auxIsMaster);
         CameraService.openCamera(slaveCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      if (SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true)) {
         Iterator reprocIterator = SettingsManager.getOfflineReprocCameraTypes(SettingsManager.getCurrentCameraType()).iterator();

         while(reprocIterator.hasNext()) {
            String reprocCameraId = SettingsManager.getCameraId((CameraType)reprocIterator.next());
            // Offline reprocessing cameras are opened without a master flag, and they do not go
            // into the listener's master map.
            stateManager.setCameraOpen(reprocCameraId, CameraStateManager$Status.CLOSE);
            CameraService.openCamera(reprocCameraId, this, this.mOpenCameraListener, context.mHandler);
         }
      }

      if (isModeSwitch) {
         // A mode switch resets MCF_PROCESSING in the SESSION bundle to false.
         context.getBundle(FsmContext$BundleType.SESSION).putBoolean("MCF_PROCESSING", false);
      }
   }
}
