/*
 * Stops the active recorder, timing the stop under KPI, and resets it with the flag true whether
 * stop() succeeds, throws, or there is no recorder. The result is the elapsed-realtime time taken
 * just before stop(), or -1 when no recorder existed. A failing stop returns its exception
 * instead.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.panorama.PanoCallableReturn;

public final class RecorderStopCallable extends CameraCallable {
    public RecorderStopCallable(CallableListener callableListener, Handler resultHandler) {
        super(null, callableListener, resultHandler);
    }

    @Override
    public final PanoCallableReturn call() {
        long stopElapsedTime = -1;
        MediaRecorder recorder = getCameraData().mRecorder;
        if (recorder != null) {
            try {
                stopElapsedTime = SystemClock.elapsedRealtime();
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_STOP);
                recorder.stop();
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_STOP);
            } catch (RuntimeException e) {
                return new PanoCallableReturn(e);
            } finally {
                // This also runs on the exception return, so every path resets the recorder.
                CloseCameraCallable.resetRecorder(getCameraData(), true);
            }
        } else {
            CloseCameraCallable.resetRecorder(getCameraData(), true);
        }
        return new PanoCallableReturn(Long.valueOf(stopElapsedTime));
    }

    @Override
    public final String getTag() {
        return "RecorderStopCallable";
    }
}
