package com.motorola.camera.utility.lens;

import android.app.Activity;
import android.util.Log;

import com.google.lens.sdk.LensApi;
import com.motorola.camera.Camera$$ExternalSyntheticLambda5;
import com.motorola.camera.CameraApp;

import kotlin.UByte$Companion;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClasses;

/**
 * Availability comes from the Lens SDK's asynchronous callback, bridged into a coroutine.
 */
public final class LensApiV1 implements LensApiWrapper {
    public static final UByte$Companion Companion = new UByte$Companion(11, 0);
    public static final String TAG = String.valueOf(Reflection.getOrCreateKotlinClass(LensApiV1.class).getSimpleName());
    public final LensApi api;
    /**
     * Holds the last status code the SDK reported; it stays 0 until a callback arrives.
     */
    public int status;

    public LensApiV1() {
        this.api = new LensApi(CameraApp.sInstance);
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Returns the Boolean if the callback already resumed, otherwise the suspended marker.
     */
    public final Object isAvailable(LensApiHelper$initialize$1 completion) {
        SafeContinuation safeContinuation = new SafeContinuation(KClasses.intercepted(completion));
        try {
            this.api.checkLensAvailability(new LensApiV1$isAvailable$2$1(this, safeContinuation));
        } catch (Throwable th) {
            Log.w(TAG, "Availability check failed", th);
            safeContinuation.resumeWith(Boolean.FALSE);
        }
        // If the callback fired first, this yields its result directly.
        Object orThrow = safeContinuation.getOrThrow();
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        return orThrow;
    }

    /**
     * The callback maps the SDK launch status to true only for 0.
     */
    public final void launch(Activity activity, Camera$$ExternalSyntheticLambda5 onLaunchStatus) {
        ByteStreamsKt.checkNotNullParameter(activity, "activity");
        this.api.launchLensActivity(activity, new LensApiV1$$ExternalSyntheticLambda0(0, onLaunchStatus));
    }

    /**
     * Always false: this implementation never treats an activity result as an error.
     */
    public final boolean onLaunchResult(int i) {
        return false;
    }
}
