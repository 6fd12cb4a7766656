package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.storage.MediaVolume;

/**
 * Returns true if the SD card is not mounted, the media volume is not the primary one and
 * the previous value is 2.
 */
public final class MediaMountedGuardRunnable implements GuardedTransitionRunnable {

    public MediaMountedGuardRunnable() {
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        Bundle bundle = (Bundle) object;
        // A missing PREVIOUS_VALUE reads as 0 and fails the check for 2.
        int previousValue = bundle.getInt("PREVIOUS_VALUE");
        boolean isSdCardUnmounted = !bundle.getBoolean("SDCARD_MOUNTED");
        MediaVolume mediaVolume =
                (MediaVolume) bundle.getParcelable("MEDIA_VOLUME");
        // A missing MEDIA_VOLUME parcelable throws here once the SD card reads as unmounted, since
        // the first check short-circuits otherwise.
        return isSdCardUnmounted &&
               !mediaVolume.isPrimary() &&
               previousValue == 2;
    }
}
