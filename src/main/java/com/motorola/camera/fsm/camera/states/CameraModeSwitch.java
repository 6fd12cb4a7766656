package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraState$CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants$SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$DragDirection;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.Trigger$TriggerType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.states.modes.PhotoStates;
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates$UpdateRecorderMirrorRunnable;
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

/**
 * State machine for switching camera modes: builds the MODE parent state and every sub-state a
 * switch passes through, from teardown of the old session to showing the new mode's UI.
 */
public final class CameraModeSwitch implements
        iCameraState {
    public static final StateKey MODE_KEY = new StateKey(StateKey$Key.MODE);
    public static final StateKey MODE_CHANGE_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.CHANGE);
    public static final StateKey MODE_CHANGE_NEW_INTENT_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.CHANGE_NEW_INTENT);
    public static final StateKey MODE_TEARDOWN_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.TEARDOWN);
    public static final StateKey MODE_TEARDOWN_WAIT_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.TEARDOWN_WAIT);
    public static final StateKey MODE_CLOSE_CAPTURE_SESSION_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.CLOSE_CAPTURE_SESSION);
    public static final StateKey MODE_CLOSE_CAMERA_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.CLOSE);
    public static final StateKey MODE_OPEN_CAMERA_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.OPEN);
    public static final StateKey MODE_WAIT_MCF_INIT_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.WAIT_MCF_INIT);
    public static final StateKey MODE_SCROLL_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.SCROLL);
    public static final StateKey MODE_WAIT_FOR_VIDEO_MEMORY_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.WAIT_FOR_MEMORY);
    public static final StateKey MODE_WAIT_FOR_SURFACES_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.WAIT_FOR_SURFACES);
    public static final StateKey MODE_CREATE_CAPTURE_SESSION_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.CREATE_CAPTURE_SESSION);
    public static final StateKey MODE_SETUP_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.SETUP);
    public static final StateKey MODE_CREATE_STREAMING_REQ_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.CREATE_STREAMING_REQUEST);
    public static final StateKey MODE_SET_REPEATING_KEY = new StateKey(
            StateKey$Key.MODE, StateKey$Key.SET_REPEATING_REQUEST);
    public static final StateKey MODE_WAIT_UI_COMPONENT_KEY = new StateKey(StateKey$Key.MODE,
            StateKey$Key.UI_COMPONENT);
    public static final StateKey MODE_WAIT_LOADING_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.WAIT);
    public static final StateKey MODE_SHOW_UI_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.MODE_SHOW_UI);
    public static final StateKey MODE_MENU_EDIT = new StateKey(StateKey$Key.MODE, StateKey$Key.MENU_EDIT);
    public static final StateKey MODE_SLIDER_EDIT = new StateKey(StateKey$Key.MODE, StateKey$Key.SLIDER_EDIT);
    public static final StateKey MODE_HIDE_UI_KEY = new StateKey(StateKey$Key.MODE, StateKey$Key.HIDE_MODE_UI);
    public static final StateKey MODE_REQUEST_PERMISSIONS_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.PERMISSIONS);
    public static final StateKey MODE_CHECK_PERMISSIONS_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.PERMISSIONS_CHECK);
    public static final StateKey MODE_PRC_EXPLAIN_PERMISSIONS_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.PERMISSIONS_EXPLAIN);
    public static final StateKey MODE_CANNOT_SWITCH_KEY = new StateKey(
            StateKey$Key.MODE, StateKey$Key.CANNOT_SWITCH);
    public static final StateKey MODE_WAIT_FOR_RESUME_ACTIVITY_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.WAIT_FOR_RESUME_ACTIVITY);
    public static final StateKey MODE_WAIT_FOR_TOP_ACTIVITY_KEY = new StateKey(
            StateKey$Key.MODE,
            StateKey$Key.WAIT_FOR_TOP_ACTIVITY);
    public static final StateKey MODE_SCENE_UPDATE_KEY =
            new StateKey(StateKey$Key.MODE, StateKey$Key.SCENE_UPDATE);

    public CameraModeSwitch() {
    }

    /**
     * Reads the use case from the MODE bundle, so that bundle must exist when this is called.
     */
    public static boolean isUseCaseAny(FsmContext context, UseCase... ucs) {
        return isUseCaseAny(getUseCase(context), ucs);
    }

    /**
     * Compares by reference, which holds for enum constants. An empty ucs array always returns
     * false.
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
     * Builds a transition into MODE_SLIDER_EDIT that records the given key as HISTORY_STATE, so a
     * later transition to the history state can return to it.
     */
    public static CameraTransition getEditSlider(StateKey key) {
        zabu builder = new zabu();
        builder.zab = Trigger$Event.MODE_SLIDER_EDIT;
        builder.zac = MODE_SLIDER_EDIT;

        FieldAttributes runs = new FieldAttributes(21);
        runs.add(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0));

        builder.zad = runs.build();

        return new CameraTransition(builder);
    }

    /**
     * Picks the mode to fall back to when the requested one is unavailable. The explicit pairs are
     * checked first; otherwise the first entry of possibleModes is used. Example: mode 6 with
     * possibleModes [1, 18] gives 18, and mode 5 with [1, 18] gives 1. With an empty list and no
     * pair match, the requested mode is returned unchanged.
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
     * Assumes the MODE bundle is non-null. If HDR10_SWITCH_CASE was never stored, this returns
     * null.
     */
    public static Constants$SwitchCase getHDR10SwitchCase(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
        return (Constants$SwitchCase) bundle.getSerializable("HDR10_SWITCH_CASE");
    }

    /**
     * Shared by several states so MCF_INIT_COMPLETE is never lost mid-switch. It only records
     * MCF_INIT=true in the MODE bundle and does not fire a change event.
     */
    public static CameraTransition getInitListenerTransition() {
        zabu builder = new zabu();
        builder.zab = Trigger$Event.MCF_INIT_COMPLETE;
        builder.zaf = false;
        builder.zad = new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE, "MCF_INIT", true);

        return new CameraTransition(builder);
    }

    public static CameraTransition getLaunchModeUiEntryTransitions() {
        zabu uiExit = new zabu();
        uiExit.zab = Trigger$Event.LAUNCH_MODE_UI;
        uiExit.zad = new CameraInit$SendInitTrigger(25);

        return new CameraTransition(uiExit);
    }

    public static CameraTransition getLeftPageShowModeUi() {
        zabu builder = new zabu();
        builder.zab = Trigger$Event.LAUNCH_MODE_UI;
        builder.zac = MODE_SHOW_UI_KEY;
        builder.zaa = new Zoom$DragEnableGuardRunnable(13, false);

        FieldAttributes showGrids = new FieldAttributes(21);
        showGrids.add(new StartKPIRunnable(8));
        showGrids.add(new StartKPIRunnable(Constants$SwitchCase.NORMAL_CASE, 6));
        showGrids.add(new SceneLockRunnable(21));
        builder.zad = showGrids.build();
        return new CameraTransition(builder);
    }

    /**
     * Entry into MODE_CHANGE for a SWITCH_MODE event that passes the drag-enable guard, tagged
     * with the MONO_SWITCH use case for KPI.
     */
    public static CameraTransition getMonoSwitchEntryTransitions() {
        zabu nice = new zabu();
        nice.zab = Trigger$Event.SWITCH_MODE;
        nice.zac = MODE_CHANGE_KEY;
        nice.zaa = new Zoom$DragEnableGuardRunnable(19, true);

        FieldAttributes modeSwitchRunnables = new FieldAttributes(21);
        modeSwitchRunnables.add(new SceneLockRunnable(21));
        modeSwitchRunnables.add(new StartKPIRunnable(8));
        modeSwitchRunnables.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.MONO_SWITCH, 7));
        nice.zad = modeSwitchRunnables.build();
        nice.zae = null;

        return new CameraTransition(nice);
    }

    /**
     * Unlike getHDR10SwitchCase, this tolerates a missing MODE bundle or a missing SWITCH_CASE
     * entry and returns null in both cases.
     */
    public static Constants$SwitchCase getSwitchCase(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
        if (bundle == null) {
            return null;
        }

        Serializable serializable =
                bundle.getSerializable("SWITCH_CASE");

        if (serializable == null) {
            return null;
        }

        return (Constants$SwitchCase) serializable;
    }

    /**
     * Assumes the MODE bundle is present. Returns null if MODE_DIRECTION was never stored.
     */
    public static Trigger$DragDirection getSwitchDirection(FsmContext context) {
        Bundle bundle = context.getBundle(FsmContext$BundleType.MODE);
        return (Trigger$DragDirection) bundle.getSerializable("MODE_DIRECTION");
    }

    /**
     * Returns a fresh list on each call, because the list is attached to more than one state
     * (show-UI and slider-edit) and each state needs its own transition instances.
     */
    public static ArrayList<CameraTransition> getSwitchEntryTransitions() {
        ArrayList<CameraTransition> transitions = new ArrayList<>();
        zabu niceDrag = new zabu();
        niceDrag.zab = Trigger$Event.KEY;
        niceDrag.zac = MODE_CHANGE_KEY;

        // Both guards must pass for a key press to start a switch.
        List guardRunnablesLeft = new ArrayList<>();
        guardRunnablesLeft.add(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA10) null));
        guardRunnablesLeft.add(new KeyGuardRunnable(new int[]{25}, 4, 2));
        niceDrag.zaa = new GuardedTransitionListRunnable(guardRunnablesLeft);

        FieldAttributes niceEntryRunnables = new FieldAttributes(21);
        niceEntryRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA6) null));
        niceEntryRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));
        niceEntryRunnables.add(new StartKPIRunnable(8));
        niceEntryRunnables.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        niceEntryRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));

        niceDrag.zad = niceEntryRunnables.build();

        // The helper builds the previous transition, adds it to the list, and returns a new
        // builder. The order of these calls therefore sets the order of the transitions in the
        // list.
        zabu niceMenu = PhotoMode$$ExternalSyntheticOutline0.m(niceDrag, transitions);
        niceMenu.zab = Trigger$Event.SWITCH_MODE;
        niceMenu.zac = MODE_CHANGE_KEY;

        FieldAttributes modeSwitchRunnables = new FieldAttributes(21);
        modeSwitchRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));
        modeSwitchRunnables.add(new StartKPIRunnable(8));
        modeSwitchRunnables.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        niceMenu.zad = modeSwitchRunnables.build();

        zabu mdbpDrag = PhotoMode$$ExternalSyntheticOutline0.m(niceMenu, transitions);
        mdbpDrag.zab = Trigger$Event.DV_POSTURE_CHANGE;
        mdbpDrag.zac = MODE_CHANGE_KEY;
        mdbpDrag.zaa = new RoiStates$IsTouchExpComUp(9, false);

        FieldAttributes modeSwitchRunnablesMdbp = new FieldAttributes(21);

        modeSwitchRunnablesMdbp.add(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(8));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        modeSwitchRunnablesMdbp.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        // Marks the switch as posture-driven. The loading state later reads DV_POSTURE to choose
        // between the DV tutorial and the DV timer.
        modeSwitchRunnablesMdbp.add(new StoreBooleanBundleRunnable(
                FsmContext$BundleType.MODE,
                "DV_POSTURE",
                true));
        mdbpDrag.zad = modeSwitchRunnablesMdbp.build();

        // Drag transitions have no target state, so the drag is handled without leaving the
        // current state.
        zabu vertical = PhotoMode$$ExternalSyntheticOutline0.m(mdbpDrag, transitions);
        vertical.zab = Trigger$Event.DRAG_VERTICAL;
        vertical.zaa = new RoiStates$IsTouchExpComUp(12, true);
        vertical.zad = new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA2) null);

        zabu horizontal = PhotoMode$$ExternalSyntheticOutline0.m(vertical, transitions);
        horizontal.zab = Trigger$Event.DRAG_HORIZONTAL;
        horizontal.zaa = new RoiStates$IsTouchExpComUp(12, false);
        horizontal.zad = new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA2) null);

        // The last builder is added by hand because no later helper call would add it.
        zabu voiceAssistantTransition = PhotoMode$$ExternalSyntheticOutline0.m(horizontal, transitions);
        voiceAssistantTransition.zab = Trigger$Event.VOICE_ASSISTANT_SWITCH;
        voiceAssistantTransition.zac = MODE_CHANGE_KEY;
        voiceAssistantTransition.zad = new StoreFocusRunnable(FsmContext$BundleType.MODE, 2);
        transitions.add(new CameraTransition(voiceAssistantTransition));

        return transitions;
    }

    /**
     * Only a CAMERA_INIT use case may enter the mode machine through SWITCH_MODE from the parent
     * level.
     */
    public static CameraTransition getSwitchModeEntryTransitions() {
        zabu builder = new zabu();

        builder.zab = Trigger$Event.SWITCH_MODE;
        builder.zad = new CameraInit$SendInitTrigger(25);

        List guards = new ArrayList<>();
        guards.add(new CameraModeSwitch$IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_INIT}, 0));
        builder.zaa = new GuardedTransitionListRunnable(guards);

        return new CameraTransition(builder);
    }

    /**
     * Throws NullPointerException if the MODE bundle is missing. Returns null if USE_CASE was
     * never stored.
     */
    public static UseCase getUseCase(FsmContext context) {
        return (UseCase) context.getBundle(FsmContext$BundleType.MODE).getParcelable("USE_CASE");
    }

    public static boolean isSwitchCase(FsmContext context, Constants$SwitchCase switchCase) {
        return switchCase == getSwitchCase(context);
    }

    public static boolean isUseCase(FsmContext context, UseCase useCase) {
        return useCase == context.getBundle(FsmContext$BundleType.MODE)
                .getParcelable("USE_CASE");
    }

    /**
     * Checks both the single-shot and the video bundle. Either bundle being absent throws, so both
     * must exist.
     */
    public static boolean isVoiceAssistantSwitch(FsmContext context) {
        boolean single = (Trigger$TriggerType) context.getBundle(FsmContext$BundleType.SINGLE_SHOT)
                .getSerializable("CAPTURE_TRIGGER")
                == Trigger$TriggerType.VOICE_ASSISTANT;
        return single || (Trigger$TriggerType) context.getBundle(FsmContext$BundleType.VIDEO)
                .getSerializable("CAPTURE_TRIGGER")
                == Trigger$TriggerType.VOICE_ASSISTANT;
    }

    @Override
    public final void configure(ChangeEvent parent) {
        // Main
        CameraState$CameraStateBuilder mainMachine = CameraState.builder();
        mainMachine.state(MODE_KEY);
        // Clearing the MODE bundle on exit means no use case, switch case or MCF flag carries over
        // into the next switch.
        mainMachine.exitAfterFireChange(new ClearBundleRunnable(FsmContext$BundleType.MODE));
        mainMachine.transition(getSwitchModeEntryTransitions());
        mainMachine.transition(getLaunchModeUiEntryTransitions());

        zabu errorTransition = CameraTransition.builder();
        errorTransition.event(Trigger$Event.ERROR);
        errorTransition.to(ErrorState.ERROR_KEY);
        FieldAttributes errorRunnables = new FieldAttributes(21);
        // The error path runs both scene-lock steps before moving to the error state.
        errorRunnables.add(new SceneLockRunnable(20));
        errorRunnables.add(new SceneLockRunnable(10));
        errorTransition.doBefore(errorRunnables.build());
        mainMachine.transition(errorTransition.build());

        mainMachine.transition(StateHelper.getCloseAppTransition());

        zabu loadingCompleteInit = CameraTransition.builder();
        loadingCompleteInit.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteInit.fireChangeEvent(false);
        // The helper sets the LOADING_COMPLETE flag, adds the transition to mainMachine and
        // returns the next builder, which here handles SHUTTER_BUTTON_CLICKED.
        zabu loadingCompleteEntry = PhotoMode$$ExternalSyntheticOutline0.m(FsmContext$BundleType.MODE,
                "LOADING_COMPLETE", true, loadingCompleteInit, mainMachine);
        loadingCompleteEntry.event(Trigger$Event.SHUTTER_BUTTON_CLICKED);
        loadingCompleteEntry.guard(new RoiStates$IsTouchExpComUp());

        // A shutter press during a switch cannot capture yet. The event is stored in the session
        // bundle so it can be replayed once the mode is ready.
        FieldAttributes queueCapture = new FieldAttributes(21);
        queueCapture.add(new StoreStringBundleRunnable(FsmContext$BundleType.SESSION,
                "EVENT_TRIGGER",
                Trigger$Event.SHUTTER_BUTTON_CLICKED, 1));
        queueCapture.add(new StoreFocusRunnable(FsmContext$BundleType.SESSION, 2));
        loadingCompleteEntry.doBefore(queueCapture.build());
        mainMachine.transition(loadingCompleteEntry.build());

        CameraTransitionOrientation: {
        }
        zabu recordIfAlreadyDoing = CameraTransition.builder();
        recordIfAlreadyDoing.event(Trigger$Event.ORIENTATION_CHANGE);
        recordIfAlreadyDoing.fireChangeEvent(false);
        recordIfAlreadyDoing.guard(new IsAnyVideoModeGuardRunnable());
        // An orientation change in a video mode is stored for replay instead of being acted on
        // mid-switch.
        recordIfAlreadyDoing.doBefore(new StoreStringBundleRunnable(FsmContext$BundleType.SESSION,
                "EVENT_TRIGGER",
                Trigger$Event.ORIENTATION_CHANGE, 1));
        mainMachine.transition(recordIfAlreadyDoing.build());

        zabu newIntentRequest = CameraTransition.builder();
        newIntentRequest.event(Trigger$Event.NEW_INTENT_REQUEST);
        newIntentRequest.fireChangeEvent(false);
        newIntentRequest.doBefore(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));

        mainMachine.transition(newIntentRequest.build());

        zabu pageViewComplete = CameraTransition.builder();
        pageViewComplete.event(Trigger$Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE);
        pageViewComplete.fireChangeEvent(false);
        // Sets the flag in the ACTIVITY bundle, not MODE, so it survives the MODE bundle being
        // cleared on exit. The wait-UI-component state checks it through a history guard.
        pageViewComplete.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.ACTIVITY,
                "LOADING_FIRST_FRAME_COMPLETE", true));

        mainMachine.transition(pageViewComplete.build());

        CameraState mode = mainMachine.build();
        parent.addState(mode);

        // Scroll
        CameraState$CameraStateBuilder niceScroll = CameraState.builder();
        niceScroll.state(MODE_SCROLL_KEY);
        niceScroll.parent(mode);
        // While scrolling, the state keeps storing focus on every run.
        niceScroll.alwaysCode(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));

        zabu swipeLeft = CameraTransition.builder();
        swipeLeft.event(Trigger$Event.DRAG_HORIZONTAL);
        swipeLeft.doBefore(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));

        niceScroll.transition(swipeLeft.build());

        zabu mDBPRelease = CameraTransition.builder();
        mDBPRelease.event(Trigger$Event.DRAG_VERTICAL);
        mDBPRelease.doBefore(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));
        niceScroll.transition(mDBPRelease.build());

        zabu niceSwitchMenu = CameraTransition.builder();
        niceSwitchMenu.event(Trigger$Event.MODE_MENU_EDIT);
        niceSwitchMenu.to(MODE_MENU_EDIT);
        niceSwitchMenu.doBefore(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        niceScroll.transition(niceSwitchMenu.build());

        zabu niceBack = CameraTransition.builder();
        niceBack.event(Trigger$Event.BACK_KEY);
        niceBack.to(MODE_HIDE_UI_KEY);
        niceBack.doBefore(new StartKPIRunnable(Constants$SwitchCase.HIDE_MENU_CASE, 6));
        niceBack.guard(new RoiStates$IsTouchExpComUp(true));
        niceScroll.transition(niceBack.build());

        // BACK_KEY has two transitions here: one to the hide-UI state with a guard, and one to
        // history without a guard.
        zabu niceHistory = CameraTransition.builder();
        niceHistory.event(Trigger$Event.BACK_KEY);
        zabu hideModeUi = PhotoMode$$ExternalSyntheticOutline0.m(niceHistory, HistoryState.HISTORY_KEY,
                niceScroll);
        hideModeUi.event(Trigger$Event.HIDE_MODE_UI);
        hideModeUi.to(MODE_HIDE_UI_KEY);
        hideModeUi.doBefore(new StartKPIRunnable(Constants$SwitchCase.HIDE_MENU_CASE, 6));
        hideModeUi.guard(new RoiStates$IsTouchExpComUp(true));
        niceScroll.transition(hideModeUi.build());

        zabu hideInactive = CameraTransition.builder();
        hideInactive.event(Trigger$Event.SCALE);
        hideInactive.to(HistoryState.HISTORY_KEY);
        niceScroll.transition(hideInactive.build());

        zabu fullFrameUpdate = CameraTransition.builder();
        fullFrameUpdate.event(Trigger$Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdate.fireChangeEvent(false);
        fullFrameUpdate.doBefore(new ZoomJumpRunnable(9));

        niceScroll.transition(fullFrameUpdate.build());

        parent.addState(niceScroll.build());

        // Changing between modes
        CameraState$CameraStateBuilder changeMode = CameraState.builder();
        // MODE_CHANGE is the dispatcher. Each AUTO_ADVANCE transition below is selected by the use
        // case and the processing flags.
        changeMode.state(MODE_CHANGE_KEY);
        changeMode.parent(mode);
        // These steps run every time the state is entered, before any AUTO_ADVANCE is evaluated.
        FieldAttributes entryAlways = new FieldAttributes(21);
        entryAlways.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA16) null));
        entryAlways.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA18) null));
        entryAlways.add(new RoiStates$RoiLockUnlockRunnable(26, true));
        changeMode.alwaysCode(entryAlways.build());

        zabu autoAdvance = CameraTransition.builder();
        autoAdvance.event(Trigger$Event.AUTO_ADVANCE);
        List autoAdvanceCameraInit = PhotoMode$$ExternalSyntheticOutline0.m(autoAdvance,
                MODE_CHECK_PERMISSIONS_KEY);
        autoAdvanceCameraInit.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        autoAdvanceCameraInit.add(new RoiStates$IsTouchExpComUp(
                (RoiStates$IsTouchExpComUp$$ExternalSynthetic$IA0) null));
        autoAdvance.guard(new GuardedTransitionListRunnable(autoAdvanceCameraInit));
        autoAdvance = PhotoMode$$ExternalSyntheticOutline0.m(changeMode,
                autoAdvance.build(),
                Trigger$Event.AUTO_ADVANCE,
                MODE_CHECK_PERMISSIONS_KEY);
        // With CAMERA_INIT, the path to permissions also requires MCF_INIT to be true. The next
        // transition covers the case where it is still false.
        List autoAdvancePendingMCFInit = new ArrayList<>();
        autoAdvancePendingMCFInit.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        autoAdvancePendingMCFInit.add(new BooleanBundleGuardRunnable(
                FsmContext$BundleType.MODE,
                "MCF_INIT",
                true,
                false));

        autoAdvance.guard(new GuardedTransitionListRunnable(autoAdvancePendingMCFInit));
        changeMode.transition(autoAdvance.build());

        // If MCF is not yet initialised, this records MCF_INIT_PENDING and stays put.
        // delayModeChange resumes the switch when MCF_INIT_COMPLETE arrives.
        zabu autoAdvanceDeferMCFInit = CameraTransition.builder();
        autoAdvanceDeferMCFInit.event(Trigger$Event.AUTO_ADVANCE);
        autoAdvanceDeferMCFInit.fireChangeEvent(false);

        autoAdvanceDeferMCFInit.guard(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        autoAdvanceDeferMCFInit.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE,
                "MCF_INIT_PENDING",
                true));
        changeMode.transition(autoAdvanceDeferMCFInit.build());

        // Teardown starts right away only when neither MCF nor the HAL is still processing.
        // Otherwise the two transitions below wait in MODE_TEARDOWN_WAIT.
        zabu autoAdvanceModeMachineTeardown = CameraTransition.builder();
        autoAdvanceModeMachineTeardown.event(Trigger$Event.AUTO_ADVANCE);

        List autoAdvanceMCFInactiveList = PhotoMode$$ExternalSyntheticOutline0.m(
                autoAdvanceModeMachineTeardown, MODE_TEARDOWN_KEY);
        autoAdvanceMCFInactiveList.add(
                new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                        "MCF_PROCESSING",
                        false, false));
        autoAdvanceMCFInactiveList.add(
                new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                        "HAL_PROCESSING",
                        false, false));
        // The same use-case list appears in all three teardown transitions. Keep the lists
        // identical, or some use case will have no teardown route.
        autoAdvanceMCFInactiveList.add(
                new CameraModeSwitch$IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceModeMachineTeardown.guard(
                new GuardedTransitionListRunnable(autoAdvanceMCFInactiveList));

        changeMode.transition(autoAdvanceModeMachineTeardown.build());

        zabu autoAdvanceModeMachineWait = CameraTransition.builder();
        autoAdvanceModeMachineWait.event(Trigger$Event.AUTO_ADVANCE);

        List autoAdvanceMCFActiveList = PhotoMode$$ExternalSyntheticOutline0.m(
                autoAdvanceModeMachineWait, MODE_TEARDOWN_WAIT_KEY);
        autoAdvanceMCFActiveList.add(
                new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                        "MCF_PROCESSING",
                        true, false));
        autoAdvanceMCFActiveList.add(
                new CameraModeSwitch$IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceModeMachineWait.guard(
                new GuardedTransitionListRunnable(autoAdvanceMCFActiveList));

        changeMode.transition(autoAdvanceModeMachineWait.build());

        zabu autoAdvanceHALPending = CameraTransition.builder();
        autoAdvanceHALPending.event(Trigger$Event.AUTO_ADVANCE);
        autoAdvanceHALPending.to(MODE_TEARDOWN_WAIT_KEY);
        List autoAdvanceHALPendingList = new ArrayList<>();
        autoAdvanceHALPendingList.add(
                new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                        "HAL_PROCESSING",
                        true, false));
        autoAdvanceHALPendingList.add(
                new CameraModeSwitch$IsUseCaseGuardRunnable(new UseCase[]{UseCase.CAMERA_SWITCH,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CONTROL_PANEL_CHANGE,
                        UseCase.CONTROL_PANEL_REOPEN, UseCase.VIDEO_RESTART,
                        UseCase.SAME_FACING_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH}, null));
        autoAdvanceHALPending.guard(
                new GuardedTransitionListRunnable(autoAdvanceHALPendingList));

        changeMode.transition(autoAdvanceHALPending.build());

        // Finishes a switch deferred by autoAdvanceDeferMCFInit. It needs both CAMERA_INIT and the
        // pending flag, so a stray MCF_INIT_COMPLETE does not advance the machine.
        zabu delayModeChange = CameraTransition.builder();
        delayModeChange.event(Trigger$Event.MCF_INIT_COMPLETE);
        delayModeChange.to(MODE_CHECK_PERMISSIONS_KEY);
        List delayModeGuardRunnables = new ArrayList<>();
        delayModeGuardRunnables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        delayModeGuardRunnables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.MODE,
                "MCF_INIT_PENDING",
                true, false));
        delayModeChange.guard(new GuardedTransitionListRunnable(delayModeGuardRunnables));
        delayModeChange.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE,
                "MCF_INIT",
                true));
        changeMode.transition(delayModeChange.build());

        changeMode.transition(getInitListenerTransition());

        parent.addState(changeMode.build());

        // Teardown wait
        CameraState$CameraStateBuilder videoTeardown = CameraState.builder();
        videoTeardown.state(MODE_TEARDOWN_WAIT_KEY);
        videoTeardown.parent(mode);

        // Leaves the wait state only when processing completes and the guard allows it.
        zabu procComplete = CameraTransition.builder();
        procComplete.event(Trigger$Event.MCF_PROCESSING_COMPLETE);
        procComplete.to(MODE_TEARDOWN_KEY);
        procComplete.guard(new SingleShotStates$ClosedGuardRunnable(21));
        videoTeardown.transition(procComplete.build());

        zabu captureCompleteTransition = CameraTransition.builder();
        captureCompleteTransition.event(Trigger$Event.CAPTURE_COMPLETE);
        captureCompleteTransition.to(MODE_TEARDOWN_KEY);
        List completeGuardList = new ArrayList<>();
        // A capture completion moves on to teardown only if MCF processing has also finished.
        completeGuardList.add(new BooleanBundleGuardRunnable(
                FsmContext$BundleType.SESSION,
                "MCF_PROCESSING",
                false, false));
        completeGuardList.add(new RoiStates$IsTouchExpComUp(3, false));
        captureCompleteTransition.guard(new GuardedTransitionListRunnable(completeGuardList));
        videoTeardown.transition(captureCompleteTransition.build());

        parent.addState(videoTeardown.build());

        // Teardown
        CameraState$CameraStateBuilder videoTeardownActive = CameraState.builder();
        videoTeardownActive.state(MODE_TEARDOWN_KEY);
        videoTeardownActive.parent(mode);
        // Teardown runs on every entry. AUTO_ADVANCE then moves on to close the session.
        videoTeardownActive.alwaysCode(new ModeTeardownRunnable(false));

        // A scene update during teardown is diverted to MODE_SCENE_UPDATE, which rejoins the flow
        // at close capture session.
        zabu sceneUpdateTransition = CameraTransition.builder();
        sceneUpdateTransition.event(Trigger$Event.SCENE_UPDATE);
        sceneUpdateTransition.to(MODE_SCENE_UPDATE_KEY);
        sceneUpdateTransition.guard(new RoiStates$IsTouchExpComUp(2, false));
        videoTeardownActive.transition(sceneUpdateTransition.build());

        zabu autoAdvanceTeardownComplete = CameraTransition.builder();
        autoAdvanceTeardownComplete.event(Trigger$Event.AUTO_ADVANCE);
        autoAdvanceTeardownComplete.to(MODE_CLOSE_CAPTURE_SESSION_KEY);

        videoTeardownActive.transition(autoAdvanceTeardownComplete.build());

        parent.addState(videoTeardownActive.build());

        CameraState$CameraStateBuilder closeCaptureSession = CameraState.builder();
        closeCaptureSession.state(MODE_CLOSE_CAPTURE_SESSION_KEY);
        closeCaptureSession.parent(mode);
        closeCaptureSession.alwaysCode(new CloseCaptureSessionRunnable());

        // Several CLOSE_SESSION_COMPLETE transitions follow, told apart only by their guards.
        // CLOSE_ON_STOP exits the app flow completely.
        zabu closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(Main.CLOSE_KEY);
        closeSessionComplete.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_ON_STOP",
                true, false));
        closeCaptureSession.transition(closeSessionComplete.build());

        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CLOSE_CAMERA_KEY);
        closeSessionComplete.guard(new RoiStates$IsTouchExpComUp(0));
        closeCaptureSession.transition(closeSessionComplete.build());

        // CONTROL_PANEL_CHANGE and VIDEO_RESTART keep the camera open and go straight back to the
        // permission check.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        List skipCloseGuardables = PhotoMode$$ExternalSyntheticOutline0.m(closeSessionComplete,
                MODE_CHECK_PERMISSIONS_KEY);
        skipCloseGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CONTROL_PANEL_CHANGE, UseCase.VIDEO_RESTART}, null));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(skipCloseGuardables));
        closeSessionComplete.doBefore(new RoiStates$RoiLockUnlockRunnable(2, true));
        closeCaptureSession.transition(closeSessionComplete.build());

        // A MODE_SWITCH that passes both extra guards also skips closing the camera. The next
        // transition takes the permission path when the CTA check passes, and the one after that
        // closes the camera for the remaining MODE_SWITCH cases.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        List skipCloseGuardables2 = PhotoMode$$ExternalSyntheticOutline0.m(closeSessionComplete,
                MODE_CHECK_PERMISSIONS_KEY);
        skipCloseGuardables2.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.MODE_SWITCH}, null));
        skipCloseGuardables2.add(new RoiStates$IsTouchExpComUp((Object) null));
        skipCloseGuardables2.add(new RoiStates$IsTouchExpComUp((PhotoMode$$ExternalSyntheticOutline0) null));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(skipCloseGuardables2));
        closeSessionComplete.doBefore(new RoiStates$RoiLockUnlockRunnable(2, true));
        closeCaptureSession.transition(closeSessionComplete.build());

        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CHECK_PERMISSIONS_KEY);
        List ctaCloseGuardables = new ArrayList<>();
        ctaCloseGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.MODE_SWITCH}, null));
        ctaCloseGuardables.add(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA6) null));
        closeSessionComplete.guard(new GuardedTransitionListRunnable(ctaCloseGuardables));
        closeSessionComplete.doBefore(new RoiStates$RoiLockUnlockRunnable(2, true));
        closeCaptureSession.transition(closeSessionComplete.build());

        // Use cases that need another camera device, or a reopen, must close and reopen it.
        closeSessionComplete = CameraTransition.builder();
        closeSessionComplete.event(Trigger$Event.CLOSE_SESSION_COMPLETE);
        closeSessionComplete.to(MODE_CLOSE_CAMERA_KEY);
        closeSessionComplete.guard(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_SWITCH, UseCase.MONO_SWITCH,
                        UseCase.SAME_FACING_SWITCH, UseCase.MODE_SWITCH,
                        UseCase.CAMERA_AND_MODE_SWITCH,
                        UseCase.CONTROL_PANEL_REOPEN}, null));
        closeCaptureSession.transition(closeSessionComplete.build());

        // CLOSE_APP here has no target. It sets CLOSE_ON_STOP, so the pending
        // CLOSE_SESSION_COMPLETE leads to Main.CLOSE_KEY.
        zabu closeAppTransitionClose = CameraTransition.builder();
        closeAppTransitionClose.event(Trigger$Event.CLOSE_APP);
        FieldAttributes closeAppTransitionRunnables = new FieldAttributes(21);
        closeAppTransitionRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_ON_STOP",
                true));
        closeAppTransitionRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        closeAppTransitionClose.doBefore(closeAppTransitionRunnables.build());
        closeCaptureSession.transition(closeAppTransitionClose.build());

        // A disconnect cannot wait for the session to finish closing. It sets CLOSE_ON_STOP and
        // leaves at once.
        zabu cameraDisconnected = CameraTransition.builder();
        cameraDisconnected.event(Trigger$Event.CAMERA_DISCONNECTED);
        FieldAttributes cameraDisconnectedRunnables = new FieldAttributes(21);
        cameraDisconnectedRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_ON_STOP",
                true));
        cameraDisconnectedRunnables.add(new SceneLockRunnable(17));
        cameraDisconnected.doBefore(cameraDisconnectedRunnables.build());
        cameraDisconnected.to(Main.CLOSE_KEY);

        closeCaptureSession.transition(cameraDisconnected.build());

        FieldAttributes closeCaptureSessionExitRunnables = new FieldAttributes(21);
        closeCaptureSessionExitRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA3) null));
        closeCaptureSessionExitRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA17) null));
        closeCaptureSessionExitRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA4) null));
        closeCaptureSession.exitCode(closeCaptureSessionExitRunnables.build());

        parent.addState(closeCaptureSession.build());

        CameraState$CameraStateBuilder closeCamera = CameraState.builder();
        closeCamera.state(MODE_CLOSE_CAMERA_KEY);
        closeCamera.parent(mode);
        closeCamera.alwaysCode(new CameraModeSwitch$ModeCloseCameraRunnable());

        // For CAMERA_SWITCH, the open state is entered as soon as close has been called, without
        // waiting for CLOSE_CAMERA_COMPLETE.
        zabu reopenCamera = CameraTransition.builder();
        reopenCamera.event(Trigger$Event.CLOSE_CAMERA_CALLED);
        reopenCamera.to(MODE_OPEN_CAMERA_KEY);
        reopenCamera.guard(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_SWITCH}, null));
        closeCamera.transition(reopenCamera.build());

        zabu closeCameraComplete = CameraTransition.builder();
        closeCameraComplete.event(Trigger$Event.CLOSE_CAMERA_COMPLETE);
        closeCameraComplete.to(MODE_CHECK_PERMISSIONS_KEY);
        closeCamera.transition(closeCameraComplete.build());

        closeCamera.exitCode(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA4) null));

        parent.addState(closeCamera.build());

        CameraState$CameraStateBuilder checkPermissions = CameraState.builder();
        checkPermissions.state(MODE_CHECK_PERMISSIONS_KEY);
        checkPermissions.parent(mode);
        checkPermissions.alwaysCode(new CameraInit$SendInitTrigger(13));

        zabu requestPermissions = CameraTransition.builder();
        requestPermissions.event(Trigger$Event.PERMISSION_REQUIRED);
        // Several PERMISSION_GRANTED transitions follow, told apart by their guards: two paths
        // wait for a tone, and the rest wait for resume, memory or surfaces.
        zabu permissionsGranted = PhotoMode$$ExternalSyntheticOutline0.m(requestPermissions,
                MODE_REQUEST_PERMISSIONS_KEY, checkPermissions);
        List permissionsGrantedGuards = new ArrayList<>();
        permissionsGrantedGuards.add(new Zoom$DragEnableGuardRunnable(10, true));
        permissionsGrantedGuards.add(new SingleShotStates$ClosedGuardRunnable(13));
        permissionsGranted.guard(new GuardedTransitionListRunnable(permissionsGrantedGuards));
        permissionsGranted.event(Trigger$Event.PERMISSION_GRANTED);
        permissionsGranted = PhotoMode$$ExternalSyntheticOutline0.m(permissionsGranted,
                VideoStates.VIDEO_WAIT_FOR_TONE_KEY, checkPermissions);

        List permissionsGrantedToneGuards = new ArrayList<>();
        permissionsGrantedToneGuards.add(new Zoom$DragEnableGuardRunnable(10, false));
        permissionsGrantedToneGuards.add(new SingleShotStates$ClosedGuardRunnable(13));
        permissionsGranted.guard(new GuardedTransitionListRunnable(permissionsGrantedToneGuards));
        permissionsGranted.event(Trigger$Event.PERMISSION_GRANTED);
        permissionsGranted = PhotoMode$$ExternalSyntheticOutline0.m(permissionsGranted,
                VideoStates.VIDEO_PREPARE_CAPTURE_KEY, checkPermissions);

        permissionsGranted.guard(new RoiStates$IsTouchExpComUp(11, false));
        permissionsGranted.event(Trigger$Event.PERMISSION_GRANTED);
        permissionsGranted = PhotoMode$$ExternalSyntheticOutline0.m(permissionsGranted,
                MODE_WAIT_FOR_RESUME_ACTIVITY_KEY, checkPermissions);

        // Grant paths: memory-wait when guard 11 is true and guard 13 is false, surface-wait when
        // both are true.
        List waitMemoryGuards = new ArrayList<>();
        waitMemoryGuards.add(new RoiStates$IsTouchExpComUp(11, true));
        waitMemoryGuards.add(new RoiStates$IsTouchExpComUp(13, false));
        permissionsGranted.guard(new GuardedTransitionListRunnable(waitMemoryGuards));
        permissionsGranted.event(Trigger$Event.PERMISSION_GRANTED);
        permissionsGranted.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        permissionsGranted.doBefore(new RoiStates$RoiLockUnlockRunnable(2, false));
        checkPermissions.transition(permissionsGranted.build());

        permissionsGranted = CameraTransition.builder();
        List waitSurfacesGuards = new ArrayList<>();
        waitSurfacesGuards.add(new RoiStates$IsTouchExpComUp(11, true));
        waitSurfacesGuards.add(new RoiStates$IsTouchExpComUp(13, true));
        permissionsGranted.guard(new GuardedTransitionListRunnable(waitSurfacesGuards));
        permissionsGranted.event(Trigger$Event.PERMISSION_GRANTED);
        permissionsGranted.to(MODE_WAIT_FOR_SURFACES_KEY);
        permissionsGranted.doBefore(new RoiStates$RoiLockUnlockRunnable(2, false));

        checkPermissions.transition(permissionsGranted.build());

        checkPermissions.transition(getInitListenerTransition());

        parent.addState(checkPermissions.build());

        // Wait for resumed
        CameraState$CameraStateBuilder waitResumedState = CameraState.builder();
        waitResumedState.state(MODE_WAIT_FOR_RESUME_ACTIVITY_KEY);
        waitResumedState.parent(mode);
        // The entry and exit steps are paired, so leaving by any transition undoes what entry
        // started.
        waitResumedState.entryCode(new CameraInit$SendInitTrigger(16));
        waitResumedState.exitCode(new CameraInit$SendInitTrigger(6));

        zabu resumeOpenCamera = CameraTransition.builder();
        resumeOpenCamera.event(Trigger$Event.OPEN_CAMERA);
        resumeOpenCamera.to(MODE_CHANGE_NEW_INTENT_KEY);
        // OPEN_CAMERA goes through the new-intent wait only when the CTA check passes. Otherwise,
        // or on a timeout, it opens directly.
        resumeOpenCamera.guard(new Main$CtaPermissionCheckRunnable(5));
        waitResumedState.transition(resumeOpenCamera.build());

        resumeOpenCamera = CameraTransition.builder();
        resumeOpenCamera.event(Trigger$Event.OPEN_CAMERA);
        zabu resumeRetryOpenCamera = PhotoMode$$ExternalSyntheticOutline0.m(resumeOpenCamera,
                MODE_OPEN_CAMERA_KEY, waitResumedState);
        resumeRetryOpenCamera.event(Trigger$Event.OPEN_CAMERA_TIMEOUT);
        resumeRetryOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitResumedState.transition(resumeRetryOpenCamera.build());

        zabu recoverResumingSequence = CameraTransition.builder();
        recoverResumingSequence.event(Trigger$Event.MCF_INIT_COMPLETE);
        recoverResumingSequence.fireChangeEvent(false);
        recoverResumingSequence.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE,
                "MCF_INIT", true));
        waitResumedState.transition(recoverResumingSequence.build());

        parent.addState(waitResumedState.build());

        // Wait for top
        CameraState$CameraStateBuilder waitTopState = CameraState.builder();
        waitTopState.state(MODE_WAIT_FOR_TOP_ACTIVITY_KEY);
        waitTopState.parent(mode);
        waitTopState.entryCode(new CameraInit$SendInitTrigger(17));

        zabu topOpenCamera = CameraTransition.builder();
        topOpenCamera.event(Trigger$Event.OPEN_CAMERA_TOP);
        topOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitTopState.transition(topOpenCamera.build());

        parent.addState(waitTopState.build());

        // Wait for new intent
        CameraState$CameraStateBuilder waitNewIntentState = CameraState.builder();
        waitNewIntentState.state(MODE_CHANGE_NEW_INTENT_KEY);
        waitNewIntentState.parent(mode);
        waitNewIntentState.entryCode(new CameraInit$SendInitTrigger(18));

        zabu newIntentOpenCamera = CameraTransition.builder();
        newIntentOpenCamera.event(Trigger$Event.OPEN_CAMERA);
        newIntentOpenCamera.to(MODE_OPEN_CAMERA_KEY);
        waitNewIntentState.transition(newIntentOpenCamera.build());

        zabu handleNewIntentMcfInit = CameraTransition.builder();
        handleNewIntentMcfInit.event(Trigger$Event.MCF_INIT_COMPLETE);
        handleNewIntentMcfInit.fireChangeEvent(false);
        handleNewIntentMcfInit.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.MODE,
                "MCF_INIT", true));
        waitNewIntentState.transition(handleNewIntentMcfInit.build());

        parent.addState(waitNewIntentState.build());

        // Wait Request Permissions
        CameraState$CameraStateBuilder permissionsResultsState = CameraState.builder();
        permissionsResultsState.state(MODE_REQUEST_PERMISSIONS_KEY);
        permissionsResultsState.parent(mode);

        zabu permissionsResultsTransition = CameraTransition.builder();
        permissionsResultsTransition.event(Trigger$Event.PERMISSION_RESULTS);
        permissionsResultsTransition.to(MODE_CHECK_PERMISSIONS_KEY);
        permissionsResultsState.transition(permissionsResultsTransition.build());

        // Denial paths mirror the grant paths. The video paths also clear RECORDING_START so no
        // stale recording request survives the denial.
        zabu permissionDeniedOnce = CameraTransition.builder();
        List permissionDeniedOnceGuards = new ArrayList<>();
        permissionDeniedOnceGuards.add(new SingleShotStates$ClosedGuardRunnable(11));
        permissionDeniedOnceGuards.add(new Main$CtaPermissionCheckRunnable(10));
        permissionDeniedOnce.guard(new GuardedTransitionListRunnable(permissionDeniedOnceGuards));
        permissionDeniedOnce.event(Trigger$Event.PERMISSION_DENIED);
        zabu permissionDeniedOpen = PhotoMode$$ExternalSyntheticOutline0.m(permissionDeniedOnce,
                MODE_PRC_EXPLAIN_PERMISSIONS_KEY, permissionsResultsState);
        permissionDeniedOpen.guard(new RoiStates$IsTouchExpComUp(11, false));
        permissionDeniedOpen.event(Trigger$Event.PERMISSION_DENIED);
        permissionDeniedOpen.to(MODE_OPEN_CAMERA_KEY);
        permissionDeniedOpen.doBefore(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionsResultsState.transition(permissionDeniedOpen.build());

        // Permission denied Video
        zabu permissionDeniedVideo = CameraTransition.builder();
        List permissionDeniedMemoryGuards = new ArrayList<>();
        permissionDeniedMemoryGuards.add(new RoiStates$IsTouchExpComUp(11, true));
        permissionDeniedMemoryGuards.add(new RoiStates$IsTouchExpComUp(13, false));
        permissionDeniedVideo.guard(new GuardedTransitionListRunnable(permissionDeniedMemoryGuards));
        permissionDeniedVideo.event(Trigger$Event.PERMISSION_DENIED);
        permissionDeniedVideo.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        FieldAttributes permissionDeniedMemoryRunnables = new FieldAttributes(21);
        permissionDeniedMemoryRunnables.add(new ClearBundleKeyRunnable(FsmContext$BundleType.VIDEO,
                "RECORDING_START", 0));
        permissionDeniedMemoryRunnables.add(new RoiStates$RoiLockUnlockRunnable(2, false));
        permissionDeniedMemoryRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionDeniedVideo.doBefore(permissionDeniedMemoryRunnables.build());

        permissionsResultsState.transition(permissionDeniedVideo.build());

        permissionDeniedVideo = CameraTransition.builder();
        List permissionDeniedSurfacesGuards = new ArrayList<>();
        permissionDeniedSurfacesGuards.add(new RoiStates$IsTouchExpComUp(11, true));
        permissionDeniedSurfacesGuards.add(new RoiStates$IsTouchExpComUp(13, true));
        permissionDeniedVideo.guard(new GuardedTransitionListRunnable(permissionDeniedSurfacesGuards));
        permissionDeniedVideo.event(Trigger$Event.PERMISSION_DENIED);
        permissionDeniedVideo.to(MODE_WAIT_FOR_SURFACES_KEY);
        FieldAttributes permissionDeniedSurfacesRunnables = new FieldAttributes(21);
        permissionDeniedSurfacesRunnables.add(new ClearBundleKeyRunnable(FsmContext$BundleType.VIDEO,
                "RECORDING_START", 0));
        permissionDeniedSurfacesRunnables.add(new RoiStates$RoiLockUnlockRunnable(2, false));
        permissionDeniedSurfacesRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA5) null));
        permissionDeniedVideo.doBefore(permissionDeniedSurfacesRunnables.build());
        permissionsResultsState.transition(permissionDeniedVideo.build());

        permissionsResultsState.transition(getInitListenerTransition());

        parent.addState(permissionsResultsState.build());

        // PRC explain permissions
        CameraState$CameraStateBuilder permissionsExplainPRCState = CameraState.builder();
        permissionsExplainPRCState.state(MODE_PRC_EXPLAIN_PERMISSIONS_KEY);
        permissionsExplainPRCState.parent(mode);

        permissionsExplainPRCState.transition(getInitListenerTransition());

        parent.addState(permissionsExplainPRCState.build());

        // Open camera
        CameraState$CameraStateBuilder openCamera = CameraState.builder();
        openCamera.state(MODE_OPEN_CAMERA_KEY);
        openCamera.parent(mode);
        openCamera.alwaysCode(new CameraModeSwitch$ModeOpenCameraRunnable());

        // Torch updates during an open are handled in place, without a state change.
        zabu doNotCareNewIntent = CameraTransition.builder();
        doNotCareNewIntent.event(Trigger$Event.TORCH_UPDATE);
        doNotCareNewIntent.fireChangeEvent(false);
        doNotCareNewIntent.doBefore(new ZoomJumpRunnable(7));
        openCamera.transition(doNotCareNewIntent.build());

        // Several OPEN_COMPLETE transitions follow. Every path that continues the switch checks
        // CLOSE_AFTER_OPEN is false, so a close request queued during the open wins.
        zabu openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.OPEN_COMPLETE);
        openCompleteTransition.to(MODE_CHANGE_KEY);
        openCompleteTransition.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        FieldAttributes openCompleteRunnables = new FieldAttributes(21);
        openCompleteRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        openCompleteRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        openCompleteRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        openCompleteTransition.doBefore(openCompleteRunnables.build());
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.OPEN_COMPLETE);
        List waitForInitGuardables = PhotoMode$$ExternalSyntheticOutline0.m(openCompleteTransition,
                MODE_WAIT_MCF_INIT_KEY);
        waitForInitGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForInitGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        waitForInitGuardables.add(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA0) null));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForInitGuardables));
        openCompleteTransition = PhotoMode$$ExternalSyntheticOutline0.m(openCamera,
                openCompleteTransition.build(),
                Trigger$Event.OPEN_COMPLETE,
                MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        List waitForMemoryGuardables = new ArrayList<>();
        waitForMemoryGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForMemoryGuardables.add(new RoiStates$IsTouchExpComUp(13, false));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForMemoryGuardables));
        openCompleteTransition = PhotoMode$$ExternalSyntheticOutline0.m(openCamera,
                openCompleteTransition.build(),
                Trigger$Event.OPEN_COMPLETE,
                MODE_WAIT_FOR_SURFACES_KEY);

        // A same-facing switch with recording in progress goes straight to waiting for surfaces.
        List sameFacingGuardables = new ArrayList<>();
        sameFacingGuardables.add(new BooleanBundleGuardRunnable(
                FsmContext$BundleType.VIDEO,
                "VIDEO_RECORDING",
                true, false));
        sameFacingGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(sameFacingGuardables));
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.OPEN_COMPLETE);
        openCompleteTransition.to(MODE_WAIT_FOR_SURFACES_KEY);
        List waitForSurfacesGuardables = new ArrayList<>();
        waitForSurfacesGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        waitForSurfacesGuardables.add(new RoiStates$IsTouchExpComUp(13, true));
        openCompleteTransition.guard(new GuardedTransitionListRunnable(waitForSurfacesGuardables));
        openCompleteTransition.doBefore(new ControlPanelStates$VideoStabilizationSetupRunnable(false, true));
        openCamera.transition(openCompleteTransition.build());

        // A close queued during the open is carried out here. The helper resets CLOSE_AFTER_OPEN
        // before INIT and CLOSE_APP are handled.
        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.OPEN_COMPLETE);
        openCompleteTransition.to(Main.CLOSE_KEY);
        openCompleteTransition.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        openCompleteTransition = PhotoMode$$ExternalSyntheticOutline0.m(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                openCompleteTransition,
                openCamera);
        openCompleteTransition.event(Trigger$Event.INIT);
        openCompleteTransition.fireChangeEvent(false);
        openCompleteTransition = PhotoMode$$ExternalSyntheticOutline0.m(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                openCompleteTransition,
                openCamera);
        // CLOSE_APP during an open cannot abort it. It only sets CLOSE_AFTER_OPEN, which
        // OPEN_COMPLETE or ERROR then acts on.
        openCompleteTransition.event(Trigger$Event.CLOSE_APP);
        openCompleteTransition.fireChangeEvent(false);

        FieldAttributes closeAfterOpenRunnables = new FieldAttributes(21);
        closeAfterOpenRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                true));
        closeAfterOpenRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        openCompleteTransition.doBefore(closeAfterOpenRunnables.build());
        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.WAIT_TOP_APP);
        openCompleteTransition.to(MODE_WAIT_FOR_TOP_ACTIVITY_KEY);

        openCamera.transition(openCompleteTransition.build());

        openCompleteTransition = CameraTransition.builder();
        openCompleteTransition.event(Trigger$Event.ERROR);
        openCompleteTransition.to(Main.CLOSE_KEY);
        openCompleteTransition.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        // Clears the flag before closing, so the next open does not start already marked for
        // close.
        openCompleteTransition.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false));
        openCamera.transition(openCompleteTransition.build());

        openCamera.transition(getInitListenerTransition());

        parent.addState(openCamera.build());

        // Wait for memory
        CameraState$CameraStateBuilder stateBuilder = CameraState.builder();
        stateBuilder.state(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        stateBuilder.parent(mode);
        stateBuilder.alwaysCode(new CameraModeSwitch$ModeWaitForMediaVolumesRunnable());

        zabu waitForMemoryCompleteTransition = CameraTransition.builder();
        waitForMemoryCompleteTransition.event(Trigger$Event.MEMORY_AVAILABLE);
        waitForMemoryCompleteTransition.to(MODE_WAIT_FOR_SURFACES_KEY);
        stateBuilder.transition(waitForMemoryCompleteTransition.build());

        parent.addState(stateBuilder.build());

        // Wait for surfaces
        CameraState$CameraStateBuilder surfaceStateBuilder = CameraState.builder();
        surfaceStateBuilder.state(MODE_WAIT_FOR_SURFACES_KEY);
        surfaceStateBuilder.parent(mode);

        FieldAttributes waitForSurfaceEntryRunnables = new FieldAttributes(21);
        waitForSurfaceEntryRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA14) null));
        waitForSurfaceEntryRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA10) null));
        waitForSurfaceEntryRunnables.add(new SceneLockRunnable(23));
        surfaceStateBuilder.entryCode(waitForSurfaceEntryRunnables.build());
        // Runs on every pass. SET_SURFACE and INIT run the same step again after their own work.
        surfaceStateBuilder.alwaysCode(new SceneLockRunnable(22));

        zabu redoPermissionsTransition = CameraTransition.builder();
        redoPermissionsTransition.event(Trigger$Event.PERMISSION_REQUIRED);
        zabu setSurfaceTransition = PhotoMode$$ExternalSyntheticOutline0.m(redoPermissionsTransition,
                VideoStates.VIDEO_REQ_PERMISSIONS, surfaceStateBuilder);
        setSurfaceTransition.event(Trigger$Event.SET_SURFACE);
        setSurfaceTransition.fireChangeEvent(false);
        setSurfaceTransition.doBefore(new SceneLockRunnable(18));
        setSurfaceTransition.doAfter(new SceneLockRunnable(22));
        surfaceStateBuilder.transition(setSurfaceTransition.build());

        // OPEN_AFTER_CLOSE marks a close that arrived while surfaces were pending. Each transition
        // below branches on it.
        zabu firesInitDuringOpen = CameraTransition.builder();
        firesInitDuringOpen.event(Trigger$Event.LOADING_PREVIEW_COMPLETE);
        firesInitDuringOpen.fireChangeEvent(true);
        firesInitDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        surfaceStateBuilder.transition(firesInitDuringOpen.build());

        zabu teardownDuringOpen = CameraTransition.builder();
        teardownDuringOpen.event(Trigger$Event.SURFACES_COMPLETE);
        teardownDuringOpen.to(MODE_SETUP_KEY);
        teardownDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        // When OPEN_AFTER_CLOSE is set, SURFACES_COMPLETE closes instead of continuing to setup.
        teardownDuringOpen = PhotoMode$$ExternalSyntheticOutline0.m(surfaceStateBuilder,
                teardownDuringOpen.build(),
                Trigger$Event.SURFACES_COMPLETE,
                Main.CLOSE_KEY);
        teardownDuringOpen.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                true, false));
        surfaceStateBuilder.transition(teardownDuringOpen.build());

        zabu teardownDuringInit = CameraTransition.builder();
        teardownDuringInit.event(Trigger$Event.INIT);
        teardownDuringInit.fireChangeEvent(false);
        teardownDuringInit.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                true));
        teardownDuringInit.doAfter(new SceneLockRunnable(22));
        surfaceStateBuilder.transition(teardownDuringInit.build());

        // A second CLOSE_APP while OPEN_AFTER_CLOSE is set clears the flag and stays, so the close
        // request is taken back.
        zabu closeAppTransitionCloseQuick = CameraTransition.builder();
        closeAppTransitionCloseQuick.event(Trigger$Event.CLOSE_APP);
        closeAppTransitionCloseQuick.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true, false));
        closeAppTransitionCloseQuick.fireChangeEvent(false);
        FieldAttributes closeAppTransitionRunnablesCloseQuick = new FieldAttributes(21);
        closeAppTransitionRunnablesCloseQuick.add(new StoreBooleanBundleRunnable(
                FsmContext$BundleType.SESSION, "OPEN_AFTER_CLOSE", false));
        closeAppTransitionRunnablesCloseQuick.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        closeAppTransitionCloseQuick.doBefore(closeAppTransitionRunnablesCloseQuick.build());
        surfaceStateBuilder.transition(closeAppTransitionCloseQuick.build());

        zabu closeAppTransitionClosing = CameraTransition.builder();
        closeAppTransitionClosing.event(Trigger$Event.CLOSE_APP);
        closeAppTransitionClosing.to(Main.CLOSE_KEY);
        closeAppTransitionClosing.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));

        FieldAttributes closeAppTransitionRunnablesClosing = new FieldAttributes(21);
        closeAppTransitionRunnablesClosing.add(new SceneLockRunnable(10));
        closeAppTransitionRunnablesClosing.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        closeAppTransitionClosing.doBefore(closeAppTransitionRunnablesClosing.build());
        surfaceStateBuilder.transition(closeAppTransitionClosing.build());

        // Closing completes during an open without a state change, and the flag records it for
        // SURFACES_COMPLETE.
        zabu closeCompleteDuringOpen = CameraTransition.builder();
        closeCompleteDuringOpen.event(Trigger$Event.CLOSE_CAMERA_COMPLETE);
        closeCompleteDuringOpen.fireChangeEvent(false);
        closeCompleteDuringOpen.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true));

        surfaceStateBuilder.transition(closeCompleteDuringOpen.build());

        parent.addState(surfaceStateBuilder.build());

        // Wait for MCF init
        CameraState$CameraStateBuilder waitForMcfInit = CameraState.builder();
        waitForMcfInit.state(MODE_WAIT_MCF_INIT_KEY);
        waitForMcfInit.parent(mode);

        // MCF_INIT_COMPLETE continues to memory-wait or surface-wait, chosen by guard 13, in the
        // same way as after an open.
        zabu delayParsingTransition = CameraTransition.builder();
        delayParsingTransition.event(Trigger$Event.MCF_INIT_COMPLETE);
        delayParsingTransition.to(MODE_WAIT_FOR_VIDEO_MEMORY_KEY);
        List awaitMcfInitGuards = new ArrayList<>();
        awaitMcfInitGuards.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));
        awaitMcfInitGuards.add(new RoiStates$IsTouchExpComUp(13, false));
        delayParsingTransition.guard(new GuardedTransitionListRunnable(awaitMcfInitGuards));
        delayParsingTransition = PhotoMode$$ExternalSyntheticOutline0.m(waitForMcfInit,
                delayParsingTransition.build(),
                Trigger$Event.MCF_INIT_COMPLETE,
                MODE_WAIT_FOR_SURFACES_KEY);
        awaitMcfInitGuards = new ArrayList<>();
        awaitMcfInitGuards.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE",
                false, false));
        awaitMcfInitGuards.add(new RoiStates$IsTouchExpComUp(13, true));
        delayParsingTransition.guard(new GuardedTransitionListRunnable(awaitMcfInitGuards));

        waitForMcfInit.transition(delayParsingTransition.build());

        zabu closeAppTransitionQuickMcf = CameraTransition.builder();
        closeAppTransitionQuickMcf.event(Trigger$Event.CLOSE_APP);
        closeAppTransitionQuickMcf.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true, false));
        closeAppTransitionQuickMcf.fireChangeEvent(false);
        FieldAttributes closeAppQuickMcfRunnables = new FieldAttributes(21);
        closeAppQuickMcfRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false));
        closeAppQuickMcfRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        closeAppTransitionQuickMcf.doBefore(closeAppQuickMcfRunnables.build());
        waitForMcfInit.transition(closeAppTransitionQuickMcf.build());

        zabu closeDuringOpenTransition = CameraTransition.builder();
        closeDuringOpenTransition.event(Trigger$Event.CLOSE_APP);
        closeDuringOpenTransition.to(Main.CLOSE_KEY);
        closeDuringOpenTransition.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", false, false));
        closeDuringOpenTransition.doBefore(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        waitForMcfInit.transition(closeDuringOpenTransition.build());

        // This transition has no target and keeps firing change events, unlike its counterpart in
        // the surfaces state.
        zabu closeCompleteDuringSwitch = CameraTransition.builder();
        closeCompleteDuringSwitch.event(Trigger$Event.CLOSE_CAMERA_COMPLETE);
        closeCompleteDuringSwitch.doBefore(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "OPEN_AFTER_CLOSE", true));
        waitForMcfInit.transition(closeCompleteDuringSwitch.build());

        parent.addState(waitForMcfInit.build());

        // Setup
        CameraState$CameraStateBuilder setupState = CameraState.builder();
        setupState.state(MODE_SETUP_KEY);
        setupState.parent(mode);
        setupState.alwaysCode(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA11) null));

        // The guard decides the order of work: streaming requests are built before the session
        // when it passes, and the session is created first otherwise.
        zabu streamingRequestBuild = CameraTransition.builder();
        streamingRequestBuild.event(Trigger$Event.AUTO_ADVANCE);
        List setupGuards = PhotoMode$$ExternalSyntheticOutline0.m(streamingRequestBuild,
                MODE_CREATE_STREAMING_REQ_KEY);
        setupGuards.add(new EarlyCaptureRequestGuardRunnable());
        streamingRequestBuild.guard(new GuardedTransitionListRunnable(setupGuards));

        setupState.transition(streamingRequestBuild.build());

        zabu sessionBuild = CameraTransition.builder();
        sessionBuild.event(Trigger$Event.AUTO_ADVANCE);
        sessionBuild.to(MODE_CREATE_CAPTURE_SESSION_KEY);

        setupState.transition(sessionBuild.build());

        parent.addState(setupState.build());

        // Create capture session
        CameraState$CameraStateBuilder createSessionState = CameraState.builder();
        createSessionState.state(MODE_CREATE_CAPTURE_SESSION_KEY);
        createSessionState.parent(mode);

        FieldAttributes createSessionRunnables = new FieldAttributes(21);
        createSessionRunnables.add(new CreateCaptureSessionRunnable());
        createSessionRunnables.add(new RoiStates$RoiLockUnlockRunnable(26, false));
        createSessionState.alwaysCode(createSessionRunnables.build());

        // Several CREATE_CAMERA_SESSION_COMPLETE transitions follow. Every path that continues
        // checks CLOSE_AFTER_OPEN, and each path that acts on a queued close resets the flag.
        zabu stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(MODE_CHANGE_KEY);
        stateBuild.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        FieldAttributes sessionCompleteRunnables = new FieldAttributes(21);
        sessionCompleteRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        sessionCompleteRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        sessionCompleteRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        stateBuild.doBefore(sessionCompleteRunnables.build());
        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE);
        List repeatGuards = PhotoMode$$ExternalSyntheticOutline0.m(stateBuild, MODE_SET_REPEATING_KEY);
        repeatGuards.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        repeatGuards.add(new EarlyCaptureRequestGuardRunnable());
        stateBuild.guard(new GuardedTransitionListRunnable(repeatGuards));
        FieldAttributes createStreamingRunnables = new FieldAttributes(21);
        createStreamingRunnables.add(new StoreBooleanBundleRunnable(
                FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        createStreamingRunnables.add(new VideoStates$UpdateRecorderMirrorRunnable(true));
        stateBuild.doBefore(createStreamingRunnables.build());

        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(MODE_CREATE_STREAMING_REQ_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", false, false));
        stateBuild = PhotoMode$$ExternalSyntheticOutline0.m(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                stateBuild,
                createSessionState);
        stateBuild.event(Trigger$Event.CREATE_CAMERA_SESSION_COMPLETE);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));

        FieldAttributes closeAfterOpenRunnablesSession = new FieldAttributes(21);
        closeAfterOpenRunnablesSession.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        closeAfterOpenRunnablesSession.add(new SceneLockRunnable(17));
        stateBuild.doBefore(closeAfterOpenRunnablesSession.build());

        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.CREATE_CAMERA_SESSION_MODE_CHANGE);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new BooleanBundleGuardRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN", true, false));
        FieldAttributes modeChangeCloseRunnables = new FieldAttributes(21);
        modeChangeCloseRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        stateBuild.doBefore(modeChangeCloseRunnables.build());
        createSessionState.transition(stateBuild.build());

        // CLOSE_APP while the session is being created cannot be handled at once. It sets both
        // flags for the completion transitions to act on.
        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.CLOSE_APP);
        stateBuild.fireChangeEvent(false);
        FieldAttributes closeAppQueuedRunnables = new FieldAttributes(21);
        closeAppQueuedRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                true));
        closeAppQueuedRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_ENTER", true));
        closeAppQueuedRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.ACTIVITY, 2));
        stateBuild.doBefore(closeAppQueuedRunnables.build());
        createSessionState.transition(stateBuild.build());

        stateBuild = CameraTransition.builder();
        stateBuild.event(Trigger$Event.INIT);
        stateBuild.fireChangeEvent(false);
        stateBuild = PhotoMode$$ExternalSyntheticOutline0.m(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false,
                stateBuild,
                createSessionState);
        stateBuild.event(Trigger$Event.ERROR);
        stateBuild.to(Main.CLOSE_KEY);
        stateBuild.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA18) null));

        FieldAttributes errorUpdateRecorderRunnables = new FieldAttributes(21);
        errorUpdateRecorderRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_AFTER_OPEN",
                false));
        errorUpdateRecorderRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.SESSION,
                "CLOSE_ENTER", false));
        stateBuild.doBefore(errorUpdateRecorderRunnables.build());
        createSessionState.transition(stateBuild.build());

        parent.addState(createSessionState.build());

        // Create request
        CameraState$CameraStateBuilder createStreamingRequest = CameraState.builder();
        createStreamingRequest.state(MODE_CREATE_STREAMING_REQ_KEY);
        createStreamingRequest.parent(mode);
        createStreamingRequest.alwaysCode(new CameraModeSwitch$ModeCreateCaptureRequests());

        // The same guard as in setup: after early requests are built the session is created,
        // otherwise repeating starts.
        zabu createRequestComplete = CameraTransition.builder();
        createRequestComplete.event(Trigger$Event.CREATE_REQUEST_COMPLETE);
        createRequestComplete.guard(new EarlyCaptureRequestGuardRunnable());
        createRequestComplete.to(MODE_CREATE_CAPTURE_SESSION_KEY);
        createStreamingRequest.transition(createRequestComplete.build());

        createRequestComplete = CameraTransition.builder();
        createRequestComplete.event(Trigger$Event.CREATE_REQUEST_COMPLETE);
        createRequestComplete.to(MODE_SET_REPEATING_KEY);

        createStreamingRequest.transition(createRequestComplete.build());

        parent.addState(createStreamingRequest.build());

        CameraState$CameraStateBuilder setRepeatingRequest = CameraState.builder();
        setRepeatingRequest.state(MODE_SET_REPEATING_KEY);
        setRepeatingRequest.parent(mode);
        setRepeatingRequest.alwaysCode(new SetRepeatingRequestRunnable());

        // After repeating starts, a same-facing switch during recording returns to the video state
        // it came from. The EventBundle guard selects which one.
        zabu setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        List codecResumeGuardables = PhotoMode$$ExternalSyntheticOutline0.m(setRepeatingComplete,
                VideoStates.CODEC_VIDEO_RESUME_KEY);
        codecResumeGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        codecResumeGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        codecResumeGuardables.add(new EventBundleGuardRunnable(
                VideoStates.CODEC_VIDEO_RECORDING_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(codecResumeGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        List codecPausedGuardables = PhotoMode$$ExternalSyntheticOutline0.m(setRepeatingComplete,
                VideoStates.CODEC_VIDEO_PAUSED_KEY);
        codecPausedGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        codecPausedGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        codecPausedGuardables.add(new EventBundleGuardRunnable(
                VideoStates.CODEC_VIDEO_PAUSED_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(codecPausedGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(VideoStates.VIDEO_RESUMING_KEY);
        FieldAttributes stopSwitchRunnables = new FieldAttributes(21);
        stopSwitchRunnables.add(new StartKPIRunnable(5));
        stopSwitchRunnables.add(new StoreBooleanBundleRunnable(FsmContext$BundleType.VIDEO,
                "KNIFE_SWITCH_BEFORE_RESUMING",
                true));
        setRepeatingComplete.doBefore(stopSwitchRunnables.build());
        List resumingGuardables = new ArrayList<>();
        resumingGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        resumingGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        resumingGuardables.add(new EventBundleGuardRunnable(VideoStates.VIDEO_CAPTURING_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(resumingGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        List pausedGuardables = PhotoMode$$ExternalSyntheticOutline0.m(setRepeatingComplete,
                VideoStates.VIDEO_PAUSED_KEY);
        pausedGuardables.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.VIDEO,
                "VIDEO_RECORDING", true, false));
        pausedGuardables.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.SAME_FACING_SWITCH}, null));
        pausedGuardables.add(new EventBundleGuardRunnable(VideoStates.VIDEO_PAUSED_KEY.toString()));
        setRepeatingComplete.guard(new GuardedTransitionListRunnable(pausedGuardables));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_CHANGE_KEY);
        setRepeatingComplete.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA13) null));
        FieldAttributes repeatingChangeRunnables = new FieldAttributes(21);
        repeatingChangeRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA1) null));
        repeatingChangeRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        repeatingChangeRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        setRepeatingComplete.doBefore(repeatingChangeRunnables.build());
        setRepeatingRequest.transition(setRepeatingComplete.build());

        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_WAIT_UI_COMPONENT_KEY);
        setRepeatingComplete.guard(new CameraModeSwitch$IsUseCaseGuardRunnable(
                new UseCase[]{UseCase.CAMERA_INIT}, null));
        // Runs after the transition, so the service change happens once the state is committed.
        setRepeatingComplete.doAfter(new Main$FgServiceControl(true));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        // Fallback with no guard for every remaining use case.
        setRepeatingComplete = CameraTransition.builder();
        setRepeatingComplete.event(Trigger$Event.SET_REPEATING_COMPLETE);
        setRepeatingComplete.to(MODE_WAIT_LOADING_KEY);
        setRepeatingComplete.doBefore(new StartKPIRunnable(5));
        setRepeatingRequest.transition(setRepeatingComplete.build());

        parent.addState(setRepeatingRequest.build());

        // waiting for ui components to be completed
        CameraState$CameraStateBuilder waitUiComponent = CameraState.builder();
        waitUiComponent.state(MODE_WAIT_UI_COMPONENT_KEY);
        waitUiComponent.parent(mode);

        // Each UI-completion event advances only when the history guard confirms its loading flag.
        zabu loading2DCompleteTransition = CameraTransition.builder();
        loading2DCompleteTransition.event(Trigger$Event.UI_2D_COMPONENT_INIT_COMPLETE);
        loading2DCompleteTransition.to(MODE_WAIT_LOADING_KEY);
        loading2DCompleteTransition.guard(new HistoryGuardRunnable("LOADING_2D_COMPLETE", 1));
        waitUiComponent.transition(loading2DCompleteTransition.build());

        zabu loading3DCompleteTransition = CameraTransition.builder();
        loading3DCompleteTransition.event(Trigger$Event.UI_3D_COMPONENT_INIT_COMPLETE);
        loading3DCompleteTransition.to(MODE_WAIT_LOADING_KEY);
        loading3DCompleteTransition.guard(new HistoryGuardRunnable("LOADING_3D_COMPLETE", 1));
        loading3DCompleteTransition = PhotoMode$$ExternalSyntheticOutline0.m(waitUiComponent,
                loading3DCompleteTransition.build(),
                Trigger$Event.UI_GL_FIRST_DRAW_COMPONENT_INIT_COMPLETE,
                MODE_WAIT_LOADING_KEY);
        loading3DCompleteTransition.guard(new HistoryGuardRunnable(
                "LOADING_FIRST_FRAME_COMPLETE", 1));
        waitUiComponent.transition(loading3DCompleteTransition.build());

        parent.addState(waitUiComponent.build());

        // Loading UI
        CameraState$CameraStateBuilder loadingUI = CameraState.builder();
        loadingUI.state(MODE_WAIT_LOADING_KEY);
        loadingUI.parent(mode);
        loadingUI.alwaysCode(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA13) null));
        loadingUI.exitCode(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA0) null));

        zabu rotationSwitch = CameraTransition.builder();
        rotationSwitch.event(Trigger$Event.LOADING_SWITCH_MODE);
        rotationSwitch.to(MODE_CHANGE_KEY);
        FieldAttributes rotationSwitchRunnables = new FieldAttributes(21);
        rotationSwitchRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.MODE, 2));
        rotationSwitchRunnables.add(new StartKPIRunnable(8));
        rotationSwitchRunnables.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        rotationSwitchRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA8) null));
        rotationSwitchRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        rotationSwitch.doBefore(rotationSwitchRunnables.build());
        loadingUI.transition(rotationSwitch.build());

        // LOADING_COMPLETE has many targets, told apart by their guards: voice-assistant captures,
        // settings, video, tutorials, DV, then per-mode idle states.
        zabu loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE_SHOW_UI);
        loadingCompleteTransition.to(MODE_SHOW_UI_KEY);
        FieldAttributes showUiRunnables = new FieldAttributes(21);
        showUiRunnables.add(new StartKPIRunnable(Constants$SwitchCase.MENU_SWITCH, 6));
        showUiRunnables.add(new StartKPIRunnable(Trigger$DragDirection.RIGHT, 8));
        loadingCompleteTransition.doBefore(showUiRunnables.build());
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SingleShotStates.SS_CAPTURE_TIMER_KEY);

        FieldAttributes waitingSingleShotRunnables = new FieldAttributes(21);
        waitingSingleShotRunnables.add(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", PhotoStates.PHOTO_IDLE_KEY.toString(), 0));
        // Stores the voice-assistant trigger that isVoiceAssistantSwitch later checks.
        waitingSingleShotRunnables.add(new StoreStringBundleRunnable(
                FsmContext$BundleType.SINGLE_SHOT,
                "CAPTURE_TRIGGER",
                Trigger$TriggerType.VOICE_ASSISTANT, 1));
        waitingSingleShotRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA15) null));
        waitingSingleShotRunnables.add(new CameraInit$SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingSingleShotRunnables.build());
        List waitingSingleShotGuards = new ArrayList<>();
        waitingSingleShotGuards.add(new Main$CtaPermissionCheckRunnable(
                (PhotoMode$$ExternalSyntheticOutline0) null));
        waitingSingleShotGuards.add(new StateHelper$IsModeGuardRunnable(0, 1));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable(waitingSingleShotGuards));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SettingsStates.SETTINGS_OPEN_KEY);
        FieldAttributes openSettingsRunnables = new FieldAttributes(21);
        openSettingsRunnables.add(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", PhotoStates.PHOTO_IDLE_KEY.toString(), 0));
        openSettingsRunnables.add(new CameraInit$SendInitTrigger(21));
        loadingCompleteTransition.doBefore(openSettingsRunnables.build());
        List openSettingsGuards = new ArrayList<>();
        openSettingsGuards.add(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA14) null));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable(openSettingsGuards));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(SingleShotStates.SS_CAPTURE_TIMER_KEY);

        FieldAttributes waitingSingleShotRunnablesIntent = new FieldAttributes(21);
        waitingSingleShotRunnablesIntent.add(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", ProPhotoStates.PRO_PHOTO_IDLE_KEY.toString(), 0));
        waitingSingleShotRunnablesIntent.add(new StoreStringBundleRunnable(
                FsmContext$BundleType.SINGLE_SHOT,
                "CAPTURE_TRIGGER",
                Trigger$TriggerType.VOICE_ASSISTANT, 1));
        waitingSingleShotRunnablesIntent.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA15) null));
        waitingSingleShotRunnablesIntent.add(new CameraInit$SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingSingleShotRunnablesIntent.build());
        List waitingSingleShotGuardsIntent = new ArrayList<>();
        waitingSingleShotGuardsIntent.add(new Main$CtaPermissionCheckRunnable(
                (PhotoMode$$ExternalSyntheticOutline0) null));
        waitingSingleShotGuardsIntent
                .add(new StateHelper$IsModeGuardRunnable(4, 1));
        loadingCompleteTransition.guard(new GuardedTransitionListRunnable
            (waitingSingleShotGuardsIntent));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY);
        loadingCompleteTransition.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA12) null));

        FieldAttributes waitingQuickRunnables = new FieldAttributes(21);
        waitingQuickRunnables.add(new StoreStringBundleRunnable(
                FsmContext$BundleType.HISTORY,
                "HISTORY_STATE",
                VideoStates.VIDEO_IDLE_KEY.toString(), 0));
        waitingQuickRunnables.add(new StoreStringBundleRunnable(
                FsmContext$BundleType.VIDEO,
                "CAPTURE_TRIGGER",
                Trigger$TriggerType.VOICE_ASSISTANT, 1));
        waitingQuickRunnables.add(new CameraInit$SendInitTrigger(21));
        loadingCompleteTransition.doBefore(waitingQuickRunnables.build());
        loadingUI.transition(loadingCompleteTransition.build());

        loadingCompleteTransition = CameraTransition.builder();
        loadingCompleteTransition.event(Trigger$Event.LOADING_COMPLETE);
        loadingCompleteTransition.to(PhotoStates.PHOTO_IDLE_KEY);
        loadingCompleteTransition.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA2) null));
        loadingUI.transition(loadingCompleteTransition.build());

        loadingUI.transitions(FirstUseStates.getTutorialTransitions(Trigger$Event.LOADING_COMPLETE,
                MODE_WAIT_LOADING_KEY));
        loadingUI.transitions(SecondUseStates
                .getTutorialTransitions(Trigger$Event.LOADING_COMPLETE, MODE_WAIT_LOADING_KEY));

        zabu thumbnailsCaptureStart = CameraTransition.builder();
        thumbnailsCaptureStart.event(Trigger$Event.LOADING_COMPLETE);
        thumbnailsCaptureStart.guard(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA9) null));
        thumbnailsCaptureStart.to(MODE_CHANGE_KEY);
        loadingUI.transition(thumbnailsCaptureStart.build());

        zabu videoResume = CameraTransition.builder();
        videoResume.event(Trigger$Event.LOADING_COMPLETE);
        List dvTutorialGuards = new ArrayList<>();
        dvTutorialGuards.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.MODE,
                "DV_POSTURE", true, false));
        dvTutorialGuards.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                SettingsManager.FIRST_TIME_USE_VIDEO_DV, true));
        videoResume.guard(new GuardedTransitionListRunnable(dvTutorialGuards));
        videoResume.to(VideoStates.VIDEO_DV_TUTORIAL_KEY);
        loadingUI.transition(videoResume.build());

        videoResume = CameraTransition.builder();
        videoResume.event(Trigger$Event.LOADING_COMPLETE);
        List dvTimerGuards = new ArrayList<>();
        dvTimerGuards.add(new BooleanBundleGuardRunnable(FsmContext$BundleType.MODE,
                "DV_POSTURE", true, false));
        dvTimerGuards.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                SettingsManager.FIRST_TIME_USE_VIDEO_DV, false));
        dvTimerGuards.add(new CameraModeSwitch$IsUseCaseGuardRunnable(
                SettingsManager.VIDEO_DV_AUTO_RECORD, true));
        videoResume.guard(new GuardedTransitionListRunnable(dvTimerGuards));
        videoResume.to(VideoStates.VIDEO_DV_TIMER_KEY);
        loadingUI.transition(videoResume.build());

        // The same mode list feeds the idle transitions of both the loading and the hide-UI
        // states.
        List modeValues = (List) SettingsManager.MODE_VALUES;
        loadingUI.transitions(
                StateHelper.getIdleTransitions(Trigger$Event.LOADING_COMPLETE, modeValues, null, null));

        zabu fullFrameUpdateLoading = CameraTransition.builder();
        fullFrameUpdateLoading.event(Trigger$Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateLoading.fireChangeEvent(false);
        fullFrameUpdateLoading.doBefore(new ZoomJumpRunnable(9));

        loadingUI.transition(fullFrameUpdateLoading.build());

        parent.addState(loadingUI.build());

        // show Ui
        CameraState$CameraStateBuilder showModeUi = CameraState.builder();
        showModeUi.state(MODE_SHOW_UI_KEY);
        showModeUi.parent(mode);

        zabu switchEditMenu = CameraTransition.builder();
        switchEditMenu.event(Trigger$Event.MODE_MENU_EDIT);
        switchEditMenu.to(MODE_MENU_EDIT);
        switchEditMenu.doBefore(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        showModeUi.transition(switchEditMenu.build());

        // Two MODE_MENU_EDIT transitions lead to different edit states, and neither has a guard.
        switchEditMenu = CameraTransition.builder();
        switchEditMenu.event(Trigger$Event.MODE_MENU_EDIT);
        switchEditMenu.to(MODE_SLIDER_EDIT);
        switchEditMenu.doBefore(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA19) null));
        showModeUi.transition(switchEditMenu.build());

        zabu showModeTorchUpdate = CameraTransition.builder();
        showModeTorchUpdate.event(Trigger$Event.TORCH_UPDATE);
        showModeTorchUpdate.fireChangeEvent(false);
        showModeTorchUpdate.guard(new Zoom$DragEnableGuardRunnable(14, false));
        showModeTorchUpdate.doBefore(new ZoomJumpRunnable(7));

        showModeUi.transition(showModeTorchUpdate.build());

        zabu showModeCancel = CameraTransition.builder();
        showModeCancel.event(Trigger$Event.INACTIVE_TIMEOUT);
        zabu toggleCamSwitch = PhotoMode$$ExternalSyntheticOutline0.m(showModeCancel,
                Main.INACTIVITY_KEY, showModeUi);
        toggleCamSwitch.event(Trigger$Event.CAMERA_SWITCH);
        toggleCamSwitch.to(MODE_CHANGE_KEY);
        toggleCamSwitch.guard(new SwitchGuardRunnable(true));

        FieldAttributes niceSwitchCameraRunnables = new FieldAttributes(21);
        niceSwitchCameraRunnables.add(new StartKPIRunnable(Constants$SwitchCase.MENU_SWITCH, 6));
        niceSwitchCameraRunnables.add(new StartKPIRunnable(UseCase.CAMERA_SWITCH, 7));
        niceSwitchCameraRunnables.add(new StartKPIRunnable(Trigger$DragDirection.DOWN, 8));
        toggleCamSwitch.doBefore(niceSwitchCameraRunnables.build());

        showModeUi.transition(toggleCamSwitch.build());

        // The opposite SwitchGuard: it records the show-UI key as history, and the cannot-switch
        // state returns there by auto-advance.
        zabu toggleCamOptOut = CameraTransition.builder();
        toggleCamOptOut.event(Trigger$Event.CAMERA_SWITCH);
        toggleCamOptOut.to(MODE_CANNOT_SWITCH_KEY);
        toggleCamOptOut.guard(new SwitchGuardRunnable(false));

        toggleCamOptOut.doBefore(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", MODE_SHOW_UI_KEY.toString(), 0));

        showModeUi.transition(toggleCamOptOut.build());

        zabu onlyEditMenu = CameraTransition.builder();
        onlyEditMenu.event(Trigger$Event.SETTINGS_LIST_OPENED);
        onlyEditMenu.to(SettingsStates.SETTINGS_OPEN_KEY);

        FieldAttributes openSettingsMenuRunnables = new FieldAttributes(21);
        openSettingsMenuRunnables.add(new StoreStringBundleRunnable(FsmContext$BundleType.HISTORY,
                "HISTORY_STATE", MODE_SHOW_UI_KEY.toString(), 0));
        openSettingsMenuRunnables.add(new StoreFocusRunnable(FsmContext$BundleType.SETTINGS, 2));
        onlyEditMenu.doBefore(openSettingsMenuRunnables.build());

        showModeUi.transition(onlyEditMenu.build());

        zabu hideShowUi = CameraTransition.builder();
        hideShowUi.event(Trigger$Event.BACK_KEY);
        List backKeyReturnGuards = PhotoMode$$ExternalSyntheticOutline0.m(hideShowUi, MODE_CHANGE_KEY);
        backKeyReturnGuards.add(new RoiStates$IsTouchExpComUp(false));
        backKeyReturnGuards.add(new Main$CtaPermissionCheckRunnable(
                (Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA17) null));
        hideShowUi.guard(new GuardedTransitionListRunnable(backKeyReturnGuards));

        FieldAttributes backKeyReturnRunnables = new FieldAttributes(21);
        backKeyReturnRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA9) null));
        backKeyReturnRunnables.add(new StartKPIRunnable(Trigger$DragDirection.RIGHT, 8));
        backKeyReturnRunnables.add(new StartKPIRunnable(UseCase.MODE_SWITCH, 7));
        backKeyReturnRunnables.add(new StartKPIRunnable(Constants$SwitchCase.MENU_SWITCH, 6));
        hideShowUi.doBefore(backKeyReturnRunnables.build());
        showModeUi.transition(hideShowUi.build());

        zabu hideShowUiBackground = CameraTransition.builder();
        hideShowUiBackground.event(Trigger$Event.BACK_KEY);
        hideShowUiBackground.to(MODE_HIDE_UI_KEY);
        FieldAttributes backKeyHideRunnables = new FieldAttributes(21);
        backKeyHideRunnables.add(new StartKPIRunnable(Trigger$DragDirection.RIGHT, 8));
        backKeyHideRunnables.add(new StartKPIRunnable(Constants$SwitchCase.HIDE_MENU_CASE, 6));

        hideShowUiBackground.doBefore(backKeyHideRunnables.build());
        showModeUi.transition(hideShowUiBackground.build());

        showModeUi.transition(getMonoSwitchEntryTransitions());
        showModeUi.transitions(getSwitchEntryTransitions());

        zabu hardKeyHide = CameraTransition.builder();
        hardKeyHide.event(Trigger$Event.HIDE_MODE_UI);
        hardKeyHide.to(MODE_HIDE_UI_KEY);

        FieldAttributes hardKeyHideRunnables = new FieldAttributes(21);
        hardKeyHideRunnables.add(new StartKPIRunnable(8));
        hardKeyHideRunnables.add(new StartKPIRunnable(Constants$SwitchCase.HIDE_MENU_CASE, 6));

        hardKeyHide.doBefore(hardKeyHideRunnables.build());
        showModeUi.transition(hardKeyHide.build());

        zabu onlineHelp = CameraTransition.builder();
        onlineHelp.event(Trigger$Event.ONLINE_HELP_OPEN);
        onlineHelp.to(OnlineHelpStates.ONLINE_HELP_OPEN_KEY);
        onlineHelp.doBefore(new StoreStringBundleRunnable(FsmContext$BundleType.SESSION,
                "ONLINE_HELP_FROM_TYPE",
                "ONLINE_HELP_FROM_MODE", 0));
        showModeUi.transition(onlineHelp.build());

        zabu fullFrameUpdateShow = CameraTransition.builder();
        fullFrameUpdateShow.event(Trigger$Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateShow.fireChangeEvent(false);
        fullFrameUpdateShow.doBefore(new ZoomJumpRunnable(9));

        showModeUi.transition(fullFrameUpdateShow.build());

        zabu helpComplete = CameraTransition.builder();
        helpComplete.event(Trigger$Event.HELP_COMPLETE);
        helpComplete.to(MODE_HIDE_UI_KEY);

        FieldAttributes helpCompleteRunnables = new FieldAttributes(21);
        helpCompleteRunnables.add(new StartKPIRunnable(Trigger$DragDirection.RIGHT, 8));
        helpCompleteRunnables.add(new StartKPIRunnable(Constants$SwitchCase.HIDE_MENU_CASE, 6));
        helpComplete.doBefore(helpCompleteRunnables.build());
        showModeUi.transition(helpComplete.build());

        parent.addState(showModeUi.build());

        // Menu edit
        CameraState$CameraStateBuilder editMenu = CameraState.builder();
        editMenu.state(MODE_MENU_EDIT);
        editMenu.parent(mode);

        zabu switchModeMenu = CameraTransition.builder();
        switchModeMenu.event(Trigger$Event.MODE_MENU_EDIT_FINISH);
        switchModeMenu.to(MODE_SHOW_UI_KEY);
        FieldAttributes switchModeMenuRunnables = new FieldAttributes(21);
        switchModeMenuRunnables.add(new StartKPIRunnable(Constants$SwitchCase.MENU_SWITCH, 6));
        switchModeMenuRunnables.add(new StartKPIRunnable(Trigger$DragDirection.UP, 8));
        switchModeMenuRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA7) null));
        switchModeMenu.doBefore(switchModeMenuRunnables.build());

        editMenu.transition(switchModeMenu.build());

        zabu backEditMenu = CameraTransition.builder();
        backEditMenu.event(Trigger$Event.BACK_KEY);
        backEditMenu.to(MODE_SHOW_UI_KEY);

        FieldAttributes backKeyMenuRunnables = new FieldAttributes(21);
        backKeyMenuRunnables.add(new StartKPIRunnable(Constants$SwitchCase.MENU_SWITCH, 6));
        backKeyMenuRunnables.add(new StartKPIRunnable(Trigger$DragDirection.UP, 8));
        backKeyMenuRunnables.add(new CameraInit$SendInitTrigger(
                (CameraInit$SendInitTrigger$$ExternalSynthetic$IA7) null));
        backEditMenu.doBefore(backKeyMenuRunnables.build());
        editMenu.transition(backEditMenu.build());

        zabu onlineHelpMenu = CameraTransition.builder();

        onlineHelpMenu.event(Trigger$Event.ONLINE_HELP_OPEN);
        onlineHelpMenu.to(OnlineHelpStates.ONLINE_HELP_OPEN_KEY);
        onlineHelpMenu.doBefore(new StoreStringBundleRunnable(FsmContext$BundleType.SESSION,
                "ONLINE_HELP_FROM_TYPE",
                "ONLINE_HELP_FROM_MODE_EDIT", 0));
        editMenu.transition(onlineHelpMenu.build());

        parent.addState(editMenu.build());

        // slider edit
        CameraState$CameraStateBuilder sliderEdit = CameraState.builder();
        sliderEdit.state(MODE_SLIDER_EDIT);
        sliderEdit.parent(mode);

        zabu doubleTapSliderFinish = CameraTransition.builder();
        doubleTapSliderFinish.event(Trigger$Event.MODE_SLIDER_EDIT_FINISH);
        doubleTapSliderFinish.to(HistoryState.HISTORY_KEY);
        sliderEdit.transition(doubleTapSliderFinish.build());

        // Uses a fresh list from getSwitchEntryTransitions, separate from the one used by the
        // show-UI state.
        sliderEdit.transitions(getSwitchEntryTransitions());

        parent.addState(sliderEdit.build());

        // hide ui
        CameraState$CameraStateBuilder hideUiBuilder = CameraState.builder();
        hideUiBuilder.state(MODE_HIDE_UI_KEY);
        hideUiBuilder.parent(mode);

        zabu hideTorch = CameraTransition.builder();
        hideTorch.event(Trigger$Event.TORCH_UPDATE);
        hideTorch.fireChangeEvent(false);
        hideTorch.guard(new Zoom$DragEnableGuardRunnable(14, false));
        hideTorch.doBefore(new ZoomJumpRunnable(7));
        hideUiBuilder.transition(hideTorch.build());

        hideUiBuilder.transitions(FirstUseStates.getTutorialTransitions(
                Trigger$Event.HIDE_MODE_UI_FINISHED, MODE_HIDE_UI_KEY));

        hideUiBuilder.transitions(SecondUseStates
                .getTutorialTransitions(Trigger$Event.HIDE_MODE_UI_FINISHED, MODE_HIDE_UI_KEY));

        hideUiBuilder.transitions(
                StateHelper.getIdleTransitions(Trigger$Event.HIDE_MODE_UI_FINISHED, modeValues, null,
                        null));

        zabu fullFrameUpdateHide = CameraTransition.builder();
        fullFrameUpdateHide.event(Trigger$Event.MCF_FULL_FRAME_CONFIG_UPDATE);
        fullFrameUpdateHide.fireChangeEvent(false);
        fullFrameUpdateHide.doBefore(new ZoomJumpRunnable(9));

        hideUiBuilder.transition(fullFrameUpdateHide.build());

        parent.addState(hideUiBuilder.build());

        // Cannot switch
        CameraState$CameraStateBuilder cantSwitchBuilder = CameraState.builder();
        cantSwitchBuilder.state(MODE_CANNOT_SWITCH_KEY);
        cantSwitchBuilder.parent(mode);
        // Leaves at once through AUTO_ADVANCE to the history state recorded before entry.
        cantSwitchBuilder.autoTransition();

        zabu modeCannotSwitchSwipe = CameraTransition.builder();
        modeCannotSwitchSwipe.event(Trigger$Event.AUTO_ADVANCE);
        modeCannotSwitchSwipe.to(HistoryState.HISTORY_KEY);
        cantSwitchBuilder.transition(modeCannotSwitchSwipe.build());

        parent.addState(cantSwitchBuilder.build());

        // Scene Update
        CameraState$CameraStateBuilder stateBuilder_sceneUpdate = CameraState.builder();
        stateBuilder_sceneUpdate.state(MODE_SCENE_UPDATE_KEY);
        stateBuilder_sceneUpdate.parent(mode);

        // Both scene-update paths rejoin teardown at close capture session. Their guards pick the
        // vendor-tag or the third-party handler.
        zabu sceneUpdateTransitionVendorTag = CameraTransition.builder();
        sceneUpdateTransitionVendorTag.event(Trigger$Event.AUTO_ADVANCE);
        sceneUpdateTransitionVendorTag.to(MODE_CLOSE_CAPTURE_SESSION_KEY);
        sceneUpdateTransitionVendorTag.guard(new SceneDetectionStates$VendorTagSceneGuardRunnable());
        sceneUpdateTransitionVendorTag.doBefore(new SceneDetectionStates$VendorTagModeChangeRunnable());
        stateBuilder_sceneUpdate.transition(sceneUpdateTransitionVendorTag.build());

        zabu sceneUpdateTransitionThirdParty = CameraTransition.builder();
        sceneUpdateTransitionThirdParty.event(Trigger$Event.AUTO_ADVANCE);
        sceneUpdateTransitionThirdParty.to(MODE_CLOSE_CAPTURE_SESSION_KEY);
        sceneUpdateTransitionThirdParty.guard(new SceneDetectionStates$ThirdPartySceneGuardRunnable());
        sceneUpdateTransitionThirdParty.doBefore(
                new SceneDetectionStates$ThirdPartyLibrarySceneUpdateRunnable());
        stateBuilder_sceneUpdate.transition(sceneUpdateTransitionThirdParty.build());

        parent.addState(stateBuilder_sceneUpdate.build());
    }

    /**
     * Changes are delayed under the MODE key.
     */
    @Override
    public final StateKey$Key getDelayKey() {
        return StateKey$Key.MODE;
    }
}
