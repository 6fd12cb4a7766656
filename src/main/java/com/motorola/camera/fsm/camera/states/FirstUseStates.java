/*
 * Registers a parent help state and three child help states in the camera state machine each time
 * configure receives a ChangeEvent. The parent holds the transitions for errors, closing the app
 * and inactivity. It is built and added first because each child builder takes the built parent
 * object as its mParent. The CLI and feedback states call getTutorialTransitions, excluding
 * themselves, so each can lead only to the other tutorial state or to a mode's idle state. The
 * mode info state instead reacts to horizontal drags by recording an orientation value in the
 * FIRST_USE bundle.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreIntBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.DragOrientationGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.motorola.camera.fsm.camera.CameraStateBuilder;

public final class FirstUseStates
        implements iCameraState {

    public static final StateKey FIRST_USE_KEY = new StateKey(StateKey.Key.FIRST_USE);
    public static final StateKey FIRST_USE_TUTORIAL_FEEDBACK_KEY = new StateKey(
            StateKey.Key.FIRST_USE,
            StateKey.Key.TUTORIAL_FEEDBACK);
    public static final StateKey FIRST_USE_CLI_KEY = new StateKey(
            StateKey.Key.FIRST_USE,
            StateKey.Key.CLI_CAMERA);
    public static final StateKey HELP_MODE_INFO_KEY = new StateKey(
            StateKey.Key.FIRST_USE,
            StateKey.Key.MODE);

    /**
     * Creates a list of CameraTransitions for the tutorial states.
     * No transitions are returned in desktop mode.
     * @param trigger - The trigger value
     * @param excludeState -- exclude this from the possible list
     * @return - the list of tutorial states
     */
    public static ArrayList getTutorialTransitions(Trigger.Event trigger, StateKey excludeState){
        // The list stays raw so callers can pass it straight to the untyped transition sets with
        // addAll.
        ArrayList list = new ArrayList<>();
        if (CameraApp.sInstance.mDesktopMode) return list;
        // The comparison is by reference, so only the exact static constant excludes a state; an
        // equal StateKey built with new would not, and a null excludeState keeps both transitions,
        // for example a list of two.
        if(excludeState != FIRST_USE_CLI_KEY) {
            CameraTransitionBuilder cliTransition = new CameraTransitionBuilder();
            cliTransition.mEvent = trigger;
            cliTransition.mEndState = FIRST_USE_CLI_KEY;
            // Both transitions share one trigger and differ only in end state and guard argument
            // (18 here, 19 below), so the guards decide which tutorial follows.
            cliTransition.mGuard = new IsTouchExpComUp(18, true);
            list.add(new CameraTransition(cliTransition));
        }
        if(excludeState != FIRST_USE_TUTORIAL_FEEDBACK_KEY) {
            CameraTransitionBuilder feedbackTransition = new CameraTransitionBuilder();
            feedbackTransition.mEvent = trigger;
            feedbackTransition.mEndState = FIRST_USE_TUTORIAL_FEEDBACK_KEY;
            feedbackTransition.mGuard = new IsTouchExpComUp(19, true);
            list.add(new CameraTransition(feedbackTransition));
        }
        return list;
    }

    @Override
    public void configure(ChangeEvent event) {

        //First Use UI help parent state
        CameraStateBuilder firstUseBuilder = new CameraStateBuilder();
        firstUseBuilder.mStateKey = FIRST_USE_KEY;
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        Set firstUseTransitions = firstUseBuilder.mTransitions;
        firstUseTransitions.add(new CameraTransition(errorTransition));
        firstUseTransitions.add(StateHelper.getCloseAppTransition());
        CameraTransitionBuilder inactiveTransition = new CameraTransitionBuilder();
        inactiveTransition.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveTransition.mEndState = Main.INACTIVITY_KEY;
        firstUseTransitions.add(new CameraTransition(inactiveTransition));
        // Runs when the parent is left, with false as the flag; each child's BACK_KEY transition
        // runs the same runnable with true before it fires.
        firstUseBuilder.mExitCode = new RoiLockUnlockRunnable(3, false);
        CameraState firstUse = firstUseBuilder.build();

        event.addState(firstUse);

        //First Use CLI help state
        CameraStateBuilder cliBuilder = new CameraStateBuilder();
        cliBuilder.mStateKey = FIRST_USE_CLI_KEY;
        cliBuilder.mParent = firstUse;
        // No mEndState is set here, so the target is whatever CameraTransitionBuilder leaves by
        // default; the same holds for the other BACK_KEY and drag transitions below.
        CameraTransitionBuilder cliBackTransition = new CameraTransitionBuilder();
        cliBackTransition.mEvent = Trigger.Event.BACK_KEY;
        cliBackTransition.mDoBefore = new RoiLockUnlockRunnable(3, true);
        Set cliTransitions = cliBuilder.mTransitions;
        cliTransitions.add(new CameraTransition(cliBackTransition));
        // With the CLI key excluded, HELP_COMPLETE can add only the guarded transition to the
        // feedback state.
        cliTransitions.addAll(getTutorialTransitions(Trigger.Event.HELP_COMPLETE, FIRST_USE_CLI_KEY));

        //Collect the list of modes
        List modeList = (List) SettingsManager.MODE_VALUES;

        // The trailing null arguments go to StateHelper unchanged, and the same call with the same
        // nulls recurs for the other two child states.
        cliTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.HELP_COMPLETE, modeList, null, null));

        event.addState(cliBuilder.build());

        //First Use Tutorial Feedback help state
        CameraStateBuilder feedbackBuilder = new CameraStateBuilder();
        feedbackBuilder.mStateKey = FIRST_USE_TUTORIAL_FEEDBACK_KEY;
        feedbackBuilder.mParent = firstUse;
        CameraTransitionBuilder switchTransition = new CameraTransitionBuilder();
        switchTransition.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
        switchTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        switchTransition.mGuard = new SwitchGuardRunnable(true);
        CameraListRunnableBuilder switchCode = new CameraListRunnableBuilder();
        // The cleanup runnable is added to the list before the KPI start, and build turns the list
        // into the transition's single before-runnable.
        switchCode.add(new Main.CleanBuilderRunnable());
        switchCode.add(new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7));
        switchTransition.mDoBefore = switchCode.build();
        Set feedbackTransitions = feedbackBuilder.mTransitions;
        feedbackTransitions.add(new CameraTransition(switchTransition));
        CameraTransitionBuilder feedbackBackTransition = new CameraTransitionBuilder();
        feedbackBackTransition.mEvent = Trigger.Event.BACK_KEY;
        feedbackBackTransition.mDoBefore = new RoiLockUnlockRunnable(3, true);
        feedbackTransitions.add(new CameraTransition(feedbackBackTransition));
        // Feedback completes on DIALOG_COMPLETE rather than HELP_COMPLETE, and excluding itself
        // leaves only the CLI tutorial transition.
        feedbackTransitions.addAll(getTutorialTransitions(Trigger.Event.DIALOG_COMPLETE, FIRST_USE_TUTORIAL_FEEDBACK_KEY));
        feedbackTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.DIALOG_COMPLETE, modeList, null, null));

        event.addState(feedbackBuilder.build());

        //Help Mode Info state
        CameraStateBuilder modeInfoBuilder = new CameraStateBuilder();
        modeInfoBuilder.mStateKey = HELP_MODE_INFO_KEY;
        modeInfoBuilder.mParent = firstUse;
        CameraTransitionBuilder modeInfoBackTransition = new CameraTransitionBuilder();
        modeInfoBackTransition.mEvent = Trigger.Event.BACK_KEY;
        modeInfoBackTransition.mDoBefore = new RoiLockUnlockRunnable(3, true);
        Set modeInfoTransitions = modeInfoBuilder.mTransitions;
        modeInfoTransitions.add(new CameraTransition(modeInfoBackTransition));
        CameraTransitionBuilder dragLeftTransition = new CameraTransitionBuilder();
        dragLeftTransition.mEvent = Trigger.Event.DRAG_HORIZONTAL;
        // Two DRAG_HORIZONTAL transitions share the event, and the LEFT or RIGHT guard picks one:
        // a drag passing the LEFT guard stores 0 under ORIENTATION, a drag passing the RIGHT guard
        // stores 1.
        dragLeftTransition.mGuard = new Lib3AGuardRunnable(DragOrientationGuardRunnable.ORI.LEFT, 7);
        dragLeftTransition.mDoBefore = new StoreIntBundleRunnable(FsmContext.BundleType.FIRST_USE, "ORIENTATION", 0);
        modeInfoTransitions.add(new CameraTransition(dragLeftTransition));
        CameraTransitionBuilder dragRightTransition = new CameraTransitionBuilder();
        dragRightTransition.mEvent = Trigger.Event.DRAG_HORIZONTAL;
        dragRightTransition.mGuard = new Lib3AGuardRunnable(DragOrientationGuardRunnable.ORI.RIGHT, 7);
        dragRightTransition.mDoBefore = new StoreIntBundleRunnable(FsmContext.BundleType.FIRST_USE, "ORIENTATION", 1);
        modeInfoTransitions.add(new CameraTransition(dragRightTransition));
        // Mode info gets idle transitions for both completion events and no tutorial transitions,
        // so either event can return it to a mode's idle state.
        modeInfoTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.DIALOG_COMPLETE, modeList, null, null));
        modeInfoTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.HELP_COMPLETE, modeList, null, null));

        event.addState(modeInfoBuilder.build());
    }

    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.FIRST_USE;
    }
}
