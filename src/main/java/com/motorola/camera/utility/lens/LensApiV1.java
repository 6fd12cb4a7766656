/*
 * Adapts the callback-based Lens SDK to the LensApiWrapper contract by turning its availability
 * callback into a Kotlin suspend result. The SDK client is built once from the application
 * instance. isAvailable hands a SafeContinuation to a callback object that also receives this
 * instance, and launch forwards the SDK launch callback to the caller's function. status starts at
 * 0 and is exposed through getStatus.
 */
package com.motorola.camera.utility.lens;

import android.app.Activity;
import android.util.Log;

import com.google.lens.sdk.LensApi;
import com.motorola.camera.CameraApp;

import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LensApiV1 implements LensApiWrapper {
    public static final String TAG = String.valueOf(Reflection.getOrCreateKotlinClass(LensApiV1.class).getSimpleName());
    public final LensApi api;
    public int status;

    public LensApiV1() {
        this.api = new LensApi(CameraApp.sInstance);
    }

    public final int getStatus() {
        return this.status;
    }

    public final Object isAvailable(Continuation<? super Boolean> completion) {
        // Intercepting means resumption is dispatched through the caller's continuation
        // interceptor rather than on the SDK's callback thread.
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(completion));
        try {
            this.api.checkLensAvailability(new LensAvailabilityResumeCallback(this, safeContinuation));
        } catch (Throwable th) {
            Log.w(TAG, "Availability check failed", th);
            // Resuming with false when the SDK call throws lets the coroutine complete instead of
            // waiting forever, and callers treat it as unavailable.
            safeContinuation.resumeWith(Boolean.FALSE);
        }
        // If the callback has already resumed, this returns its Boolean. Otherwise it returns
        // COROUTINE_SUSPENDED, which tells the caller to suspend until the callback resumes it.
        Object orThrow = safeContinuation.getOrThrow();
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        return orThrow;
    }

    public final void launch(Activity activity, Function1<? super Boolean, Unit> onLaunchStatus) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.api.launchLensActivity(activity, new FunctionForwardingCallback(0, onLaunchStatus));
    }

    /**
     * The launch outcome reaches the caller through the callback passed to launch, so the activity
     * result code is ignored and no error is reported.
     */
    public final boolean onLaunchResult(int resultCode) {
        return false;
    }
}
