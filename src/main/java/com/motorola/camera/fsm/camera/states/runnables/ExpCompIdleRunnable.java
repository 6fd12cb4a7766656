/*
 * Sends EXP_COMP_EXIT to leave exposure compensation once its bundle exists and its ENABLE flag is
 * false or absent.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * Exits exposure compensation once it is no longer enabled
 */
public final class ExpCompIdleRunnable extends CameraRunnable {
    @Override
    public void run(StateKey state, FsmContext context, Object data) {
        super.run(state, context, data);

        BaseBundle bundle = context.getBundle(FsmContext.BundleType.EXP_COMP);
        // A missing bundle sends nothing, whereas a bundle without ENABLE reads as false and does
        // trigger the exit.
        if (bundle != null && !bundle.getBoolean("ENABLE")) {
            context.sendTrigger(new Trigger(Trigger.Event.EXP_COMP_EXIT));
        }
    }
}
