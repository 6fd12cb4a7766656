/*
 * Guard that passes when service mode is on if built with true, and when it is off if built with
 * false; the context and event are ignored.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsHelper;

public final class ServiceModeGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mTransition;

    public ServiceModeGuardRunnable(boolean transition) {
        mTransition = transition;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        final boolean serviceMode = SettingsHelper.isServiceMode();
        return serviceMode == mTransition;
    }
}
