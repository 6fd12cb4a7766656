/*
 * Stores the mode-switch drag direction in the context's mode bundle, either fixed at construction
 * or taken from the event bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

public final class StoreSwitchDirectionRunnable extends CameraRunnable {
    public final Trigger.DragDirection mDirection;

    /**
     * UNKNOWN marks "read the direction from the event" rather than a direction to store.
     */
    public StoreSwitchDirectionRunnable() {
        mDirection = Trigger.DragDirection.UNKNOWN;
    }

    public StoreSwitchDirectionRunnable(Trigger.DragDirection direction) {
        mDirection = direction;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // On a CLI display no direction is recorded, so the bundle keeps its previous value.
        if (f.isCliDisplay()) {
            return;
        }

        Bundle bundle = f.getBundle(FsmContext.BundleType.MODE);
        if (mDirection == Trigger.DragDirection.UNKNOWN) {
            // Without an event bundle the earlier direction stays; a bundle lacking the key stores
            // null.
            if (arg == null) return;
            bundle.putSerializable(
                    "MODE_DIRECTION",
                    ((Bundle) arg).getSerializable("MODE_DIRECTION"));
        } else {
            bundle.putSerializable("MODE_DIRECTION", mDirection);
        }
    }
}
