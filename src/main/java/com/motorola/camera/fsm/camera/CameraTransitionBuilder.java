/*
 * Holds the parts of one camera transition until it is built. Each setter only stores its
 * argument, so a second call keeps the last value, and nothing is checked until CameraTransition
 * reads the builder.
 */
package com.motorola.camera.fsm.camera;

import com.motorola.camera.fsm.GuardedTransitionRunnable;

/**
 * Mutable collector for one CameraTransition: the event, the state it leads to, the hooks run
 * before and after the change, a guard and whether a change event fires. States fill the fields
 * (or call the setters) and wrap the builder with build() or new CameraTransition(builder);
 * setters return nothing, so calls are not chained.
 */
public final class CameraTransitionBuilder {
    /** Guard; null means the transition always passes. */
    public GuardedTransitionRunnable mGuard;
    /** Event that fires the transition. */
    public Trigger.Event mEvent;
    /** State the transition ends in; left null, the transition stays in the current state. */
    public StateKey mEndState;
    /** Runs before the state changes. */
    public CameraRunnable mDoBefore;
    /** Runs after the state changes. */
    public CameraRunnable mDoAfter;
    /**
     * Whether taking the transition fires a change event; states clear it for transitions that
     * only run their hooks.
     */
    public boolean mFireChangeEvent = true;

    public final void event(Trigger.Event event) {
        this.mEvent = event;
    }

    public final void to(StateKey stateKey) {
        this.mEndState = stateKey;
    }

    public final void guard(GuardedTransitionRunnable guard) {
        this.mGuard = guard;
    }

    public final void doBefore(CameraRunnable cameraRunnable) {
        this.mDoBefore = cameraRunnable;
    }

    public final void doAfter(CameraRunnable cameraRunnable) {
        this.mDoAfter = cameraRunnable;
    }

    /**
     * The field initializer already sets this to true, so only transitions that must not fire a
     * change event need this call with false.
     */
    public final void fireChangeEvent(boolean fireChangeEvent) {
        this.mFireChangeEvent = fireChangeEvent;
    }

    /**
     * Each call creates a new CameraTransition from this builder, with mFireChangeEvent true
     * unless fireChangeEvent(false) was called.
     */
    public final CameraTransition build() {
        return new CameraTransition(this);
    }
}
