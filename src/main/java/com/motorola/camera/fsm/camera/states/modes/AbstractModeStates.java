package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.iCameraState;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;

/**
 * Abstract state class for modes that share a common base parent state.
 */
public abstract class AbstractModeStates implements iCameraState {
    /**
     * Get the parent state key for this modes state. This abstract method must be implemented by
     * all AbstractModeStates implementations.
     *
     * @return State key
     */
    public abstract StateKey getParentStateKey();

    /**
     * Get the Idle state for this mode. This abstract method must be implemented by all
     * AbstractModeStates implementations.
     *
     * @param parent The parent state for this mode
     *
     * @return Idle state for this mode
     */
    public abstract CameraState getIdleState(final CameraState parent);

    /**
     * Because all modes that extend AbstractModeStates share a common base parent state, this
     * function creates a parent state that the state machine code can use to configure the
     * FSM tree.
     *
     * @return The base parent state for modes
     */
    public CameraState getParentState() {
        // Each call builds a new parent state, so configure must pass the same instance to
        // addState and to the idle state rather than calling this twice.
        final CameraStateBuilder mBuilder = new CameraStateBuilder();
        mBuilder.mStateKey = getParentStateKey();

        // Every mode under this parent inherits these transitions, so an ERROR, close, unavailable
        // or disconnect event is handled the same way in any of its child states.
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        mBuilder.mTransitions.add(new CameraTransition(errorTransition));
        mBuilder.mTransitions.add(StateHelper.getCloseAppTransition());

        CameraTransitionBuilder unavailableTransition = new CameraTransitionBuilder();
        unavailableTransition.mEvent = Trigger.Event.CAMERA_UNAVAILABLE;
        unavailableTransition.mEndState = Main.EXIT_KEY;
        mBuilder.mTransitions.add(new CameraTransition(unavailableTransition));

        CameraTransitionBuilder disconnectedTransition = new CameraTransitionBuilder();
        disconnectedTransition.mDoBefore = new SceneLockRunnable(17);
        disconnectedTransition.mEvent = Trigger.Event.CAMERA_DISCONNECTED;
        disconnectedTransition.mEndState = Main.CLOSE_KEY;
        mBuilder.mTransitions.add(new CameraTransition(disconnectedTransition));

        // This transition sets no target state and sets mFireChangeEvent to false, and only records in the
        // ACTIVITY bundle that the first frame finished loading.
        CameraTransitionBuilder firstDrawTransition = new CameraTransitionBuilder();
        firstDrawTransition.mEvent = Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        firstDrawTransition.mFireChangeEvent = false;
        firstDrawTransition.mDoBefore = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);
        mBuilder.mTransitions.add(new CameraTransition(firstDrawTransition));

        return mBuilder.build();
    }

    @Override
    public void configure(final ChangeEvent event) {
        // The idle state is handed the same parent object that is registered, so both belong to
        // one tree.
        final CameraState parent = getParentState();
        event.addState(parent);
        event.addState(getIdleState(parent));
    }
}
