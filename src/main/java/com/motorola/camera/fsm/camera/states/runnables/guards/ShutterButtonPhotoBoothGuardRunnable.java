/*
 * Counts down the photo-booth captures kept in the single-shot bundle and allows another shot
 * while captures remain.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;

public final class ShutterButtonPhotoBoothGuardRunnable implements GuardedTransitionRunnable {

    @Override
    public boolean canTransition(Object objContext, Object objEvent) {
        FsmContext context = (FsmContext)objContext;
        Bundle singleShotBundle = context.getBundle(BundleType.SINGLE_SHOT);

        int mPhotoBoothCaptureTime = singleShotBundle.getInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 0);
        // Decrements before comparing and writes back only on success. A count of 3 becomes 2 and
        // passes; a count of 1 becomes 0 and fails, leaving 1 stored, the value
        // SavingCollageGuardRunnable accepts.
        if (--mPhotoBoothCaptureTime > 0) {
            singleShotBundle.putInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", mPhotoBoothCaptureTime);
            return true;
        }

        return false;
    }
}
