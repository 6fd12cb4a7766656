/*
 * Stops a video recording and finishes its file once the camera service reports back. run queues a
 * RecorderStopCallable with this object as its listener, and the callable then calls onComplete
 * with the end time, or onError. onComplete closes the session timing, then deletes, finishes or
 * queues the video depending on capture status and SD card state, records save metrics and sends a
 * trigger. A failed capture goes through onError, which decides whether to show a toast before
 * signalling the error.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.camera.Notifier;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.RecorderStopCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.mcf.McfStandAloneSubjectMotion;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

public final class RecorderStopRunnable
        extends CameraRunnable
        implements CallableListener
{
    /**
     * Elapsed-realtime stamp set at the start of run, before super.run, so the SAVE_TIME that
     * onComplete stores covers the whole stop sequence.
     */
    public long mSaveStartTime;

    @Override
    public final void run(StateKey key, FsmContext context, Object args) {
        mSaveStartTime = SystemClock.elapsedRealtime();
        super.run(key, context, args);

        if (SettingsHelper.isSuperSlowMotionEnabled()) {
            McfStandAloneSubjectMotion.turnOff();
        }

        RecorderStopRunnable localRef = this;
        Handler handler = mFsmContext.mHandler;
        // The callable gets this object as its CallableListener and the FSM handler, so the result
        // comes back through onComplete or onError.
        RecorderStopCallable stopCallable = new RecorderStopCallable(localRef, handler);
        CameraService.LazyLoader.INSTANCE.addCallable(stopCallable);

        DnDHandler.muteNotifications(false);
    }

    @Override
    public final void onComplete(Object result) {
        Long endTime = (Long)result;
        boolean captureFailed = false;
        VideoHelper.requestAudioFocus(false);
        // A missing SDCARD_MOUNTED key counts as mounted, so only an explicit false marks an SD
        // card error.
        boolean sdcardError = !mFsmContext.getBundle(FsmContext.BundleType.VIDEO)
                .getBoolean("SDCARD_MOUNTED", true);
        if (sdcardError) {
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                    new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_access_sd_fail).build());
            // The flag is reset after the toast so a later stop does not report the same error
            // again.
            mFsmContext.getBundle(FsmContext.BundleType.VIDEO).putBoolean("SDCARD_MOUNTED", true);
        }
        if (mFsmContext.mVideoSessionData != null) {
            mFsmContext.mVideoSessionData.mSessionTime.setEndTime(endTime);
            mFsmContext.mVideoSessionData.getCurrentCaptureVideoData().mRecTime.setEndTime(endTime);

            CapturedVideoData videoData = mFsmContext.mVideoSessionData.getCurrentCaptureVideoData();
            // Status 3 marks a failed capture; a failure or an SD card error discards the file
            // instead of saving it.
            captureFailed = (videoData.mStatus == 3);
            if (captureFailed || sdcardError) {
                StorageUtils.deleteSilently(videoData.mCaptureRecord.mMediaFile);
            } else if (SettingsHelper.isTimelapsePostprocessVideo(mFsmContext.isCliDisplay())) {
                SaveImageService.finishVideoFile(videoData);
            } else {
                SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(new McfTask(videoData, 19));
            }

            CapturedMediaData nextVideoData = mFsmContext.mVideoSessionData.mNextCaptureVideoData;
            if (nextVideoData != null) {
                // A prepared next capture is not kept after the stop, so its file is removed too.
                StorageUtils.deleteSilently(nextVideoData.mCaptureRecord.mMediaFile);
            }

            // Example: run at 10,000 ms and this line at 10,350 ms stores SAVE_TIME 350.
            long saveTime = SystemClock.elapsedRealtime() - mSaveStartTime;
            Bundle metadata = mFsmContext.mVideoSessionData.mMetadata;
            metadata.putLong("SAVE_TIME", saveTime);
            metadata.putFloat(
                    "INITIAL_LUX",
                    mFsmContext
                            .getBundle(FsmContext.BundleType.VIDEO)
                            .getFloat("INITIAL_LUX"));
        }

        Trigger trigger;
        // An SD card error still ends normally but reports RECORDING_ERROR; only status 3 goes
        // through onError.
        if (!captureFailed) {
            Trigger.Event triggerEvent = sdcardError ?
                    Trigger.Event.RECORDING_ERROR :
                    Trigger.Event.RECORDING_STOPPED;
            trigger = new Trigger(triggerEvent);
            mFsmContext.sendTrigger(trigger);
        } else {
            // IllegalStateException is a RuntimeException, so onError ends by sending
            // RECORDING_ERROR rather than the generic ERROR trigger.
            onError(new IllegalStateException());
        }
    }

    @Override
    public final void onError(Exception exception) {
        boolean showToast = true;
        CapturedMediaData videoData = null;
        // Recordings of 500 ms or less fail without a toast.
        int minVideoDuration = 500;
        if (mFsmContext.mVideoSessionData != null) {
            videoData = mFsmContext.mVideoSessionData.getCurrentCaptureVideoData();
        }
        if (videoData != null) {
            StorageUtils.deleteSilently(videoData.mCaptureRecord.mMediaFile);
            RecordingTime time = mFsmContext.mVideoSessionData.mSessionTime;
            long duration = time.getVideoDuration();
            // A zero duration means no end time is set yet, so now is used as the end. Example: a
            // session started 300 ms ago gives 300, which is at most 500, so no toast appears.
            if (duration == 0L) {
                time.setEndTime(SystemClock.elapsedRealtime());
                duration = time.getVideoDuration();
            }
            if (duration <= (long)minVideoDuration) {
                showToast = false;
            }
        }
        if (showToast) {
            ToastUIComponent.ToastFeatureBuilder builder =
                    new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_cant_capture_generic);
            builder.mAlignment = ToastUIComponent.Align.CENTER;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
        if (exception instanceof RuntimeException) {
            Trigger trigger = new Trigger(Trigger.Event.RECORDING_ERROR);
            mFsmContext.sendTrigger(trigger);
        } else {
            // Exceptions that are not RuntimeExceptions send the general ERROR trigger with the
            // current state.
            Trigger trigger2 = new Trigger(Trigger.Event.ERROR, mState, false);
            mFsmContext.sendTrigger(trigger2);
        }
    }
}
