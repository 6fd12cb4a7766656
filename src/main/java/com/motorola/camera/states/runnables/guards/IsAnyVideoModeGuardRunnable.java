/*
 * Guard that allows a state-machine transition only when a context is supplied and SettingsHelper
 * reports that a video mode is active; the transition data is ignored.
 */
package com.motorola.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;

public final class IsAnyVideoModeGuardRunnable implements GuardedTransitionRunnable {
    @Override
    public final boolean canTransition(Object context, Object transitionData) {
        FsmContext fsmContext = (FsmContext) context;
        // A null context blocks the transition instead of failing on the cast result.
        if (fsmContext == null) {
            return false;
        }
        return SettingsHelper.isAnyVideoMode();
    }
}
