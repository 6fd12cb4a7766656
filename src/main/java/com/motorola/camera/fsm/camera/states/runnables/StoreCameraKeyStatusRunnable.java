/*
 * Records in a chosen FSM context bundle whether the focus key or camera key is currently held
 * down, read from the key event carried in the transition argument.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;
import android.view.KeyEvent;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class StoreCameraKeyStatusRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleType;

    public StoreCameraKeyStatusRunnable(FsmContext.BundleType bundleType) {
        mBundleType = bundleType;
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        Bundle bundle = (Bundle) arg;
        // A missing bundle or a bundle without a key event is ignored, leaving the stored flags
        // unchanged.
        if (bundle == null) {
            return;
        }

        KeyEvent keyEvent = bundle.getParcelable("KEY_EVENT");
        if (keyEvent == null){
            return;
        }

        // ACTION_DOWN stores true; ACTION_UP or any other action stores false. Key codes other
        // than focus and camera write nothing.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_FOCUS){
            boolean focusPressed = (keyEvent.getAction() == KeyEvent.ACTION_DOWN);
            // The target bundle is the one named by the constructor, so different states can keep
            // separate key status.
            Bundle stateBundle = f.getBundle(mBundleType);
            stateBundle.putBoolean("FOCUS_KEY_PRESSED", focusPressed);
        }else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_CAMERA){
            boolean focusPressed = (keyEvent.getAction() == KeyEvent.ACTION_DOWN);
            Bundle stateBundle = f.getBundle(mBundleType);
            stateBundle.putBoolean("CAMERA_KEY_PRESSED", focusPressed);
        }
    }
}
