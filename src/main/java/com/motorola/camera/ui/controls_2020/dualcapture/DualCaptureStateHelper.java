package com.motorola.camera.ui.controls_2020.dualcapture;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class DualCaptureStateHelper {
    /**
     * Single shared instance, created once under synchronization.
     */
    public static final Lazy lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, DualCaptureStateHelper::new);
    public boolean allowClick = true;

    /**
     * Returns true only when the state actually changed, so callers can act on transitions alone.
     */
    public final synchronized boolean setAllowClickState(boolean allowClick) {
        boolean changed;
        if (this.allowClick != allowClick) {
            this.allowClick = allowClick;
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Set on a touch down of the camera group button; onCameraGroupsClicked runs it once after
     * the click.
     */
    public Runnable mPostClickRunnable;

    public final synchronized void setPostClickRunnable(Runnable runnable) {
        mPostClickRunnable = runnable;
    }

    /**
     * Called after the camera group button's click was handled; runs and drops the pending
     * post-click runnable.
     */
    public final void onCameraGroupsClicked() {
        Runnable runnable;
        synchronized (this) {
            runnable = mPostClickRunnable;
            mPostClickRunnable = null;
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
