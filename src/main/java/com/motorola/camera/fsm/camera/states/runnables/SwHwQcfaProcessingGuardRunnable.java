/*
 * Guards a transition that applies only to SwHwQcfa shots, split by whether the session says the
 * HAL does the processing.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;

public final class SwHwQcfaProcessingGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mHalProcessing;

    public SwHwQcfaProcessingGuardRunnable(boolean halProcessing) {
        mHalProcessing = halProcessing;
    }

    @Override
    public final boolean canTransition(Object context, Object arg) {
        FsmContext f = (FsmContext) context;
        // A session bundle without this key reads as false.
        boolean halProcessing = f.getBundle(FsmContext.BundleType.SESSION).getBoolean(
                "HAL_PROCESSING");
        // Both must hold. For example, a guard built with true passes only for a SwHwQcfa shot
        // whose session flag is true; a guard built with false needs the flag false or absent.
        return SettingsHelper.isSwHwQcfaShot(f) &&
                mHalProcessing == halProcessing;
    }
}
