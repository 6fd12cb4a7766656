/*
 * Defines a single auto-transition state that sends the camera back to a previously recorded
 * state. Every outgoing transition fires on AUTO_ADVANCE and is guarded by a HistoryGuardRunnable
 * built with its own target key, so the guards pick one of sixteen targets. GalleryStates enters
 * this state on BACK_KEY and GALLERY_CLOSED, and can store the previous state's key string in the
 * HISTORY bundle, which this state clears on exit.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.fsm.camera.states.modes.PanoStates;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.HistoryGuardRunnable;

import java.util.Set;
import com.motorola.camera.fsm.camera.CameraStateBuilder;

public final class HistoryState implements iCameraState {

    public static final StateKey HISTORY_KEY = new StateKey(StateKey.Key.HISTORY);

    /**
     * The same key serves as both end state and guard argument, so a target can never be paired
     * with another target's guard, for example PHOTO_IDLE_KEY is reached only when
     * HistoryGuardRunnable(PHOTO_IDLE_KEY) allows it.
     */
    public static CameraTransition getHistoryStateTransition(StateKey key) {
        CameraTransitionBuilder transition = new CameraTransitionBuilder();
        transition.mEvent = Trigger.Event.AUTO_ADVANCE;
        transition.mEndState = key;
        transition.mGuard = new HistoryGuardRunnable(key);
        return new CameraTransition(transition);
    }

    @Override
    public void configure(ChangeEvent event) {
        CameraStateBuilder historyBuilder = new CameraStateBuilder();
        historyBuilder.mStateKey = HISTORY_KEY;
        historyBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.HISTORY);
        // Makes this an auto-transition state; every transition below uses AUTO_ADVANCE rather
        // than a user event.
        historyBuilder.mAutoTransitionState = true;
        Set transitions = historyBuilder.mTransitions;
        transitions.add(getHistoryStateTransition(PhotoStates.PHOTO_IDLE_KEY));
        transitions.add(getHistoryStateTransition(ProPhotoStates.PRO_PHOTO_IDLE_KEY));
        transitions.add(getHistoryStateTransition(PanoStates.PANO_IDLE_KEY));
        transitions.add(getHistoryStateTransition(WideSelfieStates.LENOVO_SELFIE_IDLE_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.VIDEO_IDLE_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.VIDEO_CAPTURING_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.VIDEO_PAUSED_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.VIDEO_PREPARE_CAPTURE_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.VIDEO_UNLOCK_FOCUS_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.CODEC_VIDEO_RECORDING_KEY));
        transitions.add(getHistoryStateTransition(VideoStates.CODEC_VIDEO_PAUSED_KEY));
        transitions.add(getHistoryStateTransition(SettingsStates.SETTINGS_OPEN_KEY));
        transitions.add(getHistoryStateTransition(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY));
        transitions.add(getHistoryStateTransition(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY));

        // The mode switch transitions also clear the mFireChangeEvent flag
        CameraTransitionBuilder showUiTransition = new CameraTransitionBuilder();
        showUiTransition.mEvent = Trigger.Event.AUTO_ADVANCE;
        showUiTransition.mEndState = CameraModeSwitch.MODE_SHOW_UI_KEY;
        showUiTransition.mGuard = new HistoryGuardRunnable(CameraModeSwitch.MODE_SHOW_UI_KEY);
        // Only the mode-switch targets set mFireChangeEvent to false; the transitions above keep its default.
        showUiTransition.mFireChangeEvent = false;
        transitions.add(new CameraTransition(showUiTransition));

        CameraTransitionBuilder menuEditTransition = new CameraTransitionBuilder();
        menuEditTransition.mEvent = Trigger.Event.AUTO_ADVANCE;
        menuEditTransition.mEndState = CameraModeSwitch.MODE_MENU_EDIT;
        menuEditTransition.mGuard = new HistoryGuardRunnable(CameraModeSwitch.MODE_MENU_EDIT);
        menuEditTransition.mFireChangeEvent = false;
        transitions.add(new CameraTransition(menuEditTransition));

        event.addState(historyBuilder.build());
    }

    @Override
    public StateKey.Key getDelayKey() {
        // Like the other state sets in this package, returns its own top-level key.
        return StateKey.Key.HISTORY;
    }
}
