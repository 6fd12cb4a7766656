/*
 * Runs one of several UIManager tasks, picked by the kind given at construction, on whichever
 * handler it is posted to. Kind 0 ends GL first-draw setup: it initializes view stub components,
 * dispatches the completion trigger, queues an MCF task on the manager's handler, and then posts
 * kind 6 on the foreground handler.
 */
package com.motorola.camera.ui;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.McfTaskRunnable;
import com.motorola.camera.utility.ForegroundRunner;

 /**
 * A {@link Runnable} implementation for the {@link UIManager} which handles
 * various tasks.
 */
public final class UIManagerRunnable implements Runnable {

    public final UIManager manager;

    public final int kind;

    public UIManagerRunnable(final UIManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Any kind outside 0 to 5, such as the 6 posted by kind 0, falls through to the default
        // brightness adjustment.
        switch (kind) {
            case 0:
                manager.initViewStubComponents(2);
                manager.dispatchEvent(new Trigger(Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE));
                // McfTaskRunnable 17: FeatureLimiter.start() (Camera.onStop stops it).
                manager.mHandler.post(new McfTaskRunnable(17));
                // Kind 6 reaches the default branch, so the screen brightness is adjusted after
                // the MCF task has been queued.
                ForegroundRunner.getHandler().post(new UIManagerRunnable(manager, 6));
                break;
            case 1:
                // Kinds 1 and 5 do the same thing: they turn rotation handling back on and then
                // apply the manager's stored orientation.
                manager.mIgnoreRotationChanges = false;
                manager.rotateUI(manager.mOrientation);
                break;
            case 2:
                // Kind 2 passes true here and kind 4 passes false to the same light sensor call.
                manager.registerLightSensorListener(true);
                break;
            case 3:
                manager.initViewStubComponents(3);
                manager.dispatchEvent(new Trigger(Trigger.Event.UI_2D_COMPONENT_INIT_COMPLETE));
                break;
            case 4:
                manager.registerLightSensorListener(false);
                break;
            case 5:
                manager.mIgnoreRotationChanges = false;
                manager.rotateUI(manager.mOrientation);
                break;
            default:
                manager.adjustScreenBrightness(true);
                break;
        }
    }
}
