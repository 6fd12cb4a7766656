/*
 * Adapts one Kotlin single-argument function to two callback interfaces, the Lens SDK's
 * launch-status callback and a Play services task success listener, so either kind of event
 * reaches the same function. The launch-status path turns the integer status into a Boolean before
 * invoking the function. The success path hands the task result through unchanged. Both fields are
 * set once in the constructor and never change, so one instance always forwards to the same
 * function.
 */
package com.motorola.camera.utility.lens;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.lens.sdk.LensApi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * One class serves as both the launch-status callback and a success listener; $r8$classId selects
 * the onSuccess branch.
 */
public final class FunctionForwardingCallback implements OnSuccessListener, LensApi.LensLaunchStatusCallback {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Function1 f$0;

    /**
     * The function must not be null: each callback checks it with Intrinsics before invoking it,
     * and fails at that point if it is null.
     */
    public /* synthetic */ FunctionForwardingCallback(int classId, Function1 function1) {
        this.$r8$classId = classId;
        this.f$0 = function1;
    }

    /**
     * A status of 0 means success; any other value is logged, and the callback receives false.
     */
    public final void onLaunchStatusFetched(int status) {
        Function1 function1 = this.f$0;
        Intrinsics.checkNotNullParameter(function1, "$onLaunchStatus");
        // Example: status 0 gives true with no log line; status 3 logs a warning under
        // LensApiV1.TAG and gives false.
        boolean success = status == 0;
        if (!success) {
            Log.w(LensApiV1.TAG, "Expecting status success: 0, but status received: " + status);
        }
        function1.invoke(Boolean.valueOf(success));
    }

    /**
     * Every branch forwards the result to the wrapped function unchanged.
     */
    public final void onSuccess(Object result) {
        Function1 function1 = this.f$0;
        // Any $r8$classId other than 1 or 2, including 0, falls to the default branch. Because all
        // three branches are identical, the selector never changes what happens here.
        switch (this.$r8$classId) {
            case 1:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                function1.invoke(result);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                function1.invoke(result);
                return;
            default:
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                function1.invoke(result);
                return;
        }
    }
}
