/*
 * Guard that passes when the constructor flag equals whether panorama focus is auto on the rear
 * camera for the context's display.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.panorama.PanoHelper;

public final class PanoFocusGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mIsAuto;

    public PanoFocusGuardRunnable(boolean isAuto) {
        mIsAuto = isAuto;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        // A front camera counts as not auto, so it passes only when mIsAuto is false.
        return (mIsAuto == (PanoHelper.isFocusModeAuto() &&
                PanoHelper.isRearCamera(((FsmContext) context).isCliDisplay())));
    }
}
