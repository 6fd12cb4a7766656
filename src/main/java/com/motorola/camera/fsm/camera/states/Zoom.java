package com.motorola.camera.fsm.camera.states;

import com.google.android.gms.common.api.internal.zabu;
import com.google.gson.FieldAttributes;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraState$1;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.Constants$SwitchCase;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.StateKey$Key;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.Trigger$TriggerType;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomSetRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomSmoothJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.EventBundleGuardRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Sets up the zoom state family: a parent ZOOM state with SET, EXIT, JUMP and SMOOTH_JUMP child
 * states, plus the transitions other states use to enter it.
 */
public final class Zoom implements iCameraState {
    public static final StateKey ZOOM_KEY;
    public static final StateKey ZOOM_SET_KEY;
    public static final StateKey ZOOM_EXIT_KEY;
    public static final StateKey ZOOM_JUMP_KEY;
    public static final StateKey ZOOM_SMOOTH_JUMP_KEY;

    static {
        // All five keys share ZOOM as their first part, so the child keys sit under the zoom key.
        StateKey$Key zoomKey = StateKey$Key.ZOOM;
        ZOOM_KEY = new StateKey(zoomKey);
        ZOOM_SET_KEY = new StateKey(zoomKey, StateKey$Key.SET);
        ZOOM_EXIT_KEY = new StateKey(zoomKey, StateKey$Key.EXIT);
        ZOOM_JUMP_KEY = new StateKey(zoomKey, StateKey$Key.JUMP);
        ZOOM_SMOOTH_JUMP_KEY = new StateKey(zoomKey, StateKey$Key.SMOOTH_JUMP);
    }

    /**
     * Builds the transitions another state adds to enter zoom. Every entry path first stores
     * returnKey as HISTORY_STATE in the history bundle, so the state zoom was entered from is
     * recorded before any zoom work runs.
     */
    public static ArrayList getEntryTransitions(StateKey returnKey) {
        ArrayList list = new ArrayList<>();
        zabu dragBuilder = new zabu();
        dragBuilder.zab = Trigger$Event.ZOOM_DRAG;
        dragBuilder.zac = ZOOM_SET_KEY;
        dragBuilder.zaa = new SingleShotStates$ClosedGuardRunnable(24);
        FieldAttributes dragRunnables = new FieldAttributes(21);
        FsmContext$BundleType historyType = FsmContext$BundleType.HISTORY;
        dragRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        FsmContext$BundleType zoomType = FsmContext$BundleType.ZOOM;
        dragRunnables.add(new StoreFocusRunnable(zoomType, 2));
        // Only the drag and scale entries run this. It records START_ZOOM, so the two jump entries
        // below never set that flag.
        dragRunnables.add(new Zoom$SetZoomStartRunnable(0));
        dragBuilder.zad = dragRunnables.build();
        // The drag and scale entries run the same three actions. Keep them in step when editing
        // either one.
        zabu scaleBuilder = PhotoMode$$ExternalSyntheticOutline0.m(dragBuilder, list);
        scaleBuilder.zab = Trigger$Event.SCALE;
        scaleBuilder.zac = ZOOM_SET_KEY;
        scaleBuilder.zaa = new SingleShotStates$ClosedGuardRunnable(24);
        FieldAttributes scaleRunnables = new FieldAttributes(21);
        scaleRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        scaleRunnables.add(new StoreFocusRunnable(zoomType, 2));
        scaleRunnables.add(new Zoom$SetZoomStartRunnable(0));
        scaleBuilder.zad = scaleRunnables.build();
        zabu smoothJumpBuilder = PhotoMode$$ExternalSyntheticOutline0.m(scaleBuilder, list);
        // Both ZOOM_JUMP entries are told apart only by SMOOTH_ZOOM_JUMP in the trigger bundle
        // (guard case 8). True goes to SMOOTH_JUMP, and false or absent goes to JUMP. The trigger
        // must carry a Bundle, because the guard casts it and reads from it without a null check.
        Trigger$Event zoomJumpEvent = Trigger$Event.ZOOM_JUMP;
        smoothJumpBuilder.zab = zoomJumpEvent;
        smoothJumpBuilder.zac = ZOOM_SMOOTH_JUMP_KEY;
        smoothJumpBuilder.zaa = new Zoom$DragEnableGuardRunnable(8, true);
        FieldAttributes smoothJumpRunnables = new FieldAttributes(21);
        smoothJumpRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        smoothJumpRunnables.add(new StoreFocusRunnable(zoomType, 2));
        smoothJumpBuilder.zad = smoothJumpRunnables.build();
        zabu jumpBuilder = PhotoMode$$ExternalSyntheticOutline0.m(smoothJumpBuilder, list);
        jumpBuilder.zab = zoomJumpEvent;
        jumpBuilder.zac = ZOOM_JUMP_KEY;
        jumpBuilder.zaa = new Zoom$DragEnableGuardRunnable(8, false);
        FieldAttributes jumpRunnables = new FieldAttributes(21);
        jumpRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        jumpRunnables.add(new StoreFocusRunnable(zoomType, 2));
        jumpBuilder.zad = jumpRunnables.build();
        list.add(new CameraTransition(jumpBuilder));
        return list;
    }

    @Override
    public final void configure(ChangeEvent ce) {
        CameraState$1 zoomStateBuilder = new CameraState$1();
        zoomStateBuilder.mStateKey = ZOOM_KEY;
        FsmContext$BundleType zoomType = FsmContext$BundleType.ZOOM;
        // Leaving the zoom family clears the zoom bundle, so values such as START_ZOOM and
        // ZOOM_EXIT do not carry over into the next zoom session.
        zoomStateBuilder.mExitCode = new ClearBundleRunnable(zoomType);
        zabu errorBuilder = new zabu();
        errorBuilder.zab = Trigger$Event.ERROR;
        errorBuilder.zac = ErrorState.ERROR_KEY;
        errorBuilder.zad = new SceneLockRunnable(20);
        CameraTransition errorTransition = new CameraTransition(errorBuilder);
        LinkedHashSet transitions = zoomStateBuilder.mTransitions;
        // CLOSE_APP goes to the video stop path only while HISTORY_STATE names the video capturing
        // or paused state (guard case 18). It then sets CLOSE_ON_STOP. This is added before the
        // generic close-app transition, and the LinkedHashSet keeps that order.
        zabu closeVideoBuilder = PhotoMode$$ExternalSyntheticOutline0.m(transitions, errorTransition);
        closeVideoBuilder.zab = Trigger$Event.CLOSE_APP;
        closeVideoBuilder.zac = VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY;
        closeVideoBuilder.zaa = new Zoom$DragEnableGuardRunnable(18, true);
        FsmContext$BundleType videoType = FsmContext$BundleType.VIDEO;
        closeVideoBuilder.zad = new StoreBooleanBundleRunnable(videoType, "CLOSE_ON_STOP", true);
        transitions.add(new CameraTransition(closeVideoBuilder));
        transitions.add(StateHelper.getCloseAppTransition());
        zabu dragExitBuilder = new zabu();
        Trigger$Event dragEvent = Trigger$Event.ZOOM_DRAG;
        dragExitBuilder.zab = dragEvent;
        StateKey exitKey = ZOOM_EXIT_KEY;
        dragExitBuilder.zac = exitKey;
        // With this guard (case 0, false), a drag or scale whose ENABLE is false or missing sends
        // zoom to EXIT. The SET child handles ENABLE true.
        dragExitBuilder.zaa = new Zoom$DragEnableGuardRunnable(false);
        zabu scaleExitBuilder = PhotoMode$$ExternalSyntheticOutline0.m(dragExitBuilder, transitions);
        Trigger$Event scaleEvent = Trigger$Event.SCALE;
        scaleExitBuilder.zab = scaleEvent;
        scaleExitBuilder.zac = exitKey;
        scaleExitBuilder.zaa = new Zoom$DragEnableGuardRunnable(false);
        zabu frameConfigBuilder = PhotoMode$$ExternalSyntheticOutline0.m(scaleExitBuilder, transitions);
        // This transition names no target state; it only runs ZoomJumpRunnable(9).
        frameConfigBuilder.zab = Trigger$Event.MCF_FULL_FRAME_CONFIG_UPDATE;
        frameConfigBuilder.zaf = false;
        frameConfigBuilder.zad = new ZoomJumpRunnable(9);
        zabu shutterBuilder = PhotoMode$$ExternalSyntheticOutline0.m(frameConfigBuilder, transitions);
        Trigger$Event shutterEvent = Trigger$Event.SHUTTER_BUTTON_CLICKED;
        shutterBuilder.zab = shutterEvent;
        List shutterGuards = new ArrayList<>();
        // Guard case 7 with true passes only when FeaturesUtil.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA
        // is false. It is listed together with the CAPTURE_TRIGGER key/shutter check.
        shutterGuards.add(new Zoom$DragEnableGuardRunnable(7, true));
        Trigger$TriggerType keyTrigger = Trigger$TriggerType.KEY;
        Trigger$TriggerType shutterTrigger = Trigger$TriggerType.SHUTTER_BTN;
        shutterGuards.add(new EventBundleGuardRunnable(keyTrigger, shutterTrigger, "CAPTURE_TRIGGER"));
        shutterBuilder.zaa = new GuardedTransitionListRunnable(shutterGuards);
        FieldAttributes shutterRunnables = new FieldAttributes(21);
        FsmContext$BundleType sessionType = FsmContext$BundleType.SESSION;
        // Records which event started the capture in the session bundle, before focus is stored.
        shutterRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", shutterEvent, 1));
        shutterRunnables.add(new StoreFocusRunnable(sessionType, 2));
        shutterBuilder.zad = shutterRunnables.build();
        zabu videoCaptureBuilder = PhotoMode$$ExternalSyntheticOutline0.m(shutterBuilder, transitions);
        Trigger$Event videoCaptureEvent = Trigger$Event.VIDEO_CAPTURE;
        videoCaptureBuilder.zab = videoCaptureEvent;
        List videoCaptureGuards = new ArrayList<>();
        videoCaptureGuards.add(new Zoom$DragEnableGuardRunnable(7, true));
        videoCaptureGuards.add(new EventBundleGuardRunnable(keyTrigger, shutterTrigger, "CAPTURE_TRIGGER"));
        videoCaptureBuilder.zaa = new GuardedTransitionListRunnable(videoCaptureGuards);
        FieldAttributes videoCaptureRunnables = new FieldAttributes(21);
        videoCaptureRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", videoCaptureEvent, 1));
        videoCaptureRunnables.add(new StoreFocusRunnable(sessionType, 2));
        videoCaptureBuilder.zad = videoCaptureRunnables.build();
        zabu historySwitchBuilder = PhotoMode$$ExternalSyntheticOutline0.m(videoCaptureBuilder, transitions);
        Trigger$Event sameFacingEvent = Trigger$Event.SAME_FACING_SWITCH;
        historySwitchBuilder.zab = sameFacingEvent;
        StateKey historyKey = HistoryState.HISTORY_KEY;
        historySwitchBuilder.zac = historyKey;
        List historySwitchGuards = new ArrayList<>();
        // A same-facing switch returns to history only if it passes the VIDEO_RECORDING check, the
        // closed-state check and IS_HIGH_RES_AUTO_SWITCH false or missing (case 16). The
        // mode-change transition after it needs only the case 16 check.
        historySwitchGuards.add(new BooleanBundleGuardRunnable(videoType, "VIDEO_RECORDING", true, false));
        historySwitchGuards.add(new SingleShotStates$ClosedGuardRunnable(8));
        historySwitchGuards.add(new Zoom$DragEnableGuardRunnable(16, false));
        historySwitchBuilder.zaa = new GuardedTransitionListRunnable(historySwitchGuards);
        FieldAttributes historySwitchRunnables = new FieldAttributes(21);
        historySwitchRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", sameFacingEvent, 1));
        historySwitchBuilder.zad = historySwitchRunnables.build();
        zabu modeSwitchBuilder = PhotoMode$$ExternalSyntheticOutline0.m(historySwitchBuilder, transitions);
        modeSwitchBuilder.zab = sameFacingEvent;
        modeSwitchBuilder.zac = CameraModeSwitch.MODE_CHANGE_KEY;
        modeSwitchBuilder.zaa = new Zoom$DragEnableGuardRunnable(16, false);
        FieldAttributes modeSwitchRunnables = new FieldAttributes(21);
        // Starts the switch KPI records before the mode change state runs.
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        modeSwitchRunnables.add(new StartKPIRunnable(Constants$SwitchCase.NONE_SWITCH, 6));
        modeSwitchBuilder.zad = modeSwitchRunnables.build();
        transitions.add(new CameraTransition(modeSwitchBuilder));
        CameraState zoomState = zoomStateBuilder.build();
        ce.addState(zoomState);
        // SET always runs ZoomSetRunnable on entry. A drag or scale with ENABLE true stays here,
        // stores focus again and runs ZoomSetRunnable again.
        CameraState$1 setStateBuilder = new CameraState$1();
        setStateBuilder.mStateKey = ZOOM_SET_KEY;
        setStateBuilder.mParent = zoomState;
        setStateBuilder.mAlwaysRunCode = new ZoomSetRunnable();
        zabu panelUpdateBuilder = new zabu();
        Trigger$Event panelUpdateEvent = Trigger$Event.CONTROL_PANEL_UPDATE;
        panelUpdateBuilder.zab = panelUpdateEvent;
        FieldAttributes panelUpdateRunnables = new FieldAttributes(21);
        panelUpdateRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", panelUpdateEvent, 1));
        panelUpdateRunnables.add(new StoreFocusRunnable(sessionType, 2));
        panelUpdateBuilder.zad = panelUpdateRunnables.build();
        CameraTransition panelUpdateTransition = new CameraTransition(panelUpdateBuilder);
        LinkedHashSet setTransitions = setStateBuilder.mTransitions;
        // A control panel update inside SET only records the event and focus; it names no target
        // state.
        zabu dragBuilder = PhotoMode$$ExternalSyntheticOutline0.m(setTransitions, panelUpdateTransition);
        dragBuilder.zab = dragEvent;
        dragBuilder.zaa = new Zoom$DragEnableGuardRunnable(true);
        dragBuilder.zad = new StoreFocusRunnable(zoomType, 2);
        dragBuilder.zae = new ZoomSetRunnable();
        zabu scaleBuilder = PhotoMode$$ExternalSyntheticOutline0.m(dragBuilder, setTransitions);
        scaleBuilder.zab = scaleEvent;
        scaleBuilder.zaa = new Zoom$DragEnableGuardRunnable(true);
        scaleBuilder.zad = new StoreFocusRunnable(zoomType, 2);
        scaleBuilder.zae = new ZoomSetRunnable();
        CameraState$1 exitStateBuilder = PhotoMode$$ExternalSyntheticOutline0.m(scaleBuilder, setTransitions,
                setStateBuilder, ce);
        exitStateBuilder.mStateKey = exitKey;
        exitStateBuilder.mParent = zoomState;
        // EXIT is an auto-transition state. It offers three AUTO_ADVANCE transitions to history,
        // all restarting the repeating request.
        exitStateBuilder.mAutoTransitionState = true;
        zabu advanceBuilder = new zabu();
        Trigger$Event advanceEvent = Trigger$Event.AUTO_ADVANCE;
        advanceBuilder.zab = advanceEvent;
        advanceBuilder.zac = historyKey;
        advanceBuilder.zad = new SetRepeatingRequestRunnable();
        // The first AUTO_ADVANCE is guarded by SingleShotStates$ClosedGuardRunnable(19).
        advanceBuilder.zaa = new SingleShotStates$ClosedGuardRunnable(19);
        CameraTransition advanceTransition = new CameraTransition(advanceBuilder);
        LinkedHashSet exitTransitions = exitStateBuilder.mTransitions;
        zabu advanceExitBuilder = PhotoMode$$ExternalSyntheticOutline0.m(exitTransitions, advanceTransition);
        advanceExitBuilder.zab = advanceEvent;
        advanceExitBuilder.zac = historyKey;
        FieldAttributes advanceExitRunnables = new FieldAttributes(21);
        advanceExitRunnables.add(new StoreBooleanBundleRunnable(zoomType, "ZOOM_EXIT", true));
        advanceExitRunnables.add(new SetRepeatingRequestRunnable());
        advanceExitBuilder.zad = advanceExitRunnables.build();
        // Guard case 24 passes only in timelapse mode with VIDEO_RECORDING true in the zoom
        // bundle. Only then is ZOOM_EXIT stored as true.
        advanceExitBuilder.zaa = new Zoom$DragEnableGuardRunnable(24, true);
        // This AUTO_ADVANCE has no guard and no action, so it catches whatever the two above did
        // not. It is added after them.
        zabu advanceDefaultBuilder = PhotoMode$$ExternalSyntheticOutline0.m(advanceExitBuilder, exitTransitions);
        advanceDefaultBuilder.zab = advanceEvent;
        advanceDefaultBuilder.zac = historyKey;
        CameraState$1 jumpStateBuilder = PhotoMode$$ExternalSyntheticOutline0.m(advanceDefaultBuilder,
                exitTransitions, exitStateBuilder, ce);
        jumpStateBuilder.mStateKey = ZOOM_JUMP_KEY;
        jumpStateBuilder.mParent = zoomState;
        // JUMP runs ZoomJumpRunnable(0) on entry, then auto-advances straight to history.
        jumpStateBuilder.mAlwaysRunCode = new ZoomJumpRunnable(0);
        jumpStateBuilder.mAutoTransitionState = true;
        zabu jumpAdvanceBuilder = new zabu();
        jumpAdvanceBuilder.zab = advanceEvent;
        jumpAdvanceBuilder.zac = historyKey;
        CameraTransition jumpAdvanceTransition = new CameraTransition(jumpAdvanceBuilder);
        jumpStateBuilder.mTransitions.add(jumpAdvanceTransition);
        ce.addState(jumpStateBuilder.build());
        CameraState$1 smoothJumpStateBuilder = new CameraState$1();
        smoothJumpStateBuilder.mStateKey = ZOOM_SMOOTH_JUMP_KEY;
        smoothJumpStateBuilder.mParent = zoomState;
        smoothJumpStateBuilder.mAlwaysRunCode = new ZoomSmoothJumpRunnable();
        zabu smoothExitBuilder = new zabu();
        // SMOOTH_JUMP does not auto-advance. It stays until a ZOOM_EXIT event returns it to
        // history.
        smoothExitBuilder.zab = Trigger$Event.ZOOM_EXIT;
        smoothExitBuilder.zac = historyKey;
        CameraTransition smoothExitTransition = new CameraTransition(smoothExitBuilder);
        smoothJumpStateBuilder.mTransitions.add(smoothExitTransition);
        ce.addState(smoothJumpStateBuilder.build());
    }

    @Override
    public final StateKey$Key getDelayKey() {
        // Zoom reports ZOOM as its delay key.
        return StateKey$Key.ZOOM;
    }
}
