/*
 * Hierarchical state machine over states looked up by key: mStates maps keys to State objects,
 * mCurrentState holds the current key and mChangeListenersMap maps keys to listener sets. The
 * constructor leaves both maps null, so they must be assigned before addState or handleEvent is
 * called. handleEvent tries the current state's transitions for a trigger, then those of its
 * hierarchy, and processTransition runs the first transition whose guard passes. A transition
 * runs, in order, the before hook, exit code up to the common parent, the key switch, always-run
 * code, entry code, the after hook, change events, exit-after-fire code and any auto transition.
 */
package com.motorola.camera.fsm;

import android.util.Log;
import android.util.Pair;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.CameraFsm;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.iFsmLoader;
import com.motorola.camera.fsm.camera.states.iCameraState;
import com.motorola.camera.shared.MotSysTrace;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class Fsm {
    public final iFsmLoader mFsmLoader;
    public final Object mFsmContext;
    /**
     * State key to State; the first state added becomes current.
     */
    public HashMap mStates;
    /**
     * State key to a Set of ChangeListener; a key with no entry gets no events.
     */
    public HashMap mChangeListenersMap;
    public Object mCurrentState;
    /**
     * Trigger fed back to handleEvent when the new state has mAutoTransitionState set; it must be
     * a non-null Trigger because handleEvent reads its mEvent.
     */
    public Object mAutoTransEvent;

    public Fsm(iFsmLoader loader, FsmContext fsmContext) {
        this.mFsmContext = fsmContext;
        this.mFsmLoader = loader;
    }

    /**
     * Returns the index just past state2 in state1's hierarchy, or 0 when state2 is null or
     * absent, and the entry loops start there. Example: hierarchy [A, B, C] with B gives 2, so
     * only C is entered; null gives 0, so A, B and C are entered.
     */
    public static int findIndexOfLeastCommonParent(State state1, State state2) {
        int index = 0;

        if (state2 != null) {
            int i = 0;

            while (i < state1.mHierarchy.length) {
                if (state1.mHierarchy[i] == state2) {
                    index = i + 1;
                    break;
                }

                ++i;
            }
        }

        return index;
    }

    /**
     * A key already present keeps its first State.
     */
    public final void addState(final CameraState state) {
        Object stateKey = null;
        // Checked before the put, so only the very first state added becomes current.
        boolean initialState = mStates.size() == 0;
        if (!mStates.containsKey(state.mStateKey)) {
            mStates.put(state.mStateKey, state);
        }

        if (initialState) {
            stateKey = state.mStateKey;
            mCurrentState = stateKey;
        }

    }

    /**
     * One event object is shared by every listener of that key, and listeners are called
     * synchronously in the Set's iteration order.
     */
    public final void fireChangeEvent(Object state, ChangeEvent.Type type) {
        ChangeEvent event = new ChangeEvent(mFsmContext, state, type);
        if (mChangeListenersMap.containsKey(state)) {
            Set listeners = (Set) mChangeListenersMap.get(state);
            Objects.requireNonNull(listeners);
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                ((ChangeListener) iterator.next()).stateChanged(event);
            }
        }

    }

    /**
     * triggerKey must be a Trigger because the trace label reads it. Returns true when some
     * transition ran, either on the current state or on an entry of its hierarchy.
     */
    public final boolean handleEvent(Object triggerKey, Object bundle) {
        boolean transited;
        if (Util.STABILITY_DEBUG) {
            Log.d("Fsm", this + " event:" + triggerKey);
        }

        MotSysTrace.begin(
                new StringBuilder().append("handleEvent:").append(((Trigger) triggerKey).mEvent).toString()
        );

        State currentState = (State) mStates.get(mCurrentState);
        Objects.requireNonNull(currentState);

        if (currentState.mTransitions.containsKey(triggerKey)) {
            transited = processTransition(currentState, triggerKey, bundle);
        } else {
            transited = false;
        }

        boolean handled = transited;

        // mHierarchy is ordered outermost first, so counting down from the end tries the entries
        // nearest the state first; the loop stops at the first one whose transition runs.
        for (int i = currentState.mHierarchy.length - 1; i >= 0 && !handled; --i) {
            State state = currentState.mHierarchy[i];

            if (state.mTransitions.containsKey(triggerKey)) {
                handled = processTransition(currentState.mHierarchy[i], triggerKey, bundle);
            }
        }

        transited = handled;

        List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
        return transited;
    }

    /**
     * Transitions for the trigger are tried in list order, and only the first whose guard is
     * absent or passes runs; returns false if none pass. The list is read without a null check,
     * and handleEvent calls this only after containsKey.
     */
    public final boolean processTransition(State fromState, Object triggerKey, Object bundle) {
        List transitionList = (List)fromState.mTransitions.get(triggerKey);
        boolean transited = false;
        Iterator iterator = transitionList.iterator();

        while (iterator.hasNext()) {
            CameraTransition transition = (CameraTransition) (iterator.next());
            if (transition.mGuard == null || transition.mGuard.canTransition(mFsmContext, bundle)) {
                State currentState = (State)mStates.get(mCurrentState);
                boolean fireChangeEvent = transition.mFireChangeEvent;
                CameraRunnable afterTransition = transition.mDoAfter;
                CameraRunnable beforeTransition = transition.mDoBefore;
                Object nextStateKey = transition.mEndState;
                // A null end state is an internal transition, handled in the else branch.
                if (nextStateKey != null) {
                    State nextState = (State) mStates.get(nextStateKey);
                    if (nextState == null) {
                        // Delayed states are configured and added the first time they are needed.
                        CameraFsm loader = (CameraFsm) mFsmLoader;
                        // Removing the entry means a delayed state is configured at most once; the
                        // key is the first element of the StateKey's mKey array, and a null key
                        // finds nothing.
                        EnumMap delayStates = loader.mDelayStates;
                        StateKey.Key[] keys = ((StateKey) nextStateKey).mKey;
                        iCameraState delayedState = (iCameraState) delayStates.remove(
                                keys != null && keys.length > 0 ? keys[0] : null);
                        if (delayedState != null) {
                            // Resolves to the LoadCallback constructor, giving a role 7 builder
                            // whose Set collects the states that configure adds.
                            ChangeEvent builder = new ChangeEvent(null);
                            delayedState.configure(builder);
                            for (CameraState loadedState : (Set<CameraState>) builder.mState) {
                                loader.mCameraFsm.addState(loadedState);
                            }
                        }
                        // Looked up again because the delayed entry may be missing or may not have
                        // added this key, and the RuntimeException below reports that.
                        nextState = (State) mStates.get(nextStateKey);
                        if (nextState == null) {
                            throw new RuntimeException("Transition \"to\" state:" + nextStateKey + " hasn't been loaded!");
                        }
                    }

                    State commonParent = null;
                    int depth = 0;

                    // Walks both hierarchies from index 0 while they hold the same objects, so
                    // commonParent ends as the deepest shared ancestor, or null. Example: [Root,
                    // Preview, Idle] to [Root, Preview, Capture] gives Preview.
                    while (depth < fromState.mHierarchy.length && nextState.mHierarchy.length > depth && fromState.mHierarchy[depth] == nextState.mHierarchy[depth]) {
                        commonParent = fromState.mHierarchy[depth];
                        ++depth;
                    }

                    // A transition back to the current key skips exit, entry and exit-after-fire
                    // code, but still runs always-run code, the hooks and the change events.
                    boolean stateChanged = !nextStateKey.equals(mCurrentState);
                    if (Util.STABILITY_DEBUG) {
                        Log.d("Fsm", String.format("%s to %s", fromState.mStateKey, nextState.mStateKey));
                    }

                    // The before hook sees the old current key; the after hook sees the new one.
                    if (beforeTransition != null) {
                        beforeTransition.run(mCurrentState, mFsmContext, bundle);
                    }

                    State exitState;
                    if (stateChanged) {
                        exitState = currentState;

                        // Exit starts from the actual current state, not fromState, and climbs
                        // through parents, stopping before the common parent, or at the root when
                        // the common parent is null.
                        while(exitState != null && exitState != commonParent) {
                            if (exitState.mExitCode != null) {
                                exitState.mExitCode.run(exitState.mStateKey, mFsmContext, bundle);
                            }

                            exitState = exitState.mParent;
                        }
                    }

                    // Switched before always-run and entry code, so a handleEvent call made from
                    // that code starts from the new state.
                    mCurrentState = nextStateKey;
                    State enterState = null;
                    int state = findIndexOfLeastCommonParent(nextState, commonParent);

                    for(int index = state; index < nextState.mHierarchy.length; ++index) {
                        enterState = nextState.mHierarchy[index];
                        if (enterState.mAlwaysRunCode != null) {
                            enterState.mAlwaysRunCode.run(enterState.mStateKey, mFsmContext, bundle);
                        }
                    }

                    if (stateChanged) {
                        state = findIndexOfLeastCommonParent(nextState, commonParent);

                        for(int index = state; index < nextState.mHierarchy.length; ++index) {
                            enterState = nextState.mHierarchy[index];
                            if (enterState.mEntryCode != null) {
                                enterState.mEntryCode.run(enterState.mStateKey, mFsmContext, bundle);
                            }
                        }
                    }

                    if (afterTransition != null) {
                        afterTransition.run(mCurrentState, mFsmContext, bundle);
                    }

                    if (fireChangeEvent) {
                        // The LinkedHashSet keeps exits innermost first, then entries outermost
                        // first, and drops duplicate key/type pairs.
                        Set stateSet = new LinkedHashSet();
                        exitState = currentState;

                        while (exitState != null && exitState != commonParent) {
                            stateSet.add(new Pair(exitState.mStateKey, ChangeEvent.Type.EXITING));
                            exitState = exitState.mParent;
                        }

                        state = findIndexOfLeastCommonParent(nextState, commonParent);

                        for(int index = state; index < nextState.mHierarchy.length; ++index) {
                            enterState = nextState.mHierarchy[index];
                            stateSet.add(new Pair(enterState.mStateKey, ChangeEvent.Type.ENTERING));
                        }

                        Iterator pairIterator = stateSet.iterator();

                        while (pairIterator.hasNext()) {
                            Pair statePair = (Pair) (pairIterator.next());
                            fireChangeEvent(statePair.first, (ChangeEvent.Type)statePair.second);
                        }
                    }

                    // Runs only after listeners have been told of the exits.
                    if (stateChanged) {
                        exitState = currentState;

                        while (exitState != null && exitState != commonParent) {
                            if (exitState.mExitAfterFireChange != null) {
                                exitState.mExitAfterFireChange.run(exitState.mStateKey, mFsmContext, bundle);
                            }

                            exitState = exitState.mParent;
                        }
                    }

                    // The auto transition recurses inside this call, before this call returns
                    // true.
                    if (nextState.mAutoTransitionState) {
                        handleEvent(mAutoTransEvent, null);
                    }
                } else {
                    // Runs only the hooks and a REENTERING event for the current key; the current
                    // key does not change.
                    if (beforeTransition != null) {
                        beforeTransition.run(mCurrentState, mFsmContext, bundle);
                    }

                    if (afterTransition != null) {
                        afterTransition.run(mCurrentState, mFsmContext, bundle);
                    }
                    if (fireChangeEvent) {
                        fireChangeEvent(mCurrentState, ChangeEvent.Type.REENTERING);
                    }
                }

                transited = true;
                break;
            }
        }

        return transited;
    }

    /**
     * Identity label used in handleEvent's debug log.
     */
    @Override
    public final String toString() {
        return "<" + hashCode() + ">";
    }
}
