/*
 * Builds the MODE part of the camera state machine and the runnables that do its device work.
 * configure adds a parent MODE_KEY state and a chain of child states to the parent given to it. A
 * switch goes from MODE_CHANGE_KEY through teardown and closing the capture session, may close and
 * reopen the cameras, then passes the permission check, waits for storage and surfaces, creates
 * the session and streaming requests, starts the repeating request, and ends in the mode UI, a
 * capture state or an idle state. The steps share state mainly through flags in the FsmContext
 * bundles, such as USE_CASE, MCF_INIT, CLOSE_ON_STOP, CLOSE_AFTER_OPEN and OPEN_AFTER_CLOSE.
 * Guards read these flags to choose among transitions that share an event.
 * ModeCloseCameraRunnable, ModeOpenCameraRunnable, ModeCreateCaptureRequests and
 * ModeWaitForMediaVolumesRunnable report back by sending triggers such as CLOSE_CAMERA_CALLED,
 * CREATE_REQUEST_COMPLETE, MEMORY_AVAILABLE, WAIT_TOP_APP or ERROR.
 */
package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants.SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleKeyRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CloseCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ModeTeardownRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.EarlyCaptureRequestGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.EventBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.HistoryGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.KeyGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.states.runnables.guards.IsAnyVideoModeGuardRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import java.util.Arrays;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CloseCameraCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInputStream;
import com.motorola.camera.mcf.McfPreview;
import java.util.Collections;
import com.motorola.camera.fsm.RequestBuilders;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.VideoHelperPredicate;
import com.motorola.camera.device.exception.CameraExceptionWrapper;
import com.motorola.camera.fsm.camera.states.runnables.OpenCameraRunnable;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.VideoFormatListConsumer;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import kotlin.UnsignedKt;
import com.motorola.camera.utility.SizeUtility;
import android.os.Handler;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.MediaVolumesHolderWorkerRunnable;
import com.motorola.camera.storage.OnMediaVolumesChangedListener;
import java.util.Set;
import com.motorola.camera.shared.SystemProperty;

/**
 * Each StateKey below pairs Key.MODE with a second key. These keys are what the transitions in
 * configure target, and other states use them to enter this machine.
 */
public final class CameraModeSwitch implements
        iCameraState {
    /**
     * Identifies the parent state. In configure every child state is given this state as its
     * parent. Leaving it runs ClearBundleRunnable on the MODE bundle, which is where USE_CASE,
     * MCF_INIT, MCF_INIT_PENDING and DV_POSTURE are kept.
     */
    public static final StateKey MODE_KEY = new StateKey(StateKey.Key.MODE);
    /**
     * Every switch enters here: the KEY, SWITCH_MODE, DV_POSTURE_CHANGE, VOICE_ASSISTANT_SWITCH
     * and CAMERA_SWITCH entries all land on this key. The open, session-complete and set-repeating
     * completions also come back here when their CtaPermissionCheckRunnable guard passes.
     * AUTO_ADVANCE from here picks the permission path for CAMERA_INIT and the teardown path for
     * the switch use cases.
     */
    public static final StateKey MODE_CHANGE_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.CHANGE);
    public static final StateKey MODE_CHANGE_NEW_INTENT_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.CHANGE_NEW_INTENT);
    public static final StateKey MODE_TEARDOWN_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.TEARDOWN);
    /**
     * A holding state for when the SESSION flag MCF_PROCESSING or HAL_PROCESSING is still true at
     * AUTO_ADVANCE. It moves on to MODE_TEARDOWN_KEY on MCF_PROCESSING_COMPLETE, or on
     * CAPTURE_COMPLETE once MCF_PROCESSING is false.
     */
    public static final StateKey MODE_TEARDOWN_WAIT_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.TEARDOWN_WAIT);
    public static final StateKey MODE_CLOSE_CAPTURE_SESSION_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.CLOSE_CAPTURE_SESSION);
    public static final StateKey MODE_CLOSE_CAMERA_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.CLOSE);
    public static final StateKey MODE_OPEN_CAMERA_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.OPEN);
    public static final StateKey MODE_WAIT_MCF_INIT_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.WAIT_MCF_INIT);
    public static final StateKey MODE_SCROLL_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.SCROLL);
    /**
     * Entered on PERMISSION_GRANTED, on PERMISSION_DENIED, on OPEN_COMPLETE and on the end of the
     * MCF init wait when the IsTouchExpComUp(13, false) guard passes. The state leaves only on
     * MEMORY_AVAILABLE.
     */
    public static final StateKey MODE_WAIT_FOR_VIDEO_MEMORY_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.WAIT_FOR_MEMORY);
    public static final StateKey MODE_WAIT_FOR_SURFACES_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.WAIT_FOR_SURFACES);
    public static final StateKey MODE_CREATE_CAPTURE_SESSION_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.CREATE_CAPTURE_SESSION);
    public static final StateKey MODE_SETUP_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.SETUP);
    public static final StateKey MODE_CREATE_STREAMING_REQ_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.CREATE_STREAMING_REQUEST);
    public static final StateKey MODE_SET_REPEATING_KEY = new StateKey(
            StateKey.Key.MODE, StateKey.Key.SET_REPEATING_REQUEST);
    public static final StateKey MODE_WAIT_UI_COMPONENT_KEY = new StateKey(StateKey.Key.MODE,
            StateKey.Key.UI_COMPONENT);
    public static final StateKey MODE_WAIT_LOADING_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.WAIT);
    public static final StateKey MODE_SHOW_UI_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.MODE_SHOW_UI);
    public static final StateKey MODE_MENU_EDIT = new StateKey(StateKey.Key.MODE, StateKey.Key.MENU_EDIT);
    public static final StateKey MODE_SLIDER_EDIT = new StateKey(StateKey.Key.MODE, StateKey.Key.SLIDER_EDIT);
    public static final StateKey MODE_HIDE_UI_KEY = new StateKey(StateKey.Key.MODE, StateKey.Key.HIDE_MODE_UI);
    public static final StateKey MODE_REQUEST_PERMISSIONS_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.PERMISSIONS);
    public static final StateKey MODE_CHECK_PERMISSIONS_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.PERMISSIONS_CHECK);
    public static final StateKey MODE_PRC_EXPLAIN_PERMISSIONS_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.PERMISSIONS_EXPLAIN);
    public static final StateKey MODE_CANNOT_SWITCH_KEY = new StateKey(
            StateKey.Key.MODE, StateKey.Key.CANNOT_SWITCH);
    public static final StateKey MODE_WAIT_FOR_RESUME_ACTIVITY_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.WAIT_FOR_RESUME_ACTIVITY);
    public static final StateKey MODE_WAIT_FOR_TOP_ACTIVITY_KEY = new StateKey(
            StateKey.Key.MODE,
            StateKey.Key.WAIT_FOR_TOP_ACTIVITY);
    public static final StateKey MODE_SCENE_UPDATE_KEY =
            new StateKey(StateKey.Key.MODE, StateKey.Key.SCENE_UPDATE);

    public CameraModeSwitch() {
    }

    /**
     * Gets the use case through getUseCase, so the MODE bundle must exist. The matching itself is
     * done by the overload below.
     */
    public static boolean isUseCaseAny(FsmContext context, UseCase... ucs) {
        return isUseCaseAny(getUseCase(context), ucs);
    }

    /**
     * Compares by identity against each entry. An empty list returns false, and a null use case
     * matches only a null entry. Example: MODE_SWITCH checked against {CAMERA_SWITCH, MODE_SWITCH}
     * returns true on the second entry.
     */
    public static boolean isUseCaseAny(UseCase uc, UseCase... ucs) {
        for (UseCase tmp : ucs) {
            if (tmp == uc) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the MODE_SLIDER_EDIT transition into the slider-edit state. Before the state changes,
     * it stores the caller's key as HISTORY_STATE in the HISTORY bundle. The slider state leaves
     * on MODE_SLIDER_EDIT_FINISH to HistoryState.HISTORY_KEY, with that key stored.
     */
    public static CameraTransition getEditSlider(StateKey key) {
        CameraTransitionBuilder builder = new CameraTransitionBuilder();
        builder.mEvent = Trigger.Event.MODE_SLIDER_EDIT;
        builder.mEndState = MODE_SLIDER_EDIT;

        CameraListRunnableBuilder runs = new CameraListRunnableBuilder();
        runs.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0));

        builder.mDoBefore = runs.build();

        return new CameraTransition(builder);
    }

    /**
     * Picks a replacement for a mode that is not allowed. Fixed pairs are tried first, each only
     * when its partner is in possibleModes. Modes 9 and 2 then map to 0, and otherwise the head of
     * possibleModes is used. With an empty list and no match, mode comes back unchanged. Examples:
     * 6 with [1, 18] gives 18. 3 with [0, 1] gives 1. 3 with [0, 5] gives 0 from the list head. 31
     * with [5, 24] gives 24 when isRequestForReopen is false and 5 when it is true.
     */
    public static int getFallbackMode(int mode, List<Integer> possibleModes,
            boolean isRequestForReopen) {
        int fallbackMode = mode;
        if (mode == 6 && possibleModes.contains(18)) {
            fallbackMode = 18;
        } else if (mode == 18 && possibleModes.contains(6)) {
            fallbackMode = 6;
        } else if ((mode == 3 || mode == 13 || mode == 34) && possibleModes.contains(1)) {
            fallbackMode = 1;
        } else if (mode == 24 && possibleModes.contains(31)) {
            fallbackMode = 31;
        } else if (mode == 31 && !isRequestForReopen && possibleModes.contains(24)) {
            fallbackMode = 24;
        } else if (mode == 9 || mode == 2) {
            fallbackMode = 0;
        } else if (possibleModes.size() > 0) {
            fallbackMode = possibleModes.get(0);
        }

        return fallbackMode;
    }

    /**
     * Returns null when HDR10_SWITCH_CASE is absent. The MODE bundle itself must exist.
     */
    public static SwitchCase getHDR10SwitchCase(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
        return (SwitchCase) bundle.getSerializable("HDR10_SWITCH_CASE");
    }

    /**
     * Shared by MODE_CHANGE_KEY, the permission states and the open-camera state. On
     * MCF_INIT_COMPLETE it sets no end state and fires no change event; it only stores
     * MCF_INIT=true in the MODE bundle, which the BooleanBundleGuardRunnable on the CAMERA_INIT
     * AUTO_ADVANCE reads. Each call builds a new transition, so each state gets its own instance.
     */
    public static CameraTransition getInitListenerTransition() {
        CameraTransitionBuilder builder = new CameraTransitionBuilder();
        builder.mEvent = Trigger.Event.MCF_INIT_COMPLETE;
        builder.mFireChangeEvent = false;
        builder.mDoBefore = new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE, "MCF_INIT", true);

        return new CameraTransition(builder);
    }

    /**
     * Registered on MODE_KEY with no end state. LAUNCH_MODE_UI at that level only runs
     * SendInitTrigger(25).
     */
    public static CameraTransition getLaunchModeUiEntryTransitions() {
        CameraTransitionBuilder uiExit = new CameraTransitionBuilder();
        uiExit.mEvent = Trigger.Event.LAUNCH_MODE_UI;
        uiExit.mDoBefore = new CameraInit.SendInitTrigger(25);

        return new CameraTransition(uiExit);
    }

    /**
     * Goes to MODE_SHOW_UI_KEY on LAUNCH_MODE_UI when Zoom.DragEnableGuardRunnable(13, false)
     * passes. SceneLockRunnable(21) and two KPI starts run before the state changes. Unlike the
     * entry above, it has an end state.
     */
    public static CameraTransition getLeftPageShowModeUi() {
        CameraTransitionBuilder builder = new CameraTransitionBuilder();
        builder.mEvent = Trigger.Event.LAUNCH_MODE_UI;
        builder.mEndState = MODE_SHOW_UI_KEY;
        builder.mGuard = new Zoom.DragEnableGuardRunnable(13, false);

        CameraListRunnableBuilder showGrids = new CameraListRunnableBuilder();
        showGrids.add(new StartKPIRunnable(8));
        showGrids.add(new StartKPIRunnable(SwitchCase.NORMAL_CASE, 6));
        showGrids.add(new SceneLockRunnable(21));
        builder.mDoBefore = showGrids.build();
        return new CameraTransition(builder);
    }

    /**
     * A SWITCH_MODE entry to MODE_CHANGE_KEY gated by Zoom.DragEnableGuardRunnable(19, true). It
     * locks the scene before its KPI starts and passes UseCase.MONO_SWITCH to its
     * StartKPIRunnable. MONO_SWITCH is in the use-case lists that send MODE_CHANGE_KEY to teardown
     * and close the camera. runOpenCamera treats it like MODE_SWITCH.
     */
    public static CameraTransition getMonoSwitchEntryTransitions() {
        CameraTransitionBuilder nice = new CameraTransitionBuilder();
        nice.mEvent = Trigger.Event.SWITCH_MODE;
        nice.mEndState = MODE_CHANGE_KEY;
        nice.mGuard = new Zoom.DragEnableGuardRunnable(19, true);

        CameraListRunnableBuilder modeSwitchRunnables = new CameraListRunnableBuilder();
        modeSwitchRunnables.add(new SceneLockRunnable(21));
        modeSwitchRunnables.add(new StartKPIRunnable(8));
        modeSwitchRunnables.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.MONO_SWITCH, 7));
        nice.mDoBefore = modeSwitchRunnables.build();
        nice.mDoAfter = null;

        return new CameraTransition(nice);
    }

    /**
     * Null-safe: a missing MODE bundle and a missing SWITCH_CASE entry both give null. So
     * isSwitchCase(context, null) is true in either case.
     */
    public static SwitchCase getSwitchCase(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
        if (bundle == null) {
            return null;
        }

        Serializable serializable =
                bundle.getSerializable("SWITCH_CASE");

        if (serializable == null) {
            return null;
        }

        return (SwitchCase) serializable;
    }

    /**
     * Returns null when MODE_DIRECTION is absent. The MODE bundle must exist, since there is no
     * null check on it.
     */
    public static Trigger.DragDirection getSwitchDirection(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
        return (Trigger.DragDirection) bundle.getSerializable("MODE_DIRECTION");
    }

    /**
     * Builds six entry transitions. KEY, SWITCH_MODE, DV_POSTURE_CHANGE and VOICE_ASSISTANT_SWITCH
     * go to MODE_CHANGE_KEY, while the two drags set no end state.
     * TransitionHelpersKt.addTransitionToList adds the builder it gets to the list and returns a
     * new one, which is why only the last builder is added by hand. Each call makes a new list, so
     * MODE_SHOW_UI_KEY and MODE_SLIDER_EDIT each register their own copies.
     */
    public static ArrayList<CameraTransition> getSwitchEntryTransitions() {
        ArrayList<CameraTransition> transitions = new ArrayList<>();
        CameraTransitionBuilder niceDrag = new CameraTransitionBuilder();
        niceDrag.mEvent = Trigger.Event.KEY;
        niceDrag.mEndState = MODE_CHANGE_KEY;

        List guardRunnablesLeft = new ArrayList<>();
        guardRunnablesLeft.add(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA10) null));
        // The hardware-key entry is guarded by a list: a CtaPermissionCheckRunnable and a
        // KeyGuardRunnable built with {25}, 4 and 2.
        guardRunnablesLeft.add(new KeyGuardRunnable(new int[]{25}, 4, 2));
        niceDrag.mGuard = new GuardedTransitionListRunnable(guardRunnablesLeft);

        CameraListRunnableBuilder niceEntryRunnables = new CameraListRunnableBuilder();
        // Before entering MODE_CHANGE_KEY, the key entry runs an init trigger, StoreFocusRunnable
        // on the MODE bundle, and three KPI starts. One of the KPI starts takes
        // UseCase.MODE_SWITCH.
        niceEntryRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA6) null));
        niceEntryRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        niceEntryRunnables.add(new StartKPIRunnable(8));
        niceEntryRunnables.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        niceEntryRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));

        niceDrag.mDoBefore = niceEntryRunnables.build();

        CameraTransitionBuilder niceMenu = TransitionHelpersKt.addTransitionToList(niceDrag, transitions);
        // The SWITCH_MODE entry has no guard. Its runnables match the key entry except that it has
        // no init trigger.
        niceMenu.mEvent = Trigger.Event.SWITCH_MODE;
        niceMenu.mEndState = MODE_CHANGE_KEY;

        CameraListRunnableBuilder modeSwitchRunnables = new CameraListRunnableBuilder();
        modeSwitchRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        modeSwitchRunnables.add(new StartKPIRunnable(8));
        modeSwitchRunnables.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        niceMenu.mDoBefore = modeSwitchRunnables.build();

        CameraTransitionBuilder mdbpDrag = TransitionHelpersKt.addTransitionToList(niceMenu, transitions);
        // DV_POSTURE_CHANGE is taken when IsTouchExpComUp(9, false) passes.
        mdbpDrag.mEvent = Trigger.Event.DV_POSTURE_CHANGE;
        mdbpDrag.mEndState = MODE_CHANGE_KEY;
        mdbpDrag.mGuard = new IsTouchExpComUp(9, false);

        CameraListRunnableBuilder modeSwitchRunnablesMdbp = new CameraListRunnableBuilder();

        modeSwitchRunnablesMdbp.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(8));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        // Stores DV_POSTURE=true in the MODE bundle. The LOADING_COMPLETE transitions in
        // MODE_WAIT_LOADING_KEY read this flag to choose the DV tutorial or the DV timer.
        // ClearBundleRunnable on the MODE bundle runs when MODE_KEY is left.
        modeSwitchRunnablesMdbp.add(new StoreBooleanBundleRunnable(
                FsmContext.BundleType.MODE,
                "DV_POSTURE",
                true));
        mdbpDrag.mDoBefore = modeSwitchRunnablesMdbp.build();

        CameraTransitionBuilder vertical = TransitionHelpersKt.addTransitionToList(mdbpDrag, transitions);
        // No end state: a drag only runs the init trigger. IsTouchExpComUp(12, true) guards the
        // vertical case and IsTouchExpComUp(12, false) the horizontal one.
        vertical.mEvent = Trigger.Event.DRAG_VERTICAL;
        vertical.mGuard = new IsTouchExpComUp(12, true);
        vertical.mDoBefore = new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA2) null);

        CameraTransitionBuilder horizontal = TransitionHelpersKt.addTransitionToList(vertical, transitions);
        horizontal.mEvent = Trigger.Event.DRAG_HORIZONTAL;
        horizontal.mGuard = new IsTouchExpComUp(12, false);
        horizontal.mDoBefore = new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA2) null);

        CameraTransitionBuilder voiceAssistantTransition = TransitionHelpersKt.addTransitionToList(horizontal, transitions);
        // Goes to MODE_CHANGE_KEY with only StoreFocusRunnable. It has no guard and no KPI starts.
        voiceAssistantTransition.mEvent = Trigger.Event.VOICE_ASSISTANT_SWITCH;
        voiceAssistantTransition.mEndState = MODE_CHANGE_KEY;
        voiceAssistantTransition.mDoBefore = new StoreFocusRunnable(FsmContext.BundleType.MODE, 2);
        transitions.add(new CameraTransition(voiceAssistantTransition));

        return transitions;
    }

    /**
     * A SWITCH_MODE at the parent level is queued for any use case but CAMERA_INIT; Main's wait
     * guard takes the queued mode once the running switch is done.
     */
    public static CameraTransition getSwitchModeEntryTransitions() {
        CameraTransitionBuilder builder = new CameraTransitionBuilder();

        builder.mEvent = Trigger.Event.SWITCH_MODE;
        builder.mDoBefore = new CameraInit.SendInitTrigger(25);

        List guards = new ArrayList<>();
        // The int 0 picks the negating constructor of IsUseCaseGuardRunnable. A null second
        // argument would pick the Object overload instead, which builds a positive check.
        guards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_INIT}, 0));
        builder.mGuard = new GuardedTransitionListRunnable(guards);

        return new CameraTransition(builder);
    }

    /**
     * USE_CASE is stored as a Parcelable, and the MODE bundle must exist. A missing entry gives
     * null, which equals no UseCase constant.
     */
    public static UseCase getUseCase(FsmContext context) {
        return (UseCase) context.getBundle(FsmContext.BundleType.MODE).getParcelable("USE_CASE");
    }

    public static boolean isSwitchCase(FsmContext context, SwitchCase switchCase) {
        return switchCase == getSwitchCase(context);
    }

    public static boolean isUseCase(FsmContext context, UseCase useCase) {
        return useCase == context.getBundle(FsmContext.BundleType.MODE)
                .getParcelable("USE_CASE");
    }

    /**
     * True when either the SINGLE_SHOT or the VIDEO bundle has CAPTURE_TRIGGER set to
     * VOICE_ASSISTANT. The LOADING_COMPLETE transitions in MODE_WAIT_LOADING_KEY store that value.
     * SINGLE_SHOT is checked first, and VIDEO only when SINGLE_SHOT does not match. Both bundles
     * must exist.
     */
    public static boolean isVoiceAssistantSwitch(FsmContext context) {
        boolean single = (Trigger.TriggerType) context.getBundle(FsmContext.BundleType.SINGLE_SHOT)
                .getSerializable("CAPTURE_TRIGGER")
                == Trigger.TriggerType.VOICE_ASSISTANT;
        return single || (Trigger.TriggerType) context.getBundle(FsmContext.BundleType.VIDEO)
                .getSerializable("CAPTURE_TRIGGER")
                == Trigger.TriggerType.VOICE_ASSISTANT;
    }

    /**
     * Each block builds one state, sets the MODE_KEY state as its parent, adds transitions and
     * passes the state to parent.addState. Several states register more than one transition for
     * the same event. Their guards tell them apart, and most guards read flags from the FsmContext
     * bundles.
     */
    @Override
    public final void configure(ChangeEvent parent) {
        // Main
        CameraStateBuilder mainMachine = CameraState.builder();
        mainMachine.state(MODE_KEY);
        // ClearBundleRunnable on the MODE bundle runs after the change event when MODE_KEY is
        // left. It drops the USE_CASE and MCF_INIT flags that the child states read.
        mainMachine.exitAfterFireChange(new ClearBundleRunnable(FsmContext.BundleType.MODE));
        mainMachine.transition(getSwitchModeEntryTransitions());
        mainMachine.transition(getLaunchModeUiEntryTransitions());

        // ERROR registered on MODE_KEY goes to ErrorState.ERROR_KEY. SceneLockRunnable(20) and
        // SceneLockRunnable(10) run before the state changes.
        CameraTransitionBuilder errorTransition = CameraTransition.builder();
        errorTransition.event(Trigger.Event.ERROR);
        errorTransition.to(ErrorState.ERROR_KEY);
        CameraListRunnableBuilder errorRunnables = new CameraListRunnableBuilder();
        errorRunnables.add(new SceneLockRunnable(20));
        errorRunnables.add(new SceneLockRunnable(10));
        errorTransition.doBefore(errorRunnables.build());
        mainMachine.transition(errorTransition.build());

        mainMachine.transition(StateHelper.getCloseAppTransition());

        // LOADING_COMPLETE at this level fires no change event. transitionWithStoredBoolean
        // completes it with LOADING_COMPLETE and true for the MODE bundle, adds it to mainMachine
        // and returns a new builder, which is reused for the shutter click.
        CameraTransitionBuilder loadingCompleteInit = CameraTransition.builder();
        loadingCompleteInit.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteInit.fireChangeEvent(false);
        CameraTransitionBuilder loadingCompleteEntry = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.MODE,
                "LOADING_COMPLETE", true, loadingCompleteInit, mainMachine);
        loadingCompleteEntry.event(Trigger.Event.SHUTTER_BUTTON_CLICKED);
        loadingCompleteEntry.guard(new IsTouchExpComUp());

        // A shutter click at MODE_KEY level is queued rather than handled: EVENT_TRIGGER in the
        // SESSION bundle is set to SHUTTER_BUTTON_CLICKED, and no end state is set.
        // IsTouchExpComUp() guards it.
        CameraListRunnableBuilder queueCapture = new CameraListRunnableBuilder();
        queueCapture.add(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION,
                "EVENT_TRIGGER",
                Trigger.Event.SHUTTER_BUTTON_CLICKED, 1));
        queueCapture.add(new StoreFocusRunnable(FsmContext.BundleType.SESSION, 2));
        loadingCompleteEntry.doBefore(queueCapture.build());
        mainMachine.transition(loadingCompleteEntry.build());

        CameraTransitionOrientation: {
        }
        CameraTransitionBuilder recordIfAlreadyDoing = CameraTransition.builder();
        // With IsAnyVideoModeGuardRunnable passing, an orientation change is queued as
        // EVENT_TRIGGER in the SESSION bundle. There is no end state and no change event.
        recordIfAlreadyDoing.event(Trigger.Event.ORIENTATION_CHANGE);
        recordIfAlreadyDoing.fireChangeEvent(false);
        recordIfAlreadyDoing.guard(new IsAnyVideoModeGuardRunnable());
        recordIfAlreadyDoing.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION,
                "EVENT_TRIGGER",
                Trigger.Event.ORIENTATION_CHANGE, 1));
        mainMachine.transition(recordIfAlreadyDoing.build());

        CameraTransitionBuilder newIntentRequest = CameraTransition.builder();
        newIntentRequest.event(Trigger.Event.NEW_INTENT_REQUEST);
        newIntentRequest.fireChangeEvent(false);
        // NEW_INTENT_REQUEST only runs StoreFocusRunnable on the MODE bundle. It has no end state
        // and no change event.
        newIntentRequest.doBefore(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));

        mainMachine.transition(newIntentRequest.build());

        CameraTransitionBuilder pageViewComplete = CameraTransition.builder();
        // Stores LOADING_FIRST_FRAME_COMPLETE=true in the ACTIVITY bundle.
        // MODE_WAIT_UI_COMPONENT_KEY guards its first-draw transition on this same name through
        // HistoryGuardRunnable.
        pageViewComplete.event(Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE);
        pageViewComplete.fireChangeEvent(false);
        pageViewComplete.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.ACTIVITY,
                "LOADING_FIRST_FRAME_COMPLETE", true));

        mainMachine.transition(pageViewComplete.build());

        CameraState mode = mainMachine.build();
        parent.addState(mode);

        // Scroll
        CameraStateBuilder niceScroll = CameraState.builder();
        // The scroll state. Drags stay in it and only run StoreFocusRunnable. MODE_MENU_EDIT opens
        // menu edit, BACK_KEY and HIDE_MODE_UI hide the mode UI or return to history, and SCALE
        // returns to history.
        niceScroll.state(MODE_SCROLL_KEY);
        niceScroll.parent(mode);
        niceScroll.alwaysCode(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));

        CameraTransitionBuilder swipeLeft = CameraTransition.builder();
        swipeLeft.event(Trigger.Event.DRAG_HORIZONTAL);
        swipeLeft.doBefore(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));

        niceScroll.transition(swipeLeft.build());

        CameraTransitionBuilder mDBPRelease = CameraTransition.builder();
        mDBPRelease.event(Trigger.Event.DRAG_VERTICAL);
        mDBPRelease.doBefore(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        niceScroll.transition(mDBPRelease.build());

        CameraTransitionBuilder niceSwitchMenu = CameraTransition.builder();
        niceSwitchMenu.event(Trigger.Event.MODE_MENU_EDIT);
        niceSwitchMenu.to(MODE_MENU_EDIT);
        niceSwitchMenu.doBefore(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        niceScroll.transition(niceSwitchMenu.build());

        CameraTransitionBuilder niceBack = CameraTransition.builder();
        // There are two BACK_KEY transitions. This one is guarded by IsTouchExpComUp(true) and
        // goes to MODE_HIDE_UI_KEY. The next one has no guard and goes to
        // HistoryState.HISTORY_KEY.
        niceBack.event(Trigger.Event.BACK_KEY);
        niceBack.to(MODE_HIDE_UI_KEY);
        niceBack.doBefore(new StartKPIRunnable(SwitchCase.HIDE_MENU_CASE, 6));
        niceBack.guard(new IsTouchExpComUp(true));
        niceScroll.transition(niceBack.build());

        CameraTransitionBuilder niceHistory = CameraTransition.builder();
        niceHistory.event(Trigger.Event.BACK_KEY);
        // transitionTo adds the BACK_KEY builder to niceScroll with HistoryState.HISTORY_KEY as
        // its target. It returns a new builder, which becomes the HIDE_MODE_UI transition.
        CameraTransitionBuilder hideModeUi = TransitionHelpersKt.transitionTo(niceHistory, HistoryState.HISTORY_KEY,
                niceScroll);
        hideModeUi.event(Trigger.Event.HIDE_MODE_UI);
        hideModeUi.to(MODE_HIDE_UI_KEY);
        hideModeUi.doBefore(new StartKPIRunnable(SwitchCase.HIDE_MENU_CASE, 6));
        hideModeUi.guard(new IsTouchExpComUp(true));
        niceScroll.transition(hideModeUi.build());

        CameraTransitionBuilder hideInactive = CameraTransition.builder();
        hideInactive.event(Trigger.Event.SCALE);
        hideInactive.to(HistoryState.HISTORY_KEY);
        niceScroll.transition(hideInactive.build());

        CameraTransitionBuilder fullFrameUpdate = CameraTransition.builder();
        // MCF_FULL_FRAME_CONFIG_UPDATE only runs ZoomJumpRunnable(9), with no change event and no
        // end state. MODE_WAIT_LOADING_KEY, MODE_SHOW_UI_KEY and MODE_HIDE_UI_KEY register the
        // same transition.
        fullFrameUpdate.event(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdate.fireChangeEvent(false);
        fullFrameUpdate.doBefore(new ZoomJumpRunnable(9));

        niceScroll.transition(fullFrameUpdate.build());

        parent.addState(niceScroll.build());

        // Changing between modes
        CameraStateBuilder changeMode = CameraState.builder();
        // The dispatch state of a switch. Its alwaysCode runs two init triggers and
        // RoiLockUnlockRunnable(26, true). The open, session and set-repeating completions
        // re-enter this state.
        changeMode.state(MODE_CHANGE_KEY);
        changeMode.parent(mode);
        CameraListRunnableBuilder entryAlways = new CameraListRunnableBuilder();
        entryAlways.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA16) null));
        entryAlways.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA18) null));
        entryAlways.add(new RoiLockUnlockRunnable(26, true));
        changeMode.alwaysCode(entryAlways.build());

        CameraTransitionBuilder autoAdvance = CameraTransition.builder();
        // For CAMERA_INIT there are three AUTO_ADVANCE transitions. This one
        // (IsUseCaseGuardRunnable plus the IsTouchExpComUp marker guard) and the next one
        // (MCF_INIT already true) go to MODE_CHECK_PERMISSIONS_KEY. The third only stores
        // MCF_INIT_PENDING, so the MCF_INIT_COMPLETE transition further down can finish the
        // advance.
        autoAdvance.event(Trigger.Event.AUTO_ADVANCE);
        List autoAdvanceCameraInit = TransitionHelpersKt.toStateList(autoAdvance,
                MODE_CHECK_PERMISSIONS_KEY);
        autoAdvanceCameraInit.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        autoAdvanceCameraInit.add(new IsTouchExpComUp(
                (NotDepthOrBokehMarker) null));
        autoAdvance.guard(new GuardedTransitionListRunnable(autoAdvanceCameraInit));
        // transitionWithEvent adds the built transition to changeMode and returns a builder for
        // AUTO_ADVANCE toward MODE_CHECK_PERMISSIONS_KEY. Only its guard list is set below.
        autoAdvance = TransitionHelpersKt.transitionWithEvent(changeMode,
                autoAdvance.build(),
                Trigger.Event.AUTO_ADVANCE,
                MODE_CHECK_PERMISSIONS_KEY);
        List autoAdvancePendingMCFInit = new ArrayList<>();
        autoAdvancePendingMCFInit.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        // MCF_INIT is set by the init listener transition when MCF_INIT_COMPLETE arrived before
        // this AUTO_ADVANCE.
        autoAdvancePendingMCFInit.add(new BooleanBundleGuardRunnable(
                FsmContext.BundleType.MODE,
                "MCF_INIT",
                true,
                false));

        autoAdvance.guard(new GuardedTransitionListRunnable(autoAdvancePendingMCFInit));
        changeMode.transition(autoAdvance.build());

        // Same event and use case as the CAMERA_INIT transitions above, but without the MCF_INIT
        // check and without an end state. It records MCF_INIT_PENDING=true in the MODE bundle and
        // fires no change event.
        CameraTransitionBuilder autoAdvanceDeferMCFInit = CameraTransition.builder();
        autoAdvanceDeferMCFInit.event(Trigger.Event.AUTO_ADVANCE);
        autoAdvanceDeferMCFInit.fireChangeEvent(false);

        autoAdvanceDeferMCFInit.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        autoAdvanceDeferMCFInit.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE,
                "MCF_INIT_PENDING",
                true));
        changeMode.transition(autoAdvanceDeferMCFInit.build());

        // For the switch use cases, the SESSION flags MCF_PROCESSING and HAL_PROCESSING pick the
        // next step. Both false goes straight to MODE_TEARDOWN_KEY. MCF_PROCESSING true, or
        // HAL_PROCESSING true, waits in MODE_TEARDOWN_WAIT_KEY. Example: a MODE_SWITCH with
        // HAL_PROCESSING true and MCF_PROCESSING false matches only the HAL transition below.
        CameraTransitionBuilder autoAdvanceModeMachineTeardown = CameraTransition.builder();
        autoAdvanceModeMachineTeardown.event(Trigger.Event.AUTO_ADVANCE);

        List autoAdvanceMCFInactiveList = TransitionHelpersKt.toStateList(
                autoAdvanceModeMachineTeardown, MODE_TEARDOWN_KEY);
        autoAdvanceMCFInactiveList.add(
                new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                        "MCF_PROCESSING",
                        false, false));
        autoAdvanceMCFInactiveList.add(
                new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                        "HAL_PROCESSING",
                        false, false));
        // CAMERA_INIT is not in this list, so an initial start never goes through teardown. It
        // uses the CAMERA_INIT transitions above.
        autoAdvanceMCFInactiveList.add(
                new CameraModeSwitch.IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceModeMachineTeardown.guard(
                new GuardedTransitionListRunnable(autoAdvanceMCFInactiveList));

        changeMode.transition(autoAdvanceModeMachineTeardown.build());

        CameraTransitionBuilder autoAdvanceModeMachineWait = CameraTransition.builder();
        autoAdvanceModeMachineWait.event(Trigger.Event.AUTO_ADVANCE);

        List autoAdvanceMCFActiveList = TransitionHelpersKt.toStateList(
                autoAdvanceModeMachineWait, MODE_TEARDOWN_WAIT_KEY);
        autoAdvanceMCFActiveList.add(
                new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                        "MCF_PROCESSING",
                        true, false));
        autoAdvanceMCFActiveList.add(
                new CameraModeSwitch.IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceModeMachineWait.guard(
                new GuardedTransitionListRunnable(autoAdvanceMCFActiveList));

        changeMode.transition(autoAdvanceModeMachineWait.build());

        CameraTransitionBuilder autoAdvanceHALPending = CameraTransition.builder();
        autoAdvanceHALPending.event(Trigger.Event.AUTO_ADVANCE);
        autoAdvanceHALPending.to(MODE_TEARDOWN_WAIT_KEY);
        List autoAdvanceHALPendingList = new ArrayList<>();
        autoAdvanceHALPendingList.add(
                new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                        "HAL_PROCESSING",
                        true, false));
        autoAdvanceHALPendingList.add(
                new CameraModeSwitch.IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceHALPending.guard(
                new GuardedTransitionListRunnable(autoAdvanceHALPendingList));

        changeMode.transition(autoAdvanceHALPending.build());

        // Finishes a deferred CAMERA_INIT start. With MCF_INIT_PENDING set by the AUTO_ADVANCE
        // above, MCF_INIT_COMPLETE stores MCF_INIT=true and moves to MODE_CHECK_PERMISSIONS_KEY.
        CameraTransitionBuilder delayModeChange = CameraTransition.builder();
        delayModeChange.event(Trigger.Event.MCF_INIT_COMPLETE);
        delayModeChange.to(MODE_CHECK_PERMISSIONS_KEY);
        List delayModeGuardRunnables = new ArrayList<>();
        delayModeGuardRunnables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        delayModeGuardRunnables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.MODE,
                "MCF_INIT_PENDING",
                true, false));
        delayModeChange.guard(new GuardedTransitionListRunnable(delayModeGuardRunnables));
        delayModeChange.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE,
                "MCF_INIT",
                true));
        changeMode.transition(delayModeChange.build());

        // When MCF_INIT_COMPLETE comes without MCF_INIT_PENDING, this shared listener only records
        // MCF_INIT, which the CAMERA_INIT AUTO_ADVANCE guard reads.
        changeMode.transition(getInitListenerTransition());

        parent.addState(changeMode.build());

        // Teardown wait
        CameraStateBuilder videoTeardown = CameraState.builder();
        // Waits for processing that is still in flight. MCF_PROCESSING_COMPLETE, guarded by
        // SingleShotStates.ClosedGuardRunnable(21), goes to MODE_TEARDOWN_KEY.
        videoTeardown.state(MODE_TEARDOWN_WAIT_KEY);
        videoTeardown.parent(mode);

        CameraTransitionBuilder procComplete = CameraTransition.builder();
        procComplete.event(Trigger.Event.MCF_PROCESSING_COMPLETE);
        procComplete.to(MODE_TEARDOWN_KEY);
        procComplete.guard(new SingleShotStates.ClosedGuardRunnable(21));
        videoTeardown.transition(procComplete.build());

        CameraTransitionBuilder captureCompleteTransition = CameraTransition.builder();
        captureCompleteTransition.event(Trigger.Event.CAPTURE_COMPLETE);
        captureCompleteTransition.to(MODE_TEARDOWN_KEY);
        List completeGuardList = new ArrayList<>();
        // CAPTURE_COMPLETE moves on only while MCF_PROCESSING is false and IsTouchExpComUp(3,
        // false) passes. While MCF_PROCESSING is true, only MCF_PROCESSING_COMPLETE leaves this
        // state.
        completeGuardList.add(new BooleanBundleGuardRunnable(
                FsmContext.BundleType.SESSION,
                "MCF_PROCESSING",
                false, false));
        completeGuardList.add(new IsTouchExpComUp(3, false));
        captureCompleteTransition.guard(new GuardedTransitionListRunnable(completeGuardList));
        videoTeardown.transition(captureCompleteTransition.build());

        parent.addState(videoTeardown.build());

        // Teardown
        CameraStateBuilder videoTeardownActive = CameraState.builder();
        videoTeardownActive.state(MODE_TEARDOWN_KEY);
        videoTeardownActive.parent(mode);
        // ModeTeardownRunnable(false) runs as alwaysCode. A SCENE_UPDATE here goes through
        // MODE_SCENE_UPDATE_KEY, whose AUTO_ADVANCE rejoins at MODE_CLOSE_CAPTURE_SESSION_KEY, the
        // same target as this state's own AUTO_ADVANCE.
        videoTeardownActive.alwaysCode(new ModeTeardownRunnable(false));

        CameraTransitionBuilder sceneUpdateTransition = CameraTransition.builder();
        sceneUpdateTransition.event(Trigger.Event.SCENE_UPDATE);
        sceneUpdateTransition.to(MODE_SCENE_UPDATE_KEY);
        sceneUpdateTransition.guard(new IsTouchExpComUp(2, false));
        videoTeardownActive.transition(sceneUpdateTransition.build());

        CameraTransitionBuilder autoAdvanceTeardownComplete = CameraTransition.builder();
        autoAdvanceTeardownComplete.event(Trigger.Event.AUTO_ADVANCE);
        autoAdvanceTeardownComplete.to(MODE_CLOSE_CAPTURE_SESSION_KEY);

        videoTeardownActive.transition(autoAdvanceTeardownComplete.build());

        parent.addState(videoTeardownActive.build());

        CameraStateBuilder closeCaptureSession = CameraState.builder();
        closeCaptureSession.state(MODE_CLOSE_CAPTURE_SESSION_KEY);
        closeCaptureSession.parent(mode);
        // CloseCaptureSessionRunnable closes the session. On CLOSE_SESSION_COMPLETE the flow
        // either closes the app (CLOSE_ON_STOP), closes the camera, or keeps the camera open and
        // goes straight to the permission check.
        closeCaptureSession.alwaysCode(new CloseCaptureSessionRunnable());

        CameraTransitionBuilder closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(Main.CLOSE_KEY);
        // CLOSE_ON_STOP is set by the CLOSE_APP and CAMERA_DISCONNECTED transitions of this state.
        // A close asked for during the session close therefore ends in Main.CLOSE_KEY instead of
        // going on with the switch.
        closeSessionComplete.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_ON_STOP",
                true, false));
        closeCaptureSession.transition(closeSessionComplete.build());

        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CLOSE_CAMERA_KEY);
        // IsTouchExpComUp(0) sends the flow to MODE_CLOSE_CAMERA_KEY whatever the use case.
        closeSessionComplete.guard(new IsTouchExpComUp(0));
        closeCaptureSession.transition(closeSessionComplete.build());

        // CONTROL_PANEL_CHANGE and VIDEO_RESTART never reach MODE_CLOSE_CAMERA_KEY from here,
        // because the use-case list at the end of this state does not contain them.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        List skipCloseGuardables = TransitionHelpersKt.toStateList(closeSessionComplete,
                MODE_CHECK_PERMISSIONS_KEY);
        skipCloseGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CONTROL_PANEL_CHANGE, UseCase.VIDEO_RESTART}, null));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(skipCloseGuardables));
        // The camera stays open, so the old request builders are dropped here, as below.
        CameraListRunnableBuilder keepOpenRunnables = new CameraListRunnableBuilder();
        keepOpenRunnables.add(new RoiLockUnlockRunnable(2, true));
        keepOpenRunnables.add(new Main.CleanBuilderRunnable(
                (Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        closeSessionComplete.doBefore(keepOpenRunnables.build());
        closeCaptureSession.transition(closeSessionComplete.build());

        // MODE_SWITCH appears in three transitions here. It keeps the camera open when
        // IsTouchExpComUp((Object) null) and IsTouchExpComUp(8, true) pass. It also keeps it open
        // when the CtaPermissionCheckRunnable guard passes. Otherwise it is closed through the
        // use-case list at the end.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        List skipCloseGuardables2 = TransitionHelpersKt.toStateList(closeSessionComplete,
                MODE_CHECK_PERMISSIONS_KEY);
        skipCloseGuardables2.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.MODE_SWITCH}, null));
        skipCloseGuardables2.add(new IsTouchExpComUp((Object) null));
        skipCloseGuardables2.add(new IsTouchExpComUp(8, true));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(skipCloseGuardables2));
        // The camera stays open, so the old mode's request builders are dropped here rather than
        // by the camera's close.
        CameraListRunnableBuilder skipCloseRunnables = new CameraListRunnableBuilder();
        skipCloseRunnables.add(new RoiLockUnlockRunnable(2, true));
        skipCloseRunnables.add(new Main.CleanBuilderRunnable(
                (Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        closeSessionComplete.doBefore(skipCloseRunnables.build());
        closeCaptureSession.transition(closeSessionComplete.build());

        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CHECK_PERMISSIONS_KEY);
        List ctaCloseGuardables = new ArrayList<>();
        ctaCloseGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.MODE_SWITCH}, null));
        ctaCloseGuardables.add(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA6) null));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(ctaCloseGuardables));
        CameraListRunnableBuilder ctaKeepOpenRunnables = new CameraListRunnableBuilder();
        ctaKeepOpenRunnables.add(new RoiLockUnlockRunnable(2, true));
        ctaKeepOpenRunnables.add(new Main.CleanBuilderRunnable(
                (Main$CleanBuilderRunnable$$ExternalSynthetic$IA20) null));
        closeSessionComplete.doBefore(ctaKeepOpenRunnables.build());
        closeCaptureSession.transition(closeSessionComplete.build());

        // These switch use cases close and reopen the devices. CONTROL_PANEL_REOPEN is the only
        // control-panel case in the list.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger.Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CLOSE_CAMERA_KEY);
        closeSessionComplete.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_SWITCH, UseCase.MONO_SWITCH,
                        UseCase.SAME_FACING_SWITCH, UseCase.MODE_SWITCH,
                        UseCase.CAMERA_AND_MODE_SWITCH,
                        UseCase.CONTROL_PANEL_REOPEN}, null));
        closeCaptureSession.transition(closeSessionComplete.build());

        CameraTransitionBuilder closeAppTransitionClose = CameraTransition.builder();
        // No end state: CLOSE_APP only stores CLOSE_ON_STOP=true and runs StoreFocusRunnable on
        // the ACTIVITY bundle. The CLOSE_SESSION_COMPLETE that follows then takes the
        // CLOSE_ON_STOP transition to Main.CLOSE_KEY.
        closeAppTransitionClose.event(Trigger.Event.CLOSE_APP);
        CameraListRunnableBuilder closeAppTransitionRunnables = new CameraListRunnableBuilder();
        closeAppTransitionRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_ON_STOP",
                true));
        closeAppTransitionRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeAppTransitionClose.doBefore(closeAppTransitionRunnables.build());
        closeCaptureSession.transition(closeAppTransitionClose.build());

        CameraTransitionBuilder cameraDisconnected = CameraTransition.builder();
        // A disconnect does not wait for CLOSE_SESSION_COMPLETE. It sets CLOSE_ON_STOP, runs
        // SceneLockRunnable(17) and goes straight to Main.CLOSE_KEY.
        cameraDisconnected.event(Trigger.Event.CAMERA_DISCONNECTED);
        CameraListRunnableBuilder cameraDisconnectedRunnables = new CameraListRunnableBuilder();
        cameraDisconnectedRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_ON_STOP",
                true));
        cameraDisconnectedRunnables.add(new SceneLockRunnable(17));
        cameraDisconnected.doBefore(cameraDisconnectedRunnables.build());
        cameraDisconnected.to(Main.CLOSE_KEY);

        closeCaptureSession.transition(cameraDisconnected.build());

        CameraListRunnableBuilder closeCaptureSessionExitRunnables = new CameraListRunnableBuilder();
        closeCaptureSessionExitRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA3) null));
        closeCaptureSessionExitRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA17) null));
        closeCaptureSessionExitRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA4) null));
        // These three init triggers run as exitCode, whichever transition leaves the state.
        closeCaptureSession.exitCode(closeCaptureSessionExitRunnables.build());

        parent.addState(closeCaptureSession.build());

        CameraStateBuilder closeCamera = CameraState.builder();
        closeCamera.state(MODE_CLOSE_CAMERA_KEY);
        closeCamera.parent(mode);
        // ModeCloseCameraRunnable does the closing. For CAMERA_SWITCH it sends CLOSE_CAMERA_CALLED
        // itself, which goes straight to MODE_OPEN_CAMERA_KEY. On CLOSE_CAMERA_COMPLETE the flow
        // goes through the permission check first.
        closeCamera.alwaysCode(new CameraModeSwitch.ModeCloseCameraRunnable());

        CameraTransitionBuilder reopenCamera = CameraTransition.builder();
        reopenCamera.event(Trigger.Event.CLOSE_CAMERA_CALLED);
        reopenCamera.to(MODE_OPEN_CAMERA_KEY);
        reopenCamera.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_SWITCH}, null));
        closeCamera.transition(reopenCamera.build());

        CameraTransitionBuilder closeCameraComplete = CameraTransition.builder();
        closeCameraComplete.event(Trigger.Event.CLOSE_CAMERA_COMPLETE);
        closeCameraComplete.to(MODE_CHECK_PERMISSIONS_KEY);
        closeCamera.transition(closeCameraComplete.build());

        closeCamera.exitCode(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA4) null));

        parent.addState(closeCamera.build());

        CameraStateBuilder checkPermissions = CameraState.builder();
        checkPermissions.state(MODE_CHECK_PERMISSIONS_KEY);
        checkPermissions.parent(mode);
        // SendInitTrigger(13) runs as alwaysCode. PERMISSION_GRANTED then branches by guard. The
        // IsTouchExpComUp pairs (11, x) and (13, x) come back in MODE_REQUEST_PERMISSIONS_KEY and
        // MODE_OPEN_CAMERA_KEY with the same targets: 13 false leads to the storage wait and 13
        // true to the surface wait.
        checkPermissions.alwaysCode(new CameraInit.SendInitTrigger(13));

        CameraTransitionBuilder requestPermissions = CameraTransition.builder();
        requestPermissions.event(Trigger.Event.PERMISSION_REQUIRED);
        // transitionTo adds the PERMISSION_REQUIRED builder with MODE_REQUEST_PERMISSIONS_KEY as
        // its target and returns a new builder. The same helper chains the next three
        // PERMISSION_GRANTED cases, each finished with the target named in the following call.
        CameraTransitionBuilder permissionsGranted = TransitionHelpersKt.transitionTo(requestPermissions,
                MODE_REQUEST_PERMISSIONS_KEY, checkPermissions);
        List permissionsGrantedGuards = new ArrayList<>();
        // The first PERMISSION_GRANTED case goes to VideoStates.VIDEO_WAIT_FOR_TONE_KEY. The
        // second uses the same guards but with Zoom.DragEnableGuardRunnable(10, false), and goes
        // to VideoStates.VIDEO_PREPARE_CAPTURE_KEY.
        permissionsGrantedGuards.add(new Zoom.DragEnableGuardRunnable(10, true));
        permissionsGrantedGuards.add(new SingleShotStates.ClosedGuardRunnable(13));
        permissionsGranted.guard(new GuardedTransitionListRunnable(permissionsGrantedGuards));
        permissionsGranted.event(Trigger.Event.PERMISSION_GRANTED);
        permissionsGranted = TransitionHelpersKt.transitionTo(permissionsGranted,
                VideoStates.VIDEO_WAIT_FOR_TONE_KEY, checkPermissions);

        List permissionsGrantedToneGuards = new ArrayList<>();
        permissionsGrantedToneGuards.add(new Zoom.DragEnableGuardRunnable(10, false));
        permissionsGrantedToneGuards.add(new SingleShotStates.ClosedGuardRunnable(13));
        permissionsGranted.guard(new GuardedTransitionListRunnable(permissionsGrantedToneGuards));
        permissionsGranted.event(Trigger.Event.PERMISSION_GRANTED);
        permissionsGranted = TransitionHelpersKt.transitionTo(permissionsGranted,
                VideoStates.VIDEO_PREPARE_CAPTURE_KEY, checkPermissions);

        // With IsTouchExpComUp(11, false), a grant goes to MODE_WAIT_FOR_RESUME_ACTIVITY_KEY
        // instead of the storage or surface waits.
        permissionsGranted.guard(new IsTouchExpComUp(11, false));
        permissionsGranted.event(Trigger.Event.PERMISSION_GRANTED);
        permissionsGranted = TransitionHelpersKt.transitionTo(permissionsGranted,
                MODE_WAIT_FOR_RESUME_ACTIVITY_KEY, checkPermissions);

        List waitMemoryGuards = new ArrayList<>();
        waitMemoryGuards.add(new IsTouchExpComUp(11, true));
        waitMemoryGuards.add(new IsTouchExpComUp(13, false));
        permissionsGranted.guard(new GuardedTransitionListRunnable(waitMemoryGuards));
        permissionsGranted.event(Trigger.Event.PERMISSION_GRANTED);
        permissionsGranted.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        permissionsGranted.doBefore(new RoiLockUnlockRunnable(2, false));
        checkPermissions.transition(permissionsGranted.build());

        permissionsGranted = CameraTransition.builder();
        List waitSurfacesGuards = new ArrayList<>();
        waitSurfacesGuards.add(new IsTouchExpComUp(11, true));
        waitSurfacesGuards.add(new IsTouchExpComUp(13, true));
        permissionsGranted.guard(new GuardedTransitionListRunnable(waitSurfacesGuards));
        permissionsGranted.event(Trigger.Event.PERMISSION_GRANTED);
        permissionsGranted.to(MODE_WAIT_FOR_SURFACES_KEY);
        permissionsGranted.doBefore(new RoiLockUnlockRunnable(2, false));

        checkPermissions.transition(permissionsGranted.build());

        checkPermissions.transition(getInitListenerTransition());

        parent.addState(checkPermissions.build());

        // Wait for resumed
        CameraStateBuilder waitResumedState = CameraState.builder();
        waitResumedState.state(MODE_WAIT_FOR_RESUME_ACTIVITY_KEY);
        waitResumedState.parent(mode);
        // SendInitTrigger(16) runs on entry and SendInitTrigger(6) on exit. OPEN_CAMERA goes to
        // the new-intent wait when CtaPermissionCheckRunnable(5) passes. The unguarded OPEN_CAMERA
        // and OPEN_CAMERA_TIMEOUT go to MODE_OPEN_CAMERA_KEY.
        waitResumedState.entryCode(new CameraInit.SendInitTrigger(16));
        waitResumedState.exitCode(new CameraInit.SendInitTrigger(6));

        CameraTransitionBuilder resumeOpenCamera = CameraTransition.builder();
        resumeOpenCamera.event(Trigger.Event.OPEN_CAMERA);
        resumeOpenCamera.to(MODE_CHANGE_NEW_INTENT_KEY);
        resumeOpenCamera.guard(new Main.CtaPermissionCheckRunnable(5));
        waitResumedState.transition(resumeOpenCamera.build());

        resumeOpenCamera = CameraTransition.builder();
        resumeOpenCamera.event(Trigger.Event.OPEN_CAMERA);
        CameraTransitionBuilder resumeRetryOpenCamera = TransitionHelpersKt.transitionTo(resumeOpenCamera,
                MODE_OPEN_CAMERA_KEY, waitResumedState);
        resumeRetryOpenCamera.event(Trigger.Event.OPEN_CAMERA_TIMEOUT);
        resumeRetryOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitResumedState.transition(resumeRetryOpenCamera.build());

        CameraTransitionBuilder recoverResumingSequence = CameraTransition.builder();
        // MCF_INIT_COMPLETE while waiting for resume only stores MCF_INIT=true in the MODE bundle,
        // with no change event.
        recoverResumingSequence.event(Trigger.Event.MCF_INIT_COMPLETE);
        recoverResumingSequence.fireChangeEvent(false);
        recoverResumingSequence.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE,
                "MCF_INIT", true));
        waitResumedState.transition(recoverResumingSequence.build());

        parent.addState(waitResumedState.build());

        // Wait for top
        CameraStateBuilder waitTopState = CameraState.builder();
        waitTopState.state(MODE_WAIT_FOR_TOP_ACTIVITY_KEY);
        waitTopState.parent(mode);
        // Reached through WAIT_TOP_APP, which ModeOpenCameraRunnable.onError sends for a
        // CameraAccessException while the activity is not on top. OPEN_CAMERA_TOP retries the
        // open.
        waitTopState.entryCode(new CameraInit.SendInitTrigger(17));

        CameraTransitionBuilder topOpenCamera = CameraTransition.builder();
        topOpenCamera.event(Trigger.Event.OPEN_CAMERA_TOP);
        topOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitTopState.transition(topOpenCamera.build());

        parent.addState(waitTopState.build());

        // Wait for new intent
        CameraStateBuilder waitNewIntentState = CameraState.builder();
        waitNewIntentState.state(MODE_CHANGE_NEW_INTENT_KEY);
        waitNewIntentState.parent(mode);
        // SendInitTrigger(18) runs on entry. OPEN_CAMERA then opens the camera, and
        // MCF_INIT_COMPLETE is recorded without a state change.
        waitNewIntentState.entryCode(new CameraInit.SendInitTrigger(18));

        CameraTransitionBuilder newIntentOpenCamera = CameraTransition.builder();
        newIntentOpenCamera.event(Trigger.Event.OPEN_CAMERA);
        newIntentOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitNewIntentState.transition(newIntentOpenCamera.build());

        CameraTransitionBuilder handleNewIntentMcfInit = CameraTransition.builder();
        handleNewIntentMcfInit.event(Trigger.Event.MCF_INIT_COMPLETE);
        handleNewIntentMcfInit.fireChangeEvent(false);
        handleNewIntentMcfInit.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.MODE,
                "MCF_INIT", true));
        waitNewIntentState.transition(handleNewIntentMcfInit.build());

        parent.addState(waitNewIntentState.build());

        // Wait Request Permissions
        CameraStateBuilder permissionsResultsState = CameraState.builder();
        permissionsResultsState.state(MODE_REQUEST_PERMISSIONS_KEY);
        permissionsResultsState.parent(mode);

        CameraTransitionBuilder permissionsResultsTransition = CameraTransition.builder();
        // PERMISSION_RESULTS runs the check again. PERMISSION_DENIED branches by the same kind of
        // guards as PERMISSION_GRANTED in the check state, with an extra explain state.
        permissionsResultsTransition.event(Trigger.Event.PERMISSION_RESULTS);
        permissionsResultsTransition.to(MODE_CHECK_PERMISSIONS_KEY);
        permissionsResultsState.transition(permissionsResultsTransition.build());

        CameraTransitionBuilder permissionDeniedOnce = CameraTransition.builder();
        List permissionDeniedOnceGuards = new ArrayList<>();
        // The explain state is reached when SingleShotStates.ClosedGuardRunnable(11) and
        // CtaPermissionCheckRunnable(10) guard the denial.
        permissionDeniedOnceGuards.add(new SingleShotStates.ClosedGuardRunnable(11));
        permissionDeniedOnceGuards.add(new Main.CtaPermissionCheckRunnable(10));
        permissionDeniedOnce.guard(new GuardedTransitionListRunnable(permissionDeniedOnceGuards));
        permissionDeniedOnce.event(Trigger.Event.PERMISSION_DENIED);
        CameraTransitionBuilder permissionDeniedOpen = TransitionHelpersKt.transitionTo(permissionDeniedOnce,
                MODE_PRC_EXPLAIN_PERMISSIONS_KEY, permissionsResultsState);
        // With IsTouchExpComUp(11, false), a denial still opens the camera, after the same init
        // trigger the video branches run.
        permissionDeniedOpen.guard(new IsTouchExpComUp(11, false));
        permissionDeniedOpen.event(Trigger.Event.PERMISSION_DENIED);
        permissionDeniedOpen.to(MODE_OPEN_CAMERA_KEY);
        permissionDeniedOpen.doBefore(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionsResultsState.transition(permissionDeniedOpen.build());

        // Permission denied Video
        CameraTransitionBuilder permissionDeniedVideo = CameraTransition.builder();
        List permissionDeniedMemoryGuards = new ArrayList<>();
        permissionDeniedMemoryGuards.add(new IsTouchExpComUp(11, true));
        permissionDeniedMemoryGuards.add(new IsTouchExpComUp(13, false));
        permissionDeniedVideo.guard(new GuardedTransitionListRunnable(permissionDeniedMemoryGuards));
        permissionDeniedVideo.event(Trigger.Event.PERMISSION_DENIED);
        permissionDeniedVideo.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        CameraListRunnableBuilder permissionDeniedMemoryRunnables = new CameraListRunnableBuilder();
        // Before the storage or surface wait, a denial in the video branches clears
        // RECORDING_START in the VIDEO bundle.
        permissionDeniedMemoryRunnables.add(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO,
                "RECORDING_START", 0));
        permissionDeniedMemoryRunnables.add(new RoiLockUnlockRunnable(2, false));
        permissionDeniedMemoryRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionDeniedVideo.doBefore(permissionDeniedMemoryRunnables.build());

        permissionsResultsState.transition(permissionDeniedVideo.build());

        permissionDeniedVideo = CameraTransition.builder();
        List permissionDeniedSurfacesGuards = new ArrayList<>();
        permissionDeniedSurfacesGuards.add(new IsTouchExpComUp(11, true));
        permissionDeniedSurfacesGuards.add(new IsTouchExpComUp(13, true));
        permissionDeniedVideo.guard(new GuardedTransitionListRunnable(permissionDeniedSurfacesGuards));
        permissionDeniedVideo.event(Trigger.Event.PERMISSION_DENIED);
        permissionDeniedVideo.to(MODE_WAIT_FOR_SURFACES_KEY);
        CameraListRunnableBuilder permissionDeniedSurfacesRunnables = new CameraListRunnableBuilder();
        permissionDeniedSurfacesRunnables.add(new ClearBundleKeyRunnable(FsmContext.BundleType.VIDEO,
                "RECORDING_START", 0));
        permissionDeniedSurfacesRunnables.add(new RoiLockUnlockRunnable(2, false));
        permissionDeniedSurfacesRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionDeniedVideo.doBefore(permissionDeniedSurfacesRunnables.build());
        permissionsResultsState.transition(permissionDeniedVideo.build());

        permissionsResultsState.transition(getInitListenerTransition());

        parent.addState(permissionsResultsState.build());

        // PRC explain permissions
        CameraStateBuilder permissionsExplainPRCState = CameraState.builder();
        permissionsExplainPRCState.state(MODE_PRC_EXPLAIN_PERMISSIONS_KEY);
        permissionsExplainPRCState.parent(mode);

        // Only the MCF init listener is registered on this state.
        permissionsExplainPRCState.transition(getInitListenerTransition());

        parent.addState(permissionsExplainPRCState.build());

        // Open camera
        CameraStateBuilder openCamera = CameraState.builder();
        openCamera.state(MODE_OPEN_CAMERA_KEY);
        openCamera.parent(mode);
        // ModeOpenCameraRunnable starts the open. OPEN_COMPLETE is then routed by use case and
        // SESSION flags. CLOSE_APP, INIT and ERROR work on CLOSE_AFTER_OPEN, so a close asked for
        // during the open is carried out once the open reports back.
        openCamera.alwaysCode(new CameraModeSwitch.ModeOpenCameraRunnable());

        CameraTransitionBuilder doNotCareNewIntent = CameraTransition.builder();
        doNotCareNewIntent.event(Trigger.Event.TORCH_UPDATE);
        doNotCareNewIntent.fireChangeEvent(false);
        // Torch updates during the open only run ZoomJumpRunnable(7), with no change event.
        doNotCareNewIntent.doBefore(new ZoomJumpRunnable(7));
        openCamera.transition(doNotCareNewIntent.build());

        CameraTransitionBuilder openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger.Event.OPEN_COMPLETE);
        openCompleteTransition.to(MODE_CHANGE_KEY);
        // This CtaPermissionCheckRunnable variant re-enters MODE_CHANGE_KEY. The create-session
        // and set-repeating completions use the same guard for the same return, with the same two
        // init triggers and MODE_SWITCH KPI start.
        openCompleteTransition.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        CameraListRunnableBuilder openCompleteRunnables = new CameraListRunnableBuilder();
        openCompleteRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        openCompleteRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        openCompleteRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        openCompleteTransition.doBefore(openCompleteRunnables.build());
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger.Event.OPEN_COMPLETE);
        // A CAMERA_INIT open with no close pending waits in MODE_WAIT_MCF_INIT_KEY for
        // MCF_INIT_COMPLETE before the storage or surface wait.
        List waitForInitGuardables = TransitionHelpersKt.toStateList(openCompleteTransition,
                MODE_WAIT_MCF_INIT_KEY);
        waitForInitGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForInitGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        waitForInitGuardables.add(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA0) null));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForInitGuardables));
        // Other opens with CLOSE_AFTER_OPEN false go to the storage wait when IsTouchExpComUp(13,
        // false) passes.
        openCompleteTransition = TransitionHelpersKt.transitionWithEvent(openCamera,
                openCompleteTransition.build(),
                Trigger.Event.OPEN_COMPLETE,
                MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        List waitForMemoryGuardables = new ArrayList<>();
        waitForMemoryGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForMemoryGuardables.add(new IsTouchExpComUp(13, false));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForMemoryGuardables));
        openCompleteTransition = TransitionHelpersKt.transitionWithEvent(openCamera,
                openCompleteTransition.build(),
                Trigger.Event.OPEN_COMPLETE,
                MODE_WAIT_FOR_SURFACES_KEY);

        // A SAME_FACING_SWITCH while VIDEO_RECORDING is true skips the storage wait and goes
        // straight to the surface wait.
        List sameFacingGuardables = new ArrayList<>();
        sameFacingGuardables.add(new BooleanBundleGuardRunnable(
                FsmContext.BundleType.VIDEO,
                "VIDEO_RECORDING",
                true, false));
        sameFacingGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(sameFacingGuardables));
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger.Event.OPEN_COMPLETE);
        // With IsTouchExpComUp(13, true), the open also goes to the surface wait, after
        // VideoStabilizationSetupRunnable(false, true) runs.
        openCompleteTransition.to(MODE_WAIT_FOR_SURFACES_KEY);
        List waitForSurfacesGuardables = new ArrayList<>();
        waitForSurfacesGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForSurfacesGuardables.add(new IsTouchExpComUp(13, true));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForSurfacesGuardables));
        openCompleteTransition.doBefore(new ControlPanelStates.VideoStabilizationSetupRunnable(false, true));
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger.Event.OPEN_COMPLETE);
        openCompleteTransition.to(Main.CLOSE_KEY);
        // How CLOSE_AFTER_OPEN works: CLOSE_APP during the open only sets the flag, and INIT
        // clears it. When OPEN_COMPLETE or ERROR arrives with the flag set, the machine goes to
        // Main.CLOSE_KEY and resets it. Example: CLOSE_APP then OPEN_COMPLETE ends in
        // Main.CLOSE_KEY, while CLOSE_APP, INIT, OPEN_COMPLETE goes on with the switch.
        openCompleteTransition.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        // transitionWithStoredBoolean adds the OPEN_COMPLETE close transition with
        // CLOSE_AFTER_OPEN and false, and returns the builder used for INIT. The INIT transition
        // is then passed to the same helper.
        openCompleteTransition = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                openCompleteTransition,
                openCamera);
        openCompleteTransition.event(Trigger.Event.INIT);
        openCompleteTransition.fireChangeEvent(false);
        openCompleteTransition = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                openCompleteTransition,
                openCamera);
        openCompleteTransition.event(Trigger.Event.CLOSE_APP);
        openCompleteTransition.fireChangeEvent(false);

        CameraListRunnableBuilder closeAfterOpenRunnables = new CameraListRunnableBuilder();
        closeAfterOpenRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                true));
        closeAfterOpenRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        openCompleteTransition.doBefore(closeAfterOpenRunnables.build());
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        // WAIT_TOP_APP from ModeOpenCameraRunnable.onError parks the switch until the activity is
        // on top.
        openCompleteTransition.event(Trigger.Event.WAIT_TOP_APP);
        openCompleteTransition.to(MODE_WAIT_FOR_TOP_ACTIVITY_KEY);

        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        // An ERROR with CLOSE_AFTER_OPEN set closes the app instead of being handled as an error
        // of the open, and clears the flag.
        openCompleteTransition.event(Trigger.Event.ERROR);
        openCompleteTransition.to(Main.CLOSE_KEY);
        openCompleteTransition.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        openCompleteTransition.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false));
        openCamera.transition(openCompleteTransition.build());

        openCamera.transition(getInitListenerTransition());

        parent.addState(openCamera.build());

        // Wait for memory
        CameraStateBuilder stateBuilder = CameraState.builder();
        stateBuilder.state(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        stateBuilder.parent(mode);
        // ModeWaitForMediaVolumesRunnable sends MEMORY_AVAILABLE once MediaVolumesHolder has a
        // media volume. Only then does the flow reach the surface wait.
        stateBuilder.alwaysCode(new CameraModeSwitch.ModeWaitForMediaVolumesRunnable());

        CameraTransitionBuilder waitForMemoryCompleteTransition = CameraTransition.builder();
        waitForMemoryCompleteTransition.event(Trigger.Event.MEMORY_AVAILABLE);
        waitForMemoryCompleteTransition.to(MODE_WAIT_FOR_SURFACES_KEY);
        stateBuilder.transition(waitForMemoryCompleteTransition.build());

        parent.addState(stateBuilder.build());

        // Wait for surfaces
        CameraStateBuilder surfaceStateBuilder = CameraState.builder();
        // Waits for SURFACES_COMPLETE before setup. OPEN_AFTER_CLOSE in the SESSION bundle is set
        // by an INIT or a CLOSE_CAMERA_COMPLETE that arrives during the wait. While it is set,
        // SURFACES_COMPLETE goes to Main.CLOSE_KEY instead of MODE_SETUP_KEY.
        surfaceStateBuilder.state(MODE_WAIT_FOR_SURFACES_KEY);
        surfaceStateBuilder.parent(mode);

        CameraListRunnableBuilder waitForSurfaceEntryRunnables = new CameraListRunnableBuilder();
        waitForSurfaceEntryRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA14) null));
        waitForSurfaceEntryRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA10) null));
        waitForSurfaceEntryRunnables.add(new SceneLockRunnable(23));
        surfaceStateBuilder.entryCode(waitForSurfaceEntryRunnables.build());
        surfaceStateBuilder.alwaysCode(new SceneLockRunnable(22));

        CameraTransitionBuilder redoPermissionsTransition = CameraTransition.builder();
        redoPermissionsTransition.event(Trigger.Event.PERMISSION_REQUIRED);
        // PERMISSION_REQUIRED here goes to VideoStates.VIDEO_REQ_PERMISSIONS. The SET_SURFACE
        // transition returned by the helper stays in the state, running SceneLockRunnable(18)
        // before and SceneLockRunnable(22) after.
        CameraTransitionBuilder setSurfaceTransition = TransitionHelpersKt.transitionTo(redoPermissionsTransition,
                VideoStates.VIDEO_REQ_PERMISSIONS, surfaceStateBuilder);
        setSurfaceTransition.event(Trigger.Event.SET_SURFACE);
        setSurfaceTransition.fireChangeEvent(false);
        setSurfaceTransition.doBefore(new SceneLockRunnable(18));
        setSurfaceTransition.doAfter(new SceneLockRunnable(22));
        surfaceStateBuilder.transition(setSurfaceTransition.build());

        CameraTransitionBuilder firesInitDuringOpen = CameraTransition.builder();
        // LOADING_PREVIEW_COMPLETE fires a change event without an end state, but only while
        // OPEN_AFTER_CLOSE is false.
        firesInitDuringOpen.event(Trigger.Event.LOADING_PREVIEW_COMPLETE);
        firesInitDuringOpen.fireChangeEvent(true);
        firesInitDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        surfaceStateBuilder.transition(firesInitDuringOpen.build());

        CameraTransitionBuilder teardownDuringOpen = CameraTransition.builder();
        teardownDuringOpen.event(Trigger.Event.SURFACES_COMPLETE);
        teardownDuringOpen.to(MODE_SETUP_KEY);
        teardownDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        teardownDuringOpen = TransitionHelpersKt.transitionWithEvent(surfaceStateBuilder,
                teardownDuringOpen.build(),
                Trigger.Event.SURFACES_COMPLETE,
                Main.CLOSE_KEY);
        teardownDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                true, false));
        surfaceStateBuilder.transition(teardownDuringOpen.build());

        CameraTransitionBuilder teardownDuringInit = CameraTransition.builder();
        teardownDuringInit.event(Trigger.Event.INIT);
        teardownDuringInit.fireChangeEvent(false);
        teardownDuringInit.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                true));
        teardownDuringInit.doAfter(new SceneLockRunnable(22));
        surfaceStateBuilder.transition(teardownDuringInit.build());

        // CLOSE_APP while OPEN_AFTER_CLOSE is set clears that flag without a state change.
        // CLOSE_APP while the flag is clear goes to Main.CLOSE_KEY at once, after
        // SceneLockRunnable(10).
        CameraTransitionBuilder closeAppTransitionCloseQuick = CameraTransition.builder();
        closeAppTransitionCloseQuick.event(Trigger.Event.CLOSE_APP);
        closeAppTransitionCloseQuick.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true, false));
        closeAppTransitionCloseQuick.fireChangeEvent(false);
        CameraListRunnableBuilder closeAppTransitionRunnablesCloseQuick = new CameraListRunnableBuilder();
        closeAppTransitionRunnablesCloseQuick.add(new StoreBooleanBundleRunnable(
                FsmContext.BundleType.SESSION, "OPEN_AFTER_CLOSE", false));
        closeAppTransitionRunnablesCloseQuick.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeAppTransitionCloseQuick.doBefore(closeAppTransitionRunnablesCloseQuick.build());
        surfaceStateBuilder.transition(closeAppTransitionCloseQuick.build());

        CameraTransitionBuilder closeAppTransitionClosing = CameraTransition.builder();
        closeAppTransitionClosing.event(Trigger.Event.CLOSE_APP);
        closeAppTransitionClosing.to(Main.CLOSE_KEY);
        closeAppTransitionClosing.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));

        CameraListRunnableBuilder closeAppTransitionRunnablesClosing = new CameraListRunnableBuilder();
        closeAppTransitionRunnablesClosing.add(new SceneLockRunnable(10));
        closeAppTransitionRunnablesClosing.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeAppTransitionClosing.doBefore(closeAppTransitionRunnablesClosing.build());
        surfaceStateBuilder.transition(closeAppTransitionClosing.build());

        CameraTransitionBuilder closeCompleteDuringOpen = CameraTransition.builder();
        closeCompleteDuringOpen.event(Trigger.Event.CLOSE_CAMERA_COMPLETE);
        closeCompleteDuringOpen.fireChangeEvent(false);
        closeCompleteDuringOpen.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true));

        surfaceStateBuilder.transition(closeCompleteDuringOpen.build());

        parent.addState(surfaceStateBuilder.build());

        // Wait for MCF init
        CameraStateBuilder waitForMcfInit = CameraState.builder();
        // Entered only from a CAMERA_INIT open. MCF_INIT_COMPLETE continues to the storage or
        // surface wait by the IsTouchExpComUp(13, x) split, provided OPEN_AFTER_CLOSE is false. A
        // CLOSE_CAMERA_COMPLETE here sets OPEN_AFTER_CLOSE, which blocks both.
        waitForMcfInit.state(MODE_WAIT_MCF_INIT_KEY);
        waitForMcfInit.parent(mode);

        CameraTransitionBuilder delayParsingTransition = CameraTransition.builder();
        delayParsingTransition.event(Trigger.Event.MCF_INIT_COMPLETE);
        delayParsingTransition.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        List awaitMcfInitGuards = new ArrayList<>();
        awaitMcfInitGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));
        awaitMcfInitGuards.add(new IsTouchExpComUp(13, false));
        delayParsingTransition.guard(new GuardedTransitionListRunnable(awaitMcfInitGuards));
        delayParsingTransition = TransitionHelpersKt.transitionWithEvent(waitForMcfInit,
                delayParsingTransition.build(),
                Trigger.Event.MCF_INIT_COMPLETE,
                MODE_WAIT_FOR_SURFACES_KEY);
        awaitMcfInitGuards = new ArrayList<>();
        awaitMcfInitGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        awaitMcfInitGuards.add(new IsTouchExpComUp(13, true));
        delayParsingTransition.guard(new GuardedTransitionListRunnable(awaitMcfInitGuards));

        waitForMcfInit.transition(delayParsingTransition.build());

        CameraTransitionBuilder closeAppTransitionQuickMcf = CameraTransition.builder();
        closeAppTransitionQuickMcf.event(Trigger.Event.CLOSE_APP);
        // The CLOSE_APP pair works as in the surface wait: with OPEN_AFTER_CLOSE set it only
        // clears the flag, and otherwise it goes to Main.CLOSE_KEY.
        closeAppTransitionQuickMcf.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true, false));
        closeAppTransitionQuickMcf.fireChangeEvent(false);
        CameraListRunnableBuilder closeAppQuickMcfRunnables = new CameraListRunnableBuilder();
        closeAppQuickMcfRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false));
        closeAppQuickMcfRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        closeAppTransitionQuickMcf.doBefore(closeAppQuickMcfRunnables.build());
        waitForMcfInit.transition(closeAppTransitionQuickMcf.build());

        CameraTransitionBuilder closeDuringOpenTransition = CameraTransition.builder();
        closeDuringOpenTransition.event(Trigger.Event.CLOSE_APP);
        closeDuringOpenTransition.to(Main.CLOSE_KEY);
        closeDuringOpenTransition.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));
        closeDuringOpenTransition.doBefore(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        waitForMcfInit.transition(closeDuringOpenTransition.build());

        CameraTransitionBuilder closeCompleteDuringSwitch = CameraTransition.builder();
        closeCompleteDuringSwitch.event(Trigger.Event.CLOSE_CAMERA_COMPLETE);
        closeCompleteDuringSwitch.doBefore(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true));
        waitForMcfInit.transition(closeCompleteDuringSwitch.build());

        parent.addState(waitForMcfInit.build());

        // Setup
        CameraStateBuilder setupState = CameraState.builder();
        setupState.state(MODE_SETUP_KEY);
        setupState.parent(mode);
        // Sets the order of request and session creation. When EarlyCaptureRequestGuardRunnable
        // passes, the path is setup, streaming requests, session, repeating. Otherwise it is
        // setup, session, streaming requests, repeating. The same guard on CREATE_REQUEST_COMPLETE
        // and on the session-complete transition keeps the early path in that order.
        setupState.alwaysCode(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA11) null));

        CameraTransitionBuilder streamingRequestBuild = CameraTransition.builder();
        streamingRequestBuild.event(Trigger.Event.AUTO_ADVANCE);
        List setupGuards = TransitionHelpersKt.toStateList(streamingRequestBuild,
                MODE_CREATE_STREAMING_REQ_KEY);
        setupGuards.add(new EarlyCaptureRequestGuardRunnable());
        streamingRequestBuild.guard(new GuardedTransitionListRunnable(setupGuards));

        setupState.transition(streamingRequestBuild.build());

        CameraTransitionBuilder sessionBuild = CameraTransition.builder();
        sessionBuild.event(Trigger.Event.AUTO_ADVANCE);
        sessionBuild.to(MODE_CREATE_CAPTURE_SESSION_KEY);

        setupState.transition(sessionBuild.build());

        parent.addState(setupState.build());

        // Create capture session
        CameraStateBuilder createSessionState = CameraState.builder();
        createSessionState.state(MODE_CREATE_CAPTURE_SESSION_KEY);
        createSessionState.parent(mode);

        CameraListRunnableBuilder createSessionRunnables = new CameraListRunnableBuilder();
        // CreateCaptureSessionRunnable starts the session, and RoiLockUnlockRunnable(26, false)
        // follows. On CREATE_CAMERA_SESSION_COMPLETE the flow re-enters MODE_CHANGE_KEY, goes to
        // set-repeating on the early path, goes to request creation on the normal path, or goes to
        // Main.CLOSE_KEY when CLOSE_AFTER_OPEN is set.
        createSessionRunnables.add(new CreateCaptureSessionRunnable());
        createSessionRunnables.add(new RoiLockUnlockRunnable(26, false));
        createSessionState.alwaysCode(createSessionRunnables.build());

        CameraTransitionBuilder stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(MODE_CHANGE_KEY);
        stateBuild.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        CameraListRunnableBuilder sessionCompleteRunnables = new CameraListRunnableBuilder();
        sessionCompleteRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        sessionCompleteRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        sessionCompleteRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        stateBuild.doBefore(sessionCompleteRunnables.build());
        createSessionState.transition(stateBuild.build());

        // On the early path the requests were built before the session, so completion goes to
        // set-repeating. CLOSE_AFTER_OPEN is cleared and UpdateRecorderMirrorRunnable(true) runs
        // first.
        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE);
        List repeatGuards = TransitionHelpersKt.toStateList(stateBuild, MODE_SET_REPEATING_KEY);
        repeatGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        repeatGuards.add(new EarlyCaptureRequestGuardRunnable());
        stateBuild.guard(new GuardedTransitionListRunnable(repeatGuards));
        CameraListRunnableBuilder createStreamingRunnables = new CameraListRunnableBuilder();
        createStreamingRunnables.add(new StoreBooleanBundleRunnable(
                FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        createStreamingRunnables.add(new VideoStates.UpdateRecorderMirrorRunnable(true));
        stateBuild.doBefore(createStreamingRunnables.build());

        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(MODE_CREATE_STREAMING_REQ_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        // The normal-path transition is added with CLOSE_AFTER_OPEN false. The returned builder
        // becomes the close branch, which clears the flag and runs SceneLockRunnable(17) before
        // Main.CLOSE_KEY.
        stateBuild = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                stateBuild,
                createSessionState);
        stateBuild.event(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));

        CameraListRunnableBuilder closeAfterOpenRunnablesSession = new CameraListRunnableBuilder();
        closeAfterOpenRunnablesSession.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        closeAfterOpenRunnablesSession.add(new SceneLockRunnable(17));
        stateBuild.doBefore(closeAfterOpenRunnablesSession.build());

        createSessionState.transition(stateBuild.build());

        // CREATE_CAMERA_SESSION_MODE_CHANGE with CLOSE_AFTER_OPEN set also closes the app and
        // clears the flag.
        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger.Event.CREATE_CAMERA_SESSION_MODE_CHANGE);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        CameraListRunnableBuilder modeChangeCloseRunnables = new CameraListRunnableBuilder();
        modeChangeCloseRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        stateBuild.doBefore(modeChangeCloseRunnables.build());
        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        // CLOSE_APP during session creation sets CLOSE_AFTER_OPEN and CLOSE_ENTER to true without
        // a state change. The next CREATE_CAMERA_SESSION_COMPLETE then takes the close branch.
        stateBuild.event(Trigger.Event.CLOSE_APP);
        stateBuild.fireChangeEvent(false);
        CameraListRunnableBuilder closeAppQueuedRunnables = new CameraListRunnableBuilder();
        closeAppQueuedRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                true));
        closeAppQueuedRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_ENTER", true));
        closeAppQueuedRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.ACTIVITY, 2));
        stateBuild.doBefore(closeAppQueuedRunnables.build());
        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        // INIT clears CLOSE_AFTER_OPEN with no change event. ERROR, guarded by a
        // CtaPermissionCheckRunnable variant, goes to Main.CLOSE_KEY and clears both
        // CLOSE_AFTER_OPEN and CLOSE_ENTER.
        stateBuild.event(Trigger.Event.INIT);
        stateBuild.fireChangeEvent(false);
        stateBuild = TransitionHelpersKt.transitionWithStoredBoolean(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                stateBuild,
                createSessionState);
        stateBuild.event(Trigger.Event.ERROR);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA18) null));

        CameraListRunnableBuilder errorUpdateRecorderRunnables = new CameraListRunnableBuilder();
        errorUpdateRecorderRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        errorUpdateRecorderRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.SESSION,
                "CLOSE_ENTER", false));
        stateBuild.doBefore(errorUpdateRecorderRunnables.build());
        createSessionState.transition(stateBuild.build());

        parent.addState(createSessionState.build());

        // Create request
        CameraStateBuilder createStreamingRequest = CameraState.builder();
        createStreamingRequest.state(MODE_CREATE_STREAMING_REQ_KEY);
        createStreamingRequest.parent(mode);
        // ModeCreateCaptureRequests queues request creation. The request listener sends
        // CREATE_REQUEST_COMPLETE, which goes to session creation on the early path and to
        // set-repeating otherwise.
        createStreamingRequest.alwaysCode(new CameraModeSwitch.ModeCreateCaptureRequests());

        CameraTransitionBuilder createRequestComplete = CameraTransition.builder();
        createRequestComplete.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        createRequestComplete.guard(new EarlyCaptureRequestGuardRunnable());
        createRequestComplete.to(MODE_CREATE_CAPTURE_SESSION_KEY);
        createStreamingRequest.transition(createRequestComplete.build());

        createRequestComplete = CameraTransition.builder();
        createRequestComplete.event(Trigger.Event.CREATE_REQUEST_COMPLETE);
        createRequestComplete.to(MODE_SET_REPEATING_KEY);

        createStreamingRequest.transition(createRequestComplete.build());

        parent.addState(createStreamingRequest.build());

        CameraStateBuilder setRepeatingRequest = CameraState.builder();
        setRepeatingRequest.state(MODE_SET_REPEATING_KEY);
        setRepeatingRequest.parent(mode);
        // SetRepeatingRequestRunnable starts streaming, and SET_REPEATING_COMPLETE ends the
        // switch. A recording SAME_FACING_SWITCH returns to the video state matched by
        // EventBundleGuardRunnable. CAMERA_INIT waits for UI components and runs
        // Main.FgServiceControl(true) after the transition. The rest go to the loading wait after
        // StartKPIRunnable(5).
        setRepeatingRequest.alwaysCode(new SetRepeatingRequestRunnable());

        CameraTransitionBuilder setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        List codecResumeGuardables = TransitionHelpersKt.toStateList(setRepeatingComplete,
                VideoStates.CODEC_VIDEO_RESUME_KEY);
        // The four recording branches share the VIDEO_RECORDING and SAME_FACING_SWITCH guards.
        // They differ only in the state key given to EventBundleGuardRunnable: codec recording,
        // codec paused, capturing or paused.
        codecResumeGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        codecResumeGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        codecResumeGuardables.add(new EventBundleGuardRunnable(
                VideoStates.CODEC_VIDEO_RECORDING_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(codecResumeGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        List codecPausedGuardables = TransitionHelpersKt.toStateList(setRepeatingComplete,
                VideoStates.CODEC_VIDEO_PAUSED_KEY);
        codecPausedGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        codecPausedGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        codecPausedGuardables.add(new EventBundleGuardRunnable(
                VideoStates.CODEC_VIDEO_PAUSED_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(codecPausedGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(VideoStates.VIDEO_RESUMING_KEY);
        CameraListRunnableBuilder stopSwitchRunnables = new CameraListRunnableBuilder();
        stopSwitchRunnables.add(new StartKPIRunnable(5));
        // Returning to a capturing recording also sets KNIFE_SWITCH_BEFORE_RESUMING in the VIDEO
        // bundle before VideoStates.VIDEO_RESUMING_KEY.
        stopSwitchRunnables.add(new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO,
                "KNIFE_SWITCH_BEFORE_RESUMING",
                true));
        setRepeatingComplete.doBefore(stopSwitchRunnables.build());
        List resumingGuardables = new ArrayList<>();
        resumingGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        resumingGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        resumingGuardables.add(new EventBundleGuardRunnable(VideoStates.VIDEO_CAPTURING_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(resumingGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        List pausedGuardables = TransitionHelpersKt.toStateList(setRepeatingComplete,
                VideoStates.VIDEO_PAUSED_KEY);
        pausedGuardables.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        pausedGuardables.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        pausedGuardables.add(new EventBundleGuardRunnable(VideoStates.VIDEO_PAUSED_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(pausedGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_CHANGE_KEY);
        setRepeatingComplete.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        CameraListRunnableBuilder repeatingChangeRunnables = new CameraListRunnableBuilder();
        repeatingChangeRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        repeatingChangeRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        repeatingChangeRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        setRepeatingComplete.doBefore(repeatingChangeRunnables.build());
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_WAIT_UI_COMPONENT_KEY);
        setRepeatingComplete.guard(new CameraModeSwitch.IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        setRepeatingComplete.doAfter(new Main.FgServiceControl(true));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger.Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_WAIT_LOADING_KEY);
        setRepeatingComplete.doBefore(new StartKPIRunnable(5));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        parent.addState(setRepeatingRequest.build());

        // waiting for ui components to be completed
        CameraStateBuilder waitUiComponent = CameraState.builder();
        waitUiComponent.state(MODE_WAIT_UI_COMPONENT_KEY);
        // A CAMERA_INIT start waits here for one of three UI init events. Each is guarded by
        // HistoryGuardRunnable on the matching LOADING_* name. LOADING_FIRST_FRAME_COMPLETE is the
        // name the MODE_KEY transition stores in the ACTIVITY bundle on
        // UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE.
        waitUiComponent.parent(mode);

        CameraTransitionBuilder loading2DCompleteTransition = CameraTransition.builder();
        loading2DCompleteTransition.event(Trigger.Event.UI_2D_COMPONENT_INIT_COMPLETE);
        loading2DCompleteTransition.to(MODE_WAIT_LOADING_KEY);
        loading2DCompleteTransition.guard(new HistoryGuardRunnable("LOADING_2D_COMPLETE", 1));
        waitUiComponent.transition(loading2DCompleteTransition.build());

        CameraTransitionBuilder loading3DCompleteTransition = CameraTransition.builder();
        loading3DCompleteTransition.event(Trigger.Event.UI_3D_COMPONENT_INIT_COMPLETE);
        loading3DCompleteTransition.to(MODE_WAIT_LOADING_KEY);
        loading3DCompleteTransition.guard(new HistoryGuardRunnable("LOADING_3D_COMPLETE", 1));
        // transitionWithEvent adds the 3D transition and returns a builder for the first-draw
        // event with the same target, so only its HistoryGuardRunnable is set afterwards.
        loading3DCompleteTransition = TransitionHelpersKt.transitionWithEvent(waitUiComponent,
                loading3DCompleteTransition.build(),
                Trigger.Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE,
                MODE_WAIT_LOADING_KEY);
        loading3DCompleteTransition.guard(new HistoryGuardRunnable(
                "LOADING_FIRST_FRAME_COMPLETE", 1));
        waitUiComponent.transition(loading3DCompleteTransition.build());

        parent.addState(waitUiComponent.build());

        // Loading UI
        CameraStateBuilder loadingUI = CameraState.builder();
        loadingUI.state(MODE_WAIT_LOADING_KEY);
        loadingUI.parent(mode);
        // The last dispatch of a switch. Init triggers run as alwaysCode and on exit.
        // LOADING_SWITCH_MODE starts another switch, and LOADING_COMPLETE_SHOW_UI shows the mode
        // UI. LOADING_COMPLETE is spread by guard over capture, settings, video, photo idle,
        // tutorial, DV and per-mode idle targets.
        loadingUI.alwaysCode(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA13) null));
        loadingUI.exitCode(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA0) null));

        CameraTransitionBuilder rotationSwitch = CameraTransition.builder();
        rotationSwitch.event(Trigger.Event.LOADING_SWITCH_MODE);
        // A switch requested while loading goes back to MODE_CHANGE_KEY. It runs the same
        // runnables as the SWITCH_MODE entry, plus one init trigger.
        rotationSwitch.to(MODE_CHANGE_KEY);
        CameraListRunnableBuilder rotationSwitchRunnables = new CameraListRunnableBuilder();
        rotationSwitchRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.MODE, 2));
        rotationSwitchRunnables.add(new StartKPIRunnable(8));
        rotationSwitchRunnables.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        rotationSwitchRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        rotationSwitchRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        rotationSwitch.doBefore(rotationSwitchRunnables.build());
        loadingUI.transition(rotationSwitch.build());

        CameraTransitionBuilder loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE_SHOW_UI);
        loadingCompleteTransition.to(MODE_SHOW_UI_KEY);
        CameraListRunnableBuilder showUiRunnables = new CameraListRunnableBuilder();
        showUiRunnables.add(new StartKPIRunnable(SwitchCase.MENU_SWITCH, 6));
        showUiRunnables.add(new StartKPIRunnable(Trigger.DragDirection.RIGHT, 8));
        loadingCompleteTransition.doBefore(showUiRunnables.build());
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SingleShotStates.SS_CAPTURE_TIMER_KEY);

        // Sets up a pending single shot. HISTORY_STATE becomes PhotoStates.PHOTO_IDLE_KEY and
        // SINGLE_SHOT CAPTURE_TRIGGER becomes VOICE_ASSISTANT, the value isVoiceAssistantSwitch
        // tests. StateHelper.IsModeGuardRunnable(0, 1) and CtaPermissionCheckRunnable(3) guard
        // this branch.
        CameraListRunnableBuilder waitingSingleShotRunnables = new CameraListRunnableBuilder();
        waitingSingleShotRunnables.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", PhotoStates.PHOTO_IDLE_KEY.toString(), 0));
        waitingSingleShotRunnables.add(new StoreStringBundleRunnable(
                FsmContext.BundleType.SINGLE_SHOT,
                "CAPTURE_TRIGGER",
                Trigger.TriggerType.VOICE_ASSISTANT, 1));
        waitingSingleShotRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA15) null));
        waitingSingleShotRunnables.add(new CameraInit.SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingSingleShotRunnables.build());
        List waitingSingleShotGuards = new ArrayList<>();
        waitingSingleShotGuards.add(new Main.CtaPermissionCheckRunnable(3));
        waitingSingleShotGuards.add(new StateHelper.IsModeGuardRunnable(0, 1));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable(waitingSingleShotGuards));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SettingsStates.SETTINGS_OPEN_KEY);
        CameraListRunnableBuilder openSettingsRunnables = new CameraListRunnableBuilder();
        openSettingsRunnables.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", PhotoStates.PHOTO_IDLE_KEY.toString(), 0));
        openSettingsRunnables.add(new CameraInit.SendInitTrigger(21));
        loadingCompleteTransition.doBefore(openSettingsRunnables.build());
        // The settings branch stores PhotoStates.PHOTO_IDLE_KEY as HISTORY_STATE before
        // SettingsStates.SETTINGS_OPEN_KEY.
        List openSettingsGuards = new ArrayList<>();
        openSettingsGuards.add(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA14) null));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable(openSettingsGuards));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SingleShotStates.SS_CAPTURE_TIMER_KEY);

        // Same as the photo single-shot branch, but with ProPhotoStates.PRO_PHOTO_IDLE_KEY as
        // HISTORY_STATE and IsModeGuardRunnable(4, 1).
        CameraListRunnableBuilder waitingSingleShotRunnablesIntent = new CameraListRunnableBuilder();
        waitingSingleShotRunnablesIntent.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", ProPhotoStates.PRO_PHOTO_IDLE_KEY.toString(), 0));
        waitingSingleShotRunnablesIntent.add(new StoreStringBundleRunnable(
                FsmContext.BundleType.SINGLE_SHOT,
                "CAPTURE_TRIGGER",
                Trigger.TriggerType.VOICE_ASSISTANT, 1));
        waitingSingleShotRunnablesIntent.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA15) null));
        waitingSingleShotRunnablesIntent.add(new CameraInit.SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingSingleShotRunnablesIntent.build());
        List waitingSingleShotGuardsIntent = new ArrayList<>();
        waitingSingleShotGuardsIntent.add(new Main.CtaPermissionCheckRunnable(3));
        waitingSingleShotGuardsIntent
                .add(new StateHelper.IsModeGuardRunnable(4, 1));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable
            (waitingSingleShotGuardsIntent));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY);
        loadingCompleteTransition.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA12) null));

        CameraListRunnableBuilder waitingQuickRunnables = new CameraListRunnableBuilder();
        // The video counterpart: HISTORY_STATE is VideoStates.VIDEO_IDLE_KEY and CAPTURE_TRIGGER
        // is set in the VIDEO bundle, which isVoiceAssistantSwitch also checks.
        waitingQuickRunnables.add(new StoreStringBundleRunnable(
                FsmContext.BundleType.HISTORY,
                "HISTORY_STATE",
                VideoStates.VIDEO_IDLE_KEY.toString(), 0));
        waitingQuickRunnables.add(new StoreStringBundleRunnable(
                FsmContext.BundleType.VIDEO,
                "CAPTURE_TRIGGER",
                Trigger.TriggerType.VOICE_ASSISTANT, 1));
        waitingQuickRunnables.add(new CameraInit.SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingQuickRunnables.build());
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger.Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(PhotoStates.PHOTO_IDLE_KEY);
        loadingCompleteTransition.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA2) null));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingUI.transitions(FirstUseStates.getTutorialTransitions(Trigger.Event.LOADING_COMPLETE,
                MODE_WAIT_LOADING_KEY));
        loadingUI.transitions(SecondUseStates
                .getTutorialTransitions(Trigger.Event.LOADING_COMPLETE, MODE_WAIT_LOADING_KEY));

        CameraTransitionBuilder thumbnailsCaptureStart = CameraTransition.builder();
        thumbnailsCaptureStart.event(Trigger.Event.LOADING_COMPLETE);
        thumbnailsCaptureStart.guard(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA9) null));
        thumbnailsCaptureStart.to(MODE_CHANGE_KEY);
        loadingUI.transition(thumbnailsCaptureStart.build());

        // DV_POSTURE, set by the posture entry, leads to the DV tutorial while
        // FIRST_TIME_USE_VIDEO_DV is true. It leads to the DV timer when that setting is false and
        // VIDEO_DV_AUTO_RECORD is true.
        CameraTransitionBuilder videoResume = CameraTransition.builder();
        videoResume.event(Trigger.Event.LOADING_COMPLETE);
        List dvTutorialGuards = new ArrayList<>();
        dvTutorialGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.MODE,
                "DV_POSTURE", true, false));
        // The SettingsManager.Key constructor makes this a check on a boolean setting, not on the
        // use case.
        dvTutorialGuards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                SettingsManager.FIRST_TIME_USE_VIDEO_DV, true));
        videoResume.guard(new GuardedTransitionListRunnable(dvTutorialGuards));
        videoResume.to(VideoStates.VIDEO_DV_TUTORIAL_KEY);
        loadingUI.transition(videoResume.build());

        videoResume = CameraTransition.builder();
        videoResume.event(Trigger.Event.LOADING_COMPLETE);
        List dvTimerGuards = new ArrayList<>();
        dvTimerGuards.add(new BooleanBundleGuardRunnable(FsmContext.BundleType.MODE,
                "DV_POSTURE", true, false));
        dvTimerGuards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                SettingsManager.FIRST_TIME_USE_VIDEO_DV, false));
        dvTimerGuards.add(new CameraModeSwitch.IsUseCaseGuardRunnable(
                SettingsManager.VIDEO_DV_AUTO_RECORD, true));
        videoResume.guard(new GuardedTransitionListRunnable(dvTimerGuards));
        videoResume.to(VideoStates.VIDEO_DV_TIMER_KEY);
        loadingUI.transition(videoResume.build());

        // getIdleTransitions gets every value of SettingsManager.MODE_VALUES. The same list is
        // reused for MODE_HIDE_UI_KEY.
        List modeValues = (List) SettingsManager.MODE_VALUES;
        loadingUI.transitions(
                StateHelper.getIdleTransitions(Trigger.Event.LOADING_COMPLETE, modeValues, null, null));

        CameraTransitionBuilder fullFrameUpdateLoading = CameraTransition.builder();
        fullFrameUpdateLoading.event(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateLoading.fireChangeEvent(false);
        fullFrameUpdateLoading.doBefore(new ZoomJumpRunnable(9));

        loadingUI.transition(fullFrameUpdateLoading.build());

        parent.addState(loadingUI.build());

        // show Ui
        CameraStateBuilder showModeUi = CameraState.builder();
        showModeUi.state(MODE_SHOW_UI_KEY);
        showModeUi.parent(mode);

        // There are two MODE_MENU_EDIT transitions with no guards: the first targets
        // MODE_MENU_EDIT and the second MODE_SLIDER_EDIT.
        CameraTransitionBuilder switchEditMenu = CameraTransition.builder();
        switchEditMenu.event(Trigger.Event.MODE_MENU_EDIT);
        switchEditMenu.to(MODE_MENU_EDIT);
        switchEditMenu.doBefore(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        showModeUi.transition(switchEditMenu.build());

        switchEditMenu = CameraTransition.builder();
        switchEditMenu.event(Trigger.Event.MODE_MENU_EDIT);
        switchEditMenu.to(MODE_SLIDER_EDIT);
        switchEditMenu.doBefore(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        showModeUi.transition(switchEditMenu.build());

        CameraTransitionBuilder showModeTorchUpdate = CameraTransition.builder();
        showModeTorchUpdate.event(Trigger.Event.TORCH_UPDATE);
        showModeTorchUpdate.fireChangeEvent(false);
        showModeTorchUpdate.guard(new Zoom.DragEnableGuardRunnable(14, false));
        showModeTorchUpdate.doBefore(new ZoomJumpRunnable(7));

        showModeUi.transition(showModeTorchUpdate.build());

        CameraTransitionBuilder showModeCancel = CameraTransition.builder();
        showModeCancel.event(Trigger.Event.INACTIVE_TIMEOUT);
        // INACTIVE_TIMEOUT goes to Main.INACTIVITY_KEY. The returned builder becomes the
        // CAMERA_SWITCH transition.
        CameraTransitionBuilder toggleCamSwitch = TransitionHelpersKt.transitionTo(showModeCancel,
                Main.INACTIVITY_KEY, showModeUi);
        toggleCamSwitch.event(Trigger.Event.CAMERA_SWITCH);
        toggleCamSwitch.to(MODE_CHANGE_KEY);
        // With SwitchGuardRunnable(true), a camera switch goes through MODE_CHANGE_KEY with a
        // CAMERA_SWITCH KPI start. With SwitchGuardRunnable(false), it goes to
        // MODE_CANNOT_SWITCH_KEY after storing MODE_SHOW_UI_KEY as HISTORY_STATE.
        toggleCamSwitch.guard(new SwitchGuardRunnable(true));

        CameraListRunnableBuilder niceSwitchCameraRunnables = new CameraListRunnableBuilder();
        niceSwitchCameraRunnables.add(new StartKPIRunnable(SwitchCase.MENU_SWITCH, 6));
        niceSwitchCameraRunnables.add(new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7));
        niceSwitchCameraRunnables.add(new StartKPIRunnable(Trigger.DragDirection.DOWN, 8));
        toggleCamSwitch.doBefore(niceSwitchCameraRunnables.build());

        showModeUi.transition(toggleCamSwitch.build());

        CameraTransitionBuilder toggleCamOptOut = CameraTransition.builder();
        toggleCamOptOut.event(Trigger.Event.CAMERA_SWITCH);
        toggleCamOptOut.to(MODE_CANNOT_SWITCH_KEY);
        toggleCamOptOut.guard(new SwitchGuardRunnable(false));

        toggleCamOptOut.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", MODE_SHOW_UI_KEY.toString(), 0));

        showModeUi.transition(toggleCamOptOut.build());

        CameraTransitionBuilder onlyEditMenu = CameraTransition.builder();
        onlyEditMenu.event(Trigger.Event.SETTINGS_LIST_OPENED);
        onlyEditMenu.to(SettingsStates.SETTINGS_OPEN_KEY);

        // Opening settings stores MODE_SHOW_UI_KEY as HISTORY_STATE, so the mode UI state is the
        // recorded history.
        CameraListRunnableBuilder openSettingsMenuRunnables = new CameraListRunnableBuilder();
        openSettingsMenuRunnables.add(new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", MODE_SHOW_UI_KEY.toString(), 0));
        openSettingsMenuRunnables.add(new StoreFocusRunnable(FsmContext.BundleType.SETTINGS, 2));
        onlyEditMenu.doBefore(openSettingsMenuRunnables.build());

        showModeUi.transition(onlyEditMenu.build());

        CameraTransitionBuilder hideShowUi = CameraTransition.builder();
        hideShowUi.event(Trigger.Event.BACK_KEY);
        // There are two BACK_KEY cases. With IsTouchExpComUp(false) and a
        // CtaPermissionCheckRunnable passing, it goes to MODE_CHANGE_KEY with MODE_SWITCH KPI
        // starts. The unguarded one hides the mode UI.
        List backKeyReturnGuards = TransitionHelpersKt.toStateList(hideShowUi, MODE_CHANGE_KEY);
        backKeyReturnGuards.add(new IsTouchExpComUp(false));
        backKeyReturnGuards.add(new Main.CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA17) null));
        hideShowUi.guard(new GuardedTransitionListRunnable(backKeyReturnGuards));

        CameraListRunnableBuilder backKeyReturnRunnables = new CameraListRunnableBuilder();
        backKeyReturnRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA9) null));
        backKeyReturnRunnables.add(new StartKPIRunnable(Trigger.DragDirection.RIGHT, 8));
        backKeyReturnRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        backKeyReturnRunnables.add(new StartKPIRunnable(SwitchCase.MENU_SWITCH, 6));
        hideShowUi.doBefore(backKeyReturnRunnables.build());
        showModeUi.transition(hideShowUi.build());

        CameraTransitionBuilder hideShowUiBackground = CameraTransition.builder();
        hideShowUiBackground.event(Trigger.Event.BACK_KEY);
        hideShowUiBackground.to(MODE_HIDE_UI_KEY);
        CameraListRunnableBuilder backKeyHideRunnables = new CameraListRunnableBuilder();
        backKeyHideRunnables.add(new StartKPIRunnable(Trigger.DragDirection.RIGHT, 8));
        backKeyHideRunnables.add(new StartKPIRunnable(SwitchCase.HIDE_MENU_CASE, 6));

        hideShowUiBackground.doBefore(backKeyHideRunnables.build());
        showModeUi.transition(hideShowUiBackground.build());

        // The mode UI also accepts the mono-switch entry and all six switch entries.
        showModeUi.transition(getMonoSwitchEntryTransitions());
        showModeUi.transitions(getSwitchEntryTransitions());

        CameraTransitionBuilder hardKeyHide = CameraTransition.builder();
        hardKeyHide.event(Trigger.Event.HIDE_MODE_UI);
        hardKeyHide.to(MODE_HIDE_UI_KEY);

        CameraListRunnableBuilder hardKeyHideRunnables = new CameraListRunnableBuilder();
        hardKeyHideRunnables.add(new StartKPIRunnable(8));
        hardKeyHideRunnables.add(new StartKPIRunnable(SwitchCase.HIDE_MENU_CASE, 6));

        hardKeyHide.doBefore(hardKeyHideRunnables.build());
        showModeUi.transition(hardKeyHide.build());

        CameraTransitionBuilder onlineHelp = CameraTransition.builder();
        onlineHelp.event(Trigger.Event.ONLINE_HELP_OPEN);
        onlineHelp.to(OnlineHelpStates.ONLINE_HELP_OPEN_KEY);
        // Online help records ONLINE_HELP_FROM_MODE as ONLINE_HELP_FROM_TYPE in the SESSION
        // bundle. The menu-edit state records ONLINE_HELP_FROM_MODE_EDIT instead.
        onlineHelp.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION,
                "ONLINE_HELP_FROM_TYPE",
                "ONLINE_HELP_FROM_MODE", 0));
        showModeUi.transition(onlineHelp.build());

        CameraTransitionBuilder fullFrameUpdateShow = CameraTransition.builder();
        fullFrameUpdateShow.event(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateShow.fireChangeEvent(false);
        fullFrameUpdateShow.doBefore(new ZoomJumpRunnable(9));

        showModeUi.transition(fullFrameUpdateShow.build());

        CameraTransitionBuilder helpComplete = CameraTransition.builder();
        helpComplete.event(Trigger.Event.HELP_COMPLETE);
        helpComplete.to(MODE_HIDE_UI_KEY);

        CameraListRunnableBuilder helpCompleteRunnables = new CameraListRunnableBuilder();
        helpCompleteRunnables.add(new StartKPIRunnable(Trigger.DragDirection.RIGHT, 8));
        helpCompleteRunnables.add(new StartKPIRunnable(SwitchCase.HIDE_MENU_CASE, 6));
        helpComplete.doBefore(helpCompleteRunnables.build());
        showModeUi.transition(helpComplete.build());

        parent.addState(showModeUi.build());

        // Menu edit
        CameraStateBuilder editMenu = CameraState.builder();
        editMenu.state(MODE_MENU_EDIT);
        editMenu.parent(mode);

        // Finishing the edit and BACK_KEY both return to MODE_SHOW_UI_KEY with the same runnables.
        CameraTransitionBuilder switchModeMenu = CameraTransition.builder();
        switchModeMenu.event(Trigger.Event.MODE_MENU_EDIT_FINISH);
        switchModeMenu.to(MODE_SHOW_UI_KEY);
        CameraListRunnableBuilder switchModeMenuRunnables = new CameraListRunnableBuilder();
        switchModeMenuRunnables.add(new StartKPIRunnable(SwitchCase.MENU_SWITCH, 6));
        switchModeMenuRunnables.add(new StartKPIRunnable(Trigger.DragDirection.UP, 8));
        switchModeMenuRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA7) null));
        switchModeMenu.doBefore(switchModeMenuRunnables.build());

        editMenu.transition(switchModeMenu.build());

        CameraTransitionBuilder backEditMenu = CameraTransition.builder();
        backEditMenu.event(Trigger.Event.BACK_KEY);
        backEditMenu.to(MODE_SHOW_UI_KEY);

        CameraListRunnableBuilder backKeyMenuRunnables = new CameraListRunnableBuilder();
        backKeyMenuRunnables.add(new StartKPIRunnable(SwitchCase.MENU_SWITCH, 6));
        backKeyMenuRunnables.add(new StartKPIRunnable(Trigger.DragDirection.UP, 8));
        backKeyMenuRunnables.add(new CameraInit.SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA7) null));
        backEditMenu.doBefore(backKeyMenuRunnables.build());
        editMenu.transition(backEditMenu.build());

        CameraTransitionBuilder onlineHelpMenu = CameraTransition.builder();

        onlineHelpMenu.event(Trigger.Event.ONLINE_HELP_OPEN);
        onlineHelpMenu.to(OnlineHelpStates.ONLINE_HELP_OPEN_KEY);
        onlineHelpMenu.doBefore(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION,
                "ONLINE_HELP_FROM_TYPE",
                "ONLINE_HELP_FROM_MODE_EDIT", 0));
        editMenu.transition(onlineHelpMenu.build());

        parent.addState(editMenu.build());

        // slider edit
        CameraStateBuilder sliderEdit = CameraState.builder();
        // Entered through getEditSlider, which saved the caller's key as HISTORY_STATE.
        // MODE_SLIDER_EDIT_FINISH goes to history, and the switch entries can start a switch from
        // here.
        sliderEdit.state(MODE_SLIDER_EDIT);
        sliderEdit.parent(mode);

        CameraTransitionBuilder doubleTapSliderFinish = CameraTransition.builder();
        doubleTapSliderFinish.event(Trigger.Event.MODE_SLIDER_EDIT_FINISH);
        doubleTapSliderFinish.to(HistoryState.HISTORY_KEY);
        sliderEdit.transition(doubleTapSliderFinish.build());

        sliderEdit.transitions(getSwitchEntryTransitions());

        parent.addState(sliderEdit.build());

        // hide ui
        CameraStateBuilder hideUiBuilder = CameraState.builder();
        // When MODE_HIDE_UI_KEY gets HIDE_MODE_UI_FINISHED, it goes on to the tutorial or per-mode
        // idle states by guard. Torch and full-frame updates stay in the state.
        hideUiBuilder.state(MODE_HIDE_UI_KEY);
        hideUiBuilder.parent(mode);

        CameraTransitionBuilder hideTorch = CameraTransition.builder();
        hideTorch.event(Trigger.Event.TORCH_UPDATE);
        hideTorch.fireChangeEvent(false);
        hideTorch.guard(new Zoom.DragEnableGuardRunnable(14, false));
        hideTorch.doBefore(new ZoomJumpRunnable(7));
        hideUiBuilder.transition(hideTorch.build());

        hideUiBuilder.transitions(FirstUseStates.getTutorialTransitions(
                Trigger.Event.HIDE_MODE_UI_FINISHED, MODE_HIDE_UI_KEY));

        hideUiBuilder.transitions(SecondUseStates
                .getTutorialTransitions(Trigger.Event.HIDE_MODE_UI_FINISHED, MODE_HIDE_UI_KEY));

        hideUiBuilder.transitions(
                StateHelper.getIdleTransitions(Trigger.Event.HIDE_MODE_UI_FINISHED, modeValues, null,
                        null));

        CameraTransitionBuilder fullFrameUpdateHide = CameraTransition.builder();
        fullFrameUpdateHide.event(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateHide.fireChangeEvent(false);
        fullFrameUpdateHide.doBefore(new ZoomJumpRunnable(9));

        hideUiBuilder.transition(fullFrameUpdateHide.build());

        parent.addState(hideUiBuilder.build());

        // Cannot switch
        CameraStateBuilder cantSwitchBuilder = CameraState.builder();
        cantSwitchBuilder.state(MODE_CANNOT_SWITCH_KEY);
        cantSwitchBuilder.parent(mode);
        // autoTransition is set, and the only transition is AUTO_ADVANCE to
        // HistoryState.HISTORY_KEY. HISTORY_STATE was set to MODE_SHOW_UI_KEY by the CAMERA_SWITCH
        // transition that led here.
        cantSwitchBuilder.autoTransition();

        CameraTransitionBuilder modeCannotSwitchSwipe = CameraTransition.builder();
        modeCannotSwitchSwipe.event(Trigger.Event.AUTO_ADVANCE);
        modeCannotSwitchSwipe.to(HistoryState.HISTORY_KEY);
        cantSwitchBuilder.transition(modeCannotSwitchSwipe.build());

        parent.addState(cantSwitchBuilder.build());

        // Scene Update
        CameraStateBuilder stateBuilder_sceneUpdate = CameraState.builder();
        // Entered from teardown on SCENE_UPDATE. Each AUTO_ADVANCE is guarded by a different scene
        // guard (vendor tag or third party). It runs the matching mode-change runnable, then goes
        // to MODE_CLOSE_CAPTURE_SESSION_KEY.
        stateBuilder_sceneUpdate.state(MODE_SCENE_UPDATE_KEY);
        stateBuilder_sceneUpdate.parent(mode);

        CameraTransitionBuilder sceneUpdateTransitionVendorTag = CameraTransition.builder();
        sceneUpdateTransitionVendorTag.event(Trigger.Event.AUTO_ADVANCE);
        sceneUpdateTransitionVendorTag.to(MODE_CLOSE_CAPTURE_SESSION_KEY);
        sceneUpdateTransitionVendorTag.guard(new SceneDetectionStates.VendorTagSceneGuardRunnable());
        sceneUpdateTransitionVendorTag.doBefore(new SceneDetectionStates.VendorTagModeChangeRunnable());
        stateBuilder_sceneUpdate.transition(sceneUpdateTransitionVendorTag.build());

        CameraTransitionBuilder sceneUpdateTransitionThirdParty = CameraTransition.builder();
        sceneUpdateTransitionThirdParty.event(Trigger.Event.AUTO_ADVANCE);
        sceneUpdateTransitionThirdParty.to(MODE_CLOSE_CAPTURE_SESSION_KEY);
        sceneUpdateTransitionThirdParty.guard(new SceneDetectionStates.ThirdPartySceneGuardRunnable());
        sceneUpdateTransitionThirdParty.doBefore(
                new SceneDetectionStates.ThirdPartyLibrarySceneUpdateRunnable());
        stateBuilder_sceneUpdate.transition(sceneUpdateTransitionThirdParty.build());

        parent.addState(stateBuilder_sceneUpdate.build());
    }

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.MODE;
    }

/**
 * Implementation of {@link CameraListener} with added payload.
 */
public static final class CreateCaptureRequestsListenerExt implements CameraListener {
    /**
     * Tells whether this listener was created for the master request list or for the slave list.
     */
    public final boolean mIsMaster;
    public final FsmContext mFsmContext;

    public CreateCaptureRequestsListenerExt(boolean isMaster, FsmContext fsmContext) {
        mIsMaster = isMaster;
        mFsmContext = fsmContext;
    }

    /**
     * Only one listener of a pair acts. Example: with dual capture off, the master compares false
     * != true and sets up streaming requests and sends CREATE_REQUEST_COMPLETE, while the slave
     * compares false != false and does nothing. With dual capture on, the roles swap. In a
     * dual-camera setup without dual capture, only the master acts.
     */
    @Override
    public void onComplete(Object o) {
        if (SettingsHelper.isDualCaptureMode() != mIsMaster) {
            mFsmContext.getModeSetup().setupStreamingRequests(mFsmContext);
            final Trigger trigger = new Trigger(Trigger.Event.CREATE_REQUEST_COMPLETE);
            mFsmContext.sendTrigger(trigger);
        }
    }

    /**
     * Either listener's failure sends ERROR, whichever camera it belongs to.
     */
    @Override
    public void onError(Exception e) {
        final Trigger trigger = new Trigger(Trigger.Event.ERROR);
        mFsmContext.sendTrigger(trigger);
    }
}

/**
 * The guard used throughout configure. It computes either membership of the current use case or
 * the value of a boolean setting, and passes when that result equals mIsUseCase.
 */
public static final class IsUseCaseGuardRunnable implements GuardedTransitionRunnable {
    // 0: checks the current use case against mUseCase, 1: checks the boolean setting mUseCase
    public int mKind;
    /**
     * Holds the UseCase[] for kind 0 or the SettingsManager.Key for kind 1. canTransition casts it
     * by mKind.
     */
    public final Serializable mUseCase;
    public final boolean mIsUseCase;

    /**
     * The positive form: it passes when the current use case is in the array.
     */
    public IsUseCaseGuardRunnable(UseCase[] useCases) {

        this(true, useCases);
    }

    public IsUseCaseGuardRunnable(boolean isUseCase, UseCase[] useCases) {
        mKind = 0;
        mIsUseCase = isUseCase;
        mUseCase = useCases;
    }

    /**
     * Kind 1: it passes when the boolean setting at settingKey equals isUseCase.
     */
    public IsUseCaseGuardRunnable(SettingsManager.Key settingKey, boolean isUseCase) {
        mKind = 1;
        mIsUseCase = isUseCase;
        mUseCase = settingKey;
    }

    // Passes when the current use case is not one of the given ones.
    public IsUseCaseGuardRunnable(UseCase[] useCases, int negated) {
        this(false, useCases);
    }

    /**
     * Under Java overload rules, a null second argument lands here rather than on the int
     * overload. So guards built in configure with an array and null are positive checks. The tag
     * is not stored.
     */
    public IsUseCaseGuardRunnable(UseCase[] useCases, Object tag) {
        this(useCases);
    }

    /**
     * Example: with {CAMERA_INIT} and mIsUseCase false, a current MODE_SWITCH gives
     * contains=false, and false == false passes. With mIsUseCase true the same case fails. A
     * missing USE_CASE reads as null and is only contained in an array that has a null entry.
     */
    public boolean canTransition(FsmContext fsmContext, Object o) {
        final boolean transition;
        switch (mKind) {
            case 0:

                UseCase useCase = CameraModeSwitch.getUseCase(fsmContext);
                transition = Arrays.asList((UseCase[]) mUseCase).contains(useCase);
                break;
            default:
                // Kind 1 unboxes the setting's mValue as a boolean, so the key must hold a Boolean
                // value.
                transition = ((boolean) SettingsManager.get((SettingsManager.Key) mUseCase).mValue);
                break;
        }
        return transition == mIsUseCase;
    }

    @Override
    public boolean canTransition(Object fsmContext, Object o) {
        return canTransition((FsmContext) fsmContext, o);
    }
}

/**
 * Closes cameras when leaving a mode; a camera switch drops the request builders of the closed
 * devices and closes only the devices, while other cases also shut down MCF.
 */
public static final class ModeCloseCameraRunnable extends CameraRunnable implements CameraListener {

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object o) {
        // For a camera switch the trigger payload o is a Trigger.SwitchType. Its ordinal is saved
        // as SWITCH_TYPE in the MODE bundle before the close.
        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_SWITCH) && o != null) {
            Bundle b = fsmContext.getBundle(FsmContext.BundleType.MODE);
            b.putInt("SWITCH_TYPE", ((Trigger.SwitchType) o).ordinal());
        }
        super.run(stateKey, fsmContext, o);
        // This branch leaves the surface map alone and sends CLOSE_CAMERA_CALLED right after
        // queueing the closes, not from their callbacks. In MODE_CLOSE_CAMERA_KEY that event leads
        // to MODE_OPEN_CAMERA_KEY.
        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_SWITCH)) {
            fsmContext.clearModesBuilders();
            closeAllOpenedCameras(fsmContext, this);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_CAMERA_CALLED, (StateKey)null, false));
        } else {

            // Other use cases pass calledAtStartup=false, so MCF is shut down only when
            // Mcf.isStarted() reports it started.
            closeAllCameras(fsmContext, this, false);
        }
    }

    /**
     * Clears the surface map and the mode builders first. The MCF teardown runs when MCF is
     * started or calledAtStartup is true, and the device closes are queued last.
     */
    public static void closeAllCameras(
            FsmContext context,
            final CameraListener cameraListener,
            boolean calledAtStartup) {

        context.mSurfaceManager.surfaceMap.clear();
        context.clearModesBuilders();

        // Both MCF states are read once, before any teardown call. The paused flag decides whether
        // Mcf.resume() runs before Mcf.stop().
        boolean mcfStarted = Mcf.isStarted();
        boolean mcfPaused = Mcf.isPaused();

        if (mcfStarted || calledAtStartup) {

            if (mcfStarted) {
                // The MCF_ML sub-machine may be missing. Its models are stopped only when MCF is
                // started.
                final McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) context.getSubStateMachine(
                        FsmContext.SubStateMachineType.MCF_ML
                );
                if (mcfMlStateMachine != null) {
                    mcfMlStateMachine.stopAllModels();
                }
            }

            PhotoMode.closeMcfStreams();
            PhotoMode.closeMcfStreams();
            McfInputStream fullFrameStream = VideoMode.mFullFrameStream;
            if (fullFrameStream != null) {
                fullFrameStream.close();
            }

            Mcf.closePreview(McfPreview.PreviewChanType.MCF_COLOR_0);
            Mcf.closePreview(McfPreview.PreviewChanType.MCF_MONO_0);

            if (mcfPaused) {
                Mcf.resume();
            }

            if (mcfStarted) {
                Mcf.stop();
            }
        }
        closeAllOpenedCameras(context, cameraListener);
    }

    /**
     * Queues one CloseCameraCallable per open camera id on CameraService.LazyLoader.INSTANCE.
     * Collections.reverse reorders the list from getOpenCameraIds in place, so ids are queued in
     * the reverse of the order returned. The listener receives each close result.
     */
    public static void closeAllOpenedCameras(
            FsmContext context,
            final CameraListener cameraListener) {
        CameraStateManager stateHolder = CameraService.getCameraStateManager();

        ArrayList<String> openCameraIdList = stateHolder.getOpenCameraIds();

        Collections.reverse(openCameraIdList);

        // With nothing open, the mode session surfaces are closed here and nothing is queued, so
        // cameraListener gets no callback.
        if (openCameraIdList.isEmpty()) {
            context.closeAllModeSessionSurfaces();
            return;
        }

        for (String openCameraId : openCameraIdList) {
            boolean needToSetClosed = false;

            // mCameraInfoMap is read under the manager's lock. A camera flagged with
            // mNeedCloseAfterError is marked CLOSE and unflagged, and the surfaces are closed, but
            // a CloseCameraCallable is still queued for it.
            synchronized (stateHolder) {
                if (stateHolder.mCameraInfoMap.containsKey(openCameraId)) {
                    CameraStateManager.CameraStatusHolder info =
                            (CameraStateManager.CameraStatusHolder) stateHolder.mCameraInfoMap.get(openCameraId);
                    if (info.mNeedCloseAfterError) {
                        needToSetClosed = true;
                    }
                }
            }

            if (needToSetClosed) {
                stateHolder.setCameraOpen(openCameraId, CameraStateManager.Status.CLOSE);
                stateHolder.setCloseAfterError(openCameraId, false);
                context.closeAllModeSessionSurfaces();
            }

            boolean shouldClosePreview = true;
            boolean shouldClosePullRequests = true;

            // The MODE bundle is read again for each id. SAME_FACING_SWITCH and
            // CONTROL_PANEL_REOPEN keep the preview. SAME_FACING_SWITCH during a recording also
            // keeps the pull requests.
            final Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
            if (bundle != null) {
                UseCase useCase = (UseCase) bundle.getParcelable("USE_CASE");
                if (useCase == UseCase.SAME_FACING_SWITCH
                        || useCase == UseCase.CONTROL_PANEL_REOPEN) {
                    shouldClosePreview = false;
                }
                if (useCase == UseCase.SAME_FACING_SWITCH) {
                    if (SettingsHelper.isVideoRecording(context)) {
                        shouldClosePullRequests = false;
                    }
                }
            }

            CameraService.LazyLoader.INSTANCE.addCallable(
                    new CloseCameraCallable(
                            openCameraId,
                            cameraListener,
                            context.mHandler,
                            shouldClosePreview,
                            shouldClosePullRequests));
        }
    }

    @Override
    public void onComplete(Object o) {
    }

    @Override
    public void onError(Exception e) {
        // A close failure sends ERROR for the state stored on this runnable.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }
}

/**
 * The constructor picks one of two uses. The no-argument form queues capture request creation for
 * the master camera and, on dual setups, the slave camera. The TriggerType form only sets a
 * default CAPTURE_TRIGGER in the MULTI_SHOT bundle.
 */
public static final class ModeCreateCaptureRequests extends CameraRunnable {
    // 0: creates the capture requests, 1: stores a default capture trigger in a bundle
    public final int mKind;
    /**
     * In the request form these hold the master and slave listeners. In the trigger form
     * mMasterListener holds the bundle type MULTI_SHOT and mSlaveListener holds the trigger type.
     */
    public Object mMasterListener;
    public Object mSlaveListener;

    public ModeCreateCaptureRequests() {
        mKind = 0;
    }

    public ModeCreateCaptureRequests(Trigger.TriggerType triggerType) {
        mKind = 1;
        mMasterListener = FsmContext.BundleType.MULTI_SHOT;
        mSlaveListener = triggerType;
    }

    @Override
    public void run(StateKey stateKey, FsmContext context, Object o) {
        if (mKind != 0) {
            super.run(stateKey, context, o);
            Bundle bundle = context.getBundle((FsmContext.BundleType) mMasterListener);
            // An existing CAPTURE_TRIGGER is kept; only a missing one is filled in.
            if ((Trigger.TriggerType) bundle.getSerializable("CAPTURE_TRIGGER") == null) {
                bundle.putSerializable("CAPTURE_TRIGGER", (Trigger.TriggerType) mSlaveListener);
            }
            return;
        }
        super.run(stateKey, context, o);
        mMasterListener = new CameraModeSwitch.CreateCaptureRequestsListenerExt(true, context);
        ArrayList masterRequestBuilderList =
                context.getModeSetup().createCaptureRequests(context, true);
        final String masterCamId;
        // In dual capture the master requests go to the rear master camera type, and otherwise to
        // the current camera.
        if (SettingsHelper.isDualCaptureMode()) {
            masterCamId =
                    SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType());
        } else {
            masterCamId = SettingsManager.getCurrentCameraId();
        }
        CameraService.createCaptureRequests(
                masterCamId, masterRequestBuilderList,
                (CameraModeSwitch.CreateCaptureRequestsListenerExt) mMasterListener, context.mHandler);
        // Slave requests are created only for a dual camera or dual capture. Each side has its own
        // listener, and that listener's onComplete decides which one sends
        // CREATE_REQUEST_COMPLETE.
        if (SettingsHelper.isDualCamera() || SettingsHelper.isDualCaptureMode()) {
            mSlaveListener = new CameraModeSwitch.CreateCaptureRequestsListenerExt(false, context);
            ArrayList slaveRequestBuilderList =
                    context.getModeSetup().createCaptureRequests(context, false);
            String randomSlaveCameraId;
            // The slave id is chosen in this order: the dual camera's slave, then the rear slave
            // of an RR dual-capture group, then the dual-capture front camera.
            if (SettingsHelper.isDualCamera()) {
                randomSlaveCameraId = SettingsManager.getCurrentSlaveCameraId();
            } else if (SettingsManager.isDualCaptureCameraGroupRR()) {
                randomSlaveCameraId =
                        SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType());
            } else {
                randomSlaveCameraId =
                        SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType());
            }
            CameraService.createCaptureRequests(
                    randomSlaveCameraId,
                    slaveRequestBuilderList,
                    (CameraModeSwitch.CreateCaptureRequestsListenerExt) mSlaveListener,
                    context.mHandler);
        }

        // A SAME_FACING_SWITCH during recording selects
        // RequestBuilders.ALL_CAPTURE_VIDEO_REQUESTS, and every other case selects
        // ALL_PREVIEW_REQUESTS. The list is set in this run, right after the creations are queued.
        List streamingRequest =
                CameraModeSwitch.isUseCase(context, UseCase.SAME_FACING_SWITCH)
                        && SettingsHelper.isVideoRecording(context)
                        ? RequestBuilders.ALL_CAPTURE_VIDEO_REQUESTS
                        : RequestBuilders.ALL_PREVIEW_REQUESTS;
        context.getModeSetup().setStreamingRequests(streamingRequest);
    }
}

/**
 * Opens the camera or cameras for the new mode after recomputing the settings that depend on the
 * camera. mOpenCameraListener takes the per-camera results, and its mMasterCameras map records
 * which ids were opened as master.
 */
public static final class ModeOpenCameraRunnable extends CameraRunnable implements CameraListener<Void> {
   /**
    * Built once, with this runnable as its owner. mMasterCameras is cleared and filled again on
    * each open.
    */
   public final OpenCameraRunnable.OpenCameraRunnableCameraListener mOpenCameraListener = new OpenCameraRunnable.OpenCameraRunnableCameraListener(this);

   /**
    * For CAMERA_SWITCH the facing comes from the MODE bundle in this order: an explicit
    * CAMERA_TYPE, then a FACING int, and otherwise the current facing is toggled. A FACING value
    * in the bundle sets the facing without toggling. Every path ends in runOpenCamera.
    */
   public final void run(StateKey key, FsmContext context, Object data) {
      if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_SWITCH)) {
         Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
         if (bundle != null) {
            CameraType cameraType = (CameraType)bundle.getParcelable("CAMERA_TYPE");
            if (cameraType != null) {
               // CAMERA_TYPE is removed once it has been read. BACK_MAIN sets facing 1 and
               // FRONT_MAIN sets 0; other types leave the facing as it is. runOpenCamera then
               // finds no CAMERA_TYPE and decides the type itself.
               bundle.remove("CAMERA_TYPE");
               if (cameraType == CameraType.BACK_MAIN) {
                  SettingsManager.set(SettingsManager.CAMERA_FACING, 1);
               } else if (cameraType == CameraType.FRONT_MAIN) {
                  SettingsManager.set(SettingsManager.CAMERA_FACING, 0);
               }

               this.runOpenCamera(key, context, data);
               return;
            }

            if (bundle.containsKey("FACING")) {
               SettingsManager.set(SettingsManager.CAMERA_FACING, bundle.getInt("FACING"));
               this.runOpenCamera(key, context, data);
               return;
            }
         }

         // Toggle between the two facings
         int facing;
         // Example: facing 0 becomes 1 and facing 1 becomes 0. Any value other than 1 becomes 1.
         if (1 != (Integer)SettingsManager.get(SettingsManager.CAMERA_FACING).mValue) {
            facing = 1;
         } else {
            facing = 0;
         }

         SettingsManager.set(SettingsManager.CAMERA_FACING, facing);
      } else if (CameraModeSwitch.isUseCase(context, UseCase.CAMERA_AND_MODE_SWITCH)) {
         BaseBundle modeBundle = context.getBundle(FsmContext.BundleType.MODE);
         if (modeBundle.containsKey("FACING")) {
            SettingsManager.set(SettingsManager.CAMERA_FACING, modeBundle.getInt("FACING"));
         }
      }

      this.runOpenCamera(key, context, data);
   }

   public final void onComplete(Void result) {
   }

   /**
    * A CameraAccessException while the activity is not on top sends WAIT_TOP_APP, which parks the
    * flow in MODE_WAIT_FOR_TOP_ACTIVITY_KEY until OPEN_CAMERA_TOP. Any other error is wrapped in a
    * CameraExceptionWrapper with this runnable's state and sent as ERROR.
    */
   public final void onError(Exception e) {
      if (e instanceof CameraAccessException && !CameraApp.sInstance.mIsActivityOnTop) {
         this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.WAIT_TOP_APP));
      } else {
         this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, new CameraExceptionWrapper(this.mState, e, -1), false));
      }
   }

   /**
    * Runs in this order: claim the state manager for this FSM, work out the use-case flags, choose
    * the camera type, and open a single camera early when not in dual capture. It then rebuilds
    * video, fps, zoom, persisted, pano, sound, HDR and mode settings, resets the sub-machines, and
    * opens the master, slave and reprocessing cameras as needed.
    */
   public final void runOpenCamera(StateKey key, FsmContext context, Object data) {
      super.run(key, context, data);
      if (Util.KPI) {
         CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
         cameraKpi.startKpiRecord(CameraKpi.KPI.OPEN_CAMERA);
         cameraKpi.endKpiRecord(CameraKpi.KPI.RESUME_TO_OPEN_CAMERA);
      }

      CameraStateManager stateManager = CameraService.getCameraStateManager();
      Integer identifier = context.mIdentifier;
      // Under the shared state manager's lock, it is tagged with this FSM's identifier and cleared
      // before any camera is marked.
      synchronized(stateManager) {
         if (Util.KPI_DEBUG) {
            Log.d("CameraStateManager", "openFsmCameraInfo " + identifier);
         }

         stateManager.mFsmThreadId = identifier;
         stateManager.clear();
      }

      Bundle bundle = context.getBundle(FsmContext.BundleType.MODE);
      UseCase useCase = (UseCase)bundle.getParcelable("USE_CASE");
      boolean isModeSwitch;
      if (useCase != UseCase.MODE_SWITCH && useCase != UseCase.MONO_SWITCH) {
         isModeSwitch = false;
      } else {
         isModeSwitch = true;
      }

      List allowedModes = SettingsManager.get(SettingsManager.MODE).getAllowedSupportedValues(SettingsManager.getMainCameraType());
      int currentMode = SettingsHelper.getCurrentMode();
      boolean checkModeAllowed;
      // checkModeAllowed is true for CAMERA_SWITCH and CAMERA_INIT, and for a mode or mono switch
      // whose current mode is not in allowedModes. It enables the fallback further down. Example:
      // a MODE_SWITCH to an allowed mode gives false, and CONTROL_PANEL_CHANGE always gives false.
      if (useCase != UseCase.CAMERA_SWITCH && useCase != UseCase.CAMERA_INIT && (!isModeSwitch || allowedModes.contains(currentMode))) {
         checkModeAllowed = false;
      } else {
         checkModeAllowed = true;
      }

      boolean sameFacingSwitch;
      if (useCase == UseCase.SAME_FACING_SWITCH) {
         sameFacingSwitch = true;
      } else {
         sameFacingSwitch = false;
      }

      boolean cliDisplay = context.isCliDisplay();
      SettingsManager.Key dualCameraModeKey = SettingsManager.DUAL_CAMERA_MODE;
      List supportedDualModes = SettingsManager.get(dualCameraModeKey).getSupportedValues(SettingsManager.getMainCameraType());
      int dualModeSource = currentMode;
      if (SettingsManager.isCurrentBackFacing() && SettingsHelper.isPortraitMode(currentMode) && supportedDualModes.contains(7) || supportedDualModes.contains(2)) {
         dualModeSource = 6;
      }

      SettingsManager.set(dualCameraModeKey, SettingsHelper.getDualCameraModeByMode(dualModeSource));
      // An explicit CAMERA_TYPE in the MODE bundle is used first. Otherwise decideCameraType(-1,
      // -1, cliDisplay) picks one. UNKNOWN ends the run with a log only: nothing is opened and no
      // trigger is sent.
      CameraType cameraType = (CameraType)bundle.getParcelable("CAMERA_TYPE");
      if (cameraType == null) {
         cameraType = SettingsManager.decideCameraType(-1, -1, cliDisplay);
         if (cameraType == CameraType.UNKNOWN) {
            Log.e("CameraModeSwitch.ModeOpenCameraRunnable", "cameraType is UNKNOWN");
            return;
         }
      }

      String cameraId = SettingsManager.getCameraId(cameraType);
      boolean isKnownCamera = false;
      // The id counts as known when it is one of the values of mCameraMap. An unknown id that
      // SettingsManager reports as external is refused below.
      Iterator cameraIterator = SettingsManager.LazyLoader.INSTANCE.mCameraMap.entrySet().iterator();

      while(cameraIterator.hasNext()) {
         if (Objects.equals(((Map.Entry)cameraIterator.next()).getValue(), cameraId)) {
            isKnownCamera = true;
            break;
         }
      }

      boolean isExternalCamera;
      if (!isKnownCamera && SettingsManager.isExternalCamera(cameraId)) {
         isExternalCamera = true;
      } else {
         isExternalCamera = false;
      }

      if (isExternalCamera) {
         // OPEN_CAMERA_ERROR and IS_EXTERNAL_CAMERA go into the MODE bundle, which is passed with
         // the ERROR trigger.
         bundle.putBoolean("OPEN_CAMERA_ERROR", true);
         bundle.putBoolean("IS_EXTERNAL_CAMERA", true);
         this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
         return;
      }

      boolean openSingleCamera;
      // Outside dual capture, and unless the type is DEBUG_ID, the one camera is marked closed,
      // made master and opened here, before the settings work below. Dual-capture and DEBUG_ID
      // opens happen at the end of the run.
      if (!SettingsHelper.isDualCaptureMode() && cameraType != CameraType.DEBUG_ID) {
         openSingleCamera = true;
      } else {
         openSingleCamera = false;
      }

      this.mOpenCameraListener.mMasterCameras.clear();
      if (openSingleCamera) {
         String singleCameraId = SettingsManager.getCameraId(cameraType);
         stateManager.setCameraOpen(singleCameraId, CameraStateManager.Status.CLOSE);
         stateManager.setMaster(singleCameraId, true);
         this.mOpenCameraListener.mMasterCameras.put(singleCameraId, Boolean.TRUE);
         CameraService.openCamera(singleCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      boolean layoutChangeSwitch = SettingsManager.switchInDualCaptureModeByLayoutChange(bundle);
      boolean skipZoomSetup;
      // Zoom setup is skipped for a layout-change switch in dual capture or while ZoomHelper
      // reports a continuous knife switch.
      if (!layoutChangeSwitch && !ZoomHelper.isContinuousKnifeSwitchState()) {
         skipZoomSetup = false;
      } else {
         skipZoomSetup = true;
      }

      boolean sameCameraType;
      // Compared before mCurrentCameraType is overwritten below, so it tells whether the camera
      // type changes. setupZoom runs only when the type changes and zoom setup is not skipped.
      if (SettingsManager.getCurrentCameraType() == cameraType) {
         sameCameraType = true;
      } else {
         sameCameraType = false;
      }

      long startTime = SystemClock.elapsedRealtime();
      // The current picture size is saved as PICTURE_SIZE_PREVIOUS. After mCurrentCameraType is
      // set, getCurrentCameraType returns the new type in every call below.
      Size pictureSize = (Size)SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
      SettingsManager.set(SettingsManager.PICTURE_SIZE_PREVIOUS, pictureSize);
      SettingsManager.LazyLoader.INSTANCE.mCurrentCameraType = cameraType;
      CameraApp app = CameraApp.sInstance;
      ArrayList frameRates = new ArrayList();
      ArrayList resolutions = new ArrayList();
      ArrayList aspectRatios = new ArrayList();
      List videoFormats;
      // The allowed video formats start from the CLI or normal list for the new type. Formats from
      // the blending types are appended through VideoHelperPredicate filters and
      // VideoFormatListConsumer when the matching current-virtual check passes.
      if (cliDisplay) {
         videoFormats = SettingsManager.getCliVideoAllowedFormats(SettingsManager.getCurrentCameraType());
         if (SettingsHelper.isCurrentVirtual60fps(CameraType.CLI_WIDE)) {
            SettingsManager.getCliVideoAllowedFormats(CameraType.CLI_ZOOM_BLENDING).stream().filter(new VideoHelperPredicate(16)).forEach(new VideoFormatListConsumer(2, videoFormats));
         }
      } else {
         videoFormats = SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType());
         CameraType wideType = CameraType.BACK_WIDE;
         if (SettingsHelper.isCurrentVirtual8KSize(wideType) || SettingsHelper.isCurrentVirtual8KSize(CameraType.BACK_TELE)) {
            SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING).stream().filter(new VideoHelperPredicate(17)).forEach(new VideoFormatListConsumer(3, videoFormats));
         }

         if (SettingsHelper.isCurrentVirtual60fps(wideType) || SettingsHelper.isCurrentVirtual60fps(CameraType.BACK_TELE)) {
            SettingsManager.getNormalVideoAllowedFormats(CameraType.ZOOM_BLENDING).stream().filter(new VideoHelperPredicate(18)).forEach(new VideoFormatListConsumer(4, videoFormats));
         }

         if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD) && !SettingsHelper.isPortraitVideoMode(SettingsManager.getCurrentCameraType())) {
            SettingsManager.getNormalVideoAllowedFormats(SettingsManager.getCurrentCameraType()).stream().filter(new VideoHelperPredicate(19)).forEach(new VideoFormatListConsumer(5, videoFormats));
         }
      }

      VideoFormat initFormat = new VideoFormat(new PreviewSize(SettingsManager.getInitVideoSize(SettingsManager.getCurrentCameraType())));
      boolean hevcSupported;
      if (!SettingsHelper.isHevcSupported(initFormat, CameraType.BACK_MAIN) && !SettingsHelper.isHevcSupported(initFormat, SettingsManager.getCurrentCameraType())) {
         hevcSupported = false;
      } else {
         hevcSupported = true;
      }

      initFormat.mIsHevcSupported = hevcSupported;
      if (CameraApp.sInstance.mDesktopMode) {
         // In desktop mode, the formats matching VideoHelperPredicate(20) are removed before the
         // derived lists are built.
         videoFormats.removeIf(new VideoHelperPredicate(20));
      }

      // Builds distinct frame rates, resolutions and aspect ratios from the formats. Example:
      // 1920x1080@30, 1920x1080@60 and 3840x2160@30 give rates [30, 60] and two resolutions, and
      // each ratio that findAspectRatio returns appears once.
      Iterator formatIterator = videoFormats.iterator();

      while(formatIterator.hasNext()) {
         VideoFormat format = (VideoFormat)formatIterator.next();
         // FHD formats at 24 fps are left out of the derived lists while night vision FHD is
         // supported but off. They stay in videoFormats, so VIDEO_SIZE still allows them.
         if (SettingsHelper.isVideoNightVisionFHDSupported() && VideoFormat.FHD_SIZES.contains(format.mVideoSize) && (Integer)format.mVideoCaptureRate.getUpper() == 24 && !SettingsHelper.isVideoNightVisionOn()) {
            continue;
         }

         if (!frameRates.contains(format.mVideoCaptureRate.getUpper())) {
            frameRates.add((Integer)format.mVideoCaptureRate.getUpper());
         }

         Size videoSize = format.mVideoSize;
         if (!resolutions.contains(videoSize)) {
            resolutions.add(videoSize);
         }

         PreviewSize.AspectRatio aspectRatio = SizeUtility.findAspectRatio(format);
         if (aspectRatio != null && !aspectRatios.contains(aspectRatio)) {
            aspectRatios.add(aspectRatio);
         }
      }

      SettingsManager.Key videoSizeKey = SettingsManager.VIDEO_SIZE;
      SettingsManager.setAllowedValues(videoSizeKey, videoFormats);
      SettingsManager.setAllowedValues(SettingsManager.VIDEO_ASPECT_RATIO, aspectRatios);
      SettingsManager.Key frameRateKey = SettingsManager.VIDEO_FRAME_RATE;
      Collections.sort(frameRates);
      SettingsManager.setAllowedValues(frameRateKey, frameRates);
      SettingsManager.Key resolutionKey = SettingsManager.VIDEO_RESOLUTION;
      // Frame rates are sorted in natural order and resolutions with SizeUtility.SizeComparator
      // before they are stored as allowed values.
      resolutions.sort(new SizeUtility.SizeComparator());
      SettingsManager.setAllowedValues(resolutionKey, resolutions);
      // Each format's resolution string goes into the VIDEO_SIZE summary. It goes into
      // mFormatToSummaryMap only when the format has no entry yet, so an earlier string for that
      // format is kept.
      Iterator summaryIterator = videoFormats.iterator();

      while(summaryIterator.hasNext()) {
         VideoFormat format = (VideoFormat)summaryIterator.next();
         String resolutionString = SettingsManager.getVideoResolutionString(app, format);
         SettingsManager.get(videoSizeKey).addValueToSummaryEntry(format, resolutionString);
         SettingsManager manager = SettingsManager.LazyLoader.INSTANCE;
         if (!manager.mFormatToSummaryMap.containsKey(format)) {
            manager.mFormatToSummaryMap.put(format, resolutionString);
         }
      }

      ArrayList slowMoFrameRates = new ArrayList();
      ArrayList slowMoResolutions = new ArrayList();
      ArrayList slowMoAspectRatios = new ArrayList();
      List highSpeedFormats = SettingsManager.getHighSpeedVideoAllowedFormats(SettingsManager.getCurrentCameraType());
      // Each frame rate, resolution and aspect ratio of the high-speed formats, once each.
      highSpeedFormats.forEach(item -> {
         VideoFormat highSpeedFormat = (VideoFormat) item;
         if (!slowMoFrameRates.contains(highSpeedFormat.mVideoCaptureRate.getUpper())) {
            slowMoFrameRates.add(highSpeedFormat.mVideoCaptureRate.getUpper());
         }
         if (!slowMoResolutions.contains(highSpeedFormat.mVideoSize)) {
            slowMoResolutions.add(highSpeedFormat.mVideoSize);
         }
         // High-speed aspect ratios come from PreviewSize.getSupportedAspectRatio. Normal formats
         // use SizeUtility.findAspectRatio instead.
         if (!slowMoAspectRatios.contains(PreviewSize.getSupportedAspectRatio(highSpeedFormat.mVideoSize))) {
            slowMoAspectRatios.add(PreviewSize.getSupportedAspectRatio(highSpeedFormat.mVideoSize));
         }
      });
      SettingsManager.Key slowMoSizeKey = SettingsManager.VIDEO_SLOW_MO_SIZE;
      SettingsManager.setAllowedValues(slowMoSizeKey, highSpeedFormats);
      SettingsManager.setAllowedValues(SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO, slowMoAspectRatios);
      SettingsManager.Key slowMoFrameRateKey = SettingsManager.VIDEO_SLOW_MO_FRAME_RATE;
      Collections.sort(slowMoFrameRates);
      SettingsManager.setAllowedValues(slowMoFrameRateKey, slowMoFrameRates);
      SettingsManager.Key slowMoResolutionKey = SettingsManager.VIDEO_SLOW_MO_RESOLUTION;
      slowMoResolutions.sort(new SizeUtility.SizeComparator());
      SettingsManager.setAllowedValues(slowMoResolutionKey, slowMoResolutions);
      Iterator highSpeedIterator = highSpeedFormats.iterator();

      while(highSpeedIterator.hasNext()) {
         VideoFormat format = (VideoFormat)highSpeedIterator.next();
         SettingsManager.get(slowMoSizeKey).addValueToSummaryEntry(format, SettingsManager.getVideoResolutionString(app, format));
      }

      // On a back camera with zoom blending that is not the macro camera, a VIDEO_SIZE change
      // reopens the camera (PARAM_AND_REOPEN). Everywhere else it only restarts
      // (PARAM_AND_RESTART).
      if (SettingsHelper.isCurrentBackCamera() && SettingsHelper.isZoomBlendingSupported() && !SettingsManager.isCurrentBackMacroCamera()) {
         SettingsManager.get(videoSizeKey).mUpdateType = Setting.UpdateType.PARAM_AND_REOPEN;
      } else {
         SettingsManager.get(videoSizeKey).mUpdateType = Setting.UpdateType.PARAM_AND_RESTART;
      }

      SettingsManager.Key fpsOverrideKey;
      // The front main camera uses the front AE fps override and every other type uses the back
      // override.
      if (SettingsManager.getCurrentCameraType() == CameraType.FRONT_MAIN) {
         fpsOverrideKey = SettingsManager.AE_FPS_RANGE_FRNT_OVR;
      } else {
         fpsOverrideKey = SettingsManager.AE_FPS_RANGE_BACK_OVR;
      }

      Range fpsRange = (Range)SettingsManager.get(fpsOverrideKey).mValue;
      Range defaultFpsRange = SettingsManager.AE_FPS_DEFAULT;
      // A non-default override is used as it is. With the default, the range is derived from
      // CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES. Example: [15,30], [30,30], [7,30] and [24,60] all
      // cover 30, so the lowest lower bound is 7, and [7,30] has the highest upper bound among
      // ranges starting at 7.
      if (defaultFpsRange.equals(fpsRange)) {
         Range[] availableRanges = (Range[])SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
         if (availableRanges != null && availableRanges.length != 0) {
            // Lowest lower bound among the ranges that cover 30 fps
            int minLower = 400;
            for (Range range : availableRanges) {
               int lower = (Integer)range.getLower();
               if ((Integer)range.getUpper() >= 30 && lower <= 30 && lower < minLower) {
                  minLower = lower;
               }
            }

            // Highest upper bound among the ranges starting at that lower bound
            int maxUpper = 0;
            int bestIndex = -1;
            for (int index = 0; index < availableRanges.length; ++index) {
               Range range = availableRanges[index];
               int lower = (Integer)range.getLower();
               int upper = (Integer)range.getUpper();
               if (lower == minLower && maxUpper < upper) {
                  bestIndex = index;
                  maxUpper = upper;
               }
            }

            if (bestIndex >= 0) {
               fpsRange = availableRanges[bestIndex];
            } else {
               Log.e("SettingsManager", "Can't find an appropriate frame rate range!");
               fpsRange = null;
            }
         } else {
            Log.e("SettingsManager", "No supported frame rates returned!");
            fpsRange = null;
         }
      }

      boolean fpsDebugEnabled = (Boolean)SettingsManager.get(SettingsManager.AE_FPS_DEBUG_ENABLE).mValue;
      SettingsManager.Key fpsRangeKey = SettingsManager.AE_FPS_RANGE;
      Range previousFpsRange = (Range)SettingsManager.get(fpsRangeKey).mValue;
      // A null range, or one equal to AE_FPS_DEFAULT, leaves AE_FPS_RANGE at its earlier value.
      if (fpsRange != null && !defaultFpsRange.equals(fpsRange)) {
         SettingsManager.set(fpsRangeKey, fpsRange);
      }

      if (((CaptureIntent)SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue).isServiceMode()) {
         SettingsManager.setAllowedValues(SettingsManager.DTFE, (List)null);
      }

      if (!sameCameraType && !skipZoomSetup) {
         SettingsManager.setupZoom();
      }

      // On a layout-change switch within the same facing, the dual-capture zoom of each role that
      // the new type matches is reset to 1.0.
      if (layoutChangeSwitch && sameFacingSwitch) {
         boolean isRearMaster = SettingsManager.isDualCaptureRearMasterCameraType(cameraType);
         boolean isRearSlave;
         if (cameraType == SettingsManager.getDualCaptureRearSlaveCameraType()) {
            isRearSlave = true;
         } else {
            isRearSlave = false;
         }

         boolean isFront;
         if (cameraType == SettingsManager.getDualCaptureFrontCameraType()) {
            isFront = true;
         } else {
            isFront = false;
         }

         if (isRearMaster) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_MASTER_ZOOM, 1.0F);
         }

         if (isRearSlave) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_REAR_SLAVE_ZOOM, 1.0F);
         }

         if (isFront) {
            SettingsManager.set(SettingsManager.DUAL_CAPTURE_FRONT_ZOOM, 1.0F);
         }
      }

      SettingsManager.setupZoomLimitMaxValue();
      Iterator settingIterator = SettingsManager.LazyLoader.INSTANCE.mSettingsMap.values().iterator();

      // Walks every setting. STORAGE gets its internal and external summary labels and a
      // media-volume update instead of a persisted read. MOTION_PHOTOS is read and then locked or
      // unlocked by mode. VIDEO_STABILIZATION and FACE_BEAUTY_REGION_CONFIG are skipped with a
      // warning, and every other setting is read from persistence again.
      while(settingIterator.hasNext()) {
         Setting setting = (Setting)settingIterator.next();
         if (SettingsManager.STORAGE.mName.equals(setting.mKey)) {
            Setting storageSetting = SettingsManager.get(SettingsManager.STORAGE);
            Resources resources = CameraApp.sInstance.getResources();
            storageSetting.addValueToSummaryEntry(1, resources.getString(R.string.storage_location_internal));
            storageSetting.addValueToSummaryEntry(2, resources.getString(R.string.storage_location_external));
            SettingsManager.updateMediaVolumes();
            continue;
         }

         String motionPhotosName = SettingsManager.MOTION_PHOTOS.mName;
         String settingKey = setting.mKey;
         if (motionPhotosName.equals(settingKey)) {
            setting.mPersistBehavior.performRead(setting);
            // Outcomes after the read: in photo mode without an active non-original filter it is
            // unlocked. With such a filter, or outside photo mode, a locked setting is set to 0.
            // An unlocked one is locked at 0 through setLocked(0, true).
            if (SettingsHelper.isPhotoMode()) {
               boolean filterActive;
               if (SettingsHelper.isPhotoFilterMode(SettingsHelper.getCurrentMode()) && !SettingsHelper.isMeisheOriginalFilter()) {
                  filterActive = true;
               } else {
                  filterActive = false;
               }

               if (!filterActive) {
                  if (setting.mLocked) {
                     setting.setLocked(false);
                  }
                  continue;
               }

               if (setting.mLocked) {
                  setting.setValue((Integer)0);
                  continue;
               }
            } else if (setting.mLocked) {
               setting.setValue((Integer)0);
               continue;
            }

            setting.setLocked((Integer)0, true);
         } else if (!SettingsManager.VIDEO_STABILIZATION.mName.equals(settingKey) && !SettingsManager.FACE_BEAUTY_REGION_CONFIG.mName.equals(settingKey)) {
            setting.mPersistBehavior.performRead(setting);
         } else {
            StringBuilder message = new StringBuilder("ignore settig ");
            message.append(settingKey);
            Log.w("SettingsManager", message.toString());
         }
      }

      SettingsManager.Key postCaptureReviewKey = SettingsManager.POST_CAPTURE_REVIEW;
      Setting postCaptureReview = SettingsManager.get(postCaptureReviewKey);
      // POST_CAPTURE_REVIEW is narrowed to the single value 0 and set to 0 without persisting
      // (second argument false).
      SettingsManager.setSupportedValues(postCaptureReviewKey, Collections.singletonList(0));
      postCaptureReview.setValueFromPersist(0, false);

      CameraType currentCameraType = SettingsManager.getCurrentCameraType();
      // The supported YUV output sizes of the new camera, converted through PreviewSize, become
      // the allowed and supported sizes for the pano preview, selfie preview and selfie picture
      // keys.
      Size[] yuvSizes = (Size[])SettingsManager.get(SettingsManager.OUTPUT_YUV_SIZE).getSupportedValues(currentCameraType).toArray(new Size[0]);
      List previewSizes = PreviewSize.transformFrom(Arrays.asList(yuvSizes));
      ArrayList panoSizes = new ArrayList();

      for(int index = 0; index < previewSizes.size(); ++index) {
         PreviewSize previewSize = (PreviewSize)previewSizes.get(index);
         panoSizes.add(new Size(previewSize.width, previewSize.height));
      }

      SettingsManager.Key panoPreviewKey = SettingsManager.PANO_PREVIEW_SIZE;
      SettingsManager.setAllowedValues(panoPreviewKey, panoSizes);
      SettingsManager.Key panoSelfiePreviewKey = SettingsManager.PANO_SELFIE_PREVIEW_SIZE;
      SettingsManager.setAllowedValues(panoSelfiePreviewKey, panoSizes);
      SettingsManager.Key panoSelfiePictureKey = SettingsManager.PANO_SELFIE_PICTURE_SIZE;
      SettingsManager.setAllowedValues(panoSelfiePictureKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoPreviewKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoSelfiePreviewKey, panoSizes);
      SettingsManager.setSupportedValues(currentCameraType, panoSelfiePictureKey, panoSizes);
      Size defaultSize = SettingsManager.DEFAULT_SIZE;
      // Each pano key is first set to DEFAULT_SIZE and then to the size PanoHelper chooses from
      // the YUV sizes.
      SettingsManager.set(panoPreviewKey, defaultSize);
      SettingsManager.set(panoSelfiePreviewKey, defaultSize);
      SettingsManager.set(panoSelfiePictureKey, defaultSize);
      SettingsManager.set(panoPreviewKey, PanoHelper.getPreviewSize(yuvSizes));
      SettingsManager.set(panoSelfiePreviewKey, PanoHelper.getSelfiePreviewSize(cliDisplay, yuvSizes));
      SettingsManager.set(panoSelfiePictureKey, PanoHelper.getSelfiePictureSize(yuvSizes));
      SettingsManager.setInitialVideoSize(cliDisplay, false, sameFacingSwitch);
      SettingsManager.Key tapAnywhereKey = SettingsManager.ASSISTIVE_GRID;
      List trueFalse = SettingsManager.TRUE_FALSE;
      SettingsManager.setAllowedValues(tapAnywhereKey, trueFalse);
      if (SettingsHelper.isProModeSupported(cliDisplay)) {
         SettingsManager.setAllowedValues(SettingsManager.PRO_LEVELER, trueFalse);
      }

      SettingsManager.setAllowedValues(SettingsManager.KEEP_LAST_MODE, trueFalse);
      // The variable is reused for CAPTURE_TAP_ANYWHERE. On a CLI display that setting has no
      // allowed values and is set to TRUE, with CAPTURE_ACTION set to 0, neither persisted.
      tapAnywhereKey = SettingsManager.CAPTURE_TAP_ANYWHERE;
      if (cliDisplay) {
         SettingsManager.setAllowedValues(tapAnywhereKey, Collections.emptyList());
         SettingsManager.get(tapAnywhereKey).setValueFromPersist(Boolean.TRUE, false);
         SettingsManager.get(SettingsManager.CAPTURE_ACTION).setValueFromPersist(0, false);
      } else {
         SettingsManager.setAllowedValues(tapAnywhereKey, trueFalse);
      }

      SettingsManager.set(SettingsManager.QCFA_SESSION, 0);
      SettingsManager.set(SettingsManager.QCFA_REMOSAIC_FINISHED, Boolean.FALSE);
      boolean propSoundForced;
      // The shutter sound is forced when the device SOUND_FORCED property is 1, when the
      // audio.camerasound.force system property is true, or when the framework
      // config_camera_sound_forced flag is true.
      if (DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.SOUND_FORCED) == 1) {
         propSoundForced = true;
      } else {
         propSoundForced = false;
      }

      DeviceProperties.DEV_PROP_BOOL audioSoundForcedProp = DeviceProperties.DEV_PROP_BOOL.AUDIO_SOUND_FORCED;
      // The system property is read only the first time. mSet keeps the cached value for later
      // runs.
      if (!audioSoundForcedProp.mSet) {
         audioSoundForcedProp.mValue = SystemProperty.getBoolean("audio.camerasound.force", audioSoundForcedProp.mValue);
         audioSoundForcedProp.mSet = true;
      }

      boolean audioSoundForced = audioSoundForcedProp.mValue;
      Resources systemResources = Resources.getSystem();
      int soundForcedId = systemResources.getIdentifier("config_camera_sound_forced", "bool", "android");
      boolean shutterSoundForced;
      // getIdentifier returns 0 when the framework has no such resource; in that case the resource
      // check counts as not forced.
      if ((soundForcedId == 0 || !CameraApp.sInstance.getResources().getBoolean(soundForcedId)) && !propSoundForced && !audioSoundForced) {
         shutterSoundForced = false;
      } else {
         shutterSoundForced = true;
      }

      SettingsManager.Key shutterToneKey = SettingsManager.SHUTTER_TONE;
      // With a forced sound, SHUTTER_TONE allows only TRUE and is set to TRUE. Otherwise both
      // values are allowed and the current value is left as it is.
      if (shutterSoundForced) {
         ArrayList forcedValues = new ArrayList(1);
         forcedValues.add(Boolean.TRUE);
         SettingsManager.setAllowedValues(shutterToneKey, forcedValues);
         SettingsManager.set(shutterToneKey, Boolean.TRUE);
      } else {
         SettingsManager.setAllowedValues(shutterToneKey, trueFalse);
      }

      SettingsManager.setAllowedValues(SettingsManager.WATER_MARK, trueFalse);
      SettingsManager.setAllowedValues(SettingsManager.WATERMARK_TIMESTAMP, trueFalse);
      // The outer check already holds, so bgServiceSupported is true here and
      // photosProcessingSupported alone decides between 1 and 0.
      if (SettingsHelper.isBGServiceProcessingSupported()) {
         boolean bgServiceSupported = SettingsHelper.isBGServiceProcessingSupported();
         boolean photosProcessingSupported = LaunchGalleryTask.isPhotosProcessingSupported();
         int bgProcessing;
         if (bgServiceSupported && photosProcessingSupported) {
            bgProcessing = 1;
         } else {
            bgProcessing = 0;
         }

         SettingsManager.set(SettingsManager.BG_SERVICE_PROCESSING, bgProcessing);
      }

      if (SettingsHelper.isLongExposureSupported()) {
         List exposureTimes = SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).getSupportedValues(cameraType);
         // With long exposure, NATIVE_MAX_EXPOSURE_TIME takes the first supported value for the
         // camera type. An empty list leaves it unchanged.
         if (!exposureTimes.isEmpty()) {
            SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).setValue((Long)exposureTimes.get(0));
         }
      }

      SettingsManager.setupHdr(cameraType, cliDisplay, true);
      SettingsManager.setupFaceBeauty(cliDisplay);
      SettingsManager.setupAutoNV();
      SettingsManager.get(SettingsManager.GEO_LOCATION_STATE).setAllowedValues(SettingsHelper.getCaptureIntent().isGeoAllowed() ? trueFalse : SettingsManager.FALSE_LIST);
      if (Util.KPI_DEBUG) {
         Log.d("SettingsManager", new StringBuilder("setCurrentCamera dur:").append(SystemClock.elapsedRealtime() - startTime).toString());
      }

      // When MCF is allowed but not initialized, the call to Mcf.isInitialized(true) is timed. The
      // time is logged when that call returns true.
      if ((Boolean)SettingsManager.get(SettingsManager.MCF_ALLOW).mValue && !Mcf.isInitialized()) {
         long mcfStartTime = SystemClock.elapsedRealtime();
         if (Mcf.isInitialized(true)) {
            StringBuilder message = new StringBuilder("mcf initialization blocks dur:");
            message.append(SystemClock.elapsedRealtime() - mcfStartTime);
            Log.w("CameraModeSwitch.ModeOpenCameraRunnable", message.toString());
         }
      }

      SettingsManager.setupDualCameraAllowedValues(cliDisplay);
      SettingsManager.setupModeAllowedValues(cliDisplay);
      // Example: the stored mode 6 is not allowed and allowedValues is [1, 18], so the fallback is
      // 18. The slider menu mode is replaced if it was 6, and slider [0, 6, 1] becomes [0, 18, 1].
      // MODE and the MODE bundle int become 18, and DUAL_CAMERA_MODE follows the mode.
      if (checkModeAllowed) {
         CameraType mainCameraType = SettingsManager.getMainCameraType();
         SettingsManager.Key modeKey = SettingsManager.MODE;
         Setting modeSetting = SettingsManager.get(modeKey);
         int mode = (Integer)modeSetting.mValue;
         ArrayList allowedValues = modeSetting.getAllowedSupportedValues(mainCameraType);
         if (!allowedValues.contains(mode)) {
            int fallbackMode = CameraModeSwitch.getFallbackMode(mode, allowedValues, cliDisplay);
            if (ModeSettingsHelper.getSliderMenuMode() == mode) {
               ModeSettingsHelper.setSliderMenuMode(fallbackMode);
            }

            ArrayList slider = ModeSettingsHelper.getSlider(false);
            // A slider of one entry is left as it is, even when that entry is the disallowed mode.
            if (slider.contains(mode) && slider.size() > 1) {
               slider.set(slider.indexOf(mode), fallbackMode);
               ModeSettingsHelper.saveSlider(slider);
            }

            SettingsManager.set(modeKey, fallbackMode);
            this.mFsmContext.getBundle(FsmContext.BundleType.MODE).putInt("MODE", fallbackMode);
            mode = fallbackMode;
         }

         SettingsManager.set(SettingsManager.DUAL_CAMERA_MODE, SettingsHelper.getDualCameraModeByMode(mode));
      }

      Iterator subStateIterator = context.getSubStateMachines().iterator();

      // Every sub-state machine is reset before the devices are opened.
      while(subStateIterator.hasNext()) {
         ((SubStateMachine)subStateIterator.next()).resetState();
      }

      String masterCameraId = SettingsManager.getCameraId(cameraType);
      String slaveCameraId = SettingsManager.getCurrentSlaveCameraId();
      boolean auxIsMaster;
      if (SettingsHelper.isDualCamera()) {
         // In a dual camera, when the slave's metadata marks the aux camera as master, the two ids
         // swap. The camera picked for cameraType then becomes the slave, and auxIsMaster is the
         // master flag given to it.
         auxIsMaster = SettingsHelper.isMetaDataTrue(slaveCameraId, CustomKeyHelper.META_DATA_AUX_MASTER_KEY);
         if (auxIsMaster) {
            String mainCameraId = SettingsManager.getCameraId(cameraType);
            masterCameraId = slaveCameraId;
            slaveCameraId = mainCameraId;
         }
      } else {
         auxIsMaster = false;
      }

      // Dual capture replaces both ids: the master is the rear master type, and the slave is the
      // rear slave for an RR group or the front camera otherwise.
      if (SettingsHelper.isDualCaptureMode()) {
         masterCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType());
         if (SettingsManager.isDualCaptureCameraGroupRR()) {
            slaveCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureRearSlaveCameraType());
         } else {
            slaveCameraId = SettingsManager.getCameraId(SettingsManager.getDualCaptureFrontCameraType());
         }
      }

      // The deferred open for dual capture and DEBUG_ID. The master flag is !auxIsMaster, so only
      // one of master and slave is flagged master.
      if (!openSingleCamera) {
         stateManager.setCameraOpen(masterCameraId, CameraStateManager.Status.CLOSE);
         boolean isMaster = !auxIsMaster;
         stateManager.setMaster(masterCameraId, isMaster);
         this.mOpenCameraListener.mMasterCameras.put(masterCameraId, isMaster);
         CameraService.openCamera(masterCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      // The slave is marked closed and flagged with auxIsMaster before it is opened. Example: dual
      // capture without a dual camera gives master true and slave false.
      if (SettingsHelper.isDualCamera() || SettingsHelper.isDualCaptureMode()) {
         stateManager.setCameraOpen(slaveCameraId, CameraStateManager.Status.CLOSE);
         stateManager.setMaster(slaveCameraId, auxIsMaster);
         this.mOpenCameraListener.mMasterCameras.put(slaveCameraId, auxIsMaster);
         CameraService.openCamera(slaveCameraId, this, this.mOpenCameraListener, context.mHandler);
      }

      // Offline reprocessing cameras are opened with the same listener. No master flag is set for
      // them and they are not put in mMasterCameras.
      if (SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true)) {
         Iterator reprocIterator = SettingsManager.getOfflineReprocCameraTypes(SettingsManager.getCurrentCameraType()).iterator();

         while(reprocIterator.hasNext()) {
            String reprocCameraId = SettingsManager.getCameraId((CameraType)reprocIterator.next());
            stateManager.setCameraOpen(reprocCameraId, CameraStateManager.Status.CLOSE);
            CameraService.openCamera(reprocCameraId, this, this.mOpenCameraListener, context.mHandler);
         }
      }

      if (isModeSwitch) {
         // For MODE_SWITCH and MONO_SWITCH, MCF_PROCESSING in the SESSION bundle is set to false.
         context.getBundle(FsmContext.BundleType.SESSION).putBoolean("MCF_PROCESSING", false);
      }
   }
}

/**
 * Sends MEMORY_AVAILABLE at most once per run, as soon as MediaVolumesHolder has any media volume.
 * The check runs once at entry and again on every volume change.
 */
public static final class ModeWaitForMediaVolumesRunnable extends CameraRunnable
            implements OnMediaVolumesChangedListener {
        /**
         * Set when MEMORY_AVAILABLE has been sent, and reset by a task posted at the start of each
         * run.
         */
        public boolean mTriggerSent;

        @Override
        public void run(StateKey stateKey, FsmContext context, Object o) {
            super.run(stateKey, context, o);

            final Handler workerHandler =
                    MediaVolumesHolder.workerHandler;
            // The reset and the first check are posted to the same worker handler, so the reset
            // runs before that check.
            workerHandler.post(() -> {
                mTriggerSent = false;
            });
            // The listener is registered before the first check is posted, so a volume change in
            // between still leads to a check.
            MediaVolumesHolder.addMediaVolumesChangedListener(this);
            workerHandler.post(this::checkMediaVolumesAvailable);
        }

        public void checkMediaVolumesAvailable() {
            Set<?> mediaVolumes = MediaVolumesHolder.mediaVolumes;
            // An empty volume set sends nothing and waits for onMediaVolumesChanged. Once the
            // trigger is sent, later checks do nothing until the next run resets mTriggerSent.
            if (!mediaVolumes.isEmpty() && !mTriggerSent) {
                mTriggerSent = true;
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.MEMORY_AVAILABLE));
                final Handler workerHandler = MediaVolumesHolder.workerHandler;
                // After the trigger, a MediaVolumesHolderWorkerRunnable built with this runnable
                // and 1 is posted to the worker handler.
                workerHandler.post(new MediaVolumesHolderWorkerRunnable(this, 1));
            }
        }

        @Override
        public void onMediaVolumesChanged() {
            checkMediaVolumesAvailable();
        }
    }
}
