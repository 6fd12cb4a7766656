package com.motorola.camera.fsm.camera.states;

import android.util.Log;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;

public final class Main$DestroyContextRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        super.run(stateKey, fsmContext, obj);
        // The FSM looper is quit only once the session is flagged ON_DESTROY and every camera is
        // closed; quitSafely lets already queued messages run first.
        if (fsmContext.getBundle(FsmContext$BundleType.SESSION).getBoolean("ON_DESTROY", false) && CameraService.getCameraStateManager().allCamerasClosed()) {
            fsmContext.mHandler.getLooper().quitSafely();
        } else if (fsmContext.getBundle(FsmContext$BundleType.SESSION).getBoolean("ON_DESTROY", false)) {
            Log.w("Main$DestroyContextRunnable", "Wait for close camera and destroy FSM context");
        }
    }
}
