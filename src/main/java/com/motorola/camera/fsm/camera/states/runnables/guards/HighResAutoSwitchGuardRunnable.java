/*
 * Guard that lets the transition pass unless the event, which must be a Bundle, flags a high-res
 * auto switch; a missing flag passes.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;

public final class HighResAutoSwitchGuardRunnable implements GuardedTransitionRunnable {
    public HighResAutoSwitchGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        return !((Bundle) object).getBoolean("IS_HIGH_RES_AUTO_SWITCH", false);
    }
}
