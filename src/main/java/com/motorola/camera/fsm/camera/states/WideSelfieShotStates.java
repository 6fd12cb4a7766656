package com.motorola.camera.fsm.camera.states;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraState$Builder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureImageCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.PanoFocusExposureLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.QcfaCaptureImageRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.TapShotGuardRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the wide selfie shot state machine: wait for memory, optional focus lock, configure
 * request, set repeating, capture frames, stop, save, then optional focus unlock before returning
 * to idle.
 */
public final class WideSelfieShotStates implements iCameraState {
    public static final List PHOTO_MODES;
    public static final StateKey SELFIEWIDE_SHOT_KEY;
    public static final StateKey WS_CAPTURE_KEY;
    public static final StateKey WS_CONFIGURE_CAPTURE_REQUEST_KEY;
    public static final StateKey WS_LOCK_FOCUS_KEY;
    public static final StateKey WS_SAVING_KEY;
    public static final StateKey WS_SET_REPEATING_KEY;
    public static final StateKey WS_STOPPING_CAPTURE_KEY;
    public static final StateKey WS_UNLOCK_FOCUS_KEY;
    public static final StateKey WS_WAIT_FOR_MEMORY_KEY;
    // Image ids of the wide selfie frames captured so far
    public final ArrayList mImageIdArray = new ArrayList();

    @Override
    public final StateKey$Key getDelayKey() {
        return StateKey$Key.WIDE_SELFIE_SHOT;
    }

    static {
        StateKey$Key key = StateKey$Key.WIDE_SELFIE_SHOT;
        SELFIEWIDE_SHOT_KEY = new StateKey(key);
        WS_WAIT_FOR_MEMORY_KEY = new StateKey(key, StateKey$Key.WAIT_FOR_MEMORY);
        WS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(key, StateKey$Key.CONFIGURE_CAPTURE_REQUEST);
        WS_LOCK_FOCUS_KEY = new StateKey(key, StateKey$Key.LOCK_FOCUS);
        WS_UNLOCK_FOCUS_KEY = new StateKey(key, StateKey$Key.UNLOCK_FOCUS);
        WS_SET_REPEATING_KEY = new StateKey(key, StateKey$Key.SET_REPEATING_REQUEST);
        WS_CAPTURE_KEY = new StateKey(key, StateKey$Key.CAPTURE);
        WS_STOPPING_CAPTURE_KEY = new StateKey(key, StateKey$Key.STOPPING);
        WS_SAVING_KEY = new StateKey(key, StateKey$Key.SAVING);
        // Idle transitions built from this state group are given the single photo mode 9.
        PHOTO_MODES = Collections.singletonList(Integer.valueOf(9));
    }

    @Override
    public final void configure(ChangeEvent event) {
        CameraState$Builder wsShotBuilder = new CameraState$Builder();
        wsShotBuilder.mStateKey = SELFIEWIDE_SHOT_KEY;
        // Leaving the parent state clears the PANO_SHOT bundle, so stored focus and frame data
        // never carry over to the next shot.
        wsShotBuilder.mExitCode = new ClearBundleRunnable(FsmContext$BundleType.PANO_SHOT);
        zabu errorBuilder = new zabu();
        errorBuilder.zab = Trigger$Event.ERROR;
        errorBuilder.zac = ErrorState.ERROR_KEY;
        // Errors from any child state are handled here by the parent and move to the error state.
        errorBuilder.zad = new SceneLockRunnable(20);
        wsShotBuilder.mTransitions.add(new CameraTransition(errorBuilder));
        wsShotBuilder.mTransitions.add(StateHelper.getCloseAppTransition());
        CameraState shotState = wsShotBuilder.build();
        event.addState(shotState);
        CameraState$Builder wsWFMBuilder = new CameraState$Builder();
        wsWFMBuilder.mStateKey = WS_WAIT_FOR_MEMORY_KEY;
        wsWFMBuilder.mParent = shotState;
        wsWFMBuilder.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.PANORAMA);
        // Order matters: the CLI display guarded transition is added before the unguarded one, so
        // when IS_CLI_DISPLAY holds, MEMORY_AVAILABLE goes through focus lock instead of straight
        // to configure.
        wsWFMBuilder.mExitCode = new RoiStates$RoiLockUnlockRunnable((Object) null);
        zabu cliMemoryBuilder = new zabu();
        cliMemoryBuilder.zab = Trigger$Event.MEMORY_AVAILABLE;
        cliMemoryBuilder.zac = WS_LOCK_FOCUS_KEY;
        cliMemoryBuilder.zaa = new BooleanBundleGuardRunnable(FsmContext$BundleType.ACTIVITY, "IS_CLI_DISPLAY", true, false);
        wsWFMBuilder.mTransitions.add(new CameraTransition(cliMemoryBuilder));
        zabu memoryBuilder = new zabu();
        memoryBuilder.zab = Trigger$Event.MEMORY_AVAILABLE;
        memoryBuilder.zac = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        wsWFMBuilder.mTransitions.add(new CameraTransition(memoryBuilder));
        // Without enough memory the shot is abandoned and the machine returns to idle.
        wsWFMBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.MEMORY_NOT_AVAILABLE, PHOTO_MODES, null, null));
        CameraState wsWFMState = wsWFMBuilder.build();
        event.addState(wsWFMState);
        CameraState$Builder wsPreCaptureBuilder = new CameraState$Builder();
        wsPreCaptureBuilder.mStateKey = WS_LOCK_FOCUS_KEY;
        wsPreCaptureBuilder.mParent = shotState;
        wsPreCaptureBuilder.mAlwaysRunCode = new PanoFocusExposureLockRunnable(true);
        zabu lockCompleteBuilder = new zabu();
        lockCompleteBuilder.zab = Trigger$Event.LOCK_COMPLETE;
        lockCompleteBuilder.zac = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        // Focus data is stored with index 0 once the lock completes; PANO_PROGRESS later stores it
        // with index 2.
        lockCompleteBuilder.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 0);
        wsPreCaptureBuilder.mTransitions.add(new CameraTransition(lockCompleteBuilder));
        event.addState(wsPreCaptureBuilder.build());
        CameraState$Builder wsConfigureBuilder = new CameraState$Builder();
        wsConfigureBuilder.mStateKey = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        wsConfigureBuilder.mParent = shotState;
        wsConfigureBuilder.mAlwaysRunCode = new ConfigureImageCaptureRequestRunnable(ShotType.PANORAMA);
        zabu requestCompleteBuilder = new zabu();
        requestCompleteBuilder.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        requestCompleteBuilder.zac = WS_SET_REPEATING_KEY;
        wsConfigureBuilder.mTransitions.add(new CameraTransition(requestCompleteBuilder));
        event.addState(wsConfigureBuilder.build());
        CameraState$Builder wsSetRepeatBuilder = new CameraState$Builder();
        wsSetRepeatBuilder.mStateKey = WS_SET_REPEATING_KEY;
        wsSetRepeatBuilder.mParent = shotState;
        // QcfaCaptureImageRunnable is run here with argument 1; SET_REPEATING_COMPLETE then moves
        // to capture.
        wsSetRepeatBuilder.mAlwaysRunCode = new QcfaCaptureImageRunnable(1);
        zabu repeatingCompleteBuilder = new zabu();
        repeatingCompleteBuilder.zab = Trigger$Event.SET_REPEATING_COMPLETE;
        repeatingCompleteBuilder.zac = WS_CAPTURE_KEY;
        wsSetRepeatBuilder.mTransitions.add(new CameraTransition(repeatingCompleteBuilder));
        event.addState(wsSetRepeatBuilder.build());
        CameraState$Builder wsCaptureBuilder = new CameraState$Builder();
        wsCaptureBuilder.mStateKey = WS_CAPTURE_KEY;
        wsCaptureBuilder.mParent = shotState;
        // Entering capture resets the engine counters and plays the start tone.
        wsCaptureBuilder.mAlwaysRunCode = new WideSelfieShotStates$PlayCaptureSoundRunnable(0);
        wsCaptureBuilder.mEntryCode = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA23) null);
        zabu captureBuilder = new zabu();
        captureBuilder.zab = Trigger$Event.CAPTURE;
        // No target state, so each CAPTURE trigger takes one frame and stays in capture until
        // CAPTURE_COMPLETE or a stop event.
        captureBuilder.zae = new WideSelfieShotStates$WideSelfieCaptureRunnable(this);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(captureBuilder));
        zabu progressBuilder = new zabu();
        progressBuilder.zab = Trigger$Event.PANO_PROGRESS;
        progressBuilder.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(progressBuilder));
        zabu captureCompleteBuilder = new zabu();
        captureCompleteBuilder.zab = Trigger$Event.CAPTURE_COMPLETE;
        captureCompleteBuilder.zac = WS_STOPPING_CAPTURE_KEY;
        wsCaptureBuilder.mTransitions.add(new CameraTransition(captureCompleteBuilder));
        zabu shutterBuilder = new zabu();
        shutterBuilder.zab = Trigger$Event.SHUTTER_BUTTON_CLICKED;
        shutterBuilder.zac = WS_STOPPING_CAPTURE_KEY;
        shutterBuilder.zae = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(shutterBuilder));
        zabu tapBuilder = new zabu();
        tapBuilder.zab = Trigger$Event.SINGLE_TAP_UP;
        tapBuilder.zac = WS_STOPPING_CAPTURE_KEY;
        // The shutter, tap, stop and key events all end capture early and run the same zoom
        // action; tap and key events only do so when their guards pass.
        tapBuilder.zaa = new TapShotGuardRunnable(0);
        tapBuilder.zae = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(tapBuilder));
        zabu stopBuilder = new zabu();
        stopBuilder.zab = Trigger$Event.CAPTURE_STOP;
        stopBuilder.zac = WS_STOPPING_CAPTURE_KEY;
        stopBuilder.zae = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(stopBuilder));
        zabu keyBuilder = new zabu();
        keyBuilder.zab = Trigger$Event.KEY;
        keyBuilder.zac = WS_STOPPING_CAPTURE_KEY;
        keyBuilder.zaa = new KeyGuardRunnable(5);
        keyBuilder.zae = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(keyBuilder));
        zabu closeBuilder = new zabu();
        closeBuilder.zab = Trigger$Event.CLOSE_APP;
        closeBuilder.zac = Main.CLOSE_KEY;
        // CLOSE_APP from capture runs both actions before moving to the close state; the stopping
        // state builds the same pair for its exit.
        FieldAttributes closeActions = new FieldAttributes(21);
        closeActions.add(new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15) null));
        closeActions.add(new StartKPIRunnable(this, 0));
        closeBuilder.zad = closeActions.build();
        wsCaptureBuilder.mTransitions.add(new CameraTransition(closeBuilder));
        event.addState(wsCaptureBuilder.build());
        CameraState$Builder wsStoppingBuilder = new CameraState$Builder();
        wsStoppingBuilder.mStateKey = WS_STOPPING_CAPTURE_KEY;
        wsStoppingBuilder.mParent = shotState;
        // Plays the end tone when capture stops.
        wsStoppingBuilder.mAlwaysRunCode = new WideSelfieShotStates$PlayCaptureSoundRunnable(1);
        zabu reviewBuilder = new zabu();
        reviewBuilder.zab = Trigger$Event.REVIEW_COMPLETE;
        reviewBuilder.zac = WS_SAVING_KEY;
        reviewBuilder.zad = new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA11) null);
        wsStoppingBuilder.mTransitions.add(new CameraTransition(reviewBuilder));
        zabu exitBuilder = new zabu();
        exitBuilder.zab = Trigger$Event.CLOSE_APP;
        exitBuilder.zac = Main.EXIT_KEY;
        FieldAttributes exitActions = new FieldAttributes(21);
        exitActions.add(new Zoom$SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15) null));
        exitActions.add(new StartKPIRunnable(this, 0));
        exitBuilder.zad = exitActions.build();
        wsStoppingBuilder.mTransitions.add(new CameraTransition(exitBuilder));
        event.addState(wsStoppingBuilder.build());
        CameraState$Builder wsSavingBuilder = new CameraState$Builder();
        wsSavingBuilder.mStateKey = WS_SAVING_KEY;
        wsSavingBuilder.mParent = shotState;
        wsSavingBuilder.mAlwaysRunCode = new PanoShotStates$PanoSaveRunnable(null);
        wsSavingBuilder.mExitCode = new StartKPIRunnable(this, 0);
        zabu savingBuilder = new zabu();
        // The CLI display case goes through focus unlock, then to idle; otherwise the next
        // SAVING_COMPLETE entry goes straight to idle. Keep this order.
        savingBuilder.zaa = new BooleanBundleGuardRunnable(FsmContext$BundleType.ACTIVITY, "IS_CLI_DISPLAY", true, false);
        savingBuilder.zab = Trigger$Event.SAVING_COMPLETE;
        savingBuilder.zac = WS_UNLOCK_FOCUS_KEY;
        wsSavingBuilder.mTransitions.add(new CameraTransition(savingBuilder));
        wsSavingBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.SAVING_COMPLETE, PHOTO_MODES, null, null));
        wsSavingBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.CAPTURE_CANCEL, PHOTO_MODES, null, null));
        event.addState(wsSavingBuilder.build());
        CameraState$Builder wsUnlockBuilder = new CameraState$Builder();
        wsUnlockBuilder.mStateKey = WS_UNLOCK_FOCUS_KEY;
        wsUnlockBuilder.mParent = shotState;
        wsUnlockBuilder.mAlwaysRunCode = new PanoFocusExposureLockRunnable(false);
        // Idle is reached only after the unlock reports LOCK_COMPLETE.
        wsUnlockBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.LOCK_COMPLETE, PHOTO_MODES, null, null));
        event.addState(wsUnlockBuilder.build());
    }
}
