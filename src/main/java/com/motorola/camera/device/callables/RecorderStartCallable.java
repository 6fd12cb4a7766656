package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.Util;
import com.motorola.camera.panorama.PanoCallableReturn;

/**
 * Starts the prepared recorder and registers one wrapper for both info and error callbacks before
 * starting.
 */
public final class RecorderStartCallable extends CameraCallable {
    public final MediaStatusListener mStatusListener;

    public RecorderStartCallable(MediaStatusListener listener, CallableListener callableListener, Handler resultHandler) {
        super(null, callableListener, resultHandler);
        mStatusListener = listener;
    }

    @Override
    public final PanoCallableReturn call() {
        // The recorder is assumed to exist; a null recorder throws NullPointerException, which the
        // catch block below handles.
        MediaRecorder recorder = getCameraData().mRecorder;
        RecorderStartCallable$MediaStatusWrapper wrapper = new RecorderStartCallable$MediaStatusWrapper(mStatusListener);
        // Listeners are attached before start() so events raised during start are delivered.
        recorder.setOnInfoListener(wrapper);
        recorder.setOnErrorListener(wrapper);
        try {
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.MR_START);
            }
            recorder.start();
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi$KPI.MR_START);
            }
            // The elapsed-realtime start timestamp is returned for the caller's duration tracking.
            return new PanoCallableReturn(Long.valueOf(SystemClock.elapsedRealtime()));
        } catch (RuntimeException e) {
            // On a failed start the recorder is reset so the next prepare begins from a clean
            // instance.
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "RecorderStartCallable";
    }
}
