package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import kotlin.reflect.KClasses;

/**
 * One guard class holds many unrelated conditions; classId picks which one canTransition
 * evaluates, and any id above 23 falls to the zoom check in the default branch.
 */
public final class SingleShotStates$ClosedGuardRunnable implements GuardedTransitionRunnable {
    // Selects which guard condition this instance evaluates.
    public int classId;

    /**
     * Id 0 checks the CLOSED flag in the single-shot bundle.
     */
    public SingleShotStates$ClosedGuardRunnable() {
        this(0);
    }

    public SingleShotStates$ClosedGuardRunnable(int i) {
        this.classId = i;
    }

    public final boolean canTransition(FsmContext context, Object data) {
        CapturedVideoData capturedVideoData = null;
        boolean z = false;
        int minDurationMs;
        Bundle bundle;
        switch (this.classId) {
            case 0:
                z = context.getBundle(FsmContext$BundleType.SINGLE_SHOT).getBoolean("CLOSED", false);
                break;
            case 1:
                z = KClasses.isStarTrailCapture(context);
                break;
            case 2:
                z = SettingsHelper.isLongExposureCapture();
                break;
            case 3:
                // On other hardware, or without long exposure, this guard is always false.
                if (Util.isHardwareMtk() && SettingsHelper.isLongExposureCapture()) {
                    z = SettingsHelper.isExposureTimeLimited();
                }
                break;
            case 4:
                z = SettingsHelper.isMirrorMode();
                break;
            case 5:
                boolean z2 = context.getBundle(FsmContext$BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT", false);
                // True only for a QCFA shot on a sensor that cannot keep preview during it, and
                // then only in single-session remosaic or four-stream mode.
                z = !(SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_KEEP_PREVIEW_KEY) || AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.QCFA_KEEP_PREVIEW)) && z2;
                if (!z || (!SettingsHelper.isSingleSessionRemosaicMode() && !SettingsHelper.isQcfaFourStreams())) {
                    z = false;
                }
                break;
            case 6:
                z = context.isCliDisplay();
                break;
            case 7:
                // Data that is not a Bundle never triggers this transition.
                if ((data instanceof Bundle) && ((Bundle) data).getBoolean("OPEN_CAMERA_ERROR")) {
                    StateKey stateKey = VideoStates.VIDEO_KEY;
                    Log.e("VideoStates", "A error comes from camera engine side !!");
                    z = true;
                }
                break;
            case 8:
                z = SettingsHelper.isKnifeSwitchAllowedWhileRecording(context.isCliDisplay());
                break;
            case 9:
                z = SettingsHelper.isVstabEnableAndSupport() && (SettingsHelper.isVstabStopOptimizationSupported() || SettingsHelper.isVstabStopDetectionAllowSupport());
                break;
            case 10:
                bundle = context.getBundle(FsmContext$BundleType.VIDEO);
                // While a super slow motion recording is too short, this guard holds the stop back
                // and schedules it later. Example: a minimum of 1000 ms with 300 ms elapsed stores
                // a delay of 700.
                if (SettingsHelper.isSuperSlowMotionEnabled() && bundle.getBoolean("VIDEO_RECORDING", false)) {
                    z = true;
                }
                if (z) {
                    VideoSessionData videoSessionData = context.mVideoSessionData;
                    if (videoSessionData != null) {
                        long startTime = videoSessionData.mSessionTime.mStartTime;
                        if (startTime > 0) {
                            long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
                            minDurationMs = CameraApp.sInstance.getResources().getInteger(R.integer.super_slow_motion_minimum_recording_duration_ms);
                            if (elapsedRealtime < ((long) minDurationMs)) {
                                // An existing delay is kept, so repeated stop requests do not push
                                // the stop further out.
                                if (bundle.getLong("VIDEO_STOP_POST_DELAY") == 0) {
                                    bundle.putLong("VIDEO_STOP_POST_DELAY", ((long) minDurationMs) - elapsedRealtime);
                                }
                                z = true;
                                break;
                            }
                        }
                    }
                }
                // Reached when the recording is long enough or has no start time; the stop then
                // goes ahead at once.
                z = false;
                break;
            case 11:
                z = !PermissionsManager.getInstance().isPermissionGranted("android.permission.RECORD_AUDIO");
                break;
            case 12:
                z = SettingsHelper.isQcomRecorderMirror();
                break;
            case 13:
                bundle = context.getBundle(FsmContext$BundleType.VIDEO);
                if (bundle != null) {
                    z = bundle.getBoolean("RECORDING_START", false);
                }
                break;
            case 14:
                z = SettingsHelper.isSlowMotionMode() && SettingsHelper.isSuperSlowMotionEnabled();
                break;
            case 15:
                z = SettingsHelper.isTimelapsePostprocessVideo(context.isCliDisplay());
                break;
            case 16:
                z = SettingsHelper.isVideoDepthMode();
                break;
            case 17:
                z = SettingsHelper.isVideoSnapshotSupportedForCurrentMode() && !SettingsHelper.isVstabIhcVideoMode();
                break;
            case 18:
                z = SettingsHelper.isVstabIhcVideoMode();
                break;
            case 19:
                AbstractMode mode = context.getModeSetup();
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                // Uses a non-short-circuit OR, so both values are always read; on dual camera the
                // slave's skip count and exposure compensation can also make this true.
                z = mode.getPreviewFullFrameSkipCount(currentCameraType) != 0 | (mode.getFullFrameExposureCompensation(SettingsManager.getCameraId(currentCameraType)) != 0);
                if (SettingsHelper.isDualCamera()) {
                    CameraType slaveCameraType = SettingsManager.getCurrentSlaveCameraType();
                    z |= mode.getPreviewFullFrameSkipCount(slaveCameraType) != 0;
                    if (!(mode.getFullFrameExposureCompensation(SettingsManager.getCameraId(slaveCameraType)) == 0)) {
                        z = true;
                        break;
                    }
                }
                break;
            case 20:
                // Expects data to be a Bundle; null data throws here.
                z = !((Bundle) data).getBoolean("LONG_PRESS", false);
                break;
            case 21:
                Bundle bundle2 = (Bundle) data;
                if (bundle2 != null) {
                    z = !bundle2.getBoolean("MCF_PROCESSING");
                    break;
                }
                break;
            case 22:
                bundle = (Bundle) data;
                int i = bundle.getInt("PREVIOUS_VALUE");
                boolean z3 = bundle.getBoolean("SDCARD_MOUNTED");
                MediaVolume mediaVolume = (MediaVolume) bundle.getParcelable("MEDIA_VOLUME");
                // Fires only when the card is unmounted, the volume is not primary, and the
                // previous value was 2.
                if (!z3 && !mediaVolume.isPrimary() && i == 2) {
                    z = true;
                }
                break;
            case 23:
                VideoSessionData videoSessionData2 = context.mVideoSessionData;
                if (videoSessionData2 != null) {
                    capturedVideoData = videoSessionData2.getCurrentCaptureVideoData();
                }
                if (capturedVideoData != null) {
                    VideoFormat captureVideoFormat = new VideoFormat(capturedVideoData.mMediaRecorderData.mVideoFrameSize, capturedVideoData.mMediaRecorderData.mVideoFrameRateRecord, false);
                    if (VideoHelper.isThermalRestricted(captureVideoFormat)) {
                        z = true;
                    }
                }
                break;
            default:
                bundle = (Bundle) data;
                // Default branch: zoom requests. It never passes during a super slow motion
                // recording.
                CameraType cameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                boolean superSlowRecording = SettingsHelper.isSuperSlowMotionEnabled() && bundle.getBoolean("VIDEO_RECORDING", false);
                if (!superSlowRecording) {
                    // In mirror mode only the enable flags matter, and the zoom checks below are
                    // skipped.
                    if (SettingsHelper.isMirrorMode()) {
                        if (bundle.getBoolean("ENABLE", false) || bundle.getBoolean("CLI_ZOOM_ENABLE", false)) {
                            z = true;
                        }
                        break;
                    }
                    if (SettingsHelper.isArcLongExposureMode() || SettingsHelper.isMotionCaptureOn() || !SettingsHelper.isZoomSupported(cameraType, context.isCliDisplay()) || !bundle.getBoolean("ENABLE", false)) {
                        return false;
                    }
                    // SAME_ID defaults to true, so a bundle without it passes.
                    if (SettingsManager.isZoomBlendingCameraType(cameraType) || bundle.getBoolean("SAME_ID", true) || (ZoomHelper.isContinuousKnifeSwitch() && !ZoomHelper.isKnifeSwitchState(2))) {
                        z = true;
                        break;
                    }
                    z = false;
                    break;
                }
                break;
        }
        return z;
    }

    /**
     * Untyped entry point; the provider must be an FsmContext or the cast throws.
     */
    @Override
    public final boolean canTransition(Object contextProvider, Object data) {
        return canTransition((FsmContext) contextProvider, data);
    }
}
