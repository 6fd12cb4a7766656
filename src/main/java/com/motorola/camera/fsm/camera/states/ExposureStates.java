/*
 * Builds the exposure-compensation group: a parent state that handles errors and closing, and two
 * children that take it as parent, a set state and a wait state. Entry comes through
 * getEntryTransition, which saves the calling state in the HISTORY bundle and focus data in the
 * EXP_COMP bundle; the parent's exit code clears the EXP_COMP bundle. The set state applies
 * compensation on entry and on each EXP_COMP_SET, and moves to the wait state on
 * EXP_COMP_COMPLETE. The wait state goes back to set on EXP_COMP, or to the history state on
 * EXP_COMP_EXIT.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ExpCompSetRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;

/** States for exposure compensation */
public final class ExposureStates implements iCameraState {
    /** Keys for the exposure compensation states */
    public static final StateKey EXP_COMP_KEY = new StateKey(StateKey.Key.EXP_COMP);
    public static final StateKey EXP_COMP_SET_KEY = new StateKey(StateKey.Key.EXP_COMP, StateKey.Key.SET);
    public static final StateKey EXP_COMP_WAIT_KEY = new StateKey(StateKey.Key.EXP_COMP, StateKey.Key.WAIT);

    /** Transition into exposure compensation that remembers the given state to return to */
    public static CameraTransition getEntryTransition(StateKey state) {
        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP;
        transition.mEndState = EXP_COMP_SET_KEY;
        CameraListRunnableBuilder runnables = new CameraListRunnableBuilder();
        // The caller's key is saved as a string under HISTORY_STATE, and focus data goes into the
        // EXP_COMP bundle, before the set state is entered.
        runnables.add(new StoreStringBundleRunnable(
                FsmContext.BundleType.HISTORY,
                "HISTORY_STATE",
                state.toString(), 0));
        runnables.add(new StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2));
        transition.mDoBefore = runnables.build();
        transition.mGuard = new Main.CtaPermissionCheckRunnable(23);
        return new CameraTransition(transition);
    }

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.EXP_COMP;
    }

    @Override
    public final void configure(ChangeEvent event) {
        CameraStateBuilder exposureCompBuilder = new CameraStateBuilder();
        exposureCompBuilder.mStateKey = EXP_COMP_KEY;
        // The exit code on the parent clears the EXP_COMP bundle.
        exposureCompBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.EXP_COMP);

        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.ERROR;
        transition.mEndState = ErrorState.ERROR_KEY;
        transition.mDoBefore = new SceneLockRunnable(20);
        exposureCompBuilder.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.CLOSE_APP;
        transition.mEndState = VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY;
        // There are two CLOSE_APP transitions. This guarded one comes first and routes to the
        // video stop-configuration state with CLOSE_ON_STOP set in the VIDEO bundle; the unguarded
        // one after it goes straight to the close state.
        transition.mGuard = new Zoom.DragEnableGuardRunnable(18, true);
        transition.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.VIDEO,
                "CLOSE_ON_STOP", true);
        exposureCompBuilder.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.CLOSE_APP;
        transition.mEndState = Main.CLOSE_KEY;
        exposureCompBuilder.mTransitions.add(new CameraTransition(transition));

        exposureCompBuilder.mTransitions.add(VideoStates.getSuperSlowMotionStopCaptureTransition());
        exposureCompBuilder.mTransitions.add(StateHelper.getCloseAppTransition());
        // The parent is built and added before its children, which take the built CameraState as
        // mParent.
        CameraState exposureComp = exposureCompBuilder.build();
        event.addState(exposureComp);

        CameraStateBuilder expCompSet = new CameraStateBuilder();
        expCompSet.mStateKey = EXP_COMP_SET_KEY;
        expCompSet.mParent = exposureComp;
        // ExpCompSetRunnable runs on every entry, and again on each EXP_COMP_SET through the
        // transition below.
        expCompSet.mAlwaysRunCode = new ExpCompSetRunnable();

        transition = new CameraTransitionBuilder();
        // EXP_COMP and EXP_COMP_EXIT have no end state here, so in the set state they only store
        // fresh focus data; EXP_COMP_EXIT leads to the history state only from the wait state.
        transition.mEvent = Trigger.Event.EXP_COMP;
        transition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2);
        expCompSet.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP_EXIT;
        transition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2);
        expCompSet.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP_SET;
        transition.mDoBefore = new ExpCompSetRunnable();
        expCompSet.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP_COMPLETE;
        transition.mEndState = EXP_COMP_WAIT_KEY;
        expCompSet.mTransitions.add(new CameraTransition(transition));

        // The overlap transitions from RoiStates are added to the set state only.
        expCompSet.mTransitions.addAll(RoiStates.getRoiOverlapTransitions());
        event.addState(expCompSet.build());

        CameraStateBuilder expCompWait = new CameraStateBuilder();
        expCompWait.mStateKey = EXP_COMP_WAIT_KEY;
        expCompWait.mParent = exposureComp;
        // Entering the wait state runs SceneLockRunnable, with a different argument from the one
        // on the error route.
        expCompWait.mAlwaysRunCode = new SceneLockRunnable(11);

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP;
        // A new EXP_COMP returns to the set state and stores focus data on the way, so
        // compensation can be adjusted again.
        transition.mEndState = EXP_COMP_SET_KEY;
        transition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2);
        expCompWait.mTransitions.add(new CameraTransition(transition));

        transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.EXP_COMP_EXIT;
        // Only this state routes EXP_COMP_EXIT to the history state.
        transition.mEndState = HistoryState.HISTORY_KEY;
        expCompWait.mTransitions.add(new CameraTransition(transition));

        event.addState(expCompWait.build());
    }
}
