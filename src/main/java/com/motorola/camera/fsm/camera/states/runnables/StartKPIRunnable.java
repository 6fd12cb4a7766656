/*
 * Runs one of nine small state-machine actions chosen by classId, each first calling
 * CameraRunnable.run and then using mKpi cast to the type that branch expects. The actions start a
 * KPI record, store a capture type, reset wide-selfie capture state, re-send a held-back video
 * stop, block cinemagraph under feature limits, pause or resume Mcf, and copy switch case, use
 * case and drag direction details into the MODE bundle. Most branches write into FsmContext
 * bundles for later states to read. classId and mKpi must agree, or the cast in the chosen branch
 * throws ClassCastException.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.io.Serializable;

/**
 * Runnable whose behaviour in run is selected by classId; mKpi holds the
 * value that the selected behaviour works with.
 */
public class StartKPIRunnable extends CameraRunnable {

    /**
     * Payload per branch: a CameraKpi.KPI for 0, a CaptureType for 1, WideSelfieShotStates for 2,
     * a Trigger.Event for 3, a ShotType for 4, a Boolean or null for 5, a SwitchCase for 6, a
     * UseCase for 7 and a DragDirection for any other classId.
     */
    public final Object mKpi;
    /**
     * Any value outside 0 to 7 reaches the drag-direction default branch.
     */
    public int classId;

    public StartKPIRunnable(Object kpi, int classId) {
        this.classId = classId;
        mKpi = kpi;
    }

    @Override
    public void run(StateKey key, FsmContext fsmContext, Object argument) {
        switch (classId) {
            case 0:
                super.run(key, fsmContext, argument);
                // With Util.KPI false the branch returns without touching the recorder.
                if (Util.KPI) {
                    CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                    cameraKpi.startKpiRecord((CameraKpi.KPI) mKpi);
                } else {
                    return;
                }
                return;
            case 1:
                super.run(key, fsmContext, argument);
                fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putSerializable("CAPTURE_TYPE", (SingleShotStates.CaptureType) mKpi);
                return;
            case 2:
                super.run(key, fsmContext, argument);
                WideSelfieEngine instance = WideSelfieEngine.getInstance();
                // The capture flag and stitching status are reset together under the engine's
                // monitor, so code locking the same instance sees both changes; the preview data
                // and counters below are reset outside the lock.
                synchronized (instance) {
                    instance.mIsCapturing = false;
                    instance.mLenovoPanoramaSelfie.resetStitchingStatus();
                }
                WideSelfieEngine wideSelfieEngine = WideSelfieEngine.getInstance();
                wideSelfieEngine.mOutputPreviewData = null;
                wideSelfieEngine.mProcessedNum = 0;
                wideSelfieEngine.mRequestNum = 0;
                ((WideSelfieShotStates) mKpi).mImageIdArray.clear();
                fsmContext.getModeSetup().mBundle.putIntegerArrayList("PANO_SELFIE_IMAGE_ID", ((WideSelfieShotStates) mKpi).mImageIdArray);
                return;
            case 3:
                super.run(key, fsmContext, argument);
                final Bundle videoBundle = fsmContext.getBundle(FsmContext.BundleType.VIDEO);
                // getLong returns 0 when the key is absent, so a stop with no recorded delay posts
                // nothing.
                final long delay = videoBundle.getLong("VIDEO_STOP_POST_DELAY");
                if (delay > 0) {
                    // The held-back stop is sent again once the minimum duration has passed, with the delay cleared.
                    fsmContext.mHandler.postDelayed(() -> { videoBundle.remove("VIDEO_STOP_POST_DELAY"); fsmContext.sendTrigger(new Trigger((Trigger.Event) mKpi, argument, false)); }, delay);
                    return;
                }
                return;
            case 4:
                super.run(key, fsmContext, argument);
                // Only a cinemagraph shot that the limiter blocks is stopped; other shot types
                // pass through untouched.
                if (((ShotType) mKpi).isCinemaGraph() && FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.CINEMAGRAPH)) {
                    Notifier notifier = Notifier.sNotifier;
                    Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                    Integer messageId = Integer.valueOf((int) R.string.cinemagraph_battery_saver_toast);
                    notifier.getClass();
                    Notifier.sNotifier.notify(type, messageId);
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.FORCE_CLOSE_CINEMAGRAPH));
                    return;
                }
                return;
            case 5:
                super.run(key, fsmContext, argument);
                if (Mcf.isStarted()) {
                    // The int constructor leaves mKpi null, so that path always reads the VIDEO
                    // bundle.
                    Boolean recording = (Boolean) mKpi;
                    boolean recordingVideo;
                    if (recording != null) {
                        recordingVideo = recording;
                    } else {
                        // Without a preset value, fall back to the current video recording state
                        Bundle recordingBundle = fsmContext.getBundle(FsmContext.BundleType.VIDEO);
                        recordingVideo = recordingBundle != null && recordingBundle.getBoolean("VIDEO_RECORDING", false);
                    }
                    int dualScreenMode = ((Integer) SettingsManager.get(SettingsManager.DUAL_SCREEN_MODE).mValue).intValue();
                    // True only when Mcf is not paused, gesture video is allowed, the mode is not
                    // a codec video one, and either recording is on or dual-screen preview is
                    // supported with dualScreenMode other than 1. Example: not recording,
                    // dual-screen supported, mode 0 gives true and Mcf is paused.
                    boolean isGestureVideoAllowedModes = (Mcf.isPaused() || !SettingsHelper.isGestureVideoAllowedModes() || SettingsHelper.isCodecVideoFamilyMode()) ? false : !recordingVideo ? SettingsHelper.isDualScreenPreviewSupported(this.mFsmContext.isCliDisplay()) && dualScreenMode != 1 : true;
                    if (isGestureVideoAllowedModes) {
                        Mcf.pause();
                        return;
                    } else if (!Mcf.isPaused() || recordingVideo || (SettingsHelper.isDualScreenPreviewSupported(this.mFsmContext.isCliDisplay()) && dualScreenMode != 1)) {
                        return;
                    } else {
                        Mcf.resume();
                        return;
                    }
                } else {
                    return;
                }
            case 6:
                super.run(key, fsmContext, argument);
                Constants.SwitchCase switchCase = (Constants.SwitchCase) mKpi;
                // NONE_SWITCH defers the real switch case to run time, so argument must then be a
                // non-null Bundle carrying SWITCH_CASE.
                if (switchCase == Constants.SwitchCase.NONE_SWITCH) {
                    Bundle bundle = (Bundle) argument;
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("SWITCH_CASE", bundle.getSerializable("SWITCH_CASE"));
                    return;
                }
                fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("SWITCH_CASE", switchCase);
                return;
            case 7:
                super.run(key, fsmContext, argument);
                // USE_CASE is always written; extra fields follow only for the two switch use
                // cases with a non-null argument.
                fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("USE_CASE", (UseCase) mKpi);
                if (mKpi == UseCase.CAMERA_SWITCH && argument != null) {
                    Bundle bundle2 = (Bundle) argument;
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("SWITCH_TYPE", bundle2.getInt("SWITCH_TYPE"));
                    return;
                } else if (mKpi == UseCase.SAME_FACING_SWITCH && argument != null) {
                    Bundle bundle3 = (Bundle) argument;
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putParcelable("CAMERA_TYPE", bundle3.getParcelable("CAMERA_TYPE"));
                    fsmContext.getBundle(FsmContext.BundleType.MODE).putParcelable("ORIGIN_CAMERA_TYPE", bundle3.getParcelable("ORIGIN_CAMERA_TYPE"));
                    // Manual jump wins when both flags are set; it copies ZOOM_SEGMENT as a
                    // Parcelable, the shortcut path as a Serializable.
                    if (bundle3.getBoolean("IS_MANUAL_JUMP")) {
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putBoolean("IS_MANUAL_JUMP", true);
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putParcelable("ZOOM_SEGMENT", bundle3.getParcelable("ZOOM_SEGMENT"));
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("PREVIOUS_ZOOM", bundle3.getSerializable("PREVIOUS_ZOOM"));
                    } else if (bundle3.getBoolean("IS_SHORTCUT_JUMP")) {
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putBoolean("IS_SHORTCUT_JUMP", true);
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("ZOOM_SEGMENT", bundle3.getSerializable("ZOOM_SEGMENT"));
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putSerializable("PREVIOUS_ZOOM", bundle3.getSerializable("PREVIOUS_ZOOM"));
                    }
                    // containsKey keeps an absent flag from being written as false.
                    if (bundle3.containsKey("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER")) {
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putBoolean("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER", bundle3.getBoolean("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER"));
                    }
                    // Only true is ever written, so an entry stored earlier stays when the flag is
                    // false or absent.
                    if (bundle3.getBoolean("IS_HIGH_RES_AUTO_SWITCH")) {
                        fsmContext.getBundle(FsmContext.BundleType.MODE).putBoolean("IS_HIGH_RES_AUTO_SWITCH", true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                super.run(key, fsmContext, argument);
                if (!fsmContext.isCliDisplay()) {
                    Bundle modeBundle = fsmContext.getBundle(FsmContext.BundleType.MODE);
                    Serializable direction = (Trigger.DragDirection) mKpi;
                    // UNKNOWN means take MODE_DIRECTION from the argument; with no argument
                    // nothing is stored.
                    if (direction == Trigger.DragDirection.UNKNOWN) {
                        if (argument == null) {
                            return;
                        }
                        direction = ((Bundle) argument).getSerializable("MODE_DIRECTION");
                    }
                    modeBundle.putSerializable("MODE_DIRECTION", direction);
                    return;
                }
                return;
        }
    }

    public StartKPIRunnable(SingleShotStates.CaptureType captureType) {
        this.classId = 1;
        this.mKpi = captureType;
    }

    public StartKPIRunnable(WideSelfieShotStates wideSelfieShotStates) {
        this.classId = 2;
        this.mKpi = wideSelfieShotStates;
    }

    /**
     * The int is ignored; this behaves as the one-argument form.
     */
    public StartKPIRunnable(WideSelfieShotStates wideSelfieShotStates, int i) {
        this(wideSelfieShotStates);
    }

    /**
     * Only 8 keeps its value, reaching the default branch with UNKNOWN; any other value becomes 5
     * with null mKpi, e.g. 3 gives classId 5.
     */
    public StartKPIRunnable(int i) {
        this.classId = i != 8 ? 5 : i;
        this.mKpi = i == 8 ? Trigger.DragDirection.UNKNOWN : null;
    }
}
