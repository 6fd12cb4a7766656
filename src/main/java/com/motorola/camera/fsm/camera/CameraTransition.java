/*
 * Holds one transition copied from its builder: the event that triggers it, the target state key,
 * the guard, the callbacks run before and after, and whether a change event fires.
 */
package com.motorola.camera.fsm.camera;

import com.motorola.camera.fsm.GuardedTransitionRunnable;

public final class CameraTransition {
    public final boolean mFireChangeEvent;
    public final GuardedTransitionRunnable mGuard;
    public final Object mEvent;
    public final Object mEndState;
    public final CameraRunnable mDoBefore;
    public final CameraRunnable mDoAfter;

    public CameraTransition(CameraTransitionBuilder builder) {
        // The builder's event is wrapped in a new Trigger, and that Trigger is the key State uses
        // to group transitions by event.
        Trigger trigger = new Trigger(builder.mEvent);
        StateKey stateKey = builder.mEndState;
        CameraRunnable doBefore = builder.mDoBefore;
        CameraRunnable doAfter = builder.mDoAfter;
        GuardedTransitionRunnable guardedTransitionRunnable = builder.mGuard;
        boolean fireChangeEvent = builder.mFireChangeEvent;
        this.mEvent = trigger;
        this.mEndState = stateKey;
        this.mDoBefore = doBefore;
        this.mDoAfter = doAfter;
        this.mGuard = guardedTransitionRunnable;
        this.mFireChangeEvent = fireChangeEvent;
    }

    public static CameraTransitionBuilder builder() {
        return new CameraTransitionBuilder();
    }
}
