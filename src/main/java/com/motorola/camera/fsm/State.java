package com.motorola.camera.fsm;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.StateKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * A node in a hierarchical state machine: holds its outgoing transitions grouped by event, its
 * entry/exit/always hooks, and its chain of ancestors.
 */
public abstract class State {
    public final Object mStateKey;
    public final boolean mAutoTransitionState;
    public final HashMap mTransitions;
    public final CameraRunnable mEntryCode;
    public final CameraRunnable mExitCode;
    public final CameraRunnable mExitAfterFireChange;
    public final CameraRunnable mAlwaysRunCode;
    public final State mParent;
    public final String mQualifiedName;
    public final State[] mHierarchy;

    public State(StateKey stateKey, CameraRunnable cameraRunnable, CameraRunnable cameraRunnable2, CameraRunnable cameraRunnable3, CameraRunnable cameraRunnable4, State state, LinkedHashSet linkedHashSet, boolean z) {
        if (stateKey == null) {
            throw new RuntimeException("stateKey must not be null");
        }
        this.mStateKey = stateKey;
        this.mAutoTransitionState = z;
        // Several transitions may share one event; they are kept in one list per event, in the
        // iteration order of the given set.
        this.mTransitions = new HashMap();
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {
            CameraTransition transition = (CameraTransition) it.next();
            Object obj = transition.mEvent;
            HashMap hashMap = this.mTransitions;
            if (hashMap.containsKey(obj)) {
                List list = (List) hashMap.get(transition.mEvent);
                Objects.requireNonNull(list);
                ((List) list).add(transition);
            } else {
                // Capacity 1 because most events map to a single transition.
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(transition);
                hashMap.put(transition.mEvent, arrayList);
            }
        }
        this.mEntryCode = cameraRunnable;
        this.mExitCode = cameraRunnable2;
        this.mExitAfterFireChange = cameraRunnable3;
        this.mAlwaysRunCode = cameraRunnable4;
        this.mParent = state;
        // A root state's hierarchy is just itself and its name is its bare key.
        if (state == null) {
            this.mQualifiedName = this.mStateKey.toString();
            this.mHierarchy = new State[]{this};
            return;
        }
        // A child's name joins the parent's qualified name with ':', e.g. parent "A" and key "B"
        // give "A:B".
        this.mQualifiedName = state.mQualifiedName + ":" + this.mStateKey;
        State[] stateArr = state.mHierarchy;
        // The hierarchy runs from root to this state; the parent must already be built, so states
        // are constructed top-down.
        State[] stateArr2 = new State[stateArr.length + 1];
        this.mHierarchy = stateArr2;
        System.arraycopy(stateArr, 0, stateArr2, 0, stateArr.length);
        stateArr2[stateArr.length] = this;
    }
}
