/*
 * Runs an FsmContextTask with code 3 on a new thread named PersistSysSetting, so run returns
 * without waiting for that work to finish.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.ui.widgets.gl.FsmContextTask;

public final class PersistGlobalSystemSettingsRunnable extends CameraRunnable {
    @Override
    public void run(StateKey key, FsmContext context, Object token) {
        super.run(key, context, token);

        new Thread(new FsmContextTask(context, 3), "PersistSysSetting")
                .start();
    }
}
