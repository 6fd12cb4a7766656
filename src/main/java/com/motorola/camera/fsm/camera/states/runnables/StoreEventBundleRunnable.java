/*
 * Copies every entry of the event bundle into the context bundle chosen at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreEventBundleRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;

    public StoreEventBundleRunnable(FsmContext.BundleType bundleType) {
        mBundleType = bundleType;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // The target bundle is fetched even when there is nothing to merge.
        Bundle bundle = f.getBundle(mBundleType);
        if (arg != null) {
            // Merging overwrites keys present in the event and keeps any other keys already in the
            // context bundle.
            bundle.putAll((Bundle) arg);
        }
    }
}
