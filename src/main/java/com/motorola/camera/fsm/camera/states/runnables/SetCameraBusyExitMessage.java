/*
 * Puts a finish flag and a localized camera-busy error text in the activity bundle when run,
 * leaving whatever reads that bundle to close the app and show the message.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera3.R;

/**
 * Sets the flags to finish the app with a camera busy error message.
 */
public final class SetCameraBusyExitMessage extends CameraRunnable {
    @Override
    public final void run(StateKey fromState, FsmContext fsmContext, Object event) {

        final BaseBundle activityBundle = fsmContext
                .getBundle(FsmContext.BundleType.ACTIVITY);

        activityBundle.putBoolean("FINISH_APP", true);

        // The message is resolved to text now through the app context, rather than stored as a
        // resource id.
        activityBundle.putString("error_message", CameraApp.sInstance
                .getString(R.string.dialog_camera_error_requested_by_another_process));
    }
}
