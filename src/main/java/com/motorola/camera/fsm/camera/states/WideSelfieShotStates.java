/*
 * Builds the wide selfie shot as a parent state, SELFIEWIDE_SHOT, whose child states are chained
 * by trigger events: wait for memory, optionally lock focus, configure the capture request, set
 * the repeating request, capture, stop, save and, on one path, unlock focus before returning to
 * idle. The parent holds the ERROR and close-app transitions and clears the PANO_SHOT bundle on
 * exit. In the capture state each CAPTURE event runs WideSelfieCaptureRunnable, which sends one
 * camera capture, appends the frame's image id to mImageIdArray and counts requests in the
 * WideSelfieEngine instance. PlayCaptureSoundRunnable resets that count when the capture state
 * runs it, so the third CAPTURE sends CAPTURE_COMPLETE and moves to stopping; the shutter, a tap,
 * a key or CAPTURE_STOP end the capture sooner.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureImageCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ShotCaptureListener;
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
import android.media.MediaActionSound;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.settings.SettingsManager;
import android.os.Bundle;
import android.os.Vibrator;
import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;

/**
 * The instance that builds the states is also handed to WideSelfieCaptureRunnable and
 * StartKPIRunnable, so mImageIdArray belongs to that instance and is shared by every capture it
 * configures.
 */
public final class WideSelfieShotStates implements iCameraState {
    /**
     * Single-element list that cannot be modified, passed to every StateHelper.getIdleTransitions
     * call below so all idle exits use the same mode list.
     */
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

    /**
     * Returns the same Key that roots every StateKey built in the static block.
     */
    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.WIDE_SELFIE_SHOT;
    }

    static {
        // The parent key uses WIDE_SELFIE_SHOT alone; each child key pairs it with a step sub-key.
        StateKey.Key key = StateKey.Key.WIDE_SELFIE_SHOT;
        SELFIEWIDE_SHOT_KEY = new StateKey(key);
        WS_WAIT_FOR_MEMORY_KEY = new StateKey(key, StateKey.Key.WAIT_FOR_MEMORY);
        WS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(key, StateKey.Key.CONFIGURE_CAPTURE_REQUEST);
        WS_LOCK_FOCUS_KEY = new StateKey(key, StateKey.Key.LOCK_FOCUS);
        WS_UNLOCK_FOCUS_KEY = new StateKey(key, StateKey.Key.UNLOCK_FOCUS);
        WS_SET_REPEATING_KEY = new StateKey(key, StateKey.Key.SET_REPEATING_REQUEST);
        WS_CAPTURE_KEY = new StateKey(key, StateKey.Key.CAPTURE);
        WS_STOPPING_CAPTURE_KEY = new StateKey(key, StateKey.Key.STOPPING);
        WS_SAVING_KEY = new StateKey(key, StateKey.Key.SAVING);
        PHOTO_MODES = Collections.singletonList(Integer.valueOf(9));
    }

    @Override
    public final void configure(ChangeEvent event) {
        // The parent is built and added first because each child sets mParent to this built
        // CameraState object, not to its key.
        CameraStateBuilder wsShotBuilder = new CameraStateBuilder();
        wsShotBuilder.mStateKey = SELFIEWIDE_SHOT_KEY;
        // Clears the PANO_SHOT bundle, which WideSelfieCaptureRunnable merges its input into, when
        // the shot state is left.
        wsShotBuilder.mExitCode = new ClearBundleRunnable(FsmContext.BundleType.PANO_SHOT);
        CameraTransitionBuilder errorBuilder = new CameraTransitionBuilder();
        // ERROR is declared only on the parent; WideSelfieCaptureRunnable.onError sends it from
        // whichever child state is current.
        errorBuilder.mEvent = Trigger.Event.ERROR;
        errorBuilder.mEndState = ErrorState.ERROR_KEY;
        errorBuilder.mDoBefore = new SceneLockRunnable(20);
        wsShotBuilder.mTransitions.add(new CameraTransition(errorBuilder));
        wsShotBuilder.mTransitions.add(StateHelper.getCloseAppTransition());
        CameraState shotState = wsShotBuilder.build();
        event.addState(shotState);
        CameraStateBuilder wsWFMBuilder = new CameraStateBuilder();
        wsWFMBuilder.mStateKey = WS_WAIT_FOR_MEMORY_KEY;
        wsWFMBuilder.mParent = shotState;
        // Like configure and saving below, this step passes ShotType.PANORAMA or uses panorama
        // runnables rather than wide-selfie-specific ones.
        wsWFMBuilder.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.PANORAMA);
        wsWFMBuilder.mExitCode = new RoiLockUnlockRunnable((Object) null);
        CameraTransitionBuilder cliMemoryBuilder = new CameraTransitionBuilder();
        cliMemoryBuilder.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        cliMemoryBuilder.mEndState = WS_LOCK_FOCUS_KEY;
        // Two transitions share MEMORY_AVAILABLE: this guarded one, added first, goes to focus
        // locking when the IS_CLI_DISPLAY check on the ACTIVITY bundle passes; the unguarded one
        // below goes straight to configuring the request.
        cliMemoryBuilder.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.ACTIVITY, "IS_CLI_DISPLAY", true, false);
        wsWFMBuilder.mTransitions.add(new CameraTransition(cliMemoryBuilder));
        CameraTransitionBuilder memoryBuilder = new CameraTransitionBuilder();
        memoryBuilder.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        memoryBuilder.mEndState = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        wsWFMBuilder.mTransitions.add(new CameraTransition(memoryBuilder));
        // MEMORY_NOT_AVAILABLE abandons the shot and returns to idle with PHOTO_MODES.
        wsWFMBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.MEMORY_NOT_AVAILABLE, PHOTO_MODES, null, null));
        CameraState wsWFMState = wsWFMBuilder.build();
        event.addState(wsWFMState);
        CameraStateBuilder wsPreCaptureBuilder = new CameraStateBuilder();
        wsPreCaptureBuilder.mStateKey = WS_LOCK_FOCUS_KEY;
        wsPreCaptureBuilder.mParent = shotState;
        // The same runnable class with false runs later in WS_UNLOCK_FOCUS_KEY.
        wsPreCaptureBuilder.mAlwaysRunCode = new PanoFocusExposureLockRunnable(true);
        CameraTransitionBuilder lockCompleteBuilder = new CameraTransitionBuilder();
        lockCompleteBuilder.mEvent = Trigger.Event.LOCK_COMPLETE;
        lockCompleteBuilder.mEndState = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        // Before moving on to configure, focus is stored into PANO_SHOT; PANO_PROGRESS in the
        // capture state uses the same class with a different second argument.
        lockCompleteBuilder.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 0);
        wsPreCaptureBuilder.mTransitions.add(new CameraTransition(lockCompleteBuilder));
        event.addState(wsPreCaptureBuilder.build());
        CameraStateBuilder wsConfigureBuilder = new CameraStateBuilder();
        wsConfigureBuilder.mStateKey = WS_CONFIGURE_CAPTURE_REQUEST_KEY;
        wsConfigureBuilder.mParent = shotState;
        // Both memory paths meet here; from this point the chain runs request complete, then
        // repeating complete, then capture, with no exits other than the parent's.
        wsConfigureBuilder.mAlwaysRunCode = new ConfigureImageCaptureRequestRunnable(ShotType.PANORAMA);
        CameraTransitionBuilder requestCompleteBuilder = new CameraTransitionBuilder();
        requestCompleteBuilder.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteBuilder.mEndState = WS_SET_REPEATING_KEY;
        wsConfigureBuilder.mTransitions.add(new CameraTransition(requestCompleteBuilder));
        event.addState(wsConfigureBuilder.build());
        CameraStateBuilder wsSetRepeatBuilder = new CameraStateBuilder();
        wsSetRepeatBuilder.mStateKey = WS_SET_REPEATING_KEY;
        wsSetRepeatBuilder.mParent = shotState;
        wsSetRepeatBuilder.mAlwaysRunCode = new QcfaCaptureImageRunnable(1);
        CameraTransitionBuilder repeatingCompleteBuilder = new CameraTransitionBuilder();
        repeatingCompleteBuilder.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        repeatingCompleteBuilder.mEndState = WS_CAPTURE_KEY;
        wsSetRepeatBuilder.mTransitions.add(new CameraTransition(repeatingCompleteBuilder));
        event.addState(wsSetRepeatBuilder.build());
        CameraStateBuilder wsCaptureBuilder = new CameraStateBuilder();
        wsCaptureBuilder.mStateKey = WS_CAPTURE_KEY;
        wsCaptureBuilder.mParent = shotState;
        // Zeroes WideSelfieEngine's request and processed counts, so the three-frame limit in
        // WideSelfieCaptureRunnable counts from zero for this capture.
        wsCaptureBuilder.mAlwaysRunCode = new WideSelfieShotStates.PlayCaptureSoundRunnable(0);
        wsCaptureBuilder.mEntryCode = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA23) null);
        CameraTransitionBuilder captureBuilder = new CameraTransitionBuilder();
        captureBuilder.mEvent = Trigger.Event.CAPTURE;
        // No end state: each CAPTURE stays in this state and only runs WideSelfieCaptureRunnable,
        // which gets this instance so it can append to mImageIdArray.
        captureBuilder.mDoAfter = new WideSelfieShotStates.WideSelfieCaptureRunnable(this);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(captureBuilder));
        CameraTransitionBuilder progressBuilder = new CameraTransitionBuilder();
        progressBuilder.mEvent = Trigger.Event.PANO_PROGRESS;
        // PANO_PROGRESS also has no end state; it only stores focus into PANO_SHOT.
        progressBuilder.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(progressBuilder));
        CameraTransitionBuilder captureCompleteBuilder = new CameraTransitionBuilder();
        captureCompleteBuilder.mEvent = Trigger.Event.CAPTURE_COMPLETE;
        // WideSelfieCaptureRunnable sends this itself after the third frame.
        captureCompleteBuilder.mEndState = WS_STOPPING_CAPTURE_KEY;
        wsCaptureBuilder.mTransitions.add(new CameraTransition(captureCompleteBuilder));
        CameraTransitionBuilder shutterBuilder = new CameraTransitionBuilder();
        // The shutter, a guarded tap, CAPTURE_STOP and a guarded key all stop early, so fewer than
        // three frames may have been requested when stopping begins.
        shutterBuilder.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterBuilder.mEndState = WS_STOPPING_CAPTURE_KEY;
        shutterBuilder.mDoAfter = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(shutterBuilder));
        CameraTransitionBuilder tapBuilder = new CameraTransitionBuilder();
        tapBuilder.mEvent = Trigger.Event.SINGLE_TAP_UP;
        tapBuilder.mEndState = WS_STOPPING_CAPTURE_KEY;
        tapBuilder.mGuard = new TapShotGuardRunnable(0);
        tapBuilder.mDoAfter = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(tapBuilder));
        CameraTransitionBuilder stopBuilder = new CameraTransitionBuilder();
        stopBuilder.mEvent = Trigger.Event.CAPTURE_STOP;
        stopBuilder.mEndState = WS_STOPPING_CAPTURE_KEY;
        stopBuilder.mDoAfter = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(stopBuilder));
        CameraTransitionBuilder keyBuilder = new CameraTransitionBuilder();
        keyBuilder.mEvent = Trigger.Event.KEY;
        keyBuilder.mEndState = WS_STOPPING_CAPTURE_KEY;
        keyBuilder.mGuard = new KeyGuardRunnable(5);
        keyBuilder.mDoAfter = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13) null);
        wsCaptureBuilder.mTransitions.add(new CameraTransition(keyBuilder));
        CameraTransitionBuilder closeBuilder = new CameraTransitionBuilder();
        closeBuilder.mEvent = Trigger.Event.CLOSE_APP;
        // Closing during capture goes to Main.CLOSE_KEY, while closing during stopping goes to
        // Main.EXIT_KEY; both run the same two actions first.
        closeBuilder.mEndState = Main.CLOSE_KEY;
        CameraListRunnableBuilder closeActions = new CameraListRunnableBuilder();
        closeActions.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15) null));
        closeActions.add(new StartKPIRunnable(this, 0));
        closeBuilder.mDoBefore = closeActions.build();
        wsCaptureBuilder.mTransitions.add(new CameraTransition(closeBuilder));
        event.addState(wsCaptureBuilder.build());
        CameraStateBuilder wsStoppingBuilder = new CameraStateBuilder();
        wsStoppingBuilder.mStateKey = WS_STOPPING_CAPTURE_KEY;
        wsStoppingBuilder.mParent = shotState;
        // Plays only the end tone, and only if SHUTTER_TONE is on; the engine counters are left as
        // they are.
        wsStoppingBuilder.mAlwaysRunCode = new WideSelfieShotStates.PlayCaptureSoundRunnable(1);
        CameraTransitionBuilder reviewBuilder = new CameraTransitionBuilder();
        reviewBuilder.mEvent = Trigger.Event.REVIEW_COMPLETE;
        // Apart from CLOSE_APP and the parent's transitions, only REVIEW_COMPLETE leaves the
        // stopping state.
        reviewBuilder.mEndState = WS_SAVING_KEY;
        reviewBuilder.mDoBefore = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA11) null);
        wsStoppingBuilder.mTransitions.add(new CameraTransition(reviewBuilder));
        CameraTransitionBuilder exitBuilder = new CameraTransitionBuilder();
        exitBuilder.mEvent = Trigger.Event.CLOSE_APP;
        exitBuilder.mEndState = Main.EXIT_KEY;
        CameraListRunnableBuilder exitActions = new CameraListRunnableBuilder();
        exitActions.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15) null));
        exitActions.add(new StartKPIRunnable(this, 0));
        exitBuilder.mDoBefore = exitActions.build();
        wsStoppingBuilder.mTransitions.add(new CameraTransition(exitBuilder));
        event.addState(wsStoppingBuilder.build());
        CameraStateBuilder wsSavingBuilder = new CameraStateBuilder();
        wsSavingBuilder.mStateKey = WS_SAVING_KEY;
        wsSavingBuilder.mParent = shotState;
        // Saving uses the panorama save runnable; StartKPIRunnable runs as exit code, so it runs
        // whichever transition leaves saving.
        wsSavingBuilder.mAlwaysRunCode = new PanoShotStates.PanoSaveRunnable(null);
        wsSavingBuilder.mExitCode = new StartKPIRunnable(this, 0);
        CameraTransitionBuilder savingBuilder = new CameraTransitionBuilder();
        // The same IS_CLI_DISPLAY guard gated focus locking after the memory wait, so the lock and
        // unlock steps are paired on that check; this guarded SAVING_COMPLETE is added before the
        // idle ones for the same event.
        savingBuilder.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.ACTIVITY, "IS_CLI_DISPLAY", true, false);
        savingBuilder.mEvent = Trigger.Event.SAVING_COMPLETE;
        savingBuilder.mEndState = WS_UNLOCK_FOCUS_KEY;
        wsSavingBuilder.mTransitions.add(new CameraTransition(savingBuilder));
        wsSavingBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.SAVING_COMPLETE, PHOTO_MODES, null, null));
        // CAPTURE_CANCEL returns to idle without passing through the unlock step.
        wsSavingBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.CAPTURE_CANCEL, PHOTO_MODES, null, null));
        event.addState(wsSavingBuilder.build());
        CameraStateBuilder wsUnlockBuilder = new CameraStateBuilder();
        wsUnlockBuilder.mStateKey = WS_UNLOCK_FOCUS_KEY;
        wsUnlockBuilder.mParent = shotState;
        // Releases the lock taken in WS_LOCK_FOCUS_KEY; LOCK_COMPLETE then returns to idle.
        wsUnlockBuilder.mAlwaysRunCode = new PanoFocusExposureLockRunnable(false);
        wsUnlockBuilder.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.LOCK_COMPLETE, PHOTO_MODES, null, null));
        event.addState(wsUnlockBuilder.build());
    }

/**
 * Used as always-run code with type 0 in the capture state and type 1 in the stopping state.
 */
public static final class PlayCaptureSoundRunnable extends CameraRunnable {
    // 0 starts a wide selfie capture, 1 ends it
    public final int mSoundType;

    @Override
    public final void run(StateKey state, FsmContext context, Object input) {
        super.run(state, context, input);
        // The current mode setup must be a PanoramaMode, or this cast throws ClassCastException.
        PanoramaMode pMode = (PanoramaMode) this.mFsmContext.getModeSetup();
        MediaActionSound shutter = pMode.mCaptureTone;
        // Type 0 sets mIsCapturing and zeroes both counters even when the tone is off; only the
        // sound depends on SHUTTER_TONE.
        if (this.mSoundType == 0) {
            WideSelfieEngine wse = WideSelfieEngine.getInstance();
            wse.mIsCapturing = true;
            wse.mRequestNum = 0;
            wse.mProcessedNum = 0;
            if (((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue).booleanValue()) {
                shutter.play(2);
            }
        } else if (1 == this.mSoundType && ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue).booleanValue()) {
            // Type 1 only plays a sound; any type other than 0 or 1 does nothing.
            shutter.play(3);
        }
    }

    public PlayCaptureSoundRunnable(int soundType) {
        this.mSoundType = soundType;
    }
}

/**
 * Runs after each CAPTURE event and passes itself to CameraService.capture as the CameraListener
 * for that request.
 */
public static final class WideSelfieCaptureRunnable extends CameraRunnable implements CameraListener<Void> {
    /**
     * Built with this runnable and 1, and passed along with every capture request this runnable
     * sends.
     */
    public final ShotCaptureListener mCaptureRequestListener = new ShotCaptureListener(this, 1);
    public final WideSelfieShotStates mShotStates;

    @Override
    public final void onError(Exception error) {
        // Reports failure as an ERROR trigger carrying the state this runnable last ran in; the
        // parent's ERROR transition then leads to ErrorState.
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, this.mState, false));
    }

    public WideSelfieCaptureRunnable(WideSelfieShotStates wideSelfieShotStates) {
        this.mShotStates = wideSelfieShotStates;
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object input) {
        super.run(state, context, input);
        ((Vibrator) CameraApp.sInstance.getSystemService("vibrator")).vibrate(180);
        // After a 180 ms vibration, submits one capture on the current camera using the mode
        // setup's builder 3, with callbacks on context.mHandler; the request is sent before the
        // bundles below are updated.
        CameraService.capture(SettingsManager.getCurrentCameraId(), context.getModeSetup().getBuilder(3).build(), this, this.mCaptureRequestListener, context.mHandler);
        Bundle bundle = context.getBundle(FsmContext.BundleType.PANO_SHOT);
        // A non-null input must be a Bundle; its entries overwrite same-named PANO_SHOT entries,
        // such as the rotation values and image id read next.
        if (input != null) {
            bundle.putAll((Bundle) input);
        }
        // A missing rotation key reads as 0.0f and a missing image id as 0, the defaults of
        // Bundle's getters.
        context.getModeSetup().mBundle.putFloat("WIDE_SELFIE_ROTATION_X", bundle.getFloat("WIDE_SELFIE_ROTATION_X"));
        context.getModeSetup().mBundle.putFloat("WIDE_SELFIE_ROTATION_Y", bundle.getFloat("WIDE_SELFIE_ROTATION_Y"));
        // Each run appends one id and puts the whole list into the mode bundle again, so after
        // frames with ids 4, 5 and 6 the mode bundle holds [4, 5, 6].
        this.mShotStates.mImageIdArray.add(Integer.valueOf(bundle.getInt("PANO_SELFIE_IMAGE_ID")));
        context.getModeSetup().mBundle.putIntegerArrayList("PANO_SELFIE_IMAGE_ID", this.mShotStates.mImageIdArray);
        context.getModeSetup().mBundle.putBoolean("WIDE_SELFIE_CAPTURE", true);
        WideSelfieEngine wse = WideSelfieEngine.getInstance();
        // Example: entering capture sets mRequestNum to 0; the first CAPTURE makes it 1, the
        // second 2 and the third 3, which meets the limit and sends CAPTURE_COMPLETE, moving to
        // WS_STOPPING_CAPTURE_KEY.
        wse.mRequestNum++;
        // The capture ends after the third requested frame
        if (WideSelfieEngine.getInstance().mRequestNum >= 3) {
            context.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
        }
    }

    @Override
    public final void onComplete(Void result) {
        // Nothing to do on completion
    }
}
}
