/*
 * Base for units of camera work run on the CameraHandlerThread. Subclasses implement call, which
 * does the work and returns a PanoCallableReturn, and callback routes that result to the listener.
 * The listener and the callback handler are both held weakly. A collected listener simply receives
 * nothing, and a collected handler sends posted runnables to the app instead.
 */
package com.motorola.camera.device.callables;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.lang.ref.WeakReference;

public abstract class CameraCallable {
    public final WeakReference mCallbackHandler;
    public final WeakReference mCameraListener;
    /**
     * Not set here. callback subtracts it from elapsedRealtime, so if it is left at 0 the logged
     * duration equals the whole uptime.
     */
    public long mBegin;
    public final String mCameraId;

    public CameraCallable(String cameraId, CallableListener callableListener,
            Handler callbackHandler) {
        mCameraListener = new WeakReference(callableListener);
        mCallbackHandler = new WeakReference(callbackHandler);
        mCameraId = cameraId;
    }

    public static CameraData getCameraData() {
        // Casts the current thread, so calling this from any thread that is not a
        // CameraHandlerThread throws ClassCastException.
        return ((CameraHandlerThread) Thread.currentThread()).mCameraData;
    }

    public abstract PanoCallableReturn call();

    public abstract String getTag();

    /**
     * Hands the result to the listener if it is still alive: an exception to onError, otherwise
     * the value to onComplete. The duration is measured from mBegin.
     */
    public void callback(PanoCallableReturn ret) {
        long dur = SystemClock.elapsedRealtime() - mBegin;
        CallableListener listener = (CallableListener) mCameraListener.get();
        if (ret.exception != null) {
            Log.w(getTag(), "Exception in result (dur:" + dur + ")", ret.exception);
            if (listener != null) {
                listener.onError(ret.exception);
            }
        } else if (listener != null) {
            listener.onComplete(ret.value);
        }
    }

    public final void postCallback(Runnable runnable) {
        Handler handler = (Handler) mCallbackHandler.get();
        if (handler != null) {
            handler.post(runnable);
        } else {
            CameraApp.sInstance.postRunnable(runnable);
        }
    }
}
