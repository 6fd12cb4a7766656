/*
 * Opens the camera devices for the camera state machine and, between the open requests, rebuilds
 * the per-camera settings: allowed video and slow-motion formats, the AE frame-rate range, zoom,
 * panorama sizes, shutter sound and values reread from persistence. run reads the use case and
 * camera type from the MODE bundle and resets the shared CameraStateManager. It then asks
 * CameraService to open the master camera, either before or after the settings pass, followed by
 * the slave camera in dual modes and any offline reprocessing cameras. The nested listener
 * receives the device callbacks and records each camera's status in that manager. It sends
 * OPEN_COMPLETE once every tracked camera is OPEN or UNUSED, ERROR or CAMERA_DISCONNECTED on
 * failure, and CLOSE_CAMERA_COMPLETE once all cameras are closed; mMasterCameras, filled by run
 * before each open, tells onOpened which role to record.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.content.res.Resources;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;


import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.exception.CameraExceptionWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.service.CameraForegroundServiceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.PersistBehavior;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.CliVideoSizeFilter;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.MotSysTrace;
import com.motorola.camera.utility.SizeUtility;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import com.motorola.camera.shared.SystemProperty;

/**
 * Passed to CameraService.openCamera as the CameraListener, which receives exceptions and
 * completion, while the per-device lifecycle callbacks go to mOpenCameraListener.
 */
public class OpenCameraRunnable extends CameraRunnable implements CameraListener {
    /**
     * Built with this runnable as owner, so every listener callback sends its triggers through
     * this runnable's mFsmContext.
     */
    public final OpenCameraRunnableCameraListener mOpenCameraListener =
            new OpenCameraRunnableCameraListener(this);

    /**
     * Wraps the exception with the current state and -1 into a CameraExceptionWrapper and hands it
     * to the state machine as an ERROR trigger.
     */
    @Override
    public final void onError(Exception exception) {
        Trigger trigger = new Trigger(Trigger.Event.ERROR, new CameraExceptionWrapper(mState,
                exception, -1), false);
        mFsmContext.sendTrigger(trigger);
    }

    /**
     * No action here: the successful open is reported by mOpenCameraListener.onOpened, which sends
     * OPEN_COMPLETE only after every tracked camera has opened.
     */
    @Override
    public final void onComplete(Object result) {
    }

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Runs first because this method and the listener callbacks use mFsmContext and mState,
        // which are never assigned in this class.
        super.run(stateKey, fsmContext, data);
        // OPEN_CAMERA timing starts here and is ended in onOpened once all cameras are open;
        // RESUME_TO_OPEN_CAMERA ends at this point.
        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.OPEN_CAMERA);
            CameraApp.sInstance.getCameraKpi().endKpiRecord(
                    CameraKpi.KPI.RESUME_TO_OPEN_CAMERA);
        }
        CameraStateManager cameraStateManager =
                CameraService.getCameraStateManager();
        // Clears the shared camera state so that onOpened's all-opened check sees only the cameras
        // registered by this run.
        cameraStateManager.clear();
        Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
        UseCase useCase = (UseCase) bundle.getSerializable("USE_CASE");
        // isModeSwitch (MODE_SWITCH or MONO_SWITCH) only clears MCF_PROCESSING at the end,
        // wasClosed (CAMERA_SWITCH or CAMERA_INIT) gates postCameraSettingsSetup, and
        // isSameFacingSwitch feeds the dual-capture zoom and initial video size setup.
        boolean isModeSwitch = useCase == UseCase.MODE_SWITCH ||
                useCase == UseCase.MONO_SWITCH;
        boolean wasClosed = useCase == UseCase.CAMERA_SWITCH ||
                useCase == UseCase.CAMERA_INIT;
        boolean isSameFacingSwitch = useCase == UseCase.SAME_FACING_SWITCH;
        boolean cliDisplay = fsmContext.isCliDisplay();
        int mode = SettingsHelper.getCurrentMode();
        // The dual camera mode comes from the current mode together with whether the CLI display
        // is in use, and it is stored before any camera is chosen or opened.
        SettingsManager.set(SettingsManager.DUAL_CAMERA_MODE,
                SettingsHelper.getDualCameraModeByMode(mode, cliDisplay));
        CameraType cameraType = (CameraType) bundle.getSerializable("CAMERA_TYPE");
        // When the bundle carries no CAMERA_TYPE, the type is decided from the display with -1,
        // -1; an UNKNOWN result ends run with only a log line, so no trigger is sent and no camera
        // is opened.
        if (cameraType == null) {
            cameraType = SettingsManager.decideCameraType(cliDisplay, -1, -1);
            if (cameraType == CameraType.UNKNOWN) {
                Log.e("OpenCameraRunnable", "cameraType is UNKNOWN");
                return;
            }
        }
        String cameraId = SettingsManager.getCameraId(cameraType);
        // For an external camera the MODE bundle itself is flagged and sent with ERROR, and none
        // of the settings setup or open calls below run.
        if (SettingsManager.isExternalCamera(cameraId)) {
            bundle.putBoolean("OPEN_CAMERA_ERROR", true);
            bundle.putBoolean("IS_EXTERNAL_CAMERA", true);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
        } else {
            // Outside dual-capture mode and for any type other than DEBUG_ID, the master camera is
            // opened right away so the device opens while the settings below are rebuilt;
            // otherwise the open waits until the master and slave IDs are resolved near the end of
            // run. For example, a plain BACK_MAIN start opens here, while a dual-capture start
            // opens at the deferred block.
            boolean allCamerasOpenBeforeHandle = !SettingsHelper.isDualCaptureMode() &&
                    cameraType != CameraType.DEBUG_ID;
            // Drops the role flags of earlier runs so that onOpened never applies a stale master
            // flag to a camera opened in this run.
            mOpenCameraListener.mMasterCameras.clear();
            if (allCamerasOpenBeforeHandle) {
                cameraId = SettingsManager.getCameraId(cameraType);
                // Registering the camera as CLOSE before the open makes it count in onOpened's
                // all-opened loop until its own callback marks it OPEN.
                cameraStateManager.setCameraOpen(cameraId, CameraStateManager.Status.CLOSE);
                cameraStateManager.setMaster(cameraId, true);
                mOpenCameraListener.mMasterCameras.put(cameraId, true);
                CameraService.openCamera(cameraId, this, mOpenCameraListener,
                        fsmContext.mHandler);
            }
            // dcmMode and isReopening are both read before the current camera type is overwritten
            // below; false for both makes setupZoom run later.
            boolean dcmMode = SettingsManager.switchInDualCaptureModeByLayoutChange(bundle);
            boolean isReopening = SettingsManager.getCurrentCameraType() == cameraType;
            long startTime = SystemClock.elapsedRealtime();
            // Keeps the current picture size as the previous size before the per-camera settings
            // are rebuilt.
            SettingsManager.set(SettingsManager.PICTURE_SIZE_PREVIOUS,
                    (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue);
            // The new type is written straight into the singleton; every later
            // getCurrentCameraType query in this method runs after this assignment.
            SettingsManager.LazyLoader.INSTANCE.mCurrentCameraType = cameraType;
            CameraApp app = CameraApp.sInstance;

            // The allowed video formats are chosen per display. The CLI display takes the
            // VIDEO_SIZE supported values filtered by CliVideoSizeFilter. Otherwise the normal
            // allowed formats are used, with the Super 8K and true 60 fps formats of ZOOM_BLENDING
            // added when the back wide or tele camera uses the virtual variant, and with the HD
            // portrait formats removed for the main cameras outside portrait video mode.
            List<VideoFormat> allowVideoFormatList;
            List<Integer> allowVideoFrameRateList = new ArrayList<>();
            List<Size> allowVideoResolutionList = new ArrayList<>();
            List<PreviewSize.AspectRatio> allowVideoAspectRatioList = new ArrayList<>();
            if (cliDisplay) {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                allowVideoFormatList = SettingsManager.get(
                        SettingsManager.VIDEO_SIZE).getSupportedValues(currentCameraType).stream()
                        .filter(new CliVideoSizeFilter(currentCameraType))
                        .collect(Collectors.toList());
            } else {
                allowVideoFormatList = SettingsManager.getNormalVideoAllowedFormats(
                        SettingsManager.getCurrentCameraType());
                if (SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_WIDE)
                        || SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_TELE)) {
                    SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING)
                            .stream().filter(VideoFormat::isSuper8K)
                            .forEach(allowVideoFormatList::add);
                }
                if (SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_WIDE)
                        || SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_TELE)) {
                    SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING)
                            .stream().filter(VideoFormat::isTrue60Fps)
                            .forEach(allowVideoFormatList::add);
                }
                if (SettingsHelper.isHdPortraitVideoSupported()
                        && !(SettingsHelper.isPortraitVideoMode(
                                SettingsManager.getCurrentCameraType()))
                        && (SettingsManager.getCurrentCameraType() == CameraType.BACK_MAIN
                        || SettingsManager.getCurrentCameraType() == CameraType.FRONT_MAIN)) {
                    // Removal is by equality, so each HD portrait format of the current type is
                    // taken out of the list built above.
                    SettingsManager.getNormalVideoAllowedFormats(
                            SettingsManager.getCurrentCameraType())
                            .stream().filter(VideoFormat::isHdPortrait)
                            .forEach(allowVideoFormatList::remove);
                }
            }

            Setting<VideoFormat> videoSizeSetting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
            PreviewSize initPreviewSize = new PreviewSize(SettingsManager.getInitVideoSize(
                    SettingsManager.getCurrentCameraType()));
            VideoFormat defaultValue = new VideoFormat(
                    new Size(initPreviewSize.width, initPreviewSize.height),
                    VideoFormat.FPS_DEFAULT, false);
            defaultValue.mIsHevcSupported =
                    SettingsHelper.isHevcSupported(defaultValue, CameraType.BACK_MAIN)
                    || SettingsHelper.isHevcSupported(defaultValue,
                            SettingsManager.getCurrentCameraType());
            // Loads the stored format for the current type, with defaultValue as the fallback. A
            // stored value missing from a non-empty allowed list is replaced by the list's first
            // entry; for example, a stored 8K format with only [4K30, 1080p30] allowed becomes
            // 4K30.
            VideoFormat videoSize = (VideoFormat) videoSizeSetting.mPersistBehavior.load(
                    videoSizeSetting, SettingsManager.getCurrentCameraType(), defaultValue);
            if (!allowVideoFormatList.contains(videoSize) &&
                    allowVideoFormatList.size() > 0) {
                videoSize = allowVideoFormatList.get(0);
            }
            // Covers both an empty allowed list and a stored value that was null or EMPTY; either
            // way the init-size default at FPS_DEFAULT is used.
            if (videoSize == null || Objects.equals(VideoFormat.EMPTY, videoSize)) {
                videoSize = defaultValue;
            }
            // Desktop mode removes every Super 8K format from the allowed list and resets a chosen
            // size that is listed in UNSUPPORTED_VIDEO_SIZES_DESKTOP to the default.
            if (app.mDesktopMode) {
                allowVideoFormatList.removeIf(VideoFormat::isSuper8K);
                if (VideoHelper.UNSUPPORTED_VIDEO_SIZES_DESKTOP.contains(videoSize.mVideoSize)) {
                    videoSize = defaultValue;
                }
            }
            // Frame rates (the upper bound of each capture range) and resolutions are collected
            // once each from all allowed formats. Aspect ratios are collected only from formats
            // whose resolution matches the chosen video size. For example, [1920x1080@30,
            // 1920x1080@60, 3840x2160@30] gives frame rates [30, 60] and two resolutions.
            Size previousVideoSize = videoSize.mVideoSize;
            for (VideoFormat videoFormat : allowVideoFormatList) {
                if (!allowVideoFrameRateList.contains(videoFormat.mVideoCaptureRate
                        .getUpper())) {
                    allowVideoFrameRateList.add(videoFormat.mVideoCaptureRate.getUpper());
                }
                if (!allowVideoResolutionList.contains(videoFormat.mVideoSize)) {
                    allowVideoResolutionList.add(videoFormat.mVideoSize);
                }
                if (VideoHelper.isSameResolution(previousVideoSize, videoFormat.mVideoSize)
                        && !SizeUtility.hasAspectRatio(allowVideoAspectRatioList,
                                videoFormat.mVideoSize)) {
                    allowVideoAspectRatioList.add(PreviewSize.getSupportedAspectRatio(
                            videoFormat.mVideoSize));
                }
            }
            // Publishes the derived lists; the frame rates are sorted in ascending numeric order
            // and the resolutions by SizeComparator before they are published.
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_SIZE, allowVideoFormatList);
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_ASPECT_RATIO,
                    allowVideoAspectRatioList);
            Collections.sort(allowVideoFrameRateList);
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_FRAME_RATE,
                    allowVideoFrameRateList);
            allowVideoResolutionList.sort(new SizeUtility.SizeComparator());
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_RESOLUTION,
                    allowVideoResolutionList);
            // Each allowed format gets its display string registered on the VIDEO_SIZE setting on
            // every run, while mFormatToSummaryMap keeps the first string stored for a format and
            // never overwrites it.
            for (VideoFormat formatItem : allowVideoFormatList) {
                String summary = SettingsManager.getVideoResolutionString(app, formatItem);
                SettingsManager.get(SettingsManager.VIDEO_SIZE).addValueToSummaryEntry(
                        formatItem, summary);
                SettingsManager manager = SettingsManager.LazyLoader.INSTANCE;
                if (!manager.mFormatToSummaryMap.containsKey(formatItem)) {
                    manager.mFormatToSummaryMap.put(formatItem, summary);
                }
            }

            // Slow motion repeats the video derivation for the high-speed formats. Here aspect
            // ratios come from every format rather than only those matching a chosen size, and
            // duplicates are removed with List.contains on the AspectRatio values.
            List<Integer> allowHighSpeedVideoFrameRateList = new ArrayList<>();
            List<Size> allowHighSpeedVideoResolutionList = new ArrayList<>();
            List<PreviewSize.AspectRatio> allowHighSpeedVideoAspectRatioList = new ArrayList<>();
            List<VideoFormat> allowVideoSlowMoFormatList = SettingsManager
                    .getHighSpeedVideoAllowedFormats(SettingsManager.getCurrentCameraType());
            allowVideoSlowMoFormatList.forEach(videoFormat -> {
                if (!allowHighSpeedVideoFrameRateList.contains(videoFormat.mVideoCaptureRate
                        .getUpper())) {
                    allowHighSpeedVideoFrameRateList.add(videoFormat.mVideoCaptureRate
                            .getUpper());
                }
                if (!allowHighSpeedVideoResolutionList.contains(videoFormat.mVideoSize)) {
                    allowHighSpeedVideoResolutionList.add(videoFormat.mVideoSize);
                }
                if (!allowHighSpeedVideoAspectRatioList.contains(PreviewSize
                        .getSupportedAspectRatio(videoFormat.mVideoSize))) {
                    allowHighSpeedVideoAspectRatioList.add(PreviewSize.getSupportedAspectRatio(
                            videoFormat.mVideoSize));
                }
            });
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_SIZE,
                    allowVideoSlowMoFormatList);
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO,
                    allowHighSpeedVideoAspectRatioList);
            Collections.sort(allowHighSpeedVideoFrameRateList);
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE,
                    allowHighSpeedVideoFrameRateList);
            allowHighSpeedVideoResolutionList.sort(new SizeUtility.SizeComparator());
            SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_RESOLUTION,
                    allowHighSpeedVideoResolutionList);
            // Summary strings for slow-motion formats go only onto the setting, not into
            // mFormatToSummaryMap.
            allowVideoSlowMoFormatList.forEach(format -> SettingsManager.get(
                    SettingsManager.VIDEO_SLOW_MO_SIZE).addValueToSummaryEntry(format,
                    SettingsManager.getVideoResolutionString(app, format)));
            // On a back camera with zoom blending support, other than the back macro camera, a
            // VIDEO_SIZE change reopens the camera; everywhere else it only restarts.
            if (SettingsHelper.isCurrentBackCamera()
                    && SettingsHelper.isZoomBlendingSupported()
                    && !SettingsManager.isCurrentBackMacroCamera()) {
                SettingsManager.get(SettingsManager.VIDEO_SIZE).mUpdateType =
                        Setting.UpdateType.PARAM_AND_REOPEN;
            } else {
                SettingsManager.get(SettingsManager.VIDEO_SIZE).mUpdateType =
                        Setting.UpdateType.PARAM_AND_RESTART;
            }
            // Only FRONT_MAIN reads the front override; every other current type, including other
            // front cameras, reads the back override.
            boolean isFrontCamera = SettingsManager.getCurrentCameraType()
                    == CameraType.FRONT_MAIN;
            Range<Integer> aeFpsRange;
            if (isFrontCamera) {
                aeFpsRange = (Range<Integer>) SettingsManager.get(
                        SettingsManager.AE_FPS_RANGE_FRNT_OVR).mValue;
            } else {
                aeFpsRange = (Range<Integer>) SettingsManager.get(
                        SettingsManager.AE_FPS_RANGE_BACK_OVR).mValue;
            }
            // An override equal to AE_FPS_DEFAULT means the range is picked from the device's AE
            // target ranges. A null or empty array leaves aeFpsRange null, so AE_FPS_RANGE keeps
            // its old value. For example, [15,30], [30,30], [7,30] and [7,60] all include 30,
            // giving a lowest minimum of 7; of the ranges starting at 7, [7,60] has the highest
            // upper bound and is chosen.
            if (SettingsManager.AE_FPS_DEFAULT.equals(aeFpsRange)) {
                Range<Integer>[] fpsRanges = SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                if (fpsRanges == null || fpsRanges.length == 0) {
                    Log.e("SettingsManager", "No supported frame rates returned!");
                    aeFpsRange = null;
                } else {
                    // Lowest minimum among the ranges that include 30 fps.
                    int maxType = 400;
                    for (Range<Integer> fpsRange : fpsRanges) {
                        int min = fpsRange.getLower();
                        int max = fpsRange.getUpper();
                        if (max >= 30 && min <= 30) {
                            if (min < maxType) {
                                maxType = min;
                            }
                        }
                    }
                    // The second pass does not recheck that 30 is included; it keeps the range
                    // with the highest upper bound among those whose lower bound equals the
                    // minimum found, and index stays -1 when no lower bound matches.
                    int maxMax = 0;
                    int index = -1;
                    for (int i = 0; i < fpsRanges.length; i++) {
                        Range<Integer> fpsRange = fpsRanges[i];
                        int min = fpsRange.getLower();
                        int max = fpsRange.getUpper();
                        if (min == maxType && maxMax < max) {
                            maxMax = max;
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        aeFpsRange = fpsRanges[index];
                    } else {
                        Log.e("SettingsManager", "Can't find an appropriate frame rate range!");
                        aeFpsRange = null;
                    }
                }
            }
            if ((Boolean) SettingsManager.get(SettingsManager.AE_FPS_DEBUG_ENABLE).mValue) {
            }
            Range<Integer> currentFpsRang = (Range<Integer>) SettingsManager.get(
                    SettingsManager.AE_FPS_RANGE).mValue;
            // AE_FPS_RANGE is written only with a concrete range that differs from the default
            // marker, so a failed pick leaves the previous value in place.
            if (aeFpsRange != null && !SettingsManager.AE_FPS_DEFAULT.equals(aeFpsRange))
                SettingsManager.set(SettingsManager.AE_FPS_RANGE, aeFpsRange);

            // In service-mode capture, DTFE gets null as its allowed values.
            if (((CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT)
                    .mValue).isServiceMode()) {
                SettingsManager.setAllowedValues(SettingsManager.DTFE, null);
            }

            // Plain zoom setup runs only when the camera type changed and dual capture is off. A
            // same-facing switch in dual capture instead sets dual-capture zoom, flagging whether
            // the type is the rear master, the rear slave or the front camera. The max zoom limit
            // is set up in every case.
            if (!isReopening && !dcmMode) {
                SettingsManager.setupZoom();
            }
            if (dcmMode && isSameFacingSwitch) {
                SettingsManager.setupDualCaptureZoom(
                        SettingsManager.isDualCaptureRearMasterCameraType(cameraType),
                        SettingsManager.isDualCaptureRearSlaveCameraType(cameraType),
                        cameraType == SettingsManager.getDualCaptureFrontCameraType());
            }

            SettingsManager.setupZoomLimitMaxValue();

            // Refreshes every registered setting from persistence, with some exceptions. STORAGE
            // only gets summaries for values 1 and 2 and a media volume update, with no reread.
            // VIDEO_STABILIZATION and FACE_BEAUTY_REGION_CONFIG are skipped entirely, and all
            // other settings without a branch of their own are reread.
            for (Setting s : (Collection<? extends Setting>)
                    SettingsManager.LazyLoader.INSTANCE.mSettingsMap.values()) {
                if (SettingsManager.STORAGE.mName.equals(s.mKey)) {
                    Setting storageSetting = SettingsManager.get(SettingsManager.STORAGE);
                    Resources resources = CameraApp.sInstance.getResources();
                    storageSetting.addValueToSummaryEntry(1,
                            resources.getString(R.string.storage_location_internal));
                    storageSetting.addValueToSummaryEntry(2,
                            resources.getString(R.string.storage_location_external));
                    SettingsManager.updateMediaVolumes();
                } else if (SettingsManager.MOTION_PHOTOS.mName.equals(s.mKey)) {
                    try {
                        // A stored value of the wrong type raises ClassCastException; the cached
                        // value is then cleared and the read is retried once, and a second failure
                        // propagates out of run.
                        s.mPersistBehavior.performRead(s);
                    } catch (ClassCastException ex) {
                        s.clearCachedValue();
                        s.mPersistBehavior.performRead(s);
                    }
                    // An active photo filter forces motion photos to 0 after the read, whatever
                    // was stored.
                    if (SettingsHelper.isPhotoFilterOn()
                            && !Objects.equals(0, s.mValue)) {
                        s.setValue(0);
                    }
                } else if (SettingsManager.HDR.mName.equals(s.mKey)) {
                    // HDR keeps its in-memory value when that value differs from the persisted one
                    // and motion photos is 1; otherwise it is reread. For example, in-memory 1,
                    // persisted 0 and motion photos 1 keeps 1, while motion photos 0 restores 0.
                    // The motion photos value seen here depends on whether the map iteration has
                    // already reread it.
                    int valueGetFromSetting = (Integer) s.mValue;
                    PersistBehavior persistBehavior = s.mPersistBehavior;
                    int valueLoadPersist;
                    if (persistBehavior != null && persistBehavior.mPersistedValue != null) {
                        valueLoadPersist = (Integer) persistBehavior.mPersistedValue;
                    } else {
                        valueLoadPersist = valueGetFromSetting;
                    }
                    if (valueGetFromSetting != valueLoadPersist
                            && 1 == (Integer) SettingsManager
                            .get(SettingsManager.MOTION_PHOTOS).mValue) {
                        s.setValue(valueGetFromSetting);
                    } else {
                        s.mPersistBehavior.performRead(s);
                    }
                } else if (SettingsManager.FLASH.mName.equals(s.mKey)) {
                    // Same rule as HDR: an in-memory flash value that differs from storage
                    // survives only while motion photos is 1.
                    int valueGetFromSetting = (Integer) s.mValue;
                    PersistBehavior persistBehavior = s.mPersistBehavior;
                    int valueLoadPersist;
                    if (persistBehavior != null && persistBehavior.mPersistedValue != null) {
                        valueLoadPersist = (Integer) persistBehavior.mPersistedValue;
                    } else {
                        valueLoadPersist = valueGetFromSetting;
                    }
                    if (valueGetFromSetting != valueLoadPersist
                            && 1 == (Integer) SettingsManager
                            .get(SettingsManager.MOTION_PHOTOS).mValue) {
                        s.setValue(valueGetFromSetting);
                    } else {
                        s.mPersistBehavior.performRead(s);
                    }
                } else if (SettingsManager.VIDEO_STABILIZATION.mName.equals(s.mKey)
                        || SettingsManager.FACE_BEAUTY_REGION_CONFIG.mName.equals(s.mKey)) {
                } else {
                    s.mPersistBehavior.performRead(s);
                }
            }
            // Post-capture review is limited to the single supported value 0 and set to 0.
            Setting setting = SettingsManager.get(SettingsManager.POST_CAPTURE_REVIEW);
            SettingsManager.setSupportedValues(SettingsManager.POST_CAPTURE_REVIEW,
                    Collections.singletonList(0));
            setting.setValueFromPersist(0, false);
            CameraType currentCameraType = SettingsManager.getCurrentCameraType();

            // The camera's OUTPUT_YUV_SIZE list, after PreviewSize.transformFrom, becomes the
            // allowed and supported sizes of all three panorama settings.
            Size[] allowSizes = SettingsManager.get(
                    SettingsManager.OUTPUT_YUV_SIZE).getSupportedValues(currentCameraType)
                    .toArray(new Size[0]);
            List<Size> panoAllowSizeList = PreviewSize.transformFrom(Arrays.asList(allowSizes))
                    .stream()
                    .map(previewSize -> new Size(previewSize.width, previewSize.height))
                    .collect(Collectors.toList());
            SettingsManager.setAllowedValues(SettingsManager.PANO_PREVIEW_SIZE, panoAllowSizeList);
            SettingsManager.setAllowedValues(SettingsManager.PANO_SELFIE_PREVIEW_SIZE,
                    panoAllowSizeList);
            SettingsManager.setAllowedValues(SettingsManager.PANO_SELFIE_PICTURE_SIZE,
                    panoAllowSizeList);
            SettingsManager.setSupportedValues(currentCameraType,
                    SettingsManager.PANO_PREVIEW_SIZE, panoAllowSizeList);
            SettingsManager.setSupportedValues(currentCameraType,
                    SettingsManager.PANO_SELFIE_PREVIEW_SIZE, panoAllowSizeList);
            SettingsManager.setSupportedValues(currentCameraType,
                    SettingsManager.PANO_SELFIE_PICTURE_SIZE, panoAllowSizeList);
            // Each panorama size is reset to DEFAULT_SIZE first, then set to PanoHelper's pick
            // from the untransformed allowSizes array.
            SettingsManager.set(SettingsManager.PANO_PREVIEW_SIZE,
                    SettingsManager.DEFAULT_SIZE);
            SettingsManager.set(SettingsManager.PANO_SELFIE_PREVIEW_SIZE,
                    SettingsManager.DEFAULT_SIZE);
            SettingsManager.set(SettingsManager.PANO_SELFIE_PICTURE_SIZE,
                    SettingsManager.DEFAULT_SIZE);
            SettingsManager.set(SettingsManager.PANO_PREVIEW_SIZE, PanoHelper
                    .getPreviewSize(allowSizes));
            SettingsManager.set(SettingsManager.PANO_SELFIE_PREVIEW_SIZE, PanoHelper
                    .getSelfiePreviewSize(cliDisplay, allowSizes));
            SettingsManager.set(SettingsManager.PANO_SELFIE_PICTURE_SIZE, PanoHelper
                    .getSelfiePictureSize(allowSizes));
            SettingsManager.setInitialVideoSize(cliDisplay, false, isSameFacingSwitch);
            SettingsManager.setAllowedValues(SettingsManager.ASSISTIVE_GRID,
                    SettingsManager.TRUE_FALSE);
            if (SettingsHelper.isProModeSupported(cliDisplay)) {
                SettingsManager.setAllowedValues(SettingsManager.PRO_LEVELER,
                        SettingsManager.TRUE_FALSE);
            }
            SettingsManager.setAllowedValues(SettingsManager.KEEP_LAST_MODE,
                    SettingsManager.TRUE_FALSE);
            // On the CLI display tap-anywhere has no allowed values and is forced on, and the
            // capture action is forced to 0, both through setValueFromPersist with false; on the
            // main display tap-anywhere is a plain toggle.
            if (cliDisplay) {
                SettingsManager.setAllowedValues(SettingsManager.CAPTURE_TAP_ANYWHERE,
                        Collections.emptyList());
                SettingsManager.get(SettingsManager.CAPTURE_TAP_ANYWHERE)
                        .setValueFromPersist(true, false);
                SettingsManager.get(SettingsManager.CAPTURE_ACTION)
                        .setValueFromPersist(0, false);
            } else {
                SettingsManager.setAllowedValues(SettingsManager.CAPTURE_TAP_ANYWHERE,
                        SettingsManager.TRUE_FALSE);
            }
            // Clears the QCFA session and the remosaic-finished flag for the newly opened camera.
            SettingsManager.set(SettingsManager.QCFA_SESSION, 0);
            SettingsManager.set(SettingsManager.QCFA_REMOSAIC_FINISHED, false);
            // Shutter sound is forced when any one of three sources says so: the SOUND_FORCED
            // device int equals 1, the audio.camerasound.force system property is true, or the
            // framework bool config_camera_sound_forced is true.
            boolean isForcedSoundProp = DeviceProperties.getInt(DeviceProperties
                    .DEV_PROP_INT.SOUND_FORCED) == 1;
            DeviceProperties.DEV_PROP_BOOL soundForcedProp =
                    DeviceProperties.DEV_PROP_BOOL.AUDIO_SOUND_FORCED;
            // The system property is read once and cached on the enum entry.
            if (!soundForcedProp.mSet) {
                soundForcedProp.mValue = SystemProperty.getBoolean("audio.camerasound.force",
                        soundForcedProp.mValue);
                soundForcedProp.mSet = true;
            }
            boolean isForcedSoundProp2 = soundForcedProp.mValue;
            boolean isForcedSoundResource = false;
            // getIdentifier returns 0 when the framework has no such resource, and then that
            // source stays false.
            int resId = Resources.getSystem().getIdentifier(
                    "config_camera_sound_forced",
                    "bool", "android");
            if (resId != 0) {
                isForcedSoundResource = CameraApp.sInstance.getResources()
                        .getBoolean(resId);
            }
            boolean isForcedSound = isForcedSoundProp || isForcedSoundProp2
                    || isForcedSoundResource;
            // When sound is forced, SHUTTER_TONE has true as its only allowed value and is set to
            // true; otherwise both values are allowed and the current value is kept.
            if (isForcedSound) {
                List<Boolean> list = new ArrayList<>(1);
                list.add(true);
                SettingsManager.setAllowedValues(SettingsManager.SHUTTER_TONE, list);
                SettingsManager.set(SettingsManager.SHUTTER_TONE, true);
            } else {
                SettingsManager.setAllowedValues(SettingsManager.SHUTTER_TONE,
                        SettingsManager.TRUE_FALSE);
            }
            SettingsManager.setAllowedValues(SettingsManager.WATER_MARK,
                    SettingsManager.TRUE_FALSE);
            SettingsManager.setAllowedValues(SettingsManager.WATERMARK_TIMESTAMP,
                    SettingsManager.TRUE_FALSE);

            if (FeaturesUtil.SUPPORT_BG_SERVICE) {
                SettingsManager.setupBGServiceProcessing();
            }
            // The maximum exposure time takes the first supported value for the requested camera
            // type, and stays unchanged when that list is empty.
            if (SettingsHelper.isLongExposureSupported()) {
                Setting<Long> longSetting = SettingsManager.get(
                        SettingsManager.NATIVE_MAX_EXPOSURE_TIME);
                List<Long> supported = longSetting.getSupportedValues(cameraType);
                if (!supported.isEmpty()) {
                    longSetting.setValue(supported.get(0));
                }
            }
            SettingsManager.setupHdr(cameraType, cliDisplay, true);
            SettingsManager.setupFaceBeauty(cliDisplay);
            SettingsManager.setupAutoNV();
            if (Util.KPI_DEBUG) {
                Log.d("SettingsManager", "setCurrentCamera dur:"
                        + (SystemClock.elapsedRealtime() - startTime));
            }
            // When MCF is allowed but not yet initialized, isInitialized(true) is called, and its
            // duration is logged as a warning only when that call returns true.
            if ((Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue
                    && !Mcf.isInitialized()) {
                startTime = SystemClock.elapsedRealtime();
                if (Mcf.isInitialized(true)) {
                    Log.w("OpenCameraRunnable", "mcf initialization blocks dur:"
                            + (SystemClock.elapsedRealtime() - startTime));
                }
            }
            SettingsManager.setupDualCameraAllowedValues(cliDisplay);
            SettingsManager.setupModeAllowedValues(cliDisplay);
            if (wasClosed) {
                postCameraSettingsSetup(cliDisplay);
            }
            // Every sub state machine is reset before the device opens below, so none keeps state
            // from the previous camera.
            for (SubStateMachine subStateMachine : fsmContext.getSubStateMachines()) {
                subStateMachine.resetState();
            }
            // The master ID defaults to the requested type's camera and the slave to the current
            // slave ID. In dual camera mode an aux-master slave swaps the two. Dual capture mode
            // overrides both: the rear master becomes master, and the slave is the rear slave for
            // the RR group or the front camera otherwise.
            String masterCameraId = SettingsManager.getCameraId(cameraType);
            String slaveCameraId = SettingsManager.getCurrentSlaveCameraId();
            boolean auxMaster = false;
            if (SettingsHelper.isDualCamera()) {
                auxMaster = SettingsHelper.isAuxMasterCamera(slaveCameraId);
                if (auxMaster) {
                    masterCameraId = slaveCameraId;
                    slaveCameraId = SettingsManager.getCameraId(cameraType);
                }
            }
            if (SettingsHelper.isDualCaptureMode()) {
                masterCameraId = SettingsManager.getDualCaptureRearMasterCameraId();
                if (SettingsManager.isDualCaptureCameraGroupRR()) {
                    slaveCameraId = SettingsManager.getDualCaptureRearSlaveCameraId();
                } else {
                    slaveCameraId = SettingsManager.getDualCaptureFrontCameraId();
                }
            }
            // Deferred master open for dual-capture and DEBUG_ID runs; the camera is recorded as
            // master unless the aux camera took that role.
            if (!allCamerasOpenBeforeHandle) {
                cameraStateManager.setCameraOpen(masterCameraId, CameraStateManager.Status.CLOSE);
                cameraStateManager.setMaster(masterCameraId, !auxMaster);
                mOpenCameraListener.mMasterCameras.put(masterCameraId, !auxMaster);
                CameraService.openCamera(masterCameraId, this, mOpenCameraListener,
                        fsmContext.mHandler);
            }

            // The slave camera is opened in dual camera or dual capture mode and recorded as
            // master only when auxMaster is true, so exactly one of the two holds the master flag.
            if (SettingsHelper.isDualCamera() || SettingsHelper.isDualCaptureMode()) {
                cameraStateManager.setCameraOpen(slaveCameraId, CameraStateManager.Status.CLOSE);
                cameraStateManager.setMaster(slaveCameraId, auxMaster);
                mOpenCameraListener.mMasterCameras.put(slaveCameraId, auxMaster);
                CameraService.openCamera(slaveCameraId, this, mOpenCameraListener,
                        fsmContext.mHandler);
            }

            // Offline reprocessing cameras are registered as CLOSE and opened, so they also gate
            // OPEN_COMPLETE, but they get no mMasterCameras entry, so onOpened leaves their master
            // flag untouched.
            if (SettingsHelper.isReprocessingAllowedByCurrentMode() &&
                    SettingsHelper.isOfflineReprocSupported(true)) {
                for (CameraType offlineCameraType: SettingsManager.getOfflineReprocCameraTypes()) {
                    String offlineCameraId = SettingsManager.getCameraId(offlineCameraType);
                    cameraStateManager.setCameraOpen(offlineCameraId, CameraStateManager.Status.CLOSE);
                    CameraService.openCamera(offlineCameraId, this,
                            mOpenCameraListener, fsmContext.mHandler);
                }
            }

            // On a mode or mono switch the SESSION bundle's MCF_PROCESSING flag is cleared.
            if (isModeSwitch) {
                fsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean(
                        "MCF_PROCESSING", false);
            }
        }
    }

    public void postCameraSettingsSetup(boolean cliDisplay) {
        throw null;
    }

    /**
     * Receives the per-device open, disconnect, error and close callbacks and turns them into
     * camera state updates and state machine triggers through the owner's FsmContext.
     */
    public static final class OpenCameraRunnableCameraListener {
        /** The runnable whose FsmContext receives this listener's triggers */
        public final CameraRunnable mOwner;

        public OpenCameraRunnableCameraListener(CameraRunnable owner) {
            mOwner = owner;
        }

        /**
         * Maps camera ID to the master flag to record once that camera opens; run clears it and
         * fills it before each openCamera call.
         */
        public final HashMap<String, Boolean> mMasterCameras = new HashMap<>();

        /**
         * Marks the camera OPEN and applies its recorded role when one exists. It then checks
         * whether every tracked camera is now open and sends OPEN_COMPLETE if so; halOpenTime is
         * passed on to close the HAL_OPEN_CAMERA timing.
         */
        public final void onOpened(String cameraId, long halOpenTime) {
            CameraStateManager cameraStateManager =
                    CameraService.getCameraStateManager();
            cameraStateManager.setCameraOpen(cameraId, CameraStateManager.Status.OPEN);
            Boolean isMaster = mMasterCameras.get(cameraId);
            if (isMaster != null) {
                cameraStateManager.setMaster(cameraId, isMaster);
            }
            UseCase useCase = (UseCase) mOwner.mFsmContext.getBundle(
                    FsmContext.BundleType.MODE).getSerializable("USE_CASE");
            // Except during CAMERA_INIT, each opened camera adds a camera:<id> entry to the
            // foreground service; onDisconnected, onError and onClosed remove it.
            if (useCase != UseCase.CAMERA_INIT) {
                CameraForegroundServiceManager.add("camera:" + cameraId);
            }
            MotSysTrace.endAsync("openCamera:" + cameraId);

            // Open is complete only when every tracked camera is OPEN or UNUSED.
            boolean allCamerasOpened = true;
            // Iterates under the manager's lock so the status map is not changed by another thread
            // during the check.
            synchronized (cameraStateManager) {
                for (Object holder : cameraStateManager.mCameraInfoMap.values()) {
                    CameraStateManager.Status open = ((CameraStateManager.CameraStatusHolder) holder).mOpen;
                    allCamerasOpened &= (CameraStateManager.Status.OPEN == open || CameraStateManager.Status.UNUSED == open);
                }
            }
            // For example, with master and slave both registered as CLOSE, the first onOpened
            // still sees the other camera CLOSE and sends nothing; the second sees both OPEN and
            // sends OPEN_COMPLETE.
            if (allCamerasOpened) {
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(
                            CameraKpi.KPI.HAL_OPEN_CAMERA, halOpenTime);
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.OPEN_CAMERA);
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(
                            CameraKpi.KPI.CREATE_SURFACE);
                }
                Trigger trigger = new Trigger(Trigger.Event.OPEN_COMPLETE, null, false);
                mOwner.mFsmContext.sendTrigger(trigger);
            }

            // START_TO_HAL_OPEN is ended on every onOpened call, not only the last one.
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.START_TO_HAL_OPEN);
            }
        }

        /**
         * Drops any pending one-shot error callback for this camera and marks the session of every
         * open camera CLOSE with preview status 2. It then flags this camera as closed after an
         * error and reports CAMERA_DISCONNECTED with its ID.
         */
        public final void onDisconnected(String cameraId) {
            SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(mOwner.mFsmContext,
                    cameraId);
            CameraStateManager cameraStateManager =
                    CameraService.getCameraStateManager();
            for (String id : (List<String>) cameraStateManager.getOpenCameraIds()) {
                cameraStateManager.setCameraSession(id, CameraStateManager.Status.CLOSE);
                cameraStateManager.setPreviewStatus(id, 2);
            }
            cameraStateManager.setCloseAfterError(cameraId, true);
            mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAMERA_DISCONNECTED, cameraId,
                    false));
            CameraForegroundServiceManager.remove("camera:" + cameraId);
        }

        /**
         * Session and error flags change only when the camera had already reached OPEN, but ERROR
         * is sent in every case, using a fresh bundle that carries only OPEN_CAMERA_ERROR rather
         * than the MODE bundle.
         */
        public final void onError(String cameraId) {
            CameraStateManager cameraStateManager =
                    CameraService.getCameraStateManager();
            if (CameraStateManager.Status.OPEN == cameraStateManager.getCameraOpen(cameraId)) {
                cameraStateManager.setCameraSession(cameraId, CameraStateManager.Status.CLOSE);
                cameraStateManager.setPreviewStatus(cameraId, 2);
                cameraStateManager.setCloseAfterError(cameraId, true);
            }
            CameraForegroundServiceManager.remove("camera:" + cameraId);
            Bundle bundle = new Bundle();
            bundle.putBoolean("OPEN_CAMERA_ERROR", true);
            mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
        }

        /**
         * Marks the camera CLOSE. When that closes the last camera, the state manager is cleared,
         * the sub state machines are reset, the session surfaces are closed and the surface map is
         * emptied, all before CLOSE_CAMERA_COMPLETE is sent, so the next state starts from empty
         * state.
         */
        public final void onClosed(String cameraId) {
            SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(mOwner.mFsmContext,
                    cameraId);
            CameraStateManager cameraStateManager =
                    CameraService.getCameraStateManager();
            cameraStateManager.setCameraOpen(cameraId, CameraStateManager.Status.CLOSE);
            CameraForegroundServiceManager.remove("camera:" + cameraId);
            if (cameraStateManager.allCamerasClosed()) {
                cameraStateManager.clear();
                mOwner.mFsmContext.getSubStateMachines().forEach(SubStateMachine::resetState);
                mOwner.mFsmContext.getModeSetup().onCloseSessionSurfaces(mOwner.mFsmContext);
                mOwner.mFsmContext.mSurfaceManager.surfaceMap.clear();
                mOwner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_CAMERA_COMPLETE, null,
                        false));
            }
        }
    }
}
