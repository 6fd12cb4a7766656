package com.motorola.camera.fsm.camera.states;

import androidx.fragment.app.FragmentController;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;

public final class Main$RestartCameraRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        super.run(stateKey, fsmContext, obj);
        CameraApp cameraApp = CameraApp.sInstance;
        // Re-init needs the app to be both started and resumed; a count of zero means not.
        boolean isResumed = cameraApp.mResumeRefCount > 0;
        boolean isStarted = cameraApp.mStartRefCount > 0;
        fsmContext.getBundle(FsmContext$BundleType.SESSION).getBoolean("OPEN_AFTER_CLOSE", false);
        fsmContext.getBundle(FsmContext$BundleType.SESSION).getBoolean("CLOSE_AFTER_OPEN", false);
        FragmentController fragmentController = Main$SingleInstanceRunnable.sActiveInstance;
        Object activeHost;
        // Reads the active owner under the same lock SingleInstanceRunnable uses to set and clear
        // it.
        synchronized (fragmentController) {
            activeHost = fragmentController.mHost;
        }
        // Only the active FSM instance (or any, if none is active) may re-init
        boolean isActiveInstance = activeHost == null || fsmContext.mIdentifier == activeHost;
        // SKIP_FSM_REINIT is consumed once: it is read, then removed whatever the outcome.
        boolean skipReinit = fsmContext.getBundle(FsmContext$BundleType.ACTIVITY).getBoolean("SKIP_FSM_REINIT", false);
        fsmContext.getBundle(FsmContext$BundleType.ACTIVITY).remove("SKIP_FSM_REINIT");
        if (!isResumed || !isStarted || !isActiveInstance || skipReinit) {
            return;
        }
        // All conditions hold, so the FSM restarts from INIT.
        fsmContext.sendTrigger(new Trigger(Trigger$Event.INIT));
    }
}
