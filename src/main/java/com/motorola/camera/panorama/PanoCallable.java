/*
 * Base for panorama work units: a subclass's call produces a PanoCallableReturn, and callback
 * passes it on to the listener as onError when it holds an exception, otherwise as onComplete with
 * its value.
 */
package com.motorola.camera.panorama;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class PanoCallable
{
    /**
     * Held weakly so a pending task does not keep its listener alive; once the listener is
     * collected, or when null was passed in, get returns null and no callback is made.
     */
    public final WeakReference<PanoCallableListener> mListener;
    public long mBegin;

    public abstract String getTag();

    public abstract PanoCallableReturn call();

    public PanoCallable(PanoCallableListener listener) {
        mListener = new WeakReference<PanoCallableListener>(listener);
    }

    public void callback(PanoCallableReturn ret) {
        long now = SystemClock.elapsedRealtime();
        // The duration is measured from mBegin and is used only in the warning log below.
        long dur = now - mBegin;
        PanoCallableListener listener = (PanoCallableListener)mListener.get();
        Exception exception;
        if(ret.exception != null) {
            exception = ret.exception;
            // Save failures are not logged here
            boolean logException = !(this instanceof PanoSaveCallable);
            if(logException) {
                Log.w(getTag(), "Exception in result (dur:" + dur + ")", exception);
            }
            if(listener != null) {
                listener.onError(exception);
            }
        } else {
            if (listener != null) {
                listener.onComplete(ret.value);
            }
        }
    }
}
