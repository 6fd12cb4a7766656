/*
 * Wraps a native frame-interpolation library for slow motion. initFrc configures it with input
 * size, input and output frame counts and a format, interpolateFrc expands one input buffer into
 * an array of output buffers, and deinitFrc tears it down. A one-permit semaphore keeps sessions
 * exclusive: a successful initFrc holds the permit until deinitFrc releases it, and a failed init
 * releases it at once.
 */
package com.motorola.camera.arcsoft;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.motorola.camera.JsonConfig;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Class responsible for calling as-super-slow-motion native library methods:
 * init, interpolate and deinit.
 */
@Keep
public class ArcsoftSuperSlowMotion {
    private static final String TAG = ArcsoftSuperSlowMotion.class.getSimpleName();
    private static final int MOK = 0;
    /**
     * Each successful initFrc must be paired with exactly one deinitFrc; otherwise the permit is
     * never returned, and the next initFrc blocks forever in acquireUninterruptibly.
     */
    private static final Semaphore sProcessingSemaphore = new Semaphore(1);
    private static boolean sIsInitialized;

    static {
        try {
            System.loadLibrary("as-super-slow-motion");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG,"error loading as-super-slow-motion.so", e);
        }
    }

     private static native int init(int inWidth, int inHeight, int inFrameNum,
                           int outFrameNum, int format,
                           String superSlowMotionLib);

     public static boolean initFrc(int inWidth, int inHeight, int inFrameNum,
                                   int outFrameNum, int format) {
        String superSlowMotionLib = JsonConfig.mDeviceConfigHolder.mSuperSlowMotionLib;

        // Only one slow motion is processed at a time; block until the previous one is released
        boolean acquired = sProcessingSemaphore.tryAcquire();
        if (! acquired) {
            Log.w(TAG, "Unable to acquire processing semaphore. " +
                    "Either another slow motion is being processed or we have a bug");
            sProcessingSemaphore.acquireUninterruptibly();
        }

        sIsInitialized = init(inWidth, inHeight, inFrameNum, outFrameNum,
                format, superSlowMotionLib) == MOK;
         // Releasing on failure lets the next caller start, because no deinitFrc follows a failed
         // init.
         if (!sIsInitialized) {
             sProcessingSemaphore.release();
         }
        return sIsInitialized;
    }

    private static native int deinit();

    public static void deinitFrc() {
        deinit();
        sProcessingSemaphore.release();
    }

    private static native int interpolate(@NonNull ByteBuffer yuv, @NonNull ByteBuffer[] outYuv);

    public static int interpolateFrc(@NonNull ByteBuffer yuv, @NonNull ByteBuffer[] outYuv) {
        return interpolate(yuv, outYuv);
    }

    public static boolean isInitialized() {
        return sIsInitialized;
    }
}
