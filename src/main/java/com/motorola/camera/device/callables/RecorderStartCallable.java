/*
 * Starts the prepared MediaRecorder and returns the elapsed-realtime moment of the start. Before
 * starting, it attaches a wrapper that forwards the recorder's info and error callbacks as Status
 * objects posted through CameraApp. The listeners are attached before start() so that events
 * raised from the start onward reach them. Any runtime failure, including a null recorder, resets
 * the recorder and is returned as the result.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.jms.BgJobRunnable;

public final class RecorderStartCallable extends CameraCallable {
    /**
     * Receives the forwarded events; when it is null, the wrapper drops every event.
     */
    public final MediaStatusListener mStatusListener;

    public RecorderStartCallable(MediaStatusListener listener, CallableListener callableListener, Handler resultHandler) {
        super(null, callableListener, resultHandler);
        mStatusListener = listener;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            MediaRecorder recorder = getCameraData().mRecorder;
            RecorderStartCallable.MediaStatusWrapper wrapper = new RecorderStartCallable.MediaStatusWrapper(mStatusListener);
            recorder.setOnInfoListener(wrapper);
            recorder.setOnErrorListener(wrapper);
            // KPI timing brackets only the start() call.
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_START);
            }
            recorder.start();
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_START);
            }
            return new PanoCallableReturn(Long.valueOf(SystemClock.elapsedRealtime()));
        } catch (RuntimeException e) {
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "RecorderStartCallable";
    }

/**
 * Adapts MediaRecorder's two callback interfaces to one listener. Each callback becomes a Status
 * tagged INFO or ERROR that keeps the raw type and extra codes.
 */
public static final class MediaStatusWrapper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    public final MediaStatusListener mListener;

    public MediaStatusWrapper(MediaStatusListener listener) {
        mListener = listener;
    }

    @Override
    public final void onInfo(MediaRecorder recorder, int type, int extra) {
        if (mListener != null) {
            MediaStatusListener.Status.TYPE infoType = MediaStatusListener.Status.TYPE.INFO;
            MediaStatusListener.Status status = new MediaStatusListener.Status(infoType, type, extra);
            // The status is posted as a BgJobRunnable through CameraApp instead of being handed to
            // the listener directly from the callback.
            CameraApp.sInstance.postRunnable(new BgJobRunnable(3, this, status));
        }
    }

    @Override
    public final void onError(MediaRecorder recorder, int type, int extra) {
        if (mListener != null) {
            MediaStatusListener.Status.TYPE errorType = MediaStatusListener.Status.TYPE.ERROR;
            MediaStatusListener.Status status = new MediaStatusListener.Status(errorType, type, extra);
            CameraApp.sInstance.postRunnable(new BgJobRunnable(3, this, status));
        }
    }
}
}
