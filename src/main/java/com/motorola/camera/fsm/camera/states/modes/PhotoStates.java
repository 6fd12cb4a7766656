/*
 * Builds the Photo mode idle state for the camera state machine, plus two static keys where the
 * idle key sits under the Photo key. getIdleState fills one CameraStateBuilder with always-run,
 * entry and exit runnables, then fills its transitions set. Some transitions are built here as
 * chains through TransitionHelpersKt.addTransitionToSet, where each call adds the builder passed
 * in and returns a fresh one. Others come ready-made from CameraModeSwitch, ControlPanelStates,
 * SingleShotStates, MultiShotStates, Zoom, RoiStates and the other state classes. The caller
 * supplies the parent state, and the built state is returned.
 */
package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.AlwaysAwareStates;
import com.motorola.camera.fsm.camera.states.BokehStates;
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
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleKeyRunnable;
import com.motorola.camera.fsm.camera.states.runnables.InSensorCropCaptureRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.TriggerPendingEventRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.AutoTorchToken;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * @see {@link AbstractModeStates}
 */

public final class PhotoStates extends AbstractModeStates {

  /***
   * Photo mode State Key
   */
  public static final StateKey PHOTO_KEY;

  /***
   * Photo mode Idle State Key
   */
  public static final StateKey PHOTO_IDLE_KEY;

  static {
    // photoKey keeps the PHOTO value so the idle key below is built from that same value plus
    // IDLE, giving a key nested under PHOTO_KEY.
    StateKey.Key photoKey;
    PHOTO_KEY = new StateKey(photoKey = StateKey.Key.PHOTO);
    PHOTO_IDLE_KEY = new StateKey(photoKey, StateKey.Key.IDLE);
  }

  @Override
  public final StateKey getParentStateKey() {
    return PHOTO_KEY;
  }

  @Override
  public final StateKey.Key getDelayKey() {
    // Returns the bare StateKey.Key.PHOTO value, not the wrapping StateKey that getParentStateKey
    // returns.
    return StateKey.Key.PHOTO;
  }

  @Override
  public final CameraState getIdleState(CameraState parentState) {
    // Nothing set on this builder takes effect until build() at the end, so every runnable and
    // transition must be in place before that call.
    CameraStateBuilder builder = new CameraStateBuilder();
    StateKey idleKey = PHOTO_IDLE_KEY;
    builder.mStateKey = idleKey;
    builder.mParent = parentState;

    // set always run runnables
    {
      // mAlwaysRunCode holds one value, so the scene lock, zoom jump and pending-event runnables
      // are added in that order to a list builder and stored as a single runnable.
      CameraListRunnableBuilder runnables = new CameraListRunnableBuilder();
      runnables.add(new SceneLockRunnable(13));
      runnables.add(new ZoomJumpRunnable(4));
      runnables.add(new TriggerPendingEventRunnable());

      builder.mAlwaysRunCode = runnables.build();
    }

    // Entry code is one InSensorCropCaptureRunnable built with false, not a list.
    builder.mEntryCode = new InSensorCropCaptureRunnable(false);

    {
      CameraListRunnableBuilder runnables = new CameraListRunnableBuilder();
      // The exit list has only SceneLockRunnable(14), while the always-run list uses
      // SceneLockRunnable(13).
      runnables.add(new SceneLockRunnable(14));

      builder.mExitCode = runnables.build();
    }

    // The outlined helper adds the previous transition and returns a new builder.

    // switch camera via text button
    CameraTransitionBuilder cameraSwitch = new CameraTransitionBuilder();
    // The assignment expression both sets the event and keeps it in cameraSwitchEvent, so the
    // cannot-switch transition below reuses the same CAMERA_SWITCH event.
    Trigger.Event cameraSwitchEvent = (Trigger.Event) (cameraSwitch.mEvent = Trigger.Event.CAMERA_SWITCH);
    StateKey modeChangeKey = CameraModeSwitch.MODE_CHANGE_KEY;
    cameraSwitch.mEndState = modeChangeKey;
    cameraSwitch.mGuard = new SwitchGuardRunnable(true);
    UseCase cameraSwitchUseCase;
    cameraSwitch.mDoBefore = new StartKPIRunnable(cameraSwitchUseCase = UseCase.CAMERA_SWITCH, 7);
    // The first builder of the chain is wrapped by hand and handed to addTransition, which adds it
    // and returns the next builder; from then on each addTransitionToSet call adds the builder
    // passed in.
    CameraTransition transition = new CameraTransition(cameraSwitch);
    LinkedHashSet transitions = builder.mTransitions;
    CameraTransitionBuilder cannotSwitch = TransitionHelpersKt.addTransition(transitions, transition);
    // This transition and the one above share CAMERA_SWITCH and differ in their end state and in
    // SwitchGuardRunnable(false) versus SwitchGuardRunnable(true), so the guard result picks
    // between the mode change and the cannot-switch state.
    cannotSwitch.mEvent = cameraSwitchEvent;
    cannotSwitch.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
    cannotSwitch.mGuard = new SwitchGuardRunnable(false);
    FsmContext.BundleType historyType;
    // Before entering the cannot-switch state, the idle key's string is stored under HISTORY_STATE
    // in the HISTORY bundle; historyType is kept for the bokeh drag transition further down.
    cannotSwitch.mDoBefore = new StoreStringBundleRunnable(historyType = FsmContext.BundleType.HISTORY, "HISTORY_STATE",
        idleKey.toString(), 0);

    // reload mode
    CameraTransitionBuilder reloadMode = TransitionHelpersKt.addTransitionToSet(cannotSwitch, transitions);
    reloadMode.mEvent = Trigger.Event.RELOAD_MODE;
    reloadMode.mEndState = modeChangeKey;
    reloadMode.mDoBefore = new StartKPIRunnable(UseCase.MODE_SWITCH, 7);

    // Sets only the event: no end state, guard or action is given for EXIT_SMART_CAMERA.
    CameraTransitionBuilder exitSmartCamera = TransitionHelpersKt.addTransitionToSet(reloadMode, transitions);
    exitSmartCamera.mEvent = Trigger.Event.EXIT_SMART_CAMERA;

    CameraTransitionBuilder updateAnalytics = TransitionHelpersKt.addTransitionToSet(exitSmartCamera, transitions);
    // Like the transition above, UPDATE_ANALYTICS_DATA gets only an event.
    updateAnalytics.mEvent = Trigger.Event.UPDATE_ANALYTICS_DATA;

    // switch camera via hardware button
    CameraTransitionBuilder mediaControlSwitch = TransitionHelpersKt.addTransitionToSet(updateAnalytics, transitions);
    mediaControlSwitch.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
    mediaControlSwitch.mEndState = modeChangeKey;
    mediaControlSwitch.mDoBefore = new StartKPIRunnable(cameraSwitchUseCase, 7);
    List switchGuards = new ArrayList<>();
    switchGuards.add(new SwitchGuardRunnable(true));
    // The hardware-button switch wraps its single guard in a GuardedTransitionListRunnable, while
    // the text-button switch uses the bare SwitchGuardRunnable.
    mediaControlSwitch.mGuard = new GuardedTransitionListRunnable(switchGuards);

    CameraTransitionBuilder smartActions = TransitionHelpersKt.addTransitionToSet(mediaControlSwitch, transitions);
    smartActions.mEvent = Trigger.Event.LAUNCH_SMART_ACTIONS_UI;
    smartActions.mEndState = SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY;
    smartActions.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.SMART_CAMERA, 2);
    // The last builder of a chain is added explicitly; without this line smartActions would never
    // reach transitions, since no later helper call receives it.
    transitions.add(new CameraTransition(smartActions));

    // switch between front and back camera
    transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());

    // control panel
    transitions.addAll(ControlPanelStates.getControlPanelTransitions(idleKey));
    // shutter button
    transitions.addAll(SingleShotStates.getEntryTransitions(idleKey));

    // Multi-shot entry transitions are added after the single-shot ones, and both are keyed to the
    // idle state.
    transitions.addAll(MultiShotStates.getEntryTransitions(idleKey));

    // multitouch zoom
    transitions.addAll(Zoom.getEntryTransitions(idleKey));

    // transition to left page from mode UI
    transitions.add(CameraModeSwitch.getLeftPageShowModeUi());

    transitions.add(CameraModeSwitch.getEditSlider(idleKey));

    // setting button happens in idle state
    transitions.add(SettingsStates.getEntryTransition(idleKey));

    // transition to inactivity
    CameraTransitionBuilder inactivity = new CameraTransitionBuilder();
    inactivity.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
    inactivity.mEndState = Main.INACTIVITY_KEY;

    // camera unavailable
    CameraTransitionBuilder cameraUnavailable = TransitionHelpersKt.addTransitionToSet(inactivity, transitions);
    // Sets only the event; CAMERA_UNAVAILABLE has no end state here.
    cameraUnavailable.mEvent = Trigger.Event.CAMERA_UNAVAILABLE;
    // Closes the inactivity chain by adding its last builder.
    transitions.add(new CameraTransition(cameraUnavailable));

    // dynamic roi events
    transitions.addAll(RoiStates.getEntryTransitions(idleKey));

    //manual controls
    transitions.add(ExposureStates.getEntryTransition(idleKey));

    // pull switch preview bundle into mode bundle
    CameraTransitionBuilder switchPreviewEnd = new CameraTransitionBuilder();
    switchPreviewEnd.mEvent = Trigger.Event.CAMERA_SWITCH_PREVIEW_END;
    // On CAMERA_SWITCH_PREVIEW_END this stores focus into the MODE bundle type and sets no end
    // state.
    switchPreviewEnd.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);
    transitions.add(new CameraTransition(switchPreviewEnd));

    // events for using the monochromatic switch
    transitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());

    // same facing switch happens in idle
    CameraTransitionBuilder sameFacingSwitch = new CameraTransitionBuilder();
    sameFacingSwitch.mEvent = Trigger.Event.SAME_FACING_SWITCH;
    sameFacingSwitch.mEndState = modeChangeKey;
    CameraListRunnableBuilder sameFacingActions = new CameraListRunnableBuilder();
    sameFacingActions.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
    // This StartKPIRunnable takes a SwitchCase rather than a UseCase; all three runnables run
    // together as the transition's single mDoBefore list.
    sameFacingActions.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
    sameFacingActions.add(new SceneLockRunnable(12));
    sameFacingSwitch.mDoBefore = sameFacingActions.build();
    transitions.add(new CameraTransition(sameFacingSwitch));

    // gallery events
    transitions.add(GalleryStates.getEntryTransition(idleKey, false));

    // bokeh events
    StateKey bokehKey = BokehStates.BOKEH_KEY;
    CameraTransitionBuilder bokehDrag = new CameraTransitionBuilder();
    bokehDrag.mEvent = Trigger.Event.BOKEH_DRAG;
    bokehDrag.mEndState = BokehStates.BOKEH_SET_KEY;
    // Reuses historyType so the bokeh drag records the idle key under HISTORY_STATE in the same
    // way as the cannot-switch transition.
    bokehDrag.mDoBefore = new StoreStringBundleRunnable(historyType, "HISTORY_STATE", idleKey.toString(), 0);
    transitions.add(new CameraTransition(bokehDrag));

    transitions.add(SpotColorState.getEntryTransition(idleKey));

    CameraTransitionBuilder bokehUpdate = new CameraTransitionBuilder();
    bokehUpdate.mEvent = Trigger.Event.BOKEH_UPDATE;
    // mFireChangeEvent is false on this and the next three updates, so these events are not consumed here. Each
    // one only runs its action and sets no next key.
    bokehUpdate.mFireChangeEvent = false;
    bokehUpdate.mDoBefore = new SetRepeatingRequestRunnable();
    // Starts a chain of four update transitions, each with mFireChangeEvent false and its own
    // action; only the last, repeatingRefresh, needs the explicit add below.
    CameraTransitionBuilder fullFrameConfigUpdate = TransitionHelpersKt.addTransitionToSet(bokehUpdate, transitions);
    fullFrameConfigUpdate.mEvent = Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE;
    fullFrameConfigUpdate.mFireChangeEvent = false;
    fullFrameConfigUpdate.mDoBefore = new ZoomJumpRunnable(9);
    CameraTransitionBuilder antiBandingUpdate = TransitionHelpersKt.addTransitionToSet(fullFrameConfigUpdate, transitions);
    antiBandingUpdate.mEvent = Trigger.Event.ANTI_BANDING_UPDATE;
    antiBandingUpdate.mFireChangeEvent = false;
    antiBandingUpdate.mDoBefore = new ZoomJumpRunnable(8);
    CameraTransitionBuilder repeatingRefresh = TransitionHelpersKt.addTransitionToSet(antiBandingUpdate, transitions);
    repeatingRefresh.mEvent = Trigger.Event.REQUEST_REPEATING_REFRESH;
    repeatingRefresh.mFireChangeEvent = false;
    // The three ZoomJumpRunnable calls in this chain differ only in their int argument: 9, 8 and
    // 7.
    repeatingRefresh.mDoBefore = new ZoomJumpRunnable(7);
    transitions.add(new CameraTransition(repeatingRefresh));

    // scene detection entry transitions
    transitions.addAll(SceneDetectionStates.getEntryTransitions(idleKey));

    // entry into the help and first use mode info dialog
    CameraTransitionBuilder modeInfoDialog = new CameraTransitionBuilder();
    modeInfoDialog.mEvent = Trigger.Event.MODE_INFO_DIALOG;
    // modeInfoDialog has no action; it is added to transitions by the next addTransitionToSet
    // call.
    modeInfoDialog.mEndState = FirstUseStates.HELP_MODE_INFO_KEY;

    // connect wifi events
    CameraTransitionBuilder connectWifi = TransitionHelpersKt.addTransitionToSet(modeInfoDialog, transitions);
    connectWifi.mEvent = Trigger.Event.ALWAYS_AWARE_CONNECT_WIFI;
    connectWifi.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.WIFI, 2);
    connectWifi.mEndState = AlwaysAwareStates.CONNECT_WIFI_KEY;

    CameraTransitionBuilder torchAutoUpdate = TransitionHelpersKt.addTransitionToSet(connectWifi, transitions);
    torchAutoUpdate.mEvent = Trigger.Event.CONTROL_PANEL_TORCH_AUTO_UPDATE;
    // The null is cast to AutoTorchToken to pick that ZoomJumpRunnable constructor over the int
    // one used elsewhere.
    torchAutoUpdate.mDoBefore = new ZoomJumpRunnable((AutoTorchToken) null);

    CameraTransitionBuilder beautyPreviewUpdate = TransitionHelpersKt.addTransitionToSet(torchAutoUpdate, transitions);
    beautyPreviewUpdate.mEvent = Trigger.Event.BEAUTY_PREVIEW_UPDATE;
    beautyPreviewUpdate.mFireChangeEvent = false;
    CameraListRunnableBuilder beautyActions = new CameraListRunnableBuilder();
    FsmContext.BundleType sessionType;
    beautyActions.add(new StoreBooleanBundleRunnable(sessionType = FsmContext.BundleType.SESSION,
        "IS_SKIP_RECONFIG", true));
    beautyActions.add(new ZoomJumpRunnable(7));
    beautyPreviewUpdate.mDoBefore = beautyActions.build();
    // IS_SKIP_RECONFIG is set to true in the SESSION bundle before the zoom jump, and mDoAfter
    // clears the same key from the same bundle type, so the flag is only set around this event.
    beautyPreviewUpdate.mDoAfter = new ClearBundleKeyRunnable(sessionType, "IS_SKIP_RECONFIG", 0);

    // activity result, guarded by the current mode
    CameraTransitionBuilder activityResult = TransitionHelpersKt.addTransitionToSet(beautyPreviewUpdate, transitions);
    activityResult.mEvent = Trigger.Event.ACTIVITY_RESULT;
    // ACTIVITY_RESULT is handled only when this mode guard passes; the transition sets no end
    // state or action.
    activityResult.mGuard = new StateHelper.IsModeGuardRunnable(51, 0);
    // Closes the last chain; activityResult would be dropped without this explicit add.
    transitions.add(new CameraTransition(activityResult));
    // All transitions must already be in the set when build() runs.
    return builder.build();
  }
}
