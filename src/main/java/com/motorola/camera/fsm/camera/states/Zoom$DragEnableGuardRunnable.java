package com.motorola.camera.fsm.camera.states;

import android.os.BaseBundle;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

/**
 * One guard type holding many unrelated checks, selected by $r8$classId. Each check compares its
 * condition with mEnable, so a single check can be used either way. For example, (16, false)
 * passes when IS_HIGH_RES_AUTO_SWITCH is false.
 */
public final class Zoom$DragEnableGuardRunnable implements GuardedTransitionRunnable {
    // Selects which of the merged guard checks canTransition applies.
    public int $r8$classId;
    public final boolean mEnable;

    /**
     * The default is check 5 with true, which passes only in a photo-type mode.
     */
    public Zoom$DragEnableGuardRunnable() {
        this(5, true);
    }

    public final boolean canTransition(FsmContext context, Object transitionContext) {
        FsmContext$BundleType singleShotType = FsmContext$BundleType.SINGLE_SHOT;
        switch ($r8$classId) {
            case 0:
                // A missing ENABLE counts as false. A null transition context throws here.
                return mEnable == ((Bundle) transitionContext).getBoolean("ENABLE", false);
            case 1:
                {
                    boolean qcfaShot = context.getBundle(singleShotType).getBoolean("QCFA_SHOT", false);
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    boolean earlyRelease = SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                            CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY);
                    // Requires a QCFA shot, early shutter release in the camera metadata, and not
                    // the ultra-res SW/HW QCFA mode.
                    return mEnable == (qcfaShot && earlyRelease && !SettingsHelper.isUltraResModeWithSwHwQcfaSensor());
                }
            case 2:
                return mEnable == SettingsHelper.isProPhotoMode();
            case 3:
                {
                    CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
                    // Outside service mode the extra output counts as null. So with mEnable true
                    // this fails, and with mEnable false it passes.
                    return ((captureIntent.isServiceMode() ? CaptureIntent.getExtraOutputFromIntent(captureIntent.mIntent)
                            : null) != null) == mEnable;
                }
            case 4:
                {
                    Bundle bundle = (Bundle) transitionContext;
                    SequenceIdentifier storedId = (SequenceIdentifier) context.getBundle(singleShotType)
                            .getParcelable("SEQ_ID");
                    SequenceIdentifier receivedId = null;
                    if (bundle != null) {
                        receivedId = (SequenceIdentifier) bundle.getParcelable("SEQ_ID");
                    }
                    // If either sequence id is missing the match is false. Two present ids match
                    // on mSeqId alone.
                    return mEnable == (receivedId != null && storedId != null && receivedId.mSeqId == storedId.mSeqId);
                }
            case 5:
                return SettingsHelper.isCurrentPhotoTypeMode() == mEnable;
            case 6:
                // && binds tighter than ||, and ?: binds loosest. If (reprocessing allowed,
                // offline reprocessing supported and multi-input) or multi-YUV without
                // reprocessing, the condition is "zoom not completed". Otherwise it is false.
                return mEnable == (SettingsHelper.isReprocessingAllowedByCurrentMode()
                        && SettingsHelper.isOfflineReprocSupported(true) && SettingsHelper.isMultiInputOfflineReproc()
                        || SettingsHelper.isMultiYuvInputWithoutReproc()
                        ? !((ZoomStateMachine) context.getSubStateMachine(FsmContext$SubStateMachineType.ZOOM)).mZoomCompleted
                        : false);
            case 7:
                // Passes when the feature flag is the opposite of mEnable.
                return !FeaturesUtil.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA == mEnable;
            case 8:
                return ((Bundle) transitionContext).getBoolean("SMOOTH_ZOOM_JUMP", false) == mEnable;
            case 9:
                // A missing IS_SPLIT_SCREEN reads as false.
                return ((Bundle) transitionContext).getBoolean("IS_SPLIT_SCREEN") == mEnable;
            case 10:
                // This is an OR of two equalities. With mEnable false, codec mode true and
                // dual-capture false, the result is true.
                return mEnable == SettingsHelper.isCodecVideoMode() || mEnable == SettingsHelper.isDualCaptureVideoMode();
            case 11:
                return mEnable == (context.getBundle(FsmContext$BundleType.VIDEO)
                        .getBoolean("ENABLE_VSTAB_STOP_DETECTION", false)
                        && (SettingsHelper.isVstabStopDetectionAllowSupport()
                        || SettingsHelper.isVstabStopOptimizationSupported()));
            case 12:
                {
                    CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
                    return (captureIntent != null && CaptureIntent.isCTSMode(captureIntent.mIntent)) == mEnable;
                }
            case 13:
                return CameraApp.sInstance.mDesktopMode == mEnable;
            case 14:
                return mEnable == SettingsHelper.isDualCaptureMode();
            case 15:
                // mEnable only adds a rule that faces are required; it never inverts the mode
                // list. A null context skips the faces check entirely.
                if (transitionContext != null) {
                    boolean facesDetected = ((Bundle) transitionContext).getBoolean("FACES_DETECTED");
                    if (mEnable && !facesDetected) {
                        return false;
                    }
                }
                return SettingsHelper.isPhotoMode() || SettingsHelper.isVideoMode()
                        || SettingsHelper.isSlowMotionMode() || SettingsHelper.isDepthMode()
                        || SettingsHelper.isSpotColorMode() || SettingsHelper.isSuperNightMode()
                        || SettingsHelper.isPhotoBoothMode();
            case 16:
                return mEnable == ((Bundle) transitionContext).getBoolean("IS_HIGH_RES_AUTO_SWITCH", false);
            case 17:
                // Parsed as isQcfaMode() && (isHwQcfa() == mEnable), so outside QCFA mode this is
                // always false.
                return SettingsHelper.isQcfaMode() && SettingsHelper.isHwQcfa() == mEnable;
            case 18:
                {
                    String historyState = context.getBundle(FsmContext$BundleType.HISTORY).getString("HISTORY_STATE");
                    boolean capturing = VideoStates.VIDEO_CAPTURING_KEY.toString().equals(historyState);
                    boolean paused = VideoStates.VIDEO_PAUSED_KEY.toString().equals(historyState);
                    return mEnable == (capturing || paused);
                }
            case 19:
                // Compares the setting key mapped from the bundle's SETTING string with
                // DUAL_CAMERA_MODE.
                return mEnable == Objects.equals(SettingsManager.getKey(((Bundle) transitionContext).getString("SETTING")),
                        SettingsManager.DUAL_CAMERA_MODE);
            case 20:
                return mEnable == (PanoHelper.isFocusModeAuto() && PanoHelper.isRearCamera(context.isCliDisplay()));
            case 21:
                return SettingsHelper.isQcfaCaptureOngoing() == mEnable;
            case 22:
                return SettingsHelper.isServiceMode() == mEnable;
            case 23:
                {
                    boolean halProcessing = context.getBundle(FsmContext$BundleType.SESSION).getBoolean("HAL_PROCESSING");
                    // When the shot is not a SW/HW QCFA shot this is false for either mEnable.
                    return SettingsHelper.isSwHwQcfaShot(context) && mEnable == halProcessing;
                }
            default:
                {
                    // Covers id 24 and any id not listed above. It needs timelapse mode and
                    // VIDEO_RECORDING in the zoom bundle.
                    BaseBundle zoomBundle = context.getBundle(FsmContext$BundleType.ZOOM);
                    return (SettingsHelper.isTimelapseMode() && zoomBundle.getBoolean("VIDEO_RECORDING", false)) == mEnable;
                }
        }
    }

    /**
     * The argument is ignored; this always builds check 9 with false.
     */
    public Zoom$DragEnableGuardRunnable(int marker) {
        this(9, false);
    }

    public Zoom$DragEnableGuardRunnable(int classId, boolean enable) {
        $r8$classId = classId;
        mEnable = enable;
    }

    /**
     * Check 0 against the trigger bundle's ENABLE flag.
     */
    public Zoom$DragEnableGuardRunnable(boolean enable) {
        this(0, enable);
    }

    @Override
    public final boolean canTransition(Object context, Object transitionContext) {
        return canTransition((FsmContext) context, transitionContext);
    }
}
