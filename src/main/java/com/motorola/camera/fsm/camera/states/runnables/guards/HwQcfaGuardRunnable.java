/*
 * Guard requiring both QCFA mode and the hardware QCFA flag; the hardware flag alone does not
 * pass, and context and event are ignored.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsHelper;

/**
 * Returns true if Hw QCFA
 */
public final class HwQcfaGuardRunnable implements GuardedTransitionRunnable {
    public HwQcfaGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        return SettingsHelper.isQcfaMode() && SettingsHelper.isHwQcfa();
    }
}
