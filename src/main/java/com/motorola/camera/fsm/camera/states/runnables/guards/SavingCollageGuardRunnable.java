/*
 * Allows the transition only when the single-shot bundle's photo-booth count is exactly 1; a
 * missing key reads as 0 and blocks it. The count is read, never changed.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;

public final class SavingCollageGuardRunnable implements GuardedTransitionRunnable {

   @Override
   public boolean canTransition(Object objContext, Object objEvent) {
      FsmContext context = (FsmContext)objContext;
      Bundle singleShotBundle = context.getBundle(BundleType.SINGLE_SHOT);
      int mPhotoBoothCaptureTime =
         singleShotBundle.getInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 0);
      if (mPhotoBoothCaptureTime == 1) {
         return true;
      }
      return false;
   }
}
