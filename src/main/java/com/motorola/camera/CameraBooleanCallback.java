/*
 * Kotlin one-argument callback that receives a Boolean and, only when it is true and CameraApp
 * reports no monkey user, restarts the camera's state machine and re-runs its resume
 * initialization; it returns Unit in every case.
 */
package com.motorola.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraBooleanCallback implements Function1 {
   /**
    * Picks the branch in invoke; the 0 branch and the default branch currently do identical work.
    */
   public final int classId;
   public final Camera camera;

   public CameraBooleanCallback(Camera camera, int classId) {
    this.classId = classId;
    this.camera = camera;
   }


    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a non-null Boolean, otherwise the cast or the unboxing throws
        // before any work is done.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        Unit unit = Unit.INSTANCE;
        int i = this.classId;
        Camera camera = this.camera;
        switch(i) {
            case 0:
                if (booleanValue && !CameraApp.sInstance.isUserAMonkey()) {
                    camera.restartStateMachineAndInitOnResume();
                }
                return unit;
            default:
                if (booleanValue && !CameraApp.sInstance.isUserAMonkey()) {
                    camera.restartStateMachineAndInitOnResume();
                }
                return unit;
        }
    }
}
