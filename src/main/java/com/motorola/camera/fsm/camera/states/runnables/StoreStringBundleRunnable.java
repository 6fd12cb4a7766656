/*
 * Writes mValue under mConstant into the bundle of mBundleType on every run, using putString for
 * classId 0 and putSerializable for any other classId.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

import java.io.Serializable;

/**
 * Runnable to save a value within a Bundle: as a String when classId is 0,
 * otherwise as a Serializable.
 */
public class StoreStringBundleRunnable extends CameraRunnable {

    public final FsmContext.BundleType mBundleType;
    public final String mConstant;
    public final Serializable mValue;

    public final int classId;


    public StoreStringBundleRunnable(FsmContext.BundleType bundleType, String constant, Serializable value, int classId) {
        this.classId = classId;
        this.mBundleType = bundleType;
        this.mConstant = constant;
        this.mValue = value;
    }

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object argument) {
        switch (classId) {
            case 0:
                // classId 0 requires mValue to be a String or null; any other type fails the cast.
                fsmContext.getBundle(mBundleType).putString(mConstant, (String) mValue);
                break;
            default:
                // The Serializable form stores enums and other non-String values under the same
                // key.
                fsmContext.getBundle(mBundleType).putSerializable(mConstant, mValue);
                break;
        }
    }
}
