package com.motorola.camera.fsm.camera.states.modes;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.device.CameraService$LazyLoader;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.MediaStatusListener;
import com.motorola.camera.device.callables.RecorderStartCallable;
import com.motorola.camera.device.exception.DriveStateUnknownException;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.limitfunctionality.FeatureLimiter$FeatureType;
import com.motorola.camera.mcf.McfStandAloneSubjectMotion;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.Objects;

/**
 * Starts the recorder asynchronously and, through the callbacks, records start times or reports
 * failure; each path ends by sending exactly one trigger.
 */
public final class VideoStates$StartRecorderRunnable extends CameraRunnable implements MediaStatusListener, CallableListener {

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        VideoHelper.requestAudioFocus(true);
        // The recorder start is queued; onComplete or onError arrives later through the FSM
        // handler.
        CameraService$LazyLoader.INSTANCE.addCallable(new RecorderStartCallable(this, this, fsmContext.mHandler));
        DnDHandler.muteNotifications(true);
        VideoSessionData sessionData = fsmContext.mVideoSessionData;
        // Session data must already exist here; a null value throws instead of starting without a
        // record.
        Objects.requireNonNull(sessionData);
        Bundle bundle = sessionData.getCurrentCaptureVideoData().mCaptureRecord.mShotBundle;
        // Copies the capture trigger and key code into the shot bundle so the saved record keeps
        // how recording was started; a missing key code is stored as 0.
        bundle.putSerializable("CAPTURE_TRIGGER", fsmContext.getBundle(FsmContext$BundleType.VIDEO).getSerializable("CAPTURE_TRIGGER"));
        bundle.putSerializable("KEY_CODE", Integer.valueOf(fsmContext.getBundle(FsmContext$BundleType.VIDEO).getInt("KEY_CODE", 0)));
    }

    /**
     * True only in video service mode with storage setting 2 and a max file size of 4294967295
     * bytes (2^32 - 1, just under 4 GB).
     */
    public static boolean isVideoServiceModeSD4GBLimit(CapturedVideoData data) {
        return SettingsHelper.isVideoServiceMode()
                && (Integer) SettingsManager.get(SettingsManager.STORAGE).mValue == 2
                && data.mMediaRecorderData.mMaxFileSize == 4294967295L;
    }

    @Override
    public final void onComplete(Object result) {
        Long startTime = (Long) result;
        VideoSessionData sessionData = mFsmContext.mVideoSessionData;
        // The session can be cleared while the start is pending; this reports an error instead of
        // dereferencing null.
        if (sessionData == null) {
            Log.e("VideoStates", "sessionData is null after recorder has been started");
            mFsmContext.sendTrigger(new Trigger(Trigger$Event.RECORDING_ERROR));
            return;
        }
        // The same start time goes to both the session and the current clip, so their durations
        // share one origin.
        sessionData.mSessionTime.mStartTime = startTime;
        sessionData.getCurrentCaptureVideoData().mRecTime.mStartTime = startTime;
        if (SettingsHelper.isSuperSlowMotionEnabled()) {
            // Resets the shared subject-motion state under the class lock so other threads never
            // see a half-reset.
            synchronized (McfStandAloneSubjectMotion.class) {
                McfStandAloneSubjectMotion.sStarted = true;
                McfStandAloneSubjectMotion.sFirstPlaneSent = false;
                McfStandAloneSubjectMotion.sImagesInfo.clear();
            }
        }
        if (FeatureLimiter.isFeatureLimited(FeatureLimiter$FeatureType.VIDEO_SIZE)
                && VideoHelper.isThermalRestricted(VideoHelper.getFormatForMode(SettingsHelper.getCurrentMode()))) {
            ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(R.string.toast_video_size_limited);
            builder.mIgnoreVisibilityRules = true;
            Notifier.sNotifier.notify(Notifier$TYPE.SHOW_TOAST, builder.build());
        }
        mFsmContext.sendTrigger(new Trigger(Trigger$Event.RECORDING_STARTED));
    }

    /**
     * Picks a toast by error type: SD access failure, start failure for runtime exceptions,
     * otherwise prepare failure.
     */
    @Override
    public final void onError(Exception exception) {
        ToastUIComponent$ToastFeatureBuilder builder;
        // Checked before RuntimeException so the SD-specific message wins if the type is a
        // subclass of it.
        if (exception instanceof DriveStateUnknownException) {
            builder = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_access_sd_fail);
        } else if (exception instanceof RuntimeException) {
            builder = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_video_start_failure);
        } else {
            builder = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_video_prepare_failure);
        }
        builder.mToastStyle = 4;
        Notifier.sNotifier.notify(Notifier$TYPE.SHOW_TOAST, builder.build());
        VideoSessionData sessionData = mFsmContext.mVideoSessionData;
        if (sessionData != null) {
            // Deletes the partly created media file so a failed start leaves no empty video
            // behind.
            StorageUtils.deleteSilently(sessionData.getCurrentCaptureVideoData().mCaptureRecord.mMediaFile);
        }
        mFsmContext.sendTrigger(new Trigger(Trigger$Event.RECORDING_ERROR));
    }
}
