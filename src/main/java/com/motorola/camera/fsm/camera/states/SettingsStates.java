/*
 * Registers a settings state in the camera state machine, plus an open state nested beneath it,
 * and builds the transition other states use to enter that open state. The settings parent holds
 * the shared transitions: errors go to the error state, the StateHelper close-app transitions
 * apply, and open-camera or back events go to the history state. The parent must be built and
 * added first, because the open state's builder takes the built parent object. The entry
 * transition records the caller's state key in the history bundle before entering.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey.Key;
import com.motorola.camera.fsm.camera.Trigger.Event;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;

import java.util.LinkedHashSet;

public final class SettingsStates implements iCameraState {
    public static final StateKey SETTINGS_KEY = new StateKey(Key.SETTINGS);
    public static final StateKey SETTINGS_OPEN_KEY = new StateKey(Key.SETTINGS, Key.OPEN);

    @Override
    public void configure(ChangeEvent fsm) {
        CameraStateBuilder settingsBuilder = new CameraStateBuilder();
        settingsBuilder.mStateKey = SETTINGS_KEY;
        // Leaving the settings state clears the settings bundle.
        settingsBuilder.mExitCode = new ClearBundleRunnable(BundleType.SETTINGS);

        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        // Before moving to the error state, the transition runs a scene-lock runnable built with
        // the argument 20.
        errorTransition.mDoBefore = new SceneLockRunnable(20);

        LinkedHashSet<CameraTransition> transitions = settingsBuilder.mTransitions;
        transitions.add(new CameraTransition(errorTransition));
        // Close-app transitions come from StateHelper, so settings handles them the same way as
        // the other states that use that helper.
        transitions.addAll(StateHelper.getCloseAppTransitions());

        // Opening the camera and pressing back both return to the previous state
        CameraTransitionBuilder openCameraTransition = new CameraTransitionBuilder();
        openCameraTransition.mEvent = Event.OPEN_CAMERA;
        openCameraTransition.mEndState = HistoryState.HISTORY_KEY;
        transitions.add(new CameraTransition(openCameraTransition));

        CameraTransitionBuilder backTransition = new CameraTransitionBuilder();
        backTransition.mEvent = Event.BACK_KEY;
        backTransition.mEndState = HistoryState.HISTORY_KEY;
        transitions.add(new CameraTransition(backTransition));

        CameraState settings = settingsBuilder.build();

        fsm.addState(settings);

        CameraStateBuilder openBuilder = new CameraStateBuilder();
        openBuilder.mStateKey = SETTINGS_OPEN_KEY;
        // Linking the parent puts the open state under settings, the state that owns the error,
        // close-app and history transitions.
        openBuilder.mParent = settings;
        CameraRunnable[] runnables = {
                new StoreFocusRunnable(BundleType.SETTINGS, 2),
                new Zoom.SetZoomStartRunnable(),
                new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA3) null)};
        // Wraps the focus-store and zoom-start runnables in one CameraListRunnable, which is set
        // as the open state's always-run code.
        openBuilder.mAlwaysRunCode = new CameraListRunnable(runnables);
        CameraState open = openBuilder.build();
        fsm.addState(open);
    }

    /**
     * The caller passes its own key as back. Its string form is stored in the history bundle under
     * HISTORY_STATE, and the focus is stored in the settings bundle, before the
     * SETTINGS_LIST_OPENED event reaches the open state.
     */
    public static CameraTransition getEntryTransition(StateKey back) {
        CameraTransitionBuilder entryTransition = new CameraTransitionBuilder();
        entryTransition.mEvent = Event.SETTINGS_LIST_OPENED;
        entryTransition.mEndState = SETTINGS_OPEN_KEY;
        CameraListRunnableBuilder code = new CameraListRunnableBuilder();
        code.add(new StoreFocusRunnable(BundleType.SETTINGS, 2));
        code.add(new StoreStringBundleRunnable(BundleType.HISTORY, "HISTORY_STATE", back.toString(), 0));
        entryTransition.mDoBefore = code.build();
        return new CameraTransition(entryTransition);
    }

    @Override
    public Key getDelayKey() {
        // Reports the SETTINGS key as this state group's delay key.
        return Key.SETTINGS;
    }
}
