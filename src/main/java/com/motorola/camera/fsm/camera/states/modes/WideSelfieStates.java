/*
 * Builds the idle state of the wide-selfie mode for the camera state machine and names the keys
 * for that mode's parent and idle states. getIdleState fills a CameraStateBuilder with a
 * preview-request runnable as its always-run code, a scene-lock runnable as its exit code, and a
 * set of transitions. Camera switches, control-panel updates, gallery, settings and inactivity
 * lead out of the mode. Tap, key and shutter events lead into the wide-selfie shot states.
 * getParentStateKey and getDelayKey tie the idle state back to the WIDE_SELFIE key.
 */
package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.Lib3AGuardRunnable;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.runnables.PanoPreviewRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.TapShotGuardRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.LinkedHashSet;

public final class WideSelfieStates extends AbstractModeStates {
    /**
     * Parent key holding only WIDE_SELFIE; the idle key below pairs it with IDLE.
     */
    public static final StateKey LENOVO_SELFIE_KEY = new StateKey(StateKey.Key.WIDE_SELFIE);
    public static final StateKey LENOVO_SELFIE_IDLE_KEY = new StateKey(StateKey.Key.WIDE_SELFIE, StateKey.Key.IDLE);

    /**
     * Reports the mode's own key, the same Key value the parent StateKey is built from.
     */
    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.WIDE_SELFIE;
    }

    @Override
    public final CameraState getIdleState(CameraState parent) {
        CameraStateBuilder stateBuilder = new CameraStateBuilder();
        stateBuilder.mStateKey = LENOVO_SELFIE_IDLE_KEY;
        stateBuilder.mParent = parent;
        stateBuilder.mAlwaysRunCode = new PanoPreviewRequestRunnable();
        stateBuilder.mExitCode = new SceneLockRunnable(14);
        // The builder's own set, so each add below lands directly in the built state; a
        // LinkedHashSet keeps insertion order when it is iterated.
        LinkedHashSet transitions = stateBuilder.mTransitions;
        // Two CAMERA_SWITCH transitions with opposite SwitchGuardRunnable flags: the true guard
        // leads to MODE_CHANGE_KEY and starts a camera-switch KPI, the false guard leads to
        // MODE_CANNOT_SWITCH_KEY.
        CameraTransitionBuilder cameraSwitch = new CameraTransitionBuilder();
        cameraSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cameraSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        cameraSwitch.mGuard = new SwitchGuardRunnable(true);
        cameraSwitch.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        transitions.add(new CameraTransition(cameraSwitch));
        CameraTransitionBuilder cannotSwitch = new CameraTransitionBuilder();
        cannotSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cannotSwitch.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
        cannotSwitch.mGuard = new SwitchGuardRunnable(false);
        // Before going to the cannot-switch state, the idle key's string is stored under
        // "HISTORY_STATE" in the HISTORY bundle.
        cannotSwitch.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE", LENOVO_SELFIE_IDLE_KEY.toString(), 0);
        transitions.add(new CameraTransition(cannotSwitch));
        // A media-control camera switch mirrors only the allowed camera-switch case; it has no
        // cannot-switch counterpart.
        CameraTransitionBuilder mediaSwitch = new CameraTransitionBuilder();
        mediaSwitch.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
        mediaSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        mediaSwitch.mGuard = new SwitchGuardRunnable(true);
        mediaSwitch.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        transitions.add(new CameraTransition(mediaSwitch));
        // A control-panel update changes mode only when the Lib3AGuardRunnable built from the
        // picture-size setting lets it, and starts a mode-switch KPI first.
        CameraTransitionBuilder controlPanel = new CameraTransitionBuilder();
        controlPanel.mEvent = Trigger.Event.CONTROL_PANEL_UPDATE;
        controlPanel.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        controlPanel.mGuard = new Lib3AGuardRunnable(SettingsManager.PICTURE_SIZE_CLI, 10);
        controlPanel.mDoBefore = new StartKPIRunnable(UseCase.MODE_SWITCH, 7);
        transitions.add(new CameraTransition(controlPanel));
        // Tap, key and shutter all end in WS_WAIT_FOR_MEMORY_KEY and store focus into the
        // PANO_SHOT bundle before leaving.
        CameraTransitionBuilder tapShot = new CameraTransitionBuilder();
        tapShot.mEvent = Trigger.Event.SINGLE_TAP_UP;
        tapShot.mEndState = WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY;
        tapShot.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        // The tap and key transitions are guarded, but the shutter-click transition below sets no
        // guard.
        tapShot.mGuard = new TapShotGuardRunnable(0);
        transitions.add(new CameraTransition(tapShot));
        CameraTransitionBuilder keyShot = new CameraTransitionBuilder();
        keyShot.mEvent = Trigger.Event.KEY;
        keyShot.mEndState = WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY;
        keyShot.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        keyShot.mGuard = new KeyGuardRunnable(5);
        transitions.add(new CameraTransition(keyShot));
        CameraTransitionBuilder shutterShot = new CameraTransitionBuilder();
        shutterShot.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterShot.mEndState = WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY;
        shutterShot.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        transitions.add(new CameraTransition(shutterShot));
        // Shared transitions from CameraModeSwitch, gallery and settings; the edit slider, gallery
        // and settings ones take the idle key as their origin.
        transitions.add(CameraModeSwitch.getEditSlider(LENOVO_SELFIE_IDLE_KEY));
        transitions.add(CameraModeSwitch.getLeftPageShowModeUi());
        transitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());
        // getSwitchEntryTransitions yields a collection, so addAll is used rather than add.
        transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());
        transitions.add(GalleryStates.getEntryTransition(LENOVO_SELFIE_IDLE_KEY, false));
        transitions.add(SettingsStates.getEntryTransition(LENOVO_SELFIE_IDLE_KEY));
        // An inactivity timeout moves to Main.INACTIVITY_KEY unconditionally.
        CameraTransitionBuilder inactivity = new CameraTransitionBuilder();
        inactivity.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactivity.mEndState = Main.INACTIVITY_KEY;
        transitions.add(new CameraTransition(inactivity));
        return stateBuilder.build();
    }

    @Override
    public final StateKey getParentStateKey() {
        return LENOVO_SELFIE_KEY;
    }
}
