/*
 * Copies data from the run argument into the bundle of mBundleType, with classId choosing how:
 * merge a whole Bundle, record focus and camera key press state from a KeyEvent, or derive an
 * SD-card mounted flag from media volume details. Each branch first calls CameraRunnable.run, and
 * the merge and key branches skip a null argument.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;
import android.view.KeyEvent;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.storage.MediaVolume;

/**
 * Runnable that stores values into the bundle of mBundleType; classId
 * selects which values are stored.
 */
public class StoreFocusRunnable extends CameraRunnable {

    public final FsmContext.BundleType mBundleType;

    public final int classId;


    public StoreFocusRunnable(FsmContext.BundleType bundleType, int classId) {
        this.classId = classId;
        this.mBundleType = bundleType;
    }

    @Override
    public void run(StateKey key, FsmContext fsmContext, Object argument) {
        switch (classId) {
            case 0:
                super.run(key, fsmContext, argument);
                Bundle bundle = (Bundle) argument;
                if (bundle != null) {
                    // putAll overwrites keys present in both bundles; keys only in the target
                    // stay.
                    fsmContext.getBundle(mBundleType).putAll(bundle);
                    return;
                }
                return;
            case 1:
                super.run(key, fsmContext, argument);
                Bundle bundle2 = (Bundle) argument;
                if (bundle2 != null) {
                    KeyEvent keyEvent = (KeyEvent) bundle2.getParcelable("KEY_EVENT");
                    if (keyEvent == null) {
                        return;
                    }
                    // 80 and 27 are KeyEvent.KEYCODE_FOCUS and KEYCODE_CAMERA, and action 0 is
                    // ACTION_DOWN, so each flag is true while its key is held and false on
                    // release; other keys change nothing.
                    if (keyEvent.getKeyCode() == 80) {
                        fsmContext.getBundle(mBundleType).putBoolean("FOCUS_KEY_PRESSED", keyEvent.getAction() == 0);
                        return;
                    } else if (keyEvent.getKeyCode() == 27) {
                        fsmContext.getBundle(mBundleType).putBoolean("CAMERA_KEY_PRESSED", keyEvent.getAction() == 0);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 2:
                super.run(key, fsmContext, argument);
                Bundle bundle3 = fsmContext.getBundle(mBundleType);
                if (argument != null) {
                    bundle3.putAll((Bundle) argument);
                    return;
                }
                return;
            default:
                super.run(key, fsmContext, argument);
                Bundle bundle4 = (Bundle) argument;
                // argument must be a Bundle here. SDCARD_MOUNTED defaults to true, and
                // MEDIA_VOLUME is only read when it is false.
                boolean sdcardMounted = bundle4.getBoolean("SDCARD_MOUNTED", true);
                MediaVolume mediaVolume = (MediaVolume) bundle4.getParcelable("MEDIA_VOLUME");
                boolean secondaryUnmounted = false;
                // Only a non-primary volume unmounting with PREVIOUS_VALUE 2 stores false; a
                // primary volume unmount, or previous value 1, still stores true.
                if (!sdcardMounted && !mediaVolume.isPrimary() && bundle4.getInt("PREVIOUS_VALUE") == 2) {
                    secondaryUnmounted = true;
                }
                fsmContext.getBundle(mBundleType).putBoolean("SDCARD_MOUNTED", !secondaryUnmounted);
                return;
        }
    }
}
