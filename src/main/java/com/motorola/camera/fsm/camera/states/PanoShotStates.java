package com.motorola.camera.fsm.camera.states;

import android.media.MediaActionSound;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraState$1;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureImageCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.PanoCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.PanoFocusExposureLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.TapShotGuardRunnable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Builds the panorama shot state machine: a parent state holding the shared error and close
 * transitions, plus child states for memory wait, focus lock, request setup, capture, stop, save
 * and unlock.
 */
public final class PanoShotStates implements iCameraState {
    public static final StateKey PANO_SHOT_KEY = new StateKey(StateKey$Key.PANOSHOT);
    public static final StateKey PS_CAPTURE_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.CAPTURE);
    public static final StateKey PS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.CONFIGURE_CAPTURE_REQUEST);
    public static final StateKey PS_INIT = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.INIT);
    public static final StateKey PS_LOCK_FOCUS_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.LOCK_FOCUS);
    public static final StateKey PS_SAVING_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.SAVING);
    public static final StateKey PS_SET_REPEATING_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.SET_REPEATING_REQUEST);
    public static final StateKey PS_STOP_CAPTURE_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.STOPPING);
    public static final StateKey PS_UNLOCK_FOCUS_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.UNLOCK_FOCUS);
    public static final StateKey PS_WAIT_FOR_MEMORY_KEY = new StateKey(StateKey$Key.PANOSHOT, StateKey$Key.WAIT_FOR_MEMORY);
    /**
     * Photo mode id handed to every idle transition built here, so leaving panorama always returns
     * to this single mode.
     */
    public static final List PHOTO_MODES = Collections.singletonList(2);
    /**
     * Set by the init runnable from the panorama mode setup; the start and stop capture runnables
     * play it, so it stays null until the init state has run.
     */
    public MediaActionSound mCaptureTone;

    @Override
    public final StateKey$Key getDelayKey() {
        return StateKey$Key.PANOSHOT;
    }

    @Override
    public final void configure(ChangeEvent changeEvent) {
        CameraState$1 builder = new CameraState$1();
        builder.mStateKey = PANO_SHOT_KEY;
        // The exit code clears the panorama bundle before releasing the scene lock, so no focus,
        // sequence id or close flag survives into the next shot.
        FieldAttributes exitCode = new FieldAttributes(21);
        exitCode.add(new ClearBundleRunnable(FsmContext$BundleType.PANO_SHOT));
        exitCode.add(new SceneLockRunnable(15));
        builder.mExitCode = exitCode.build();
        // zabu describes a transition: zaa guard, zab trigger, zac next state, zad code, zae exit code
        zabu errorTransition = new zabu();
        errorTransition.zab = Trigger$Event.ERROR;
        errorTransition.zac = ErrorState.ERROR_KEY;
        errorTransition.zad = new SceneLockRunnable(20);
        builder.mTransitions.add(new CameraTransition(errorTransition));
        builder.mTransitions.add(StateHelper.getCloseAppTransition());
        CameraState build = builder.build();
        changeEvent.addState(build);

        // Waits for enough memory before a panorama; the two guarded MEMORY_AVAILABLE transitions
        // split on the drag guard value, going to focus lock when it holds and straight to request
        // setup otherwise.
        CameraState$1 builder2 = new CameraState$1();
        builder2.mStateKey = PS_WAIT_FOR_MEMORY_KEY;
        builder2.mParent = build;
        builder2.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.PANORAMA);
        builder2.mExitCode = new RoiStates$RoiLockUnlockRunnable();
        zabu lockFocusTransition = new zabu();
        lockFocusTransition.zab = Trigger$Event.MEMORY_AVAILABLE;
        lockFocusTransition.zac = PS_LOCK_FOCUS_KEY;
        lockFocusTransition.zaa = new Zoom$DragEnableGuardRunnable(20, true);
        CameraTransition lockFocus = new CameraTransition(lockFocusTransition);
        LinkedHashSet waitTransitions = builder2.mTransitions;
        // The outline helper adds the finished transition to the set and hands back a fresh transition builder
        zabu configureTransition = PhotoMode$$ExternalSyntheticOutline0.m(waitTransitions, lockFocus);
        configureTransition.zab = Trigger$Event.MEMORY_AVAILABLE;
        configureTransition.zac = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        configureTransition.zaa = new Zoom$DragEnableGuardRunnable(20, false);
        waitTransitions.add(new CameraTransition(configureTransition));
        // Not enough memory drops back to idle in the photo mode without capturing.
        waitTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.MEMORY_NOT_AVAILABLE, PHOTO_MODES, null, null));
        changeEvent.addState(builder2.build());

        CameraState$1 builder3 = new CameraState$1();
        builder3.mStateKey = PS_LOCK_FOCUS_KEY;
        builder3.mParent = build;
        builder3.mAlwaysRunCode = new PanoFocusExposureLockRunnable(true);
        // Locks focus and exposure before capture; on LOCK_COMPLETE, focus is stored under slot 0
        // of the panorama bundle.
        zabu lockCompleteTransition = new zabu();
        lockCompleteTransition.zab = Trigger$Event.LOCK_COMPLETE;
        lockCompleteTransition.zac = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        lockCompleteTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 0);
        builder3.mTransitions.add(new CameraTransition(lockCompleteTransition));
        changeEvent.addState(builder3.build());

        CameraState$1 builder4 = new CameraState$1();
        builder4.mStateKey = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        builder4.mParent = build;
        builder4.mAlwaysRunCode = new ConfigureImageCaptureRequestRunnable(ShotType.PANORAMA);
        zabu requestCompleteTransition = new zabu();
        requestCompleteTransition.zab = Trigger$Event.CREATE_REQUEST_COMPLETE;
        requestCompleteTransition.zac = PS_SET_REPEATING_KEY;
        builder4.mTransitions.add(new CameraTransition(requestCompleteTransition));
        changeEvent.addState(builder4.build());

        // Installs the panorama repeating request and waits for the CAPTURE trigger before
        // starting the panorama engine.
        CameraState$1 builder5 = new CameraState$1();
        builder5.mStateKey = PS_SET_REPEATING_KEY;
        builder5.mParent = build;
        builder5.mAlwaysRunCode = new PanoCaptureRequestRunnable();
        zabu captureTransition = new zabu();
        captureTransition.zab = Trigger$Event.CAPTURE;
        captureTransition.zac = PS_INIT;
        builder5.mTransitions.add(new CameraTransition(captureTransition));
        changeEvent.addState(builder5.build());

        // The init runnable sends PANO_INIT_COMPLETE from its completion callback; if init fails,
        // only a toast is shown and this state has no other way out.
        CameraState$1 builder6 = new CameraState$1();
        builder6.mStateKey = PS_INIT;
        builder6.mParent = build;
        builder6.mAlwaysRunCode = new PanoShotStates$PanoInitRunnable(this);
        zabu initCompleteTransition = new zabu();
        initCompleteTransition.zab = Trigger$Event.PANO_INIT_COMPLETE;
        initCompleteTransition.zac = PS_CAPTURE_KEY;
        builder6.mTransitions.add(new CameraTransition(initCompleteTransition));
        changeEvent.addState(builder6.build());

        // Entering this state starts the capture through the one-argument runnable constructor,
        // which selects the start branch.
        CameraState$1 builder7 = new CameraState$1();
        builder7.mStateKey = PS_CAPTURE_KEY;
        builder7.mParent = build;
        builder7.mAlwaysRunCode = new PanoShotStates$PanoStopCaptureRunnable(this);
        builder7.mExitCode = new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA10) null);
        // A progress update has no target state, so it only stores focus and stays in capture.
        zabu progressTransition = new zabu();
        progressTransition.zab = Trigger$Event.PANO_PROGRESS;
        progressTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        CameraTransition progress = new CameraTransition(progressTransition);
        LinkedHashSet captureTransitions = builder7.mTransitions;
        zabu completeTransition = PhotoMode$$ExternalSyntheticOutline0.m(captureTransitions, progress);
        completeTransition.zab = Trigger$Event.CAPTURE_COMPLETE;
        completeTransition.zac = PS_STOP_CAPTURE_KEY;
        zabu stopTransition = PhotoMode$$ExternalSyntheticOutline0.m(completeTransition, captureTransitions);
        stopTransition.zab = Trigger$Event.CAPTURE_STOP;
        stopTransition.zac = PS_STOP_CAPTURE_KEY;
        zabu shutterTransition = PhotoMode$$ExternalSyntheticOutline0.m(stopTransition, captureTransitions);
        shutterTransition.zab = Trigger$Event.SHUTTER_BUTTON_CLICKED;
        shutterTransition.zac = PS_STOP_CAPTURE_KEY;
        shutterTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        zabu tapTransition = PhotoMode$$ExternalSyntheticOutline0.m(shutterTransition, captureTransitions);
        tapTransition.zab = Trigger$Event.SINGLE_TAP_UP;
        tapTransition.zac = PS_STOP_CAPTURE_KEY;
        tapTransition.zaa = new TapShotGuardRunnable(0);
        tapTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        // Cancel skips saving: the transition code stops the engine, then leaves through unlock
        // focus.
        zabu cancelTransition = PhotoMode$$ExternalSyntheticOutline0.m(tapTransition, captureTransitions);
        cancelTransition.zab = Trigger$Event.CAPTURE_CANCEL;
        cancelTransition.zac = PS_UNLOCK_FOCUS_KEY;
        FieldAttributes cancelCode = new FieldAttributes(21);
        cancelCode.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        cancelCode.add(new PanoShotStates$PanoStopCaptureRunnable(this, null));
        cancelTransition.zad = cancelCode.build();
        cancelTransition.zae = new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        zabu backKeyTransition = PhotoMode$$ExternalSyntheticOutline0.m(cancelTransition, captureTransitions);
        backKeyTransition.zab = Trigger$Event.BACK_KEY;
        backKeyTransition.zac = PS_STOP_CAPTURE_KEY;
        backKeyTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        zabu keyTransition = PhotoMode$$ExternalSyntheticOutline0.m(backKeyTransition, captureTransitions);
        keyTransition.zab = Trigger$Event.KEY;
        keyTransition.zac = PS_STOP_CAPTURE_KEY;
        keyTransition.zaa = new KeyGuardRunnable(5);
        // Closing the app during capture still stops the engine; CLOSE_ON_STOP lets the stop state
        // pick the close path instead of saving once review ends.
        zabu closeAppTransition = PhotoMode$$ExternalSyntheticOutline0.m(keyTransition, captureTransitions);
        closeAppTransition.zab = Trigger$Event.CLOSE_APP;
        closeAppTransition.zac = PS_STOP_CAPTURE_KEY;
        FieldAttributes closeAppCode = new FieldAttributes(21);
        closeAppCode.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.PANO_SHOT, "CLOSE_ON_STOP", true));
        closeAppCode.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        closeAppTransition.zad = closeAppCode.build();
        // A storage change ends capture without saving, but only when the closed guard allows it.
        zabu storageTransition = PhotoMode$$ExternalSyntheticOutline0.m(closeAppTransition, captureTransitions);
        storageTransition.zab = Trigger$Event.STORAGE_CHANGED;
        storageTransition.zac = PS_UNLOCK_FOCUS_KEY;
        storageTransition.zaa = new SingleShotStates$ClosedGuardRunnable(22);
        FieldAttributes storageCode = new FieldAttributes(21);
        storageCode.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        storageCode.add(new PanoShotStates$PanoStopCaptureRunnable(this, null));
        storageCode.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA17) null));
        storageTransition.zad = storageCode.build();
        storageTransition.zae = new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        zabu tripodTransition = PhotoMode$$ExternalSyntheticOutline0.m(storageTransition, captureTransitions);
        tripodTransition.zab = Trigger$Event.TRIPOD_LAYOUT_CHANGED;
        tripodTransition.zac = PS_STOP_CAPTURE_KEY;
        tripodTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2);
        // Adds the last transition and the capture state, then hands back the next state builder
        CameraState$1 builder8 = PhotoMode$$ExternalSyntheticOutline0.m(tripodTransition, captureTransitions, builder7, changeEvent);

        // Both REVIEW_COMPLETE transitions are told apart only by the CLOSE_ON_STOP flag, so
        // exactly one of them fires for any given flag value.
        builder8.mStateKey = PS_STOP_CAPTURE_KEY;
        builder8.mParent = build;
        builder8.mAlwaysRunCode = new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA5) null);
        builder8.mExitCode = new SceneLockRunnable(15);
        zabu savingTransition = new zabu();
        savingTransition.zab = Trigger$Event.REVIEW_COMPLETE;
        savingTransition.zac = PS_SAVING_KEY;
        // Normal stop path: the flag is false, so focus is stored, the engine is stopped and the
        // panorama is saved.
        savingTransition.zaa = new BooleanBundleGuardRunnable(FsmContext$BundleType.PANO_SHOT, "CLOSE_ON_STOP", false, false);
        FieldAttributes savingCode = new FieldAttributes(21);
        savingCode.add(new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2));
        savingCode.add(new PanoShotStates$PanoStopCaptureRunnable(this, null));
        savingTransition.zad = savingCode.build();
        CameraTransition saving = new CameraTransition(savingTransition);
        LinkedHashSet stopTransitions = builder8.mTransitions;
        zabu closeTransition = PhotoMode$$ExternalSyntheticOutline0.m(stopTransitions, saving);
        closeTransition.zab = Trigger$Event.REVIEW_COMPLETE;
        closeTransition.zac = Main.CLOSE_KEY;
        // Close path: the flag was set by CLOSE_APP, so the engine is stopped and the app closes
        // without saving.
        closeTransition.zaa = new BooleanBundleGuardRunnable(FsmContext$BundleType.PANO_SHOT, "CLOSE_ON_STOP", true, false);
        FieldAttributes closeCode = new FieldAttributes(21);
        closeCode.add(new StoreFocusRunnable(FsmContext$BundleType.PANO_SHOT, 2));
        closeCode.add(new PanoShotStates$PanoStopCaptureRunnable(this, null));
        closeCode.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        closeCode.add(new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null));
        closeTransition.zad = closeCode.build();
        CameraState$1 builder9 = PhotoMode$$ExternalSyntheticOutline0.m(closeTransition, stopTransitions, builder8, changeEvent);

        // Saving runs the panorama save; success and cancel each get a guarded unlock transition
        // first, then idle transitions for the same trigger.
        builder9.mStateKey = PS_SAVING_KEY;
        builder9.mParent = build;
        builder9.mAlwaysRunCode = new PanoShotStates$PanoSaveRunnable();
        builder9.mExitCode = new Main$CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        zabu savedTransition = new zabu();
        savedTransition.zaa = new Zoom$DragEnableGuardRunnable(20, true);
        savedTransition.zab = Trigger$Event.SAVING_COMPLETE;
        savedTransition.zac = PS_UNLOCK_FOCUS_KEY;
        LinkedHashSet savingTransitions = builder9.mTransitions;
        savingTransitions.add(new CameraTransition(savedTransition));
        savingTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.SAVING_COMPLETE, PHOTO_MODES, null, null));
        zabu saveCancelTransition = new zabu();
        saveCancelTransition.zaa = new Zoom$DragEnableGuardRunnable(20, true);
        saveCancelTransition.zab = Trigger$Event.CAPTURE_CANCEL;
        saveCancelTransition.zac = PS_UNLOCK_FOCUS_KEY;
        savingTransitions.add(new CameraTransition(saveCancelTransition));
        savingTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.CAPTURE_CANCEL, PHOTO_MODES, null, null));
        changeEvent.addState(builder9.build());

        // Last state: unlocking focus and exposure leads back to idle on LOCK_COMPLETE.
        CameraState$1 builder10 = new CameraState$1();
        builder10.mStateKey = PS_UNLOCK_FOCUS_KEY;
        builder10.mParent = build;
        builder10.mAlwaysRunCode = new PanoFocusExposureLockRunnable(false);
        builder10.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger$Event.LOCK_COMPLETE, PHOTO_MODES, null, null));
        changeEvent.addState(builder10.build());
    }
}
