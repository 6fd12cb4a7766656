/*
 * Collects a state's key, callbacks, parent, auto-transition flag and transitions through setters,
 * and build() hands them all to the CameraState constructor. Transitions go into an
 * insertion-ordered set, so adding the same transition object twice keeps one entry in the order
 * it was first added.
 */
package com.motorola.camera.fsm.camera;

import com.motorola.camera.fsm.State;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class CameraStateBuilder {
    public CameraRunnable mAlwaysRunCode;
    public boolean mAutoTransitionState;
    public CameraRunnable mEntryCode;
    public CameraRunnable mExitAfterFireChange;
    public CameraRunnable mExitCode;
    public State mParent;
    public StateKey mStateKey;
    /**
     * Repeated transition() and transitions() calls accumulate, and nothing removes entries.
     */
    public final LinkedHashSet mTransitions = new LinkedHashSet();

    public final void alwaysCode(CameraRunnable cameraRunnable) {
        this.mAlwaysRunCode = cameraRunnable;
    }

    public final void autoTransition() {
        this.mAutoTransitionState = true;
    }

    public final CameraState build() {
        // Calling getClass on each transition throws NullPointerException when the set holds a
        // null, before any state is built.
        Iterator it = this.mTransitions.iterator();
        while (it.hasNext()) {
            ((CameraTransition) it.next()).getClass();
        }
        return new CameraState(this);
    }

    public final void entryCode(CameraRunnable cameraRunnable) {
        this.mEntryCode = cameraRunnable;
    }

    public final void exitAfterFireChange(CameraRunnable cameraRunnable) {
        this.mExitAfterFireChange = cameraRunnable;
    }

    public final void exitCode(CameraRunnable cameraRunnable) {
        this.mExitCode = cameraRunnable;
    }

    public final void parent(State state) {
        this.mParent = state;
    }

    public final void state(StateKey stateKey) {
        this.mStateKey = stateKey;
    }

    public final void transition(CameraTransition cameraTransition) {
        this.mTransitions.add(cameraTransition);
    }

    public final void transitions(ArrayList arrayList) {
        this.mTransitions.addAll(arrayList);
    }
}
