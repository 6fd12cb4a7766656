/*
 * Guard whose recording check reads VIDEO_RECORDING from the context's ZOOM bundle, not from the
 * event.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;

/**
 * Returns true if Timelapse mode AND if Video is Recording
 */
public final class TimeLapseRecordingGuardRunnable implements GuardedTransitionRunnable {
    public TimeLapseRecordingGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        BaseBundle tmpBundle = ((FsmContext) context).getBundle(FsmContext.BundleType.ZOOM);
        boolean transitionResult = false;

        // The mode is checked first. In time-lapse mode the ZOOM bundle must be non-null, and a
        // missing VIDEO_RECORDING key counts as not recording.
        if (SettingsHelper.isTimelapseMode() &&
           (tmpBundle.getBoolean("VIDEO_RECORDING", false))) {
            transitionResult = true;
        }

        return transitionResult == true;
    }
}
