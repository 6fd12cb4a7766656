/*
 * Builds the Cinemagraph branch of the camera state machine. It consists of a shared parent state
 * plus idle, wait-for-memory, capturing and draw-mask child states, each assembled from
 * CameraTransitionBuilder entries. configure registers them all with the ChangeEvent, building the
 * parent once through the inherited getParentState and handing that one instance to every child. A
 * capture goes from idle to wait-for-memory on a long press or key, to capturing on
 * MEMORY_AVAILABLE, and to draw-mask on a further long press, key or LAST_FRAME_ADDED. Draw-mask
 * returns to idle on ERROR_CINEMAGRAPH. Idle also holds the camera-switch and shared zoom, ROI,
 * exposure, settings and gallery entries, while fatal-error and force-close events lead to the
 * mode-change state.
 */
package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ExposureStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.LongPressGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;

/**
 * Creates and manages Cinemagraph states
 */
public final class CinemagraphModeStates extends AbstractModeStates {
    /**
     * Parent key holding only the CINEMAGRAPH element; every child key below starts with the same
     * element and adds one sub-key.
     */
    public static final StateKey CINEMAGRAPH_KEY = new StateKey(StateKey.Key.CINEMAGRAPH);
    public static final StateKey CINEMAGRAPH_IDLE_KEY =
            new StateKey(StateKey.Key.CINEMAGRAPH, StateKey.Key.IDLE);
    public static final StateKey CINEMAGRAPH_WAIT_FOR_MEMORY_KEY =
            new StateKey(StateKey.Key.CINEMAGRAPH, StateKey.Key.WAIT_FOR_MEMORY);
    public static final StateKey CINEMAGRAPH_CAPTURING_KEY =
            new StateKey(StateKey.Key.CINEMAGRAPH, StateKey.Key.CAPTURING);
    /**
     * The draw-mask state is keyed by CINEMAGRAPH with the OPEN sub-key, so transitions ending at
     * this key reach the draw-mask state built in configure.
     */
    public static final StateKey CINEMAGRAPH_DRAW_MASK_KEY =
            new StateKey(StateKey.Key.CINEMAGRAPH, StateKey.Key.OPEN);

    /**
     * Supplies the key that the inherited getParentState writes into the parent builder, making
     * CINEMAGRAPH_KEY the shared parent state's key.
     */
    @Override
    public StateKey getParentStateKey() {
        return CINEMAGRAPH_KEY;
    }

    /**
     * Returns the same CINEMAGRAPH element that heads every key declared in this class.
     */
    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.CINEMAGRAPH;
    }

    /**
     * Builds a fresh idle state on each call; the caller must pass the same parent it registers,
     * since the builder only stores the reference in mParent.
     */
    @Override
    public CameraState getIdleState(final CameraState parent) {
        final CameraStateBuilder mBuilder = new CameraStateBuilder();
        mBuilder.mStateKey = CINEMAGRAPH_IDLE_KEY;
        mBuilder.mParent = parent;

        // Attached as mAlwaysRunCode on the state rather than to a single transition, separate
        // from the per-transition mDoBefore and mDoAfter hooks.
        mBuilder.mAlwaysRunCode = new StartKPIRunnable(ShotType.CINEMA_GRAPH, 4);

        CameraTransitionBuilder inactiveTransition = new CameraTransitionBuilder();
        inactiveTransition.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveTransition.mEndState = Main.INACTIVITY_KEY;
        mBuilder.mTransitions.add(new CameraTransition(inactiveTransition));

        // CAMERA_SWITCH appears in two transitions whose SwitchGuardRunnable flags are opposite,
        // true here and false in the next one, so the guard results select between the mode-change
        // and cannot-switch targets.
        CameraTransitionBuilder switchTransition = new CameraTransitionBuilder();
        switchTransition.mEvent = Trigger.Event.CAMERA_SWITCH;
        switchTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        switchTransition.mGuard = new SwitchGuardRunnable(true);
        switchTransition.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        mBuilder.mTransitions.add(new CameraTransition(switchTransition));

        CameraTransitionBuilder cannotSwitchTransition = new CameraTransitionBuilder();
        cannotSwitchTransition.mEvent = Trigger.Event.CAMERA_SWITCH;
        cannotSwitchTransition.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
        cannotSwitchTransition.mGuard = new SwitchGuardRunnable(false);
        // Before entering the cannot-switch state, records the idle key's string form under
        // HISTORY_STATE in the HISTORY bundle, naming this idle state as the one that was left.
        cannotSwitchTransition.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", CINEMAGRAPH_IDLE_KEY.toString(), 0);
        mBuilder.mTransitions.add(new CameraTransition(cannotSwitchTransition));

        CameraTransitionBuilder sameFacingTransition = new CameraTransitionBuilder();
        sameFacingTransition.mEvent = Trigger.Event.SAME_FACING_SWITCH;
        sameFacingTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        sameFacingTransition.mDoBefore = new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7);
        mBuilder.mTransitions.add(new CameraTransition(sameFacingTransition));

        // MEDIA_CONTROL_SWITCH_CAMERA reuses the guard and KPI runnable of the guarded
        // CAMERA_SWITCH transition, so both routes reach mode change under the same condition.
        CameraTransitionBuilder mediaControlTransition = new CameraTransitionBuilder();
        mediaControlTransition.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
        mediaControlTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        mediaControlTransition.mGuard = new SwitchGuardRunnable(true);
        mediaControlTransition.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        mBuilder.mTransitions.add(new CameraTransition(mediaControlTransition));

        // Shared entry transitions from the other state groups.
        mBuilder.mTransitions.add(CameraModeSwitch.getEditSlider(CINEMAGRAPH_IDLE_KEY));
        mBuilder.mTransitions.addAll(Zoom.getEntryTransitions(CINEMAGRAPH_IDLE_KEY));
        mBuilder.mTransitions.add(CameraModeSwitch.getLeftPageShowModeUi());
        mBuilder.mTransitions.addAll(RoiStates.getEntryTransitions(CINEMAGRAPH_IDLE_KEY));
        mBuilder.mTransitions.add(ExposureStates.getEntryTransition(CINEMAGRAPH_IDLE_KEY));
        mBuilder.mTransitions.add(SettingsStates.getEntryTransition(CINEMAGRAPH_IDLE_KEY));

        // Has no end state; its only effect is storing focus into the MODE bundle when
        // CAMERA_SWITCH_PREVIEW_END arrives in idle.
        CameraTransitionBuilder previewEndTransition = new CameraTransitionBuilder();
        previewEndTransition.mEvent = Trigger.Event.CAMERA_SWITCH_PREVIEW_END;
        previewEndTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);
        mBuilder.mTransitions.add(new CameraTransition(previewEndTransition));

        mBuilder.mTransitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());
        mBuilder.mTransitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());
        mBuilder.mTransitions.add(GalleryStates.getEntryTransition(CINEMAGRAPH_IDLE_KEY, false));

        // Long press and a guarded key press both start a capture: mDoBefore runs
        // FocusExposureLockRunnable with true before leaving idle, and mDoAfter sets the zoom
        // start after the move to wait-for-memory.
        CameraTransitionBuilder longPressTransition = new CameraTransitionBuilder();
        longPressTransition.mEvent = Trigger.Event.LONG_PRESS;
        longPressTransition.mDoAfter = new Zoom.SetZoomStartRunnable(22);
        longPressTransition.mGuard =
                new LongPressGuardRunnable(LongPressGuardRunnable.Type.ROI_OUTER_ANYWHERE, 0);
        longPressTransition.mDoBefore = new FocusExposureLockRunnable(6, true);
        longPressTransition.mEndState = CINEMAGRAPH_WAIT_FOR_MEMORY_KEY;
        mBuilder.mTransitions.add(new CameraTransition(longPressTransition));

        CameraTransitionBuilder keyTransition = new CameraTransitionBuilder();
        keyTransition.mEvent = Trigger.Event.KEY;
        keyTransition.mDoAfter = new Zoom.SetZoomStartRunnable(22);
        // KeyGuardRunnable is built with 4 here but with 5 in the capturing and wait-for-memory
        // states, so a different guard argument applies when a key starts a capture than when it
        // acts during one.
        keyTransition.mGuard = new KeyGuardRunnable(4);
        keyTransition.mDoBefore = new FocusExposureLockRunnable(6, true);
        keyTransition.mEndState = CINEMAGRAPH_WAIT_FOR_MEMORY_KEY;
        mBuilder.mTransitions.add(new CameraTransition(keyTransition));

        // Shutter click in idle has no end state: it runs SceneLockRunnable with 19, the same
        // argument as the return-to-idle transitions in wait-for-memory, then sets CANCELLED to
        // true in the CINEMAGRAPH bundle.
        CameraTransitionBuilder shutterTransition = new CameraTransitionBuilder();
        shutterTransition.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterTransition.mDoBefore = new SceneLockRunnable(19);
        shutterTransition.mDoAfter = new StoreBooleanBundleRunnable(
                FsmContext.BundleType.CINEMAGRAPH, "CANCELLED", true);
        mBuilder.mTransitions.add(new CameraTransition(shutterTransition));

        // Fatal error and force close share the same four-step list. It sets the zoom start with
        // the no-argument runnable, then starts KPIs for a left drag, a normal switch case and a
        // mode switch, before moving to mode change.
        CameraTransitionBuilder fatalErrorTransition = new CameraTransitionBuilder();
        fatalErrorTransition.mEvent = Trigger.Event.FATAL_ERROR_CINEMAGRAPH;
        fatalErrorTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder fatalErrorRunCode = new CameraListRunnableBuilder();
        fatalErrorRunCode.add(new Zoom.SetZoomStartRunnable());
        fatalErrorRunCode.add(new StartKPIRunnable(Trigger.DragDirection.LEFT, 8));
        fatalErrorRunCode.add(new StartKPIRunnable(SwitchCase.NORMAL_CASE, 6));
        fatalErrorRunCode.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        fatalErrorTransition.mDoBefore = fatalErrorRunCode.build();
        mBuilder.mTransitions.add(new CameraTransition(fatalErrorTransition));

        // Builds its own copy of the fatal-error runnable list instead of reusing
        // fatalErrorRunCode's result; the capturing state repeats the same list a third time.
        CameraTransitionBuilder forceCloseTransition = new CameraTransitionBuilder();
        forceCloseTransition.mEvent = Trigger.Event.FORCE_CLOSE_CINEMAGRAPH;
        forceCloseTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder forceCloseRunCode = new CameraListRunnableBuilder();
        forceCloseRunCode.add(new Zoom.SetZoomStartRunnable());
        forceCloseRunCode.add(new StartKPIRunnable(Trigger.DragDirection.LEFT, 8));
        forceCloseRunCode.add(new StartKPIRunnable(SwitchCase.NORMAL_CASE, 6));
        forceCloseRunCode.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        forceCloseTransition.mDoBefore = forceCloseRunCode.build();
        mBuilder.mTransitions.add(new CameraTransition(forceCloseTransition));
        return mBuilder.build();

    }

    /**
     * Overrides the base configure to add three more children. It builds the parent once and
     * reuses it, because each getParentState call assembles a new parent state object.
     */
    @Override
    public void configure(final ChangeEvent event) {
        final CameraState parent = getParentState();
        event.addState(parent);
        event.addState(getIdleState(parent));

        // The capturing state's own transitions lead only to mode change or to draw-mask.
        final CameraStateBuilder builder = new CameraStateBuilder();
        builder.mParent = parent;
        builder.mStateKey = CINEMAGRAPH_CAPTURING_KEY;

        // Repeats the idle state's force-close transition so FORCE_CLOSE_CINEMAGRAPH also leaves
        // the mode while capturing.
        CameraTransitionBuilder forceCloseTransition = new CameraTransitionBuilder();
        forceCloseTransition.mEvent = Trigger.Event.FORCE_CLOSE_CINEMAGRAPH;
        forceCloseTransition.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder forceCloseRunCode = new CameraListRunnableBuilder();
        forceCloseRunCode.add(new Zoom.SetZoomStartRunnable());
        forceCloseRunCode.add(new StartKPIRunnable(Trigger.DragDirection.LEFT, 8));
        forceCloseRunCode.add(new StartKPIRunnable(SwitchCase.NORMAL_CASE, 6));
        forceCloseRunCode.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        forceCloseTransition.mDoBefore = forceCloseRunCode.build();
        builder.mTransitions.add(new CameraTransition(forceCloseTransition));

        // Long press here has no guard, unlike the key transition below. It, the key transition
        // and LAST_FRAME_ADDED all run FocusExposureLockRunnable with false after the transition,
        // the counterpart of the true call made when the capture began.
        CameraTransitionBuilder longPressTransition = new CameraTransitionBuilder();
        longPressTransition.mEvent = Trigger.Event.LONG_PRESS;
        longPressTransition.mDoAfter = new FocusExposureLockRunnable(6, false);
        longPressTransition.mEndState = CINEMAGRAPH_DRAW_MASK_KEY;
        builder.mTransitions.add(new CameraTransition(longPressTransition));

        CameraTransitionBuilder keyTransition = new CameraTransitionBuilder();
        keyTransition.mEvent = Trigger.Event.KEY;
        keyTransition.mGuard = new KeyGuardRunnable(5);
        keyTransition.mDoAfter = new FocusExposureLockRunnable(6, false);
        keyTransition.mEndState = CINEMAGRAPH_DRAW_MASK_KEY;
        builder.mTransitions.add(new CameraTransition(keyTransition));

        CameraTransitionBuilder lastFrameTransition = new CameraTransitionBuilder();
        lastFrameTransition.mEvent = Trigger.Event.LAST_FRAME_ADDED;
        lastFrameTransition.mDoAfter = new FocusExposureLockRunnable(6, false);
        lastFrameTransition.mEndState = CINEMAGRAPH_DRAW_MASK_KEY;
        builder.mTransitions.add(new CameraTransition(lastFrameTransition));

        event.addState(builder.build());

        // Draw-mask defines a single transition of its own, back to idle on ERROR_CINEMAGRAPH.
        final CameraStateBuilder drawMaskBuilder = new CameraStateBuilder();
        drawMaskBuilder.mParent = parent;
        drawMaskBuilder.mStateKey = CINEMAGRAPH_DRAW_MASK_KEY;
        CameraTransitionBuilder drawMaskErrorTransition = new CameraTransitionBuilder();
        drawMaskErrorTransition.mEvent = Trigger.Event.ERROR_CINEMAGRAPH;
        drawMaskErrorTransition.mEndState = CINEMAGRAPH_IDLE_KEY;
        drawMaskBuilder.mTransitions.add(new CameraTransition(drawMaskErrorTransition));
        event.addState(drawMaskBuilder.build());

        final CameraStateBuilder waitForMemoryBuilder = new CameraStateBuilder();
        waitForMemoryBuilder.mParent = parent;
        waitForMemoryBuilder.mStateKey = CINEMAGRAPH_WAIT_FOR_MEMORY_KEY;
        // Entered from idle on a long press or key. WaitForMemoryRunnable for the Cinemagraph shot
        // type is its mAlwaysRunCode, and the MEMORY_AVAILABLE or MEMORY_NOT_AVAILABLE events
        // below choose capturing or idle.
        waitForMemoryBuilder.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.CINEMA_GRAPH);

        CameraTransitionBuilder memoryAvailableTransition = new CameraTransitionBuilder();
        memoryAvailableTransition.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        memoryAvailableTransition.mEndState = CINEMAGRAPH_CAPTURING_KEY;
        waitForMemoryBuilder.mTransitions.add(new CameraTransition(memoryAvailableTransition));

        CameraTransitionBuilder memoryNotAvailableTransition = new CameraTransitionBuilder();
        memoryNotAvailableTransition.mEvent = Trigger.Event.MEMORY_NOT_AVAILABLE;
        memoryNotAvailableTransition.mEndState = CINEMAGRAPH_IDLE_KEY;
        waitForMemoryBuilder.mTransitions.add(new CameraTransition(memoryNotAvailableTransition));

        // A long press or guarded key while waiting returns to idle, running the same
        // SceneLockRunnable argument as the idle shutter click.
        CameraTransitionBuilder waitLongPressTransition = new CameraTransitionBuilder();
        waitLongPressTransition.mEvent = Trigger.Event.LONG_PRESS;
        waitLongPressTransition.mDoBefore = new SceneLockRunnable(19);
        waitLongPressTransition.mEndState = CINEMAGRAPH_IDLE_KEY;
        waitForMemoryBuilder.mTransitions.add(new CameraTransition(waitLongPressTransition));

        CameraTransitionBuilder waitKeyTransition = new CameraTransitionBuilder();
        waitKeyTransition.mEvent = Trigger.Event.KEY;
        waitKeyTransition.mGuard = new KeyGuardRunnable(5);
        waitKeyTransition.mDoBefore = new SceneLockRunnable(19);
        waitKeyTransition.mEndState = CINEMAGRAPH_IDLE_KEY;
        waitForMemoryBuilder.mTransitions.add(new CameraTransition(waitKeyTransition));
        event.addState(waitForMemoryBuilder.build());

    }
}
