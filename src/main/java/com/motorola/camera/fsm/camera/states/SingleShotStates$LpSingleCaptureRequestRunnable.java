package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.IqConfigManager;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable;

public final class SingleShotStates$LpSingleCaptureRequestRunnable extends CaptureRequestRunnable {
    public final boolean mInitFirstFrame;

    public SingleShotStates$LpSingleCaptureRequestRunnable(boolean firstFrame) {
        this.mInitFirstFrame = firstFrame;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext context, Object data) {
        // Copied on every run so each request starts from the flag given at construction.
        mFirstFrame = this.mInitFirstFrame;
        Bundle bundle = context.getBundle(FsmContext$BundleType.SINGLE_SHOT);
        if (mFirstFrame) {
            // The first frame resets the counter and records the current lux index; later frames
            // add one to CAPTURE_NUM.
            bundle.putInt("CAPTURE_NUM", 0);
            bundle.putFloat("CUR_LUX_INDEX", IqConfigManager.getInstance().mLastLuxIdx);
        } else {
            bundle.putInt("CAPTURE_NUM", bundle.getInt("CAPTURE_NUM", 0) + 1);
        }
        super.run(stateKey, context, data);
    }
}
