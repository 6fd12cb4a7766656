/*
 * Reads a Trigger.Event saved under EVENT_TRIGGER in the SESSION bundle and, if one is there,
 * sends it with the whole session bundle as its argument.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * So, in case we have some trigger that is waiting to be sent (stored in session bundle), execute it now
 */
public final class TriggerPendingEventRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        Bundle bundle;
        if (fsmContext != null) {
            bundle = fsmContext.getBundle(FsmContext.BundleType.SESSION);
        } else {
            bundle = null;
        }
        if (bundle != null) {
            // From API 33 the typed getSerializable overload is used; older releases use the
            // untyped call and cast.
            Trigger.Event event = (Trigger.Event) (Util.isAtLeastBuildVersion(33) ? bundle.getSerializable("EVENT_TRIGGER", Trigger.Event.class) : bundle.getSerializable("EVENT_TRIGGER"));
            if (event != null) {
                fsmContext.sendTrigger(new Trigger(event, bundle, false));
            }
            // The key is removed whether or not an event was found, so a stored event is sent at
            // most once.
            bundle.remove("EVENT_TRIGGER");
        }
    }
}
