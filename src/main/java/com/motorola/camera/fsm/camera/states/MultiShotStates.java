/*
 * Builds the burst-capture part of the camera state machine and the runnable that streams its
 * frames. getEntryTransitions gives other states long-press and key transitions into the
 * wait-for-memory child. configure adds a parent state plus a chain of children that wait for
 * memory, lock focus, configure the request, capture, stop and unlock, each moved on by a trigger
 * such as MEMORY_AVAILABLE or LOCK_COMPLETE. Focus and flag values pass between these steps
 * through the MULTI_SHOT bundle of the FsmContext, and the stop state's guards read them back to
 * choose between closing, unlocking and a hand-off to single shot. MsCaptureRunnable submits a
 * repeating burst and turns its capture callbacks into triggers.
 */
package com.motorola.camera.fsm.camera.states;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.device.callables.CaptureRequestListener;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.ShotType;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureImageCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CopyFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.MsLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.CameraKeyStatusGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.LongPressGuardRunnable;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.fsm.camera.subfsms.MultiShotStateMachine;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.photometadata.MotMakerNotesParser;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.StorageUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the keys of one parent state and six child states, registers them all in configure, and
 * reports MULTISHOT as its delay key.
 */
public final class MultiShotStates implements iCameraState
{
    public static final StateKey MULTI_SHOT_KEY;
    public static final StateKey MS_CAPTURE_KEY;
    public static final StateKey MS_CONFIGURE_CAPTURE_REQUEST_KEY;
    public static final StateKey MS_LOCK_FOCUS_KEY;
    public static final StateKey MS_STOP_CAPTURE_KEY;
    public static final StateKey MS_UNLOCK_FOCUS_KEY;
    public static final StateKey MS_WAIT_FOR_MEMORY_KEY;
    /**
     * Read only in MsCaptureRunnable.run. When both are true, the burst request gets
     * CS_KEY_CAPTURE_REQUEST_KEY set to {1}; otherwise CONTROL_SNAP_MODE is set to 2. Nothing in
     * this class assigns either field.
     */
    public static boolean mMtkCshotSupport;
    public static boolean mMtkSpeedUpSupported;

    static {
        // The parent key carries MULTISHOT alone, and each child key pairs MULTISHOT with its own
        // step key.
        MULTI_SHOT_KEY = new StateKey(StateKey.Key.MULTISHOT);
        MS_WAIT_FOR_MEMORY_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.WAIT_FOR_MEMORY);
        MS_LOCK_FOCUS_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.LOCK_FOCUS);
        MS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.CONFIGURE_CAPTURE_REQUEST);
        MS_CAPTURE_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.CAPTURE);
        MS_STOP_CAPTURE_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.STOPPING);
        MS_UNLOCK_FOCUS_KEY = new StateKey(StateKey.Key.MULTISHOT, StateKey.Key.UNLOCK_FOCUS);
    }

    // Transitions into multishot from a long press or a key, remembering the state to return to
    public static ArrayList getEntryTransitions(StateKey key)
    {
        ArrayList<CameraTransition> transitions = new ArrayList<>();
        CameraTransitionBuilder longPressTransition = new CameraTransitionBuilder();
        longPressTransition.mEvent = Trigger.Event.LONG_PRESS;
        longPressTransition.mEndState = MS_WAIT_FOR_MEMORY_KEY;
        List longPressGuards = new ArrayList<>();
        // The three guards are wrapped together in one GuardedTransitionListRunnable. The key
        // entry below uses the same last two guards and differs only in its first one.
        longPressGuards.add(new LongPressGuardRunnable(LongPressGuardRunnable.Type.ROI_OUTER_ANYWHERE, 0));
        longPressGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA16) null));
        longPressGuards.add(new Zoom.DragEnableGuardRunnable(22, false));
        longPressTransition.mGuard = new GuardedTransitionListRunnable(longPressGuards);
        CameraListRunnableBuilder longPressCode = new CameraListRunnableBuilder();
        // Saves the calling state's key under HISTORY_STATE in the HISTORY bundle before the move.
        // The unlock-focus state later leaves for HistoryState.HISTORY_KEY on LOCK_COMPLETE.
        longPressCode.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                key.toString(), 0));
        // Stores focus entry 2 into the MULTI_SHOT bundle, the same bundle the later multishot
        // states and guards read.
        longPressCode.add(new StoreFocusRunnable(FsmContext.BundleType.MULTI_SHOT, 2));
        longPressTransition.mDoBefore = longPressCode.build();

        // addTransitionToList receives the finished long-press builder and the list, and it
        // returns the builder that is then filled in for the key entry.
        CameraTransitionBuilder keyTransition = TransitionHelpersKt.addTransitionToList(longPressTransition, transitions);
        keyTransition.mEvent = Trigger.Event.KEY;
        keyTransition.mEndState = MS_WAIT_FOR_MEMORY_KEY;
        List keyGuards = new ArrayList<>();
        keyGuards.add(new KeyGuardRunnable(4));
        keyGuards.add(new Main.CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA16) null));
        keyGuards.add(new Zoom.DragEnableGuardRunnable(22, false));
        keyTransition.mGuard = new GuardedTransitionListRunnable(keyGuards);
        CameraListRunnableBuilder keyCode = new CameraListRunnableBuilder();
        keyCode.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE", key.toString(), 0));
        keyCode.add(new StoreFocusRunnable(FsmContext.BundleType.MULTI_SHOT, 2));
        keyTransition.mDoBefore = keyCode.build();
        // The last builder in the chain is not passed to a helper, so it is added here. Without
        // this line the key entry would be missing from the returned list.
        transitions.add(new CameraTransition(keyTransition));
        return transitions;
    }

    @Override
    public final void configure(ChangeEvent change)
    {
        FsmContext.BundleType multiShotBundle = FsmContext.BundleType.MULTI_SHOT;

        CameraStateBuilder multiShotBuilder = new CameraStateBuilder();
        multiShotBuilder.mStateKey = MULTI_SHOT_KEY;
        // Entry and exit both run CleanBuilderRunnable. All six child states name this state as
        // their mParent.
        multiShotBuilder.mEntryCode = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA18) null);
        multiShotBuilder.mExitCode = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA13) null);
        CameraTransitionBuilder errorTransition = new CameraTransitionBuilder();
        errorTransition.mEvent = Trigger.Event.ERROR;
        errorTransition.mEndState = ErrorState.ERROR_KEY;
        // MsCaptureRunnable.sendError raises this ERROR trigger, and SceneLockRunnable(20) runs
        // before the move to ErrorState.
        errorTransition.mDoBefore = new SceneLockRunnable(20);
        LinkedHashSet multiShotTransitions = multiShotBuilder.mTransitions;

        // The same chaining pattern is used throughout: each helper call takes the pending
        // transition and returns a fresh builder for the next one.
        CameraTransitionBuilder closeAppTransition = TransitionHelpersKt.addTransition(multiShotTransitions,
                new CameraTransition(errorTransition));
        closeAppTransition.mEvent = Trigger.Event.CLOSE_APP;
        closeAppTransition.mEndState = MS_STOP_CAPTURE_KEY;
        CameraListRunnableBuilder closeAppCode = new CameraListRunnableBuilder();
        closeAppCode.add(new StoreFocusRunnable(multiShotBundle, 1));
        closeAppCode.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        // CLOSE_ON_STOP marks this stop as one that closes the app. The first STOP_COMPLETE
        // transition of the stop state is guarded on this flag and leads to Main.CLOSE_KEY.
        closeAppCode.add(new StoreBooleanBundleRunnable(multiShotBundle, "CLOSE_ON_STOP", true));
        closeAppCode.add(new CameraModeSwitch.ModeCreateCaptureRequests(Trigger.TriggerType.SHUTTER_BTN));
        closeAppTransition.mDoBefore = closeAppCode.build();

        // User interaction stops the burst
        CameraTransitionBuilder longPressTransition = TransitionHelpersKt.addTransitionToSet(closeAppTransition, multiShotTransitions);
        longPressTransition.mEvent = Trigger.Event.LONG_PRESS;
        longPressTransition.mEndState = MS_STOP_CAPTURE_KEY;
        longPressTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 2);
        // Only this stop path carries SingleShotStates.ClosedGuardRunnable. The drag, scale and
        // tripod paths below set no guard here.
        longPressTransition.mGuard = new SingleShotStates.ClosedGuardRunnable(20);

        CameraTransitionBuilder dragVerticalTransition = TransitionHelpersKt.addTransitionToSet(longPressTransition, multiShotTransitions);
        dragVerticalTransition.mEvent = Trigger.Event.DRAG_VERTICAL;
        dragVerticalTransition.mEndState = MS_STOP_CAPTURE_KEY;
        dragVerticalTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 2);

        CameraTransitionBuilder dragHorizontalTransition = TransitionHelpersKt.addTransitionToSet(dragVerticalTransition, multiShotTransitions);
        dragHorizontalTransition.mEvent = Trigger.Event.DRAG_HORIZONTAL;
        dragHorizontalTransition.mEndState = MS_STOP_CAPTURE_KEY;
        dragHorizontalTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 2);

        CameraTransitionBuilder scaleTransition = TransitionHelpersKt.addTransitionToSet(dragHorizontalTransition, multiShotTransitions);
        scaleTransition.mEvent = Trigger.Event.SCALE;
        scaleTransition.mEndState = MS_STOP_CAPTURE_KEY;
        scaleTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 2);

        CameraTransitionBuilder tripodTransition = TransitionHelpersKt.addTransitionToSet(scaleTransition, multiShotTransitions);
        tripodTransition.mEvent = Trigger.Event.TRIPOD_LAYOUT_CHANGED;
        tripodTransition.mEndState = MS_STOP_CAPTURE_KEY;
        tripodTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 2);

        // Two KEY transitions target the stop state. CameraKeyStatusGuardRunnable over the
        // MULTI_SHOT bundle tells them apart, with (false, false) here and (true, true) below. The
        // second one also needs KeyGuardRunnable with the array {27} and the arguments 5 and 1.
        CameraTransitionBuilder keyTransition = TransitionHelpersKt.addTransitionToSet(tripodTransition, multiShotTransitions);
        keyTransition.mEvent = Trigger.Event.KEY;
        keyTransition.mEndState = MS_STOP_CAPTURE_KEY;
        CameraListRunnableBuilder keyCode = new CameraListRunnableBuilder();
        // Stores focus entries 1 and 2, while the release path below stores only entry 1.
        keyCode.add(new StoreFocusRunnable(multiShotBundle, 1));
        keyCode.add(new StoreFocusRunnable(multiShotBundle, 2));
        keyTransition.mDoBefore = keyCode.build();
        List keyGuards = new ArrayList<>();
        keyGuards.add(new KeyGuardRunnable(5));
        keyGuards.add(new CameraKeyStatusGuardRunnable(false, false, multiShotBundle));
        keyTransition.mGuard = new GuardedTransitionListRunnable(keyGuards);

        CameraTransitionBuilder keyReleaseTransition = TransitionHelpersKt.addTransitionToSet(keyTransition, multiShotTransitions);
        keyReleaseTransition.mEvent = Trigger.Event.KEY;
        keyReleaseTransition.mEndState = MS_STOP_CAPTURE_KEY;
        List keyReleaseGuards = new ArrayList<>();
        keyReleaseGuards.add(new KeyGuardRunnable(new int[]{27}, 5, 1));
        keyReleaseGuards.add(new CameraKeyStatusGuardRunnable(true, true, multiShotBundle));
        keyReleaseTransition.mGuard = new GuardedTransitionListRunnable(keyReleaseGuards);
        CameraListRunnableBuilder keyReleaseCode = new CameraListRunnableBuilder();
        keyReleaseCode.add(new StoreFocusRunnable(multiShotBundle, 1));
        keyReleaseTransition.mDoBefore = keyReleaseCode.build();
        // The final builder of the chain is added directly. The parent is then built first, so the
        // resulting object can be handed to every child as mParent.
        multiShotTransitions.add(new CameraTransition(keyReleaseTransition));
        CameraState multiShotState = multiShotBuilder.build();
        change.addState(multiShotState);

        CameraStateBuilder waitForMemoryBuilder = new CameraStateBuilder();
        waitForMemoryBuilder.mStateKey = MS_WAIT_FOR_MEMORY_KEY;
        waitForMemoryBuilder.mParent = multiShotState;
        // mAlwaysRunCode runs WaitForMemoryRunnable for a multi shot, and MEMORY_AVAILABLE
        // continues to the focus lock.
        waitForMemoryBuilder.mAlwaysRunCode = new WaitForMemoryRunnable(ShotType.MULTI);
        CameraTransitionBuilder memoryAvailableTransition = new CameraTransitionBuilder();
        memoryAvailableTransition.mEvent = Trigger.Event.MEMORY_AVAILABLE;
        memoryAvailableTransition.mEndState = MS_LOCK_FOCUS_KEY;
        Set waitForMemoryTransitions = waitForMemoryBuilder.mTransitions;
        waitForMemoryTransitions.add(new CameraTransition(memoryAvailableTransition));
        // MEMORY_NOT_AVAILABLE in this state uses the idle transitions that StateHelper builds for
        // the single-shot photo modes, not the stop path that the capture state uses.
        waitForMemoryTransitions.addAll(StateHelper.getIdleTransitions(Trigger.Event.MEMORY_NOT_AVAILABLE,
                (List) SingleShotStates.PHOTO_MODES, null, null));
        change.addState(waitForMemoryBuilder.build());

        CameraStateBuilder lockFocusBuilder = new CameraStateBuilder();
        lockFocusBuilder.mStateKey = MS_LOCK_FOCUS_KEY;
        lockFocusBuilder.mParent = multiShotState;
        // MsLockRunnable(true) locks here, and the unlock state later runs MsLockRunnable(false).
        // Both states move on when LOCK_COMPLETE arrives.
        lockFocusBuilder.mAlwaysRunCode = new MsLockRunnable(true);
        CameraTransitionBuilder lockCompleteTransition = new CameraTransitionBuilder();
        lockCompleteTransition.mEvent = Trigger.Event.LOCK_COMPLETE;
        lockCompleteTransition.mEndState = MS_CONFIGURE_CAPTURE_REQUEST_KEY;
        // Focus entry 0 is stored as the lock completes. The stop state later copies entries 0 and
        // 1 into the SINGLE_SHOT bundle.
        lockCompleteTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 0);
        lockFocusBuilder.mTransitions.add(new CameraTransition(lockCompleteTransition));
        change.addState(lockFocusBuilder.build());

        CameraStateBuilder configureBuilder = new CameraStateBuilder();
        configureBuilder.mStateKey = MS_CONFIGURE_CAPTURE_REQUEST_KEY;
        configureBuilder.mParent = multiShotState;
        configureBuilder.mAlwaysRunCode = new ConfigureImageCaptureRequestRunnable(ShotType.MULTI);
        CameraTransitionBuilder requestCompleteTransition = new CameraTransitionBuilder();
        requestCompleteTransition.mEvent = Trigger.Event.CREATE_REQUEST_COMPLETE;
        requestCompleteTransition.mEndState = MS_CAPTURE_KEY;
        configureBuilder.mTransitions.add(new CameraTransition(requestCompleteTransition));
        change.addState(configureBuilder.build());

        CameraStateBuilder captureBuilder = new CameraStateBuilder();
        captureBuilder.mStateKey = MS_CAPTURE_KEY;
        captureBuilder.mParent = multiShotState;
        // MsCaptureRunnable is an inner class, so it is bound to this MultiShotStates instance.
        // Its mShotStartTime field carries the KPI timer between callbacks.
        captureBuilder.mAlwaysRunCode = new MsCaptureRunnable();
        CameraTransitionBuilder captureCompleteTransition = new CameraTransitionBuilder();
        captureCompleteTransition.mEvent = Trigger.Event.CAPTURE_COMPLETE;
        LinkedHashSet captureTransitions = captureBuilder.mTransitions;
        // CAPTURE_COMPLETE and MEMORY_NOT_AVAILABLE both leave the capture state.
        // MEMORY_NOT_AVAILABLE runs CleanBuilderRunnable first and goes to the stop state;
        // MsCaptureRunnable raises it when free space runs short.
        CameraTransitionBuilder memoryNotAvailableTransition = TransitionHelpersKt.addTransition(captureTransitions,
                new CameraTransition(captureCompleteTransition));
        memoryNotAvailableTransition.mDoBefore = new Main.CleanBuilderRunnable((Main$CleanBuilderRunnable$$ExternalSynthetic$IA21) null);
        memoryNotAvailableTransition.mEvent = Trigger.Event.MEMORY_NOT_AVAILABLE;
        memoryNotAvailableTransition.mEndState = MS_STOP_CAPTURE_KEY;

        // addStateAndTransition takes the pending MEMORY_NOT_AVAILABLE builder, the capture
        // transitions, the capture builder and the change, and returns the builder for the stop
        // state. The capture state is not passed to change.addState anywhere else in this method.
        CameraStateBuilder stopCaptureBuilder = TransitionHelpersKt.addStateAndTransition(memoryNotAvailableTransition,
                captureTransitions, captureBuilder, change);
        stopCaptureBuilder.mStateKey = MS_STOP_CAPTURE_KEY;
        stopCaptureBuilder.mParent = multiShotState;
        // ShotCreateCaptureRequests(1) runs each time the stop state is entered. Every exit from
        // this state except KEY waits for STOP_COMPLETE.
        stopCaptureBuilder.mAlwaysRunCode = new QcfaStates.ShotCreateCaptureRequests(1);
        CameraTransitionBuilder closeTransition = new CameraTransitionBuilder();
        closeTransition.mEvent = Trigger.Event.STOP_COMPLETE;
        closeTransition.mEndState = Main.CLOSE_KEY;
        // Four STOP_COMPLETE transitions share one event and differ only in their guards, kept in
        // insertion order by the LinkedHashSet. A set CLOSE_ON_STOP flag leads to Main.CLOSE_KEY.
        // Key status (false, false) leads to unlocking focus. Key status (false, true) or (true,
        // true) leads to the single-shot focus lock.
        closeTransition.mGuard = new BooleanBundleGuardRunnable(multiShotBundle, "CLOSE_ON_STOP", true, false);
        LinkedHashSet stopCaptureTransitions = stopCaptureBuilder.mTransitions;

        CameraTransitionBuilder unlockTransition = TransitionHelpersKt.addTransition(stopCaptureTransitions,
                new CameraTransition(closeTransition));
        unlockTransition.mEvent = Trigger.Event.STOP_COMPLETE;
        unlockTransition.mEndState = MS_UNLOCK_FOCUS_KEY;
        unlockTransition.mGuard = new CameraKeyStatusGuardRunnable(false, false, multiShotBundle);

        // Hand the focus state over to single shot
        CameraTransitionBuilder singleShotTransition = TransitionHelpersKt.addTransitionToSet(unlockTransition, stopCaptureTransitions);
        singleShotTransition.mEvent = Trigger.Event.STOP_COMPLETE;
        singleShotTransition.mEndState = SingleShotStates.SS_LOCK_FOCUS_KEY;
        singleShotTransition.mGuard = new CameraKeyStatusGuardRunnable(false, true, multiShotBundle);
        CameraListRunnableBuilder singleShotCode = new CameraListRunnableBuilder();
        // Copies focus entries 1 and 0 from MULTI_SHOT to SINGLE_SHOT, so the single-shot lock
        // receives the values stored during the burst.
        singleShotCode.add(new CopyFocusRunnable(multiShotBundle, FsmContext.BundleType.SINGLE_SHOT, 1));
        singleShotCode.add(new CopyFocusRunnable(multiShotBundle, FsmContext.BundleType.SINGLE_SHOT, 0));
        singleShotTransition.mDoBefore = singleShotCode.build();

        CameraTransitionBuilder singleShotReleaseTransition = TransitionHelpersKt.addTransitionToSet(singleShotTransition, stopCaptureTransitions);
        singleShotReleaseTransition.mEvent = Trigger.Event.STOP_COMPLETE;
        singleShotReleaseTransition.mEndState = SingleShotStates.SS_LOCK_FOCUS_KEY;
        singleShotReleaseTransition.mGuard = new CameraKeyStatusGuardRunnable(true, true, multiShotBundle);
        // This is the same copy as the path above; only the key-status guard arguments differ.
        CameraListRunnableBuilder singleShotReleaseCode = new CameraListRunnableBuilder();
        singleShotReleaseCode.add(new CopyFocusRunnable(multiShotBundle, FsmContext.BundleType.SINGLE_SHOT, 1));
        singleShotReleaseCode.add(new CopyFocusRunnable(multiShotBundle, FsmContext.BundleType.SINGLE_SHOT, 0));
        singleShotReleaseTransition.mDoBefore = singleShotReleaseCode.build();

        CameraTransitionBuilder stopKeyTransition = TransitionHelpersKt.addTransitionToSet(singleShotReleaseTransition, stopCaptureTransitions);
        stopKeyTransition.mEvent = Trigger.Event.KEY;
        // A key event during the stop only stores focus entry 1 into the MULTI_SHOT bundle.
        stopKeyTransition.mDoBefore = new StoreFocusRunnable(multiShotBundle, 1);

        // This is the same helper as for the capture state. The stop state is registered inside
        // it, and the returned builder becomes the unlock-focus state.
        CameraStateBuilder unlockFocusBuilder = TransitionHelpersKt.addStateAndTransition(stopKeyTransition,
                stopCaptureTransitions, stopCaptureBuilder, change);
        unlockFocusBuilder.mStateKey = MS_UNLOCK_FOCUS_KEY;
        unlockFocusBuilder.mParent = multiShotState;
        unlockFocusBuilder.mAlwaysRunCode = new MsLockRunnable(false);
        CameraTransitionBuilder unlockKeyTransition = new CameraTransitionBuilder();
        unlockKeyTransition.mEvent = Trigger.Event.KEY;
        LinkedHashSet unlockFocusTransitions = unlockFocusBuilder.mTransitions;
        // The unlock state reacts to KEY and to LOCK_COMPLETE. Once MsLockRunnable(false) is done,
        // LOCK_COMPLETE goes to HistoryState.HISTORY_KEY, matching the HISTORY_STATE value saved
        // by the entry transitions.
        CameraTransitionBuilder historyTransition = TransitionHelpersKt.addTransition(unlockFocusTransitions,
                new CameraTransition(unlockKeyTransition));
        historyTransition.mEvent = Trigger.Event.LOCK_COMPLETE;
        historyTransition.mEndState = HistoryState.HISTORY_KEY;
        // The last builder is added directly because no helper follows it, and then the unlock
        // state is registered.
        unlockFocusTransitions.add(new CameraTransition(historyTransition));
        change.addState(unlockFocusBuilder.build());
    }

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.MULTISHOT;
    }

    /**
     * Sends one repeating burst for the capture state and maps its per-request callbacks onto the
     * FSM. Tagged requests feed ImageCaptureManager and the shot count, their failures raise
     * ERROR, and low storage raises MEMORY_NOT_AVAILABLE. As a CameraListener it also receives the
     * result of setRepeatingBurst through onComplete and onError.
     */
    public final class MsCaptureRunnable extends CameraRunnable implements CameraListener<Void> {
        /**
         * Holds elapsed-realtime milliseconds of the burst start or of the last tagged completion.
         * It is set only when Util.KPI is on and is used for MULTI_SHOT_TO_SHOT.
         */
        public long mShotStartTime;

        @Override
        public final void run(StateKey stateKey, FsmContext fsmContext, Object param) {
            super.run(stateKey, fsmContext, param);

            // SEQ_ID in the MULTI_SHOT bundle selects this sequence's record. Its mSeqId becomes
            // the tag of the first request, and its mShotBundle keeps MULTI_SHOT_COUNT.
            ImageCaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord((SequenceIdentifier) fsmContext
                    .getBundle(FsmContext.BundleType.MULTI_SHOT).getParcelable("SEQ_ID"));
            CameraType currentCameraType = SettingsManager.getCurrentCameraType();
            String currentCameraId = SettingsManager.getCameraId(currentCameraType);
            CaptureRequest.Builder captureRequestBuilder = fsmContext.getModeSetup().getBuilder(3);

            if (mMtkCshotSupport && mMtkSpeedUpSupported) {
                CustomKeyHelper.CS_KEY_CAPTURE_REQUEST_KEY.setValue(SettingsManager.getCurrentCameraId(),
                        captureRequestBuilder, new int[]{1});
            } else {
                CustomKeyHelper.CONTROL_SNAP_MODE.setValue(SettingsManager.getCurrentCameraId(),
                        captureRequestBuilder, (byte) 2);
            }

            float currentExpTime = ((MultiShotStateMachine) mFsmContext.
                    getSubStateMachine(FsmContext.SubStateMachineType.MULTISHOT)).mCurrentExpTime;
            // currentExpTime is treated as milliseconds, so 1 / (ms / 1000) is frames per second,
            // capped at 30. For 50 ms, 1 / 0.05 = 20, so aeFps is 20. For 0, the division gives
            // Infinity, Math.round returns Integer.MAX_VALUE, and the cap makes it 30.
            int aeFps = Math.min(30, Math.round(1.0f / (currentExpTime / 1000.0f)));
            float fps;
            // 1 / zoom < 1 holds only when zoom is above 1. For example, 2.0 gives 0.5 and picks
            // the Lvl1 rate table, while at 1.0 the ratio is exactly 1 and the normal table is
            // used. Both tables are indexed by the camera type's JSON index.
            if (1.0f / (Float) SettingsManager.get(SettingsManager.ZOOM).mValue < 1.0f) {
                fps = JsonConfig.mDeviceConfigHolder.mMaxMultishotRatesLvl1[JsonConfig.getJsonIndex(currentCameraType)];
            } else {
                fps = JsonConfig.mDeviceConfigHolder.mMaxMultishotRates[JsonConfig.getJsonIndex(currentCameraType)];
            }
            CustomKeyHelper.DISABLE_UW_DC_KEY.setValue(currentCameraId, captureRequestBuilder, (byte) 1);
            Util.stripVariant(Util.getDevice());

            // The exposure-driven rate is used without a manual exposure time or on a full hardware level
            boolean mShutterPrioritized = currentExpTime == 0.0f
                    || ((Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                    .intValue() == 2;
            // When this holds, the target rate equals aeFps, so the count below comes out as 1
            // unless the limiter step divides it.
            if (mShutterPrioritized) {
                fps = aeFps;
            }

            MediaVolume currentMediaVolume = StorageUtils.getCurrentMediaVolume();
            // && binds tighter than ||. A non-primary storage volume cuts the rate only when not
            // shutter-prioritized, but the MULTI_SHOT_RATE feature limit cuts it in either case.
            // For example, fps 10 becomes about 3.33.
            if (currentMediaVolume != null && !currentMediaVolume.isPrimary() && !mShutterPrioritized
                    || FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MULTI_SHOT_RATE)) {
                fps /= 3.0f;
            }

            float rate = aeFps;
            // shotCount is aeFps / fps rounded down, plus one when the remainder exceeds 0.1,
            // giving the number of requests per tagged frame. aeFps 30 with fps 10 gives 3 + 0 =
            // 3. With fps 8 it gives 3 with remainder 6, so 4. aeFps 20 with fps 25 gives 0 + 1 =
            // 1.
            int shotCount = (int) ((int) (rate / fps) + (rate % fps > 0.1f ? 1.0f : 0.0f));
            if (SettingsHelper.isFileFormatRaw()) {
                // RAW keeps a quarter of the count, with integer division and a floor of one: 8
                // becomes 2, and 3 becomes 0, which is raised to 1.
                shotCount = Math.max(shotCount * 1 / 4, 1);
            }

            ArrayList<CaptureRequest> burstList = new ArrayList<>(shotCount);

            SurfaceManager surfaceManager = fsmContext.mSurfaceManager;

            // One builder is reused, and build snapshots it on each pass. The later passes clear
            // the tag and remove the capture surface; otherwise they would inherit both from the
            // first request and count as tagged shots in the callbacks.
            for (int i = 0; i < shotCount; i++) {
                if (i == 0) {
                    // Only the first request of the burst carries the sequence tag and the capture target
                    captureRequestBuilder.setTag(captureRecord.mSeqId);

                    MotMakerNotesParser.appendAppInfoToMetadata(captureRequestBuilder, currentCameraId);
                    // All three reprocessing checks must hold to route the capture surface through
                    // the multi-camera sub-machine's active physical camera. Otherwise the plain
                    // capture target is added.
                    if (SettingsHelper.isReprocessingAllowedByCurrentMode()
                            && SettingsHelper.isOfflineReprocSupported(true)
                            && SettingsHelper.isMultiInputOfflineReproc()) {
                        MultiCameraStateMachine stateMachine = (MultiCameraStateMachine) mFsmContext
                                .getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA);
                        RequestBuilderHelper.addTargetWithPhysicalCamera(surfaceManager, currentCameraId,
                                stateMachine.activePhysicalCameraId, captureRequestBuilder,
                                SurfaceManager.SurfaceType.CAPTURE, false);
                    } else {
                        RequestBuilderHelper.addTarget(surfaceManager, currentCameraId, captureRequestBuilder,
                                SurfaceManager.SurfaceType.CAPTURE);
                    }
                    RequestBuilderHelper.addTarget(surfaceManager, currentCameraId, captureRequestBuilder,
                            SurfaceManager.SurfaceType.PREVIEW);
                    RequestBuilderHelper.setZslCropMode(currentCameraId, captureRequestBuilder, (byte) 0);
                    // ZSL mode is applied to every request of the burst, but only when
                    // Util.isHardwareQCom returns true.
                    if (com.motorola.camera.Util.isHardwareQCom()) {
                        RequestBuilderHelper.setZslMode(captureRequestBuilder);
                    }
                } else {
                    captureRequestBuilder.setTag(null);
                    RequestBuilderHelper.removeTarget(surfaceManager, currentCameraId, captureRequestBuilder, SurfaceManager.SurfaceType.CAPTURE);
                    RequestBuilderHelper.addTarget(surfaceManager, currentCameraId, captureRequestBuilder, SurfaceManager.SurfaceType.PREVIEW);
                    if (com.motorola.camera.Util.isHardwareQCom()) {
                        RequestBuilderHelper.setZslMode(captureRequestBuilder);
                    }
                }
                burstList.add(captureRequestBuilder.build());
            }

            if (com.motorola.camera.Util.KPI) {
                this.mShotStartTime = SystemClock.elapsedRealtime();
            }
            Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
            // Uses two bytes per pixel, so a 4000 x 3000 picture gives 24,000,000. This size is
            // checked against the save queue before a started shot is counted.
            int buffSize = pictureSize.getHeight() * pictureSize.getWidth() * 2;
            // The whole list repeats, so the tagged request recurs once every shotCount requests.
            // Callbacks run on fsmContext.mHandler, and this runnable receives the submit outcome
            // as its listener.
            CameraService.setRepeatingBurst(currentCameraId, burstList, this, new SetRepeatingRequestListener() {
                @Override
                public void onCaptureStarted(CaptureRequest request, long timestamp) {
                    if (request.getTag() != null) {
                        // The count only grows while the save queue has room for buffSize. The
                        // capture is still passed to ImageCaptureManager either way, and a false
                        // return raises ERROR.
                        if (!ImageCaptureManager.checkSaveQueueIsFull(buffSize)) {
                            captureRecord.mShotBundle.putInt("MULTI_SHOT_COUNT", captureRecord.mShotBundle.getInt("MULTI_SHOT_COUNT") + 1);
                        }
                        if (!ImageCaptureManager.onCaptureStarted(currentCameraId, request, timestamp)) {
                            MsCaptureRunnable.this.sendError();
                        }
                    }
                }

                @Override
                public void onCaptureProgressed(CaptureRequest request, CaptureResult result) {
                }

                @Override
                public void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
                    // Every completed request is dumped, whether tagged or not.
                    CaptureRequestListener.dumpCapture(request, result);
                    if (request.getTag() != null) {
                        if (!ImageCaptureManager.onCaptureCompleted(currentCameraId, request, result)) {
                            MsCaptureRunnable.this.sendError();
                        } else {
                            if (com.motorola.camera.Util.KPI) {
                                long currentTime = SystemClock.elapsedRealtime();
                                // MULTI_SHOT_COUNT is raised in onCaptureStarted, so no KPI record
                                // is made until more than two shots have started. Before that,
                                // completions only reset the timer.
                                if (captureRecord.mShotBundle.getInt("MULTI_SHOT_COUNT") > 2) {
                                    long timeSpent = currentTime - mShotStartTime;
                                    CameraApp.sInstance.getCameraKpi()
                                            .commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_TO_SHOT, Long.valueOf(timeSpent));
                                }
                                mShotStartTime = currentTime;
                            }
                            // Storage is checked only once MediaVolumesHolder has updated free
                            // bytes. A shortfall sends MEMORY_NOT_AVAILABLE, which the capture
                            // state maps to the stop state.
                            if (MediaVolumesHolder.isFreeBytesUpdated
                                    && !StorageUtils.isFreeBytesSufficientWithFallback(ShotType.MULTI)) {
                                MsCaptureRunnable.this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.MEMORY_NOT_AVAILABLE));
                            }
                        }
                    }

                    // This also runs for untagged requests: each completed frame reaches the
                    // multishot sub-machine unless the save queue is marked full, in which case
                    // only a warning is logged.
                    if (!ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull) {
                        ((MultiShotStateMachine) MsCaptureRunnable.this.mFsmContext
                                .getSubStateMachine(FsmContext.SubStateMachineType.MULTISHOT))
                                .onCaptureCompleted(result, currentCameraId);
                    } else {
                        Log.w("MultiShotStates", "onCaptureCompleted, save queue is full and will not update count indicator");
                    }
                }

                @Override
                public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
                    // Only a failure of the tagged request raises ERROR; failures of untagged
                    // requests are ignored here.
                    SequenceIdentifier seqStart = (SequenceIdentifier) request.getTag();
                    if (seqStart != null) {
                        MsCaptureRunnable.this.sendError();
                    }
                }

                @Override
                public void onCaptureSequenceCompleted() {
                }

                @Override
                public void onCaptureSequenceAborted() {
                }
            }, fsmContext.mHandler);
        }

        @Override
        public final void onComplete(Void success) {
        }

        @Override
        public final void onError(Exception e) {
            // A failed submit is reported the same way as a failed tagged capture.
            sendError();
        }

        public final void sendError() {
            // Sends ERROR with the current state and false. The parent multishot state maps this
            // trigger to ErrorState.ERROR_KEY after SceneLockRunnable.
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
        }
    }
}
