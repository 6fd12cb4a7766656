package com.motorola.camera.utility.lens;

import android.util.Log;

import com.google.lens.sdk.LensApi;
import com.motorola.camera.ui.controls_2020.superslowmotion.SuperSlowMotionComponent;

import kotlin.UByte$Companion;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

public final class LensApiV1$isAvailable$2$1 implements LensApi.LensAvailabilityCallback {
    public final /* synthetic */ LensApiV1 this$0;
    public final /* synthetic */ Continuation $it;

    public LensApiV1$isAvailable$2$1(LensApiV1 lensApiV1, SafeContinuation safeContinuation) {
        this.this$0 = lensApiV1;
        this.$it = safeContinuation;
    }

    /**
     * Stores the status before resuming, so getStatus reflects the result seen by the resumed
     * caller.
     */
    public final void onAvailabilityStatusFetched(int i) {
        String str;
        LensApiV1 lensApiV1 = this.this$0;
        // Companion was built with id 11, so only the default branch and its TAG run here.
        switch (LensApiV1.Companion.$r8$classId) {
            case 3:
                UByte$Companion companion = SuperSlowMotionComponent.Companion;
                str = "SuperSlowMotionComponent";
                break;
            default:
                str = LensApiV1.TAG;
                break;
        }
        Log.i(str, "Lens Status: " + i);
        lensApiV1.status = i;
        // Only status 0 counts as available.
        Boolean valueOf = Boolean.valueOf(i == 0);
        this.$it.resumeWith(valueOf);
    }
}
