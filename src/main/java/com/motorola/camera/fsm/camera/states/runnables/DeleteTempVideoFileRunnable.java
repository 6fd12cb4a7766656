/*
 * State runnable that, after the base run, hands the context to VideoMode to drop the video
 * session's data, with no checks of its own.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.VideoMode;

/**
 * Clears the video session data, including any temporary video file.
 */
public final class DeleteTempVideoFileRunnable extends CameraRunnable {
    @Override
    public void run(final StateKey state, final FsmContext context, final Object data) {
        super.run(state, context, data);
        VideoMode.clearSessionData(context);
    }
}
