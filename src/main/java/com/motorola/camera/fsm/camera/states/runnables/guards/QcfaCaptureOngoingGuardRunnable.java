/*
 * Guard that blocks the transition while a QCFA capture is still ongoing and lets it pass
 * otherwise; context and event are ignored.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.SettingsHelper;

public final class QcfaCaptureOngoingGuardRunnable implements GuardedTransitionRunnable {

    public QcfaCaptureOngoingGuardRunnable() {
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        return !SettingsHelper.isQcfaCaptureOngoing();
    }
}
