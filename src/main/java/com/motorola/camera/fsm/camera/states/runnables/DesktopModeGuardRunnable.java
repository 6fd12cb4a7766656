/*
 * Transition guard that blocks while the app instance's desktop-mode flag is set; the result
 * depends only on that global flag.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;

public final class DesktopModeGuardRunnable implements GuardedTransitionRunnable {
    @Override
    public boolean canTransition(Object fsmContext, Object data) {
        final FsmContext context = (FsmContext) fsmContext;

        // Only transition when not in desktop mode
        return !CameraApp.sInstance.mDesktopMode;
    }
}
