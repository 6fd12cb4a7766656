/*
 * Stores the switch case in the context's mode bundle, either the fixed case given at construction
 * or the one carried by the event.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Constants;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreModeSwitchCaseRunnable extends CameraRunnable {
    public final Constants.SwitchCase mSwitchCase;

    public StoreModeSwitchCaseRunnable(Constants.SwitchCase switchCase) {
        mSwitchCase = switchCase;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        FsmContext.BundleType bundleType = FsmContext.BundleType.MODE;
        // NONE_SWITCH acts as "take it from the event": the argument must then be a non-null
        // bundle. Its value, or null if absent, is copied as is.
        if (mSwitchCase == Constants.SwitchCase.NONE_SWITCH) {
            Bundle newBundle = (Bundle) arg;
            f.getBundle(bundleType).putSerializable("SWITCH_CASE",
                    newBundle.getSerializable("SWITCH_CASE"));
        } else {
            // Any other case stores the constructor's value and ignores the argument.
            f.getBundle(bundleType).putSerializable("SWITCH_CASE", mSwitchCase);
        }
    }
}
