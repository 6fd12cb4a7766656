package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;

/**
 * Holds a ClearBundleRunnable for a lambda used in review results.
 */
public final /* synthetic */ class SingleShotStates$ReviewResultRunnable$$ExternalSyntheticLambda0 {
    public final /* synthetic */ ClearBundleRunnable f$0;

    public /* synthetic */ SingleShotStates$ReviewResultRunnable$$ExternalSyntheticLambda0(ClearBundleRunnable runnable) {
        this.f$0 = runnable;
    }
}
