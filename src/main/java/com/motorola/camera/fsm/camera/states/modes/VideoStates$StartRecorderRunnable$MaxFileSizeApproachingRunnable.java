package com.motorola.camera.fsm.camera.states.modes;

import android.util.Log;

import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeature;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

/**
 * Listens for free-space updates once run; a failure while setting up the next video file shows a
 * storage-approaching toast.
 */
public final class VideoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable implements CallableListener, Runnable {
    public final VideoStates$StartRecorderRunnable recorder;

    public VideoStates$StartRecorderRunnable$MaxFileSizeApproachingRunnable(VideoStates$StartRecorderRunnable recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onComplete(Object result) {
    }

    @Override
    public final void onError(Exception e) {
        Log.e("VideoStates", "Error while creating file. Can not set next video file", e);
        ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dialog_video_phone_storage_full_approaching)
                .build();
        Notifier.sNotifier.notify(Notifier$TYPE.SHOW_TOAST, feature);
    }

    @Override
    public final void run() {
        // Registration happens only when run, so no callbacks arrive before this runnable is
        // posted.
        MediaVolumesHolder.addFreeBytesUpdatedListener(this);
    }
}
