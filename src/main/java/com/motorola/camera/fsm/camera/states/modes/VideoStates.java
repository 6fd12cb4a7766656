/*
 * Defines the video mode of the camera state machine. The StateKey constants name each video
 * state, and configure() registers the VIDEO parent state, the idle state and, through
 * configureCaptureStates, the recording, pause, snapshot, stop, review, timer and codec states
 * with the ChangeEvent. Each state combines entry, always and exit runnables with
 * CameraTransitionBuilder transitions, and each transition pairs a Trigger event with an optional
 * guard, doBefore/doAfter runnables and a target key. A normal recording runs idle → wait for
 * memory → prepare → tone → configure request → set repeating → start recorder → capturing, and a
 * normal stop runs configure-before-stop → stop → stream request → set repeating → idle.
 * Transitions pass decisions to one another through flags in the FsmContext VIDEO bundle: doBefore
 * runnables write them and BooleanBundleGuardRunnable guards read them later to choose among
 * several transitions on the same event.
 */
package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.AutoFocusTrackingStates;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ControlPanelStates;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.ExposureStates;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.HistoryState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.QcfaStates;
import com.motorola.camera.fsm.camera.states.QcfaStates$ShotCreateCaptureRequests$$ExternalSynthetic$IA1;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.IsTouchExpComUp;
import com.motorola.camera.fsm.camera.states.Lib3AGuardRunnable;
import com.motorola.camera.fsm.camera.states.RoiLockUnlockRunnable;
import com.motorola.camera.fsm.camera.states.SceneDetectionStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SpotColorState;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA0;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA20;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA21;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA4;
import com.motorola.camera.fsm.camera.states.Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA6;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleKeyRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RecorderPauseRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RecorderPrepareRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RecorderStopRunnable;
import com.motorola.camera.fsm.camera.states.runnables.RoiLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreIntBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.TriggerPendingEventRunnable;
import com.motorola.camera.fsm.camera.states.runnables.WaitForMemoryRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.VideoAutoFpsToken;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.LongPressGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.RoiLockGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.ShutterButtonGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SingleTapGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.TapShotGuardRunnable;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import android.util.Log;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.capturedmediadata.VideoSessionData;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.saving.ImageCaptureManager;
import java.util.Objects;
import com.motorola.camera.settings.Setting;
import android.os.Bundle;
import com.motorola.camera.Notifier;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.MediaStatusListener;
import com.motorola.camera.device.callables.RecorderStartCallable;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.device.exception.DriveStateUnknownException;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcf.McfStandAloneSubjectMotion;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import android.hardware.camera2.params.MeteringRectangle;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine;
import com.motorola.camera.shared.OrientationEvent;
import android.os.BaseBundle;
import com.motorola.camera.saving.ImageReceivedListener;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable;

/**
 * Supplies the video mode's states to the mode framework through the AbstractModeStates overrides
 * configure, getIdleState, getParentState, getParentStateKey and getDelayKey. It declares no
 * instance fields of its own, and each of those builder methods creates new CameraState objects on
 * every call. The nested runnables at the end are the work the states hand off: starting the
 * recorder, building snapshot records, locking the microphone setting, updating mirroring and
 * refreshing requests after a rotation or a setting change.
 */
public final class VideoStates extends AbstractModeStates {

    /**
     * Root key for video mode. Every other video key below starts with StateKey.Key.VIDEO, and
     * configure() passes the state built from this key as the parent of all of them.
     */
    public static final StateKey VIDEO_KEY = new StateKey(StateKey.Key.VIDEO);
    /**
     * The resting state of video mode, built by getIdleState. The stop, review, timer, tutorial
     * and error paths return here when no close, exit or restart flag sends them elsewhere.
     */
    public static final StateKey VIDEO_IDLE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.IDLE);
    /**
     * Permission wait state. Its exit code clears the PERMISSIONS bundle, so nothing stored there
     * during the wait remains after the state is left.
     */
    public static final StateKey VIDEO_REQ_PERMISSIONS = new StateKey(StateKey.Key.VIDEO, StateKey.Key.PERMISSIONS);
    /**
     * Entered from idle's capture triggers, from the timer state on TIMER_COMPLETE and from the DV
     * timer on VIDEO_CAPTURE. From here MEMORY_AVAILABLE starts the recording and the failure
     * events fall back to idle.
     */
    public static final StateKey VIDEO_WAIT_FOR_MEMORY_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.WAIT_FOR_MEMORY);
    public static final StateKey VIDEO_PREPARE_CAPTURE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.PREPARE_CAPTURE);
    public static final StateKey VIDEO_WAIT_FOR_TONE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.WAIT_FOR_TONE);
    public static final StateKey VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CONFIGURE_CAPTURE_REQUEST);
    /**
     * Runs SetRepeatingRequestRunnable with the recording requests. Despite the CAPTURE sub-key,
     * it leaves on SET_REPEATING_COMPLETE rather than on a capture result.
     */
    public static final StateKey VIDEO_CALL_CAPTURE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CAPTURE);
    /**
     * Pairs VIDEO with Key.SETUP. This is the state where StartRecorderRunnable starts the
     * recorder and then waits for RECORDING_STARTED or RECORDING_ERROR.
     */
    public static final StateKey VIDEO_START_CAPTURE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SETUP);
    public static final StateKey VIDEO_CAPTURING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CAPTURING);
    /**
     * Reached from wait-for-memory when the touch-exposure and AF_UNLOCKED guards pass.
     * VIDEO_PREPARE_CAPTURE_KEY is stored as HISTORY_STATE before the jump.
     */
    public static final StateKey VIDEO_LOCK_FOCUS_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.LOCK_FOCUS);
    public static final StateKey VIDEO_PAUSING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.PAUSING);
    public static final StateKey VIDEO_PAUSED_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.PAUSED);
    public static final StateKey VIDEO_RESUMING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.RESUMING);

    // Snapshot states
    public static final StateKey VIDEO_SNAPSHOT_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SNAPSHOT);
    /**
     * These three-part keys put the snapshot steps under VIDEO_SNAPSHOT_KEY, which matches the
     * snapshot CameraState that configureCaptureStates gives them as parent.
     */
    public static final StateKey VIDEO_SNAP_COPY_PREVIEW_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SNAPSHOT, StateKey.Key.COPY_PREVIEW);
    public static final StateKey VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SNAPSHOT, StateKey.Key.CONFIGURE_CAPTURE_REQUEST);
    public static final StateKey VIDEO_SNAP_CAPTURE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SNAPSHOT, StateKey.Key.CAPTURE);

    /**
     * Uses Key.CONFIGURE. Stops from the capturing, paused, pausing and resuming states lead here.
     * The VSTAB stop-detection event received here then decides whether the recorder stops at once
     * or the stream request is rebuilt first.
     */
    public static final StateKey VIDEO_CONFIGURE_BEFORE_STOP_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CONFIGURE);
    public static final StateKey VIDEO_STOP_CAPTURE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.STOPPING);
    /**
     * Rebuilds the preview requests once recording ends. It is reached from the stop state, the
     * review result, timelapse and slow-motion cancel, and the VSTAB_STOP_DETECTION_ON branch.
     */
    public static final StateKey VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CONFIGURE_STREAMING_REQUEST);
    public static final StateKey VIDEO_SET_REPEATING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SET_REPEATING_REQUEST);
    public static final StateKey VIDEO_REVIEW_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.REVIEW);
    public static final StateKey VIDEO_REVIEW_RESULT_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.REVIEW_RESULT);
    public static final StateKey VIDEO_REVIEW_EXIT_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.EXIT);
    /**
     * Uses Key.REQUEST. The orientation state runs ZoomJumpRunnable(7) and goes to
     * HistoryState.HISTORY_KEY once SET_REPEATING_COMPLETE arrives.
     */
    public static final StateKey VIDEO_SET_ORIENTATION_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.REQUEST);
    public static final StateKey VIDEO_TIMELAPSE_POSTPROCESS_VIDEO = new StateKey(StateKey.Key.VIDEO, StateKey.Key.TIMELAPSE_PROCESSING);
    /**
     * Entered from the timelapse state on ACTIVITY_LAUNCHED. It waits for PHOTOS_STABILIZE_CLOSED
     * before rebuilding the stream request.
     */
    public static final StateKey VIDEO_TIMELAPSE_POSTPROCESS_LAUNCHED = new StateKey(StateKey.Key.VIDEO, StateKey.Key.TIMELAPSE_PROCESSING_LAUNCHED);
    public static final StateKey VIDEO_SUPER_SLOW_MOTION_POSTPROCESS = new StateKey(StateKey.Key.VIDEO, StateKey.Key.SUPER_SLOW_MOTION_PROCESSING);
    public static final StateKey VIDEO_UNLOCK_FOCUS_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.UNLOCK_FOCUS);
    public static final StateKey VIDEO_TIMER_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CAPTURE_TIMER);
    /**
     * Shown after a DV_POSTURE_CHANGE from idle while the FIRST_TIME_USE_VIDEO_DV use case is
     * true.
     */
    public static final StateKey VIDEO_DV_TUTORIAL_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.TUTORIAL_VIDEO_DV);
    public static final StateKey VIDEO_DV_TIMER_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.DV_TIMER);

    // Codec states
    public static final StateKey CODEC_VIDEO_PREPARE_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_PREPARE);
    public static final StateKey CODEC_VIDEO_PAUSING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_PAUSING);
    public static final StateKey CODEC_VIDEO_PAUSED_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_PAUSED);
    public static final StateKey CODEC_VIDEO_RESUME_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_RESUME);
    public static final StateKey CODEC_VIDEO_RECORDING_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_RECORDING);
    public static final StateKey CODEC_VIDEO_STOP_KEY = new StateKey(StateKey.Key.VIDEO, StateKey.Key.CODEC_VIDEO_STOP);

    /**
     * Builds the non-idle video states and adds each one to changeEvent as it is finished. Parent
     * is their common parent, except for the snapshot steps, which hang under the snapshot state
     * built partway through. Transitions are registered in code order. Where several share one
     * event they differ by guard, and an unguarded variant, where there is one, is registered
     * after the guarded ones. Several transitions are created by TransitionHelpersKt calls that
     * receive the state and a previous builder or transition and return the next builder to fill
     * in.
     */
    public static void configureCaptureStates(ChangeEvent changeEvent, CameraState parent) {
        // Waiting for permissions
        CameraStateBuilder permissionsState = CameraState.builder();
        permissionsState.state(VIDEO_REQ_PERMISSIONS);
        permissionsState.parent(parent);
        // Clearing happens in exit code, so the PERMISSIONS bundle is emptied on whichever
        // transition leaves this state.
        permissionsState.exitCode(new ClearBundleRunnable(FsmContext.BundleType.PERMISSIONS));
        changeEvent.addState(permissionsState.build());

        // Waiting for memory - first state entered from the idle state
        CameraStateBuilder waitForMemoryState = CameraState.builder();
        waitForMemoryState.state(VIDEO_WAIT_FOR_MEMORY_KEY);
        waitForMemoryState.parent(parent);
        CameraListRunnableBuilder waitForMemoryAlways = new CameraListRunnableBuilder();
        // The always code runs this Zoom runnable first and WaitForMemoryRunnable(ShotType.VIDEO)
        // second. The state then waits for MEMORY_AVAILABLE or one of the failure events handled
        // below.
        waitForMemoryAlways.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA20) null));
        waitForMemoryAlways.add(new WaitForMemoryRunnable(ShotType.VIDEO));
        waitForMemoryState.alwaysCode(waitForMemoryAlways.build());
        CameraListRunnableBuilder waitForMemoryEntry = new CameraListRunnableBuilder();
        // Locks the recording-related settings through getSettingsLockRunnableList(true). The
        // matching unlock is the list built with false in idle's entry code.
        waitForMemoryEntry.add(getSettingsLockRunnableList(true));
        // Removes ENABLE_VSTAB_STOP_DETECTION before a new recording starts, so a value stored by
        // an earlier recording's stop transitions is gone.
        waitForMemoryEntry.add(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", 1));
        waitForMemoryState.entryCode(waitForMemoryEntry.build());
        // Whatever VIDEO_START_FAILURE value the failure transitions below store is cleared
        // through exitAfterFireChange when this state is left.
        waitForMemoryState.exitAfterFireChange(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "VIDEO_START_FAILURE", 0));
        CameraTransitionBuilder memoryAvailableToPermissions = CameraTransition.builder();
        // MEMORY_AVAILABLE has four candidates, registered in this order: the permission check
        // with ClosedGuardRunnable(11), the tone state with DragEnableGuardRunnable(10, true),
        // lock focus with a guard list, and the unguarded prepare step.
        memoryAvailableToPermissions.event(Trigger.Event.MEMORY_AVAILABLE);
        memoryAvailableToPermissions.to(CameraModeSwitch.MODE_CHECK_PERMISSIONS_KEY);
        memoryAvailableToPermissions.guard(new SingleShotStates.ClosedGuardRunnable(11));
        memoryAvailableToPermissions.doBefore(new SceneLockRunnable((Object) null));
        waitForMemoryState.transition(memoryAvailableToPermissions.build());
        CameraTransitionBuilder memoryAvailableToTone = CameraTransition.builder();
        memoryAvailableToTone.event(Trigger.Event.MEMORY_AVAILABLE);
        memoryAvailableToTone.to(VIDEO_WAIT_FOR_TONE_KEY);
        // Going straight to the tone state skips VIDEO_PREPARE_CAPTURE_KEY and its
        // RecorderPrepareRunnable. The same DragEnableGuardRunnable(10, true) selects the codec
        // branch at TONE_FINISHED, so on that path the conventional recorder is never prepared.
        memoryAvailableToTone.guard(new Zoom.DragEnableGuardRunnable(10, true));
        waitForMemoryState.transition(memoryAvailableToTone.build());
        CameraTransitionBuilder memoryAvailableToLockFocus = CameraTransition.builder();
        // Stores VIDEO_PREPARE_CAPTURE_KEY as HISTORY_STATE in the HISTORY bundle, because the
        // lock-focus state ends by moving to HistoryState.HISTORY_KEY. The stored key is the
        // prepare step this state would otherwise have gone to.
        memoryAvailableToLockFocus.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_PREPARE_CAPTURE_KEY.toString(), 0));
        memoryAvailableToLockFocus.event(Trigger.Event.MEMORY_AVAILABLE);
        // toStateList returns the guard list for this builder. No to() call follows, so the
        // VIDEO_LOCK_FOCUS_KEY argument supplies the target. The touch-exposure and AF_UNLOCKED
        // checks are then appended and wrapped in one GuardedTransitionListRunnable.
        List lockFocusGuards = TransitionHelpersKt.toStateList(memoryAvailableToLockFocus, VIDEO_LOCK_FOCUS_KEY);
        lockFocusGuards.add(new IsTouchExpComUp(22, true));
        lockFocusGuards.add(new Lib3AGuardRunnable(RoiLockGuardRunnable.Type.AF_UNLOCKED, 9));
        memoryAvailableToLockFocus.guard(new GuardedTransitionListRunnable(lockFocusGuards));
        waitForMemoryState.transition(memoryAvailableToLockFocus.build());
        CameraTransitionBuilder memoryAvailableToPrepare = CameraTransition.builder();
        // Unguarded and registered last for MEMORY_AVAILABLE, this is the plain route into the
        // recorder prepare state.
        memoryAvailableToPrepare.event(Trigger.Event.MEMORY_AVAILABLE);
        memoryAvailableToPrepare.to(VIDEO_PREPARE_CAPTURE_KEY);
        waitForMemoryState.transition(memoryAvailableToPrepare.build());
        CameraTransitionBuilder memoryNotAvailable = CameraTransition.builder();
        // Running out of memory returns to idle with VIDEO_START_FAILURE stored true for that
        // change.
        memoryNotAvailable.event(Trigger.Event.MEMORY_NOT_AVAILABLE);
        memoryNotAvailable.to(VIDEO_IDLE_KEY);
        memoryNotAvailable.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_START_FAILURE", true));
        waitForMemoryState.transition(memoryNotAvailable.build());
        // BATTERY_LOW gets no doBefore of its own. Its builder reaches waitForMemoryState only
        // through the transitionWithStoredBoolean call below, which also receives the
        // VIDEO_START_FAILURE/true pair and the state.
        CameraTransitionBuilder memoryBatteryLow = CameraTransition.builder();
        memoryBatteryLow.event(Trigger.Event.BATTERY_LOW);
        memoryBatteryLow.to(VIDEO_IDLE_KEY);
        CameraTransitionBuilder memoryThermal = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "VIDEO_START_FAILURE", true,
                memoryBatteryLow, waitForMemoryState);
        // The builder returned by the helper is reused for HIGH_THERMAL_LEVEL. It stores
        // VIDEO_START_FAILURE itself, runs the ThermalNoRecordToastToken SceneLockRunnable, and is
        // added with transition() explicitly.
        memoryThermal.event(Trigger.Event.HIGH_THERMAL_LEVEL);
        memoryThermal.to(VIDEO_IDLE_KEY);
        CameraListRunnableBuilder memoryThermalBefore = new CameraListRunnableBuilder();
        memoryThermalBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_START_FAILURE", true));
        memoryThermalBefore.add(new SceneLockRunnable((SceneLockRunnable.ThermalNoRecordToastToken) null));
        memoryThermal.doBefore(memoryThermalBefore.build());
        waitForMemoryState.transition(memoryThermal.build());
        // CODEC_LOW and CURRENT_MEMORY_NOT_AVAILABLE follow the same chaining. Each builder goes
        // into transitionWithStoredBoolean with VIDEO_START_FAILURE=true, and the next builder
        // comes back from the call.
        CameraTransitionBuilder memoryCodecLow = CameraTransition.builder();
        memoryCodecLow.event(Trigger.Event.CODEC_LOW);
        memoryCodecLow.to(VIDEO_IDLE_KEY);
        CameraTransitionBuilder memoryCurrentNotAvailable = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO,
                "VIDEO_START_FAILURE", true, memoryCodecLow, waitForMemoryState);
        memoryCurrentNotAvailable.event(Trigger.Event.CURRENT_MEMORY_NOT_AVAILABLE);
        memoryCurrentNotAvailable.to(VIDEO_IDLE_KEY);
        CameraTransitionBuilder memoryStorageChanged = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO,
                "VIDEO_START_FAILURE", true, memoryCurrentNotAvailable, waitForMemoryState);
        // A storage change while waiting restarts the mode through MODE_CHANGE_KEY under
        // ClosedGuardRunnable(22) and starts a VIDEO_RESTART KPI. It is the final builder of this
        // chain and is added explicitly.
        memoryStorageChanged.event(Trigger.Event.STORAGE_CHANGED);
        memoryStorageChanged.to(CameraModeSwitch.MODE_CHANGE_KEY);
        memoryStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        CameraListRunnableBuilder memoryStorageChangedBefore = new CameraListRunnableBuilder();
        memoryStorageChangedBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        memoryStorageChangedBefore.add(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        memoryStorageChanged.doBefore(memoryStorageChangedBefore.build());
        waitForMemoryState.transition(memoryStorageChanged.build());
        changeEvent.addState(waitForMemoryState.build());

        // Prepare the recorder
        CameraStateBuilder prepareState = CameraState.builder();
        prepareState.state(VIDEO_PREPARE_CAPTURE_KEY);
        prepareState.parent(parent);
        // RecorderPrepareRunnable runs in the always code. The state then waits for
        // RECORDING_PREPARED, RECORDING_ERROR or RECORDER_ERROR.
        prepareState.alwaysCode(new RecorderPrepareRunnable());
        CameraTransitionBuilder prepareRecordingPrepared = CameraTransition.builder();
        prepareRecordingPrepared.event(Trigger.Event.RECORDING_PREPARED);
        prepareRecordingPrepared.to(VIDEO_WAIT_FOR_TONE_KEY);
        prepareState.transition(prepareRecordingPrepared.build());
        // A prepare error takes the normal stop route through configure-before-stop, with
        // RECORDING_ERROR stored true in the VIDEO bundle.
        CameraTransitionBuilder prepareRecordingError = CameraTransition.builder();
        prepareRecordingError.event(Trigger.Event.RECORDING_ERROR);
        prepareRecordingError.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder prepareRecordingErrorBefore = new CameraListRunnableBuilder();
        prepareRecordingErrorBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true));
        prepareRecordingError.doBefore(prepareRecordingErrorBefore.build());
        prepareState.transition(prepareRecordingError.build());
        // RECORDER_ERROR restarts the mode via MODE_CHANGE_KEY with a VIDEO_RESTART KPI. This
        // transition is passed, already built, to transitionWithEvent, which returns the
        // STORAGE_CHANGED builder; that builder's event and target come from the helper's
        // arguments, since neither is set on it afterwards.
        CameraTransitionBuilder prepareRecorderError = CameraTransition.builder();
        prepareRecorderError.event(Trigger.Event.RECORDER_ERROR);
        prepareRecorderError.to(CameraModeSwitch.MODE_CHANGE_KEY);
        CameraListRunnableBuilder prepareRecorderErrorBefore = new CameraListRunnableBuilder();
        prepareRecorderErrorBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        prepareRecorderErrorBefore.add(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        prepareRecorderError.doBefore(prepareRecorderErrorBefore.build());
        CameraTransitionBuilder prepareStorageChanged = TransitionHelpersKt.transitionWithEvent(prepareState, prepareRecorderError.build(),
                Trigger.Event.STORAGE_CHANGED, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        prepareStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        CameraListRunnableBuilder prepareStorageChangedBefore = new CameraListRunnableBuilder();
        // StoreFocusRunnable(VIDEO, 3) and VIDEO_RESTART=true leave the value that the stop
        // state's VIDEO_RESTART guard checks on RECORDING_STOPPED and RECORDING_ERROR. That
        // guarded branch leads to MODE_CHANGE_KEY.
        prepareStorageChangedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        prepareStorageChangedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true));
        prepareStorageChanged.doBefore(prepareStorageChangedBefore.build());
        // HIGH_THERMAL_LEVEL is chained from the storage transition the same way and also stops
        // through configure-before-stop, running the ThermalNoRecordToastToken SceneLockRunnable.
        CameraTransitionBuilder prepareThermal = TransitionHelpersKt.transitionWithEvent(prepareState, prepareStorageChanged.build(),
                Trigger.Event.HIGH_THERMAL_LEVEL, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder prepareThermalBefore = new CameraListRunnableBuilder();
        prepareThermalBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        prepareThermalBefore.add(new SceneLockRunnable((SceneLockRunnable.ThermalNoRecordToastToken) null));
        prepareThermal.doBefore(prepareThermalBefore.build());
        prepareState.transition(prepareThermal.build());
        changeEvent.addState(prepareState.build());

        // Waiting for the start tone
        CameraStateBuilder toneState = CameraState.builder();
        toneState.state(VIDEO_WAIT_FOR_TONE_KEY);
        toneState.parent(parent);
        // RoiLockUnlockRunnable(true, 0) runs while waiting for the tone. The stop state's
        // branches run RoiLockUnlockRunnable(false, 0) in their doBefore lists.
        toneState.alwaysCode(new RoiLockUnlockRunnable(true, 0));
        CameraTransitionBuilder toneFinishedToCodec = CameraTransition.builder();
        toneFinishedToCodec.event(Trigger.Event.TONE_FINISHED);
        toneFinishedToCodec.to(CODEC_VIDEO_PREPARE_KEY);
        // The codec branch is registered first. When DragEnableGuardRunnable(10, true) fails, the
        // unguarded TONE_FINISHED below sends the conventional path on to request configuration.
        toneFinishedToCodec.guard(new Zoom.DragEnableGuardRunnable(10, true));
        toneState.transition(toneFinishedToCodec.build());
        CameraTransitionBuilder toneFinished = CameraTransition.builder();
        toneFinished.event(Trigger.Event.TONE_FINISHED);
        toneFinished.to(VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY);
        toneState.transition(toneFinished.build());
        CameraTransitionBuilder toneStorageChanged = CameraTransition.builder();
        toneStorageChanged.event(Trigger.Event.STORAGE_CHANGED);
        toneStorageChanged.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        // STORAGE_CHANGED here needs both guards. DragEnableGuardRunnable(10, false) is the
        // negation of the codec-branch guard above.
        List toneStorageGuards = new ArrayList<>();
        toneStorageGuards.add(new SingleShotStates.ClosedGuardRunnable(22));
        toneStorageGuards.add(new Zoom.DragEnableGuardRunnable(10, false));
        toneStorageChanged.guard(new GuardedTransitionListRunnable(toneStorageGuards));
        CameraListRunnableBuilder toneStorageChangedBefore = new CameraListRunnableBuilder();
        toneStorageChangedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        toneStorageChangedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true));
        toneStorageChanged.doBefore(toneStorageChangedBefore.build());
        // HIGH_THERMAL_LEVEL is chained from the storage transition through transitionWithEvent
        // and stops recording with the thermal no-record SceneLockRunnable.
        CameraTransitionBuilder toneThermal = TransitionHelpersKt.transitionWithEvent(toneState, toneStorageChanged.build(),
                Trigger.Event.HIGH_THERMAL_LEVEL, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder toneThermalBefore = new CameraListRunnableBuilder();
        toneThermalBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        toneThermalBefore.add(new SceneLockRunnable((SceneLockRunnable.ThermalNoRecordToastToken) null));
        toneThermal.doBefore(toneThermalBefore.build());
        toneState.transition(toneThermal.build());
        changeEvent.addState(toneState.build());

        // Configure capture request(s)
        CameraStateBuilder configureState = CameraState.builder();
        configureState.state(VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY);
        configureState.parent(parent);
        // Entry runs CameraListRunnable(1, ALL_CAPTURE_VIDEO_REQUESTS) before the always code. The
        // always code builds the recording requests with ConfigureVideoCaptureRequestRunnable(0),
        // which creates no image capture record, and then runs SceneLockRunnable(3).
        configureState.entryCode(new CameraListRunnable(1, RequestBuilders.ALL_CAPTURE_VIDEO_REQUESTS));
        CameraListRunnableBuilder configureAlways = new CameraListRunnableBuilder();
        configureAlways.add(new VideoStates.ConfigureVideoCaptureRequestRunnable(0));
        configureAlways.add(new SceneLockRunnable(3));
        configureState.alwaysCode(configureAlways.build());
        CameraTransitionBuilder configureRequestComplete = CameraTransition.builder();
        // CREATE_REQUEST_COMPLETE is the only transition this state defines.
        configureRequestComplete.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        configureRequestComplete.to(VIDEO_CALL_CAPTURE_KEY);
        configureState.transition(configureRequestComplete.build());
        changeEvent.addState(configureState.build());

        // Call capture
        CameraStateBuilder callCaptureState = CameraState.builder();
        callCaptureState.state(VIDEO_CALL_CAPTURE_KEY);
        callCaptureState.parent(parent);
        // Applies the recording's repeating request. SET_REPEATING_COMPLETE moves on to starting
        // the recorder, and HIGH_THERMAL_LEVEL aborts to configure-before-stop.
        callCaptureState.alwaysCode(new SetRepeatingRequestRunnable());
        CameraTransitionBuilder callCaptureRepeatingComplete = CameraTransition.builder();
        callCaptureRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        callCaptureRepeatingComplete.to(VIDEO_START_CAPTURE_KEY);
        callCaptureState.transition(callCaptureRepeatingComplete.build());
        CameraTransitionBuilder callCaptureThermal = CameraTransition.builder();
        callCaptureThermal.event(Trigger.Event.HIGH_THERMAL_LEVEL);
        callCaptureThermal.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder callCaptureThermalBefore = new CameraListRunnableBuilder();
        callCaptureThermalBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        callCaptureThermalBefore.add(new SceneLockRunnable((SceneLockRunnable.ThermalNoRecordToastToken) null));
        callCaptureThermal.doBefore(callCaptureThermalBefore.build());
        callCaptureState.transition(callCaptureThermal.build());
        changeEvent.addState(callCaptureState.build());

        // Start the recorder
        CameraStateBuilder startCaptureState = CameraState.builder();
        startCaptureState.state(VIDEO_START_CAPTURE_KEY);
        startCaptureState.parent(parent);
        // StartRecorderRunnable queues the recorder start. Its onComplete sends RECORDING_STARTED
        // and its onError sends RECORDING_ERROR, which are the two events handled first below.
        startCaptureState.alwaysCode(new VideoStates.StartRecorderRunnable());
        CameraTransitionBuilder startCaptureRecordingStarted = CameraTransition.builder();
        startCaptureRecordingStarted.event(Trigger.Event.RECORDING_STARTED);
        startCaptureRecordingStarted.to(VIDEO_CAPTURING_KEY);
        startCaptureState.transition(startCaptureRecordingStarted.build());
        CameraTransitionBuilder startCaptureRecordingError = CameraTransition.builder();
        startCaptureRecordingError.event(Trigger.Event.RECORDING_ERROR);
        startCaptureRecordingError.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder startCaptureRecordingErrorBefore = new CameraListRunnableBuilder();
        // A start failure stops through configure-before-stop with RECORDING_ERROR stored true.
        // StartRecorderRunnable.onError has already shown a toast and deleted the media file by
        // then.
        startCaptureRecordingErrorBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true));
        startCaptureRecordingError.doBefore(startCaptureRecordingErrorBefore.build());
        // STORAGE_CHANGED and HIGH_THERMAL_LEVEL come from transitionWithEvent chains, each built
        // from the previous transition, and both target configure-before-stop.
        CameraTransitionBuilder startCaptureStorageChanged = TransitionHelpersKt.transitionWithEvent(startCaptureState,
                startCaptureRecordingError.build(), Trigger.Event.STORAGE_CHANGED, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        startCaptureStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        CameraListRunnableBuilder startCaptureStorageChangedBefore = new CameraListRunnableBuilder();
        startCaptureStorageChangedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        startCaptureStorageChangedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true));
        startCaptureStorageChanged.doBefore(startCaptureStorageChangedBefore.build());
        CameraTransitionBuilder startCaptureThermal = TransitionHelpersKt.transitionWithEvent(startCaptureState,
                startCaptureStorageChanged.build(), Trigger.Event.HIGH_THERMAL_LEVEL, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder startCaptureThermalBefore = new CameraListRunnableBuilder();
        startCaptureThermalBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        startCaptureThermalBefore.add(new SceneLockRunnable((SceneLockRunnable.ThermalNoRecordToastToken) null));
        startCaptureThermal.doBefore(startCaptureThermalBefore.build());
        startCaptureState.transition(startCaptureThermal.build());
        changeEvent.addState(startCaptureState.build());

        // Capturing/recording
        CameraStateBuilder capturingState = CameraState.builder();
        capturingState.state(VIDEO_CAPTURING_KEY);
        capturingState.parent(parent);
        CameraListRunnableBuilder capturingAlways = new CameraListRunnableBuilder();
        // The always code fires any pending trigger, refreshes requests on rotation, marks
        // VIDEO_RECORDING true and starts the recording KPI with Boolean.TRUE. The stop states end
        // that KPI with Boolean.FALSE.
        capturingAlways.add(new TriggerPendingEventRunnable());
        // Passing null selects the Object constructor, so classId is 0: the zoom jump runs only in
        // video depth mode when the stored orientation differs from the current one.
        capturingAlways.add(new VideoStates.UpdateRequestsOnRotationRunnable(null));
        capturingAlways.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true));
        capturingAlways.add(new StartKPIRunnable(Boolean.TRUE, 5));
        capturingState.alwaysCode(capturingAlways.build());
        // VIDEO_AUTO_FPS has no to() call and fireChangeEvent(false). It stores VIDEO_AUTO_FPS=1
        // and runs the VideoAutoFpsToken ZoomJumpRunnable.
        CameraTransitionBuilder capturingAutoFps = CameraTransition.builder();
        capturingAutoFps.event(Trigger.Event.VIDEO_AUTO_FPS);
        capturingAutoFps.fireChangeEvent(false);
        CameraListRunnableBuilder capturingAutoFpsBefore = new CameraListRunnableBuilder();
        capturingAutoFpsBefore.add(new StoreIntBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_AUTO_FPS", 1));
        capturingAutoFpsBefore.add(new ZoomJumpRunnable((VideoAutoFpsToken) null));
        capturingAutoFps.doBefore(capturingAutoFpsBefore.build());
        capturingState.transition(capturingAutoFps.build());
        // Reaching the maximum duration stops recording with ENABLE_VSTAB_STOP_DETECTION stored
        // true and the max-duration SceneLockRunnable. The wait-for-memory entry code clears that
        // flag before the next recording.
        CameraTransitionBuilder capturingMaxDuration = CameraTransition.builder();
        capturingMaxDuration.event(Trigger.Event.VIDEO_REACH_MAX_DURATION);
        capturingMaxDuration.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder capturingMaxDurationBefore = new CameraListRunnableBuilder();
        capturingMaxDurationBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true));
        capturingMaxDurationBefore.add(new SceneLockRunnable((SceneLockRunnable.MaxDurationToastToken) null));
        capturingMaxDuration.doBefore(capturingMaxDurationBefore.build());
        capturingState.transition(capturingMaxDuration.build());
        // A thermal stop stores EXIT_ON_STOP=true. The stop state's first RECORDING_STOPPED
        // transition checks that flag and leads to Main.EXIT_KEY.
        CameraTransitionBuilder capturingThermal = CameraTransition.builder();
        capturingThermal.event(Trigger.Event.HIGH_THERMAL_LEVEL);
        capturingThermal.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder capturingThermalBefore = new CameraListRunnableBuilder();
        capturingThermalBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "EXIT_ON_STOP", true));
        capturingThermalBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        capturingThermal.doBefore(capturingThermalBefore.build());
        capturingState.transition(capturingThermal.build());
        // The first of two VIDEO_CAPTURE variants uses ClosedGuardRunnable(9) and starts a KPI.
        // Once built, it goes to transitionWithEvent with VIDEO_CAPTURE and configure-before-stop,
        // and the result goes to transitionWithStoredBoolean with
        // ENABLE_VSTAB_STOP_DETECTION=true, which returns the DV_EXIT builder.
        CameraTransitionBuilder capturingVideoCapture = CameraTransition.builder();
        capturingVideoCapture.event(Trigger.Event.VIDEO_CAPTURE);
        capturingVideoCapture.guard(new SingleShotStates.ClosedGuardRunnable(9));
        capturingVideoCapture.doBefore(new StartKPIRunnable(Trigger.Event.VIDEO_CAPTURE, 3));
        CameraTransitionBuilder capturingDvExit = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true,
                TransitionHelpersKt.transitionWithEvent(capturingState, capturingVideoCapture.build(),
                        Trigger.Event.VIDEO_CAPTURE, VIDEO_CONFIGURE_BEFORE_STOP_KEY), capturingState);
        // DV_EXIT also stops recording. Its builder goes into transitionWithStoredBoolean with
        // ENABLE_VSTAB_STOP_DETECTION=true instead of storing the flag itself, and that call
        // returns the BACK_KEY builder.
        capturingDvExit.event(Trigger.Event.DV_EXIT);
        capturingDvExit.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraTransitionBuilder capturingBackKey = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true,
                capturingDvExit, capturingState);
        // BACK_KEY repeats the VIDEO_CAPTURE pattern: a ClosedGuardRunnable(9) variant with a KPI,
        // then a transitionWithEvent/transitionWithStoredBoolean pair that yields the KEY builder.
        capturingBackKey.event(Trigger.Event.BACK_KEY);
        capturingBackKey.guard(new SingleShotStates.ClosedGuardRunnable(9));
        capturingBackKey.doBefore(new StartKPIRunnable(Trigger.Event.BACK_KEY, 3));
        CameraTransitionBuilder capturingKey = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true,
                TransitionHelpersKt.transitionWithEvent(capturingState, capturingBackKey.build(),
                        Trigger.Event.BACK_KEY, VIDEO_CONFIGURE_BEFORE_STOP_KEY), capturingState);
        capturingKey.event(Trigger.Event.KEY);
        capturingKey.guard(new SingleShotStates.ClosedGuardRunnable(9));
        capturingKey.doBefore(new StartKPIRunnable(Trigger.Event.KEY, 3));
        CameraTransitionBuilder capturingGuardedKey = TransitionHelpersKt.transitionWithEvent(capturingState, capturingKey.build(),
                Trigger.Event.KEY, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        // This KEY variant with KeyGuardRunnable(5) closes the chain and stores
        // ENABLE_VSTAB_STOP_DETECTION itself. Idle uses the same KeyGuardRunnable(5) to start
        // recording, so the same key both starts and stops it.
        capturingGuardedKey.guard(new KeyGuardRunnable(5));
        capturingGuardedKey.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true));
        capturingState.transition(capturingGuardedKey.build());
        // RECORDER_STOPPED takes the same route as a user stop, through configure-before-stop.
        CameraTransitionBuilder capturingRecorderStopped = CameraTransition.builder();
        capturingRecorderStopped.event(Trigger.Event.RECORDER_STOPPED);
        capturingRecorderStopped.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingState.transition(capturingRecorderStopped.build());
        // This first CLOSE_APP variant, guarded by DragEnableGuardRunnable(22, true), stores
        // CLOSE_ON_STOP=false and FINISH_APP=true, so the stop state's Main.CLOSE_KEY branch does
        // not apply. Its review branch uses the same DragEnableGuardRunnable(22, true), and the
        // review state's TONE_FINISHED transition checks FINISH_APP.
        CameraTransitionBuilder capturingFinishApp = CameraTransition.builder();
        capturingFinishApp.guard(new Zoom.DragEnableGuardRunnable(22, true));
        CameraListRunnableBuilder capturingFinishAppBefore = new CameraListRunnableBuilder();
        capturingFinishAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false));
        capturingFinishAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "FINISH_APP", true));
        capturingFinishAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        capturingFinishApp.doBefore(capturingFinishAppBefore.build());
        capturingFinishApp.event(Trigger.Event.CLOSE_APP);
        capturingFinishApp.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingState.transition(capturingFinishApp.build());
        // The plain CLOSE_APP variant stores CLOSE_ON_STOP=true. It has no to() call; its
        // configure-before-stop target comes from the transitionTo call below, which returns the
        // VIDEO_PAUSE builder.
        CameraTransitionBuilder capturingCloseApp = CameraTransition.builder();
        CameraListRunnableBuilder capturingCloseAppBefore = new CameraListRunnableBuilder();
        capturingCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        capturingCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        capturingCloseApp.doBefore(capturingCloseAppBefore.build());
        capturingCloseApp.event(Trigger.Event.CLOSE_APP);
        CameraTransitionBuilder capturingPause = TransitionHelpersKt.transitionTo(capturingCloseApp, VIDEO_CONFIGURE_BEFORE_STOP_KEY, capturingState);
        // VIDEO_PAUSE gets VIDEO_PAUSING_KEY as its target from the next transitionTo call, which
        // hands back the builder for the stylus shutter transition.
        capturingPause.event(Trigger.Event.VIDEO_PAUSE);
        CameraTransitionBuilder capturingStylusShutter = TransitionHelpersKt.transitionTo(capturingPause, VIDEO_PAUSING_KEY, capturingState);
        // A shutter click that passes Lib3AGuardRunnable with Trigger.TriggerType.STYLUS stops
        // recording. The other shutter clicks fall through to the snapshot transitions below.
        capturingStylusShutter.guard(new Lib3AGuardRunnable(Trigger.TriggerType.STYLUS, 6));
        capturingStylusShutter.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        capturingStylusShutter.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingState.transition(capturingStylusShutter.build());
        // Two further SHUTTER_BUTTON_CLICKED variants take snapshots while recording.
        // ClosedGuardRunnable(18) leads to the copy-preview state and ClosedGuardRunnable(17) to
        // snapshot request configuration; both targets come from the following transitionTo calls.
        CameraTransitionBuilder capturingShutterCopyPreview = CameraTransition.builder();
        capturingShutterCopyPreview.guard(new SingleShotStates.ClosedGuardRunnable(18));
        capturingShutterCopyPreview.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        CameraTransitionBuilder capturingShutterSnapshot = TransitionHelpersKt.transitionTo(capturingShutterCopyPreview,
                VIDEO_SNAP_COPY_PREVIEW_KEY, capturingState);
        capturingShutterSnapshot.guard(new SingleShotStates.ClosedGuardRunnable(17));
        capturingShutterSnapshot.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        CameraTransitionBuilder capturingSingleTap = TransitionHelpersKt.transitionTo(capturingShutterSnapshot,
                VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY, capturingState);
        // SINGLE_TAP_UP stops recording under TapShotGuardRunnable(1), the guard idle uses to
        // start recording on a tap. Its builder then feeds transitionWithStoredBoolean with
        // ENABLE_VSTAB_STOP_DETECTION=true.
        capturingSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        capturingSingleTap.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingSingleTap.guard(new TapShotGuardRunnable(1));
        CameraTransitionBuilder capturingCliTap = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", true,
                capturingSingleTap, capturingState);
        // SINGLE_TAP_UP_CLI_DISPLAY stops recording under DragEnableGuardRunnable(15, true), the
        // guard idle uses to start recording from that display.
        capturingCliTap.event(Trigger.Event.SINGLE_TAP_UP_CLI_DISPLAY);
        capturingCliTap.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingCliTap.guard(new Zoom.DragEnableGuardRunnable(15, true));
        CameraTransitionBuilder capturingStorageChanged = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION",
                true, capturingCliTap, capturingState);
        // A storage change stops recording with a stored focus and VIDEO_RESTART=true. That is the
        // flag the stop state's restart branch checks before going to MODE_CHANGE_KEY.
        capturingStorageChanged.event(Trigger.Event.STORAGE_CHANGED);
        capturingStorageChanged.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        CameraListRunnableBuilder capturingStorageChangedBefore = new CameraListRunnableBuilder();
        capturingStorageChangedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        capturingStorageChangedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true));
        capturingStorageChanged.doBefore(capturingStorageChangedBefore.build());
        capturingState.transition(capturingStorageChanged.build());
        // VIDEO_THERMAL_UPDATE has two variants. Under ClosedGuardRunnable(23) it stops recording,
        // starts a VIDEO_RESTART KPI and afterwards runs the ThermalStopToastToken
        // SceneLockRunnable. The unguarded one registered next stays in capturing and clears
        // SURFACE from the VIDEO bundle afterwards.
        CameraTransitionBuilder capturingThermalUpdate = CameraTransition.builder();
        capturingThermalUpdate.event(Trigger.Event.VIDEO_THERMAL_UPDATE);
        capturingThermalUpdate.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingThermalUpdate.guard(new SingleShotStates.ClosedGuardRunnable(23));
        capturingThermalUpdate.doBefore(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        capturingThermalUpdate.doAfter(new SceneLockRunnable((SceneLockRunnable.ThermalStopToastToken) null));
        capturingState.transition(capturingThermalUpdate.build());
        CameraTransitionBuilder capturingThermalUpdateSurface = CameraTransition.builder();
        capturingThermalUpdateSurface.event(Trigger.Event.VIDEO_THERMAL_UPDATE);
        capturingThermalUpdateSurface.to(VIDEO_CAPTURING_KEY);
        capturingThermalUpdateSurface.doAfter(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "SURFACE", 0));
        capturingState.transition(capturingThermalUpdateSurface.build());
        // Plugging in a headset keeps the capturing state and first runs
        // VideoExtMicPlugMicSettingRunnable(true). The paused state runs the same runnable in
        // doAfter instead.
        CameraTransitionBuilder capturingHeadsetPlug = CameraTransition.builder();
        capturingHeadsetPlug.event(Trigger.Event.HEADSET_PLUG);
        capturingHeadsetPlug.to(VIDEO_CAPTURING_KEY);
        capturingHeadsetPlug.doBefore(new VideoStates.VideoExtMicPlugMicSettingRunnable(true));
        capturingState.transition(capturingHeadsetPlug.build());
        // Under ClosedGuardRunnable(16), an orientation change stores VIDEO_CAPTURING_KEY as
        // HISTORY_STATE in the HISTORY bundle and enters the orientation state, which later moves
        // to HistoryState.HISTORY_KEY.
        CameraTransitionBuilder capturingOrientation = CameraTransition.builder();
        capturingOrientation.event(Trigger.Event.ORIENTATION_CHANGE);
        capturingOrientation.to(VIDEO_SET_ORIENTATION_KEY);
        capturingOrientation.guard(new SingleShotStates.ClosedGuardRunnable(16));
        capturingOrientation.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_CAPTURING_KEY.toString(), 0));
        capturingState.transition(capturingOrientation.build());
        // SAME_FACING_SWITCH goes through pausing rather than straight to a mode change.
        // KNIFE_SWITCH_AFTER_PAUSING=true makes the pausing state's first RECORDING_PAUSED
        // transition go to MODE_CHANGE_KEY and clear the flag. This variant needs
        // ClosedGuardRunnable(8) and (10), and also runs QcfaStates.ShotCreateCaptureRequests
        // before the KPIs.
        CameraTransitionBuilder capturingSameFacingWithRequests = CameraTransition.builder();
        capturingSameFacingWithRequests.event(Trigger.Event.SAME_FACING_SWITCH);
        capturingSameFacingWithRequests.to(VIDEO_PAUSING_KEY);
        List capturingSameFacingGuards = new ArrayList<>();
        capturingSameFacingGuards.add(new SingleShotStates.ClosedGuardRunnable(8));
        capturingSameFacingGuards.add(new SingleShotStates.ClosedGuardRunnable(10));
        capturingSameFacingWithRequests.guard(new GuardedTransitionListRunnable(capturingSameFacingGuards));
        CameraListRunnableBuilder capturingSameFacingWithRequestsBefore = new CameraListRunnableBuilder();
        capturingSameFacingWithRequestsBefore.add(new QcfaStates.ShotCreateCaptureRequests((QcfaStates$ShotCreateCaptureRequests$$ExternalSynthetic$IA1) null));
        capturingSameFacingWithRequestsBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        capturingSameFacingWithRequestsBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        capturingSameFacingWithRequestsBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", true));
        // HISTORY_STATE is written to the VIDEO bundle here, not to the HISTORY bundle used by the
        // orientation path.
        capturingSameFacingWithRequestsBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.VIDEO, "HISTORY_STATE",
                VIDEO_CAPTURING_KEY.toString(), 0));
        capturingSameFacingWithRequests.doBefore(capturingSameFacingWithRequestsBefore.build());
        capturingState.transition(capturingSameFacingWithRequests.build());
        // Registered after the two-guard variant, this one needs only ClosedGuardRunnable(8) and
        // skips the request creation step.
        CameraTransitionBuilder capturingSameFacing = CameraTransition.builder();
        capturingSameFacing.event(Trigger.Event.SAME_FACING_SWITCH);
        capturingSameFacing.to(VIDEO_PAUSING_KEY);
        capturingSameFacing.guard(new SingleShotStates.ClosedGuardRunnable(8));
        CameraListRunnableBuilder capturingSameFacingBefore = new CameraListRunnableBuilder();
        capturingSameFacingBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        capturingSameFacingBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        capturingSameFacingBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", true));
        capturingSameFacingBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.VIDEO, "HISTORY_STATE",
                VIDEO_CAPTURING_KEY.toString(), 0));
        capturingSameFacing.doBefore(capturingSameFacingBefore.build());
        capturingState.transition(capturingSameFacing.build());
        // An ERROR under ClosedGuardRunnable(7) stops recording with OPEN_CAMERA_ERROR=true. The
        // stop state's second RECORDING_STOPPED transition then goes to ErrorState.ERROR_KEY and
        // resets the flag to false.
        CameraTransitionBuilder capturingError = CameraTransition.builder();
        capturingError.event(Trigger.Event.ERROR);
        capturingError.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        capturingError.guard(new SingleShotStates.ClosedGuardRunnable(7));
        CameraListRunnableBuilder capturingErrorBefore = new CameraListRunnableBuilder();
        capturingErrorBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "OPEN_CAMERA_ERROR", true));
        capturingError.doBefore(capturingErrorBefore.build());
        capturingState.transition(capturingError.build());
        // CAMERA_DISCONNECTED stops recording with CLOSE_ON_STOP=true, which the stop state's last
        // RECORDING_STOPPED transition turns into a move to Main.CLOSE_KEY.
        CameraTransitionBuilder capturingDisconnected = CameraTransition.builder();
        capturingDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        capturingDisconnected.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder capturingDisconnectedBefore = new CameraListRunnableBuilder();
        capturingDisconnectedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        capturingDisconnectedBefore.add(new SceneLockRunnable(17));
        capturingDisconnected.doBefore(capturingDisconnectedBefore.build());
        capturingState.transition(capturingDisconnected.build());
        // The shared ROI, exposure, zoom, control panel and AF tracking transitions are built for
        // VIDEO_CAPTURING_KEY as their origin state.
        capturingState.transitions(RoiStates.getEntryTransitions(VIDEO_CAPTURING_KEY));
        capturingState.transition(ExposureStates.getEntryTransition(VIDEO_CAPTURING_KEY));
        capturingState.transitions(Zoom.getEntryTransitions(VIDEO_CAPTURING_KEY));
        capturingState.transitions(ControlPanelStates.getControlPanelTransitions(VIDEO_CAPTURING_KEY));
        capturingState.transitions(AutoFocusTrackingStates.getEntryTransitions(VIDEO_CAPTURING_KEY));
        changeEvent.addState(capturingState.build());

        // Stopping video
        CameraStateBuilder stopState = CameraState.builder();
        stopState.state(VIDEO_STOP_CAPTURE_KEY);
        stopState.parent(parent);
        CameraListRunnableBuilder stopAlways = new CameraListRunnableBuilder();
        // The always code runs RoiLockUnlockRunnable(14, false), stops the recorder and ends the
        // recording KPI with Boolean.FALSE. The state then reacts to RECORDING_STOPPED,
        // RECORDING_ERROR, CAMERA_DISCONNECTED and CLOSE_APP.
        stopAlways.add(new RoiLockUnlockRunnable(14, false));
        stopAlways.add(new RecorderStopRunnable());
        stopAlways.add(new StartKPIRunnable(Boolean.FALSE, 5));
        stopState.alwaysCode(stopAlways.build());
        // RECORDING_STOPPED candidates are registered in this order: exit on EXIT_ON_STOP, error
        // on OPEN_CAMERA_ERROR, super slow motion, timelapse, mode change on the VIDEO_RESTART use
        // case, restart on the VIDEO_RESTART flag (handed to transitionWithEvent), idle, stream
        // request, review, and close on CLOSE_ON_STOP.
        CameraTransitionBuilder stopToExit = CameraTransition.builder();
        stopToExit.event(Trigger.Event.RECORDING_STOPPED);
        stopToExit.to(Main.EXIT_KEY);
        stopToExit.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "EXIT_ON_STOP", true, false));
        CameraListRunnableBuilder stopToExitBefore = new CameraListRunnableBuilder();
        stopToExitBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        // Leaving for Main.EXIT_KEY clears the whole VIDEO bundle, so EXIT_ON_STOP and the other
        // flags do not remain afterwards.
        stopToExitBefore.add(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        stopToExit.doBefore(stopToExitBefore.build());
        stopState.transition(stopToExit.build());
        CameraTransitionBuilder stopToError = CameraTransition.builder();
        stopToError.event(Trigger.Event.RECORDING_STOPPED);
        stopToError.to(ErrorState.ERROR_KEY);
        stopToError.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "OPEN_CAMERA_ERROR", true, false));
        CameraListRunnableBuilder stopToErrorBefore = new CameraListRunnableBuilder();
        stopToErrorBefore.add(new SceneLockRunnable(20));
        // The error branch resets only OPEN_CAMERA_ERROR rather than clearing the bundle, and it
        // also releases the tone-state lock with RoiLockUnlockRunnable(false, 0).
        stopToErrorBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "OPEN_CAMERA_ERROR", false));
        stopToErrorBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        stopToErrorBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToError.doBefore(stopToErrorBefore.build());
        stopState.transition(stopToError.build());
        CameraTransitionBuilder stopToSlowMotion = CameraTransition.builder();
        stopToSlowMotion.event(Trigger.Event.RECORDING_STOPPED);
        // The slow-motion and timelapse branches each need CLOSE_ON_STOP false plus their own
        // ClosedGuardRunnable, 14 or 15. Both reset RECORDING_ERROR and run
        // RoiLockUnlockRunnable(false, 0).
        List stopSlowMotionGuards = TransitionHelpersKt.toStateList(stopToSlowMotion, VIDEO_SUPER_SLOW_MOTION_POSTPROCESS);
        stopSlowMotionGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopSlowMotionGuards.add(new SingleShotStates.ClosedGuardRunnable(14));
        stopToSlowMotion.guard(new GuardedTransitionListRunnable(stopSlowMotionGuards));
        CameraListRunnableBuilder stopToSlowMotionBefore = new CameraListRunnableBuilder();
        stopToSlowMotionBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", false));
        stopToSlowMotionBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToSlowMotion.doBefore(stopToSlowMotionBefore.build());
        stopState.transition(stopToSlowMotion.build());
        CameraTransitionBuilder stopToTimelapse = CameraTransition.builder();
        stopToTimelapse.event(Trigger.Event.RECORDING_STOPPED);
        List stopTimelapseGuards = TransitionHelpersKt.toStateList(stopToTimelapse, VIDEO_TIMELAPSE_POSTPROCESS_VIDEO);
        stopTimelapseGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopTimelapseGuards.add(new SingleShotStates.ClosedGuardRunnable(15));
        stopToTimelapse.guard(new GuardedTransitionListRunnable(stopTimelapseGuards));
        CameraListRunnableBuilder stopToTimelapseBefore = new CameraListRunnableBuilder();
        stopToTimelapseBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", false));
        stopToTimelapseBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToTimelapse.doBefore(stopToTimelapseBefore.build());
        stopState.transition(stopToTimelapse.build());
        CameraTransitionBuilder stopToModeChange = CameraTransition.builder();
        stopToModeChange.event(Trigger.Event.RECORDING_STOPPED);
        stopToModeChange.to(CameraModeSwitch.MODE_CHANGE_KEY);
        CameraListRunnableBuilder stopToModeChangeBefore = new CameraListRunnableBuilder();
        stopToModeChangeBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        stopToModeChangeBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToModeChange.doBefore(stopToModeChangeBefore.build());
        // Lib3AGuardRunnable with a one-element UseCase array holding VIDEO_RESTART selects this
        // mode-change branch. Unlike the VIDEO_RESTART-flag branch that follows, it also runs
        // RoiLockUnlockRunnable(false, 0).
        stopToModeChange.guard(new Lib3AGuardRunnable(new UseCase[]{UseCase.VIDEO_RESTART}, 8));
        stopState.transition(stopToModeChange.build());
        CameraTransitionBuilder stopRestart = CameraTransition.builder();
        stopRestart.event(Trigger.Event.RECORDING_STOPPED);
        stopRestart.to(CameraModeSwitch.MODE_CHANGE_KEY);
        CameraListRunnableBuilder stopRestartBefore = new CameraListRunnableBuilder();
        stopRestartBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        stopRestart.doBefore(stopRestartBefore.build());
        stopRestart.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true, false));
        // The idle branch is the builder transitionWithEvent returns from the restart transition.
        // It needs CLOSE_ON_STOP false, DragEnableGuardRunnable(22, false) and
        // DragEnableGuardRunnable(11, true), and it stores VIDEO_DATA_CLEAR as EVENT_TRIGGER in
        // the SESSION bundle; idle's always list contains TriggerPendingEventRunnable and idle
        // defines a VIDEO_DATA_CLEAR transition.
        CameraTransitionBuilder stopToIdle = TransitionHelpersKt.transitionWithEvent(stopState, stopRestart.build(),
                Trigger.Event.RECORDING_STOPPED, VIDEO_IDLE_KEY);
        List stopIdleGuards = new ArrayList<>();
        stopIdleGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopIdleGuards.add(new Zoom.DragEnableGuardRunnable(22, false));
        stopIdleGuards.add(new Zoom.DragEnableGuardRunnable(11, true));
        stopToIdle.guard(new GuardedTransitionListRunnable(stopIdleGuards));
        CameraListRunnableBuilder stopToIdleBefore = new CameraListRunnableBuilder();
        stopToIdleBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", false));
        stopToIdleBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToIdleBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION, "EVENT_TRIGGER",
                Trigger.Event.VIDEO_DATA_CLEAR, 1));
        stopToIdle.doBefore(stopToIdleBefore.build());
        stopState.transition(stopToIdle.build());
        // The stream-request branch differs from the idle branch only in
        // DragEnableGuardRunnable(11, false), so guard 11 decides whether requests are rebuilt
        // before returning to idle. The RECORDING_ERROR branches and the review result split the
        // same way.
        CameraTransitionBuilder stopToStreamRequest = CameraTransition.builder();
        stopToStreamRequest.event(Trigger.Event.RECORDING_STOPPED);
        List stopStreamRequestGuards = TransitionHelpersKt.toStateList(stopToStreamRequest,
                VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        stopStreamRequestGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopStreamRequestGuards.add(new Zoom.DragEnableGuardRunnable(22, false));
        stopStreamRequestGuards.add(new Zoom.DragEnableGuardRunnable(11, false));
        stopToStreamRequest.guard(new GuardedTransitionListRunnable(stopStreamRequestGuards));
        CameraListRunnableBuilder stopToStreamRequestBefore = new CameraListRunnableBuilder();
        stopToStreamRequestBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", false));
        stopToStreamRequestBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToStreamRequest.doBefore(stopToStreamRequestBefore.build());
        stopState.transition(stopToStreamRequest.build());
        // Review needs CLOSE_ON_STOP false and DragEnableGuardRunnable(22, true). That guard also
        // selects capturing's FINISH_APP variant of CLOSE_APP.
        CameraTransitionBuilder stopToReview = CameraTransition.builder();
        stopToReview.event(Trigger.Event.RECORDING_STOPPED);
        List stopReviewGuards = TransitionHelpersKt.toStateList(stopToReview, VIDEO_REVIEW_KEY);
        stopReviewGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopReviewGuards.add(new Zoom.DragEnableGuardRunnable(22, true));
        stopToReview.guard(new GuardedTransitionListRunnable(stopReviewGuards));
        CameraListRunnableBuilder stopToReviewBefore = new CameraListRunnableBuilder();
        stopToReviewBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", false));
        stopToReviewBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopToReview.doBefore(stopToReviewBefore.build());
        stopState.transition(stopToReview.build());
        // Registered last for RECORDING_STOPPED: with CLOSE_ON_STOP=true the machine goes to
        // Main.CLOSE_KEY and clears the VIDEO bundle.
        CameraTransitionBuilder stopToClose = CameraTransition.builder();
        stopToClose.event(Trigger.Event.RECORDING_STOPPED);
        stopToClose.to(Main.CLOSE_KEY);
        stopToClose.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        CameraListRunnableBuilder stopToCloseBefore = new CameraListRunnableBuilder();
        stopToCloseBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        stopToCloseBefore.add(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        stopToClose.doBefore(stopToCloseBefore.build());
        stopState.transition(stopToClose.build());
        // CAMERA_DISCONNECTED and CLOSE_APP while stopping have no to() call. They only store
        // CLOSE_ON_STOP=true, plus SceneLockRunnable(17) or the activity focus, so the close or
        // exit branch is chosen when RECORDING_STOPPED or RECORDING_ERROR arrives.
        CameraTransitionBuilder stopDisconnected = CameraTransition.builder();
        stopDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        CameraListRunnableBuilder stopDisconnectedBefore = new CameraListRunnableBuilder();
        stopDisconnectedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        stopDisconnectedBefore.add(new SceneLockRunnable(17));
        stopDisconnected.doBefore(stopDisconnectedBefore.build());
        stopState.transition(stopDisconnected.build());
        // RECORDING_ERROR mirrors the stopped branches. The VIDEO_RESTART flag restarts via
        // MODE_CHANGE_KEY, and a helper-returned builder and a plain one split idle from stream
        // request on guard 11 with RECORDING_ERROR kept true. CLOSE_ON_STOP leads to Main.EXIT_KEY
        // here rather than Main.CLOSE_KEY.
        CameraTransitionBuilder stopErrorRestart = CameraTransition.builder();
        stopErrorRestart.event(Trigger.Event.RECORDING_ERROR);
        stopErrorRestart.to(CameraModeSwitch.MODE_CHANGE_KEY);
        CameraListRunnableBuilder stopErrorRestartBefore = new CameraListRunnableBuilder();
        stopErrorRestartBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        stopErrorRestartBefore.add(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        stopErrorRestart.doBefore(stopErrorRestartBefore.build());
        stopErrorRestart.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true, false));
        CameraTransitionBuilder stopErrorToIdle = TransitionHelpersKt.transitionWithEvent(stopState, stopErrorRestart.build(),
                Trigger.Event.RECORDING_ERROR, VIDEO_IDLE_KEY);
        List stopErrorIdleGuards = new ArrayList<>();
        stopErrorIdleGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopErrorIdleGuards.add(new Zoom.DragEnableGuardRunnable(11, true));
        stopErrorToIdle.guard(new GuardedTransitionListRunnable(stopErrorIdleGuards));
        CameraListRunnableBuilder stopErrorToIdleBefore = new CameraListRunnableBuilder();
        stopErrorToIdleBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true));
        stopErrorToIdleBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopErrorToIdle.doBefore(stopErrorToIdleBefore.build());
        stopState.transition(stopErrorToIdle.build());
        CameraTransitionBuilder stopErrorToStreamRequest = CameraTransition.builder();
        stopErrorToStreamRequest.event(Trigger.Event.RECORDING_ERROR);
        stopErrorToStreamRequest.to(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        List stopErrorStreamRequestGuards = new ArrayList<>();
        stopErrorStreamRequestGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        stopErrorStreamRequestGuards.add(new Zoom.DragEnableGuardRunnable(11, false));
        stopErrorToStreamRequest.guard(new GuardedTransitionListRunnable(stopErrorStreamRequestGuards));
        CameraListRunnableBuilder stopErrorToStreamRequestBefore = new CameraListRunnableBuilder();
        stopErrorToStreamRequestBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true));
        stopErrorToStreamRequestBefore.add(new RoiLockUnlockRunnable(false, 0));
        stopErrorToStreamRequest.doBefore(stopErrorToStreamRequestBefore.build());
        stopState.transition(stopErrorToStreamRequest.build());
        CameraTransitionBuilder stopErrorToExit = CameraTransition.builder();
        stopErrorToExit.event(Trigger.Event.RECORDING_ERROR);
        stopErrorToExit.to(Main.EXIT_KEY);
        stopErrorToExit.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        stopErrorToExit.doBefore(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        stopState.transition(stopErrorToExit.build());
        CameraTransitionBuilder stopCloseApp = CameraTransition.builder();
        stopCloseApp.event(Trigger.Event.CLOSE_APP);
        CameraListRunnableBuilder stopCloseAppBefore = new CameraListRunnableBuilder();
        stopCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        stopCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        stopCloseApp.doBefore(stopCloseAppBefore.build());
        stopState.transition(stopCloseApp.build());
        changeEvent.addState(stopState.build());

        // Configure the streaming request after stopping video
        CameraStateBuilder streamRequestState = CameraState.builder();
        streamRequestState.state(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        streamRequestState.parent(parent);
        // Entry runs CameraListRunnable(1, ALL_PREVIEW_REQUESTS), and the always code rebuilds the
        // mode's requests with CameraModeSwitch.ModeCreateCaptureRequests.
        streamRequestState.entryCode(new CameraListRunnable(1, RequestBuilders.ALL_PREVIEW_REQUESTS));
        streamRequestState.alwaysCode(new CameraModeSwitch.ModeCreateCaptureRequests());
        CameraTransitionBuilder streamRequestToUnlockFocus = CameraTransition.builder();
        streamRequestToUnlockFocus.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        // This AF_LOCKED check mirrors the AF_UNLOCKED check that sent wait-for-memory to lock
        // focus, so focus locked for a recording is unlocked here before the repeating request is
        // set. Otherwise the unguarded transition below goes straight to set repeating.
        List unlockFocusGuards = TransitionHelpersKt.toStateList(streamRequestToUnlockFocus, VIDEO_UNLOCK_FOCUS_KEY);
        unlockFocusGuards.add(new IsTouchExpComUp(22, true));
        unlockFocusGuards.add(new Lib3AGuardRunnable(RoiLockGuardRunnable.Type.AF_LOCKED, 9));
        streamRequestToUnlockFocus.guard(new GuardedTransitionListRunnable(unlockFocusGuards));
        streamRequestState.transition(streamRequestToUnlockFocus.build());
        CameraTransitionBuilder streamRequestToRepeating = CameraTransition.builder();
        streamRequestToRepeating.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        streamRequestToRepeating.to(VIDEO_SET_REPEATING_KEY);
        streamRequestState.transition(streamRequestToRepeating.build());
        // Closing while requests are rebuilt goes straight to Main.CLOSE_KEY and clears the VIDEO
        // bundle instead of setting CLOSE_ON_STOP.
        CameraTransitionBuilder streamRequestCloseApp = CameraTransition.builder();
        streamRequestCloseApp.event(Trigger.Event.CLOSE_APP);
        streamRequestCloseApp.to(Main.CLOSE_KEY);
        CameraListRunnableBuilder streamRequestCloseAppBefore = new CameraListRunnableBuilder();
        streamRequestCloseAppBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        streamRequestCloseAppBefore.add(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        streamRequestCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        streamRequestCloseApp.doBefore(streamRequestCloseAppBefore.build());
        streamRequestState.transition(streamRequestCloseApp.build());
        changeEvent.addState(streamRequestState.build());

        // Setup repeating request
        CameraStateBuilder repeatingState = CameraState.builder();
        repeatingState.state(VIDEO_SET_REPEATING_KEY);
        repeatingState.parent(parent);
        // After SET_REPEATING_COMPLETE the order is: Main.CLOSE_KEY on CLOSE_ON_STOP, clearing
        // session data and bundle; VIDEO_STOP_CAPTURE_KEY under DragEnableGuardRunnable(11, true);
        // otherwise idle. The middle branch is how the VSTAB_STOP_DETECTION_ON route, which
        // rebuilt the stream request before stopping, reaches the recorder stop.
        repeatingState.alwaysCode(new SetRepeatingRequestRunnable());
        CameraTransitionBuilder repeatingToClose = CameraTransition.builder();
        repeatingToClose.event(Trigger.Event.SET_REPEATING_COMPLETE);
        repeatingToClose.to(Main.CLOSE_KEY);
        repeatingToClose.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        repeatingToClose.doBefore(new VideoStates.ClearVideoBundleRunnable());
        repeatingState.transition(repeatingToClose.build());
        CameraTransitionBuilder repeatingToStop = CameraTransition.builder();
        repeatingToStop.event(Trigger.Event.SET_REPEATING_COMPLETE);
        repeatingToStop.guard(new Zoom.DragEnableGuardRunnable(11, true));
        repeatingToStop.to(VIDEO_STOP_CAPTURE_KEY);
        repeatingState.transition(repeatingToStop.build());
        CameraTransitionBuilder repeatingToIdle = CameraTransition.builder();
        repeatingToIdle.event(Trigger.Event.SET_REPEATING_COMPLETE);
        repeatingToIdle.to(VIDEO_IDLE_KEY);
        repeatingToIdle.doBefore(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        repeatingState.transition(repeatingToIdle.build());
        CameraTransitionBuilder repeatingDisconnected = CameraTransition.builder();
        repeatingDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        repeatingDisconnected.doBefore(new SceneLockRunnable(17));
        repeatingDisconnected.to(Main.CLOSE_KEY);
        repeatingState.transition(repeatingDisconnected.build());
        // CLOSE_APP follows the close-state pattern. With CLOSE_ON_STOP already true it closes and
        // clears the video data; otherwise the untargeted variant below only stores CLOSE_ON_STOP
        // and activity focus.
        CameraTransitionBuilder repeatingCloseAppToClose = CameraTransition.builder();
        repeatingCloseAppToClose.event(Trigger.Event.CLOSE_APP);
        repeatingCloseAppToClose.to(Main.CLOSE_KEY);
        repeatingCloseAppToClose.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        repeatingCloseAppToClose.doBefore(new VideoStates.ClearVideoBundleRunnable());
        repeatingState.transition(repeatingCloseAppToClose.build());
        CameraTransitionBuilder repeatingCloseApp = CameraTransition.builder();
        repeatingCloseApp.event(Trigger.Event.CLOSE_APP);
        CameraListRunnableBuilder repeatingCloseAppBefore = new CameraListRunnableBuilder();
        repeatingCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        repeatingCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        repeatingCloseApp.doBefore(repeatingCloseAppBefore.build());
        repeatingState.transition(repeatingCloseApp.build());
        // INIT under ClosedGuardRunnable(15) is handed to transitionWithStoredBoolean with SESSION
        // OPEN_AFTER_CLOSE=true, and the returned builder becomes an ERROR transition to
        // Main.CLOSE_KEY.
        CameraTransitionBuilder repeatingInit = CameraTransition.builder();
        repeatingInit.event(Trigger.Event.INIT);
        repeatingInit.guard(new SingleShotStates.ClosedGuardRunnable(15));
        CameraTransitionBuilder repeatingError = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.SESSION, "OPEN_AFTER_CLOSE", true,
                repeatingInit, repeatingState);
        repeatingError.event(Trigger.Event.ERROR);
        repeatingError.to(Main.CLOSE_KEY);
        repeatingState.transition(repeatingError.build());
        changeEvent.addState(repeatingState.build());

        // Timelapse post processing
        CameraStateBuilder timelapseState = CameraState.builder();
        timelapseState.state(VIDEO_TIMELAPSE_POSTPROCESS_VIDEO);
        timelapseState.parent(parent);
        CameraTransitionBuilder timelapseCloseApp = CameraTransition.builder();
        timelapseCloseApp.event(Trigger.Event.CLOSE_APP);
        timelapseCloseApp.to(Main.CLOSE_KEY);
        CameraListRunnableBuilder timelapseCloseAppBefore = new CameraListRunnableBuilder();
        timelapseCloseAppBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        timelapseCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        timelapseCloseApp.doBefore(timelapseCloseAppBefore.build());
        timelapseState.transition(timelapseCloseApp.build());
        // Cancelling timelapse processing rebuilds the stream request. After the processing
        // activity is launched, the machine waits in VIDEO_TIMELAPSE_POSTPROCESS_LAUNCHED instead.
        CameraTransitionBuilder timelapseCancel = CameraTransition.builder();
        timelapseCancel.event(Trigger.Event.CAPTURE_CANCEL);
        timelapseCancel.to(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        timelapseState.transition(timelapseCancel.build());
        CameraTransitionBuilder timelapseActivityLaunched = CameraTransition.builder();
        timelapseActivityLaunched.event(Trigger.Event.ACTIVITY_LAUNCHED);
        timelapseActivityLaunched.to(VIDEO_TIMELAPSE_POSTPROCESS_LAUNCHED);
        timelapseActivityLaunched.doBefore(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        timelapseState.transition(timelapseActivityLaunched.build());
        changeEvent.addState(timelapseState.build());

        // Timelapse post processing activity launched
        CameraStateBuilder timelapseLaunchedState = CameraState.builder();
        timelapseLaunchedState.state(VIDEO_TIMELAPSE_POSTPROCESS_LAUNCHED);
        timelapseLaunchedState.parent(parent);
        CameraTransitionBuilder launchedCloseApp = CameraTransition.builder();
        launchedCloseApp.event(Trigger.Event.CLOSE_APP);
        launchedCloseApp.to(Main.CLOSE_KEY);
        CameraListRunnableBuilder launchedCloseAppBefore = new CameraListRunnableBuilder();
        launchedCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        // Closing from the launched state clears the session data and the VIDEO bundle through
        // ClearVideoBundleRunnable, after storing activity focus.
        launchedCloseAppBefore.add(new VideoStates.ClearVideoBundleRunnable());
        launchedCloseApp.doBefore(launchedCloseAppBefore.build());
        timelapseLaunchedState.transition(launchedCloseApp.build());
        CameraTransitionBuilder launchedStabilizeClosed = CameraTransition.builder();
        launchedStabilizeClosed.event(Trigger.Event.PHOTOS_STABILIZE_CLOSED);
        launchedStabilizeClosed.to(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        timelapseLaunchedState.transition(launchedStabilizeClosed.build());
        changeEvent.addState(timelapseLaunchedState.build());

        // Super slow motion post processing
        CameraStateBuilder slowMotionState = CameraState.builder();
        slowMotionState.state(VIDEO_SUPER_SLOW_MOTION_POSTPROCESS);
        slowMotionState.parent(parent);
        CameraTransitionBuilder slowMotionCloseApp = CameraTransition.builder();
        slowMotionCloseApp.event(Trigger.Event.CLOSE_APP);
        slowMotionCloseApp.to(Main.CLOSE_KEY);
        CameraListRunnableBuilder slowMotionCloseAppBefore = new CameraListRunnableBuilder();
        slowMotionCloseAppBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        slowMotionCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        slowMotionCloseApp.doBefore(slowMotionCloseAppBefore.build());
        slowMotionState.transition(slowMotionCloseApp.build());
        // SLOW_MOTION_READY is given no target, guard or runnable here.
        CameraTransitionBuilder slowMotionReady = CameraTransition.builder();
        slowMotionReady.event(Trigger.Event.SLOW_MOTION_READY);
        slowMotionState.transition(slowMotionReady.build());
        CameraTransitionBuilder slowMotionCancel = CameraTransition.builder();
        slowMotionCancel.event(Trigger.Event.CAPTURE_CANCEL);
        slowMotionCancel.to(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        slowMotionState.transition(slowMotionCancel.build());
        changeEvent.addState(slowMotionState.build());

        // Configuring before stopping video
        CameraStateBuilder beforeStopState = CameraState.builder();
        beforeStopState.state(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        beforeStopState.parent(parent);
        CameraListRunnableBuilder beforeStopAlways = new CameraListRunnableBuilder();
        // The always code builds requests with QcfaStates.ShotCreateCaptureRequests(3), runs two
        // Zoom runnables and starts the VIDEO_COMPLETION KPI. The state then waits for a VSTAB
        // stop-detection event.
        beforeStopAlways.add(new QcfaStates.ShotCreateCaptureRequests(3));
        beforeStopAlways.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA4) null));
        beforeStopAlways.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA6) null));
        beforeStopAlways.add(new StartKPIRunnable(CameraKpi.KPI.VIDEO_COMPLETION, 0));
        beforeStopState.alwaysCode(beforeStopAlways.build());
        CameraTransitionBuilder beforeStopDetectionOn = CameraTransition.builder();
        // With detection on, the stream request is rebuilt first, and the recorder is stopped
        // later from the set-repeating state under DragEnableGuardRunnable(11, true). With
        // detection off, the recorder stops at once.
        beforeStopDetectionOn.event(Trigger.Event.VSTAB_STOP_DETECTION_ON);
        beforeStopDetectionOn.to(VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        beforeStopState.transition(beforeStopDetectionOn.build());
        CameraTransitionBuilder beforeStopDetectionOff = CameraTransition.builder();
        beforeStopDetectionOff.event(Trigger.Event.VSTAB_STOP_DETECTION_OFF);
        beforeStopDetectionOff.to(VIDEO_STOP_CAPTURE_KEY);
        beforeStopState.transition(beforeStopDetectionOff.build());
        changeEvent.addState(beforeStopState.build());

        // Pausing the recorder
        CameraStateBuilder pausingState = CameraState.builder();
        pausingState.state(VIDEO_PAUSING_KEY);
        pausingState.parent(parent);
        // RecorderPauseRunnable(true) pauses the recorder. RECORDING_PAUSED goes to
        // MODE_CHANGE_KEY when a same-facing switch stored KNIFE_SWITCH_AFTER_PAUSING, clearing
        // that key, and otherwise to paused.
        pausingState.alwaysCode(new RecorderPauseRunnable(true));
        CameraTransitionBuilder pausingKnifeSwitch = CameraTransition.builder();
        pausingKnifeSwitch.event(Trigger.Event.RECORDING_PAUSED);
        pausingKnifeSwitch.to(CameraModeSwitch.MODE_CHANGE_KEY);
        pausingKnifeSwitch.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", true, false));
        pausingKnifeSwitch.doBefore(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", 1));
        pausingState.transition(pausingKnifeSwitch.build());
        CameraTransitionBuilder pausingPaused = CameraTransition.builder();
        pausingPaused.event(Trigger.Event.RECORDING_PAUSED);
        pausingPaused.to(VIDEO_PAUSED_KEY);
        // RoiLockUnlockRunnable(24, false) on pausing is undone by RoiLockUnlockRunnable(24, true)
        // when the resuming state receives RECORDING_RESUMED.
        pausingPaused.doBefore(new RoiLockUnlockRunnable(24, false));
        pausingState.transition(pausingPaused.build());
        // ERROR and CAMERA_DISCONNECTED while pausing stop the recording. The disconnect also
        // stores CLOSE_ON_STOP, so stopping ends at Main.CLOSE_KEY.
        CameraTransitionBuilder pausingError = CameraTransition.builder();
        pausingError.event(Trigger.Event.ERROR);
        pausingError.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausingState.transition(pausingError.build());
        CameraTransitionBuilder pausingDisconnected = CameraTransition.builder();
        pausingDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        pausingDisconnected.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder pausingDisconnectedBefore = new CameraListRunnableBuilder();
        pausingDisconnectedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        pausingDisconnectedBefore.add(new SceneLockRunnable(17));
        pausingDisconnected.doBefore(pausingDisconnectedBefore.build());
        pausingState.transition(pausingDisconnected.build());
        changeEvent.addState(pausingState.build());

        // Video paused
        CameraStateBuilder pausedState = CameraState.builder();
        pausedState.state(VIDEO_PAUSED_KEY);
        pausedState.parent(parent);
        CameraListRunnableBuilder pausedAlways = new CameraListRunnableBuilder();
        pausedAlways.add(new TriggerPendingEventRunnable());
        // The same pending-trigger run and classId 0 rotation refresh as in capturing, without the
        // KPI start or the VIDEO_RECORDING write.
        pausedAlways.add(new VideoStates.UpdateRequestsOnRotationRunnable(null));
        pausedState.alwaysCode(pausedAlways.build());
        // A same-facing switch from paused goes directly to MODE_CHANGE_KEY, storing
        // VIDEO_PAUSED_KEY as HISTORY_STATE in the VIDEO bundle.
        CameraTransitionBuilder pausedSameFacing = CameraTransition.builder();
        pausedSameFacing.event(Trigger.Event.SAME_FACING_SWITCH);
        pausedSameFacing.to(CameraModeSwitch.MODE_CHANGE_KEY);
        pausedSameFacing.guard(new SingleShotStates.ClosedGuardRunnable(8));
        CameraListRunnableBuilder pausedSameFacingBefore = new CameraListRunnableBuilder();
        pausedSameFacingBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        pausedSameFacingBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        pausedSameFacingBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.VIDEO, "HISTORY_STATE",
                VIDEO_PAUSED_KEY.toString(), 0));
        pausedSameFacing.doBefore(pausedSameFacingBefore.build());
        pausedState.transition(pausedSameFacing.build());
        // Paused handles VIDEO_CAPTURE, RECORDER_STOPPED and BACK_KEY as stops without the guards
        // capturing puts on them. KEY keeps KeyGuardRunnable(5).
        CameraTransitionBuilder pausedVideoCapture = CameraTransition.builder();
        pausedVideoCapture.event(Trigger.Event.VIDEO_CAPTURE);
        pausedVideoCapture.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedState.transition(pausedVideoCapture.build());
        CameraTransitionBuilder pausedRecorderStopped = CameraTransition.builder();
        pausedRecorderStopped.event(Trigger.Event.RECORDER_STOPPED);
        pausedRecorderStopped.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedState.transition(pausedRecorderStopped.build());
        CameraTransitionBuilder pausedBackKey = CameraTransition.builder();
        pausedBackKey.event(Trigger.Event.BACK_KEY);
        pausedBackKey.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedState.transition(pausedBackKey.build());
        CameraTransitionBuilder pausedKey = CameraTransition.builder();
        pausedKey.event(Trigger.Event.KEY);
        pausedKey.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedKey.guard(new KeyGuardRunnable(5));
        pausedState.transition(pausedKey.build());
        // The mic refresh runs in doAfter here, whereas capturing runs the same runnable in
        // doBefore.
        CameraTransitionBuilder pausedHeadsetPlug = CameraTransition.builder();
        pausedHeadsetPlug.event(Trigger.Event.HEADSET_PLUG);
        pausedHeadsetPlug.to(VIDEO_PAUSED_KEY);
        pausedHeadsetPlug.doAfter(new VideoStates.VideoExtMicPlugMicSettingRunnable(true));
        pausedState.transition(pausedHeadsetPlug.build());
        // VIDEO_PAUSE acts as a toggle: from capturing it leads to pausing, and from paused it
        // leads to resuming.
        CameraTransitionBuilder pausedResume = CameraTransition.builder();
        pausedResume.event(Trigger.Event.VIDEO_PAUSE);
        pausedResume.to(VIDEO_RESUMING_KEY);
        pausedState.transition(pausedResume.build());
        CameraTransitionBuilder pausedCloseApp = CameraTransition.builder();
        pausedCloseApp.event(Trigger.Event.CLOSE_APP);
        pausedCloseApp.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder pausedCloseAppBefore = new CameraListRunnableBuilder();
        pausedCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        pausedCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        pausedCloseApp.doBefore(pausedCloseAppBefore.build());
        pausedState.transition(pausedCloseApp.build());
        CameraTransitionBuilder pausedDisconnected = CameraTransition.builder();
        pausedDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        pausedDisconnected.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder pausedDisconnectedBefore = new CameraListRunnableBuilder();
        pausedDisconnectedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        pausedDisconnectedBefore.add(new SceneLockRunnable(17));
        pausedDisconnected.doBefore(pausedDisconnectedBefore.build());
        pausedState.transition(pausedDisconnected.build());
        CameraTransitionBuilder pausedStylusShutter = CameraTransition.builder();
        pausedStylusShutter.guard(new Lib3AGuardRunnable(Trigger.TriggerType.STYLUS, 6));
        pausedStylusShutter.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        pausedStylusShutter.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedState.transition(pausedStylusShutter.build());
        // The snapshot transitions mirror capturing: ClosedGuardRunnable(18) leads to copy
        // preview. Snapshot request configuration follows unguarded here, while capturing guards
        // it with ClosedGuardRunnable(17).
        CameraTransitionBuilder pausedShutterCopyPreview = CameraTransition.builder();
        pausedShutterCopyPreview.guard(new SingleShotStates.ClosedGuardRunnable(18));
        pausedShutterCopyPreview.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        pausedShutterCopyPreview.to(VIDEO_SNAP_COPY_PREVIEW_KEY);
        pausedState.transition(pausedShutterCopyPreview.build());
        CameraTransitionBuilder pausedShutterSnapshot = CameraTransition.builder();
        pausedShutterSnapshot.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        pausedShutterSnapshot.to(VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY);
        pausedState.transition(pausedShutterSnapshot.build());
        CameraTransitionBuilder pausedSingleTap = CameraTransition.builder();
        pausedSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        pausedSingleTap.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedSingleTap.guard(new TapShotGuardRunnable(1));
        pausedState.transition(pausedSingleTap.build());
        CameraTransitionBuilder pausedCliTap = CameraTransition.builder();
        pausedCliTap.event(Trigger.Event.SINGLE_TAP_UP_CLI_DISPLAY);
        pausedCliTap.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedCliTap.guard(new Zoom.DragEnableGuardRunnable(15, true));
        pausedState.transition(pausedCliTap.build());
        CameraTransitionBuilder pausedStorageChanged = CameraTransition.builder();
        pausedStorageChanged.event(Trigger.Event.STORAGE_CHANGED);
        pausedStorageChanged.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        CameraListRunnableBuilder pausedStorageChangedBefore = new CameraListRunnableBuilder();
        pausedStorageChangedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        pausedStorageChangedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RESTART", true));
        pausedStorageChanged.doBefore(pausedStorageChangedBefore.build());
        // STORAGE_CHANGED, VIDEO_THERMAL_UPDATE and ORIENTATION_CHANGE are chained through
        // transitionWithEvent. The last stores VIDEO_PAUSED_KEY as HISTORY_STATE in the HISTORY
        // bundle before the orientation state moves to HistoryState.HISTORY_KEY.
        CameraTransitionBuilder pausedThermalUpdate = TransitionHelpersKt.transitionWithEvent(pausedState, pausedStorageChanged.build(),
                Trigger.Event.VIDEO_THERMAL_UPDATE, VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        pausedThermalUpdate.guard(new SingleShotStates.ClosedGuardRunnable(23));
        pausedThermalUpdate.doBefore(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        pausedThermalUpdate.doAfter(new SceneLockRunnable((SceneLockRunnable.ThermalStopToastToken) null));
        CameraTransitionBuilder pausedOrientation = TransitionHelpersKt.transitionWithEvent(pausedState, pausedThermalUpdate.build(),
                Trigger.Event.ORIENTATION_CHANGE, VIDEO_SET_ORIENTATION_KEY);
        pausedOrientation.guard(new SingleShotStates.ClosedGuardRunnable(16));
        pausedOrientation.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_PAUSED_KEY.toString(), 0));
        pausedState.transition(pausedOrientation.build());
        pausedState.transitions(RoiStates.getEntryTransitions(VIDEO_PAUSED_KEY));
        pausedState.transition(ExposureStates.getEntryTransition(VIDEO_PAUSED_KEY));
        pausedState.transitions(Zoom.getEntryTransitions(VIDEO_PAUSED_KEY));
        pausedState.transitions(ControlPanelStates.getControlPanelTransitions(VIDEO_PAUSED_KEY));
        pausedState.transitions(AutoFocusTrackingStates.getEntryTransitions(VIDEO_PAUSED_KEY));
        changeEvent.addState(pausedState.build());

        // Resuming the recorder
        CameraStateBuilder resumingState = CameraState.builder();
        resumingState.state(VIDEO_RESUMING_KEY);
        resumingState.parent(parent);
        // RecorderPauseRunnable(false) resumes the recorder. The KNIFE_SWITCH_BEFORE_RESUMING
        // variant is registered first and clears that key; the plain variant re-applies the lock
        // with RoiLockUnlockRunnable(24, true).
        resumingState.alwaysCode(new RecorderPauseRunnable(false));
        CameraTransitionBuilder resumingKnifeSwitch = CameraTransition.builder();
        resumingKnifeSwitch.event(Trigger.Event.RECORDING_RESUMED);
        resumingKnifeSwitch.to(VIDEO_CAPTURING_KEY);
        resumingKnifeSwitch.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_BEFORE_RESUMING", true, false));
        resumingKnifeSwitch.doBefore(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_BEFORE_RESUMING", 1));
        resumingState.transition(resumingKnifeSwitch.build());
        CameraTransitionBuilder resumingResumed = CameraTransition.builder();
        resumingResumed.event(Trigger.Event.RECORDING_RESUMED);
        resumingResumed.to(VIDEO_CAPTURING_KEY);
        resumingResumed.doBefore(new RoiLockUnlockRunnable(24, true));
        resumingState.transition(resumingResumed.build());
        CameraTransitionBuilder resumingError = CameraTransition.builder();
        resumingError.event(Trigger.Event.ERROR);
        resumingError.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        resumingState.transition(resumingError.build());
        // A disconnect while resuming stores CLOSE_ON_STOP and runs SceneLockRunnable(17) before
        // stopping, the same as the pausing state.
        CameraTransitionBuilder resumingDisconnected = CameraTransition.builder();
        resumingDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        resumingDisconnected.to(VIDEO_CONFIGURE_BEFORE_STOP_KEY);
        CameraListRunnableBuilder resumingDisconnectedBefore = new CameraListRunnableBuilder();
        resumingDisconnectedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        resumingDisconnectedBefore.add(new SceneLockRunnable(17));
        resumingDisconnected.doBefore(resumingDisconnectedBefore.build());
        resumingState.transition(resumingDisconnected.build());
        changeEvent.addState(resumingState.build());

        // Snapshot parent state
        CameraStateBuilder snapshotStateBuilder = CameraState.builder();
        snapshotStateBuilder.state(VIDEO_SNAPSHOT_KEY);
        snapshotStateBuilder.parent(parent);
        // The snapshot parent is built and added before its children, because they take the
        // CameraState object itself as parent rather than a key.
        CameraState snapshotState = snapshotStateBuilder.build();
        changeEvent.addState(snapshotState);

        // Copies the preview for the snapshot
        CameraStateBuilder copyPreviewState = CameraState.builder();
        copyPreviewState.state(VIDEO_SNAP_COPY_PREVIEW_KEY);
        copyPreviewState.parent(snapshotState);
        CameraTransitionBuilder copyPreviewToCapturing = CameraTransition.builder();
        // VIDEO_PAUSED in the VIDEO bundle decides whether a finished snapshot returns to
        // capturing or to paused. The capture state below repeats the same pair of guards.
        copyPreviewToCapturing.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", false, false));
        copyPreviewToCapturing.event(Trigger.Event.CAPTURE_COMPLETE);
        copyPreviewToCapturing.to(VIDEO_CAPTURING_KEY);
        copyPreviewState.transition(copyPreviewToCapturing.build());
        CameraTransitionBuilder copyPreviewToPaused = CameraTransition.builder();
        copyPreviewToPaused.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", true, false));
        copyPreviewToPaused.event(Trigger.Event.CAPTURE_COMPLETE);
        copyPreviewToPaused.to(VIDEO_PAUSED_KEY);
        copyPreviewState.transition(copyPreviewToPaused.build());
        changeEvent.addState(copyPreviewState.build());

        // Configuring capture request for snapshots
        CameraStateBuilder snapConfigureState = CameraState.builder();
        snapConfigureState.state(VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY);
        snapConfigureState.parent(snapshotState);
        // ConfigureVideoCaptureRequestRunnable(1) uses ShotType.VIDEO_SNAPSHOT and registers an
        // ImageCaptureRecord whose SEQ_ID it stores in the VIDEO bundle.
        snapConfigureState.alwaysCode(new VideoStates.ConfigureVideoCaptureRequestRunnable(1));
        CameraTransitionBuilder snapConfigureRequestComplete = CameraTransition.builder();
        snapConfigureRequestComplete.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        snapConfigureRequestComplete.to(VIDEO_SNAP_CAPTURE_KEY);
        snapConfigureState.transition(snapConfigureRequestComplete.build());
        changeEvent.addState(snapConfigureState.build());

        // Capture for snapshot request
        CameraStateBuilder snapCaptureState = CameraState.builder();
        snapCaptureState.state(VIDEO_SNAP_CAPTURE_KEY);
        snapCaptureState.parent(snapshotState);
        // VideoSnapshotCaptureRequestRunnable sends CAPTURE_COMPLETE itself when the buffer is
        // lost or the capture fails, so those outcomes reach the transitions below in the same way
        // as a completion. The exit code runs a Zoom runnable whichever transition leaves.
        snapCaptureState.alwaysCode(new VideoStates.VideoSnapshotCaptureRequestRunnable());
        snapCaptureState.exitCode(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA21) null));
        CameraTransitionBuilder snapCaptureToCapturing = CameraTransition.builder();
        snapCaptureToCapturing.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", false, false));
        snapCaptureToCapturing.event(Trigger.Event.CAPTURE_COMPLETE);
        snapCaptureToCapturing.to(VIDEO_CAPTURING_KEY);
        snapCaptureState.transition(snapCaptureToCapturing.build());
        CameraTransitionBuilder snapCaptureToPaused = CameraTransition.builder();
        snapCaptureToPaused.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", true, false));
        snapCaptureToPaused.event(Trigger.Event.CAPTURE_COMPLETE);
        snapCaptureToPaused.to(VIDEO_PAUSED_KEY);
        snapCaptureState.transition(snapCaptureToPaused.build());
        // The ERROR transitions mirror CAPTURE_COMPLETE: VIDEO_PAUSED chooses between returning
        // to capturing and returning to paused.
        CameraTransitionBuilder snapCaptureErrorToCapturing = CameraTransition.builder();
        snapCaptureErrorToCapturing.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", false, false));
        snapCaptureErrorToCapturing.event(Trigger.Event.ERROR);
        snapCaptureErrorToCapturing.to(VIDEO_CAPTURING_KEY);
        snapCaptureState.transition(snapCaptureErrorToCapturing.build());
        CameraTransitionBuilder snapCaptureErrorToPaused = CameraTransition.builder();
        snapCaptureErrorToPaused.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_PAUSED", true, false));
        snapCaptureErrorToPaused.event(Trigger.Event.ERROR);
        snapCaptureErrorToPaused.to(VIDEO_PAUSED_KEY);
        snapCaptureState.transition(snapCaptureErrorToPaused.build());
        changeEvent.addState(snapCaptureState.build());

        // Video review after recording completion
        CameraStateBuilder reviewState = CameraState.builder();
        reviewState.state(VIDEO_REVIEW_KEY);
        reviewState.parent(parent);
        // REVIEW_PLAY and REVIEW_ACCEPT both store REVIEW_ACCEPT and SHOULD_EXIT as true. Play
        // also stores REVIEW_PLAY in the SESSION bundle.
        CameraTransitionBuilder reviewPlay = CameraTransition.builder();
        reviewPlay.event(Trigger.Event.REVIEW_PLAY);
        reviewPlay.to(VIDEO_REVIEW_RESULT_KEY);
        CameraListRunnableBuilder reviewPlayBefore = new CameraListRunnableBuilder();
        reviewPlayBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "REVIEW_PLAY", true));
        reviewPlayBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "SHOULD_EXIT", true));
        reviewPlayBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true));
        reviewPlay.doBefore(reviewPlayBefore.build());
        reviewState.transition(reviewPlay.build());
        CameraTransitionBuilder reviewAccept = CameraTransition.builder();
        reviewAccept.event(Trigger.Event.REVIEW_ACCEPT);
        reviewAccept.to(VIDEO_REVIEW_RESULT_KEY);
        CameraListRunnableBuilder reviewAcceptBefore = new CameraListRunnableBuilder();
        reviewAcceptBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true));
        reviewAcceptBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "SHOULD_EXIT", true));
        reviewAccept.doBefore(reviewAcceptBefore.build());
        reviewState.transition(reviewAccept.build());
        // Cancel and the back key have no doBefore of their own. Each builder is handed to
        // transitionWithStoredBoolean with REVIEW_ACCEPT=false, and each call returns the next
        // builder.
        CameraTransitionBuilder reviewCancel = CameraTransition.builder();
        reviewCancel.event(Trigger.Event.REVIEW_CANCEL);
        reviewCancel.to(VIDEO_REVIEW_RESULT_KEY);
        CameraTransitionBuilder reviewBackKey = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", false,
                reviewCancel, reviewState);
        reviewBackKey.event(Trigger.Event.BACK_KEY);
        reviewBackKey.to(VIDEO_REVIEW_RESULT_KEY);
        CameraTransitionBuilder reviewTimeout = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", false,
                reviewBackKey, reviewState);
        // An inactivity timeout counts as acceptance: REVIEW_ACCEPT and SHOULD_EXIT are stored
        // true. CLOSE_APP, chained from it through transitionWithEvent, does the same and also
        // stores activity focus.
        reviewTimeout.event(Trigger.Event.INACTIVE_TIMEOUT);
        reviewTimeout.to(VIDEO_REVIEW_RESULT_KEY);
        CameraListRunnableBuilder reviewTimeoutBefore = new CameraListRunnableBuilder();
        reviewTimeoutBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true));
        reviewTimeoutBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "SHOULD_EXIT", true));
        reviewTimeout.doBefore(reviewTimeoutBefore.build());
        CameraTransitionBuilder reviewCloseApp = TransitionHelpersKt.transitionWithEvent(reviewState, reviewTimeout.build(),
                Trigger.Event.CLOSE_APP, VIDEO_REVIEW_RESULT_KEY);
        CameraListRunnableBuilder reviewCloseAppBefore = new CameraListRunnableBuilder();
        reviewCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true));
        reviewCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "SHOULD_EXIT", true));
        reviewCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        reviewCloseApp.doBefore(reviewCloseAppBefore.build());
        reviewState.transition(reviewCloseApp.build());
        // TONE_FINISHED completes the review as accepted only when FINISH_APP was stored by
        // capturing's guarded CLOSE_APP variant.
        CameraTransitionBuilder reviewToneFinished = CameraTransition.builder();
        reviewToneFinished.event(Trigger.Event.TONE_FINISHED);
        reviewToneFinished.to(VIDEO_REVIEW_RESULT_KEY);
        reviewToneFinished.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "FINISH_APP", true, false));
        CameraListRunnableBuilder reviewToneFinishedBefore = new CameraListRunnableBuilder();
        reviewToneFinishedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true));
        reviewToneFinishedBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION, "SHOULD_EXIT", true));
        reviewToneFinishedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        reviewToneFinished.doBefore(reviewToneFinishedBefore.build());
        reviewState.transition(reviewToneFinished.build());
        changeEvent.addState(reviewState.build());

        // Result of the video review
        CameraStateBuilder reviewResultState = CameraState.builder();
        reviewResultState.state(VIDEO_REVIEW_RESULT_KEY);
        reviewResultState.parent(parent);
        // The always code runs the ReviewResultToken SceneLockRunnable. REVIEW_COMPLETE then exits
        // when REVIEW_ACCEPT is true, and otherwise splits between idle and stream request on
        // DragEnableGuardRunnable(11).
        reviewResultState.alwaysCode(new SceneLockRunnable((SceneLockRunnable.ReviewResultToken) null));
        CameraTransitionBuilder reviewResultExit = CameraTransition.builder();
        reviewResultExit.event(Trigger.Event.REVIEW_COMPLETE);
        reviewResultExit.to(VIDEO_REVIEW_EXIT_KEY);
        // These REVIEW_ACCEPT guards pass true as the fourth argument, unlike the other
        // BooleanBundleGuardRunnable uses in this class.
        reviewResultExit.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", true, true));
        // Accepting clears the session data and the VIDEO bundle before the exit state, so the
        // recording's flags are gone there.
        reviewResultExit.doBefore(new VideoStates.ClearVideoBundleRunnable());
        CameraTransitionBuilder reviewResultToIdle = TransitionHelpersKt.transitionWithEvent(reviewResultState, reviewResultExit.build(),
                Trigger.Event.REVIEW_COMPLETE, VIDEO_IDLE_KEY);
        List reviewResultIdleGuards = new ArrayList<>();
        reviewResultIdleGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", false, true));
        reviewResultIdleGuards.add(new Zoom.DragEnableGuardRunnable(11, true));
        reviewResultToIdle.guard(new GuardedTransitionListRunnable(reviewResultIdleGuards));
        CameraTransitionBuilder reviewResultToStreamRequest = TransitionHelpersKt.transitionWithEvent(reviewResultState, reviewResultToIdle.build(),
                Trigger.Event.REVIEW_COMPLETE, VIDEO_STOP_CONFIGURE_STREAM_REQUEST_KEY);
        List reviewResultStreamRequestGuards = new ArrayList<>();
        reviewResultStreamRequestGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "REVIEW_ACCEPT", false, true));
        reviewResultStreamRequestGuards.add(new Zoom.DragEnableGuardRunnable(11, false));
        reviewResultToStreamRequest.guard(new GuardedTransitionListRunnable(reviewResultStreamRequestGuards));
        reviewResultState.transition(reviewResultToStreamRequest.build());
        changeEvent.addState(reviewResultState.build());

        // Exiting after the review
        CameraStateBuilder reviewExitState = CameraState.builder();
        reviewExitState.state(VIDEO_REVIEW_EXIT_KEY);
        reviewExitState.parent(parent);
        // The review exit state gets no code or transitions of its own here.
        changeEvent.addState(reviewExitState.build());

        // Orientation change while recording
        CameraStateBuilder orientationState = CameraState.builder();
        orientationState.state(VIDEO_SET_ORIENTATION_KEY);
        orientationState.parent(parent);
        // ZoomJumpRunnable(7) runs in the always code. SET_REPEATING_COMPLETE leads to
        // HistoryState.HISTORY_KEY; the transitions into this state store the origin key as
        // HISTORY_STATE in the HISTORY bundle.
        orientationState.alwaysCode(new ZoomJumpRunnable(7));
        CameraTransitionBuilder orientationRepeatingComplete = CameraTransition.builder();
        orientationRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        orientationRepeatingComplete.to(HistoryState.HISTORY_KEY);
        orientationState.transition(orientationRepeatingComplete.build());
        changeEvent.addState(orientationState.build());

        // Lock focus before recording
        CameraStateBuilder lockFocusState = CameraState.builder();
        lockFocusState.state(VIDEO_LOCK_FOCUS_KEY);
        lockFocusState.parent(parent);
        // RoiLockRunnable(8, true) requests the lock. On LOCK_COMPLETE the machine moves to the
        // history state and runs RoiLockUnlockRunnable(13, true) afterwards. The unlock state
        // below has the same shape with false.
        lockFocusState.alwaysCode(new RoiLockRunnable(8, true));
        CameraTransitionBuilder lockFocusComplete = CameraTransition.builder();
        lockFocusComplete.event(Trigger.Event.LOCK_COMPLETE);
        lockFocusComplete.to(HistoryState.HISTORY_KEY);
        lockFocusComplete.doAfter(new RoiLockUnlockRunnable(13, true));
        lockFocusState.transition(lockFocusComplete.build());
        // VIDEO_CAPTURE during the lock can still stop through configure-before-stop when the
        // super slow motion guards in this shared transition pass.
        lockFocusState.transition(getSuperSlowMotionStopCaptureTransition());
        changeEvent.addState(lockFocusState.build());

        // Unlock focus after recording
        CameraStateBuilder unlockFocusState = CameraState.builder();
        unlockFocusState.state(VIDEO_UNLOCK_FOCUS_KEY);
        unlockFocusState.parent(parent);
        unlockFocusState.alwaysCode(new RoiLockRunnable(8, false));
        CameraTransitionBuilder unlockFocusComplete = CameraTransition.builder();
        unlockFocusComplete.event(Trigger.Event.LOCK_COMPLETE);
        unlockFocusComplete.to(VIDEO_SET_REPEATING_KEY);
        unlockFocusComplete.doAfter(new RoiLockUnlockRunnable(13, false));
        unlockFocusState.transition(unlockFocusComplete.build());
        unlockFocusState.transition(getSuperSlowMotionStopCaptureTransition());
        changeEvent.addState(unlockFocusState.build());

        // Timer started. Waiting for auto-capture
        CameraStateBuilder timerState = CameraState.builder();
        timerState.state(VIDEO_TIMER_KEY);
        timerState.parent(parent);
        // The timer locks settings in the same way as wait-for-memory. BACK_KEY returns to idle,
        // whose entry code unlocks them again.
        timerState.alwaysCode(getSettingsLockRunnableList(true));
        CameraTransitionBuilder timerComplete = CameraTransition.builder();
        timerComplete.event(Trigger.Event.TIMER_COMPLETE);
        timerComplete.to(VIDEO_WAIT_FOR_MEMORY_KEY);
        timerState.transition(timerComplete.build());
        CameraTransitionBuilder timerBackKey = CameraTransition.builder();
        timerBackKey.event(Trigger.Event.BACK_KEY);
        timerBackKey.to(VIDEO_IDLE_KEY);
        timerBackKey.doBefore(new RoiLockUnlockRunnable(null));
        timerState.transition(timerBackKey.build());
        CameraTransitionBuilder timerCloseApp = CameraTransition.builder();
        timerCloseApp.event(Trigger.Event.CLOSE_APP);
        timerCloseApp.to(Main.CLOSE_KEY);
        CameraListRunnableBuilder timerCloseAppBefore = new CameraListRunnableBuilder();
        timerCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        timerCloseApp.doBefore(timerCloseAppBefore.build());
        timerState.transition(timerCloseApp.build());
        changeEvent.addState(timerState.build());

        // DV tutorial
        CameraStateBuilder tutorialState = CameraState.builder();
        tutorialState.state(VIDEO_DV_TUTORIAL_KEY);
        tutorialState.parent(parent);
        // The control-panel transitions are built with VIDEO_IDLE_KEY here, not with the tutorial
        // key.
        tutorialState.transitions(ControlPanelStates.getControlPanelTransitions(VIDEO_IDLE_KEY));
        CameraTransitionBuilder tutorialFinishToTimer = CameraTransition.builder();
        // TUTORIAL_FINISH goes to the DV timer when VIDEO_DV_AUTO_RECORD is true, with the target
        // supplied by transitionTo, and to idle when it is false.
        tutorialFinishToTimer.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(SettingsManager.VIDEO_DV_AUTO_RECORD, true));
        tutorialFinishToTimer.event(Trigger.Event.TUTORIAL_FINISH);
        CameraTransitionBuilder tutorialFinishToIdle = TransitionHelpersKt.transitionTo(tutorialFinishToTimer, VIDEO_DV_TIMER_KEY, tutorialState);
        tutorialFinishToIdle.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(SettingsManager.VIDEO_DV_AUTO_RECORD, false));
        tutorialFinishToIdle.event(Trigger.Event.TUTORIAL_FINISH);
        tutorialFinishToIdle.to(VIDEO_IDLE_KEY);
        tutorialState.transition(tutorialFinishToIdle.build());
        CameraTransitionBuilder tutorialSkip = CameraTransition.builder();
        tutorialSkip.event(Trigger.Event.TUTORIAL_SKIP);
        tutorialSkip.to(VIDEO_IDLE_KEY);
        tutorialState.transition(tutorialSkip.build());
        CameraTransitionBuilder tutorialDvExit = CameraTransition.builder();
        tutorialDvExit.event(Trigger.Event.DV_EXIT);
        tutorialDvExit.to(VIDEO_IDLE_KEY);
        // DV_EXIT splits on IsTouchExpComUp(9). True returns to idle; false changes mode with mode
        // focus stored and the mode-switch KPIs started. The DV timer repeats this pair.
        tutorialDvExit.guard(new IsTouchExpComUp(9, true));
        tutorialState.transition(tutorialDvExit.build());
        CameraTransitionBuilder tutorialDvExitModeChange = CameraTransition.builder();
        tutorialDvExitModeChange.event(Trigger.Event.DV_EXIT);
        tutorialDvExitModeChange.to(CameraModeSwitch.MODE_CHANGE_KEY);
        tutorialDvExitModeChange.guard(new IsTouchExpComUp(9, false));
        CameraListRunnableBuilder tutorialDvExitModeChangeBefore = new CameraListRunnableBuilder();
        tutorialDvExitModeChangeBefore.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        tutorialDvExitModeChangeBefore.add(new StartKPIRunnable(8));
        tutorialDvExitModeChangeBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        tutorialDvExitModeChangeBefore.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        tutorialDvExitModeChange.doBefore(tutorialDvExitModeChangeBefore.build());
        tutorialState.transition(tutorialDvExitModeChange.build());
        changeEvent.addState(tutorialState.build());

        // DV timer
        CameraStateBuilder dvTimerState = CameraState.builder();
        dvTimerState.state(VIDEO_DV_TIMER_KEY);
        dvTimerState.parent(parent);
        CameraTransitionBuilder dvTimerVideoCapture = CameraTransition.builder();
        dvTimerVideoCapture.event(Trigger.Event.VIDEO_CAPTURE);
        // In the DV timer, VIDEO_CAPTURE starts recording through wait-for-memory with focus
        // stored, like idle's capture triggers.
        dvTimerVideoCapture.to(VIDEO_WAIT_FOR_MEMORY_KEY);
        dvTimerVideoCapture.doBefore(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2));
        dvTimerState.transition(dvTimerVideoCapture.build());
        CameraTransitionBuilder dvTimerDvExit = CameraTransition.builder();
        dvTimerDvExit.event(Trigger.Event.DV_EXIT);
        dvTimerDvExit.to(VIDEO_IDLE_KEY);
        dvTimerDvExit.guard(new IsTouchExpComUp(9, true));
        dvTimerState.transition(dvTimerDvExit.build());
        CameraTransitionBuilder dvTimerDvExitModeChange = CameraTransition.builder();
        dvTimerDvExitModeChange.event(Trigger.Event.DV_EXIT);
        dvTimerDvExitModeChange.to(CameraModeSwitch.MODE_CHANGE_KEY);
        dvTimerDvExitModeChange.guard(new IsTouchExpComUp(9, false));
        CameraListRunnableBuilder dvTimerDvExitModeChangeBefore = new CameraListRunnableBuilder();
        dvTimerDvExitModeChangeBefore.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        dvTimerDvExitModeChangeBefore.add(new StartKPIRunnable(8));
        dvTimerDvExitModeChangeBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        dvTimerDvExitModeChangeBefore.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        dvTimerDvExitModeChange.doBefore(dvTimerDvExitModeChangeBefore.build());
        dvTimerState.transition(dvTimerDvExitModeChange.build());
        changeEvent.addState(dvTimerState.build());

        // Codec video prepare
        CameraStateBuilder codecPrepareState = CameraState.builder();
        codecPrepareState.state(CODEC_VIDEO_PREPARE_KEY);
        codecPrepareState.parent(parent);
        // CodecVideoPrepareRunnable only checks storage, requests audio focus and mutes
        // notifications, and sends no trigger itself. The state then waits for RECORDING_PREPARED,
        // RECORDER_STOPPED or RECORDING_ERROR.
        codecPrepareState.alwaysCode(new VideoStates.CodecVideoPrepareRunnable());
        CameraTransitionBuilder codecPreparePrepared = CameraTransition.builder();
        codecPreparePrepared.event(Trigger.Event.RECORDING_PREPARED);
        codecPreparePrepared.to(CODEC_VIDEO_RECORDING_KEY);
        codecPrepareState.transition(codecPreparePrepared.build());
        CameraTransitionBuilder codecPrepareRecorderStopped = CameraTransition.builder();
        codecPrepareRecorderStopped.event(Trigger.Event.RECORDER_STOPPED);
        codecPrepareRecorderStopped.to(CODEC_VIDEO_STOP_KEY);
        codecPrepareState.transition(codecPrepareRecorderStopped.build());
        CameraTransitionBuilder codecPrepareRecordingError = CameraTransition.builder();
        codecPrepareRecordingError.event(Trigger.Event.RECORDING_ERROR);
        codecPrepareRecordingError.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true));
        codecPrepareRecordingError.to(CODEC_VIDEO_STOP_KEY);
        codecPrepareState.transition(codecPrepareRecordingError.build());
        changeEvent.addState(codecPrepareState.build());

        // Codec video recording
        CameraStateBuilder codecRecordingState = CameraState.builder();
        codecRecordingState.state(CODEC_VIDEO_RECORDING_KEY);
        codecRecordingState.parent(parent);
        // Codec recording does in its entry code what the conventional path spreads over
        // wait-for-memory and capturing: it locks settings, clears ENABLE_VSTAB_STOP_DETECTION,
        // sets VIDEO_RECORDING, stores the key as HISTORY_STATE and starts the recording KPI.
        CameraListRunnableBuilder codecRecordingEntry = new CameraListRunnableBuilder();
        codecRecordingEntry.add(getSettingsLockRunnableList(true));
        codecRecordingEntry.add(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "ENABLE_VSTAB_STOP_DETECTION", 1));
        codecRecordingEntry.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true));
        codecRecordingEntry.add(new StoreStringBundleRunnable(FsmContext.BundleType.VIDEO, "HISTORY_STATE",
                CODEC_VIDEO_RECORDING_KEY.toString(), 0));
        codecRecordingEntry.add(new StartKPIRunnable(Boolean.TRUE, 5));
        codecRecordingState.entryCode(codecRecordingEntry.build());
        codecRecordingState.alwaysCode(new TriggerPendingEventRunnable());
        // In codec recording, VIDEO_CAPTURE, RECORDER_STOPPED, SINGLE_TAP_UP and KEY all stop
        // directly at CODEC_VIDEO_STOP_KEY, with no configure-before-stop step.
        CameraTransitionBuilder codecRecordingVideoCapture = CameraTransition.builder();
        codecRecordingVideoCapture.event(Trigger.Event.VIDEO_CAPTURE);
        codecRecordingVideoCapture.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingState.transition(codecRecordingVideoCapture.build());
        CameraTransitionBuilder codecRecordingRecorderStopped = CameraTransition.builder();
        codecRecordingRecorderStopped.event(Trigger.Event.RECORDER_STOPPED);
        codecRecordingRecorderStopped.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingState.transition(codecRecordingRecorderStopped.build());
        CameraTransitionBuilder codecRecordingPause = CameraTransition.builder();
        codecRecordingPause.event(Trigger.Event.VIDEO_PAUSE);
        codecRecordingPause.to(CODEC_VIDEO_PAUSING_KEY);
        codecRecordingState.transition(codecRecordingPause.build());
        CameraTransitionBuilder codecRecordingSingleTap = CameraTransition.builder();
        codecRecordingSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        codecRecordingSingleTap.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingSingleTap.guard(new TapShotGuardRunnable(1));
        codecRecordingState.transition(codecRecordingSingleTap.build());
        CameraTransitionBuilder codecRecordingClosedSingleTap = CameraTransition.builder();
        codecRecordingClosedSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        codecRecordingClosedSingleTap.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingClosedSingleTap.guard(new SingleShotStates.ClosedGuardRunnable(6));
        codecRecordingState.transition(codecRecordingClosedSingleTap.build());
        // A same-facing switch pauses first with KNIFE_SWITCH_AFTER_PAUSING stored, as in
        // capturing, but the HISTORY_STATE key is not written here.
        CameraTransitionBuilder codecRecordingSameFacing = CameraTransition.builder();
        codecRecordingSameFacing.event(Trigger.Event.SAME_FACING_SWITCH);
        codecRecordingSameFacing.to(CODEC_VIDEO_PAUSING_KEY);
        codecRecordingSameFacing.guard(new SingleShotStates.ClosedGuardRunnable(8));
        CameraListRunnableBuilder codecRecordingSameFacingBefore = new CameraListRunnableBuilder();
        codecRecordingSameFacingBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        codecRecordingSameFacingBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        codecRecordingSameFacingBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", true));
        codecRecordingSameFacing.doBefore(codecRecordingSameFacingBefore.build());
        // The same-facing transition goes into transitionWithEvent for RECORDING_ERROR. That
        // builder stores CLOSE_ON_STOP=false afterwards and then feeds transitionWithStoredBoolean
        // with RECORDING_ERROR=true, which yields the KEY builder.
        CameraTransitionBuilder codecRecordingRecordingError = TransitionHelpersKt.transitionWithEvent(codecRecordingState,
                codecRecordingSameFacing.build(), Trigger.Event.RECORDING_ERROR, CODEC_VIDEO_STOP_KEY);
        codecRecordingRecordingError.doAfter(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false));
        CameraTransitionBuilder codecRecordingKey = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true,
                codecRecordingRecordingError, codecRecordingState);
        codecRecordingKey.event(Trigger.Event.KEY);
        codecRecordingKey.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingKey.guard(new KeyGuardRunnable(5));
        codecRecordingState.transition(codecRecordingKey.build());
        CameraTransitionBuilder codecRecordingMemoryNotAvailable = CameraTransition.builder();
        codecRecordingMemoryNotAvailable.event(Trigger.Event.MEMORY_NOT_AVAILABLE);
        codecRecordingMemoryNotAvailable.to(CODEC_VIDEO_STOP_KEY);
        // MEMORY_NOT_AVAILABLE is handed to transitionWithStoredBoolean with
        // VIDEO_START_FAILURE=true, and the returned builder becomes the BACK_KEY stop.
        CameraTransitionBuilder codecRecordingBackKey = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "VIDEO_START_FAILURE", true,
                codecRecordingMemoryNotAvailable, codecRecordingState);
        codecRecordingBackKey.event(Trigger.Event.BACK_KEY);
        codecRecordingBackKey.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingState.transition(codecRecordingBackKey.build());
        CameraTransitionBuilder codecRecordingCloseApp = CameraTransition.builder();
        codecRecordingCloseApp.event(Trigger.Event.CLOSE_APP);
        codecRecordingCloseApp.to(CODEC_VIDEO_STOP_KEY);
        CameraListRunnableBuilder codecRecordingCloseAppBefore = new CameraListRunnableBuilder();
        codecRecordingCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        codecRecordingCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        codecRecordingCloseApp.doBefore(codecRecordingCloseAppBefore.build());
        codecRecordingState.transition(codecRecordingCloseApp.build());
        CameraTransitionBuilder codecRecordingError = CameraTransition.builder();
        codecRecordingError.event(Trigger.Event.ERROR);
        codecRecordingError.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingError.guard(new SingleShotStates.ClosedGuardRunnable(7));
        // The ERROR transition feeds transitionWithStoredBoolean with OPEN_CAMERA_ERROR=true. The
        // returned builder becomes HEADSET_PLUG, which has no target and fireChangeEvent(false)
        // and refreshes the mic setting before it completes.
        CameraTransitionBuilder codecRecordingHeadsetPlug = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "OPEN_CAMERA_ERROR", true,
                codecRecordingError, codecRecordingState);
        codecRecordingHeadsetPlug.event(Trigger.Event.HEADSET_PLUG);
        codecRecordingHeadsetPlug.fireChangeEvent(false);
        codecRecordingHeadsetPlug.doBefore(new VideoStates.VideoExtMicPlugMicSettingRunnable(true));
        codecRecordingState.transition(codecRecordingHeadsetPlug.build());
        CameraTransitionBuilder codecRecordingMaxDuration = CameraTransition.builder();
        codecRecordingMaxDuration.event(Trigger.Event.VIDEO_REACH_MAX_DURATION);
        codecRecordingMaxDuration.to(CODEC_VIDEO_STOP_KEY);
        codecRecordingMaxDuration.doBefore(new SceneLockRunnable((SceneLockRunnable.MaxDurationToastToken) null));
        codecRecordingState.transition(codecRecordingMaxDuration.build());
        // Unlike capturing, the codec states attach SingleShotStates and SpotColorState entry
        // transitions and no AutoFocusTrackingStates ones.
        codecRecordingState.transitions(SingleShotStates.getEntryTransitions(CODEC_VIDEO_RECORDING_KEY));
        codecRecordingState.transitions(RoiStates.getEntryTransitions(CODEC_VIDEO_RECORDING_KEY));
        codecRecordingState.transition(ExposureStates.getEntryTransition(CODEC_VIDEO_RECORDING_KEY));
        codecRecordingState.transitions(Zoom.getEntryTransitions(CODEC_VIDEO_RECORDING_KEY));
        codecRecordingState.transitions(ControlPanelStates.getControlPanelTransitions(CODEC_VIDEO_RECORDING_KEY));
        codecRecordingState.transition(SpotColorState.getEntryTransition(CODEC_VIDEO_RECORDING_KEY));
        changeEvent.addState(codecRecordingState.build());

        // Codec video stop
        CameraStateBuilder codecStopState = CameraState.builder();
        codecStopState.state(CODEC_VIDEO_STOP_KEY);
        codecStopState.parent(parent);
        CameraListRunnableBuilder codecStopAlways = new CameraListRunnableBuilder();
        // The always code unlocks, clears VIDEO_RECORDING, runs a Zoom runnable and ends the
        // recording KPI. Unlike VIDEO_STOP_CAPTURE_KEY, it has no RecorderStopRunnable.
        codecStopAlways.add(new RoiLockUnlockRunnable(14, false));
        codecStopAlways.add(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", 1));
        codecStopAlways.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA0) null));
        codecStopAlways.add(new StartKPIRunnable(Boolean.FALSE, 5));
        codecStopState.alwaysCode(codecStopAlways.build());
        // codecStopToIdle is built first but added after the close and error transitions, so the
        // RECORDING_STOPPED order is close, error, idle.
        CameraTransitionBuilder codecStopToIdle = CameraTransition.builder();
        codecStopToIdle.event(Trigger.Event.RECORDING_STOPPED);
        codecStopToIdle.to(VIDEO_IDLE_KEY);
        codecStopToIdle.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", false, false));
        codecStopToIdle.doBefore(new RoiLockUnlockRunnable(false, 0));
        CameraTransitionBuilder codecStopToClose = CameraTransition.builder();
        codecStopToClose.event(Trigger.Event.RECORDING_STOPPED);
        codecStopToClose.to(Main.CLOSE_KEY);
        codecStopToClose.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        // Close and error clear the VIDEO bundle in doAfter, while the RECORDING_ERROR branches
        // below clear it in doBefore.
        codecStopToClose.doAfter(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        codecStopState.transition(codecStopToClose.build());
        CameraTransitionBuilder codecStopToError = CameraTransition.builder();
        codecStopToError.event(Trigger.Event.RECORDING_STOPPED);
        codecStopToError.to(ErrorState.ERROR_KEY);
        codecStopToError.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "OPEN_CAMERA_ERROR", true, false));
        CameraListRunnableBuilder codecStopToErrorAfter = new CameraListRunnableBuilder();
        codecStopToErrorAfter.add(new SceneLockRunnable(20));
        codecStopToErrorAfter.add(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        codecStopToError.doAfter(codecStopToErrorAfter.build());
        codecStopState.transition(codecStopToError.build());
        codecStopState.transition(codecStopToIdle.build());
        CameraTransitionBuilder codecStopRecordingErrorToExit = CameraTransition.builder();
        codecStopRecordingErrorToExit.event(Trigger.Event.RECORDING_ERROR);
        codecStopRecordingErrorToExit.to(Main.EXIT_KEY);
        codecStopRecordingErrorToExit.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true, false));
        codecStopRecordingErrorToExit.doBefore(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        codecStopState.transition(codecStopRecordingErrorToExit.build());
        CameraTransitionBuilder codecStopRecordingErrorToIdle = CameraTransition.builder();
        codecStopRecordingErrorToIdle.event(Trigger.Event.RECORDING_ERROR);
        codecStopRecordingErrorToIdle.to(VIDEO_IDLE_KEY);
        CameraListRunnableBuilder codecStopRecordingErrorToIdleBefore = new CameraListRunnableBuilder();
        // Unlike the conventional stop state, RECORDING_ERROR here clears the VIDEO bundle on the
        // way to idle instead of keeping RECORDING_ERROR true.
        codecStopRecordingErrorToIdleBefore.add(new ClearBundleRunnable(FsmContext.BundleType.VIDEO));
        codecStopRecordingErrorToIdleBefore.add(new RoiLockUnlockRunnable(false, 0));
        codecStopRecordingErrorToIdle.doBefore(codecStopRecordingErrorToIdleBefore.build());
        codecStopState.transition(codecStopRecordingErrorToIdle.build());
        CameraTransitionBuilder codecStopCloseApp = CameraTransition.builder();
        codecStopCloseApp.event(Trigger.Event.CLOSE_APP);
        CameraListRunnableBuilder codecStopCloseAppBefore = new CameraListRunnableBuilder();
        codecStopCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        codecStopCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        codecStopCloseApp.doBefore(codecStopCloseAppBefore.build());
        codecStopState.transition(codecStopCloseApp.build());
        changeEvent.addState(codecStopState.build());

        // Codec video pausing
        CameraStateBuilder codecPausingState = CameraState.builder();
        codecPausingState.state(CODEC_VIDEO_PAUSING_KEY);
        codecPausingState.parent(parent);
        // This state has no entry or always code. RECORDING_PAUSED is split by
        // KNIFE_SWITCH_AFTER_PAUSING as in the pausing state, with the flag cleared before the
        // mode change.
        CameraTransitionBuilder codecPausingKnifeSwitch = CameraTransition.builder();
        codecPausingKnifeSwitch.event(Trigger.Event.RECORDING_PAUSED);
        codecPausingKnifeSwitch.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", true, false));
        codecPausingKnifeSwitch.doBefore(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO, "KNIFE_SWITCH_AFTER_PAUSING", 1));
        codecPausingKnifeSwitch.to(CameraModeSwitch.MODE_CHANGE_KEY);
        codecPausingState.transition(codecPausingKnifeSwitch.build());
        CameraTransitionBuilder codecPausingPaused = CameraTransition.builder();
        codecPausingPaused.event(Trigger.Event.RECORDING_PAUSED);
        codecPausingPaused.doBefore(new RoiLockUnlockRunnable(24, false));
        codecPausingPaused.to(CODEC_VIDEO_PAUSED_KEY);
        codecPausingState.transition(codecPausingPaused.build());
        CameraTransitionBuilder codecPausingRecordingError = CameraTransition.builder();
        codecPausingRecordingError.event(Trigger.Event.RECORDING_ERROR);
        codecPausingRecordingError.to(CODEC_VIDEO_STOP_KEY);
        // RECORDING_ERROR is handed to transitionWithStoredBoolean with RECORDING_ERROR=true, and
        // the returned builder handles ERROR.
        CameraTransitionBuilder codecPausingError = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.VIDEO, "RECORDING_ERROR", true,
                codecPausingRecordingError, codecPausingState);
        codecPausingError.event(Trigger.Event.ERROR);
        codecPausingError.to(CODEC_VIDEO_STOP_KEY);
        codecPausingState.transition(codecPausingError.build());
        CameraTransitionBuilder codecPausingCloseApp = CameraTransition.builder();
        codecPausingCloseApp.event(Trigger.Event.CLOSE_APP);
        codecPausingCloseApp.to(CODEC_VIDEO_STOP_KEY);
        CameraListRunnableBuilder codecPausingCloseAppBefore = new CameraListRunnableBuilder();
        codecPausingCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        codecPausingCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        codecPausingCloseApp.doBefore(codecPausingCloseAppBefore.build());
        codecPausingState.transition(codecPausingCloseApp.build());
        changeEvent.addState(codecPausingState.build());

        // Codec video paused
        CameraStateBuilder codecPausedState = CameraState.builder();
        codecPausedState.state(CODEC_VIDEO_PAUSED_KEY);
        codecPausedState.parent(parent);
        CameraListRunnableBuilder codecPausedEntry = new CameraListRunnableBuilder();
        // Entry locks the settings again. VIDEO_PAUSE runs RoiLockUnlockRunnable(24, true) before
        // resuming, which undoes the (24, false) of the codec pausing transition.
        codecPausedEntry.add(getSettingsLockRunnableList(true));
        codecPausedState.entryCode(codecPausedEntry.build());
        codecPausedState.alwaysCode(new TriggerPendingEventRunnable());
        CameraTransitionBuilder codecPausedSameFacing = CameraTransition.builder();
        codecPausedSameFacing.event(Trigger.Event.SAME_FACING_SWITCH);
        codecPausedSameFacing.to(CameraModeSwitch.MODE_CHANGE_KEY);
        codecPausedSameFacing.guard(new SingleShotStates.ClosedGuardRunnable(8));
        CameraListRunnableBuilder codecPausedSameFacingBefore = new CameraListRunnableBuilder();
        codecPausedSameFacingBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        codecPausedSameFacingBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        codecPausedSameFacingBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.VIDEO, "HISTORY_STATE",
                CODEC_VIDEO_PAUSED_KEY.toString(), 0));
        codecPausedSameFacing.doBefore(codecPausedSameFacingBefore.build());
        codecPausedState.transition(codecPausedSameFacing.build());
        CameraTransitionBuilder codecPausedVideoCapture = CameraTransition.builder();
        codecPausedVideoCapture.event(Trigger.Event.VIDEO_CAPTURE);
        codecPausedVideoCapture.to(CODEC_VIDEO_STOP_KEY);
        codecPausedState.transition(codecPausedVideoCapture.build());
        CameraTransitionBuilder codecPausedRecorderStopped = CameraTransition.builder();
        codecPausedRecorderStopped.event(Trigger.Event.RECORDER_STOPPED);
        codecPausedRecorderStopped.to(CODEC_VIDEO_STOP_KEY);
        codecPausedState.transition(codecPausedRecorderStopped.build());
        CameraTransitionBuilder codecPausedSingleTap = CameraTransition.builder();
        codecPausedSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        codecPausedSingleTap.to(CODEC_VIDEO_STOP_KEY);
        codecPausedSingleTap.guard(new TapShotGuardRunnable(1));
        codecPausedState.transition(codecPausedSingleTap.build());
        CameraTransitionBuilder codecPausedBackKey = CameraTransition.builder();
        codecPausedBackKey.event(Trigger.Event.BACK_KEY);
        codecPausedBackKey.to(CODEC_VIDEO_STOP_KEY);
        codecPausedState.transition(codecPausedBackKey.build());
        CameraTransitionBuilder codecPausedKey = CameraTransition.builder();
        codecPausedKey.event(Trigger.Event.KEY);
        codecPausedKey.to(CODEC_VIDEO_STOP_KEY);
        codecPausedKey.guard(new KeyGuardRunnable(5));
        codecPausedState.transition(codecPausedKey.build());
        CameraTransitionBuilder codecPausedHeadsetPlug = CameraTransition.builder();
        codecPausedHeadsetPlug.event(Trigger.Event.HEADSET_PLUG);
        codecPausedHeadsetPlug.to(CODEC_VIDEO_PAUSED_KEY);
        codecPausedHeadsetPlug.doAfter(new VideoStates.VideoExtMicPlugMicSettingRunnable(true));
        codecPausedState.transition(codecPausedHeadsetPlug.build());
        CameraTransitionBuilder codecPausedResume = CameraTransition.builder();
        codecPausedResume.event(Trigger.Event.VIDEO_PAUSE);
        codecPausedResume.doBefore(new RoiLockUnlockRunnable(24, true));
        codecPausedResume.to(CODEC_VIDEO_RESUME_KEY);
        codecPausedState.transition(codecPausedResume.build());
        CameraTransitionBuilder codecPausedCloseApp = CameraTransition.builder();
        codecPausedCloseApp.event(Trigger.Event.CLOSE_APP);
        codecPausedCloseApp.to(CODEC_VIDEO_STOP_KEY);
        CameraListRunnableBuilder codecPausedCloseAppBefore = new CameraListRunnableBuilder();
        codecPausedCloseAppBefore.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true));
        codecPausedCloseAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        codecPausedCloseApp.doBefore(codecPausedCloseAppBefore.build());
        codecPausedState.transition(codecPausedCloseApp.build());
        CameraTransitionBuilder codecPausedSecondSingleTap = CameraTransition.builder();
        codecPausedSecondSingleTap.event(Trigger.Event.SINGLE_TAP_UP);
        codecPausedSecondSingleTap.to(CODEC_VIDEO_STOP_KEY);
        codecPausedSecondSingleTap.guard(new TapShotGuardRunnable(1));
        codecPausedState.transition(codecPausedSecondSingleTap.build());
        // A storage change stores focus but, unlike the conventional paused state, does not store
        // VIDEO_RESTART.
        CameraTransitionBuilder codecPausedStorageChanged = CameraTransition.builder();
        codecPausedStorageChanged.event(Trigger.Event.STORAGE_CHANGED);
        codecPausedStorageChanged.to(CODEC_VIDEO_STOP_KEY);
        codecPausedStorageChanged.guard(new SingleShotStates.ClosedGuardRunnable(22));
        codecPausedStorageChanged.doBefore(new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 3));
        codecPausedState.transition(codecPausedStorageChanged.build());
        CameraTransitionBuilder codecPausedThermalUpdate = CameraTransition.builder();
        codecPausedThermalUpdate.event(Trigger.Event.VIDEO_THERMAL_UPDATE);
        codecPausedThermalUpdate.to(CODEC_VIDEO_STOP_KEY);
        codecPausedThermalUpdate.guard(new SingleShotStates.ClosedGuardRunnable(23));
        codecPausedThermalUpdate.doBefore(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        codecPausedThermalUpdate.doAfter(new SceneLockRunnable((SceneLockRunnable.ThermalStopToastToken) null));
        codecPausedState.transition(codecPausedThermalUpdate.build());
        codecPausedState.transitions(SingleShotStates.getEntryTransitions(CODEC_VIDEO_PAUSED_KEY));
        codecPausedState.transitions(RoiStates.getEntryTransitions(CODEC_VIDEO_PAUSED_KEY));
        codecPausedState.transition(ExposureStates.getEntryTransition(CODEC_VIDEO_PAUSED_KEY));
        codecPausedState.transitions(Zoom.getEntryTransitions(CODEC_VIDEO_PAUSED_KEY));
        codecPausedState.transitions(ControlPanelStates.getControlPanelTransitions(CODEC_VIDEO_PAUSED_KEY));
        codecPausedState.transition(SpotColorState.getEntryTransition(CODEC_VIDEO_PAUSED_KEY));
        changeEvent.addState(codecPausedState.build());

        // Codec video resume
        CameraStateBuilder codecResumeState = CameraState.builder();
        codecResumeState.state(CODEC_VIDEO_RESUME_KEY);
        codecResumeState.parent(parent);
        // Only RECORDING_RESUMED and ERROR are handled. Resuming goes back to codec recording, and
        // an error stops.
        CameraTransitionBuilder codecResumeResumed = CameraTransition.builder();
        codecResumeResumed.event(Trigger.Event.RECORDING_RESUMED);
        codecResumeResumed.to(CODEC_VIDEO_RECORDING_KEY);
        codecResumeState.transition(codecResumeResumed.build());
        CameraTransitionBuilder codecResumeError = CameraTransition.builder();
        codecResumeError.event(Trigger.Event.ERROR);
        codecResumeError.to(CODEC_VIDEO_STOP_KEY);
        codecResumeState.transition(codecResumeError.build());
        changeEvent.addState(codecResumeState.build());
    }

    /**
     * Returns nine runnables that share the enable flag: eight RoiLockUnlockRunnable instances
     * with different numbers, and LockMicSettingRunnable in third place. The class calls it with
     * true in wait-for-memory, the timer, codec recording and codec paused, and with false on idle
     * entry.
     */
    public static CameraListRunnable getSettingsLockRunnableList(boolean enable) {
        CameraListRunnableBuilder runnables = new CameraListRunnableBuilder();
        runnables.add(new RoiLockUnlockRunnable(15, enable));
        runnables.add(new RoiLockUnlockRunnable(25, enable));
        runnables.add(new VideoStates.LockMicSettingRunnable(enable));
        runnables.add(new RoiLockUnlockRunnable(21, enable));
        runnables.add(new RoiLockUnlockRunnable(20, enable));
        runnables.add(new RoiLockUnlockRunnable(18, enable));
        runnables.add(new RoiLockUnlockRunnable(19, enable));
        runnables.add(new RoiLockUnlockRunnable(17, enable));
        runnables.add(new RoiLockUnlockRunnable(16, enable));
        return runnables.build();
    }

    /**
     * Builds a new transition on each call by writing the builder fields directly: VIDEO_CAPTURE
     * to configure-before-stop, guarded by ClosedGuardRunnable(14) and DragEnableGuardRunnable(18,
     * true) in one GuardedTransitionListRunnable. ClosedGuardRunnable(14) is also the guard of the
     * stop state's super slow motion branch. The lock and unlock focus states each call it, so
     * they get separate objects.
     */
    public static CameraTransition getSuperSlowMotionStopCaptureTransition() {
        CameraTransitionBuilder builder = new CameraTransitionBuilder();
        builder.mEvent = Trigger.Event.VIDEO_CAPTURE;
        builder.mEndState = VIDEO_CONFIGURE_BEFORE_STOP_KEY;
        List guards = new ArrayList<>();
        guards.add(new SingleShotStates.ClosedGuardRunnable(14));
        guards.add(new Zoom.DragEnableGuardRunnable(18, true));
        builder.mGuard = new GuardedTransitionListRunnable(guards);
        return new CameraTransition(builder);
    }

    /**
     * Adds the parent state first and then passes that same CameraState instance to the idle and
     * capture states as their parent.
     */
    @Override
    public final void configure(ChangeEvent changeEvent) {
        CameraState parentState = getParentState();
        changeEvent.addState(parentState);
        changeEvent.addState(getIdleState(parentState));
        configureCaptureStates(changeEvent, parentState);
    }

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.VIDEO;
    }

    /**
     * Builds idle by writing CameraStateBuilder fields directly. The entry code unlocks settings,
     * the always code runs scene, zoom, rotation and pending-trigger runnables, and the exit code
     * runs SceneLockRunnable(14). Transitions go straight into mTransitions, a LinkedHashSet, so
     * their insertion order is kept. addTransition and addTransitionToSet each take the set and
     * the previous transition or builder and return the next builder to fill in; the last builder
     * of each chain is added with transitions.add.
     */
    @Override
    public final CameraState getIdleState(CameraState parent) {
        CameraStateBuilder idleState = new CameraStateBuilder();
        idleState.mStateKey = VIDEO_IDLE_KEY;
        idleState.mParent = parent;
        CameraListRunnableBuilder idleEntry = new CameraListRunnableBuilder();
        // Entry runs the VideoAutoStartToken SceneLockRunnable and unlocks the settings locked
        // during recording.
        idleEntry.add(new SceneLockRunnable((SceneLockRunnable.VideoAutoStartToken) null));
        idleEntry.add(getSettingsLockRunnableList(false));
        idleState.mEntryCode = idleEntry.build();
        CameraListRunnableBuilder idleAlways = new CameraListRunnableBuilder();
        // The always list ends with TriggerPendingEventRunnable. The stop state's idle branch
        // stores VIDEO_DATA_CLEAR as SESSION EVENT_TRIGGER before arriving here.
        idleAlways.add(new SceneLockRunnable(13));
        idleAlways.add(new Zoom.SetZoomStartRunnable(16));
        idleAlways.add(new VideoStates.UpdateRequestsOnRotationRunnable(null));
        idleAlways.add(new TriggerPendingEventRunnable());
        idleState.mAlwaysRunCode = idleAlways.build();
        CameraListRunnableBuilder idleExit = new CameraListRunnableBuilder();
        idleExit.add(new SceneLockRunnable(14));
        idleState.mExitCode = idleExit.build();
        CameraTransitionBuilder dataClear = new CameraTransitionBuilder();
        // VIDEO_DATA_CLEAR has no target; it only runs a Zoom runnable in doBefore.
        dataClear.mEvent = Trigger.Event.VIDEO_DATA_CLEAR;
        dataClear.mDoBefore = new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null);
        CameraTransition dataClearTransition = new CameraTransition(dataClear);
        LinkedHashSet transitions = idleState.mTransitions;
        CameraTransitionBuilder storageChanged = TransitionHelpersKt.addTransition(transitions, dataClearTransition);
        storageChanged.mEvent = Trigger.Event.STORAGE_CHANGED;
        storageChanged.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        storageChanged.mGuard = new SingleShotStates.ClosedGuardRunnable(22);
        CameraListRunnableBuilder storageChangedBefore = new CameraListRunnableBuilder();
        storageChangedBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        storageChangedBefore.add(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        storageChanged.mDoBefore = storageChangedBefore.build();
        // CAMERA_SWITCH splits on SwitchGuardRunnable. True changes mode after a camera-switch KPI
        // and VideoStabilizationSetupRunnable(true, false). False goes to MODE_CANNOT_SWITCH_KEY
        // with VIDEO_IDLE_KEY stored as HISTORY_STATE.
        CameraTransitionBuilder cameraSwitch = TransitionHelpersKt.addTransitionToSet(storageChanged, transitions);
        cameraSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cameraSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        cameraSwitch.mGuard = new SwitchGuardRunnable(true);
        CameraListRunnableBuilder cameraSwitchBefore = new CameraListRunnableBuilder();
        cameraSwitchBefore.add(new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7));
        cameraSwitchBefore.add(new ControlPanelStates.VideoStabilizationSetupRunnable(true, false));
        cameraSwitch.mDoBefore = cameraSwitchBefore.build();
        CameraTransitionBuilder cannotSwitch = TransitionHelpersKt.addTransitionToSet(cameraSwitch, transitions);
        cannotSwitch.mEvent = Trigger.Event.CAMERA_SWITCH;
        cannotSwitch.mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY;
        cannotSwitch.mGuard = new SwitchGuardRunnable(false);
        cannotSwitch.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_IDLE_KEY.toString(), 0);
        CameraTransitionBuilder mediaControlSwitch = TransitionHelpersKt.addTransitionToSet(cannotSwitch, transitions);
        // The media-control switch uses the same SwitchGuardRunnable(true) check, but it starts
        // only the KPI and skips the stabilization setup.
        mediaControlSwitch.mEvent = Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA;
        mediaControlSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        mediaControlSwitch.mGuard = new SwitchGuardRunnable(true);
        mediaControlSwitch.mDoBefore = new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7);
        CameraTransitionBuilder switchPreviewEnd = TransitionHelpersKt.addTransitionToSet(mediaControlSwitch, transitions);
        switchPreviewEnd.mEvent = Trigger.Event.CAMERA_SWITCH_PREVIEW_END;
        switchPreviewEnd.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);
        // Under ClosedGuardRunnable(12), an orientation change only updates the recorder mirror;
        // UpdateRecorderMirrorRunnable(false) also reapplies the repeating request. The variant
        // under ClosedGuardRunnable(16), added later, goes to the orientation state.
        CameraTransitionBuilder orientationMirror = TransitionHelpersKt.addTransitionToSet(switchPreviewEnd, transitions);
        orientationMirror.mEvent = Trigger.Event.ORIENTATION_CHANGE;
        orientationMirror.mGuard = new SingleShotStates.ClosedGuardRunnable(12);
        orientationMirror.mDoBefore = new VideoStates.UpdateRecorderMirrorRunnable(false);
        transitions.add(new CameraTransition(orientationMirror));
        transitions.add(CameraModeSwitch.getEditSlider(VIDEO_IDLE_KEY));
        CameraTransitionBuilder settingsOpened = new CameraTransitionBuilder();
        settingsOpened.mEvent = Trigger.Event.SETTINGS_LIST_OPENED;
        settingsOpened.mEndState = SettingsStates.SETTINGS_OPEN_KEY;
        CameraListRunnableBuilder settingsOpenedBefore = new CameraListRunnableBuilder();
        settingsOpenedBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        settingsOpenedBefore.add(new StoreFocusRunnable(FsmContext.BundleType.SETTINGS, 2));
        // HISTORY_STATE is stored so the settings flow has the idle key recorded, alongside
        // settings focus and a Zoom runnable.
        settingsOpenedBefore.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_IDLE_KEY.toString(), 0));
        settingsOpened.mDoBefore = settingsOpenedBefore.build();
        transitions.add(new CameraTransition(settingsOpened));
        transitions.addAll(RoiStates.getEntryTransitions(VIDEO_IDLE_KEY));
        transitions.add(ExposureStates.getEntryTransition(VIDEO_IDLE_KEY));
        transitions.addAll(AutoFocusTrackingStates.getEntryTransitions(VIDEO_IDLE_KEY));
        transitions.addAll(ControlPanelStates.getControlPanelTransitions(VIDEO_IDLE_KEY));
        // Capture triggers come in pairs. SINGLE_TAP_UP goes to the timer when the
        // LongPressGuardRunnable SINGLE_TAP_TIMER check passes, and to wait-for-memory under
        // TapShotGuardRunnable(1). Each capture trigger stores StoreFocusRunnable(VIDEO, 2) first.
        CameraTransitionBuilder singleTapTimer = new CameraTransitionBuilder();
        singleTapTimer.mEvent = Trigger.Event.SINGLE_TAP_UP;
        singleTapTimer.mEndState = VIDEO_TIMER_KEY;
        singleTapTimer.mGuard = new LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_TIMER, 1);
        singleTapTimer.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder singleTapCapture = TransitionHelpersKt.addTransitionToSet(singleTapTimer, transitions);
        singleTapCapture.mEvent = Trigger.Event.SINGLE_TAP_UP;
        singleTapCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        singleTapCapture.mGuard = new TapShotGuardRunnable(1);
        singleTapCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder videoCapture = TransitionHelpersKt.addTransitionToSet(singleTapCapture, transitions);
        // VIDEO_CAPTURE and, below, VOICE_ASSISTANT_CAPTURE have no guard and no timer variant, so
        // they go directly to wait-for-memory.
        videoCapture.mEvent = Trigger.Event.VIDEO_CAPTURE;
        videoCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        videoCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder shutterTimer = TransitionHelpersKt.addTransitionToSet(videoCapture, transitions);
        // SHUTTER_BUTTON_CLICKED goes to the timer under ShutterButtonGuardRunnable(2) and
        // otherwise, unguarded, to wait-for-memory.
        shutterTimer.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterTimer.mEndState = VIDEO_TIMER_KEY;
        shutterTimer.mGuard = new ShutterButtonGuardRunnable(2);
        shutterTimer.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder shutterCapture = TransitionHelpersKt.addTransitionToSet(shutterTimer, transitions);
        shutterCapture.mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        shutterCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder voiceCapture = TransitionHelpersKt.addTransitionToSet(shutterCapture, transitions);
        voiceCapture.mEvent = Trigger.Event.VOICE_ASSISTANT_CAPTURE;
        voiceCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        voiceCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder keyTimer = TransitionHelpersKt.addTransitionToSet(voiceCapture, transitions);
        // KEY goes to the timer under KeyGuardRunnable(3) and to wait-for-memory under
        // KeyGuardRunnable(5). The capturing and paused states stop on KeyGuardRunnable(5).
        keyTimer.mEvent = Trigger.Event.KEY;
        keyTimer.mEndState = VIDEO_TIMER_KEY;
        keyTimer.mGuard = new KeyGuardRunnable(3);
        keyTimer.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder keyCapture = TransitionHelpersKt.addTransitionToSet(keyTimer, transitions);
        keyCapture.mEvent = Trigger.Event.KEY;
        keyCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        keyCapture.mGuard = new KeyGuardRunnable(5);
        keyCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder cliTapCapture = TransitionHelpersKt.addTransitionToSet(keyCapture, transitions);
        cliTapCapture.mEvent = Trigger.Event.SINGLE_TAP_UP_CLI_DISPLAY;
        cliTapCapture.mEndState = VIDEO_WAIT_FOR_MEMORY_KEY;
        cliTapCapture.mGuard = new Zoom.DragEnableGuardRunnable(15, true);
        cliTapCapture.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.VIDEO, 2);
        CameraTransitionBuilder modeInfo = TransitionHelpersKt.addTransitionToSet(cliTapCapture, transitions);
        modeInfo.mEvent = Trigger.Event.MODE_INFO_DIALOG;
        modeInfo.mEndState = FirstUseStates.HELP_MODE_INFO_KEY;
        // DV_POSTURE_CHANGE shows the tutorial while FIRST_TIME_USE_VIDEO_DV is true. When it is
        // false and VIDEO_DV_AUTO_RECORD is true, both checked in one guard list, it starts the DV
        // timer.
        CameraTransitionBuilder dvTutorial = TransitionHelpersKt.addTransitionToSet(modeInfo, transitions);
        dvTutorial.mEvent = Trigger.Event.DV_POSTURE_CHANGE;
        dvTutorial.mGuard = new CameraModeSwitch.IsUseCaseGuardRunnable(SettingsManager.FIRST_TIME_USE_VIDEO_DV, true);
        dvTutorial.mEndState = VIDEO_DV_TUTORIAL_KEY;
        CameraTransitionBuilder dvTimer = TransitionHelpersKt.addTransitionToSet(dvTutorial, transitions);
        dvTimer.mEvent = Trigger.Event.DV_POSTURE_CHANGE;
        List dvTimerGuards = new ArrayList<>();
        dvTimerGuards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(SettingsManager.FIRST_TIME_USE_VIDEO_DV, false));
        dvTimerGuards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(SettingsManager.VIDEO_DV_AUTO_RECORD, true));
        dvTimer.mGuard = new GuardedTransitionListRunnable(dvTimerGuards);
        dvTimer.mEndState = VIDEO_DV_TIMER_KEY;
        transitions.add(new CameraTransition(dvTimer));
        transitions.addAll(Zoom.getEntryTransitions(VIDEO_IDLE_KEY));
        transitions.add(CameraModeSwitch.getLeftPageShowModeUi());
        CameraTransitionBuilder inactiveTimeout = new CameraTransitionBuilder();
        // Inactivity in idle hands over to Main.INACTIVITY_KEY.
        inactiveTimeout.mEvent = Trigger.Event.INACTIVE_TIMEOUT;
        inactiveTimeout.mEndState = Main.INACTIVITY_KEY;
        transitions.add(new CameraTransition(inactiveTimeout));
        transitions.add(CameraModeSwitch.getEditSlider(VIDEO_IDLE_KEY));
        transitions.add(CameraModeSwitch.getMonoSwitchEntryTransitions());
        transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions());
        CameraTransitionBuilder sameFacingSwitch = new CameraTransitionBuilder();
        sameFacingSwitch.mEvent = Trigger.Event.SAME_FACING_SWITCH;
        sameFacingSwitch.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder sameFacingSwitchBefore = new CameraListRunnableBuilder();
        sameFacingSwitchBefore.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        sameFacingSwitchBefore.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        sameFacingSwitch.mDoBefore = sameFacingSwitchBefore.build();
        transitions.add(new CameraTransition(sameFacingSwitch));
        transitions.add(GalleryStates.getEntryTransition(VIDEO_IDLE_KEY, false));
        transitions.add(SpotColorState.getEntryTransition(VIDEO_IDLE_KEY));
        // A thermal update in idle restarts the mode through MODE_CHANGE_KEY with a VIDEO_RESTART
        // KPI, with no recording to stop.
        CameraTransitionBuilder thermalUpdate = new CameraTransitionBuilder();
        thermalUpdate.mEvent = Trigger.Event.VIDEO_THERMAL_UPDATE;
        thermalUpdate.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder thermalUpdateBefore = new CameraListRunnableBuilder();
        thermalUpdateBefore.add(new Zoom.SetZoomStartRunnable((Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16) null));
        thermalUpdateBefore.add(new StartKPIRunnable(UseCase.VIDEO_RESTART, 7));
        thermalUpdate.mDoBefore = thermalUpdateBefore.build();
        CameraTransitionBuilder headsetPlug = TransitionHelpersKt.addTransitionToSet(thermalUpdate, transitions);
        headsetPlug.mEvent = Trigger.Event.HEADSET_PLUG;
        headsetPlug.mEndState = VIDEO_IDLE_KEY;
        // The idle headset transition passes false, while the recording and paused states pass
        // true.
        headsetPlug.mDoBefore = new VideoStates.VideoExtMicPlugMicSettingRunnable(false);
        CameraTransitionBuilder orientationChange = TransitionHelpersKt.addTransitionToSet(headsetPlug, transitions);
        orientationChange.mEvent = Trigger.Event.ORIENTATION_CHANGE;
        orientationChange.mEndState = VIDEO_SET_ORIENTATION_KEY;
        orientationChange.mGuard = new SingleShotStates.ClosedGuardRunnable(16);
        // Under ClosedGuardRunnable(16), orientation changes store VIDEO_IDLE_KEY as HISTORY_STATE
        // before entering the orientation state.
        orientationChange.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY, "HISTORY_STATE",
                VIDEO_IDLE_KEY.toString(), 0);
        transitions.add(new CameraTransition(orientationChange));
        transitions.addAll(SceneDetectionStates.getEntryTransitions(VIDEO_IDLE_KEY));
        CameraTransitionBuilder helpComplete = new CameraTransitionBuilder();
        helpComplete.mEvent = Trigger.Event.HELP_COMPLETE;
        helpComplete.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        CameraListRunnableBuilder helpCompleteBefore = new CameraListRunnableBuilder();
        // HELP_COMPLETE stores MODE=0 in the MODE bundle and starts the normal-case, left-drag and
        // mode-switch KPIs before changing mode.
        helpCompleteBefore.add(new StoreIntBundleRunnable(FsmContext.BundleType.MODE, "MODE", 0));
        helpCompleteBefore.add(new StartKPIRunnable(SwitchCase.NORMAL_CASE, 6));
        helpCompleteBefore.add(new StartKPIRunnable(Trigger.DragDirection.LEFT, 8));
        helpCompleteBefore.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        helpComplete.mDoBefore = helpCompleteBefore.build();
        CameraTransitionBuilder beautyUpdate = TransitionHelpersKt.addTransitionToSet(helpComplete, transitions);
        beautyUpdate.mEvent = Trigger.Event.BEAUTY_UPDATE;
        beautyUpdate.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        // A BEAUTY_UPDATE that passes Lib3AGuardRunnable(FACE_BEAUTY, 10) rebuilds the mode. It
        // starts KPIs, runs two SceneLockRunnables, runs Main.CleanBuilderRunnable with 9, 8 and
        // 12, and reconfigures video stabilization before MODE_CHANGE_KEY.
        beautyUpdate.mGuard = new Lib3AGuardRunnable(SettingsManager.FACE_BEAUTY, 10);
        CameraListRunnableBuilder beautyUpdateBefore = new CameraListRunnableBuilder();
        beautyUpdateBefore.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        beautyUpdateBefore.add(new StartKPIRunnable(SwitchCase.SLIDER_BAR_CHANGE_CASE, 6));
        beautyUpdateBefore.add(new SceneLockRunnable());
        beautyUpdateBefore.add(new Main.CleanBuilderRunnable(9));
        beautyUpdateBefore.add(new Main.CleanBuilderRunnable(8));
        beautyUpdateBefore.add(new Main.CleanBuilderRunnable(12));
        beautyUpdateBefore.add(new ControlPanelStates.VideoStabilizationSetupRunnable(false, false));
        beautyUpdateBefore.add(new SceneLockRunnable(21));
        beautyUpdate.mDoBefore = beautyUpdateBefore.build();
        transitions.add(new CameraTransition(beautyUpdate));
        return idleState.build();
    }

    /**
     * The VIDEO parent carries transitions for ERROR (to ErrorState), CAMERA_DISCONNECTED and
     * CLOSE_APP (to Main.CLOSE_KEY), and the first-draw event. Many child states define their own
     * variants of these same events.
     */
    @Override
    public final CameraState getParentState() {
        CameraStateBuilder parentState = new CameraStateBuilder();
        parentState.mStateKey = VIDEO_KEY;
        CameraTransitionBuilder error = new CameraTransitionBuilder();
        error.mEvent = Trigger.Event.ERROR;
        error.mEndState = ErrorState.ERROR_KEY;
        CameraListRunnableBuilder errorBefore = new CameraListRunnableBuilder();
        // ERROR runs SceneLockRunnable(20) and then clears both the video session data and the
        // VIDEO bundle through ClearVideoBundleRunnable.
        errorBefore.add(new SceneLockRunnable(20));
        errorBefore.add(new VideoStates.ClearVideoBundleRunnable());
        error.mDoBefore = errorBefore.build();
        CameraTransition errorTransition = new CameraTransition(error);
        LinkedHashSet transitions = parentState.mTransitions;
        CameraTransitionBuilder disconnected = TransitionHelpersKt.addTransition(transitions, errorTransition);
        disconnected.mDoBefore = new SceneLockRunnable(17);
        disconnected.mEvent = Trigger.Event.CAMERA_DISCONNECTED;
        disconnected.mEndState = Main.CLOSE_KEY;
        CameraTransitionBuilder closeApp = TransitionHelpersKt.addTransitionToSet(disconnected, transitions);
        closeApp.mEvent = Trigger.Event.CLOSE_APP;
        closeApp.mEndState = Main.CLOSE_KEY;
        CameraListRunnableBuilder closeAppBefore = new CameraListRunnableBuilder();
        // Closing from the parent runs RoiLockUnlockRunnable(14, true), the stop state's always
        // code runs it with false, and this transition then clears the video data and stores
        // activity focus.
        closeAppBefore.add(new RoiLockUnlockRunnable(14, true));
        closeAppBefore.add(new VideoStates.ClearVideoBundleRunnable());
        closeAppBefore.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeApp.mDoBefore = closeAppBefore.build();
        CameraTransitionBuilder firstDraw = TransitionHelpersKt.addTransitionToSet(closeApp, transitions);
        firstDraw.mEvent = Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE;
        // The first-draw transition has its mFireChangeEvent field set to false, and stores
        // LOADING_FIRST_FRAME_COMPLETE in the ACTIVITY bundle.
        firstDraw.mFireChangeEvent = false;
        firstDraw.mDoBefore = new StoreBooleanBundleRunnable(FsmContext.BundleType.ACTIVITY, "LOADING_FIRST_FRAME_COMPLETE", true);
        transitions.add(new CameraTransition(firstDraw));
        return parentState.build();
    }

    @Override
    public final StateKey getParentStateKey() {
        return VIDEO_KEY;
    }

/**
 * Clears the video session data through VideoMode.clearSessionData and then lets the base
 * ClearBundleRunnable, built with BundleType.VIDEO, clear the VIDEO bundle. Both steps use the
 * FsmContext passed to run.
 */
public static final class ClearVideoBundleRunnable extends ClearBundleRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        VideoMode.clearSessionData(fsmContext);
        super.run(stateKey, fsmContext, obj);
    }

    public ClearVideoBundleRunnable() {
        super(FsmContext.BundleType.VIDEO);
    }
}

/**
 * Prepares the codec recording path: it checks free storage, takes audio focus and mutes
 * notifications. The codec prepare state runs it in its always code.
 */
public static final class CodecVideoPrepareRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        // The storage check only logs. Preparation continues even when free space is reported as
        // too low.
        if (!StorageUtils.isFreeBytesSufficientWithFallback(ShotType.VIDEO)) {
            Log.e("VideoStates.CodecVideoPrepareRunnable", "Storage space is too low, " +
                    "video recording may not work properly");
        }
        VideoHelper.requestAudioFocus(true);
        DnDHandler.muteNotifications(true);
    }
}

/**
 * Builds capture requests for either the recording or a snapshot taken during it. classId fixes
 * both the base class's ShotType and whether onCreateCaptureRecord registers an
 * ImageCaptureRecord.
 */
public static final class ConfigureVideoCaptureRequestRunnable extends ConfigureCaptureRequestRunnable {
    // 1: video snapshot capture request, any other value: video capture request
    public final int classId;

    public ConfigureVideoCaptureRequestRunnable(int classId) {
        // classId 1 gives the base class ShotType.VIDEO_SNAPSHOT; 0, as used by the request
        // configuration state, gives ShotType.VIDEO.
        super(classId != 1 ? ShotType.VIDEO : ShotType.VIDEO_SNAPSHOT);
        this.classId = classId;
    }

    @Override
    public final void onCreateCaptureRecord(FsmContext fsmContext) {
        // Case 0 creates no record. Any other id, 1 in this class, creates a snapshot
        // ImageCaptureRecord from a new capture sequence id and the VIDEO bundle.
        switch (classId) {
            case 0:
                return;
            default:
                ImageCaptureRecord captureRecord = new ImageCaptureRecord(getNewCaptureSequenceId(),
                        false,
                        this.mFsmContext.getBundle(FsmContext.BundleType.VIDEO),
                        ShotType.VIDEO_SNAPSHOT) {
                    @Override
                    public final int getOrientation(String cameraId, boolean deviceHasActiveLight) {
                        // The override ignores both arguments and reports the orientation saved in
                        // the current clip's MediaRecorder data, so the snapshot uses the
                        // recording's orientation. requireNonNull throws NullPointerException when
                        // no video session data exists.
                        VideoSessionData sessionData = VideoStates.ConfigureVideoCaptureRequestRunnable.this.mFsmContext.mVideoSessionData;
                        Objects.requireNonNull(sessionData);
                        return sessionData.getCurrentCaptureVideoData().mMediaRecorderData.mOrientation;
                    }
                };
                captureRecord.populateCaptureRecord(fsmContext);
                // Sets mPlayShutter to false after populateCaptureRecord has run, so the populated
                // record does not overwrite it.
                captureRecord.mPlayShutter = false;
                ImageCaptureManager.addCaptureRecord(captureRecord);
                // The record is registered with ImageCaptureManager first, and its sequence id is
                // then stored as the parcelable SEQ_ID in the VIDEO bundle.
                mFsmContext.getBundle(FsmContext.BundleType.VIDEO).putParcelable("SEQ_ID", captureRecord.mSeqId);
                return;
        }
    }
}

/**
 * Locks or unlocks the MICROPHONE setting and keeps EXTERNAL_MICROPHONE consistent with it.
 * getSettingsLockRunnableList includes it so the microphone follows the other recording locks.
 */
public static final class LockMicSettingRunnable extends CameraRunnable {
    public final boolean mLock;

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        boolean unlocked = !mLock;
        SettingsManager.Key micKey = SettingsManager.MICROPHONE;
        if (mLock) {
            // Locking pins MICROPHONE permanently at its current value, cast to Integer; unlocking
            // releases that pin.
            SettingsManager.setPermanentLocked(micKey, (Integer) SettingsManager.get(micKey).mValue, true);
        } else {
            SettingsManager.setPermanentUnlocked(micKey);
        }
        Setting extMicSetting = SettingsManager.get(SettingsManager.EXTERNAL_MICROPHONE);
        Setting micSetting = SettingsManager.get(SettingsManager.MICROPHONE);
        // Unlocking reloads the external microphone setting from its persisted value;
        // locking resets it when the microphone is set to 0 or 2
        if (unlocked) {
            extMicSetting.mPersistBehavior.performRead(extMicSetting);
        } else {
            int micValue = (Integer) micSetting.mValue;
            if (micValue == 0 || micValue == 2) {
                extMicSetting.setValueFromPersist(0, false);
            }
        }
    }

    public LockMicSettingRunnable(boolean lock) {
        this.mLock = lock;
    }
}

/**
 * Starts the recorder by queuing a RecorderStartCallable on CameraService, acting as both its
 * MediaStatusListener and its CallableListener. onComplete and onError turn the result into
 * RECORDING_STARTED or RECORDING_ERROR for VIDEO_START_CAPTURE_KEY.
 */
public static final class StartRecorderRunnable extends CameraRunnable implements MediaStatusListener, CallableListener {

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        VideoHelper.requestAudioFocus(true);
        // this is passed twice, once for each listener interface, together with the FsmContext
        // handler.
        CameraService.LazyLoader.INSTANCE.addCallable(new RecorderStartCallable(this, this, fsmContext.mHandler));
        DnDHandler.muteNotifications(true);
        VideoSessionData sessionData = fsmContext.mVideoSessionData;
        Objects.requireNonNull(sessionData);
        // CAPTURE_TRIGGER and KEY_CODE are copied from the VIDEO bundle into the current capture
        // record's shot bundle. KEY_CODE defaults to 0 when absent and is boxed as Integer for
        // putSerializable. requireNonNull fails first if there is no session data.
        Bundle bundle = sessionData.getCurrentCaptureVideoData().mCaptureRecord.mShotBundle;
        bundle.putSerializable("CAPTURE_TRIGGER", fsmContext.getBundle(FsmContext.BundleType.VIDEO).getSerializable("CAPTURE_TRIGGER"));
        bundle.putSerializable("KEY_CODE", Integer.valueOf(fsmContext.getBundle(FsmContext.BundleType.VIDEO).getInt("KEY_CODE", 0)));
    }

    /**
     * Handles a recorder status the same way as one posted by the recorder callable's own
     * MediaStatusWrapper.
     */
    @Override
    public final void onStatusCallback(MediaStatusListener.Status status) {
        // run() is called on the BgJobRunnable right away, passing 3 and a MediaStatusWrapper
        // around this runnable.
        new BgJobRunnable(3, new RecorderStartCallable.MediaStatusWrapper(this), status).run();
    }

    /**
     * True only in video service mode with STORAGE at 2 and a max file size of exactly 4294967295
     * bytes, which is 2^32 − 1. Any other size, larger ones included, gives false.
     */
    public static boolean isVideoServiceModeSD4GBLimit(CapturedVideoData data) {
        return SettingsHelper.isVideoServiceMode()
                && (Integer) SettingsManager.get(SettingsManager.STORAGE).mValue == 2
                && data.mMediaRecorderData.mMaxFileSize == 4294967295L;
    }

    @Override
    public final void onComplete(Object result) {
        // result must be a Long start time; any other type throws ClassCastException at this cast.
        Long startTime = (Long) result;
        VideoSessionData sessionData = mFsmContext.mVideoSessionData;
        // Without session data the start time has nowhere to go, so RECORDING_ERROR is sent and
        // the method returns early.
        if (sessionData == null) {
            Log.e("VideoStates", "sessionData is null after recorder has been started");
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDING_ERROR));
            return;
        }
        // The same start time is written to the session and to the current clip's record time.
        sessionData.mSessionTime.mStartTime = startTime;
        sessionData.getCurrentCaptureVideoData().mRecTime.mStartTime = startTime;
        if (SettingsHelper.isSuperSlowMotionEnabled()) {
            // Under the McfStandAloneSubjectMotion class lock, the super slow motion state is
            // reset in one step: the started flag is set, the first-plane flag cleared and the
            // image info emptied.
            synchronized (McfStandAloneSubjectMotion.class) {
                McfStandAloneSubjectMotion.sStarted = true;
                McfStandAloneSubjectMotion.sFirstPlaneSent = false;
                McfStandAloneSubjectMotion.sImagesInfo.clear();
            }
        }
        // The size-limit toast appears only when both the VIDEO_SIZE feature limit and the thermal
        // restriction for the current mode's format apply. It ignores the toast visibility rules.
        if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_SIZE)
                && VideoHelper.isThermalRestricted(VideoHelper.getFormatForMode(SettingsHelper.getCurrentMode()))) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_size_limited);
            builder.mIgnoreVisibilityRules = true;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
        // Sent last, so the start times are already stored when the start state moves to
        // VIDEO_CAPTURING_KEY.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDING_STARTED));
    }

    @Override
    public final void onError(Exception exception) {
        ToastUIComponent.ToastFeatureBuilder builder;
        // DriveStateUnknownException is tested before RuntimeException, so it keeps its own
        // message even if it is a RuntimeException subclass. Checked exceptions fall through to
        // the prepare-failure text.
        if (exception instanceof DriveStateUnknownException) {
            builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_access_sd_fail);
        } else if (exception instanceof RuntimeException) {
            builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_start_failure);
        } else {
            builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_prepare_failure);
        }
        builder.mToastStyle = 4;
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        VideoSessionData sessionData = mFsmContext.mVideoSessionData;
        // The current capture record's media file is deleted quietly when session data exists.
        // RECORDING_ERROR is sent either way, which leads the start state to configure-before-stop
        // with RECORDING_ERROR stored true.
        if (sessionData != null) {
            StorageUtils.deleteSilently(sessionData.getCurrentCaptureVideoData().mCaptureRecord.mMediaFile);
        }
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.RECORDING_ERROR));
    }

/**
 * Nested in StartRecorderRunnable. run registers it as a MediaVolumesHolder free-bytes listener,
 * onError logs and shows the storage-full-approaching toast, and onComplete does nothing.
 */
public static final class MaxFileSizeApproachingRunnable implements CallableListener, Runnable {
    public final VideoStates.StartRecorderRunnable recorder;

    public MaxFileSizeApproachingRunnable(VideoStates.StartRecorderRunnable recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onComplete(Object result) {
    }

    @Override
    public final void onError(Exception e) {
        Log.e("VideoStates", "Error while creating file. Can not set next video file", e);
        ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_phone_storage_full_approaching)
                .build();
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
    }

    @Override
    public final void run() {
        MediaVolumesHolder.addFreeBytesUpdatedListener(this);
    }
}
}

/**
 * Turns record mirroring off on the current mode's preview builders and can then reapply the
 * repeating request through the SetRepeatingRequestRunnable base class. Idle's
 * ClosedGuardRunnable(12) orientation transition uses it with false.
 */
public static final class UpdateRecorderMirrorRunnable extends SetRepeatingRequestRunnable {
    public final boolean mUpdateParamOnly;

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        // The whole update, including the repeating request, is skipped unless
        // SettingsHelper.isQcomRecorderMirror() returns true.
        if (SettingsHelper.isQcomRecorderMirror()) {
            // The preview builders come from getPreviewBuilders() through an unchecked cast to
            // ArrayList<RequestWrapper>, and each gets setRecordMirror(false) for its own camera
            // id.
            ArrayList<RequestWrapper> mirrorBuilderList = (ArrayList<RequestWrapper>) fsmContext.getModeSetup(SettingsHelper.getCurrentMode()).mRequestBuilders.getPreviewBuilders();
            for (RequestWrapper request : mirrorBuilderList) {
                RequestBuilderHelper.setRecordMirror(fsmContext, request.mCameraId, request.mBuilder, false);
            }
            // With mUpdateParamOnly false the base run pushes the changed builders; with true only
            // the builders are changed.
            if (!mUpdateParamOnly) {
                super.run(key, fsmContext, arg);
            }
        }
    }

    public UpdateRecorderMirrorRunnable(boolean updateParamOnly) {
        this.mUpdateParamOnly = updateParamOnly;
    }
}

/**
 * ZoomJumpRunnable(7) subclass whose classId chooses between a video-depth orientation check and a
 * reset after a setting change. The constructor sets classId: new
 * UpdateRequestsOnRotationRunnable(null) can only match the Object overload, since null cannot
 * become an int, so it gets 0; the no-argument form gets 1.
 */
public static final class UpdateRequestsOnRotationRunnable extends ZoomJumpRunnable {
    // 0: rotation update in video depth mode, any other value: update after a setting change
    public int classId;

    public UpdateRequestsOnRotationRunnable() {
        this(1);
    }

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        switch (classId) {
            case 0:
                // Only video depth mode with a stored ORIENTATION different from
                // OrientationEvent.mCurrentOrientation runs the zoom jump. Bundle.getInt returns 0
                // for a missing key, so with nothing stored and a current value of 90 the jump
                // runs, while equal values skip it.
                if (SettingsHelper.isVideoDepthMode() &&
                        fsmContext.getBundle(FsmContext.BundleType.VIDEO).getInt("ORIENTATION") != OrientationEvent.mCurrentOrientation) {
                    super.run(key, fsmContext, arg);
                    return;
                }
                break;
            default:
                // arg must be a Bundle that holds SETTING. A null arg throws NullPointerException,
                // and another type throws ClassCastException.
                String setting = ((Bundle) arg).getString("SETTING");
                SettingsManager.Key settingKey = SettingsManager.getKey(setting);
                // A FACE_BEAUTY change resets exposure compensation to its default in both the
                // settings and the exposure state machine, resets the ROI state machine, turns
                // DTFE off and restores the default ROI rectangles.
                if (Objects.equals(settingKey, SettingsManager.FACE_BEAUTY)) {
                    SettingsManager.Key aeKey = SettingsManager.AE_COMPENSATION;
                    int resetAeValue = (Integer) SettingsManager.get(aeKey).mDefaultValue;
                    SettingsManager.set(aeKey, resetAeValue);
                    ExposureStateMachine.setExposureCompensation(fsmContext, resetAeValue);
                    RoiStateMachine rsm = (RoiStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ROI);
                    rsm.resetState();
                    SettingsManager.set(SettingsManager.DTFE, false);

                    // toArray with a zero-length array returns a new MeteringRectangle[] sized to
                    // DEFAULT_ROI_RECT.
                    MeteringRectangle[] meteringRectangles = (MeteringRectangle[]) SettingsManager.DEFAULT_ROI_RECT.toArray(new MeteringRectangle[0]);
                    SettingsManager.set(SettingsManager.ROI, meteringRectangles);
                } else if (Objects.equals(settingKey, SettingsManager.FLASH)) {
                    SettingsManager.Key flashKey = SettingsManager.FLASH;
                    int flashMode = (Integer) SettingsManager.get(flashKey).mValue;

                    // In pro photo mode with FLASH at 1 or 2, a manual exposure time is reset to
                    // 0, and on MTK hardware a manual ISO is also reset to 0.
                    if (SettingsHelper.isProPhotoMode() &&
                            (flashMode == 1 ||
                                    flashMode == 2)) {
                        if (!SettingsHelper.isExposureTimeAuto()) {
                            SettingsManager.set(SettingsManager.EXPOSURE_TIME, 0L);
                        }

                        if (Util.isHardwareMtk() &&
                                !SettingsHelper.isISOAuto()) {
                            SettingsManager.set(SettingsManager.ISO, 0);
                        }
                    }
                }
                // super.run runs after any settings change, including one that matched neither
                // branch.
                super.run(key, fsmContext, arg);
        }
    }

    /**
     * The argument is ignored; this overload sets classId 0.
     */
    public UpdateRequestsOnRotationRunnable(Object o) {
        this(0);
    }

    public UpdateRequestsOnRotationRunnable(int classId) {
        // Every instance passes 7 to ZoomJumpRunnable, the same value the orientation state gives
        // its own ZoomJumpRunnable.
        super(7);
        this.classId = classId;
    }
}

/**
 * Calls SettingsManager.setupMicSetting(true, flag) with the flag fixed at construction: true from
 * the capturing, paused and codec states, false from idle.
 */
public static final class VideoExtMicPlugMicSettingRunnable extends CameraRunnable {
    public final boolean mIsVideoCapturing;

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        super.run(key, fsmContext, arg);
        SettingsManager.setupMicSetting(true, mIsVideoCapturing);
    }

    public VideoExtMicPlugMicSettingRunnable(boolean isVideoCapturing) {
        this.mIsVideoCapturing = isVideoCapturing;
    }
}

/**
 * Takes a still capture during recording. It installs its own ImageReceivedListener for the
 * capture, removes it on buffer loss or failure, and counts successful snapshots in the
 * recording's metadata.
 */
public static final class VideoSnapshotCaptureRequestRunnable extends CaptureRequestRunnable {
    /**
     * One listener per runnable instance, built around this and installed in run.
     */
    public final ImageReceivedListener mImageReceivedListener = new ImageReceivedListener(this);

    @Override
    public final void captureBufferLost() {
        // Buffer loss and failure both clear the listener and send CAPTURE_COMPLETE, so the
        // snapshot capture state returns to capturing or paused as it does after a success.
        ImageCaptureManager.setImageReceivedListener(null);
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
    }

    @Override
    public final void captureFailed() {
        ImageCaptureManager.setImageReceivedListener(null);
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
    }

    @Override
    public final void onComplete() {
        VideoSessionData videoSessionData = this.mFsmContext.mVideoSessionData;
        Objects.requireNonNull(videoSessionData);
        // SNAPSHOT_COUNT in the current clip's capture metadata starts from 0 when absent, so the
        // first snapshot stores 1 and the second 2.
        BaseBundle bundle = videoSessionData.getCurrentCaptureVideoData().mCaptureRecord.mMetaData;
        bundle.putInt("SNAPSHOT_COUNT", bundle.getInt("SNAPSHOT_COUNT", 0) + 1);
    }

    @Override
    public final void onComplete(Void result) {
        onComplete();
    }

    /**
     * Overridden with an empty body, so whatever the base version does is not done for this
     * runnable.
     */
    @Override
    public final void sendComplete() {
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object payload) {
        // The listener is installed before super.run, so it is in place before the base capture
        // work starts.
        ImageCaptureManager.setImageReceivedListener(this.mImageReceivedListener);
        super.run(state, context, payload);
    }
}
}
