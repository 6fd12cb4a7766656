/*
 * Stores the ClearBundleRunnable passed to its constructor in f$0 and does nothing beyond holding
 * that reference.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;

/**
 * Holds a ClearBundleRunnable for a lambda used in review results.
 */
public final /* synthetic */ class ReviewResultListener {
    public final /* synthetic */ ClearBundleRunnable f$0;

    public /* synthetic */ ReviewResultListener(ClearBundleRunnable runnable) {
        this.f$0 = runnable;
    }
}
