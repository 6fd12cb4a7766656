package com.motorola.camera.device.callables;

import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.lang.ref.WeakReference;

/**
 * Base for work that runs on CameraHandlerThread. The listener and handler are held weakly, so
 * queued work does not keep them alive.
 */
public abstract class CameraCallable {
    public final WeakReference mCallbackHandler;
    public final WeakReference mCameraListener;
    public long mBegin;
    public final String mCameraId;

    public CameraCallable(String cameraId, CallableListener callableListener,
            Handler callbackHandler) {
        mCameraListener = new WeakReference(callableListener);
        mCallbackHandler = new WeakReference(callbackHandler);
        mCameraId = cameraId;
    }

    /**
     * Calling this from any thread other than CameraHandlerThread throws ClassCastException.
     */
    public static CameraData getCameraData() {
        return ((CameraHandlerThread) Thread.currentThread()).mCameraData;
    }

    public abstract PanoCallableReturn call();

    public abstract String getTag();

    /**
     * Falls back to the app-wide queue when the callback handler has been garbage collected.
     */
    public final void postCallback(Runnable runnable) {
        Handler handler = (Handler) mCallbackHandler.get();
        if (handler != null) {
            handler.post(runnable);
        } else {
            CameraApp.sInstance.postRunnable(runnable);
        }
    }
}
