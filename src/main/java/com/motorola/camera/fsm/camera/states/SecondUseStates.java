/*
 * Registers the second use states: a root state with the error, app close and inactivity exits,
 * and a CLI camera child that leaves on HELP_COMPLETE through the shared idle transitions.
 * getTutorialTransitions lets other states build a guarded transition into that child. It returns
 * nothing in desktop mode, and nothing when the caller's own state is the child.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SecondUseStates implements iCameraState {
    public static final StateKey SECOND_USE_CLI_KEY;
    public static final StateKey SECOND_USE_KEY;

    /**
     * Returns a new list each call, holding zero or one transition into SECOND_USE_CLI_KEY, fired
     * by the given event and guarded by IsTouchExpComUp(26, true).
     */
    public static ArrayList<CameraTransition> getTutorialTransitions(Trigger.Event event, StateKey stateKey) {
        ArrayList<CameraTransition> arrayList = new ArrayList<>();
        CameraApp cameraApp = CameraApp.sInstance;
        // In desktop mode no tutorial transition is offered at all, so callers get an empty list.
        if (cameraApp.mDesktopMode) {
            return arrayList;
        }
        StateKey stateKey2 = SECOND_USE_CLI_KEY;
        // Compared by reference: only the SECOND_USE_CLI_KEY instance itself is excluded, which
        // keeps the child from getting a transition to itself. A separate but equal StateKey would
        // still get one.
        if (stateKey != stateKey2) {
            CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
            transitionBuilder.mEvent = event;
            transitionBuilder.mEndState = stateKey2;
            transitionBuilder.mGuard = new IsTouchExpComUp(26, true);
            arrayList.add(new CameraTransition(transitionBuilder));
        }
        return arrayList;
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.SECOND_USE;
    }

    static {
        StateKey.Key key = StateKey.Key.SECOND_USE;
        SECOND_USE_KEY = new StateKey(key);
        SECOND_USE_CLI_KEY = new StateKey(key, StateKey.Key.CLI_CAMERA);
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final void configure(ChangeEvent changeEvent) {
        // Root state with the exits shared by its child; it has no back key transition.
        CameraStateBuilder rootBuilder = new CameraStateBuilder();
        rootBuilder.mStateKey = SECOND_USE_KEY;
        CameraTransitionBuilder errorBuilder = new CameraTransitionBuilder();
        errorBuilder.mEvent = Trigger.Event.ERROR;
        errorBuilder.mEndState = ErrorState.ERROR_KEY;
        errorBuilder.mDoBefore = new SceneLockRunnable(20);
        Set rootTransitions = rootBuilder.mTransitions;
        rootTransitions.add(new CameraTransition(errorBuilder));
        rootTransitions.add(StateHelper.getCloseAppTransition());
        CameraTransitionBuilder inactiveBuilder = new CameraTransitionBuilder();
        inactiveBuilder.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveBuilder.mEndState = Main.INACTIVITY_KEY;
        rootTransitions.add(new CameraTransition(inactiveBuilder));
        CameraState build = rootBuilder.build();
        changeEvent.addState(build);
        CameraStateBuilder cliBuilder = new CameraStateBuilder();
        cliBuilder.mStateKey = SECOND_USE_CLI_KEY;
        // The child must be built after the root, since mParent takes the built root state.
        cliBuilder.mParent = build;
        // Idle transitions for HELP_COMPLETE are built over SettingsManager.MODE_VALUES, with null
        // for the last two arguments.
        ArrayList idleTransitions = StateHelper.getIdleTransitions(Trigger.Event.HELP_COMPLETE, (List) SettingsManager.MODE_VALUES, null, null);
        cliBuilder.mTransitions.addAll(idleTransitions);
        changeEvent.addState(cliBuilder.build());
    }
}
