/*
 * Pauses or resumes the active MediaRecorder, depending on the flag given at construction. It
 * returns the elapsed-realtime timestamp of the switch as its result. A missing recorder yields an
 * IllegalStateException result. A recorder that rejects the call is reset before its exception is
 * returned.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.camera.panorama.PanoCallableReturn;

public final class RecorderPauseCallable extends CameraCallable {
    /**
     * True pauses the recorder and false resumes it.
     */
    public final boolean mPause;

    public RecorderPauseCallable(boolean pause, CallableListener callableListener, Handler resultHandler) {
        super(null, callableListener, resultHandler);
        mPause = pause;
    }

    @Override
    public final PanoCallableReturn call() {
        MediaRecorder recorder = getCameraData().mRecorder;
        if (recorder == null) {
            return new PanoCallableReturn(new IllegalStateException("called after reset"));
        }
        try {
            if (mPause) {
               recorder.pause();
            } else {
               recorder.resume();
            }
            return new PanoCallableReturn(Long.valueOf(SystemClock.elapsedRealtime()));
        } catch (IllegalStateException e) {
            CloseCameraCallable.resetRecorder(getCameraData(), false);
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "RecorderPauseCallable";
    }
}
