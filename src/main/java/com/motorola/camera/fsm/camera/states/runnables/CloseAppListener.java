/*
 * Turns a failed camera stop into an ERROR trigger for the owning runnable's current state, and
 * ignores successful completion.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Trigger;

final class CloseAppListener implements CameraListener<Void> {
    private CameraRunnable mRunnable;

    CloseAppListener(CameraRunnable cameraRunnable) {
        mRunnable = cameraRunnable;
    }

    @Override
    public void onComplete(Void v) {}

    @Override
    public void onError(Exception e) {
        // The trailing false is passed unchanged into the Trigger.
        mRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR,
                mRunnable.mState, false));
    }
}
