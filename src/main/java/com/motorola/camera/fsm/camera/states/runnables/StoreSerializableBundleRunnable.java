/*
 * Writes one fixed serializable value under a fixed key into a chosen context bundle whenever the
 * transition runs.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.io.Serializable;

public final class StoreSerializableBundleRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;
    public final String mConstant;
    public final Serializable mValue;

    public StoreSerializableBundleRunnable(FsmContext.BundleType bundleType, String constant,
                                           Serializable value) {
        mBundleType = bundleType;
        mConstant = constant;
        mValue = value;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        // The event argument is ignored, and the base run is not invoked here. Each run writes the
        // same value given at construction, replacing whatever that key held.
        f.getBundle(mBundleType).putSerializable(mConstant,mValue);
    }
}
