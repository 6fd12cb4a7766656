/*
 * On app exit, clears the session bundle, then either requests an error retry or empties the retry
 * bundle, depending on its flag.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.saving.ImageCaptureManager;

public final class CloseAppExitRunnable extends CameraRunnable {
    @Override
    public void run(final StateKey state, FsmContext context, final Object data) {
        super.run(state, context, data);

        /*
         * Couple of modes/settings may cache some cross session data that needs to be cleared.
         */

        synchronized (ImageCaptureManager.class) {
        }

        context.clearBundle(FsmContext.BundleType.SESSION);

        // Without a retry bundle there is nothing left to decide.
        Bundle b = context.getBundle(FsmContext.BundleType.ERROR_RETRY);
        if (b == null) {
            return;
        }
        // When the flag is set, the bundle is left intact and a retry is triggered; otherwise it
        // is emptied, so the flag cannot carry over into a later exit.
        if (b.getBoolean("error_retry", false)) {
            context.sendTrigger(new Trigger(Trigger.Event.ERROR_RETRY));
        } else {
            b.clear();
        }
    }
}
