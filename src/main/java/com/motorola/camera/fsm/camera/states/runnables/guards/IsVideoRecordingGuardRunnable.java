/*
 * Guard that passes when the HISTORY bundle of the FSM context records either the video capturing
 * or the video paused state, so a paused recording still counts.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;

public final class IsVideoRecordingGuardRunnable implements GuardedTransitionRunnable {
    public IsVideoRecordingGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        BaseBundle mBundle = ((FsmContext) context).getBundle(FsmContext.BundleType.HISTORY);
        // A missing HISTORY_STATE reads as null; equals is called on the key strings, so null just
        // fails the guard.
        String mHistoryState = mBundle.getString("HISTORY_STATE");
        boolean captureResult = false;

        if (VideoStates.VIDEO_CAPTURING_KEY.toString().equals(mHistoryState)) {
            captureResult = true;
        } else if (VideoStates.VIDEO_PAUSED_KEY.toString().equals(mHistoryState)) {
            captureResult = true;
        }

        return captureResult == true;
    }
}
