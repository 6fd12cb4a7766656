/*
 * Registers two smart-camera states with a ChangeEvent: a parent state and an actions-UI child
 * whose builder names the parent as mParent. Both return to a mode's idle state through
 * StateHelper.getIdleTransitions, with one guarded transition per value in
 * SettingsManager.MODE_VALUES, and several exits record a RETURN_ACTION string in the SMART_CAMERA
 * bundle. The parent's exit code clears that bundle. configure must build the parent before the
 * child, because the child builder takes the built CameraState.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.List;
import java.util.Set;

public final class SmartCameraStates implements iCameraState {
    public static final StateKey SMART_CAMERA_KEY;
    public static final StateKey SMART_CAMERA_ACTIONS_UI_KEY;

    static {
        StateKey.Key key = StateKey.Key.SMART_CAMERA;
        SMART_CAMERA_KEY = new StateKey(key);
        // The child key is built from the parent's Key plus its own, while the parent key holds
        // SMART_CAMERA alone.
        SMART_CAMERA_ACTIONS_UI_KEY = new StateKey(key, StateKey.Key.SMART_CAMERA_ACTIONS_UI);
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.SMART_CAMERA;
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final void configure(ChangeEvent changeEvent) {
        CameraStateBuilder cameraStateBuilder = new CameraStateBuilder();
        cameraStateBuilder.mStateKey = SMART_CAMERA_KEY;
        cameraStateBuilder.mTransitions.add(StateHelper.getCloseAppTransition());
        Set set = cameraStateBuilder.mTransitions;
        Trigger.Event event = Trigger.Event.EXIT_SMART_CAMERA;
        List list = SettingsManager.MODE_VALUES;
        // Each mode in the list yields its own EXIT_SMART_CAMERA transition. getIdleTransitions
        // throws for a mode it has no end state for, so configure fails if MODE_VALUES holds such
        // a value.
        set.addAll(StateHelper.getIdleTransitions(event, list, null, null));
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        transitionBuilder.mEndState = Main.INACTIVITY_KEY;
        CameraListRunnableBuilder fieldAttributes = new CameraListRunnableBuilder();
        // The timeout reason is stored as a doAfter step, so it is written after the move into the
        // inactivity state.
        fieldAttributes.add(new StoreStringBundleRunnable(FsmContext.BundleType.SMART_CAMERA, "RETURN_ACTION", AlwaysAwareData.Actions.CAMERA_TIMEOUT, 1));
        transitionBuilder.mDoAfter = fieldAttributes.build();
        cameraStateBuilder.mTransitions.add(new CameraTransition(transitionBuilder));
        // Runs on leaving the parent state and drops the SMART_CAMERA bundle that the
        // RETURN_ACTION writes fill.
        cameraStateBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.SMART_CAMERA);
        CameraState smartCameraState = cameraStateBuilder.build();
        changeEvent.addState(smartCameraState);
        CameraStateBuilder cameraStateBuilder2 = new CameraStateBuilder();
        cameraStateBuilder2.mStateKey = SMART_CAMERA_ACTIONS_UI_KEY;
        // The child's builder takes the already-built parent state. The BACK_KEY and SINGLE_TAP_UP
        // idle exits below hand one shared StoreStringBundleRunnable to every mode's transition as
        // its doAfter, recording BACK_BUTTON or TOUCH_OUTSIDE, while LAUNCH_SMART_ACTIONS_UI
        // records nothing.
        cameraStateBuilder2.mParent = smartCameraState;
        ((Set) cameraStateBuilder2.mTransitions).addAll(StateHelper.getIdleTransitions(Trigger.Event.BACK_KEY, list, null, new StoreStringBundleRunnable(FsmContext.BundleType.SMART_CAMERA, "RETURN_ACTION", AlwaysAwareData.Actions.BACK_BUTTON, 1)));
        ((Set) cameraStateBuilder2.mTransitions).addAll(StateHelper.getIdleTransitions(Trigger.Event.LAUNCH_SMART_ACTIONS_UI, list, null, null));
        ((Set) cameraStateBuilder2.mTransitions).addAll(StateHelper.getIdleTransitions(Trigger.Event.SINGLE_TAP_UP, list, null, new StoreStringBundleRunnable(FsmContext.BundleType.SMART_CAMERA, "RETURN_ACTION", AlwaysAwareData.Actions.TOUCH_OUTSIDE, 1)));
        CameraTransitionBuilder transitionBuilder2 = new CameraTransitionBuilder();
        transitionBuilder2.mEvent = Trigger.Event.ALWAYS_AWARE_CONNECT_WIFI;
        // A StoreFocusRunnable for the WIFI bundle runs before the move to the connect-Wi-Fi
        // state.
        transitionBuilder2.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.WIFI, 2);
        transitionBuilder2.mEndState = AlwaysAwareStates.CONNECT_WIFI_KEY;
        ((Set) cameraStateBuilder2.mTransitions).add(new CameraTransition(transitionBuilder2));
        changeEvent.addState(cameraStateBuilder2.build());
    }
}
