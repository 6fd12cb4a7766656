package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;

public final class Main$ReInitRunnable extends RoiStates$Lib3AGuardRunnable {
    public Main$ReInitRunnable() {
        super(Main$PermissionType.GRANTED, 1);
    }

    @Override
    public final boolean canTransition(FsmContext fsmContext, Object obj) {
        // Re-init also requires the session flag OPEN_AFTER_CLOSE, on top of the base guard.
        return super.canTransition(fsmContext, obj) && fsmContext.getBundle(FsmContext$BundleType.SESSION).getBoolean("OPEN_AFTER_CLOSE", false);
    }
}
