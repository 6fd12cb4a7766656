package com.motorola.camera.fsm.camera.states;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.LocationManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger$TriggerType;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine$ShutterThrottle;
import com.motorola.camera.launch.OnLaunchAction;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.Setting$UpdateType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$Key;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$Align;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.util.Objects;

import kotlin.io.ExceptionsKt;

/**
 * One guard type whose behaviour is chosen by classId; each id is a separate condition in
 * canTransition, and ids without a case fall back to the long-exposure check.
 */
public final class Main$CtaPermissionCheckRunnable implements GuardedTransitionRunnable {
    public int classId;

    /**
     * The no-argument form selects condition 1, the auto-focus tracking check.
     */
    public Main$CtaPermissionCheckRunnable() {
        this(1);
    }

    public Main$CtaPermissionCheckRunnable(int classId) {
        this.classId = classId;
    }

    /**
     * Each marker-typed constructor exists only to pick a fixed classId; the marker argument
     * itself is never read.
     */
    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            PhotoMode$$ExternalSyntheticOutline0 marker) {
        this(3);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA15 marker) {
        this(0);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA12 marker) {
        this(4);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA1 marker) {
        this(24);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA10 marker) {
        this(11);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA7 marker) {
        this(22);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13 marker) {
        this(14);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA0 marker) {
        this(15);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA17 marker) {
        this(7);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA3 marker) {
        this(21);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA8 marker) {
        this(20);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA2 marker) {
        this(13);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA16 marker) {
        this(25);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA19 marker) {
        this(29);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA5 marker) {
        this(17);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA9 marker) {
        this(8);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA14 marker) {
        this(9);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA18 marker) {
        this(12);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA11 marker) {
        this(18);
    }

    public /* synthetic */ Main$CtaPermissionCheckRunnable(
            Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA6 marker) {
        this(6);
    }

    /**
     * Any argument typed as Object selects condition 2, so a call with an untyped null lands here.
     */
    public /* synthetic */ Main$CtaPermissionCheckRunnable(Object marker) {
        this(2);
    }

    /**
     * Evaluates the condition selected by classId. Several branches read or write shared state, so
     * a call is not always free of side effects.
     */
    public final boolean canTransition(FsmContext context, Object obj) {
        switch (this.classId) {
            case 0: {
                boolean userdebugBuild = Util.USERDEBUG_BUILD;
                boolean prcBuild = com.motorola.camera.shared.Util.isPrcBuild();
                if (!prcBuild) {
                    return true;
                }
                Setting ctaSetting = SettingsManager.get(SettingsManager.CTA_ALL_PERMISSIONS);
                // Re-reads the persisted CTA consent before using it, so a value written elsewhere
                // is seen here. Non-PRC builds skip the check entirely.
                ctaSetting.mPersistBehavior.performRead(ctaSetting);
                return (Boolean) ctaSetting.mPersistBehavior.mPersistedValue;
            }
            case 1: {
                boolean autoFocusTrackingEnabled = SettingsHelper.isAutoFocusTrackingEnabled();
                boolean enabled = false;
                if (!autoFocusTrackingEnabled) {
                    return false;
                }
                boolean isLight = ZoomHelper.sIsLight;
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                boolean shouldEnableAutoFocusTracking = ZoomHelper.shouldEnableAutoFocusTracking(
                        SettingsManager.getZoomValue(currentCameraType), currentCameraType);
                if (shouldEnableAutoFocusTracking) {
                    enabled = true;
                }
                return enabled;
            }
            case 2: {
                PermissionsManager instance = PermissionsManager.getInstance();
                // The flag is read under the manager's lock, the same lock its writers in this
                // class use.
                synchronized (instance) {
                    return instance.mMissingCriticalPermissions;
                }
            }
            case 3: {
                CaptureIntent captureIntent = SettingsHelper.getCaptureIntent();
                // A null action becomes an empty string so the action checks always get a non-null
                // value.
                String action = captureIntent.mIntent.getAction() != null
                        ? captureIntent.mIntent.getAction()
                        : "";
                boolean voiceAssistantCapture = captureIntent.isVoiceAssistantCapture();
                if (!voiceAssistantCapture || !CaptureIntent.isPhotoCaptureAction(action)) {
                    return false;
                }
                boolean state =
                        SettingsHelper.isPhotoMode() || SettingsHelper.isProPhotoMode();
                // An intent already marked as having triggered its launch action does not fire
                // again.
                boolean state2 =
                        captureIntent.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                return state && !state2;
            }
            case 4: {
                CaptureIntent captureIntent2 = SettingsHelper.getCaptureIntent();
                String action2 = captureIntent2.mIntent.getAction() != null
                        ? captureIntent2.mIntent.getAction()
                        : "";
                boolean voiceAssistantCapture2 = captureIntent2.isVoiceAssistantCapture();
                if (!voiceAssistantCapture2 || !CaptureIntent.isVideoCaptureAction(action2)) {
                    return false;
                }
                boolean state3 = SettingsHelper.isCurrentMode(1);
                boolean state4 =
                        captureIntent2.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                return state3 && !state4;
            }
            case 5: {
                Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
                int requestMode = bundle.getInt("NEW_INTENT_REQUEST_MODE", -1);
                int requestFacing = bundle.getInt("NEW_INTENT_REQUEST_FACING", -1);
                // Mode 6 with SUPPORT_GAO_DING_NAME also adjusts the slider before the check. In
                // every case both request values must be present, not -1.
                if (requestMode != 6 || !FeaturesUtil.SUPPORT_GAO_DING_NAME) {
                    return !(requestMode == -1 || requestFacing == -1);
                }
                ModeSettingsHelper.adjustSliderMode(18, 6);
                return !(requestMode == -1 || requestFacing == -1);
            }
            case 6: {
                Bundle bundle2 = context.getBundle(FsmContext$BundleType.MODE);
                // Devices that close the camera on dual-capture switching never take this
                // transition.
                if (AppFeatures$LazyLoader.INSTANCE
                        .supports(AppFeatures$Feature.DUAL_CAPTURE_SWITCH_CLOSE_CAMERA)) {
                    return false;
                }
                return SettingsManager.switchInDualCaptureModeByLayoutChange(bundle2);
            }
            case 7: {
                boolean containMode =
                        ModeSettingsHelper.sliderContainMode(SettingsHelper.getCurrentMode());
                return !containMode;
            }
            case 8: {
                Bundle bundle3 = context.getBundle(FsmContext$BundleType.MODE);
                // A MODE entry that differs from the current mode forces a restart, as do empty
                // preview builders.
                boolean inconsistentMode = bundle3.containsKey("MODE")
                        && bundle3.getInt("MODE") != SettingsHelper.getCurrentMode();
                if (inconsistentMode) {
                    StateKey modeKey = CameraModeSwitch.MODE_KEY;
                    Log.w("CameraModeSwitch",
                            "Inconsistent mode, restart it. " + bundle3.getInt("MODE"));
                    return true;
                } else if (context.getModeSetup().isEmptyPreviewBuilders()) {
                    StateKey modeKey = CameraModeSwitch.MODE_KEY;
                    Log.w("CameraModeSwitch",
                            "Builders are empty, restart current mode.");
                    return true;
                } else {
                    return false;
                }
            }
            case 9: {
                CaptureIntent captureIntent3 = SettingsHelper.getCaptureIntent();
                OnLaunchAction onLaunchAction =
                        (OnLaunchAction) SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION)
                                .mValue;
                boolean equals = OnLaunchAction.OPEN_LOCATION_SETTINGS.equals(onLaunchAction);
                boolean state5 =
                        captureIntent3.mIntent.getBooleanExtra(
                                "motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false);
                return equals && !state5;
            }
            case 10: {
                boolean userdebugBuild = Util.USERDEBUG_BUILD;
                boolean prcBuild = com.motorola.camera.shared.Util.isPrcBuild();
                boolean noRationale = !PermissionsManager.getInstance().mLastAskShouldShowRationale;
                return prcBuild && noRationale;
            }
            case 11: {
                Byte trueByte = SettingsHelper.TRUE_BYTE;
                boolean supports =
                        AppFeatures$LazyLoader.INSTANCE.supports(
                                AppFeatures$Feature.PRESS_KEY_SWITCH_MODE);
                return supports && !SettingsHelper.isServiceMode();
            }
            case 12: {
                Bundle bundle4 = context.getBundle(FsmContext$BundleType.SESSION);
                boolean closeAfterOpen = bundle4.getBoolean("CLOSE_AFTER_OPEN", false);
                boolean closeEnter =
                        bundle4.getBoolean("CLOSE_ENTER", false);
                return closeAfterOpen || closeEnter;
            }
            case 13: {
                // A CTS-mode intent or any pending launch action passes.
                boolean hasLaunchAction =
                        SettingsManager.get(SettingsManager.ON_LAUNCH_ACTION).mValue !=
                                OnLaunchAction.NONE;
                CaptureIntent captureIntent4 =
                        (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT)
                                .mValue;
                boolean ctsMode =
                        CaptureIntent.isCTSMode(captureIntent4.mIntent);
                return ctsMode || hasLaunchAction;
            }
            case 14: {
                Bundle bundle5 = context.getBundle(FsmContext$BundleType.MODE);
                int waitMode = bundle5.getInt("WAIT_MODE", -1);
                int currentMode = SettingsHelper.getCurrentMode();
                // -1 means no wait was posted, and 1000 is also treated as nothing to wait for.
                if (waitMode == -1 || waitMode == 1000) {
                    return false;
                } else if (((waitMode == 6 || waitMode == 18) &&
                        (currentMode == 6 || currentMode == 18)) || currentMode == waitMode) {
                    // Consuming the wait: WAIT_MODE is reset to -1 once the target is reached, so
                    // every later call returns false at once until a new wait is posted.
                    bundle5.putInt("WAIT_MODE", -1);
                    return false;
                } else {
                    return true;
                }
            }
            case 15: {
                Bundle bundle6 = context.getBundle(FsmContext$BundleType.MODE);
                boolean mcfInit = bundle6.getBoolean("MCF_INIT", false);
                return !mcfInit;
            }
            case 16: {
                Setting setting =
                        SettingsManager.get(SettingsManager.DUAL_SCREEN_MODE);
                int dualScreenMode = ((Integer) setting.mValue).intValue();
                boolean state6 = SettingsHelper.isVideoMode();
                boolean state7 = dualScreenMode != 0;
                // Only video mode with an external dual-screen mode set asks whether the video
                // size is disabled.
                if (state6 && state7) {
                    return VideoHelper.isDisableExternalDisplayVideoSize(
                            (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE)
                                    .mValue);
                } else {
                    return false;
                }
            }
            case 17: {
                boolean state8 = SettingsHelper.isVideoMode();
                if (!state8) {
                    return false;
                }
                // This branch expects obj to be a Bundle; a null obj throws when the bundle is
                // read.
                Bundle bundle7 = (Bundle) obj;
                String string = bundle7.getString("SETTING");
                boolean equals2 = TextUtils.equals(string, SettingsManager.FACE_BEAUTY.mName);
                if (!equals2) {
                    return true;
                }
                int faceBeautyLevel =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL)
                                .mValue)
                                .intValue();
                // PREVIOUS_VALUE must hold an integer string; a missing or non-numeric value makes
                // parseInt throw NumberFormatException.
                int previousValue = Integer.parseInt(bundle7.getString("PREVIOUS_VALUE"));
                int faceBeautyValue =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY)
                                .mValue)
                                .intValue();
                // With a face-beauty level set, the guard passes when face beauty turns on from 0,
                // or goes from 1 to 0. With no level, a 1-to-nonzero change passes, and turning 1
                // on from 0 is checked against the codec.
                if (faceBeautyLevel != 0) {
                    if (previousValue != 0) {
                        return previousValue == 1 && faceBeautyValue == 0;
                    }
                    return faceBeautyValue != 0;
                } else if (previousValue != 0) {
                    return previousValue == 1 && faceBeautyValue != 0;
                } else if (faceBeautyValue == 1) {
                    VideoFormat videoFormat =
                            (VideoFormat) SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue;
                    Size codecVideoSize = SettingsHelper.getCodecVideoSize();
                    // Frame rate other than 30 or a size beyond the codec video size
                    boolean unsupportedByCodec =
                            ((Integer) videoFormat.mVideoCaptureRate.getUpper()).intValue() != 30
                                    || ExceptionsKt.getArea(videoFormat.mVideoSize)
                                    > ExceptionsKt.getArea(codecVideoSize);
                    // In portrait video mode the codec result is ignored and the guard passes.
                    if (!SettingsHelper.isPortraitVideoMode()) {
                        return unsupportedByCodec;
                    }
                }
                return true;
            }
            case 18: {
                boolean faceBeauty = SettingsHelper.isFaceBeautyVideoMode();
                return faceBeauty;
            }
            case 19: {
                Setting setting2 = SettingsManager.get(SettingsManager.TORCH);
                // Passes only when the torch is on and the setting demands a reopen.
                return ((Integer) setting2.mValue).intValue() == 1 &&
                        setting2.mUpdateType == Setting$UpdateType.PARAM_AND_REOPEN;
            }
            case 20: {
                // Unlike case 17, a null obj is tolerated here: the key becomes null and the guard
                // passes.
                Bundle bundle8 = (Bundle) obj;
                SettingsManager$Key key = bundle8 != null ?
                        SettingsManager.getKey(bundle8.getString("SETTING")) : null;
                // Objects.equals keeps a null key from throwing; any setting other than slow-mo
                // frame rate passes.
                boolean equals3 = Objects.equals(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE, key);
                if (!equals3) {
                    return true;
                }
                int frameRate =
                        ((Integer) SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE)
                                .mValue)
                                .intValue();
                // Same parse rule as case 17: PREVIOUS_VALUE must be an integer string.
                int previousFrameRate = Integer.parseInt(bundle8.getString("PREVIOUS_VALUE"));
                boolean isSuperSlowMotionFrameRate =
                        VideoHelper.isSuperSlowMotionFrameRate(previousFrameRate);
                boolean toBaseRate = frameRate ==
                        VideoHelper.getSuperSlowMotionBaseFrameRate();
                boolean fromSuperToBase =
                        isSuperSlowMotionFrameRate && toBaseRate;
                boolean fromBaseToSuper = previousFrameRate == VideoHelper.getSuperSlowMotionBaseFrameRate() &&
                        VideoHelper.isSuperSlowMotionFrameRate(frameRate);
                // Switching between a super-slow-motion rate and the base rate, in either
                // direction, is refused. Every other rate change passes.
                if (!fromSuperToBase && !fromBaseToSuper) {
                    return true;
                } else {
                    return false;
                }
            }
            case 21: {
                int vstabValue =
                        ((Integer) SettingsManager.get(SettingsManager.VIDEO_STABILIZATION)
                                .mValue)
                                .intValue();
                int faceBeautyLevel =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL)
                                .mValue)
                                .intValue();
                int faceBeautyValue =
                        ((Integer) SettingsManager.get(SettingsManager.FACE_BEAUTY)
                                .mValue)
                                .intValue();
                boolean state9 = SettingsHelper.isVideoMode();
                boolean vstabOn = vstabValue == 1;
                if (!state9 || !vstabOn) {
                    return false;
                }
                boolean isFaceBeautyVideoMode =
                        SettingsHelper.isFaceBeautyVideoMode();
                if (isFaceBeautyVideoMode) {
                    return true;
                }
                return faceBeautyLevel == 0 && faceBeautyValue == 1;
            }
            case 22: {
                boolean vstabIhcSupported =
                        SettingsHelper.isVstabIhcSupported();
                boolean currentFacingBack =
                        SettingsManager.isCurrentBackFacing();
                boolean desktopMode =
                        CameraApp.sInstance.mDesktopMode;
                boolean videoMode =
                        SettingsHelper.isVideoMode();
                boolean eligible = vstabIhcSupported && currentFacingBack && !desktopMode && videoMode;
                if (!eligible) {
                    return false;
                }
                Setting setting3 =
                        SettingsManager.get(SettingsManager.VIDEO_STABILIZATION);
                // The persisted value is read for BACK_WIDE, whatever the current camera is, and
                // defaults to 0 when nothing is stored.
                int backWideVstab =
                        ((Integer) setting3.mPersistBehavior
                                .load(CameraType.BACK_WIDE, setting3, 0)).intValue();
                boolean canRestoreVstabToIhc =
                        SettingsHelper.canRestoreVstabToIhc();
                // Only a stored value of 2, together with restore being allowed, triggers the
                // transition.
                boolean restore = backWideVstab == 2 && canRestoreVstabToIhc;
                if (!restore) {
                    return false;
                }
                return true;
            }
            case 23: {
                int expCompValue = context.getBundle(FsmContext$BundleType.EXP_COMP).getInt("VALUE");
                Range aeCompensationRange = (Range) SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                boolean disableRoiMode =
                        SettingsHelper.isDisableRoiMode(context.isCliDisplay());
                // Range.contains is inclusive, so with a range of [-12, 12] a value of 12 passes.
                return !disableRoiMode && aeCompensationRange.contains(Integer.valueOf(expCompValue));
            }
            case 24: {
                CaptureIntent captureIntent5 =
                        (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT)
                                .mValue;
                Setting setting4 =
                        SettingsManager.get(SettingsManager.FIRST_TIME_CHECK_LOCATION_PERMISSION);
                // Refreshes the first-time location flag from storage, and location values are
                // applied, before the flag is read below.
                setting4.mPersistBehavior.performRead(setting4);
                LocationManager.applyLocationPersistedValues();
                boolean quickDrawLaunch = captureIntent5.isQuickDrawLaunch();
                boolean state10 =
                        captureIntent5.mIntent.getBooleanExtra(
                                "android.intent.extra.IS_CLI_DISPLAY", false);
                PermissionsManager instance2 = PermissionsManager.getInstance();
                boolean optionalPermissionsRequested;
                synchronized (instance2) {
                    // Both optional-permission flags are read together under the manager's lock.
                    optionalPermissionsRequested = instance2.mMissingOptionalPermissions &&
                            instance2.mRequestAlwaysOptionalPermissions;
                }
                boolean geoLocationAllowed = optionalPermissionsRequested && ((Boolean) SettingsManager.get(
                        SettingsManager.GEO_LOCATION_ALLOW).mValue).booleanValue();
                // A location prompt is considered only outside the secure lock screen, service
                // mode, quick-draw launch and CLI display launch.
                boolean shouldCheckLocation = (((Boolean) setting4.mValue).booleanValue() || geoLocationAllowed) &&
                        !CameraApp.sInstance.mSecure && !SettingsHelper.isServiceMode() &&
                        !quickDrawLaunch && !state10;
                boolean isAnyPermissionGranted =
                        PermissionsManager.getInstance().isAnyPermissionGranted(
                                PermissionsManager.LOCATION_PERMISSIONS);
                return shouldCheckLocation && !isAnyPermissionGranted;
            }
            case 25: {
                boolean isCliDisplay = context.isCliDisplay();
                boolean burstAllowed = false;
                // On a small CLI display burstAllowed stays false and no toast is posted, so the
                // shutter is refused silently.
                if (!FeaturesUtil.SUPPORT_SMALL_CLI || !isCliDisplay) {
                    boolean filterMode = SettingsHelper.isPhotoFilterMode(
                            SettingsHelper.getCurrentMode()) &&
                            !SettingsHelper.isMeisheOriginalFilter();
                    if (filterMode) {
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg_for_filters);
                    } else if (SettingsHelper.isFileFormatRaw()) {
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg_for_file_format);
                    } else if (!SettingsHelper.isHighMPRemosaicFamilyMode()
                            && !SettingsHelper.isArcLongExposureMode()) {
                        int currentModeValue =
                                (Integer) SettingsManager.get(SettingsManager.MODE).mValue;
                        if (SettingsHelper.isProPhotoMode(currentModeValue)
                                && SettingsHelper.isLongExposureSupported()
                                && !SettingsHelper.isExposureTimeAuto()) {
                            showUnavailableBurstModeToast(
                                    R.string.dialog_burst_shot_error_msg_for_pro_exposure);
                        } else if (!SettingsHelper.isDualCaptureMode(currentModeValue)
                                && currentModeValue != 48
                                && !SettingsHelper.isNightVisionMode()
                                && !SettingsHelper.isEnableMotionCapture()) {
                            String currentCameraId =
                                    SettingsManager.getCurrentCameraId();
                            Byte trueByte = RequestBuilderHelper.TRUE_BYTE;
                            CameraCharacteristics cameraCharacteristics =
                                    SettingsManager.getCharacteristics(currentCameraId);
                            Byte burstShotSupport = (Byte) CustomKeyHelper.MOT_IS_SUPPORT_BURST_SHOT_KEY.getValue(
                                    cameraCharacteristics, currentCameraId);
                            // A camera that does not report the burst-support key is treated as
                            // supporting burst; only an explicit non-true value blocks it.
                            boolean burstShotSupported = burstShotSupport == null
                                    || RequestBuilderHelper.TRUE_BYTE.equals(burstShotSupport);
                            if (burstShotSupported
                                    && currentModeValue != 12 && currentModeValue != 18
                                    && currentModeValue != 39 && currentModeValue != 40
                                    && currentModeValue != 51
                                    && !(SettingsHelper.isPhotoFilterMode(currentModeValue)
                                            && !SettingsHelper.isMeisheOriginalFilter())
                                    && !AppFeatures$LazyLoader.INSTANCE.supports(
                                            AppFeatures$Feature.DISABLE_BURST_SHOT)
                                    && !SettingsHelper.isFileFormatRaw()
                                    && !SettingsHelper.isHighMPRemosaicFamilyMode()
                                    && !SettingsHelper.isHighResInPhotoModeEnabled()
                                    && !SettingsHelper.isTiltShiftMode()
                                    && !(SettingsHelper.isCurrentFrontCamera()
                                            && AppFeatures$LazyLoader.INSTANCE.supports(
                                                    AppFeatures$Feature.DISABLE_BURST_SHOT_FRONT))) {
                                AppFeatures features = AppFeatures$LazyLoader.INSTANCE;
                                int highResLimit = (Integer) features.getValue(
                                        AppFeatures$Feature.HIGH_RES_BURST_DISABLE, -1);
                                // A limit of zero or less turns the area cap off. Otherwise the
                                // picture area must not exceed the limit: with a limit of
                                // 12,000,000, a 4000x3000 picture (12,000,000) is still allowed.
                                if (highResLimit <= 0
                                        || ExceptionsKt.getArea(
                                                (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue)
                                        <= highResLimit) {
                                    if (!SettingsHelper.isCurrentFrontCamera()
                                            || !features.supports(
                                                    AppFeatures$Feature.HIGH_RES_BURST_DISABLE_FRONT)) {
                                        burstAllowed = true;
                                    } else {
                                        // With the front high-res restriction on, the front camera
                                        // may burst only at or below the QCFA binning size. A
                                        // missing binning size does not restrict it.
                                        Size qcfaBinningSize =
                                                SettingsHelper.getQcfaBinningSize(
                                                        SettingsManager.getCurrentCameraId());
                                        Size pictureSize =
                                                (Size) SettingsManager.get(
                                                        SettingsManager.PICTURE_SIZE).mValue;
                                        if (qcfaBinningSize == null
                                                || ExceptionsKt.getArea(pictureSize)
                                                <= ExceptionsKt.getArea(qcfaBinningSize)) {
                                            burstAllowed = true;
                                        }
                                    }
                                } else {
                                    // Reached only when the picture area is over the high-res
                                    // limit. The other failing checks in this chain refuse
                                    // silently.
                                    showUnavailableBurstModeToast(
                                            R.string.dialog_burst_shot_error_msg);
                                }
                            }
                        }
                    } else {
                        // Reached for high-MP remosaic or long-exposure modes.
                        showUnavailableBurstModeToast(
                                R.string.dialog_burst_shot_error_msg);
                    }
                }

                // A full save queue still blocks burst even when every mode and feature check
                // passed, and no toast is shown for it.
                if (!burstAllowed) {
                    return false;
                }
                boolean mtkCshotSupport = MultiShotStates.mMtkCshotSupport;
                Size size2 = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                // The save queue needs room for the current picture size
                int bufferSize = size2.getHeight() * size2.getWidth() * 2;
                boolean saveQueueFull = ImageCaptureManager.checkSaveQueueIsFull(bufferSize);
                if (saveQueueFull) {
                    Log.w("MultiShotStates",
                            "Save queue is full now, please wait for a while.");
                    return false;
                }
                return true;
            }
            case 26: {
                AutoFocusStateMachine autoFocusStateMachine = (AutoFocusStateMachine) context.getSubStateMachine(FsmContext$SubStateMachineType.AUTO_FOCUS);
                synchronized (autoFocusStateMachine) {
                    return autoFocusStateMachine.mCurrentAfMode == 1;
                }
            }
            case 27: {
                // A null or non-Bundle argument never counts as a shutter-button trigger.
                if (obj instanceof Bundle) {
                    Bundle bundle12 = (Bundle) obj;
                    return Trigger$TriggerType.SHUTTER_BTN ==
                            bundle12.getSerializable("CAPTURE_TRIGGER");
                }
                return false;
            }
            case 28: {
                McfStateMachine mcfStateMachine =
                        (McfStateMachine) context.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
                boolean mfnrBurstEnabled = SettingsHelper.isMfnrBurstEnabled(SceneModeManager.isFlashExpected());
                boolean enabledForCurrentMode = SettingsHelper.isMfnrEnabledForCurrentMode();
                // Throttling applies only when MFNR burst and MFNR for the current mode are both
                // on. Otherwise the guard always passes and leaves the timestamp alone.
                if (mfnrBurstEnabled && enabledForCurrentMode) {
                    McfStateMachine$ShutterThrottle shutterThrottle = mcfStateMachine.mShutterThrottle;
                    boolean shutterBlocked;
                    // The blocked flag and the timestamp are each read under the throttle's own
                    // lock. The three locked sections are separate, so the read-check-stamp
                    // sequence is not atomic as a whole.
                    synchronized (shutterThrottle) {
                        shutterBlocked = shutterThrottle.mShutterBlocked;
                    }
                    if (shutterBlocked) {
                        return false;
                    }
                    McfStateMachine$ShutterThrottle shutterThrottle1 = mcfStateMachine.mShutterThrottle;
                    boolean withinThrottle;
                    synchronized (shutterThrottle1) {
                        // Throttled while the time since the last accepted shutter is below
                        // mDuration.
                        withinThrottle = System.currentTimeMillis() - shutterThrottle1.mLastShutterTime
                                < shutterThrottle1.mDuration;
                    }
                    if (withinThrottle) {
                        return false;
                    }
                    // Passing this guard stamps the shutter time, so a second call within
                    // mDuration is refused. For example, with a duration of 500 ms, calls at t=0
                    // and t=300 give true and then false.
                    McfStateMachine$ShutterThrottle shutterThrottle2 =
                            mcfStateMachine.mShutterThrottle;
                    synchronized (shutterThrottle2) {
                        shutterThrottle2.mLastShutterTime = System.currentTimeMillis();
                    }
                }
                return true;
            }
            default:
                return SettingsHelper.isArcLongExposureMode();
        }
    }

    /**
     * Shows a top-aligned toast that is dismissed once capture starts.
     */
    public static void showUnavailableBurstModeToast(int messageId) {
        Notifier notifier = Notifier.sNotifier;
        ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(messageId);
        builder.mAlignment = ToastUIComponent$Align.TOP;
        builder.mDismissOnCaptureStart = true;
        notifier.postNotify(Notifier$TYPE.SHOW_TOAST, builder.build());
    }

    /**
     * Every classId is handled by the typed overload. obj must be an FsmContext, otherwise the
     * cast throws ClassCastException.
     */
    @Override
    public final boolean canTransition(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return canTransition((FsmContext) obj, obj2);
            default:
                return canTransition((FsmContext) obj, obj2);
        }
    }
}
