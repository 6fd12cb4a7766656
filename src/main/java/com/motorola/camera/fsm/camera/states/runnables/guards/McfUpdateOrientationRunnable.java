/*
 * Transition action that sends the orientation, corrected relative to the sensor for the display
 * the context reports, to Mcf as a parameter event.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;

/**
 * Mcf Update Orientation runnable on a state transiton.
 */
public final class McfUpdateOrientationRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext context, Object object) {
        // The base CameraRunnable handling runs before the orientation is computed and sent.
        super.run(stateKey, context, object);
        int orientation = Util.correctOrientationRelativeToSensor(context.isCliDisplay());
        // Only the orientation is set on a new McfParameters object before it goes to setEvents.
        McfParameters params = new McfParameters();
        params.setOrientation(orientation);
        Mcf.setEvents(params);
    }
}
