/*
 * Describes one state-machine transition: the triggering event, the target state, callbacks to run
 * before and after it, a guard, and whether a change event fires.
 */
package com.motorola.camera.fsm;

public class Transition<E, S, C> {
    public final E mEvent;
    public final S mEndState;
    public final FsmRunnable<S, C> mDoBefore;
    public final FsmRunnable<S, C> mDoAfter;
    public final boolean mFireChangeEvent;

    public final GuardedTransitionRunnable mGuard;

    public S mStartState;

    public Transition(final E event, final S endState, final FsmRunnable<S, C> doBefore, final FsmRunnable<S, C> doAfter,
                      final GuardedTransitionRunnable guard, final boolean fireChangeEvent) {
        mEvent = event;
        // The start state is the only mutable field and starts null, so it must be assigned after
        // construction.
        mStartState = null;
        mEndState = endState;
        mDoBefore = doBefore;
        mDoAfter = doAfter;
        mGuard = guard;
        mFireChangeEvent = fireChangeEvent;
    }
}
