/*
 * Builds the state graph for pro photo mode and registers it on a ChangeEvent: a parent state, an
 * idle state, an update state and a request state, each built with CameraStateBuilder and
 * CameraTransitionBuilder. A PRO_SLIDER_BAR_UPDATE in idle leads to the update state, which
 * auto-advances to the request state. From there SET_REPEATING_COMPLETE returns to idle, and a
 * further slider update goes back to update. getIdleState supplies the idle state that configure
 * registers, and it wires idle to inactivity, camera and mode switches, capture, zoom, settings,
 * gallery and other feature entry transitions.
 */
package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.ExposureStates;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.SceneDetectionStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.TriggerPendingEventRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.AutoTorchToken;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;

import java.util.LinkedHashSet;

public final class ProPhotoStates extends AbstractModeStates {
    /**
     * Every key shares StateKey.Key.PRO; the idle, update and request keys add a second part to
     * name the child states of the PRO_PHOTO_KEY parent.
     */
    public static final StateKey PRO_PHOTO_KEY = new StateKey(StateKey.Key.PRO);
    public static final StateKey PRO_PHOTO_IDLE_KEY = new StateKey(StateKey.Key.PRO, StateKey.Key.IDLE);
    public static final StateKey PRO_UPDATE_KEY = new StateKey(StateKey.Key.PRO, StateKey.Key.UPDATE);
    public static final StateKey PRO_REQUEST_KEY = new StateKey(StateKey.Key.PRO, StateKey.Key.REQUEST);

    /**
     * Registers the parent first, then idle, update and request, each built with that same parent
     * as mParent.
     */
    @Override
    public void configure(ChangeEvent changeEvent) {
        CameraState cameraState = getParentState();
        changeEvent.addState(cameraState);
        changeEvent.addState(getIdleState(cameraState));
        CameraStateBuilder updateBuilder = new CameraStateBuilder();
        updateBuilder.mStateKey = PRO_UPDATE_KEY;
        updateBuilder.mParent = cameraState;
        // As an auto-transition state, update holds only the AUTO_ADVANCE transition, so it
        // carries no work of its own and just hands control to the request state.
        updateBuilder.mAutoTransitionState = true;
        CameraTransitionBuilder advanceTransition = new CameraTransitionBuilder();
        advanceTransition.mEvent = Trigger.Event.AUTO_ADVANCE;
        advanceTransition.mEndState = PRO_REQUEST_KEY;
        updateBuilder.mTransitions.add(new CameraTransition(advanceTransition));
        CameraState updateState = updateBuilder.build();
        changeEvent.addState(updateState);
        CameraStateBuilder requestBuilder = new CameraStateBuilder();
        requestBuilder.mStateKey = PRO_REQUEST_KEY;
        requestBuilder.mParent = cameraState;
        // The request state runs these runnables every time it is entered, not only on first
        // entry.
        CameraListRunnableBuilder alwaysRunCode = new CameraListRunnableBuilder();
        alwaysRunCode.add(new TriggerPendingEventRunnable());
        alwaysRunCode.add(new ZoomJumpRunnable(7));
        requestBuilder.mAlwaysRunCode = alwaysRunCode.build();
        LinkedHashSet requestTransitions = requestBuilder.mTransitions;
        // Request takes the control panel transitions built for CONTROL_PANEL_UPDATE_KEY, whereas
        // idle takes them for PRO_PHOTO_IDLE_KEY.
        requestTransitions.addAll(ControlPanelStates.getControlPanelTransitions(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY));
        CameraTransitionBuilder repeatingComplete = new CameraTransitionBuilder();
        repeatingComplete.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        repeatingComplete.mEndState = PRO_PHOTO_IDLE_KEY;
        // The outline adds the finished transition to the set and hands back a fresh descriptor
        CameraTransitionBuilder sliderUpdate = TransitionHelpersKt.addTransitionToSet(repeatingComplete, requestTransitions);
        // A slider move while a request is still pending loops back through update and then
        // request again, rather than waiting to return to idle first.
        sliderUpdate.mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE;
        sliderUpdate.mEndState = PRO_UPDATE_KEY;
        requestTransitions.add(new CameraTransition(sliderUpdate));
        CameraState requestState = requestBuilder.build();
        changeEvent.addState(requestState);
    }

    @Override
    public StateKey getParentStateKey() {
        return PRO_PHOTO_KEY;
    }

    @Override
    public StateKey.Key getDelayKey() {
        return StateKey.Key.PRO;
    }

    @Override
    public CameraState getIdleState(CameraState cameraState) {
        CameraStateBuilder idleBuilder = new CameraStateBuilder();
        idleBuilder.mStateKey = PRO_PHOTO_IDLE_KEY;
        idleBuilder.mParent = cameraState;
        CameraListRunnableBuilder alwaysRunCode = new CameraListRunnableBuilder();
        alwaysRunCode.add(new TriggerPendingEventRunnable());
        alwaysRunCode.add(new ZoomJumpRunnable(4));
        idleBuilder.mAlwaysRunCode = alwaysRunCode.build();
        // The exit code runs a SceneLockRunnable each time the machine leaves idle, whichever
        // transition is taken.
        CameraListRunnableBuilder exitCode = new CameraListRunnableBuilder();
        exitCode.add(new SceneLockRunnable(14));
        idleBuilder.mExitCode = exitCode.build();
        // When the inactivity timeout fires in idle, the machine goes to the shared Main
        // inactivity state.
        CameraTransitionBuilder inactiveTimeout = new CameraTransitionBuilder();
        inactiveTimeout.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveTimeout.mEndState = Main.INACTIVITY_KEY;
        CameraTransition inactivityTransition = new CameraTransition(inactiveTimeout);
        LinkedHashSet transitions = idleBuilder.mTransitions;
        // The CAMERA_UNAVAILABLE builder returned here gets only its event set in this method; no
        // end state, guard or action is given to it here.
        CameraTransitionBuilder cameraUnavailable = TransitionHelpersKt.addTransition(transitions, inactivityTransition);
        cameraUnavailable.mEvent = Trigger.Event.CAMERA_UNAVAILABLE;
        // CAMERA_SWITCH is handled by two transitions that differ only by guard. With
        // SwitchGuardRunnable(true) it goes to MODE_CHANGE_KEY and starts the CAMERA_SWITCH KPI;
        // with SwitchGuardRunnable(false) it goes to MODE_CANNOT_SWITCH_KEY.
        CameraTransitionBuilder cameraSwitch = TransitionHelpersKt.addTransitionToSet(cameraUnavailable, transitions);
        cameraSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cameraSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        cameraSwitch.mGuard = new SwitchGuardRunnable(true);
        cameraSwitch.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        CameraTransitionBuilder cannotSwitch = TransitionHelpersKt.addTransitionToSet(cameraSwitch, transitions);
        cannotSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cannotSwitch.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
        cannotSwitch.mGuard = new SwitchGuardRunnable(false);
        // Before entering the cannot-switch state, the idle key string is stored in the HISTORY
        // bundle under "HISTORY_STATE".
        cannotSwitch.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE", PRO_PHOTO_IDLE_KEY.toString(), 0);
        CameraTransitionBuilder mediaControlSwitch = TransitionHelpersKt.addTransitionToSet(cannotSwitch, transitions);
        // A media-control camera switch repeats the allowed CAMERA_SWITCH path: same guard, same
        // end state and same KPI start.
        mediaControlSwitch.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
        mediaControlSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        mediaControlSwitch.mGuard = new SwitchGuardRunnable(true);
        mediaControlSwitch.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        transitions.add(new CameraTransition(mediaControlSwitch));
        // Each helper below is given PRO_PHOTO_IDLE_KEY, so the transitions it returns are tied to
        // this mode's idle state. The LinkedHashSet keeps them in the order they are added.
        transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());
        transitions.add(CameraModeSwitch.getEditSlider(PRO_PHOTO_IDLE_KEY));
        transitions.addAll(SingleShotStates.getEntryTransitions(PRO_PHOTO_IDLE_KEY));
        transitions.addAll(Zoom.getEntryTransitions(PRO_PHOTO_IDLE_KEY));
        transitions.addAll(MultiShotStates.getEntryTransitions(PRO_PHOTO_IDLE_KEY));
        transitions.add(SettingsStates.getEntryTransition(PRO_PHOTO_IDLE_KEY));
        // The preview-end transition gets no end state here; before it fires, StoreFocusRunnable
        // saves into the MODE bundle.
        CameraTransitionBuilder previewEnd = new CameraTransitionBuilder();
        previewEnd.mEvent = Trigger.Event.CAMERA_SWITCH_PREVIEW_END;
        previewEnd.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);
        CameraTransitionBuilder sliderUpdate = TransitionHelpersKt.addTransitionToSet(previewEnd, transitions);
        // This is the only way shown from idle into the update and request cycle that configure
        // builds.
        sliderUpdate.mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE;
        sliderUpdate.mEndState = PRO_UPDATE_KEY;
        transitions.add(new CameraTransition(sliderUpdate));
        transitions.add(CameraModeSwitch.getLeftPageShowModeUi());
        transitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());
        transitions.addAll(RoiStates.getEntryTransitions(PRO_PHOTO_IDLE_KEY));
        transitions.add(ExposureStates.getEntryTransition(PRO_PHOTO_IDLE_KEY));
        // Unlike CAMERA_SWITCH, a same-facing switch has no guard; it always heads to
        // MODE_CHANGE_KEY and starts its own KPI use case.
        CameraTransitionBuilder sameFacingSwitch = new CameraTransitionBuilder();
        sameFacingSwitch.mEvent = Trigger.Event.SAME_FACING_SWITCH;
        sameFacingSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        sameFacingSwitch.mDoBefore = new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7);
        transitions.add(new CameraTransition(sameFacingSwitch));
        transitions.add(GalleryStates.getEntryTransition(PRO_PHOTO_IDLE_KEY, false));
        // Asking for the mode info dialog opens the first-use help state for mode info.
        CameraTransitionBuilder modeInfoDialog = new CameraTransitionBuilder();
        modeInfoDialog.mEvent = Trigger.Event.MODE_INFO_DIALOG;
        modeInfoDialog.mEndState = FirstUseStates.HELP_MODE_INFO_KEY;
        transitions.add(new CameraTransition(modeInfoDialog));
        transitions.addAll(ControlPanelStates.getControlPanelTransitions(PRO_PHOTO_IDLE_KEY));
        transitions.addAll(SceneDetectionStates.getEntryTransitions(PRO_PHOTO_IDLE_KEY));
        // The torch auto-update transition has no end state here. The cast on null picks the
        // ZoomJumpRunnable constructor that takes an AutoTorchToken.
        CameraTransitionBuilder torchAutoUpdate = new CameraTransitionBuilder();
        torchAutoUpdate.mEvent = Trigger.Event.CONTROL_PANEL_TORCH_AUTO_UPDATE;
        torchAutoUpdate.mDoBefore = new ZoomJumpRunnable((AutoTorchToken) null);
        transitions.add(new CameraTransition(torchAutoUpdate));
        // All transitions are in place before build, so the built idle state holds the full set.
        return idleBuilder.build();
    }
}
