/*
 * Guards a transition so it is taken only in QCFA mode and only when the current QCFA session
 * matches the one given at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;

public final class QcfaSessionGuardRunnable implements GuardedTransitionRunnable {
    /**
     * Session value passed to SettingsHelper.isQcfaSession; fixed for each guard instance.
     */
    public final int mQcfaSession;

    public QcfaSessionGuardRunnable(int qcfaSession) {
        mQcfaSession = qcfaSession;
    }

    @Override
    public final boolean canTransition(final Object context, final Object data) {
        final FsmContext fsmContext = (FsmContext) context;

        return SettingsHelper.isQcfaMode() && SettingsHelper.isQcfaSession(mQcfaSession);
    }
}
