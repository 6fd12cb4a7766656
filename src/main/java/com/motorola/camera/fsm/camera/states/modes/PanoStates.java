package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA10;
import com.motorola.camera.fsm.camera.states.runnables.PanoPreviewRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.TapShotGuardRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * @see {@link AbstractModeStates}
 */

public final class PanoStates extends AbstractModeStates {

  /***
   * Pano mode State Key
   */
  public static final StateKey PANO_KEY;

  /***
   * Pano mode Idle State Key
   */
  public static final StateKey PANO_IDLE_KEY;

  static {
    StateKey.Key panoKey;
    // PANO_IDLE_KEY is built from the same StateKey.Key.PANO value as PANO_KEY, with IDLE added,
    // so the idle state key sits under the Pano parent key.
    PANO_KEY = new StateKey(panoKey = StateKey.Key.PANO);
    PANO_IDLE_KEY = new StateKey(panoKey, StateKey.Key.IDLE);
  }

  @Override
  public final StateKey getParentStateKey() {
    return PANO_KEY;
  }

  @Override
  public final StateKey.Key getDelayKey() {
    return StateKey.Key.PANO;
  }

  @Override
  public final CameraState getIdleState(CameraState parentState) {
    // Builds the Pano idle state under parentState. Every transition below goes into
    // nextBuilder.mTransitions, a LinkedHashSet, so the transitions keep the order in which they
    // are added.
    CameraStateBuilder nextBuilder = new CameraStateBuilder();
    StateKey idleKey = PANO_IDLE_KEY;
    nextBuilder.mStateKey = idleKey;
    nextBuilder.mParent = parentState;
    // Runs a Pano preview request as this state's always-run code.
    nextBuilder.mAlwaysRunCode = new PanoPreviewRequestRunnable();

    CameraListRunnableBuilder builder = new CameraListRunnableBuilder();
    builder.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA10) null));
    builder.add(new SceneLockRunnable(14));
    // The zoom-start reset and the scene lock runnable are combined into a single exit action, in
    // that order.
    nextBuilder.mExitCode = builder.build();

    // The outlined helper adds the previous transition and returns a new builder.

    /// tripod layout change happens in idle state
    CameraTransitionBuilder tripodLayout = new CameraTransitionBuilder();
    tripodLayout.mEvent = Trigger.Event.TRIPOD_LAYOUT_CHANGED;
    // mFireChangeEvent is true here, so the tripod layout change is consumed by this state. It has no next key,
    // so the state does not change.
    tripodLayout.mFireChangeEvent = true;
    // Each CameraTransitionBuilder only takes effect once it is wrapped in a CameraTransition and added to
    // transitions. The outlined helper does this for the previous builder, so every field must be
    // set before the next helper call.
    CameraTransition transition = new CameraTransition(tripodLayout);
    LinkedHashSet transitions = nextBuilder.mTransitions;

    /// camera switch text button happens in idle state
    CameraTransitionBuilder cameraSwitch = TransitionHelpersKt.addTransition(transitions, transition);
    Trigger.Event cameraSwitchEvent = (Trigger.Event) (cameraSwitch.mEvent = Trigger.Event.CAMERA_SWITCH);
    cameraSwitch.mGuard = new SwitchGuardRunnable(true);
    StateKey modeChangeKey = CameraModeSwitch.MODE_CHANGE_KEY;
    cameraSwitch.mEndState = modeChangeKey;
    UseCase cameraSwitchUseCase;
    cameraSwitch.mDoBefore = new StartKPIRunnable(cameraSwitchUseCase = UseCase.CAMERA_SWITCH, 7);
    // CAMERA_SWITCH is registered twice, with guards SwitchGuardRunnable(true) and
    // SwitchGuardRunnable(false). Which of the two applies depends on the switch guard, not on the
    // order they were added.
    CameraTransitionBuilder cannotSwitch = TransitionHelpersKt.addTransitionToSet(cameraSwitch, transitions);
    cannotSwitch.mEvent = cameraSwitchEvent;
    cannotSwitch.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
    cannotSwitch.mGuard = new SwitchGuardRunnable(false);
    // Stores the Pano idle key as HISTORY_STATE so the cannot-switch state has a record of the
    // state it was entered from.
    cannotSwitch.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
        idleKey.toString(), 0);

    /// camera switch hardware button happens in idle state
    CameraTransitionBuilder mediaControlSwitch = TransitionHelpersKt.addTransitionToSet(cannotSwitch, transitions);
    mediaControlSwitch.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
    mediaControlSwitch.mEndState = modeChangeKey;
    mediaControlSwitch.mGuard = new SwitchGuardRunnable(true);
    // Reuses the same CAMERA_SWITCH use case as the text-button switch, so both switch paths start
    // the same KPI.
    mediaControlSwitch.mDoBefore = new StartKPIRunnable(cameraSwitchUseCase, 7);

    /// Pano shot trigger happens when the user taps the screen.
    CameraTransitionBuilder singleTap = TransitionHelpersKt.addTransitionToSet(mediaControlSwitch, transitions);
    singleTap.mEvent = Trigger.Event.SINGLE_TAP_UP;
    StateKey waitForMemoryKey = PanoShotStates.PS_WAIT_FOR_MEMORY_KEY;
    // Tap, key and shutter all lead to PS_WAIT_FOR_MEMORY_KEY and store focus into the PANO_SHOT
    // bundle, so every pano capture goes through the memory wait first.
    singleTap.mEndState = waitForMemoryKey;
    FsmContext.BundleType panoShotType;
    singleTap.mDoBefore = new StoreFocusRunnable(panoShotType = FsmContext.BundleType.PANO_SHOT, 2);
    List tapShotGuards = new ArrayList<>();
    tapShotGuards.add(new TapShotGuardRunnable(0));
    tapShotGuards.add(new Zoom.DragEnableGuardRunnable(0));
    // Both guards in the list apply to the tap: the tap-shot guard and the drag-enable guard.
    singleTap.mGuard = new GuardedTransitionListRunnable(tapShotGuards);

    /// key event
    CameraTransitionBuilder keyEvent = TransitionHelpersKt.addTransitionToSet(singleTap, transitions);
    keyEvent.mEvent = Trigger.Event.KEY;
    keyEvent.mEndState = waitForMemoryKey;
    keyEvent.mDoBefore = new StoreFocusRunnable(panoShotType, 2);
    List keyGuards = new ArrayList<>();
    keyGuards.add(new KeyGuardRunnable(5));
    keyGuards.add(new Zoom.DragEnableGuardRunnable(0));
    keyEvent.mGuard = new GuardedTransitionListRunnable(keyGuards);

    /// shutter button clicked
    CameraTransitionBuilder shutterClicked = TransitionHelpersKt.addTransitionToSet(keyEvent, transitions);
    shutterClicked.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
    shutterClicked.mEndState = waitForMemoryKey;
    shutterClicked.mDoBefore = new StoreFocusRunnable(panoShotType, 2);
    // The shutter has only the drag-enable guard, without the tap or key guard that the other two
    // capture triggers add.
    shutterClicked.mGuard = new Zoom.DragEnableGuardRunnable(0);
    // The last builder in a helper chain is not added by the helper, so it has to be added here
    // explicitly.
    transitions.add(new CameraTransition(shutterClicked));

    /// switch camera happens in idle state
    transitions.add(CameraModeSwitch.getEditSlider(idleKey));
    transitions.add(CameraModeSwitch.getLeftPageShowModeUi());
    transitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());
    transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());

    //// setting button happens in idle state
    transitions.add(SettingsStates.getEntryTransition(idleKey));

    /// switch between cameras of the same facing happens in idle state
    CameraTransitionBuilder sameFacingSwitch = new CameraTransitionBuilder();
    // Starts a new chain with a fresh CameraTransitionBuilder. The previous chain ended with the explicit add of
    // shutterClicked.
    sameFacingSwitch.mEvent = Trigger.Event.SAME_FACING_SWITCH;
    sameFacingSwitch.mEndState = modeChangeKey;
    sameFacingSwitch.mDoBefore = new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7);

    /// inactive time happens in idle state
    CameraTransitionBuilder inactivity = TransitionHelpersKt.addTransitionToSet(sameFacingSwitch, transitions);
    inactivity.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
    inactivity.mEndState = Main.INACTIVITY_KEY;
    // Adds the inactivity transition, which closes the chain started at sameFacingSwitch.
    transitions.add(new CameraTransition(inactivity));

    /// gallery happens in idle state
    transitions.add(GalleryStates.getEntryTransition(idleKey, false));
    return nextBuilder.build();
  }
}
