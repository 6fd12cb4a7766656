/*
 * Defines the bokeh part of the camera state machine as a parent state and two children that loop
 * until bokeh finishes. BOKEH_SET runs SetRepeatingRequestRunnable and, while waiting for
 * SET_REPEATING_COMPLETE, records incoming bokeh events as BOKEH_SET or BOKEH_DONE flags in the
 * BOKEH bundle. BOKEH_DRAG then reads those flags on AUTO_ADVANCE to either re-enter BOKEH_SET or
 * return through HistoryState.HISTORY_KEY, and it also handles new bokeh events directly. The
 * parent holds the error and close-app transitions and runs ClearBundleRunnable on the BOKEH
 * bundle as its exit code.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;

/**
 * This class implements the BokehStates state.
 */
public final class BokehStates implements iCameraState {
    public static final StateKey BOKEH_KEY =
            new StateKey(StateKey.Key.BOKEH);
    public static final StateKey BOKEH_SET_KEY =
            new StateKey(StateKey.Key.BOKEH, StateKey.Key.SET);
    public static final StateKey BOKEH_DRAG_KEY =
            new StateKey(StateKey.Key.BOKEH, StateKey.Key.DRAG);

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.BOKEH;
    }

    @Override
    public final void configure(ChangeEvent event) {
        CameraStateBuilder builder = new CameraStateBuilder();

        builder.mStateKey = BOKEH_KEY;
        // The exit code targets the BOKEH bundle, which is where the child states keep BOKEH_SET
        // and BOKEH_DONE.
        builder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.BOKEH);
        addCommonTransitions(builder);
        CameraState bokeh = builder.build();
        event.addState(bokeh);

        // Set the repeating request, then move on to the drag state
        builder = new CameraStateBuilder();
        builder.mStateKey = BOKEH_SET_KEY;
        builder.mParent = bokeh;
        // This state's mAlwaysRunCode is SetRepeatingRequestRunnable, and BOKEH_DRAG sends the
        // machine back here whenever a newer bokeh change is pending.
        builder.mAlwaysRunCode = new SetRepeatingRequestRunnable();
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        transitionBuilder.mEndState = BOKEH_DRAG_KEY;
        CameraTransition transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        // Bokeh events arriving while the request is being set are only recorded
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.BOKEH_DRAG;
        // mFireChangeEvent is false and no end state is set, so the recorded effect of a drag or
        // update during the pending request is BOKEH_SET set to true; three drags in a row leave
        // the same single true flag.
        transitionBuilder.mFireChangeEvent = false;
        transitionBuilder.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_SET",
                true);
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.BOKEH_UPDATE;
        transitionBuilder.mFireChangeEvent = false;
        transitionBuilder.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_SET",
                true);
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.BOKEH_COMPLETE;
        transitionBuilder.mFireChangeEvent = false;
        // Completion is kept separately as BOKEH_DONE so that BOKEH_DRAG can tell a finished
        // gesture from a pending change.
        transitionBuilder.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_DONE",
                true);
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        event.addState(builder.build());

        // Decides where to go once the repeating request has been set
        builder = new CameraStateBuilder();
        builder.mStateKey = BOKEH_DRAG_KEY;
        builder.mParent = bokeh;
        // Marked as an auto-transition state with AUTO_ADVANCE transitions; the two guarded ones
        // read the flags recorded while BOKEH_SET was waiting.
        builder.mAutoTransitionState = true;
        // A change was recorded meanwhile: clear the flag and set the request again
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        transitionBuilder.mEndState = BOKEH_SET_KEY;
        transitionBuilder.mGuard = new BooleanBundleGuardRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_SET", true, false);
        // Resetting BOKEH_SET to false before re-entering BOKEH_SET means the next pass through
        // this state loops back only if another change arrives during the new request.
        transitionBuilder.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_SET",
                false);
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        // Bokeh is done, return to the previous state
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        transitionBuilder.mEndState = HistoryState.HISTORY_KEY;
        transitionBuilder.mGuard = new BooleanBundleGuardRunnable(
                FsmContext.BundleType.BOKEH,
                "BOKEH_DONE", true, false);
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        transitionBuilder = new CameraTransitionBuilder();
        // Events that arrive while in BOKEH_DRAG itself move straight to BOKEH_SET or to the
        // history state, with no flag stored.
        transitionBuilder.mEvent = Trigger.Event.BOKEH_DRAG;
        transitionBuilder.mEndState = BOKEH_SET_KEY;
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.BOKEH_UPDATE;
        transitionBuilder.mEndState = BOKEH_SET_KEY;
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.BOKEH_COMPLETE;
        transitionBuilder.mEndState = HistoryState.HISTORY_KEY;
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        event.addState(builder.build());
    }

    /**
     * Add common transitions to the passed builder
     *
     * @param builder a builder for the parent bokeh state
     */
    private static void addCommonTransitions(final CameraStateBuilder builder) {
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.ERROR;
        transitionBuilder.mEndState = ErrorState.ERROR_KEY;
        // Errors run SceneLockRunnable(20) before going to ErrorState.ERROR_KEY, the same pair
        // AutoFocusTrackingStates uses.
        transitionBuilder.mDoBefore = new SceneLockRunnable(20);
        CameraTransition transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        // Unlike AutoFocusTrackingStates, this parent gets only StateHelper's close-app
        // transition, with no guarded video stop path and no control panel transitions.
        transition = StateHelper.getCloseAppTransition();
        builder.mTransitions.add(transition);
    }
}
