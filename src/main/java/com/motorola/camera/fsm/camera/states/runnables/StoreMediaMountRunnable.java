/*
 * Decides from a media-mount event whether storage was pulled during recording and stores the
 * result as the video bundle's mount flag.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.storage.MediaVolume;

public final class StoreMediaMountRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        Bundle argBundle = ((Bundle) arg);
        // An event without this key counts as mounted.
        boolean mediaMounted = argBundle.getBoolean("SDCARD_MOUNTED", true);
        MediaVolume volume = argBundle.getParcelable("MEDIA_VOLUME");
        int state = argBundle.getInt("PREVIOUS_VALUE");

        // All three must hold: not mounted, a non-primary volume, and a previous value of 2. Any
        // other combination, such as an unmounted primary volume, leaves the result false.
        boolean isSdcardUnmountedWhenRecording =
                !mediaMounted && !volume.isPrimary() &&
                state == 2;

        Bundle bundle = f.getBundle(FsmContext.BundleType.VIDEO);
        // The stored flag is the inverse, so only the case above writes false.
        bundle.putBoolean("SDCARD_MOUNTED", !isSdcardUnmountedWhenRecording);
    }
}
