/*
 * Registered with a CameraStateManager, the listener re-checks on every status callback whether
 * all cameras and all sessions are closed. A callback that finds both removes the listener and
 * sends AUTO_ADVANCE to the FSM. The camera id and status passed in are not read, so any status
 * change triggers the check.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * One-shot listener that waits until every camera and every session is closed, then advances the
 * state machine.
 */
public final class AllCamerasClosedListener implements CameraStateManager.CameraStatusSmListener {
    public final CameraStateManager manager;
    public final FsmContext fsmContext;

    public AllCamerasClosedListener(CameraStateManager cameraStateManager, FsmContext fsmContext) {
        manager = cameraStateManager;
        this.fsmContext = fsmContext;
    }

    @Override
    public void onStatus(String cameraId, CameraStateManager.CameraStatusHolder cameraInfo) {
        // The result is copied out of the lock, so the removal and the trigger run without holding
        // the manager's monitor.
        final boolean closed;
        synchronized (manager) {

            // Both checks run under the manager lock so they see one consistent state.
            closed = manager.allCamerasClosed() && manager.allCameraSessionsClosed();
        }
        if (closed) {
            // The listener is removed before the trigger so later status callbacks cannot send
            // AUTO_ADVANCE again.
            manager.removeStateListener(this);
            final Trigger trigger = new Trigger(Trigger.Event.AUTO_ADVANCE);
            fsmContext.sendTrigger(trigger);
        }
    }
}
