/*
 * Guard that passes once the event Bundle no longer reports MCF processing; a null event fails,
 * while a missing MCF_PROCESSING key passes.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;

public final class McfProcessingCompleteGuardRunnable implements GuardedTransitionRunnable {
    @Override
    public final boolean canTransition(Object context, Object object) {
        Bundle bundle = (Bundle) object;
        if (bundle == null) return false;
        return !bundle.getBoolean("MCF_PROCESSING");
    }
}
