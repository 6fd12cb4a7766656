/*
 * Registers the online help states with the state machine: a root state that holds the error, app
 * close, inactivity and back key exits, plus four child states (open, opened, back and closed)
 * that point to it as their parent. The root must be built and added first, since each child
 * stores the built root CameraState as mParent. Closing help leads through the closed state, or
 * straight from the open state, to either the mode UI or the mode menu edit state. The choice
 * depends on which history guard passes, and the session key "ONLINE_HELP_FROM_TYPE" is cleared on
 * the way out.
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
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleKeyRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.HistoryGuardRunnable;

import java.util.LinkedHashSet;

/**
 * Keys are created once in the static block, so every use refers to the same StateKey instances.
 */
public final class OnlineHelpStates implements iCameraState {
    public static final StateKey ONLINE_HELP_BACK_KEY;
    public static final StateKey ONLINE_HELP_CLOSED_KEY;
    public static final StateKey ONLINE_HELP_KEY;
    public static final StateKey ONLINE_HELP_OPENED_KEY;
    public static final StateKey ONLINE_HELP_OPEN_KEY;

    static {
        // The root key holds only ONLINE_HELP; each child key pairs that same Key with its own
        // sub-key, which ties the five states together as one group.
        StateKey.Key key = StateKey.Key.ONLINE_HELP;
        ONLINE_HELP_KEY = new StateKey(key);
        StateKey.Key key2 = StateKey.Key.OPEN;
        ONLINE_HELP_OPEN_KEY = new StateKey(key, key2);
        StateKey.Key key3 = StateKey.Key.OPENED;
        ONLINE_HELP_OPENED_KEY = new StateKey(key, key3);
        StateKey.Key key4 = StateKey.Key.CLOSED;
        ONLINE_HELP_CLOSED_KEY = new StateKey(key, key4);
        ONLINE_HELP_BACK_KEY = new StateKey(key, StateKey.Key.BACK);
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.ONLINE_HELP;
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final void configure(ChangeEvent changeEvent) {
        // The root state carries the shared exits; the back key moves into the back child instead
        // of leaving help.
        CameraStateBuilder rootBuilder = new CameraStateBuilder();
        rootBuilder.mStateKey = ONLINE_HELP_KEY;
        CameraTransitionBuilder errorBuilder = new CameraTransitionBuilder();
        errorBuilder.mEvent = Trigger.Event.ERROR;
        errorBuilder.mEndState = ErrorState.ERROR_KEY;
        errorBuilder.mDoBefore = new SceneLockRunnable(20);
        LinkedHashSet rootTransitions = rootBuilder.mTransitions;
        rootTransitions.add(new CameraTransition(errorBuilder));
        rootTransitions.add(StateHelper.getCloseAppTransition());
        CameraTransitionBuilder inactiveBuilder = new CameraTransitionBuilder();
        inactiveBuilder.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveBuilder.mEndState = Main.INACTIVITY_KEY;
        rootTransitions.add(new CameraTransition(inactiveBuilder));
        CameraTransitionBuilder backKeyBuilder = new CameraTransitionBuilder();
        backKeyBuilder.mEvent = Trigger.Event.BACK_KEY;
        // The same key is reused below as the back state's own key, so this transition and that
        // state are always kept in step.
        StateKey stateKey = ONLINE_HELP_BACK_KEY;
        backKeyBuilder.mEndState = stateKey;
        rootTransitions.add(new CameraTransition(backKeyBuilder));
        // Built here because the child builders below need this CameraState object as their
        // mParent.
        CameraState build = rootBuilder.build();
        changeEvent.addState(build);

        // From open, help can finish opening, or it can be left before it ever reaches opened. The
        // two early exits clear "ONLINE_HELP_FROM_TYPE" in mDoAfter themselves, because they skip
        // the closed state whose exit code would otherwise clear it.
        CameraStateBuilder openBuilder = new CameraStateBuilder();
        openBuilder.mStateKey = ONLINE_HELP_OPEN_KEY;
        openBuilder.mParent = build;
        CameraTransitionBuilder openFinishedBuilder = new CameraTransitionBuilder();
        openFinishedBuilder.mEvent = Trigger.Event.ONLINE_HELP_OPEN_FINISHED;
        StateKey stateKey2 = ONLINE_HELP_OPENED_KEY;
        openFinishedBuilder.mEndState = stateKey2;
        LinkedHashSet openTransitions = openBuilder.mTransitions;
        openTransitions.add(new CameraTransition(openFinishedBuilder));
        CameraTransitionBuilder openCloseBuilder = new CameraTransitionBuilder();
        openCloseBuilder.mEvent = Trigger.Event.ONLINE_HELP_CLOSE;
        StateKey stateKey5 = CameraModeSwitch.MODE_SHOW_UI_KEY;
        openCloseBuilder.mEndState = stateKey5;
        // The guard takes the history name "ONLINE_HELP_FROM_MODE" with 2, and the AUTO_ADVANCE
        // transition below takes "ONLINE_HELP_FROM_MODE_EDIT" with 2; each leads to a different
        // mode state.
        openCloseBuilder.mGuard = new HistoryGuardRunnable("ONLINE_HELP_FROM_MODE", 2);
        openCloseBuilder.mDoAfter = new ClearBundleKeyRunnable(FsmContext.BundleType.SESSION, "ONLINE_HELP_FROM_TYPE", 0);
        openTransitions.add(new CameraTransition(openCloseBuilder));
        CameraTransitionBuilder openAdvanceBuilder = new CameraTransitionBuilder();
        openAdvanceBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        StateKey stateKey4 = CameraModeSwitch.MODE_MENU_EDIT;
        openAdvanceBuilder.mEndState = stateKey4;
        openAdvanceBuilder.mGuard = new HistoryGuardRunnable("ONLINE_HELP_FROM_MODE_EDIT", 2);
        openAdvanceBuilder.mDoAfter = new ClearBundleKeyRunnable(FsmContext.BundleType.SESSION, "ONLINE_HELP_FROM_TYPE", 0);
        openTransitions.add(new CameraTransition(openAdvanceBuilder));
        changeEvent.addState(openBuilder.build());

        CameraStateBuilder openedBuilder = new CameraStateBuilder();
        // stateKey2 is ONLINE_HELP_OPENED_KEY, the same target as the open-finished transition
        // above.
        openedBuilder.mStateKey = stateKey2;
        openedBuilder.mParent = build;
        CameraTransitionBuilder openedCloseBuilder = new CameraTransitionBuilder();
        openedCloseBuilder.mEvent = Trigger.Event.ONLINE_HELP_CLOSE;
        StateKey stateKey3 = ONLINE_HELP_CLOSED_KEY;
        openedCloseBuilder.mEndState = stateKey3;
        LinkedHashSet openedTransitions = openedBuilder.mTransitions;
        openedTransitions.add(new CameraTransition(openedCloseBuilder));
        // Transition without a target state
        CameraTransitionBuilder readingBuilder = new CameraTransitionBuilder();
        readingBuilder.mEvent = Trigger.Event.ONLINE_HELP_READING;
        openedTransitions.add(new CameraTransition(readingBuilder));
        changeEvent.addState(openedBuilder.build());

        // Back is entered from any help state through the root's BACK_KEY transition. Closing from
        // here goes to closed, while BACK_COMPLETE returns to opened.
        CameraStateBuilder backBuilder = new CameraStateBuilder();
        backBuilder.mStateKey = stateKey;
        backBuilder.mParent = build;
        CameraTransitionBuilder backCloseBuilder = new CameraTransitionBuilder();
        backCloseBuilder.mEvent = Trigger.Event.ONLINE_HELP_CLOSE;
        backCloseBuilder.mEndState = stateKey3;
        LinkedHashSet backTransitions = backBuilder.mTransitions;
        backTransitions.add(new CameraTransition(backCloseBuilder));
        CameraTransitionBuilder backCompleteBuilder = new CameraTransitionBuilder();
        backCompleteBuilder.mEvent = Trigger.Event.ONLINE_HELP_BACK_COMPLETE;
        backCompleteBuilder.mEndState = stateKey2;
        backTransitions.add(new CameraTransition(backCompleteBuilder));
        changeEvent.addState(backBuilder.build());

        // Closed waits for AUTO_ADVANCE and picks its target by history guard, like the open
        // state's early exits.
        CameraStateBuilder closedBuilder = new CameraStateBuilder();
        closedBuilder.mStateKey = stateKey3;
        closedBuilder.mParent = build;
        closedBuilder.mAlwaysRunCode = new Main.CleanBuilderRunnable();
        // As exit code, the key is cleared whichever AUTO_ADVANCE transition leaves this state.
        closedBuilder.mExitCode = new ClearBundleKeyRunnable(FsmContext.BundleType.SESSION, "ONLINE_HELP_FROM_TYPE", 0);
        CameraTransitionBuilder closedToModeBuilder = new CameraTransitionBuilder();
        closedToModeBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        closedToModeBuilder.mEndState = stateKey5;
        closedToModeBuilder.mGuard = new HistoryGuardRunnable("ONLINE_HELP_FROM_MODE", 2);
        LinkedHashSet closedTransitions = closedBuilder.mTransitions;
        // LinkedHashSet keeps insertion order, so the mode UI transition sits ahead of the menu
        // edit one in this set.
        closedTransitions.add(new CameraTransition(closedToModeBuilder));
        CameraTransitionBuilder closedToEditBuilder = new CameraTransitionBuilder();
        closedToEditBuilder.mEvent = Trigger.Event.AUTO_ADVANCE;
        closedToEditBuilder.mEndState = stateKey4;
        closedToEditBuilder.mGuard = new HistoryGuardRunnable("ONLINE_HELP_FROM_MODE_EDIT", 2);
        closedTransitions.add(new CameraTransition(closedToEditBuilder));
        changeEvent.addState(closedBuilder.build());
    }
}
