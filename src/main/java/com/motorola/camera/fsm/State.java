/*
 * Defines a state node of a hierarchical state machine that is built once and then only read. The
 * constructor indexes the given transitions by their event into lists, keeping their iteration
 * order, so several transitions can answer one event. It also derives a colon-joined qualified
 * name and a root-first chain of states from the parent's own name and chain, so a parent must be
 * constructed before its children. The entry, exit, exit-after-change and always-run callbacks are
 * only stored here.
 */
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

public abstract class State {
    public final Object mStateKey;
    public final boolean mAutoTransitionState;
    /**
     * Maps each event to a list of transitions in the order the set yielded them; an event with no
     * transition has no key.
     */
    public final HashMap mTransitions;
    public final CameraRunnable mEntryCode;
    public final CameraRunnable mExitCode;
    public final CameraRunnable mExitAfterFireChange;
    public final CameraRunnable mAlwaysRunCode;
    public final State mParent;
    public final String mQualifiedName;
    /**
     * Lists the ancestors from the root down, ending with this state; a root holds only itself.
     */
    public final State[] mHierarchy;

    public State(StateKey stateKey, CameraRunnable entryCode, CameraRunnable exitCode, CameraRunnable exitAfterFireChange, CameraRunnable alwaysRunCode, State parent, LinkedHashSet transitions, boolean autoTransitionState) {
        if (stateKey == null) {
            throw new RuntimeException("stateKey must not be null");
        }
        this.mStateKey = stateKey;
        this.mAutoTransitionState = autoTransitionState;
        this.mTransitions = new HashMap();
        Iterator it = transitions.iterator();
        while (it.hasNext()) {
            CameraTransition transition = (CameraTransition) it.next();
            HashMap hashMap = this.mTransitions;
            // A second transition for the same event is appended to the existing list instead of
            // replacing it.
            if (hashMap.containsKey(transition.mEvent)) {
                List list = (List) hashMap.get(transition.mEvent);
                Objects.requireNonNull(list);
                list.add(transition);
            } else {
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(transition);
                hashMap.put(transition.mEvent, arrayList);
            }
        }
        this.mEntryCode = entryCode;
        this.mExitCode = exitCode;
        this.mExitAfterFireChange = exitAfterFireChange;
        this.mAlwaysRunCode = alwaysRunCode;
        this.mParent = parent;
        if (parent == null) {
            this.mQualifiedName = this.mStateKey.toString();
            this.mHierarchy = new State[]{this};
            return;
        }
        // For example, a root parent whose qualified name is "A" and a key printing as "B" give
        // "A:B" and the chain [A, B].
        this.mQualifiedName = parent.mQualifiedName + ":" + this.mStateKey;
        State[] parentHierarchy = parent.mHierarchy;
        State[] hierarchy = new State[parentHierarchy.length + 1];
        this.mHierarchy = hierarchy;
        System.arraycopy(parentHierarchy, 0, hierarchy, 0, parentHierarchy.length);
        hierarchy[parentHierarchy.length] = this;
    }
}
