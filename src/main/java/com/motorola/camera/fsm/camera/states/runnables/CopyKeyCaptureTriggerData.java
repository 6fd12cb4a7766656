/*
 * Copies the capture trigger and the key code from the single-shot bundle into the multi-shot
 * bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

/**
 * Copies Capture Key Status
 */
public final class CopyKeyCaptureTriggerData extends CameraRunnable {

    @Override
    public void run(final StateKey state, final FsmContext context, final Object data) {
        super.run(state, context, data);
        Bundle mSingleShotBundle = context.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        Bundle mMultiShotBundle = context.getBundle(FsmContext.BundleType.MULTI_SHOT);

        // Missing source entries copy as a null trigger and key code 0, replacing whatever the
        // multi-shot bundle held; both bundles must exist or the copy throws.
        mMultiShotBundle.putSerializable("CAPTURE_TRIGGER",
                mSingleShotBundle.getSerializable("CAPTURE_TRIGGER"));
        mMultiShotBundle.putInt("KEY_CODE",
                mSingleShotBundle.getInt("KEY_CODE"));
    }
}
