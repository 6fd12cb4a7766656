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
    public GuardedTransitionRunnable zaa;
    /** Event that fires the transition. */
    public Trigger.Event zab;
    /** State the transition ends in; left null, the transition stays in the current state. */
    public StateKey zac;
    /** Runs before the state changes. */
    public CameraRunnable zad;
    /** Runs after the state changes. */
    public CameraRunnable zae;
    /**
     * Whether taking the transition fires a change event; states clear it for transitions that
     * only run their hooks.
     */
    public boolean zaf = true;

    public final void event(Trigger.Event event) {
        this.zab = event;
    }

    public final void to(StateKey stateKey) {
        this.zac = stateKey;
    }

    public final void guard(GuardedTransitionRunnable guard) {
        this.zaa = guard;
    }

    public final void doBefore(CameraRunnable cameraRunnable) {
        this.zad = cameraRunnable;
    }

    public final void doAfter(CameraRunnable cameraRunnable) {
        this.zae = cameraRunnable;
    }

    public final void fireChangeEvent(boolean fireChangeEvent) {
        this.zaf = fireChangeEvent;
    }

    public final CameraTransition build() {
        return new CameraTransition(this);
    }
}
