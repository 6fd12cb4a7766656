/*
 * Bridges the Lens SDK's availability callback to a suspended coroutine. The LensApiV1 that
 * created it receives the raw status first, then the waiting continuation resumes with a Boolean.
 */
package com.motorola.camera.utility.lens;

import android.util.Log;

import com.google.lens.sdk.LensApi;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

public final class LensAvailabilityResumeCallback implements LensApi.LensAvailabilityCallback {
    public final /* synthetic */ LensApiV1 this$0;
    public final /* synthetic */ Continuation $it;

    /**
     * SafeContinuation throws IllegalStateException if it is resumed twice, so an instance must
     * receive onAvailabilityStatusFetched at most once.
     */
    public LensAvailabilityResumeCallback(LensApiV1 lensApiV1, SafeContinuation safeContinuation) {
        this.this$0 = lensApiV1;
        this.$it = safeContinuation;
    }

    /**
     * Stores the status before resuming, so getStatus reflects the result seen by the resumed
     * caller.
     */
    public final void onAvailabilityStatusFetched(int status) {
        LensApiV1 lensApiV1 = this.this$0;
        Log.i(LensApiV1.TAG, "Lens Status: " + status);
        lensApiV1.status = status;
        // Only status 0 counts as available.
        this.$it.resumeWith(Boolean.valueOf(status == 0));
    }
}
