/*
 * Builds the single-shot photo branch of the camera state machine: a root SINGLE state plus child
 * states for prelock focus, capture timer, memory wait, AE wait, zoom wait, focus lock, request
 * setup, normal, reprocess, MCF, codec and long-press captures, review, and the return to idle.
 * Other states call getEntryTransitions to start a shot. configure registers the root, then every
 * child with that root as parent, then lets QcfaStates add its own states. Guards choose the route
 * between children when events arrive, many of them nested classes here such as
 * CaptureTypeGuardRunnable, ClosedGuardRunnable and ProcessingCompleteGuardRunnable, and they read
 * current settings, event data and the SINGLE_SHOT bundle. That bundle carries per-shot flags such
 * as QCFA_SHOT, CAPTURE_EXPERIENCE, CAPTURE_FINISH and REVIEW_SAVED from state to state and is
 * handed to ClearBundleRunnable when the root exits.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.BundleType;
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey.Key;
import com.motorola.camera.fsm.camera.Trigger.CaptureExperience;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.Trigger.Event;
import com.motorola.camera.fsm.camera.Trigger.TriggerType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.Main.CtaPermissionCheckRunnable;
import com.motorola.camera.fsm.camera.states.QcfaStates.ShotCreateCaptureRequests;
import com.motorola.camera.fsm.camera.states.StateHelper.IsModeGuardRunnable;
import com.motorola.camera.fsm.camera.states.Zoom.DragEnableGuardRunnable;
import com.motorola.camera.fsm.camera.states.Zoom.SetZoomStartRunnable;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleKeyRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureImageCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CopyFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.FinalConfigureCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.InSensorCropCaptureRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SnapshotTouchDownRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreIntBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreQcfaSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForAeRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.CameraKeyStatusGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.EventBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.LongPressGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.QcfaShotGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SavingCollageGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.ShutterButtonGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.ShutterButtonPhotoBoothGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SingleTapGuardRunnable.SingleTapCondition;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.saving.ImageCaptureManager.LazyLoader;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.util.Log;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import androidx.annotation.Keep;
import android.os.Bundle;
import android.os.SystemClock;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;
import com.motorola.camera.fsm.camera.LongExposureCapture;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.saving.ImageCaptureManager;
import java.util.Objects;
import java.util.Collections;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.Trigger;

/**
 * configure and getDelayKey are the iCameraState overrides. The static helpers and the nested
 * guard and runnable classes are the pieces that configure wires into states and transitions.
 */
public final class SingleShotStates implements iCameraState {
    /**
     * Root key built from Key.SINGLE alone. Every other key pairs Key.SINGLE with a sub-key, and
     * configure gives each of them a state whose parent is the root state.
     */
    public static final StateKey SINGLE_SHOT_KEY;
    public static final StateKey SS_PRELOCK_FOCUS_KEY;
    public static final StateKey SS_WAIT_FOR_MEMORY_KEY;
    public static final StateKey SS_WAIT_FOR_AE_KEY;
    public static final StateKey SS_WAIT_FOR_ZOOM_KEY;
    public static final StateKey SS_CAPTURE_TIMER_KEY;
    public static final StateKey SS_SAVING_COLLAGE_KEY;
    public static final StateKey SS_LOCK_FOCUS_KEY;
    public static final StateKey SS_CONFIGURE_CAPTURE_REQUEST_KEY;
    public static final StateKey SS_CAPTURE_KEY;
    public static final StateKey SS_LP_CONTINUOUS_CAPTURE_KEY;
    public static final StateKey SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY;
    public static final StateKey SS_LP_CONTINUOUS_STOP_KEY;
    public static final StateKey SS_LP_START_PREVIEW_KEY;
    public static final StateKey SS_LP_CREATE_FINAL_REQUEST_KEY;
    public static final StateKey SS_CAPTURE_CANCEL_KEY;
    public static final StateKey SS_CAPTURE_CODEC_KEY;
    public static final StateKey SS_CAPTURE_STOP_REPEATING_KEY;
    public static final StateKey SS_CREATE_REPROC_REQUEST_KEY;
    public static final StateKey SS_MCF_CAPTURE_KEY;
    public static final StateKey SS_CAPTURE_FRAME_COLLECTED_KEY;
    public static final StateKey SS_UNLOCK_FOCUS_KEY;
    public static final StateKey SS_WAIT_FOR_MCF_PROCESS_KEY;
    public static final StateKey SS_WAIT_FOR_DOC_KEY;
    public static final StateKey SS_ADJUST_DOC_KEY;
    public static final StateKey SS_REVIEW_KEY;
    public static final StateKey SS_REVIEW_RESULT_KEY;
    public static final StateKey SS_REVIEW_SAVING_KEY;
    public static final StateKey SS_REVIEW_EXIT_KEY;
    public static final StateKey SS_GOTO_IDLE_KEY;
    /**
     * Raw list of boxed mode ids. It is passed to StateHelper.getIdleTransitions for the idle
     * exits of the timer, memory-wait and AE-wait states. List.of makes it unmodifiable and
     * rejects null elements.
     */
    public static final List PHOTO_MODES;

    static {
        // The keys are created once at class load, so configure, getEntryTransitions and the
        // static predicates all refer to the same StateKey objects.
        SINGLE_SHOT_KEY = new StateKey(Key.SINGLE);
        SS_PRELOCK_FOCUS_KEY = new StateKey(Key.SINGLE, Key.PRELOCK_FOCUS);
        SS_WAIT_FOR_MEMORY_KEY = new StateKey(Key.SINGLE, Key.WAIT_FOR_MEMORY);
        SS_WAIT_FOR_AE_KEY = new StateKey(Key.SINGLE, Key.WAIT_FOR_AE);
        SS_WAIT_FOR_ZOOM_KEY = new StateKey(Key.SINGLE, Key.WAIT_FOR_ZOOM);
        SS_CAPTURE_TIMER_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_TIMER);
        SS_SAVING_COLLAGE_KEY = new StateKey(Key.SINGLE, Key.SAVING_COLLAGE);
        SS_LOCK_FOCUS_KEY = new StateKey(Key.SINGLE, Key.LOCK_FOCUS);
        SS_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(Key.SINGLE, Key.CONFIGURE_CAPTURE_REQUEST);
        SS_CAPTURE_KEY = new StateKey(Key.SINGLE, Key.CAPTURE);
        SS_LP_CONTINUOUS_CAPTURE_KEY = new StateKey(Key.SINGLE, Key.LP_CONTINUOUS_CAPTURE);
        SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY = new StateKey(Key.SINGLE, Key.LP_CONTINUOUS_SINGLE_CAPTURE);
        SS_LP_CONTINUOUS_STOP_KEY = new StateKey(Key.SINGLE, Key.LP_CONTINUOUS_STOP);
        SS_LP_START_PREVIEW_KEY = new StateKey(Key.SINGLE, Key.LP_START_PREVIEW);
        SS_LP_CREATE_FINAL_REQUEST_KEY = new StateKey(Key.SINGLE, Key.LP_CREATE_FINAL_REQUEST);
        SS_CAPTURE_CANCEL_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_CANCEL);
        SS_CAPTURE_CODEC_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_CODEC);
        SS_CAPTURE_STOP_REPEATING_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_STOP_REPEATING);
        SS_CREATE_REPROC_REQUEST_KEY = new StateKey(Key.SINGLE, Key.CREATE_REPROC_REQUEST);
        SS_MCF_CAPTURE_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_MCF);
        SS_CAPTURE_FRAME_COLLECTED_KEY = new StateKey(Key.SINGLE, Key.CAPTURE_FRAME_COLLECTED);
        SS_UNLOCK_FOCUS_KEY = new StateKey(Key.SINGLE, Key.UNLOCK_FOCUS);
        SS_WAIT_FOR_MCF_PROCESS_KEY = new StateKey(Key.SINGLE, Key.WAIT_FOR_MCF_PROCESS);
        SS_WAIT_FOR_DOC_KEY = new StateKey(Key.SINGLE, Key.WAIT_FOR_DOC);
        SS_ADJUST_DOC_KEY = new StateKey(Key.SINGLE, Key.ADJUSTMENT);
        SS_REVIEW_KEY = new StateKey(Key.SINGLE, Key.REVIEW);
        SS_REVIEW_RESULT_KEY = new StateKey(Key.SINGLE, Key.REVIEW_RESULT);
        SS_REVIEW_SAVING_KEY = new StateKey(Key.SINGLE, Key.SAVING);
        SS_REVIEW_EXIT_KEY = new StateKey(Key.SINGLE, Key.EXIT);
        SS_GOTO_IDLE_KEY = new StateKey(Key.SINGLE, Key.GOTO_IDLE);
        PHOTO_MODES = List.of(Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(6), Integer.valueOf(16), Integer.valueOf(12), Integer.valueOf(18), Integer.valueOf(24), Integer.valueOf(39), Integer.valueOf(29), Integer.valueOf(40), Integer.valueOf(35), Integer.valueOf(31), Integer.valueOf(36), Integer.valueOf(41), Integer.valueOf(48), Integer.valueOf(50), Integer.valueOf(49), Integer.valueOf(51));
    }

    /**
     * True only when the device supports four QCFA streams or single-session MCF, and the
     * SINGLE_SHOT bundle holds QCFA_SHOT true. WaitForMemoryEntryRunnable or the QCFA
     * MEMORY_AVAILABLE transition writes that flag; a missing key reads as false.
     * CaptureTypeGuardRunnable uses this to keep QCFA shots off the MCF and REPROC paths.
     */
    public static boolean isQcfaFourStreamsShot(FsmContext fsmContext) {
        return (SettingsHelper.isQcfaFourStreams() || SettingsHelper.isQcfaSingleSessionMcfSupported())
                && fsmContext.getBundle(BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT", false);
    }

    /**
     * Returns the transitions another state adds so that a shot can start from it; stateKey is
     * that caller's key. Most entries first store stateKey.toString() as HISTORY_STATE in the
     * HISTORY bundle, which records where the shot began. The mirror-mode long press is the
     * exception and only starts zoom. Triggers come in pairs split by guard argument:
     * ShutterButtonGuardRunnable 1, SINGLE_TAP_CAPTURE and IsTouchExpComUp(28, false) lead to
     * SS_WAIT_FOR_MEMORY_KEY, while 2, SINGLE_TAP_TIMER and (28, true) lead to
     * SS_CAPTURE_TIMER_KEY.
     */
    public static ArrayList getEntryTransitions(StateKey stateKey) {
        ArrayList arrayList = new ArrayList();
        BundleType bundleType = BundleType.HISTORY;
        String historyStateKey = "HISTORY_STATE";
        CameraTransitionBuilder builder = new CameraTransitionBuilder();
        // This first entry has no target state and passes false to fireChangeEvent. When
        // SnapshotTouchDownRequestRunnable lets it through, its only action is storing the history
        // key.
        builder.event(Event.SHUTTER_BUTTON_DOWN);
        builder.guard(new SnapshotTouchDownRequestRunnable());
        builder.doBefore(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        builder.fireChangeEvent(false);
        arrayList.add(new CameraTransition(builder));
        CameraTransitionBuilder builder2 = new CameraTransitionBuilder();
        builder2.event(Event.SHUTTER_BUTTON_CLICKED);
        builder2.to(SS_WAIT_FOR_MEMORY_KEY);
        builder2.guard(new ShutterButtonGuardRunnable(1));
        // Each action list is rebuilt with a fresh CameraListRunnableBuilder, so one transition's actions
        // are never shared with the next.
        CameraListRunnableBuilder actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder2.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder2));
        CameraTransitionBuilder builder3 = new CameraTransitionBuilder();
        builder3.event(Event.SHUTTER_BUTTON_DOWN);
        builder3.to(SS_PRELOCK_FOCUS_KEY);
        // A shutter press-down goes to prelock focus under three guards joined in one
        // GuardedTransitionListRunnable: a TIMER event-bundle check with zero values, a NORMAL
        // capture type as computed by CaptureTypeGuardRunnable, and CanPrelockFocusRunnable.
        // Unlike the click entries, it stores no focus data.
        List arrayList2 = new ArrayList();
        arrayList2.add(new EventBundleGuardRunnable(Integer.valueOf(0), Integer.valueOf(0), "TIMER"));
        arrayList2.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        arrayList2.add(new SingleShotStates.CanPrelockFocusRunnable());
        builder3.guard(new GuardedTransitionListRunnable(arrayList2));
        builder3.doBefore(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        arrayList.add(new CameraTransition(builder3));
        CameraTransitionBuilder builder4 = new CameraTransitionBuilder();
        builder4.event(Event.SHUTTER_BUTTON_CLICKED);
        builder4.to(SS_CAPTURE_TIMER_KEY);
        builder4.guard(new ShutterButtonGuardRunnable(2));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder4.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder4));
        CameraTransitionBuilder builder5 = new CameraTransitionBuilder();
        // Video capture also enters through this list, but it targets the memory wait of
        // VideoStates. It stores focus into the VIDEO bundle instead of SINGLE_SHOT and has no
        // guard.
        builder5.event(Event.VIDEO_CAPTURE);
        builder5.to(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.VIDEO, 2));
        builder5.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder5));
        CameraTransitionBuilder builder6 = new CameraTransitionBuilder();
        // Key-driven entries. The two memory-wait variants, guarded by KeyGuardRunnable with code
        // 80 or with mode 2, store focus with both argument 1 and argument 2. The timer variant,
        // guarded by mode 3, stores only argument 2.
        builder6.event(Event.KEY);
        builder6.to(SS_WAIT_FOR_MEMORY_KEY);
        builder6.guard(new KeyGuardRunnable(new int[]{80}, 1, 1));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 1));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder6.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder6));
        CameraTransitionBuilder builder7 = new CameraTransitionBuilder();
        builder7.event(Event.KEY);
        builder7.to(SS_WAIT_FOR_MEMORY_KEY);
        builder7.guard(new KeyGuardRunnable(2));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 1));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder7.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder7));
        CameraTransitionBuilder builder8 = new CameraTransitionBuilder();
        builder8.event(Event.KEY);
        builder8.to(SS_CAPTURE_TIMER_KEY);
        builder8.guard(new KeyGuardRunnable(3));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder8.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder8));
        CameraTransitionBuilder builder9 = new CameraTransitionBuilder();
        // Media-control take-picture has no guard. Its only target is the capture timer state,
        // never memory wait directly.
        builder9.event(Event.MEDIA_CONTROL_TAKE_PICTURE);
        builder9.to(SS_CAPTURE_TIMER_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder9.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder9));
        CameraTransitionBuilder builder10 = new CameraTransitionBuilder();
        builder10.event(Event.SINGLE_TAP_UP);
        builder10.to(SS_WAIT_FOR_MEMORY_KEY);
        builder10.guard(new LongPressGuardRunnable(SingleTapCondition.SINGLE_TAP_CAPTURE, 1));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder10.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder10));
        CameraTransitionBuilder builder11 = new CameraTransitionBuilder();
        builder11.event(Event.SINGLE_TAP_UP);
        builder11.to(SS_CAPTURE_TIMER_KEY);
        builder11.guard(new LongPressGuardRunnable(SingleTapCondition.SINGLE_TAP_TIMER, 1));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder11.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder11));
        CameraTransitionBuilder builder12 = new CameraTransitionBuilder();
        // A tap on the CLI display takes a picture when DragEnableGuardRunnable(15, true) passes,
        // going straight to memory wait.
        builder12.event(Event.SINGLE_TAP_UP_CLI_DISPLAY);
        builder12.to(SS_WAIT_FOR_MEMORY_KEY);
        builder12.guard(new DragEnableGuardRunnable(15, true));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder12.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder12));
        CameraTransitionBuilder builder13 = new CameraTransitionBuilder();
        builder13.event(Event.LONG_PRESS);
        builder13.to(SS_WAIT_FOR_MEMORY_KEY);
        // Long-press pair. ClosedGuardRunnable(20) reads LONG_PRESS from the event's data Bundle
        // and passes only when that flag is false or missing, so the event data must be a non-null
        // Bundle. ShutterButtonGuardRunnable then picks memory wait (1) or the timer (2).
        List guards = new ArrayList();
        guards.add(new SingleShotStates.ClosedGuardRunnable(20));
        guards.add(new DragEnableGuardRunnable());
        guards.add(new ShutterButtonGuardRunnable(1));
        builder13.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder13.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder13));
        CameraTransitionBuilder builder14 = new CameraTransitionBuilder();
        builder14.event(Event.LONG_PRESS);
        builder14.to(SS_CAPTURE_TIMER_KEY);
        guards = new ArrayList();
        guards.add(new SingleShotStates.ClosedGuardRunnable(20));
        guards.add(new DragEnableGuardRunnable());
        guards.add(new ShutterButtonGuardRunnable(2));
        builder14.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder14.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder14));
        CameraTransitionBuilder builder15 = new CameraTransitionBuilder();
        builder15.event(Event.LONG_PRESS);
        // Mirror-mode long press: ClosedGuardRunnable(4) checks SettingsHelper.isMirrorMode. This
        // entry sets no target and stores no history; its one action starts zoom.
        guards = new ArrayList();
        guards.add(new SingleShotStates.ClosedGuardRunnable(4));
        builder15.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA9) null));
        builder15.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder15));
        CameraTransitionBuilder builder16 = new CameraTransitionBuilder();
        builder16.event(Event.VOICE_ASSISTANT_CAPTURE);
        builder16.to(SS_WAIT_FOR_MEMORY_KEY);
        // Voice assistant capture splits on IsTouchExpComUp(28, ...). The false branch goes to
        // memory wait; its true twin below goes to the timer.
        builder16.guard(new IsTouchExpComUp(28, false));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder16.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder16));
        CameraTransitionBuilder builder17 = new CameraTransitionBuilder();
        builder17.event(Event.VOICE_ASSISTANT_CAPTURE);
        builder17.to(SS_CAPTURE_TIMER_KEY);
        builder17.guard(new IsTouchExpComUp(28, true));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(bundleType, historyStateKey, stateKey.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        builder17.doBefore(actions.build());
        arrayList.add(new CameraTransition(builder17));
        return arrayList;
    }

    /**
     * Returns the job limit that ProcessingCompleteGuardRunnable compares with the size of
     * McfStateMachine.sStateMap. Lookup order: the per-scene, per-camera config array, then the
     * per-mode count. A non-zero system property overrides both. A hard-coded default is used only
     * when none of these gives a value. Example: single camera, NORMAL scene, no config entries
     * and property 0 give a default of 1, which the scene switch raises to 2, and
     * JsonConfig.getMaxJobsCnt(2) is returned.
     */
    public static int getMaxAllowedJobs(FsmContext fsmContext, Mcf.SceneMode sceneMode) {
        Integer maxJobs;
        int defaultJobs;
        boolean isHighRes;
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        // A zoom-blending logical camera is replaced by the physical camera that the MULTI_CAMERA
        // sub state machine reports as active, so the config index below is taken for that
        // physical camera type.
        if (currentCameraType == CameraType.ZOOM_BLENDING) {
            currentCameraType = SettingsManager.getCameraType(((MultiCameraStateMachine) fsmContext.getSubStateMachine(SubStateMachineType.MULTI_CAMERA)).activePhysicalCameraId);
        }
        String name = sceneMode.name();
        int currentMode = SettingsHelper.getCurrentMode();
        // Mode 35, or high resolution enabled in photo mode, makes the lookup use the
        // HIGH_RESOLUTION entry instead of the scene's own name.
        if (SettingsHelper.isCurrentMode(35) || SettingsHelper.isHighResInPhotoModeEnabled()) {
            isHighRes = true;
        } else {
            isHighRes = false;
        }
        if (isHighRes) {
            name = "HIGH_RESOLUTION";
        }
        Map jobsBySceneMap = JsonConfig.mDeviceConfigHolder.mMaxConcurrentJobsBySceneMap;
        // The per-scene map holds an int array indexed by JsonConfig.getJsonIndex of the camera
        // type. Once an array is found, the autoboxed element is never null, so the per-mode
        // fallback below runs only when the map or the scene entry is missing. Example: entry [3,
        // 4] with camera index 1 gives 4.
        int[] jobsByCamera = jobsBySceneMap != null ? (int[]) jobsBySceneMap.get(name) : null;
        Integer jobsForMode = null;
        if (jobsByCamera != null) {
            maxJobs = jobsByCamera[JsonConfig.getJsonIndex(currentCameraType)];
        } else {
            maxJobs = null;
        }
        if (maxJobs == null) {
            // Per-mode fallback keyed by JsonConfig.modeToString(currentMode). A missing map or
            // key leaves maxJobs null.
            Map maxJobCntMap = JsonConfig.mDeviceConfigHolder.mMaxJobCntMap;
            if (maxJobCntMap != null) {
                jobsForMode = (Integer) maxJobCntMap.get(JsonConfig.modeToString(currentMode));
            }
            maxJobs = jobsForMode;
        }
        // A non-zero system property wins over both config sources; 0 counts as unset and keeps
        // the config value. Example: config gives 4 and the property is 6, so 6 is used.
        int systemPropJobs = LazyLoader.INSTANCE.mMaxConcurrentCapturesSystemProp;
        if (systemPropJobs != 0) {
            maxJobs = systemPropJobs;
        }
        // A config or property value is returned as it is, even 0, and does not pass through
        // getMaxJobsCnt.
        if (maxJobs != null) {
            return maxJobs.intValue();
        }
        // Defaults: 5 on dual or dual-logical cameras, raised to 6 there in modes 6 or 16;
        // otherwise 1.
        if (SettingsHelper.isDualCamera() || SettingsHelper.isDualLogicalCamera()) {
            defaultJobs = 5;
            if (SettingsHelper.isCurrentMode(6) || SettingsHelper.isCurrentMode(16)) {
                defaultJobs = 6;
            }
        } else {
            defaultJobs = 1;
        }
        // Only the single-camera default of 1 is raised. FAST_NORMAL, NORMAL and
        // HAL_FRAME_STACK_AIIST scenes get 2; other scenes keep 1.
        if (defaultJobs == 1) {
            switch (sceneMode) {
                case FAST_NORMAL:
                case NORMAL:
                case HAL_FRAME_STACK_AIIST:
                    defaultJobs = 2;
                    break;
                default:
                    break;
            }
        }
        // The default, unlike configured values, still passes through JsonConfig.getMaxJobsCnt
        // before it is returned.
        return JsonConfig.getMaxJobsCnt(defaultJobs);
    }

    /**
     * True only after WaitForMemoryEntryRunnable has stored SLOW_CAPTURE as CAPTURE_EXPERIENCE. A
     * missing key yields null, which compares false. Enum constants are singletons, so == is a
     * correct test here.
     */
    public static boolean isSlowCaptureExperience(FsmContext fsmContext) {
        return fsmContext.getBundle(BundleType.SINGLE_SHOT).getSerializable("CAPTURE_EXPERIENCE") == CaptureExperience.SLOW_CAPTURE;
    }

    /**
     * True only for the ChangeEvent that leaves SS_CAPTURE_KEY while ultra-res mode with a SW/HW
     * QCFA sensor is set. shouldShowAllUi uses it as one of its cases.
     */
    public static boolean isUltraResWithSwHwSensorCapture(ChangeEvent changeEvent) {
        if (!changeEvent.isExiting(SS_CAPTURE_KEY) || !SettingsHelper.isUltraResModeWithSwHwQcfaSensor()) {
            return false;
        }
        return true;
    }

    /**
     * The UI is hidden for long-exposure process display, for arc long-exposure mode, or when
     * WaitForMemoryEntryRunnable classed the shot as SLOW_CAPTURE.
     */
    public static boolean shouldHideAllUi(FsmContext fsmContext) {
        return SettingsHelper.shouldShowLongExposureProcess() || isSlowCaptureExperience(fsmContext) || SettingsHelper.isArcLongExposureMode();
    }

    /**
     * Three cases bring the UI back: leaving the timer in auto NV mode; entering
     * SS_CAPTURE_FRAME_COLLECTED_KEY when fast capture UI is set for night vision; or leaving
     * SS_CAPTURE_KEY in ultra-res SW/HW QCFA mode.
     */
    public static boolean shouldShowAllUi(ChangeEvent changeEvent) {
        if ((changeEvent.isExiting(SS_CAPTURE_TIMER_KEY) && SettingsHelper.isAutoNVMode()) || ((changeEvent.isEntering(SS_CAPTURE_FRAME_COLLECTED_KEY) && SettingsHelper.isFastCaptureUIForNightVisionMode()) || isUltraResWithSwHwSensorCapture(changeEvent))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the installed Photos version into GalleryAppSupport and, on PRC builds, the gallery's
     * filmstrip and folding flags. Slow (package manager queries): the Controller runs it off the
     * main thread at init.
     */
    public static Object getPhotosInfo() {
        return new SingleShotSupplier(2).get();
    }

    @Override
    public final void configure(ChangeEvent changeEvent) {
        // Root single-shot state
        CameraStateBuilder stateBuilder = CameraState.builder();
        // Root state. Entry code runs the scene lock, the ROI runnable with (8, true) and
        // in-sensor crop with true. Exit code calls the same three runnables in reverse order,
        // with false for crop and ROI and 16 for the scene lock. The SINGLE_SHOT bundle goes to
        // ClearBundleRunnable through exitAfterFireChange, not through exitCode.
        stateBuilder.state(SINGLE_SHOT_KEY);
        CameraListRunnableBuilder actions = new CameraListRunnableBuilder();
        actions.add(new SceneLockRunnable(0));
        actions.add(new RoiLockUnlockRunnable(8, true));
        actions.add(new InSensorCropCaptureRunnable(true));
        stateBuilder.entryCode(actions.build());
        actions = new CameraListRunnableBuilder();
        actions.add(new InSensorCropCaptureRunnable(false));
        actions.add(new RoiLockUnlockRunnable(8, false));
        actions.add(new SceneLockRunnable(16));
        stateBuilder.exitCode(actions.build());
        stateBuilder.exitAfterFireChange(new ClearBundleRunnable(BundleType.SINGLE_SHOT));
        // Root-level transitions. An error goes to ErrorState after SceneLockRunnable(20) and a
        // zoom start.
        CameraTransitionBuilder builder = CameraTransition.builder();
        builder.event(Event.ERROR);
        builder.to(ErrorState.ERROR_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new SceneLockRunnable(20));
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA2) null));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(Main.CLOSE_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.ACTIVITY, 2));
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA2) null));
        builder.doBefore(actions.build());
        // CLOSE_APP is split on DragEnableGuardRunnable(2, ...). The true branch also runs
        // SetZoomStartRunnable; the false twin only stores ACTIVITY focus.
        builder.guard(new DragEnableGuardRunnable(2, true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(Main.CLOSE_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.ACTIVITY, 2));
        builder.guard(new DragEnableGuardRunnable(2, false));
        stateBuilder.transition(builder.build());
        // KEY and LOCK_COMPLETE set no target on the root. They only record focus data in
        // SINGLE_SHOT, with arguments 1 and 0.
        builder = CameraTransition.builder();
        builder.event(Event.KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 1));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // SAME_FACING_SWITCH and ZOOM_JUMP also set no target. They write the event as
        // EVENT_TRIGGER into the SESSION bundle and store SESSION focus.
        builder.event(Event.SAME_FACING_SWITCH);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(BundleType.SESSION, "EVENT_TRIGGER", Event.SAME_FACING_SWITCH, 1));
        actions.add(new StoreFocusRunnable(BundleType.SESSION, 2));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.ZOOM_JUMP);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(BundleType.SESSION, "EVENT_TRIGGER", Event.ZOOM_JUMP, 1));
        actions.add(new StoreFocusRunnable(BundleType.SESSION, 2));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        // The built root is kept in build. Each child state below passes it to parent(), and
        // QcfaStates receives it at the end.
        CameraState build = stateBuilder.build();
        changeEvent.addState(build);

        // Capture timer
        stateBuilder = CameraState.builder();
        // Capture timer. WaitForMemoryRunnable runs as alwaysCode, so the memory check happens
        // while the state waits for TIMER_COMPLETE. On TIMER_COMPLETE, IsTouchExpComUp(29, false)
        // still goes through SS_WAIT_FOR_MEMORY_KEY, while the true twin goes straight to
        // SS_WAIT_FOR_AE_KEY. Both pass false to RoiLockUnlockRunnable.
        stateBuilder.state(SS_CAPTURE_TIMER_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new WaitForMemoryRunnable(ShotType.SINGLE));
        builder = CameraTransition.builder();
        builder.event(Event.TIMER_COMPLETE);
        builder.to(SS_WAIT_FOR_MEMORY_KEY);
        builder.doBefore(new RoiLockUnlockRunnable(false));
        builder.guard(new IsTouchExpComUp(29, false));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.TIMER_COMPLETE);
        builder.to(SS_WAIT_FOR_AE_KEY);
        builder.doBefore(new RoiLockUnlockRunnable(false));
        builder.guard(new IsTouchExpComUp(29, true));
        stateBuilder.transition(builder.build());
        // Closing from the timer mirrors the root CLOSE_APP pair, with RoiLockUnlockRunnable(true)
        // added to both branches.
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(Main.CLOSE_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.ACTIVITY, 2));
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA2) null));
        actions.add(new RoiLockUnlockRunnable(true));
        builder.doBefore(actions.build());
        builder.guard(new DragEnableGuardRunnable(2, true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(Main.CLOSE_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.ACTIVITY, 2));
        actions.add(new RoiLockUnlockRunnable(true));
        builder.doBefore(actions.build());
        builder.guard(new DragEnableGuardRunnable(2, false));
        stateBuilder.transition(builder.build());
        // MEMORY_AVAILABLE sets no target here and only runs RoiLockUnlockRunnable(false). The
        // timer's exits stay on TIMER_COMPLETE.
        builder = CameraTransition.builder();
        builder.event(Event.MEMORY_AVAILABLE);
        builder.doBefore(new RoiLockUnlockRunnable(false));
        stateBuilder.transition(builder.build());
        List photoModes = PHOTO_MODES;
        // Back key, cancel and lack of memory leave for idle through the PHOTO_MODES transitions
        // from StateHelper, each with RoiLockUnlockRunnable(true).
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.BACK_KEY, photoModes, new RoiLockUnlockRunnable(true), null));
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.CAPTURE_CANCEL, photoModes, new RoiLockUnlockRunnable(true), null));
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.MEMORY_NOT_AVAILABLE, photoModes, new RoiLockUnlockRunnable(true), null));
        // A failed capture returns to idle only under IsTouchExpComUp(29, true); this state has no
        // false twin.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_FAILED);
        builder.to(SS_GOTO_IDLE_KEY);
        builder.guard(new IsTouchExpComUp(29, true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Prelock focus
        stateBuilder = CameraState.builder();
        // Prelock focus. alwaysCode calls FocusExposureLockRunnable(1, true). The click to memory
        // wait leaves that lock in place; SS_UNLOCK_FOCUS_KEY later calls the same runnable with
        // false. The timer, mode-switch, shutter-up and cancel exits pass false on the way out.
        stateBuilder.state(SS_PRELOCK_FOCUS_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new FocusExposureLockRunnable(1, true));
        builder = CameraTransition.builder();
        builder.event(Event.SHUTTER_BUTTON_CLICKED);
        builder.to(SS_WAIT_FOR_MEMORY_KEY);
        builder.guard(new ShutterButtonGuardRunnable(1));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA18) null));
        // Focus and zoom are stored with doAfter, so they run after the move to memory wait
        // instead of before it.
        builder.doAfter(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.SHUTTER_BUTTON_CLICKED);
        builder.to(SS_CAPTURE_TIMER_KEY);
        builder.guard(new ShutterButtonGuardRunnable(2));
        builder.doBefore(new FocusExposureLockRunnable(1, false));
        builder.doAfter(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // A long press abandons the prelock. It flags LONG_PRESS in SINGLE_SHOT, runs
        // RoiLockUnlockRunnable(true) and returns to the history state, then starts zoom after the
        // move. No lock-release call is made on this path.
        builder.event(Event.LONG_PRESS);
        builder.doAfter(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA17) null));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "LONG_PRESS", true));
        actions.add(new RoiLockUnlockRunnable(true));
        builder.doBefore(actions.build());
        builder.to(HistoryState.HISTORY_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // A mode switch is allowed only when IS_CLI_DISPLAY is false. It stores this prelock key,
        // not the original caller, as HISTORY_STATE, starts the mode-switch KPIs, and releases the
        // focus/exposure lock last.
        builder.event(Event.SWITCH_MODE);
        builder.to(CameraModeSwitch.MODE_CHANGE_KEY);
        List guards = new ArrayList();
        guards.add(new BooleanBundleGuardRunnable(BundleType.ACTIVITY, "IS_CLI_DISPLAY", false, false));
        builder.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(BundleType.HISTORY, "HISTORY_STATE", SS_PRELOCK_FOCUS_KEY.toString(), 0));
        actions.add(new StoreFocusRunnable(BundleType.MODE, 2));
        actions.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        actions.add(new StartKPIRunnable(8));
        actions.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        actions.add(new FocusExposureLockRunnable(1, false));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // Shutter up and shutter cancel give up the shot: they release the lock, run
        // RoiLockUnlockRunnable(true), return to history, and set PRELOCK_FOCUS_EXIT after the
        // move.
        builder.event(Event.SHUTTER_BUTTON_UP);
        actions = new CameraListRunnableBuilder();
        actions.add(new FocusExposureLockRunnable(1, false));
        actions.add(new RoiLockUnlockRunnable(true));
        builder.doBefore(actions.build());
        builder.doAfter(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "PRELOCK_FOCUS_EXIT", true));
        builder.to(HistoryState.HISTORY_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.SHUTTER_BUTTON_CANCEL);
        actions = new CameraListRunnableBuilder();
        actions.add(new FocusExposureLockRunnable(1, false));
        actions.add(new RoiLockUnlockRunnable(true));
        builder.doBefore(actions.build());
        builder.doAfter(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "PRELOCK_FOCUS_EXIT", true));
        builder.to(HistoryState.HISTORY_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Wait for memory
        stateBuilder = CameraState.builder();
        // Memory wait. The entry code decides QCFA_SHOT or DO_REMOSAIC,
        // DETERMINATE_FG_PROCESSING_TIME and CAPTURE_EXPERIENCE for this shot. alwaysCode starts
        // zoom and runs WaitForMemoryRunnable for SINGLE shots.
        stateBuilder.state(SS_WAIT_FOR_MEMORY_KEY);
        stateBuilder.parent(build);
        stateBuilder.entryCode(new SingleShotStates.WaitForMemoryEntryRunnable());
        actions = new CameraListRunnableBuilder();
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA19) null));
        actions.add(new WaitForMemoryRunnable(ShotType.SINGLE));
        stateBuilder.alwaysCode(actions.build());
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.BATTERY_LOW, photoModes, new RoiLockUnlockRunnable(true), null));
        builder = CameraTransition.builder();
        // The QCFA path is taken only when no MCF processing is running and the QCFA guard passes.
        // QCFA_SHOT is set after the move so the session code can see it, and it is what
        // isQcfaFourStreamsShot reads.
        guards = new ArrayList();
        guards.add(new BooleanBundleGuardRunnable(BundleType.SESSION, "MCF_PROCESSING", false, false));
        guards.add(new QcfaShotGuardRunnable());
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.event(Event.MEMORY_AVAILABLE);
        builder.to(QcfaStates.SS_CLOSE_CAPTURE_SESSION_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "QCFA_SHOT", true));
        // StoreQcfaSessionRunnable(1) here pairs with StoreQcfaSessionRunnable(0) on the
        // SS_CAPTURE_KEY transitions that lead to the same close-session state.
        actions.add(new SetZoomStartRunnable(15));
        actions.add(new StoreQcfaSessionRunnable(1));
        builder.doAfter(actions.build());
        stateBuilder.transition(builder.build());
        // Codec capture under IsTouchExpComUp(27, true) skips AE, focus and request setup and goes
        // straight to SS_CAPTURE_CODEC_KEY, which waits for CAPTURE_COMPLETE.
        builder = CameraTransition.builder();
        builder.event(Event.MEMORY_AVAILABLE);
        builder.to(SS_CAPTURE_CODEC_KEY);
        builder.guard(new IsTouchExpComUp(27, true));
        stateBuilder.transition(builder.build());
        // Unguarded MEMORY_AVAILABLE: the usual route into AE wait.
        builder = CameraTransition.builder();
        builder.event(Event.MEMORY_AVAILABLE);
        builder.to(SS_WAIT_FOR_AE_KEY);
        stateBuilder.transition(builder.build());
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.MEMORY_NOT_AVAILABLE, photoModes, new RoiLockUnlockRunnable(true), null));
        changeEvent.addState(stateBuilder.build());

        // Wait for AE
        stateBuilder = CameraState.builder();
        // AE wait. When AE_READY arrives, CaptureTypeGuardRunnable recomputes the capture type
        // from current settings and picks the route. Each guarded route starts the KPI for its
        // capture type before moving.
        stateBuilder.state(SS_WAIT_FOR_AE_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new WaitForAeRunnable());
        // NORMAL star-trail shots (ClosedGuardRunnable(1)) skip SS_LOCK_FOCUS_KEY and go straight
        // to request setup. The plain NORMAL route below goes through focus lock.
        builder = CameraTransition.builder();
        guards = new ArrayList();
        guards.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        guards.add(new SingleShotStates.ClosedGuardRunnable(1));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.NORMAL));
        builder.event(Event.AE_READY);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        stateBuilder.transition(builder.build());
        // LONG_EXP shots also skip focus lock and go to request setup, where their
        // CREATE_REQUEST_COMPLETE stops the repeating request.
        builder = CameraTransition.builder();
        guards = new ArrayList();
        guards.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.LONG_EXP));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.LONG_EXP));
        builder.event(Event.AE_READY);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.guard(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.NORMAL));
        builder.event(Event.AE_READY);
        builder.to(SS_LOCK_FOCUS_KEY);
        stateBuilder.transition(builder.build());
        // REPROC shots build their final request in SS_CREATE_REPROC_REQUEST_KEY instead of the
        // normal request setup.
        builder = CameraTransition.builder();
        builder.guard(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.REPROC));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.REPROC));
        builder.event(Event.AE_READY);
        builder.to(SS_CREATE_REPROC_REQUEST_KEY);
        stateBuilder.transition(builder.build());
        // The MCF routes split on DragEnableGuardRunnable(6, ...): false captures at once, true
        // first waits in SS_WAIT_FOR_ZOOM_KEY. Both also need CtaPermissionCheckRunnable(28).
        builder = CameraTransition.builder();
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(6, false));
        guards.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.MCF));
        guards.add(new CtaPermissionCheckRunnable(28));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.MCF));
        builder.event(Event.AE_READY);
        builder.to(SS_MCF_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(6, true));
        guards.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.MCF));
        guards.add(new CtaPermissionCheckRunnable(28));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.MCF));
        builder.event(Event.AE_READY);
        builder.to(SS_WAIT_FOR_ZOOM_KEY);
        stateBuilder.transition(builder.build());
        // AE_READY with no guard and no KPI, unlike the routes above. It abandons the shot to
        // SS_GOTO_IDLE_KEY.
        builder = CameraTransition.builder();
        builder.event(Event.AE_READY);
        builder.to(SS_GOTO_IDLE_KEY);
        stateBuilder.transition(builder.build());
        // Unlike the other idle exits in this class, this one passes no RoiLockUnlockRunnable.
        stateBuilder.transitions(StateHelper.getIdleTransitions(Event.MEMORY_NOT_AVAILABLE, photoModes, null, null));
        changeEvent.addState(stateBuilder.build());

        // Wait for zoom
        stateBuilder = CameraState.builder();
        // Zoom wait. alwaysCode runs SetZoomStartRunnable, and WAIT_ZOOM_COMPLETE releases the
        // shot to MCF capture. This state defines no other transition.
        stateBuilder.state(SS_WAIT_FOR_ZOOM_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA5) null));
        builder = CameraTransition.builder();
        builder.event(Event.WAIT_ZOOM_COMPLETE);
        builder.to(SS_MCF_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Lock focus
        stateBuilder = CameraState.builder();
        // Focus lock. alwaysCode calls FocusExposureLockRunnable(1, true). LOCK_COMPLETE routes by
        // the Lib3AGuardRunnable capture type and by the CameraKeyStatusGuardRunnable flags. A
        // LOCK_COMPLETE with no guard, near the end, leads to SS_UNLOCK_FOCUS_KEY.
        stateBuilder.state(SS_LOCK_FOCUS_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new FocusExposureLockRunnable(1, true));
        // A key matching code 27, with Lib3AGuardRunnable NORMAL, goes to request setup without
        // waiting for LOCK_COMPLETE. It stores focus with 1 and then 0.
        builder = CameraTransition.builder();
        builder.event(Event.KEY);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        guards.add(new KeyGuardRunnable(new int[]{27}, 1));
        builder.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 1));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        stateBuilder.transition(builder.build());
        // Key status (true, true) stores KEY_CODE 27, the same code the KEY route above matches,
        // before request setup.
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.NORMAL));
        guards.add(new CameraKeyStatusGuardRunnable(true, true, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreIntBundleRunnable(BundleType.SINGLE_SHOT, "KEY_CODE", 27));
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.LONG_EXP));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        stateBuilder.transition(builder.build());
        // The MCF routes mirror those of AE wait: DragEnableGuardRunnable(6, false) captures now,
        // true waits for zoom.
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_MCF_CAPTURE_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(6, false));
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.MCF));
        guards.add(new CtaPermissionCheckRunnable(28));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_WAIT_FOR_ZOOM_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(6, true));
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureType.MCF));
        guards.add(new CtaPermissionCheckRunnable(28));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 0));
        stateBuilder.transition(builder.build());
        // Key code 80 with KeyGuardRunnable mode 5, a LOCK_COMPLETE with no guard, or ON_PAUSE
        // ends the shot through unlock focus.
        builder = CameraTransition.builder();
        builder.event(Event.KEY);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.guard(new KeyGuardRunnable(new int[]{80}, 5));
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 1));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.ON_PAUSE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Configure capture request
        stateBuilder = CameraState.builder();
        // Request setup. On CREATE_REQUEST_COMPLETE, long-exposure shots (CaptureType LONG_EXP or
        // ClosedGuardRunnable(2)) and QCFA shots that drop preview (ClosedGuardRunnable(5)) stop
        // the repeating request first. The unguarded last transition captures directly.
        stateBuilder.state(SS_CONFIGURE_CAPTURE_REQUEST_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new ConfigureImageCaptureRequestRunnable(ShotType.SINGLE));
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.guard(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.LONG_EXP));
        builder.to(SS_CAPTURE_STOP_REPEATING_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.guard(new SingleShotStates.ClosedGuardRunnable(2));
        builder.to(SS_CAPTURE_STOP_REPEATING_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.guard(new SingleShotStates.ClosedGuardRunnable(5));
        builder.to(SS_CAPTURE_STOP_REPEATING_KEY);
        // The QCFA route starts the NORMAL KPI after the move; the long-exposure routes start none
        // here.
        builder.doAfter(new StartKPIRunnable(SingleShotStates.CaptureType.NORMAL));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.to(SS_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Long-press continuous capture
        stateBuilder = CameraState.builder();
        // Continuous long-press capture. Entry and exit bracket the state with
        // RoiLockUnlockRunnable(9, true) and (9, false). alwaysCode issues the first-frame
        // request, which resets CAPTURE_NUM to 0. Completion, shutter, timer and failure all stop
        // through SS_LP_CONTINUOUS_STOP_KEY after storing focus; cancel marks CAPTURE_FINISH
        // instead.
        stateBuilder.state(SS_LP_CONTINUOUS_CAPTURE_KEY);
        stateBuilder.parent(build);
        stateBuilder.entryCode(new RoiLockUnlockRunnable(9, true));
        stateBuilder.alwaysCode(new SingleShotStates.LpSingleCaptureRequestRunnable(true));
        stateBuilder.exitCode(new RoiLockUnlockRunnable(9, false));
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.SHUTTER_BUTTON_CLICKED);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.TIMER_COMPLETE);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_CANCEL);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LP_CAPTURE_FAIL);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // CLOSE_APP and ON_PAUSE also stop, adding RoiLockUnlockRunnable(0) to the focus store.
        builder.event(Event.CLOSE_APP);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        actions.add(new RoiLockUnlockRunnable(0));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.ON_PAUSE);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        actions.add(new RoiLockUnlockRunnable(0));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Long-press continuous single capture
        stateBuilder = CameraState.builder();
        // Frame-by-frame variant, entered when LONG_EXP and ClosedGuardRunnable(3) both hold. A
        // FRAME_COLLECTED without CAPTURE_FINISH requests one more frame and raises CAPTURE_NUM.
        // CAPTURE_COMPLETE, shutter, timer and cancel only set CAPTURE_FINISH, so the stop happens
        // on the next FRAME_COLLECTED. Example: the count starts at 0 and reaches 2 after two
        // frames are collected; then the shutter is clicked, and the next frame leads to the stop
        // state.
        stateBuilder.state(SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY);
        stateBuilder.parent(build);
        stateBuilder.entryCode(new RoiLockUnlockRunnable(9, true));
        stateBuilder.alwaysCode(new SingleShotStates.LpSingleCaptureRequestRunnable(true));
        stateBuilder.exitCode(new RoiLockUnlockRunnable(9, false));
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.FRAME_COLLECTED);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.guard(new BooleanBundleGuardRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true, false));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        // Requests the next frame in place with LpSingleCaptureRequestRunnable(false). It passes
        // true to fireChangeEvent although no target is set.
        builder.event(Event.FRAME_COLLECTED);
        builder.doBefore(new SingleShotStates.LpSingleCaptureRequestRunnable(false));
        builder.fireChangeEvent(true);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.SHUTTER_BUTTON_CLICKED);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.TIMER_COMPLETE);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true));
        stateBuilder.transition(builder.build());
        // Cancel marks CAPTURE_FINISH and passes true to fireChangeEvent. Like the other finish
        // triggers, it leaves the actual move to the next FRAME_COLLECTED.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_CANCEL);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "CAPTURE_FINISH", true));
        builder.fireChangeEvent(true);
        stateBuilder.transition(builder.build());
        // Failure and app close leave at once without waiting for a frame. Unlike the continuous
        // state, this state has no ON_PAUSE transition.
        builder = CameraTransition.builder();
        builder.event(Event.LP_CAPTURE_FAIL);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        builder.doBefore(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(SS_LP_CONTINUOUS_STOP_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreFocusRunnable(BundleType.SINGLE_SHOT, 2));
        actions.add(new RoiLockUnlockRunnable(0));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Long-press continuous stop
        stateBuilder = CameraState.builder();
        // Stop state. alwaysCode runs RoiLockUnlockRunnable(7, true), where
        // SS_CAPTURE_STOP_REPEATING_KEY passes (7, false). Either STOP_REPEATING_COMPLETE or
        // SET_REPEATING_COMPLETE moves on to the final request and starts the REPROC KPI.
        stateBuilder.state(SS_LP_CONTINUOUS_STOP_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new RoiLockUnlockRunnable(7, true));
        builder = CameraTransition.builder();
        builder.event(Event.STOP_REPEATING_COMPLETE);
        builder.to(SS_LP_CREATE_FINAL_REQUEST_KEY);
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.REPROC));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.SET_REPEATING_COMPLETE);
        builder.to(SS_LP_CREATE_FINAL_REQUEST_KEY);
        builder.doBefore(new StartKPIRunnable(SingleShotStates.CaptureType.REPROC));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Long-press start preview
        stateBuilder = CameraState.builder();
        // Reached from SS_CAPTURE_KEY through CtaPermissionCheckRunnable. ZoomJumpRunnable(7)
        // runs, and the shot ends once SET_REPEATING_COMPLETE arrives.
        stateBuilder.state(SS_LP_START_PREVIEW_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new ZoomJumpRunnable(7));
        builder = CameraTransition.builder();
        builder.event(Event.SET_REPEATING_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Create reprocess request
        stateBuilder = CameraState.builder();
        // The reprocess and long-press final-request states both run
        // FinalConfigureCaptureRequestRunnable, with 1 and 0 respectively, and both hand off to
        // SS_CAPTURE_KEY on CREATE_REQUEST_COMPLETE.
        stateBuilder.state(SS_CREATE_REPROC_REQUEST_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new FinalConfigureCaptureRequestRunnable(ShotType.SINGLE, 1));
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.to(SS_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Long-press create final request
        stateBuilder = CameraState.builder();
        stateBuilder.state(SS_LP_CREATE_FINAL_REQUEST_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new FinalConfigureCaptureRequestRunnable(ShotType.SINGLE, 0));
        builder = CameraTransition.builder();
        builder.event(Event.CREATE_REQUEST_COMPLETE);
        builder.to(SS_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // MCF capture
        stateBuilder = CameraState.builder();
        // MCF capture. On CAPTURE_COMPLETE, the CaptureTransition given to Lib3AGuardRunnable
        // picks review, unlock focus or idle. The idle choice also needs
        // ProcessingCompleteGuardRunnable(true), that is, a free job slot: photo booth repeats
        // through the timer, otherwise the shot goes idle. With no free slot,
        // ProcessingCompleteGuardRunnable(false) sends it to SS_WAIT_FOR_MCF_PROCESS_KEY.
        stateBuilder.state(SS_MCF_CAPTURE_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new McfCaptureRequestRunnable());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_REVIEW_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.REVIEW));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.UNLOCK_FOCUS));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_CAPTURE_TIMER_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.IDLE));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        guards.add(new ShutterButtonPhotoBoothGuardRunnable());
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        // A collage in progress goes to SS_SAVING_COLLAGE_KEY, which waits for COLLAGE_FINISHED
        // before idle.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_SAVING_COLLAGE_KEY);
        guards = new ArrayList();
        guards.add(new SavingCollageGuardRunnable());
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.IDLE));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_WAIT_FOR_MCF_PROCESS_KEY);
        builder.guard(new SingleShotStates.ProcessingCompleteGuardRunnable(false));
        stateBuilder.transition(builder.build());
        // FRAME_COLLECTED moves to a state that waits for CAPTURE_COMPLETE with the unlock, idle
        // and MCF-wait routes, but without the review, photo-booth and collage routes.
        builder = CameraTransition.builder();
        builder.event(Event.FRAME_COLLECTED);
        builder.to(SS_CAPTURE_FRAME_COLLECTED_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_FAILED);
        builder.to(SS_GOTO_IDLE_KEY);
        builder.guard(new IsTouchExpComUp(29, true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Capture frame collected
        stateBuilder = CameraState.builder();
        stateBuilder.state(SS_CAPTURE_FRAME_COLLECTED_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.UNLOCK_FOCUS));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.IDLE));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_WAIT_FOR_MCF_PROCESS_KEY);
        builder.guard(new SingleShotStates.ProcessingCompleteGuardRunnable(false));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Capture codec
        stateBuilder = CameraState.builder();
        // Codec capture has no code of its own; CAPTURE_COMPLETE ends the shot.
        stateBuilder.state(SS_CAPTURE_CODEC_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Capture stop repeating
        stateBuilder = CameraState.builder();
        // Stop repeating, with RoiLockUnlockRunnable(7, false). LONG_EXP with
        // ClosedGuardRunnable(3) goes to the frame-by-frame long-press state, and other LONG_EXP
        // shots go to the continuous one. The unguarded last transition sends the rest, including
        // QCFA and ClosedGuardRunnable(2) shots, to SS_CAPTURE_KEY.
        stateBuilder.state(SS_CAPTURE_STOP_REPEATING_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new RoiLockUnlockRunnable(7, false));
        builder = CameraTransition.builder();
        builder.event(Event.STOP_REPEATING_COMPLETE);
        builder.to(SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY);
        guards = new ArrayList();
        guards.add(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.LONG_EXP));
        guards.add(new SingleShotStates.ClosedGuardRunnable(3));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.STOP_REPEATING_COMPLETE);
        builder.to(SS_LP_CONTINUOUS_CAPTURE_KEY);
        builder.guard(new SingleShotStates.CaptureTypeGuardRunnable(SingleShotStates.CaptureType.LONG_EXP));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.STOP_REPEATING_COMPLETE);
        builder.to(SS_CAPTURE_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Capture
        stateBuilder = CameraState.builder();
        // Capture. SingleCaptureRequestRunnable issues the request, using only the reprocess
        // builder for REPROC shots. CAPTURE_COMPLETE can lead to QCFA session close, app close,
        // unlock focus, preview restart, idle, burst hand-off, review, or memory wait for the next
        // shot, depending on the guards below.
        stateBuilder.state(SS_CAPTURE_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new SingleShotStates.SingleCaptureRequestRunnable());
        // QCFA completion: QCFA_SHOT_COMPLETE under DragEnableGuardRunnable(17, true), or
        // CAPTURE_COMPLETE under IsModeGuardRunnable(2, 2), hands the shot to the QcfaStates
        // close-session state. StoreQcfaSessionRunnable(0) then runs, the counterpart of the 1
        // stored when the QCFA path began.
        builder = CameraTransition.builder();
        builder.event(Event.QCFA_SHOT_COMPLETE);
        builder.to(QcfaStates.SS_CLOSE_CAPTURE_SESSION_KEY);
        builder.guard(new DragEnableGuardRunnable(17, true));
        builder.doAfter(new StoreQcfaSessionRunnable(0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(QcfaStates.SS_CLOSE_CAPTURE_SESSION_KEY);
        builder.guard(new IsModeGuardRunnable(2, 2));
        builder.doAfter(new StoreQcfaSessionRunnable(0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_REVIEW_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.REVIEW));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        // ClosedGuardRunnable() uses classId 0, so a CLOSED flag in SINGLE_SHOT closes the app
        // once the capture completes.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(Main.CLOSE_KEY);
        builder.guard(new SingleShotStates.ClosedGuardRunnable());
        stateBuilder.transition(builder.build());
        // Star-trail shots (ClosedGuardRunnable(1)) go to unlock focus without any
        // Lib3AGuardRunnable or key-status check.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.guard(new SingleShotStates.ClosedGuardRunnable(1));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_LP_START_PREVIEW_KEY);
        builder.guard(new CtaPermissionCheckRunnable((Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA19) null));
        stateBuilder.transition(builder.build());
        // The two unlock-focus routes differ only in their DragEnableGuardRunnable flags: (1,
        // true) with (4, true), or (21, false) with (1, false).
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.UNLOCK_FOCUS));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        guards.add(new DragEnableGuardRunnable(1, true));
        guards.add(new DragEnableGuardRunnable(4, true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.UNLOCK_FOCUS));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        guards.add(new DragEnableGuardRunnable(21, false));
        guards.add(new DragEnableGuardRunnable(1, false));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.IDLE));
        guards.add(new CameraKeyStatusGuardRunnable(false, false, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        // Key status (true, true) hands off to burst. Focus data 1, 0 and 2 is copied into
        // MULTI_SHOT with LONG_PRESS set there. AcceptReviewBeforeBurst runs its parent clear only
        // when REVIEW_REQUIRED is set.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(MultiShotStates.MS_CONFIGURE_CAPTURE_REQUEST_KEY);
        builder.guard(new CameraKeyStatusGuardRunnable(true, true, BundleType.SINGLE_SHOT));
        actions = new CameraListRunnableBuilder();
        actions.add(new CopyFocusRunnable(BundleType.SINGLE_SHOT, BundleType.MULTI_SHOT, 1));
        actions.add(new CopyFocusRunnable(BundleType.SINGLE_SHOT, BundleType.MULTI_SHOT, 0));
        actions.add(new StoreBooleanBundleRunnable(BundleType.MULTI_SHOT, "LONG_PRESS", true));
        actions.add(new CopyFocusRunnable(BundleType.SINGLE_SHOT, BundleType.MULTI_SHOT, 2));
        actions.add(new SingleShotStates.AcceptReviewBeforeBurst());
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        // With key status (false, true), review goes to SS_REVIEW_KEY under
        // DragEnableGuardRunnable(22, true). Otherwise it goes straight to SS_REVIEW_RESULT_KEY,
        // after ClearBundleRunnable(true, 0) and a clear of REVIEW_ACCEPT.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_REVIEW_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.REVIEW));
        guards.add(new CameraKeyStatusGuardRunnable(false, true, BundleType.SINGLE_SHOT));
        guards.add(new DragEnableGuardRunnable(22, true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_REVIEW_RESULT_KEY);
        guards = new ArrayList();
        guards.add(new Lib3AGuardRunnable(SingleShotStates.CaptureTransition.REVIEW));
        guards.add(new CameraKeyStatusGuardRunnable(false, true, BundleType.SINGLE_SHOT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        actions = new CameraListRunnableBuilder();
        actions.add(new ClearBundleRunnable(true, 0));
        actions.add(new ClearBundleKeyRunnable(BundleType.SINGLE_SHOT, "REVIEW_ACCEPT", 1));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        // The last (false, true) route restarts at memory wait for the next shot, with no review.
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_WAIT_FOR_MEMORY_KEY);
        builder.guard(new CameraKeyStatusGuardRunnable(false, true, BundleType.SINGLE_SHOT));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_CANCEL);
        builder.to(SS_CAPTURE_CANCEL_KEY);
        stateBuilder.transition(builder.build());
        // The first GL draw only records LOADING_FIRST_FRAME_COMPLETE in ACTIVITY. It sets no
        // target and passes false to fireChangeEvent.
        builder = CameraTransition.builder();
        builder.event(Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE);
        builder.fireChangeEvent(false);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Capture cancel
        stateBuilder = CameraState.builder();
        // Cancel runs QcfaStates.ShotCreateCaptureRequests and waits for CAPTURE_COMPLETE, then
        // unlocks focus after RoiLockUnlockRunnable(true).
        stateBuilder.state(SS_CAPTURE_CANCEL_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new ShotCreateCaptureRequests((Object) null));
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.doBefore(new RoiLockUnlockRunnable(true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Unlock focus
        stateBuilder = CameraState.builder();
        // Unlock focus. alwaysCode passes false to FocusExposureLockRunnable, the counterpart of
        // the true passed by the prelock and lock states. LOCK_COMPLETE leads to a photo-booth
        // repeat, collage saving, history, or MCF wait; ProcessingCompleteGuardRunnable decides
        // between history and waiting, based on job slots.
        stateBuilder.state(SS_UNLOCK_FOCUS_KEY);
        stateBuilder.parent(build);
        stateBuilder.alwaysCode(new FocusExposureLockRunnable(1, false));
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_CAPTURE_TIMER_KEY);
        guards = new ArrayList();
        guards.add(new IsTouchExpComUp(29, true));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        guards.add(new ShutterButtonPhotoBoothGuardRunnable());
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_SAVING_COLLAGE_KEY);
        guards = new ArrayList();
        guards.add(new SavingCollageGuardRunnable());
        guards.add(new IsTouchExpComUp(29, true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        // Under DragEnableGuardRunnable(23, true), LOCK_COMPLETE has neither a target nor an
        // action. With 23 false, the state instead leaves to history on CAPTURE_COMPLETE when a
        // job slot is free.
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.guard(new DragEnableGuardRunnable(23, true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_COMPLETE);
        builder.to(HistoryState.HISTORY_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(23, false));
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(HistoryState.HISTORY_KEY);
        builder.guard(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.LOCK_COMPLETE);
        builder.to(SS_WAIT_FOR_MCF_PROCESS_KEY);
        builder.guard(new SingleShotStates.ProcessingCompleteGuardRunnable(false));
        stateBuilder.transition(builder.build());
        // An MCF_PROCESSING_COMPLETE whose event Bundle shows MCF_PROCESSING false
        // (ClosedGuardRunnable(21); null data fails the guard) sets PROCESSING_COMPLETE in
        // SINGLE_SHOT without leaving the state.
        builder = CameraTransition.builder();
        builder.event(Event.MCF_PROCESSING_COMPLETE);
        builder.guard(new SingleShotStates.ClosedGuardRunnable(21));
        builder.doAfter(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "PROCESSING_COMPLETE", true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Wait for document
        stateBuilder = CameraState.builder();
        // Document wait closes the app when MCF processing completes. CLOSE_APP has no target or
        // action here.
        stateBuilder.state(SS_WAIT_FOR_DOC_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.MCF_PROCESSING_COMPLETE);
        builder.to(Main.CLOSE_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Adjust document
        stateBuilder = CameraState.builder();
        // The adjustment state has no code or transitions of its own.
        stateBuilder.state(SS_ADJUST_DOC_KEY);
        stateBuilder.parent(build);
        changeEvent.addState(stateBuilder.build());

        // Wait for MCF processing
        stateBuilder = CameraState.builder();
        // Waits for a job slot. Each MCF_PROCESSING_COMPLETE re-runs
        // ProcessingCompleteGuardRunnable(true), so the shot leaves for the timer (photo booth) or
        // history only once McfStateMachine.sStateMap drops below the limit or fallback is
        // allowed.
        stateBuilder.state(SS_WAIT_FOR_MCF_PROCESS_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.MCF_PROCESSING_COMPLETE);
        builder.to(SS_CAPTURE_TIMER_KEY);
        guards = new ArrayList();
        guards.add(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        guards.add(new ShutterButtonPhotoBoothGuardRunnable());
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.MCF_PROCESSING_COMPLETE);
        builder.to(HistoryState.HISTORY_KEY);
        builder.guard(new SingleShotStates.ProcessingCompleteGuardRunnable(true));
        stateBuilder.transition(builder.build());
        // A long press from a key or the shutter button is recorded as EVENT_TRIGGER in SESSION,
        // with SESSION focus, without leaving. The gallery entry transition comes from
        // GalleryStates, built with this key and true.
        builder = CameraTransition.builder();
        builder.event(Event.LONG_PRESS);
        builder.guard(new EventBundleGuardRunnable(TriggerType.KEY, TriggerType.SHUTTER_BTN, "CAPTURE_TRIGGER"));
        actions = new CameraListRunnableBuilder();
        actions.add(new StoreStringBundleRunnable(BundleType.SESSION, "EVENT_TRIGGER", Event.LONG_PRESS, 1));
        actions.add(new StoreFocusRunnable(BundleType.SESSION, 2));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        stateBuilder.transition(GalleryStates.getEntryTransition(SS_WAIT_FOR_MCF_PROCESS_KEY, true));
        changeEvent.addState(stateBuilder.build());

        // Go to idle
        stateBuilder = CameraState.builder();
        // Exit funnel: autoTransition plus the AUTO_ADVANCE transition move on to
        // HistoryState.HISTORY_KEY.
        stateBuilder.state(SS_GOTO_IDLE_KEY);
        stateBuilder.parent(build);
        stateBuilder.autoTransition();
        builder = CameraTransition.builder();
        builder.event(Event.AUTO_ADVANCE);
        builder.to(HistoryState.HISTORY_KEY);
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Review
        stateBuilder = CameraState.builder();
        // Review. Accept, inactivity timeout and the accepted keys call ClearBundleRunnable(true,
        // 0); cancel and back call (false, 0). All of these go to the review result; CLOSE_APP
        // instead closes the app after a zoom start.
        stateBuilder.state(SS_REVIEW_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_ACCEPT);
        builder.to(SS_REVIEW_RESULT_KEY);
        builder.doBefore(new ClearBundleRunnable(true, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_CANCEL);
        builder.to(SS_REVIEW_RESULT_KEY);
        builder.doBefore(new ClearBundleRunnable(false, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.BACK_KEY);
        builder.to(SS_REVIEW_RESULT_KEY);
        builder.doBefore(new ClearBundleRunnable(false, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.INACTIVE_TIMEOUT);
        builder.to(SS_REVIEW_RESULT_KEY);
        builder.doBefore(new ClearBundleRunnable(true, 0));
        stateBuilder.transition(builder.build());
        // Key handling splits on DragEnableGuardRunnable(12, ...). False also needs
        // KeyGuardRunnable(5); true is checked with no key guard.
        builder = CameraTransition.builder();
        builder.event(Event.KEY);
        builder.to(SS_REVIEW_RESULT_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(12, false));
        guards.add(new KeyGuardRunnable(5));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new ClearBundleRunnable(true, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.KEY);
        builder.to(SS_REVIEW_RESULT_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(12, true));
        builder.guard(new GuardedTransitionListRunnable(guards));
        builder.doBefore(new ClearBundleRunnable(true, 0));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CLOSE_APP);
        builder.to(Main.CLOSE_KEY);
        actions = new CameraListRunnableBuilder();
        actions.add(new SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA1) null));
        actions.add(new StoreFocusRunnable(BundleType.ACTIVITY, 2));
        builder.doBefore(actions.build());
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Review result
        stateBuilder = CameraState.builder();
        // REVIEW_COMPLETE routing. Key status (false, true) restarts at memory wait. Otherwise the
        // ReviewTransition given to Lib3AGuardRunnable picks exit, unlock or idle. With
        // DragEnableGuardRunnable(3, true), the exit waits in SS_REVIEW_SAVING_KEY until
        // REVIEW_SAVED is true.
        stateBuilder.state(SS_REVIEW_RESULT_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_WAIT_FOR_MEMORY_KEY);
        builder.guard(new CameraKeyStatusGuardRunnable(false, true, BundleType.SINGLE_SHOT));
        builder.doBefore(new ClearBundleKeyRunnable(BundleType.SINGLE_SHOT, "REVIEW_ACCEPT", 1));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_REVIEW_EXIT_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(3, false));
        guards.add(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.EXIT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_REVIEW_EXIT_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(3, true));
        guards.add(new BooleanBundleGuardRunnable(BundleType.SINGLE_SHOT, "REVIEW_SAVED", true, false));
        guards.add(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.EXIT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_REVIEW_SAVING_KEY);
        guards = new ArrayList();
        guards.add(new DragEnableGuardRunnable(3, true));
        guards.add(new BooleanBundleGuardRunnable(BundleType.SINGLE_SHOT, "REVIEW_SAVED", false, false));
        guards.add(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.EXIT));
        builder.guard(new GuardedTransitionListRunnable(guards));
        stateBuilder.transition(builder.build());
        // A SAVING_COMPLETE that arrives before REVIEW_COMPLETE only sets REVIEW_SAVED, so the
        // later REVIEW_COMPLETE can exit without waiting.
        builder = CameraTransition.builder();
        builder.event(Event.SAVING_COMPLETE);
        builder.fireChangeEvent(false);
        builder.doBefore(new StoreBooleanBundleRunnable(BundleType.SINGLE_SHOT, "REVIEW_SAVED", true));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_UNLOCK_FOCUS_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.UNLOCK_FOCUS));
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.REVIEW_COMPLETE);
        builder.to(SS_GOTO_IDLE_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.IDLE));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Review saving
        stateBuilder = CameraState.builder();
        // Reached when saving was still pending. SAVING_COMPLETE with ReviewTransition EXIT
        // finishes the review.
        stateBuilder.state(SS_REVIEW_SAVING_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.SAVING_COMPLETE);
        builder.to(SS_REVIEW_EXIT_KEY);
        builder.guard(new Lib3AGuardRunnable(SingleShotStates.ReviewTransition.EXIT));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // Review exit
        stateBuilder = CameraState.builder();
        // The review exit state has no code or transitions of its own.
        stateBuilder.state(SS_REVIEW_EXIT_KEY);
        stateBuilder.parent(build);
        changeEvent.addState(stateBuilder.build());

        // Saving collage
        stateBuilder = CameraState.builder();
        // Waits for COLLAGE_FINISHED before idle. A failed capture under IsTouchExpComUp(29, true)
        // also ends here.
        stateBuilder.state(SS_SAVING_COLLAGE_KEY);
        stateBuilder.parent(build);
        builder = CameraTransition.builder();
        builder.event(Event.COLLAGE_FINISHED);
        builder.to(SS_GOTO_IDLE_KEY);
        stateBuilder.transition(builder.build());
        builder = CameraTransition.builder();
        builder.event(Event.CAPTURE_FAILED);
        builder.to(SS_GOTO_IDLE_KEY);
        builder.guard(new IsTouchExpComUp(29, true));
        stateBuilder.transition(builder.build());
        changeEvent.addState(stateBuilder.build());

        // QcfaStates gets the root state built above and the same ChangeEvent. The QcfaStates keys
        // targeted by transitions in this method belong to that class.
        new QcfaStates(build).configure(changeEvent);
    }

    /**
     * Reports Key.SINGLE, the same key the root state is built from.
     */
    @Override
    public final Key getDelayKey() {
        return Key.SINGLE;
    }

/**
 * A ClearBundleRunnable that acts only when SINGLE_SHOT has REVIEW_REQUIRED true; otherwise its
 * run does nothing. It runs last in the burst hand-off from SS_CAPTURE_KEY.
 */
public static final class AcceptReviewBeforeBurst extends ClearBundleRunnable {
    @Override // com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        if (fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("REVIEW_REQUIRED", false)) {
            super.run(stateKey, fsmContext, data);
        }
    }

    /**
     * The Object-typed override casts and forwards to the typed run. Arguments of the wrong type
     * throw ClassCastException.
     */
    @Override
    public final void run(Object key, Object context, Object data) {
        run((StateKey) key, (FsmContext) context, data);
    }

    /**
     * Passes (true, 0), the same arguments the review accept transitions give ClearBundleRunnable.
     */
    public AcceptReviewBeforeBurst() {
        super(true, 0);
    }
}

/**
 * Guard on the shutter-down entry to prelock focus. It returns false in service mode, when flash
 * is expected, in dual-capture photo mode, or in dark auto night-vision scenes.
 */
public static final class CanPrelockFocusRunnable implements GuardedTransitionRunnable {
    @Override // com.motorola.camera.fsm.GuardedTransitionRunnable
    public final boolean canTransition(Object context, Object arg) {
        FsmContext fsmContext = (FsmContext) context;
        Byte trueByte = SettingsHelper.TRUE_BYTE;
        // The lux cut-off comes from a feature value whose default of 0 disables this check.
        // Example: cut-off 10, last lux 8 and an auto NV scene make skipPreFocusLock true, so
        // prelock is refused. Lux 12, or a scene that is not auto NV, keeps it. The skip is logged
        // only when KPI_DEBUG is set.
        int luxThreshold = ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.DISABLE_PRE_FOCUS_LOCK_FOR_NV_LUX, 0)).intValue();
        boolean skipPreFocusLock = luxThreshold > 0 && IqConfigManager.getInstance().mLastLux <= luxThreshold && SceneModeManager.getCurrentScene().isAutoNV();
        if (skipPreFocusLock && Util.KPI_DEBUG) {
            StateKey stateKey = SingleShotStates.SINGLE_SHOT_KEY;
            Log.i("SingleShotStates", "Skipping pre focus lock for scene " + SceneModeManager.getCurrentScene() + " and lux " + IqConfigManager.getInstance().mLastLux);
        }
        return (SettingsHelper.isServiceMode() || SceneModeManager.isFlashExpected(fsmContext) || SettingsHelper.isDualCapturePhotoMode() || skipPreFocusLock) ? false : true;
    }
}

/**
 * Argument values for Lib3AGuardRunnable on the CAPTURE_COMPLETE routes of the capture, MCF
 * capture and frame-collected states.
 */
public enum CaptureTransition {
    REVIEW,
    UNLOCK_FOCUS,
    IDLE
}

/**
 * Capture paths chosen by CaptureTypeGuardRunnable. SingleCaptureRequestRunnable compares the
 * serializable CAPTURE_TYPE bundle value with REPROC by identity, and StartKPIRunnable takes these
 * values for its KPIs.
 */
@Keep
public enum CaptureType {
    NORMAL,
    REPROC,
    MCF,
    LONG_EXP
}

/**
 * Passes when the capture type derived from current settings equals mCaptureType. Several
 * instances with different types sit on the same event, so at most one of them matches for a given
 * evaluation.
 */
public static final class CaptureTypeGuardRunnable implements GuardedTransitionRunnable {
    public final SingleShotStates.CaptureType mCaptureType;

    public CaptureTypeGuardRunnable(SingleShotStates.CaptureType captureType) {
        this.mCaptureType = captureType;
    }

    @Override // com.motorola.camera.fsm.GuardedTransitionRunnable
    public final boolean canTransition(Object context, Object arg) {
        FsmContext fsmContext = (FsmContext) context;
        boolean isMcfSupportedByCurrentMode = SettingsHelper.isMcfSupportedByCurrentMode();
        if (SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode()) {
            isMcfSupportedByCurrentMode = false;
        }
        boolean isQcfaFourStreamsShot = SingleShotStates.isQcfaFourStreamsShot(fsmContext);
        boolean isReprocessingAllowedByCurrentMode = SettingsHelper.isReprocessingAllowedByCurrentMode();
        boolean isFlashExpected = SceneModeManager.isFlashExpected(fsmContext);
        Mcf.SceneMode currentScene = SettingsHelper.isProPhotoMode() ? Mcf.SceneMode.NORMAL : SceneModeManager.getCurrentScene();
        boolean focusLockNeeded = isFlashExpected || currentScene.isFocusLockNeeded();
        // The super-night feature switch clears focusLockNeeded even when flash is expected,
        // because it assigns false outright.
        if (currentScene.isFocusLockNeeded() && currentScene.isSuperNight() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISABLE_FOCUS_LOCK_FOR_NV)) {
            focusLockNeeded = false;
        }
        // A non-zero manual exposure time on a device that supports long exposure rules out
        // REPROC.
        if (((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue).longValue() != 0 && SettingsHelper.isLongExposureSupported()) {
            isReprocessingAllowedByCurrentMode = false;
        }
        SingleShotStates.CaptureType captureType = SingleShotStates.CaptureType.NORMAL;
        // QCFA four-stream shots stay NORMAL. Otherwise MCF takes priority over REPROC, and both
        // need focusLockNeeded to be false.
        if (!isQcfaFourStreamsShot) {
            if (isMcfSupportedByCurrentMode && !focusLockNeeded) {
                captureType = SingleShotStates.CaptureType.MCF;
            } else if (isReprocessingAllowedByCurrentMode && !focusLockNeeded) {
                captureType = SingleShotStates.CaptureType.REPROC;
            }
        }
        // Arc long-exposure mode overrides any earlier choice with LONG_EXP, QCFA shots included.
        // As a side effect on every evaluation, it rewrites CAPTURE_STAR_TRAIL in SINGLE_SHOT,
        // true when LONG_EXPOSURE_TYPE equals 3.
        if (SettingsHelper.isArcLongExposureMode()) {
            int exposureTypeSetting = ((Integer) SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue).intValue();
            SingleShotStates.CaptureType longExposureType = SingleShotStates.CaptureType.LONG_EXP;
            fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("CAPTURE_STAR_TRAIL", exposureTypeSetting == 3);
            captureType = longExposureType;
        }
        return this.mCaptureType == captureType;
    }
}

/**
 * Multi-purpose guard: classId picks one of the switch's checks. Some read settings, some the
 * FsmContext bundles, and some the event data, which several cases cast to Bundle and so need a
 * Bundle to be passed.
 */
public static final class ClosedGuardRunnable implements GuardedTransitionRunnable {
    // Selects which guard condition this instance evaluates.
    public int classId;

    /**
     * classId 0 reads the CLOSED flag from SINGLE_SHOT. The SS_CAPTURE_KEY transition to
     * Main.CLOSE_KEY uses this form.
     */
    public ClosedGuardRunnable() {
        this(0);
    }

    public ClosedGuardRunnable(int classId) {
        this.classId = classId;
    }

    /**
     * The switch sets allowed, which starts false, so a case whose conditions do not hold returns
     * false. The default case and case 10 can exit through their own return or break paths.
     */
    public final boolean canTransition(FsmContext context, Object data) {
        CapturedVideoData capturedVideoData = null;
        boolean allowed = false;
        int minDurationMs;
        Bundle bundle;
        switch (this.classId) {
            case 0:
                allowed = context.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CLOSED", false);
                break;
            case 1:
                allowed = LongExposureCapture.isStarTrailCapture(context);
                break;
            case 2:
                allowed = SettingsHelper.isLongExposureCapture();
                break;
            // Passes only for a long-exposure capture with limited exposure time on hardware where
            // Util.isHardwareMtk is true; other hardware leaves it false.
            case 3:
                if (Util.isHardwareMtk() && SettingsHelper.isLongExposureCapture()) {
                    allowed = SettingsHelper.isExposureTimeLimited();
                }
                break;
            case 4:
                allowed = SettingsHelper.isMirrorMode();
                break;
            // QCFA shot that drops preview. It passes when QCFA_SHOT is true, neither the
            // per-camera QCFA_KEEP_PREVIEW metadata nor the QCFA_KEEP_PREVIEW feature is set, and
            // the device uses single-session remosaic or four QCFA streams. Example: QCFA_SHOT
            // true with keep-preview metadata true gives false, so, barring a long exposure,
            // request setup goes straight to SS_CAPTURE_KEY.
            case 5:
                boolean isQcfaShot = context.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT", false);
                allowed = !(SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_KEEP_PREVIEW_KEY) || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_KEEP_PREVIEW)) && isQcfaShot;
                if (!allowed || (!SettingsHelper.isSingleSessionRemosaicMode() && !SettingsHelper.isQcfaFourStreams())) {
                    allowed = false;
                }
                break;
            case 6:
                allowed = context.isCliDisplay();
                break;
            // Passes when data is a Bundle whose OPEN_CAMERA_ERROR is true, logging under the
            // VideoStates tag. Data that is not a Bundle gives false.
            case 7:
                if ((data instanceof Bundle) && ((Bundle) data).getBoolean("OPEN_CAMERA_ERROR")) {
                    StateKey stateKey = VideoStates.VIDEO_KEY;
                    Log.e("VideoStates", "A error comes from camera engine side !!");
                    allowed = true;
                }
                break;
            case 8:
                allowed = SettingsHelper.isKnifeSwitchAllowedWhileRecording(context.isCliDisplay());
                break;
            case 9:
                allowed = SettingsHelper.isVstabEnableAndSupport() && (SettingsHelper.isVstabStopOptimizationSupported() || SettingsHelper.isVstabStopDetectionAllowSupport());
                break;
            // Super slow-motion recording: passes only while the recording is shorter than the
            // minimum-duration resource. VIDEO_STOP_POST_DELAY is then set to the remaining time
            // unless it is already non-zero. Example: minimum 1000 ms, recording started 400 ms
            // ago: a delay of 600 is stored and the result is true. At 1200 ms, or with no session
            // or start time, the fall-through sets false.
            case 10:
                bundle = context.getBundle(FsmContext.BundleType.VIDEO);
                if (SettingsHelper.isSuperSlowMotionEnabled() && bundle.getBoolean("VIDEO_RECORDING", false)) {
                    allowed = true;
                }
                if (allowed) {
                    VideoSessionData videoSessionData = context.mVideoSessionData;
                    if (videoSessionData != null) {
                        long startTime = videoSessionData.mSessionTime.mStartTime;
                        if (startTime > 0) {
                            long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
                            minDurationMs = CameraApp.sInstance.getResources().getInteger(R.integer.super_slow_motion_minimum_recording_duration_ms);
                            if (elapsedRealtime < ((long) minDurationMs)) {
                                if (bundle.getLong("VIDEO_STOP_POST_DELAY") == 0) {
                                    bundle.putLong("VIDEO_STOP_POST_DELAY", ((long) minDurationMs) - elapsedRealtime);
                                }
                                allowed = true;
                                break;
                            }
                        }
                    }
                }
                allowed = false;
                break;
            // Passes when the RECORD_AUDIO permission is not granted. Case 13 below, by contrast,
            // returns false for a missing VIDEO bundle.
            case 11:
                allowed = !PermissionsManager.getInstance().isPermissionGranted("android.permission.RECORD_AUDIO");
                break;
            case 12:
                allowed = SettingsHelper.isQcomRecorderMirror();
                break;
            case 13:
                bundle = context.getBundle(FsmContext.BundleType.VIDEO);
                if (bundle != null) {
                    allowed = bundle.getBoolean("RECORDING_START", false);
                }
                break;
            case 14:
                allowed = SettingsHelper.isSlowMotionMode() && SettingsHelper.isSuperSlowMotionEnabled();
                break;
            case 15:
                allowed = SettingsHelper.isTimelapsePostprocessVideo(context.isCliDisplay());
                break;
            case 16:
                allowed = SettingsHelper.isVideoDepthMode();
                break;
            case 17:
                allowed = SettingsHelper.isVideoSnapshotSupportedForCurrentMode() && !SettingsHelper.isVstabIhcVideoMode();
                break;
            case 18:
                allowed = SettingsHelper.isVstabIhcVideoMode();
                break;
            // The bitwise | evaluates both mode calls for the main camera. The result is true when
            // either the preview full-frame skip count or the full-frame exposure compensation is
            // non-zero; on dual cameras, the slave camera's values count too.
            case 19:
                AbstractMode mode = context.getModeSetup();
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                allowed = mode.getPreviewFullFrameSkipCount(currentCameraType) != 0 | (mode.getFullFrameExposureCompensation(SettingsManager.getCameraId(currentCameraType)) != 0);
                if (SettingsHelper.isDualCamera()) {
                    CameraType slaveCameraType = SettingsManager.getCurrentSlaveCameraType();
                    allowed |= mode.getPreviewFullFrameSkipCount(slaveCameraType) != 0;
                    if (!(mode.getFullFrameExposureCompensation(SettingsManager.getCameraId(slaveCameraType)) == 0)) {
                        allowed = true;
                        break;
                    }
                }
                break;
            // Passes when the event Bundle lacks LONG_PRESS or has it false. Null data throws
            // NullPointerException.
            case 20:
                allowed = !((Bundle) data).getBoolean("LONG_PRESS", false);
                break;
            // Passes when the event Bundle has MCF_PROCESSING false or missing. Null data leaves
            // the result false.
            case 21:
                Bundle bundle2 = (Bundle) data;
                if (bundle2 != null) {
                    allowed = !bundle2.getBoolean("MCF_PROCESSING");
                    break;
                }
                break;
            // data must be a Bundle holding a MediaVolume under MEDIA_VOLUME. Passes when the SD
            // card is not mounted, that volume is not primary, and PREVIOUS_VALUE is 2.
            case 22:
                bundle = (Bundle) data;
                int previousValue = bundle.getInt("PREVIOUS_VALUE");
                boolean sdcardMounted = bundle.getBoolean("SDCARD_MOUNTED");
                MediaVolume mediaVolume = (MediaVolume) bundle.getParcelable("MEDIA_VOLUME");
                if (!sdcardMounted && !mediaVolume.isPrimary() && previousValue == 2) {
                    allowed = true;
                }
                break;
            // Passes when the current capture's frame size and record frame rate form a
            // VideoFormat that VideoHelper reports as thermally restricted. Missing session or
            // capture data gives false.
            case 23:
                VideoSessionData videoSessionData2 = context.mVideoSessionData;
                if (videoSessionData2 != null) {
                    capturedVideoData = videoSessionData2.getCurrentCaptureVideoData();
                }
                if (capturedVideoData != null) {
                    VideoFormat captureVideoFormat = new VideoFormat(capturedVideoData.mMediaRecorderData.mVideoFrameSize, capturedVideoData.mMediaRecorderData.mVideoFrameRateRecord, false);
                    if (VideoHelper.isThermalRestricted(captureVideoFormat)) {
                        allowed = true;
                    }
                }
                break;
            // Zoom check for any other classId, reading CAMERA_TYPE, ENABLE, CLI_ZOOM_ENABLE,
            // SAME_ID and VIDEO_RECORDING from the event Bundle. A super slow-motion recording
            // gives false. In mirror mode, ENABLE or CLI_ZOOM_ENABLE gives true. Otherwise arc
            // long exposure, motion capture, unsupported zoom or ENABLE false return false. The
            // rest pass for zoom-blending camera types, for SAME_ID (missing counts as true), or
            // for a continuous knife switch not in knife-switch state 2.
            default:
                bundle = (Bundle) data;
                CameraType cameraType = (CameraType) bundle.getParcelable("CAMERA_TYPE");
                boolean superSlowRecording = SettingsHelper.isSuperSlowMotionEnabled() && bundle.getBoolean("VIDEO_RECORDING", false);
                if (!superSlowRecording) {
                    if (SettingsHelper.isMirrorMode()) {
                        if (bundle.getBoolean("ENABLE", false) || bundle.getBoolean("CLI_ZOOM_ENABLE", false)) {
                            allowed = true;
                        }
                        break;
                    }
                    if (SettingsHelper.isArcLongExposureMode() || SettingsHelper.isMotionCaptureOn() || !SettingsHelper.isZoomSupported(cameraType, context.isCliDisplay()) || !bundle.getBoolean("ENABLE", false)) {
                        return false;
                    }
                    if (SettingsManager.isZoomBlendingCameraType(cameraType) || bundle.getBoolean("SAME_ID", true) || (ZoomHelper.isContinuousKnifeSwitch() && !ZoomHelper.isKnifeSwitchState(2))) {
                        allowed = true;
                        break;
                    }
                    allowed = false;
                    break;
                }
                break;
        }
        return allowed;
    }

    /**
     * The Object-typed override casts the context to FsmContext and forwards the data unchanged.
     */
    @Override
    public final boolean canTransition(Object contextProvider, Object data) {
        return canTransition((FsmContext) contextProvider, data);
    }

public static abstract class Marker0 {
}

public static abstract class Marker2 {
}

public static abstract class Marker3 {
}

public static abstract class Marker4 {
}

public static abstract class Marker5 {
}

public static abstract class Marker6 {
}

public static abstract class Marker7 {
}

public static abstract class Marker8 {
}
}

/**
 * Capture request for the long-press states. mInitFirstFrame is fixed at construction: true for
 * the alwaysCode instances, false for the per-frame instance on FRAME_COLLECTED.
 */
public static final class LpSingleCaptureRequestRunnable extends CaptureRequestRunnable {
    public final boolean mInitFirstFrame;

    public LpSingleCaptureRequestRunnable(boolean firstFrame) {
        this.mInitFirstFrame = firstFrame;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext context, Object data) {
        // mFirstFrame is the inherited field, set before the bundle update and before super.run. A
        // first frame resets CAPTURE_NUM to 0 and records the current lux index. Later frames add
        // 1 to the count, treating a missing count as 0.
        mFirstFrame = this.mInitFirstFrame;
        Bundle bundle = context.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        if (mFirstFrame) {
            bundle.putInt("CAPTURE_NUM", 0);
            bundle.putFloat("CUR_LUX_INDEX", IqConfigManager.getInstance().mLastLuxIdx);
        } else {
            bundle.putInt("CAPTURE_NUM", bundle.getInt("CAPTURE_NUM", 0) + 1);
        }
        super.run(stateKey, context, data);
    }
}

/**
 * Job-slot guard. With mProcessingComplete true, it passes while McfStateMachine.sStateMap has
 * fewer entries than the limit; with false, it passes once the map is at or above the limit. When
 * ImageCaptureManager.isFallBackAllowed is true, both variants pass. The two are paired so a
 * finished capture either leaves or waits in SS_WAIT_FOR_MCF_PROCESS_KEY.
 */
public static final class ProcessingCompleteGuardRunnable implements GuardedTransitionRunnable {
    public final boolean mProcessingComplete;

    public ProcessingCompleteGuardRunnable(boolean processingComplete) {
        this.mProcessingComplete = processingComplete;
    }

    @Override
    public final boolean canTransition(Object contextProvider, Object data) {
        FsmContext context = (FsmContext) contextProvider;
        int maxAllowedJobs = SingleShotStates.getMaxAllowedJobs(context, SceneModeManager.getCurrentScene());
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        boolean hasModeSlip = false;
        // Scenes that get extra slots: LOW_LIGHT, SUPER_RESOLUTION, normal scenes, super night
        // with background-service processing, and HDR when the HDR setting is 2.
        if (currentScene == Mcf.SceneMode.LOW_LIGHT || currentScene == Mcf.SceneMode.SUPER_RESOLUTION || currentScene.isNormal() || ((currentScene.isSuperNight() && SettingsHelper.isBgServiceProcessingEnable()) || (currentScene == Mcf.SceneMode.HDR && 2 == ((Integer) SettingsManager.get(SettingsManager.HDR).mValue).intValue()))) {
            hasModeSlip = true;
        }
        if (hasModeSlip) {
            int currentMode = SettingsHelper.getCurrentMode();
            Map maxJobSlipMap = JsonConfig.mDeviceConfigHolder.mMaxJobSlipMap;
            // Example: a limit of 2 from getMaxAllowedJobs, a LOW_LIGHT scene and a slip-map entry
            // of 1 for the current mode make the limit 3. A missing map or entry adds 0 through
            // requireNonNullElseGet.
            maxAllowedJobs += Objects.requireNonNullElseGet(maxJobSlipMap != null ? (Integer) maxJobSlipMap.get(JsonConfig.modeToString(currentMode)) : null, () -> 0).intValue();
        }
        McfStateMachine stateMachine = (McfStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        // Fails fast when the MCF sub state machine is missing.
        stateMachine.getClass();
        int jobsBeingProcessed = McfStateMachine.sStateMap.size();
        // Example with limit 3 and no fallback: 3 entries in sStateMap fail the true variant and
        // pass the false one, so the shot waits; 2 entries do the opposite.
        if (this.mProcessingComplete && jobsBeingProcessed >= maxAllowedJobs && !ImageCaptureManager.isFallBackAllowed(context)) {
            return false;
        }
        if (!this.mProcessingComplete && jobsBeingProcessed < maxAllowedJobs && !ImageCaptureManager.isFallBackAllowed(context)) {
            return false;
        }
        return true;
    }
}

/**
 * Argument values for Lib3AGuardRunnable on the REVIEW_COMPLETE and SAVING_COMPLETE routes of the
 * review result and review saving states.
 */
public enum ReviewTransition {
    EXIT,
    UNLOCK_FOCUS,
    IDLE
}

/**
 * When the SINGLE_SHOT bundle's CAPTURE_TYPE is REPROC, the request uses only the mode setup's
 * builder 4, in an immutable singleton list. Otherwise, including when the key is absent, the
 * inherited builder list is used.
 */
public static final class SingleCaptureRequestRunnable extends CaptureRequestRunnable {
    @Override
    public final List getBuilders() {
        Bundle bundle = this.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        if (bundle.containsKey("CAPTURE_TYPE") && bundle.getSerializable("CAPTURE_TYPE") == SingleShotStates.CaptureType.REPROC) {
            return Collections.singletonList(this.mFsmContext.getModeSetup().getBuilder(4));
        }
        return super.getBuilders();
    }
}

/**
 * Entry code for SS_WAIT_FOR_MEMORY_KEY. It runs the parent run first, then writes the per-shot
 * SINGLE_SHOT flags that later guards and the UI predicates read.
 */
public static final class WaitForMemoryEntryRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext context, Object data) {
        int docOrSlideService;
        super.run(stateKey, context, data);
        // Ultra-res MCF-only mode records DO_REMOSAIC and leaves QCFA_SHOT untouched.
        // Single-session remosaic or four-stream devices record QCFA_SHOT instead. Both take the
        // value of QcfaShotGuardRunnable.isQcfaShotPossible.
        if (SettingsHelper.isUltraResModeMcfShotOnly()) {
            context.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("DO_REMOSAIC", QcfaShotGuardRunnable.isQcfaShotPossible(context));
        } else if (SettingsHelper.isSingleSessionRemosaicMode() || SettingsHelper.isQcfaFourStreams()) {
            context.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("QCFA_SHOT", QcfaShotGuardRunnable.isQcfaShotPossible(context));
        }
        // DETERMINATE_FG_PROCESSING_TIME is written only while MCF is started. It is true for
        // super-night scenes without background service, MCF slow-capture mode, or slow multiframe
        // bokeh.
        if (Mcf.isStarted()) {
            Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
            boolean determinateFgProcessingTime = true;
            if (!(currentScene.isSuperNight() && !currentScene.isBgService()) && !SettingsHelper.isMcfSlowCaptureMode() && !SettingsHelper.isSlowMultiframeBokeh(currentScene)) {
                determinateFgProcessingTime = false;
            }
            context.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("DETERMINATE_FG_PROCESSING_TIME", determinateFgProcessingTime);
        }
        Bundle singleShotBundle = context.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        Mcf.SceneMode currentScene2 = SceneModeManager.getCurrentScene();
        boolean nightCapture = currentScene2.isSuperNightMode() || SettingsHelper.isJiganSIQNightVisionMode();
        boolean qcfaShot = singleShotBundle.getBoolean("QCFA_SHOT");
        boolean isAutoSlowCapture = IqConfigManager.isAutoSlowCapture(currentScene2, SceneModeManager.isFlashExpected());
        boolean isMcfSlowCaptureMode = SettingsHelper.isMcfSlowCaptureMode();
        if (SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode()) {
            docOrSlideService = 1;
        } else {
            docOrSlideService = 0;
        }
        // CAPTURE_EXPERIENCE is SLOW_CAPTURE when any of these holds: a super-night or
        // isJiganSIQNightVisionMode scene; MCF slow-capture mode; a QCFA shot without the
        // earlier-release metadata key; a QCFA shot in ultra-res SW/HW mode; auto slow capture;
        // slow multiframe bokeh; or doc or slide service. Otherwise it is FAST_CAPTURE. QCFA_SHOT
        // is read after it was written above, so the order of these blocks matters.
        singleShotBundle.putSerializable("CAPTURE_EXPERIENCE", (nightCapture || isMcfSlowCaptureMode || ((qcfaShot && !SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY)) || ((qcfaShot && SettingsHelper.isUltraResModeWithSwHwQcfaSensor()) || isAutoSlowCapture || SettingsHelper.isSlowMultiframeBokeh(currentScene2) || docOrSlideService != 0))) ? Trigger.CaptureExperience.SLOW_CAPTURE : Trigger.CaptureExperience.FAST_CAPTURE);
    }
}
}
