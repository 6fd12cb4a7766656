/*
 * Builds the panorama shot state machine and the runnables that drive the panorama engine. A
 * parent state holds the shared exit code and the error and close-app transitions. Each child
 * state names it as mParent, and the children lead from waiting for memory through an optional
 * focus lock, request setup, engine init, capture, stop, saving and focus unlock back to idle. The
 * nested runnables queue callables on PanoramaService and, as PanoListener, turn the engine
 * callbacks into triggers such as PANO_INIT_COMPLETE, SAVING_COMPLETE or CAPTURE_CANCEL.
 * PanoInitRunnable fills mCaptureTone on the enclosing instance and PanoStopCaptureRunnable plays
 * it, so init has to run before capture starts or stops.
 */
package com.motorola.camera.fsm.camera.states;

import android.media.MediaActionSound;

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
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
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
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.panorama.PanoCameraInfo;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.PanoInitCallable;
import com.motorola.camera.panorama.PanoListener;
import com.motorola.camera.panorama.PanoramaService;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.panorama.PanoSaveCallable;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.panorama.PanoCaptureCallable;
import com.motorola.camera.panorama.PanoStopCaptureCallable;

/**
 * Each configure call builds new state objects and registers them on the given ChangeEvent. Every
 * runnable that needs the capture tone is handed this instance, so they all read one mCaptureTone
 * field.
 */
public final class PanoShotStates implements iCameraState {
    /**
     * The parent key carries only PANOSHOT, and every child key pairs PANOSHOT with a step key,
     * which ties the children to this mode.
     */
    public static final StateKey PANO_SHOT_KEY = new StateKey(StateKey.Key.PANOSHOT);
    public static final StateKey PS_CAPTURE_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.CAPTURE);
    public static final StateKey PS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.CONFIGURE_CAPTURE_REQUEST);
    public static final StateKey PS_INIT = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.INIT);
    public static final StateKey PS_LOCK_FOCUS_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.LOCK_FOCUS);
    public static final StateKey PS_SAVING_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.SAVING);
    public static final StateKey PS_SET_REPEATING_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.SET_REPEATING_REQUEST);
    public static final StateKey PS_STOP_CAPTURE_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.STOPPING);
    public static final StateKey PS_UNLOCK_FOCUS_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.UNLOCK_FOCUS);
    public static final StateKey PS_WAIT_FOR_MEMORY_KEY = new StateKey(StateKey.Key.PANOSHOT, StateKey.Key.WAIT_FOR_MEMORY);
    /**
     * This is an immutable one-element list, and it is the same mode list passed to every
     * getIdleTransitions call below.
     */
    public static final List PHOTO_MODES = Collections.singletonList(2);
    /**
     * It stays null until PanoInitRunnable.run copies it from the mode setup. With the shutter
     * tone enabled, a start or stop runnable that runs before init would call play on null.
     */
    public MediaActionSound mCaptureTone;

    @Override
    public final StateKey.Key getDelayKey() {
        // Returns the parent's key enum, the same PANOSHOT value used to build every key above.
        return StateKey.Key.PANOSHOT;
    }

    @Override
    public final void configure(ChangeEvent changeEvent) {
        // The parent state has no always-run code; it exists to carry exit code and transitions
        // for all the child states.
        CameraStateBuilder builder = new CameraStateBuilder();
        builder.mStateKey = PANO_SHOT_KEY;
        CameraListRunnableBuilder exitCode = new CameraListRunnableBuilder();
        // The PANO_SHOT bundle is cleared on exit from the parent, so SEQ_ID, FOCAL_LENGTH and
        // CLOSE_ON_STOP values do not carry into the next shot through this bundle.
        exitCode.add(new ClearBundleRunnable(FsmContext.BundleType.PANO_SHOT));
        exitCode.add(new SceneLockRunnable(15));
        builder.mExitCode = exitCode.build();
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        // On ERROR the scene lock runnable runs with a different argument than the one in the exit
        // code, before the machine moves to ErrorState.
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        builder.mTransitions.add(new CameraTransition(errorTransition));
        // The close-app transition comes ready-made from StateHelper instead of being built here.
        builder.mTransitions.add(StateHelper.getCloseAppTransition());
        CameraState build = builder.build();
        changeEvent.addState(build);

        CameraStateBuilder builder2 = new CameraStateBuilder();
        builder2.mStateKey = PS_WAIT_FOR_MEMORY_KEY;
        builder2.mParent = build;
        builder2.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.PANORAMA);
        // The ROI runnable is exit code, so it runs on whichever of this state's transitions
        // fires.
        builder2.mExitCode = new RoiLockUnlockRunnable();
        CameraTransitionBuilder lockFocusTransition = new CameraTransitionBuilder();
        lockFocusTransition.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        lockFocusTransition.mEndState = PS_LOCK_FOCUS_KEY;
        // The two MEMORY_AVAILABLE transitions differ only in the guard's boolean argument. The
        // one built with true leads to the focus lock, and the one built with false goes straight
        // to request configuration, skipping PS_LOCK_FOCUS_KEY.
        lockFocusTransition.mGuard = new Zoom.DragEnableGuardRunnable(20, true);
        CameraTransition lockFocus = new CameraTransition(lockFocusTransition);
        LinkedHashSet waitTransitions = builder2.mTransitions;
        // The outline helper adds the finished transition to the set and hands back a fresh transition builder
        CameraTransitionBuilder configureTransition = TransitionHelpersKt.addTransition(waitTransitions, lockFocus);
        configureTransition.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        configureTransition.mEndState = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        configureTransition.mGuard = new Zoom.DragEnableGuardRunnable(20, false);
        waitTransitions.add(new CameraTransition(configureTransition));
        // With no memory available the shot is abandoned and the helper's transitions lead back to
        // idle for PHOTO_MODES.
        waitTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.MEMORY_NOT_AVAILABLE, PHOTO_MODES, null, null));
        changeEvent.addState(builder2.build());

        CameraStateBuilder builder3 = new CameraStateBuilder();
        builder3.mStateKey = PS_LOCK_FOCUS_KEY;
        builder3.mParent = build;
        // The same runnable class with false runs in PS_UNLOCK_FOCUS_KEY. Both the lock and the
        // unlock end on LOCK_COMPLETE, which moves on from each state.
        builder3.mAlwaysRunCode = new PanoFocusExposureLockRunnable(true);
        CameraTransitionBuilder lockCompleteTransition = new CameraTransitionBuilder();
        lockCompleteTransition.mEvent = Trigger.Event.LOCK_COMPLETE;
        lockCompleteTransition.mEndState = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        // Focus is stored with argument 0 here, while every store during and after capture uses 2.
        lockCompleteTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 0);
        builder3.mTransitions.add(new CameraTransition(lockCompleteTransition));
        changeEvent.addState(builder3.build());

        CameraStateBuilder builder4 = new CameraStateBuilder();
        builder4.mStateKey = PS_CONFIGURE_CAPTURE_REQUEST_KEY;
        builder4.mParent = build;
        // Request configuration reports back with CREATE_REQUEST_COMPLETE, and nothing else leaves
        // this state except the parent's transitions.
        builder4.mAlwaysRunCode = new ConfigureImageCaptureRequestRunnable(ShotType.PANORAMA);
        CameraTransitionBuilder requestCompleteTransition = new CameraTransitionBuilder();
        requestCompleteTransition.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteTransition.mEndState = PS_SET_REPEATING_KEY;
        builder4.mTransitions.add(new CameraTransition(requestCompleteTransition));
        changeEvent.addState(builder4.build());

        CameraStateBuilder builder5 = new CameraStateBuilder();
        builder5.mStateKey = PS_SET_REPEATING_KEY;
        builder5.mParent = build;
        // After the repeating request is set, the machine waits here for the CAPTURE trigger
        // before the engine is initialised.
        builder5.mAlwaysRunCode = new PanoCaptureRequestRunnable();
        CameraTransitionBuilder captureTransition = new CameraTransitionBuilder();
        captureTransition.mEvent = Trigger.Event.CAPTURE;
        captureTransition.mEndState = PS_INIT;
        builder5.mTransitions.add(new CameraTransition(captureTransition));
        changeEvent.addState(builder5.build());

        // The init runnable sends PANO_INIT_COMPLETE from its completion callback; if init fails,
        // a toast is shown and CAPTURE_CANCEL leads back through unlock focus or to idle.
        CameraStateBuilder builder6 = new CameraStateBuilder();
        builder6.mStateKey = PS_INIT;
        builder6.mParent = build;
        // The runnable gets this instance so it can set mCaptureTone for the later start and stop
        // runnables.
        builder6.mAlwaysRunCode = new PanoShotStates.PanoInitRunnable(this);
        CameraTransitionBuilder initCompleteTransition = new CameraTransitionBuilder();
        initCompleteTransition.mEvent = Trigger.Event.PANO_INIT_COMPLETE;
        initCompleteTransition.mEndState = PS_CAPTURE_KEY;
        builder6.mTransitions.add(new CameraTransition(initCompleteTransition));
        CameraTransitionBuilder initCancelTransition = new CameraTransitionBuilder();
        initCancelTransition.mGuard = new Zoom.DragEnableGuardRunnable(20, true);
        initCancelTransition.mEvent = Trigger.Event.CAPTURE_CANCEL;
        initCancelTransition.mEndState = PS_UNLOCK_FOCUS_KEY;
        builder6.mTransitions.add(new CameraTransition(initCancelTransition));
        // The helper adds unguarded-by-this-file idle transitions for the same CAPTURE_CANCEL
        // event, beside the guarded one to PS_UNLOCK_FOCUS_KEY.
        builder6.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.CAPTURE_CANCEL, PHOTO_MODES, null, null));
        changeEvent.addState(builder6.build());

        CameraStateBuilder builder7 = new CameraStateBuilder();
        builder7.mStateKey = PS_CAPTURE_KEY;
        builder7.mParent = build;
        // The one-argument constructor selects classId 1, so entering PS_CAPTURE_KEY starts the
        // engine capture. The (this, null) form used in the cancel, storage, saving and close code
        // binds to the Object overload, which selects classId 0 and stops it.
        builder7.mAlwaysRunCode = new PanoShotStates.PanoStopCaptureRunnable(this);
        builder7.mExitCode = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA10) null);
        CameraTransitionBuilder progressTransition = new CameraTransitionBuilder();
        // PANO_PROGRESS sets no end state and only stores focus with argument 2.
        progressTransition.mEvent = Trigger.Event.PANO_PROGRESS;
        progressTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        CameraTransition progress = new CameraTransition(progressTransition);
        LinkedHashSet captureTransitions = builder7.mTransitions;
        // Each addTransitionToSet call builds the builder it is given, adds it to
        // captureTransitions and returns a fresh builder, so the events below chain one after
        // another into this state's set.
        CameraTransitionBuilder completeTransition = TransitionHelpersKt.addTransition(captureTransitions, progress);
        completeTransition.mEvent = Trigger.Event.CAPTURE_COMPLETE;
        // Most events, including the completion, stop, shutter, tap, back key, key, close-app and
        // tripod events, lead to PS_STOP_CAPTURE_KEY for review. Only CAPTURE_CANCEL and
        // STORAGE_CHANGED skip straight to unlocking focus.
        completeTransition.mEndState = PS_STOP_CAPTURE_KEY;
        CameraTransitionBuilder stopTransition = TransitionHelpersKt.addTransitionToSet(completeTransition, captureTransitions);
        stopTransition.mEvent = Trigger.Event.CAPTURE_STOP;
        stopTransition.mEndState = PS_STOP_CAPTURE_KEY;
        CameraTransitionBuilder shutterTransition = TransitionHelpersKt.addTransitionToSet(stopTransition, captureTransitions);
        shutterTransition.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterTransition.mEndState = PS_STOP_CAPTURE_KEY;
        shutterTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        CameraTransitionBuilder tapTransition = TransitionHelpersKt.addTransitionToSet(shutterTransition, captureTransitions);
        tapTransition.mEvent = Trigger.Event.SINGLE_TAP_UP;
        tapTransition.mEndState = PS_STOP_CAPTURE_KEY;
        // A single tap stops capture only when the tap-shot guard passes.
        tapTransition.mGuard = new TapShotGuardRunnable(0);
        tapTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        CameraTransitionBuilder cancelTransition = TransitionHelpersKt.addTransitionToSet(tapTransition, captureTransitions);
        cancelTransition.mEvent = Trigger.Event.CAPTURE_CANCEL;
        cancelTransition.mEndState = PS_UNLOCK_FOCUS_KEY;
        CameraListRunnableBuilder cancelCode = new CameraListRunnableBuilder();
        cancelCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        // Because cancel bypasses the stop state, its doBefore must stop the engine capture
        // itself, and the null argument selects the stop branch.
        cancelCode.add(new PanoShotStates.PanoStopCaptureRunnable(this, null));
        cancelTransition.mDoBefore = cancelCode.build();
        cancelTransition.mDoAfter = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        CameraTransitionBuilder backKeyTransition = TransitionHelpersKt.addTransitionToSet(cancelTransition, captureTransitions);
        backKeyTransition.mEvent = Trigger.Event.BACK_KEY;
        backKeyTransition.mEndState = PS_STOP_CAPTURE_KEY;
        backKeyTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        CameraTransitionBuilder keyTransition = TransitionHelpersKt.addTransitionToSet(backKeyTransition, captureTransitions);
        keyTransition.mEvent = Trigger.Event.KEY;
        keyTransition.mEndState = PS_STOP_CAPTURE_KEY;
        // Other keys stop capture only when the key guard passes.
        keyTransition.mGuard = new KeyGuardRunnable(5);
        CameraTransitionBuilder closeAppTransition = TransitionHelpersKt.addTransitionToSet(keyTransition, captureTransitions);
        closeAppTransition.mEvent = Trigger.Event.CLOSE_APP;
        closeAppTransition.mEndState = PS_STOP_CAPTURE_KEY;
        CameraListRunnableBuilder closeAppCode = new CameraListRunnableBuilder();
        // Recording CLOSE_ON_STOP as true makes the stop state send REVIEW_COMPLETE to
        // Main.CLOSE_KEY instead of saving. Focus is also stored in the ACTIVITY bundle, not in
        // PANO_SHOT.
        closeAppCode.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.PANO_SHOT, "CLOSE_ON_STOP", true));
        closeAppCode.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeAppTransition.mDoBefore = closeAppCode.build();
        CameraTransitionBuilder storageTransition = TransitionHelpersKt.addTransitionToSet(closeAppTransition, captureTransitions);
        storageTransition.mEvent = Trigger.Event.STORAGE_CHANGED;
        storageTransition.mEndState = PS_UNLOCK_FOCUS_KEY;
        // When the guard passes, a storage change abandons the capture. Like cancel, it stops the
        // engine in doBefore, since PS_STOP_CAPTURE_KEY is skipped.
        storageTransition.mGuard = new SingleShotStates.ClosedGuardRunnable(22);
        CameraListRunnableBuilder storageCode = new CameraListRunnableBuilder();
        storageCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        storageCode.add(new PanoShotStates.PanoStopCaptureRunnable(this, null));
        storageCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA17) null));
        storageTransition.mDoBefore = storageCode.build();
        storageTransition.mDoAfter = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        CameraTransitionBuilder tripodTransition = TransitionHelpersKt.addTransitionToSet(storageTransition, captureTransitions);
        tripodTransition.mEvent = Trigger.Event.TRIPOD_LAYOUT_CHANGED;
        tripodTransition.mEndState = PS_STOP_CAPTURE_KEY;
        tripodTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2);
        // Adds the last transition and the capture state, then hands back the next state builder
        CameraStateBuilder builder8 = TransitionHelpersKt.addStateAndTransition(tripodTransition, captureTransitions, builder7, changeEvent);

        builder8.mStateKey = PS_STOP_CAPTURE_KEY;
        builder8.mParent = build;
        // On paths that reach this state, the engine stop callable and its tone are not run on
        // entry. They run in the doBefore of whichever REVIEW_COMPLETE transition fires below.
        builder8.mAlwaysRunCode = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA5) null);
        // Uses the same scene lock argument as the parent's exit code.
        builder8.mExitCode = new SceneLockRunnable(15);
        CameraTransitionBuilder savingTransition = new CameraTransitionBuilder();
        savingTransition.mEvent = Trigger.Event.REVIEW_COMPLETE;
        savingTransition.mEndState = PS_SAVING_KEY;
        // Both REVIEW_COMPLETE transitions read the same CLOSE_ON_STOP flag with opposite boolean
        // arguments, so the value stored by the close-app transition decides between saving and
        // closing the app.
        savingTransition.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.PANO_SHOT, "CLOSE_ON_STOP", false, false);
        CameraListRunnableBuilder savingCode = new CameraListRunnableBuilder();
        savingCode.add(new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2));
        // The stop runnable is queued here, before PS_SAVING_KEY's save runnable runs, so the save
        // is requested after the stop.
        savingCode.add(new PanoShotStates.PanoStopCaptureRunnable(this, null));
        savingTransition.mDoBefore = savingCode.build();
        CameraTransition saving = new CameraTransition(savingTransition);
        LinkedHashSet stopTransitions = builder8.mTransitions;
        CameraTransitionBuilder closeTransition = TransitionHelpersKt.addTransition(stopTransitions, saving);
        closeTransition.mEvent = Trigger.Event.REVIEW_COMPLETE;
        closeTransition.mEndState = Main.CLOSE_KEY;
        closeTransition.mGuard = new BooleanBundleGuardRunnable(FsmContext.BundleType.PANO_SHOT, "CLOSE_ON_STOP", true, false);
        CameraListRunnableBuilder closeCode = new CameraListRunnableBuilder();
        closeCode.add(new StoreFocusRunnable(FsmContext.BundleType.PANO_SHOT, 2));
        closeCode.add(new PanoShotStates.PanoStopCaptureRunnable(this, null));
        // The close path also runs the cleanup runnables that the cancel path uses, since it
        // leaves without going through saving.
        closeCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA15) null));
        closeCode.add(new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null));
        closeTransition.mDoBefore = closeCode.build();
        // Builds the stop state and returns the builder used for the saving state.
        CameraStateBuilder builder9 = TransitionHelpersKt.addStateAndTransition(closeTransition, stopTransitions, builder8, changeEvent);

        builder9.mStateKey = PS_SAVING_KEY;
        builder9.mParent = build;
        // The no-argument constructor selects classId 0, the panorama save branch.
        builder9.mAlwaysRunCode = new PanoShotStates.PanoSaveRunnable();
        builder9.mExitCode = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA6) null);
        CameraTransitionBuilder savedTransition = new CameraTransitionBuilder();
        // SAVING_COMPLETE comes from PanoSaveRunnable.onComplete and CAPTURE_CANCEL from its
        // onError. Each gets one guarded transition to unlock focus plus the helper's idle
        // transitions.
        savedTransition.mGuard = new Zoom.DragEnableGuardRunnable(20, true);
        savedTransition.mEvent = Trigger.Event.SAVING_COMPLETE;
        savedTransition.mEndState = PS_UNLOCK_FOCUS_KEY;
        LinkedHashSet savingTransitions = builder9.mTransitions;
        savingTransitions.add(new CameraTransition(savedTransition));
        savingTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.SAVING_COMPLETE, PHOTO_MODES, null, null));
        CameraTransitionBuilder saveCancelTransition = new CameraTransitionBuilder();
        saveCancelTransition.mGuard = new Zoom.DragEnableGuardRunnable(20, true);
        saveCancelTransition.mEvent = Trigger.Event.CAPTURE_CANCEL;
        saveCancelTransition.mEndState = PS_UNLOCK_FOCUS_KEY;
        savingTransitions.add(new CameraTransition(saveCancelTransition));
        savingTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.CAPTURE_CANCEL, PHOTO_MODES, null, null));
        changeEvent.addState(builder9.build());

        CameraStateBuilder builder10 = new CameraStateBuilder();
        builder10.mStateKey = PS_UNLOCK_FOCUS_KEY;
        builder10.mParent = build;
        builder10.mAlwaysRunCode = new PanoFocusExposureLockRunnable(false);
        // Once the unlock reports LOCK_COMPLETE, only the idle transitions remain, which end the
        // shot.
        builder10.mTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.LOCK_COMPLETE, PHOTO_MODES, null, null));
        changeEvent.addState(builder10.build());
    }

/**
 * It gathers camera and display data for the panorama engine and turns the init callback into a
 * trigger.
 */
public static final class PanoInitRunnable extends CameraRunnable implements PanoListener {
    public final PanoShotStates panoStates;

    public PanoInitRunnable(PanoShotStates panoStates) {
        this.panoStates = panoStates;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        PanoCameraInfo panoCameraInfo = new PanoCameraInfo();
        // The preview size is copied into a new Size before it is stored in the camera info.
        Size previewSize = PanoHelper.getPreviewSize(null);
        panoCameraInfo.mPreviewSize = new Size(previewSize.getWidth(), previewSize.getHeight());
        // The sensor orientation comes from the camera characteristics; the device orientation
        // comes from the latest orientation event.
        panoCameraInfo.mCameraOrientation = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        panoCameraInfo.mDeviceOrientation = OrientationEvent.mCurrentOrientation;
        // The display rotation is converted to degrees before being passed on.
        panoCameraInfo.mDisplayRotation = OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation);
        panoCameraInfo.mImageFormat = "YVU420_SEMIPLANAR";
        // The angle of view is derived from FOCAL_LENGTH in the PANO_SHOT bundle. Bundle.getFloat
        // yields 0.0f when that key is absent. Element 0 fills the horizontal angle and element 1
        // the vertical.
        float[] aov = PanoHelper.getAov(fsmContext.getBundle(FsmContext.BundleType.PANO_SHOT).getFloat("FOCAL_LENGTH"));
        panoCameraInfo.mViewAngleH = aov[0];
        panoCameraInfo.mViewAngleV = aov[1];
        // Init runs asynchronously on PanoramaService. This runnable is the listener, so the
        // result arrives later through onComplete or onError.
        PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoInitCallable(panoCameraInfo, this));
        // The mode setup is cast to PanoramaMode, so this runnable only works while that mode is
        // set up.
        this.panoStates.mCaptureTone = ((PanoramaMode) this.mFsmContext.getModeSetup()).mCaptureTone;
    }

    @Override
    public final void onComplete(Object result) {
        // The init result is ignored; only the trigger moves the machine from PS_INIT to
        // PS_CAPTURE_KEY.
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.PANO_INIT_COMPLETE));
    }

    @Override
    public final void onError(Exception exc) {
        // A toast is shown and CAPTURE_CANCEL moves the state machine out of init.
        ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dailog_panorama_failed).build();
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_CANCEL));
    }
}

/**
 * The no-argument constructor selects classId 0. The Object constructor selects 1 whatever the
 * argument.
 */
public static final class PanoSaveRunnable extends CameraRunnable implements PanoListener {
    // 0: panorama save, otherwise wide selfie save
    public int $r8$classId;

    public PanoSaveRunnable() {
        this(0);
    }

    public PanoSaveRunnable(int classId) {
        $r8$classId = classId;
    }

    public PanoSaveRunnable(Object obj) {
        this(1);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        switch ($r8$classId) {
            case 0: {
                super.run(stateKey, fsmContext, data);
                ImageCaptureRecord captureRecord = getCaptureRecord();
                // Only this branch copies PANO_MAX_OUTPUT_SIZE from the mode bundle into the
                // capture record's metadata.
                captureRecord.mMetaData.putSize("PANO_MAX_OUTPUT_SIZE", fsmContext.getModeSetup().mBundle.getSize("PANO_MAX_OUTPUT_SIZE"));
                Size surfaceSize = PanoHelper.sSurfaceSize;
                // The record carries the current engine-output setting, so the save callable gets
                // it with the record.
                captureRecord.mMetaData.putBoolean("PANO_SAVE_OUTPUT_BY_ENGINE",
                        (Boolean) SettingsManager.get(SettingsManager.PANO_SAVE_OUTPUT_BY_ENGINE).mValue);
                // The save is queued with this runnable as listener, and the outcome comes back
                // through onComplete or onError.
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoSaveCallable(captureRecord, this));
                return;
            }
            default: {
                super.run(stateKey, fsmContext, data);
                int imageStitchingStatus = WideSelfieEngine.getInstance().mLenovoPanoramaSelfie
                        .getImageStitchingStatus();
                // When the engine's stitching status is 1, 3 or 2, REVIEW_COMPLETE is sent before
                // the save is queued; for any other status no trigger is sent here.
                if (imageStitchingStatus == 1 || imageStitchingStatus == 3 || imageStitchingStatus == 2) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                }
                // This branch records only the engine-output flag, with no maximum output size.
                ImageCaptureRecord captureRecord = getCaptureRecord();
                Size surfaceSize = PanoHelper.sSurfaceSize;
                captureRecord.mMetaData.putBoolean("PANO_SAVE_OUTPUT_BY_ENGINE",
                        (Boolean) SettingsManager.get(SettingsManager.PANO_SAVE_OUTPUT_BY_ENGINE).mValue);
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoSaveCallable(captureRecord, this));
                return;
            }
        }
    }

    /**
     * The capture record is dropped before SAVING_COMPLETE is sent. The success flag in the mode
     * bundle is set true after the trigger.
     */
    public final void onComplete() {
        SequenceIdentifier seqId = getSeqId();
        // With no SEQ_ID stored, there is no record to remove and the trigger is still sent.
        if (seqId != null) {
            removeCaptureRecord(seqId);
        }
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.SAVING_COMPLETE));
        this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", true);
    }

    @Override
    public final void onComplete(Object result) {
        // The callback's result is unused; both completion paths share the no-argument version.
        onComplete();
    }

    @Override
    public final void onError(Exception exc) {
        // Both branches release the record from SaveImageService's pending processing, toast, send
        // CAPTURE_CANCEL and store PANO_CAPTURE_SUCCESS as false. They differ only in the message
        // and toast style.
        switch ($r8$classId) {
            case 0: {
                SequenceIdentifier seqId = getSeqId();
                if (seqId != null) {
                    SaveImageService.removeImageProcessing(removeCaptureRecord(seqId));
                }
                ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dailog_panorama_not_taken).build();
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
                this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_CANCEL));
                this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", false);
                return;
            }
            default: {
                SequenceIdentifier seqId = getSeqId();
                if (seqId != null) {
                    SaveImageService.removeImageProcessing(removeCaptureRecord(seqId));
                }
                // The wide selfie branch sets toast style 4; the panorama branch keeps the
                // builder's default.
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dailog_group_selfie_not_taken);
                builder.mToastStyle = 4;
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
                this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_CANCEL));
                this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", false);
                return;
            }
        }
    }

    public final ImageCaptureRecord getCaptureRecord() {
        // Looks the record up by the SEQ_ID held in the PANO_SHOT bundle.
        return ImageCaptureManager.getCaptureRecord(getSeqId());
    }

    public final SequenceIdentifier getSeqId() {
        // Bundle.getParcelable returns null when SEQ_ID is missing, which the callbacks check
        // before removing a record.
        return (SequenceIdentifier) this.mFsmContext.getBundle(FsmContext.BundleType.PANO_SHOT).getParcelable("SEQ_ID");
    }

    public final ImageCaptureRecord removeCaptureRecord(SequenceIdentifier sequenceIdentifier) {
        return ImageCaptureManager.removeCaptureRecord(sequenceIdentifier);
    }
}

/**
 * The one-argument constructor selects classId 1, and the Object constructor selects 0 whatever
 * the argument.
 */
public static final class PanoStopCaptureRunnable extends CameraRunnable {
    // 0: stops the panorama capture, otherwise starts it
    public int $r8$classId;
    public final PanoShotStates panoStates;

    public PanoStopCaptureRunnable(PanoShotStates panoStates) {
        this(panoStates, 1);
    }

    public PanoStopCaptureRunnable(PanoShotStates panoStates, int classId) {
        $r8$classId = classId;
        this.panoStates = panoStates;
    }

    public PanoStopCaptureRunnable(PanoShotStates panoShotStates, Object obj) {
        this(panoShotStates, 0);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        switch ($r8$classId) {
            case 0:
                super.run(stateKey, fsmContext, data);
                // The stop callable is queued before the tone plays. The tone plays only when the
                // SHUTTER_TONE setting is true, and it needs mCaptureTone already set by init.
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoStopCaptureCallable());
                if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue) {
                    this.panoStates.mCaptureTone.play(3);
                }
                return;
            default: {
                super.run(stateKey, fsmContext, data);
                // The engine capture gets the preview area size held in PanoHelper's static
                // fields.
                PreviewSize previewSize = new PreviewSize(PanoHelper.sPreviewAreaWidth, PanoHelper.sPreviewAreaHeight);
                PanoramaService.LazyLoader.INSTANCE.addCallable(new PanoCaptureCallable(previewSize));
                // CAPTURING is marked true in the mode bundle as the capture is queued.
                this.mFsmContext.getModeSetup().mBundle.putBoolean("CAPTURING", true);
                if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue) {
                    this.panoStates.mCaptureTone.play(2);
                }
                // The capture record for this shot's SEQ_ID is handed to SaveImageService once
                // capture is queued.
                SaveImageService.saveImageBeforeProcessing(ImageCaptureManager.getCaptureRecord((SequenceIdentifier) fsmContext.getBundle(FsmContext.BundleType.PANO_SHOT)
                        .getParcelable("SEQ_ID")));
                return;
            }
        }
    }
}
}
