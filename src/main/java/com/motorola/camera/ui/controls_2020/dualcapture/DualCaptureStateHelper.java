package com.motorola.camera.ui.controls_2020.dualcapture;

import com.motorola.camera.ai.model.TipsModel$1;

import kotlin.Lazy;
import kotlin.LazyKt__LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class DualCaptureStateHelper {
    /**
     * Single shared instance, created once under synchronization.
     */
    public static final Lazy instance$delegate = LazyKt__LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, TipsModel$1.INSTANCE$17);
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
}
