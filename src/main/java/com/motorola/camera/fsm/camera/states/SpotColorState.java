/*
 * Defines a spot-color state and a dragging child state beneath it. Other states enter dragging
 * through getEntryTransition, which writes the calling state's key into the HISTORY bundle before
 * the SPOT_COLOR_DRAG move. The dragging state leaves on DRAG_COMPLETE for
 * HistoryState.HISTORY_KEY, and the parent handles ERROR and CLOSE_APP.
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
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class SpotColorState implements iCameraState {
    public static final StateKey SPOT_COLOR_DRAGGING_KEY;
    public static final StateKey SPOT_COLOR_KEY;

    static {
        StateKey.Key key = StateKey.Key.SPOT_COLOR;
        SPOT_COLOR_KEY = new StateKey(key);
        // The dragging key pairs the SPOT_COLOR Key with DRAG, which keeps it distinct from the
        // parent key built on SPOT_COLOR alone.
        SPOT_COLOR_DRAGGING_KEY = new StateKey(key, StateKey.Key.DRAG);
    }

    /**
     * Builds a SPOT_COLOR_DRAG transition for a caller state, and Intrinsics throws if stateKey is
     * null. The key's toString text is stored under HISTORY_STATE as a doBefore step, so it is
     * written before the dragging state is entered. For a caller in state X, the bundle holds X's
     * string when DRAG_COMPLETE later targets HistoryState.HISTORY_KEY.
     */
    public static final CameraTransition getEntryTransition(StateKey stateKey) {
        Intrinsics.checkNotNullParameter(stateKey, "state");
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SPOT_COLOR_DRAG;
        transitionBuilder.mEndState = SPOT_COLOR_DRAGGING_KEY;
        CameraListRunnableBuilder fieldAttributes = new CameraListRunnableBuilder();
        fieldAttributes.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE", stateKey.toString(), 0));
        transitionBuilder.mDoBefore = fieldAttributes.build();
        return new CameraTransition(transitionBuilder);
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.SPOT_COLOR;
    }

    @Override // com.motorola.camera.fsm.camera.states.iCameraState
    public final void configure(ChangeEvent changeEvent) {
        CameraStateBuilder cameraStateBuilder = new CameraStateBuilder();
        cameraStateBuilder.mStateKey = SPOT_COLOR_KEY;
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.ERROR;
        transitionBuilder.mEndState = ErrorState.ERROR_KEY;
        transitionBuilder.mDoBefore = new SceneLockRunnable(20);
        cameraStateBuilder.mTransitions.add(new CameraTransition(transitionBuilder));
        cameraStateBuilder.mTransitions.add(StateHelper.getCloseAppTransition());
        CameraState spotColorState = cameraStateBuilder.build();
        // With a null changeEvent the parent is still built, but neither state is registered, so
        // nothing beyond the build happens.
        if (changeEvent != null) {
            changeEvent.addState(spotColorState);
            CameraStateBuilder cameraStateBuilder2 = new CameraStateBuilder();
            cameraStateBuilder2.mStateKey = SPOT_COLOR_DRAGGING_KEY;
            cameraStateBuilder2.mParent = spotColorState;
            CameraTransitionBuilder transitionBuilder2 = new CameraTransitionBuilder();
            transitionBuilder2.mEvent = Trigger.Event.DRAG_COMPLETE;
            // This transition has no guard or runnable: any DRAG_COMPLETE in the dragging state
            // goes to the history state.
            transitionBuilder2.mEndState = HistoryState.HISTORY_KEY;
            cameraStateBuilder2.mTransitions.add(new CameraTransition(transitionBuilder2));
            changeEvent.addState(cameraStateBuilder2.build());
        }
    }
}
