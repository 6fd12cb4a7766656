/*
 * Guard that lets the transition pass unless the event Bundle marks the gesture as a long press; a
 * missing LONG_PRESS key passes.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;

public final class LongPressStopGuardRunnable implements GuardedTransitionRunnable {
    public LongPressStopGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        return !((Bundle) object).getBoolean("LONG_PRESS", false);
    }
}
