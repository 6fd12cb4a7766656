/*
 * Guard that blocks the transition while dual capture mode is on and lets it pass otherwise; the
 * context and event are ignored.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsHelper;

public final class DualCaptureModeGuardRunnable implements GuardedTransitionRunnable {
    public DualCaptureModeGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        return !SettingsHelper.isDualCaptureMode();
    }
}
