/*
 * Turns the outcome of an asynchronous recorder prepare into state-machine triggers. classId
 * decides how outer is read. With 0, outer is a VideoMode whose PrepareHolder supplies the context
 * and frame size. With any other id, outer is a RecorderPrepareRunnable whose context receives
 * RECORDING_PREPARED or RECORDING_ERROR. In the VideoMode branch a null holder makes the callback
 * do nothing, and the holder is cleared after its trigger is sent, so one prepare reports one
 * result.
 */
package com.motorola.camera.fsm.camera.modes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;


import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.capturedmediadata.MediaRecorderData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.exception.DriveStateUnknownException;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.RecorderPrepareRunnable;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import java.io.IOException;
import java.util.Locale;

// Listener shared by VideoMode (classId 0) and RecorderPrepareRunnable (other ids)
public final class VideoModeRecorderPrepareListener implements CallableListener {
    /**
     * Selects the branch in onComplete and onError; 0 pairs with a VideoMode outer.
     */
    public final int classId;
    /**
     * Either a VideoMode or a RecorderPrepareRunnable, cast according to classId.
     */
    public final Object outer;

    /**
     * In the VideoMode branch, a null surface is reported as an ERROR carrying the prepare-failed
     * message. A non-null surface becomes the VIDEO surface of the current camera, at the
     * recorder's frame size with format 0, the same holder shape that VideoMode sends on a
     * same-facing switch.
     */
    public final void onComplete(final Surface surface) {
        final int mHandler = this.classId;
        final Object outer = this.outer;
        switch (mHandler) {
            default: {
                final Object mFsmContext = ((RecorderPrepareRunnable) outer).mFsmContext;
                ((FsmContext) mFsmContext).sendTrigger(new Trigger(Trigger.Event.RECORDING_PREPARED));
                break;
            }
            case 0: {
                final VideoMode.PrepareHolder mHolder = ((VideoMode) outer).mHolder;
                if (mHolder != null) {
                    FsmContext fsmContext = (FsmContext) mHolder.mFsmContext;
                    final VideoSessionData mVideoSessionData = fsmContext.mVideoSessionData;
                    if (mVideoSessionData != null) {
                        StorageUtils.deleteSilently(mVideoSessionData.getCurrentCaptureVideoData().mCaptureRecord.mMediaFile);
                    }
                    Trigger trigger;
                    if (surface == null) {
                        Log.e("VideoMode", "onComplete: Surface result is null.");
                        final Bundle bundle = new Bundle();
                        bundle.putString("error_message", CameraApp.sInstance.getString(R.string.video_exception_prepare_failed));
                        trigger = new Trigger(Trigger.Event.ERROR, bundle, false);
                    } else {
                        trigger = new Trigger(Trigger.Event.SET_SURFACE, new SurfaceManager.SurfaceHolder(SettingsManager.getCurrentCameraId(), SurfaceManager.SurfaceType.VIDEO, surface, ((MediaRecorderData) ((VideoMode) outer).mHolder.mMediaRecorderData).mVideoFrameSize, 0), false);
                    }
                    ((FsmContext) ((VideoMode) outer).mHolder.mFsmContext).sendTrigger(trigger);
                    ((VideoMode) outer).mHolder = null;
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onComplete(final Object o) {
        // Casts the result to Surface; a null result passes through to the null-surface error
        // path.
        onComplete((Surface) o);
    }

    public VideoModeRecorderPrepareListener(final Object outer, final int classId) {
        this.classId = classId;
        this.outer = outer;
    }

    @Override
    public final void onError(final Exception ex) {
        final int mHandler = this.classId;
        final Object outer = this.outer;
        switch (mHandler) {
            default: {
                if (ex instanceof DriveStateUnknownException) {
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_access_sd_fail));
                }
                else {
                    final Notifier notifier = Notifier.sNotifier;
                    final Notifier.TYPE showToast = Notifier.TYPE.SHOW_TOAST;
                    final ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_prepare_failure);
                    toastFeatureBuilder.mToastStyle = 4;
                    notifier.notify(showToast, toastFeatureBuilder);
                }
                ((FsmContext)((RecorderPrepareRunnable)outer).mFsmContext).sendTrigger(new Trigger(Trigger.Event.RECORDING_ERROR));
                break;
            }
            case 0: {
                final VideoMode.PrepareHolder mHolder = ((VideoMode) outer).mHolder;
                if (mHolder != null) {
                    FsmContext fsmContext = (FsmContext) mHolder.mFsmContext;
                    final VideoSessionData mVideoSessionData = fsmContext.mVideoSessionData;
                    if (mVideoSessionData != null) {
                        StorageUtils.deleteSilently(mVideoSessionData.getCurrentCaptureVideoData().mCaptureRecord.mMediaFile);
                    }
                    Bundle bundle = null;
                    // The VideoMode branch always sends an ERROR trigger. It carries the
                    // prepare-failed message only for an IOException whose lower-cased message
                    // contains that string; otherwise its bundle is null.
                    if (ex instanceof IOException) {
                        final String message = ex.getMessage();
                        if (!TextUtils.isEmpty(message) && message.toLowerCase(Locale.US).contains(CameraApp.sInstance.getString(R.string.video_exception_prepare_failed))) {
                            bundle = new Bundle();
                            bundle.putString("error_message", CameraApp.sInstance.getString(R.string.video_exception_prepare_failed));
                        }
                    }
                    ((FsmContext) ((VideoMode) outer).mHolder.mFsmContext).sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
                    ((VideoMode) outer).mHolder = null;
                    break;
                }
                break;
            }
        }
    }
}
