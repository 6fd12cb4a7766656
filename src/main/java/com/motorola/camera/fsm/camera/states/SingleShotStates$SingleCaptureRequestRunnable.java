package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable;

import java.util.Collections;
import java.util.List;

public final class SingleShotStates$SingleCaptureRequestRunnable extends CaptureRequestRunnable {
    @Override
    public final List getBuilders() {
        Bundle bundle = this.mFsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT);
        // A reprocess capture uses just the builder at index 4 from the mode setup, not the
        // default builders.
        if (bundle.containsKey("CAPTURE_TYPE") && bundle.getSerializable("CAPTURE_TYPE") == SingleShotStates$CaptureType.REPROC) {
            return Collections.singletonList(this.mFsmContext.getModeSetup().getBuilder(4));
        }
        return super.getBuilders();
    }
}
