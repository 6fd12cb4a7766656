/*
 * Guard that passes when the current capture intent's CTS-mode status equals the flag given at
 * construction, so one class gates both paths.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsManager;

public final class CTSModeGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mTransition;

    public CTSModeGuardRunnable(boolean transition) {
        mTransition = transition;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        CaptureIntent mCaptureIntent = (CaptureIntent) SettingsManager.get(
                SettingsManager.CAPTURE_INTENT).mValue;
        // A null capture intent counts as not CTS mode, so it passes only when mTransition is
        // false.
        return (mCaptureIntent != null && CaptureIntent.isCTSMode(mCaptureIntent.mIntent)) == mTransition;
    }
}
