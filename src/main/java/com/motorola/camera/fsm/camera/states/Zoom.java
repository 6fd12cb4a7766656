/*
 * Builds the zoom part of the camera state machine: a ZOOM parent state with four child states
 * (set, exit, jump, smooth jump), plus the entry transitions that other states add to reach them.
 * getEntryTransitions supplies the way in, configure registers the states and their exits with the
 * ChangeEvent, and the transitions exit to HistoryState.HISTORY_KEY or to the video and
 * mode-change states. DragEnableGuardRunnable and SetZoomStartRunnable are multi-purpose classes:
 * an int id stored at construction picks which check or action a single canTransition or run call
 * performs. The ZOOM, SESSION, HISTORY, VIDEO and other FsmContext bundles carry state between
 * guards, runnables and later states.
 */
package com.motorola.camera.fsm.camera.states;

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
import android.os.BaseBundle;
import android.os.Bundle;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import java.util.Objects;
import android.graphics.PointF;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.QuickLaunch;
import com.motorola.camera.Util;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.DnDHandler;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.limitfunctionality.ThermalHandler;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.reflect.android.app.MediaCodecNative;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Holds no instance fields, so configure and getDelayKey act only on the ChangeEvent passed in and
 * on the static keys.
 */
public final class Zoom implements iCameraState {
    /**
     * Parent key; the four keys below share its ZOOM primary key, and each child state configure
     * builds names the state built from this key as its parent.
     */
    public static final StateKey ZOOM_KEY;
    public static final StateKey ZOOM_SET_KEY;
    public static final StateKey ZOOM_EXIT_KEY;
    public static final StateKey ZOOM_JUMP_KEY;
    public static final StateKey ZOOM_SMOOTH_JUMP_KEY;

    static {
        // All five keys are built once at class load, so every caller compares against the same
        // StateKey instances.
        StateKey.Key zoomKey = StateKey.Key.ZOOM;
        ZOOM_KEY = new StateKey(zoomKey);
        ZOOM_SET_KEY = new StateKey(zoomKey, StateKey.Key.SET);
        ZOOM_EXIT_KEY = new StateKey(zoomKey, StateKey.Key.EXIT);
        ZOOM_JUMP_KEY = new StateKey(zoomKey, StateKey.Key.JUMP);
        ZOOM_SMOOTH_JUMP_KEY = new StateKey(zoomKey, StateKey.Key.SMOOTH_JUMP);
    }

    /**
     * Returns four transitions for the caller's state to use as its way into zoom: ZOOM_DRAG and
     * SCALE both go to ZOOM_SET_KEY, and ZOOM_JUMP goes to ZOOM_SMOOTH_JUMP_KEY or ZOOM_JUMP_KEY
     * depending on the event bundle. returnKey is the state to come back to later, and each
     * transition records it as the history entry. The list keeps the order in which the
     * transitions are added.
     */
    public static ArrayList getEntryTransitions(StateKey returnKey) {
        ArrayList list = new ArrayList<>();
        // Each builder is filled in and then handed to addTransitionToList, which adds the
        // finished transition to the list and returns the builder for the next one.
        CameraTransitionBuilder dragBuilder = new CameraTransitionBuilder();
        dragBuilder.mEvent = Trigger.Event.ZOOM_DRAG;
        dragBuilder.mEndState = ZOOM_SET_KEY;
        dragBuilder.mGuard = new SingleShotStates.ClosedGuardRunnable(24);
        CameraListRunnableBuilder dragRunnables = new CameraListRunnableBuilder();
        FsmContext.BundleType historyType = FsmContext.BundleType.HISTORY;
        // Saves the calling state's key as HISTORY_STATE in the HISTORY bundle; the exits end in
        // HistoryState.HISTORY_KEY, and guard id 18 reads this same entry.
        dragRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        FsmContext.BundleType zoomType = FsmContext.BundleType.ZOOM;
        dragRunnables.add(new StoreFocusRunnable(zoomType, 2));
        // Id 0 writes START_ZOOM into the ZOOM bundle before the set state runs its
        // ZoomSetRunnable.
        dragRunnables.add(new Zoom.SetZoomStartRunnable(0));
        dragBuilder.mDoBefore = dragRunnables.build();
        CameraTransitionBuilder scaleBuilder = TransitionHelpersKt.addTransitionToList(dragBuilder, list);
        scaleBuilder.mEvent = Trigger.Event.SCALE;
        scaleBuilder.mEndState = ZOOM_SET_KEY;
        scaleBuilder.mGuard = new SingleShotStates.ClosedGuardRunnable(24);
        CameraListRunnableBuilder scaleRunnables = new CameraListRunnableBuilder();
        scaleRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        scaleRunnables.add(new StoreFocusRunnable(zoomType, 2));
        // Same before-steps as the drag transition, so a pinch and a drag start zoom with the same
        // bundle contents.
        scaleRunnables.add(new Zoom.SetZoomStartRunnable(0));
        scaleBuilder.mDoBefore = scaleRunnables.build();
        CameraTransitionBuilder smoothJumpBuilder = TransitionHelpersKt.addTransitionToList(scaleBuilder, list);
        // One event feeds two transitions; guard id 8 with opposite flags splits them on
        // SMOOTH_ZOOM_JUMP. Example: a bundle with SMOOTH_ZOOM_JUMP true passes the true guard
        // only, while one without the key reads false and passes only the false guard.
        Trigger.Event zoomJumpEvent = Trigger.Event.ZOOM_JUMP;
        smoothJumpBuilder.mEvent = zoomJumpEvent;
        smoothJumpBuilder.mEndState = ZOOM_SMOOTH_JUMP_KEY;
        smoothJumpBuilder.mGuard = new Zoom.DragEnableGuardRunnable(8, true);
        CameraListRunnableBuilder smoothJumpRunnables = new CameraListRunnableBuilder();
        smoothJumpRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        smoothJumpRunnables.add(new StoreFocusRunnable(zoomType, 2));
        // Unlike drag and scale, the jump paths do not run SetZoomStartRunnable, so START_ZOOM is
        // not written here.
        smoothJumpBuilder.mDoBefore = smoothJumpRunnables.build();
        CameraTransitionBuilder jumpBuilder = TransitionHelpersKt.addTransitionToList(smoothJumpBuilder, list);
        jumpBuilder.mEvent = zoomJumpEvent;
        jumpBuilder.mEndState = ZOOM_JUMP_KEY;
        jumpBuilder.mGuard = new Zoom.DragEnableGuardRunnable(8, false);
        CameraListRunnableBuilder jumpRunnables = new CameraListRunnableBuilder();
        jumpRunnables.add(new StoreStringBundleRunnable(historyType, "HISTORY_STATE", returnKey.toString(), 0));
        jumpRunnables.add(new StoreFocusRunnable(zoomType, 2));
        jumpBuilder.mDoBefore = jumpRunnables.build();
        // The last builder is added by hand because no further builder is needed after it.
        list.add(new CameraTransition(jumpBuilder));
        return list;
    }

    /**
     * Registers the ZOOM parent first and then its children, since each child builder needs the
     * built parent state. The parent's transitions cover error, closing the app, leaving on drag
     * or scale, frame config updates, capture, and camera switching.
     */
    @Override
    public final void configure(ChangeEvent ce) {
        CameraStateBuilder zoomStateBuilder = new CameraStateBuilder();
        zoomStateBuilder.mStateKey = ZOOM_KEY;
        FsmContext.BundleType zoomType = FsmContext.BundleType.ZOOM;
        // Clears the ZOOM bundle when the parent state exits, so START_ZOOM, ZOOM_EXIT and stored
        // focus do not carry over into the next zoom session.
        zoomStateBuilder.mExitCode = new ClearBundleRunnable(zoomType);
        CameraTransitionBuilder errorBuilder = new CameraTransitionBuilder();
        errorBuilder.mEvent = Trigger.Event.ERROR;
        errorBuilder.mEndState = ErrorState.ERROR_KEY;
        // Errors are routed to ErrorState.ERROR_KEY after SceneLockRunnable(20) runs.
        errorBuilder.mDoBefore = new SceneLockRunnable(20);
        CameraTransition errorTransition = new CameraTransition(errorBuilder);
        LinkedHashSet transitions = zoomStateBuilder.mTransitions;
        CameraTransitionBuilder closeVideoBuilder = TransitionHelpersKt.addTransition(transitions, errorTransition);
        closeVideoBuilder.mEvent = Trigger.Event.CLOSE_APP;
        closeVideoBuilder.mEndState = VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY;
        // Guard id 18 passes only when HISTORY_STATE names the video capturing or paused state, so
        // closing during a recording first goes to the video configure-before-stop state with
        // CLOSE_ON_STOP set.
        closeVideoBuilder.mGuard = new Zoom.DragEnableGuardRunnable(18, true);
        FsmContext.BundleType videoType = FsmContext.BundleType.VIDEO;
        closeVideoBuilder.mDoBefore = new StoreBooleanBundleRunnable(videoType, "CLOSE_ON_STOP", true);
        transitions.add(new CameraTransition(closeVideoBuilder));
        // The LinkedHashSet keeps insertion order, so this generic close-app transition is stored
        // after the guarded video variant.
        transitions.add(StateHelper.getCloseAppTransition());
        CameraTransitionBuilder dragExitBuilder = new CameraTransitionBuilder();
        Trigger.Event dragEvent = Trigger.Event.ZOOM_DRAG;
        dragExitBuilder.mEvent = dragEvent;
        StateKey exitKey = ZOOM_EXIT_KEY;
        dragExitBuilder.mEndState = exitKey;
        // Guard id 0 with false: a drag whose bundle has ENABLE false (or lacks the key) moves to
        // the exit state.
        dragExitBuilder.mGuard = new Zoom.DragEnableGuardRunnable(false);
        CameraTransitionBuilder scaleExitBuilder = TransitionHelpersKt.addTransitionToSet(dragExitBuilder, transitions);
        Trigger.Event scaleEvent = Trigger.Event.SCALE;
        scaleExitBuilder.mEvent = scaleEvent;
        scaleExitBuilder.mEndState = exitKey;
        scaleExitBuilder.mGuard = new Zoom.DragEnableGuardRunnable(false);
        CameraTransitionBuilder frameConfigBuilder = TransitionHelpersKt.addTransitionToSet(scaleExitBuilder, transitions);
        // Frame config updates re-run the jump runnable with variant 9 and, with mFireChangeEvent
        // false, the transition is set not to fire a change event; no end state is set.
        frameConfigBuilder.mEvent = Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE;
        frameConfigBuilder.mFireChangeEvent = false;
        frameConfigBuilder.mDoBefore = new ZoomJumpRunnable(9);
        CameraTransitionBuilder shutterBuilder = TransitionHelpersKt.addTransitionToSet(frameConfigBuilder, transitions);
        Trigger.Event shutterEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED;
        shutterBuilder.mEvent = shutterEvent;
        List shutterGuards = new ArrayList<>();
        // Guard id 7 passes when FeaturesUtil.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA is false; it is
        // combined with the capture-trigger check through GuardedTransitionListRunnable.
        shutterGuards.add(new Zoom.DragEnableGuardRunnable(7, true));
        Trigger.TriggerType keyTrigger = Trigger.TriggerType.KEY;
        Trigger.TriggerType shutterTrigger = Trigger.TriggerType.SHUTTER_BTN;
        shutterGuards.add(new EventBundleGuardRunnable(keyTrigger, shutterTrigger, "CAPTURE_TRIGGER"));
        shutterBuilder.mGuard = new GuardedTransitionListRunnable(shutterGuards);
        CameraListRunnableBuilder shutterRunnables = new CameraListRunnableBuilder();
        FsmContext.BundleType sessionType = FsmContext.BundleType.SESSION;
        // Stores the event name as EVENT_TRIGGER in the SESSION bundle so later capture states can
        // read what started the capture.
        shutterRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", shutterEvent, 1));
        shutterRunnables.add(new StoreFocusRunnable(sessionType, 2));
        shutterBuilder.mDoBefore = shutterRunnables.build();
        CameraTransitionBuilder videoCaptureBuilder = TransitionHelpersKt.addTransitionToSet(shutterBuilder, transitions);
        // Uses the same guard pair and before-steps as the shutter transition, differing only in
        // the event and its stored EVENT_TRIGGER.
        Trigger.Event videoCaptureEvent = Trigger.Event.VIDEO_CAPTURE;
        videoCaptureBuilder.mEvent = videoCaptureEvent;
        List videoCaptureGuards = new ArrayList<>();
        videoCaptureGuards.add(new Zoom.DragEnableGuardRunnable(7, true));
        videoCaptureGuards.add(new EventBundleGuardRunnable(keyTrigger, shutterTrigger, "CAPTURE_TRIGGER"));
        videoCaptureBuilder.mGuard = new GuardedTransitionListRunnable(videoCaptureGuards);
        CameraListRunnableBuilder videoCaptureRunnables = new CameraListRunnableBuilder();
        videoCaptureRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", videoCaptureEvent, 1));
        videoCaptureRunnables.add(new StoreFocusRunnable(sessionType, 2));
        videoCaptureBuilder.mDoBefore = videoCaptureRunnables.build();
        CameraTransitionBuilder historySwitchBuilder = TransitionHelpersKt.addTransitionToSet(videoCaptureBuilder, transitions);
        Trigger.Event sameFacingEvent = Trigger.Event.SAME_FACING_SWITCH;
        historySwitchBuilder.mEvent = sameFacingEvent;
        StateKey historyKey = HistoryState.HISTORY_KEY;
        historySwitchBuilder.mEndState = historyKey;
        List historySwitchGuards = new ArrayList<>();
        // Same-facing switches go to history only when not recording video (per this bundle
        // guard), when the single-shot guard 8 passes, and when IS_HIGH_RES_AUTO_SWITCH is false.
        historySwitchGuards.add(new BooleanBundleGuardRunnable(videoType, "VIDEO_RECORDING", true, false));
        historySwitchGuards.add(new SingleShotStates.ClosedGuardRunnable(8));
        historySwitchGuards.add(new Zoom.DragEnableGuardRunnable(16, false));
        historySwitchBuilder.mGuard = new GuardedTransitionListRunnable(historySwitchGuards);
        CameraListRunnableBuilder historySwitchRunnables = new CameraListRunnableBuilder();
        historySwitchRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", sameFacingEvent, 1));
        historySwitchBuilder.mDoBefore = historySwitchRunnables.build();
        CameraTransitionBuilder modeSwitchBuilder = TransitionHelpersKt.addTransitionToSet(historySwitchBuilder, transitions);
        modeSwitchBuilder.mEvent = sameFacingEvent;
        modeSwitchBuilder.mEndState = CameraModeSwitch.MODE_CHANGE_KEY;
        // The second SAME_FACING_SWITCH transition goes to the mode change state with only guard
        // id 16 and starts two KPI records before leaving.
        modeSwitchBuilder.mGuard = new Zoom.DragEnableGuardRunnable(16, false);
        CameraListRunnableBuilder modeSwitchRunnables = new CameraListRunnableBuilder();
        modeSwitchRunnables.add(new StartKPIRunnable(UseCase.SAME_FACING_SWITCH, 7));
        modeSwitchRunnables.add(new StartKPIRunnable(SwitchCase.NONE_SWITCH, 6));
        modeSwitchBuilder.mDoBefore = modeSwitchRunnables.build();
        transitions.add(new CameraTransition(modeSwitchBuilder));
        CameraState zoomState = zoomStateBuilder.build();
        // Added before the children so that they can use zoomState as their parent.
        ce.addState(zoomState);
        CameraStateBuilder setStateBuilder = new CameraStateBuilder();
        setStateBuilder.mStateKey = ZOOM_SET_KEY;
        setStateBuilder.mParent = zoomState;
        // mAlwaysRunCode applies the zoom value through ZoomSetRunnable whenever the set state is
        // entered.
        setStateBuilder.mAlwaysRunCode = new ZoomSetRunnable();
        CameraTransitionBuilder panelUpdateBuilder = new CameraTransitionBuilder();
        Trigger.Event panelUpdateEvent = Trigger.Event.CONTROL_PANEL_UPDATE;
        panelUpdateBuilder.mEvent = panelUpdateEvent;
        CameraListRunnableBuilder panelUpdateRunnables = new CameraListRunnableBuilder();
        panelUpdateRunnables.add(new StoreStringBundleRunnable(sessionType, "EVENT_TRIGGER", panelUpdateEvent, 1));
        panelUpdateRunnables.add(new StoreFocusRunnable(sessionType, 2));
        panelUpdateBuilder.mDoBefore = panelUpdateRunnables.build();
        CameraTransition panelUpdateTransition = new CameraTransition(panelUpdateBuilder);
        LinkedHashSet setTransitions = setStateBuilder.mTransitions;
        // addTransition puts the control panel transition into the set and returns a fresh builder
        // for the next transition.
        CameraTransitionBuilder dragBuilder = TransitionHelpersKt.addTransition(setTransitions, panelUpdateTransition);
        dragBuilder.mEvent = dragEvent;
        // In the set state, drags with ENABLE true have no end state; they refresh focus before
        // and re-apply zoom after, while ENABLE false is caught by the parent's exit transition.
        dragBuilder.mGuard = new Zoom.DragEnableGuardRunnable(true);
        dragBuilder.mDoBefore = new StoreFocusRunnable(zoomType, 2);
        dragBuilder.mDoAfter = new ZoomSetRunnable();
        CameraTransitionBuilder scaleBuilder = TransitionHelpersKt.addTransitionToSet(dragBuilder, setTransitions);
        scaleBuilder.mEvent = scaleEvent;
        scaleBuilder.mGuard = new Zoom.DragEnableGuardRunnable(true);
        scaleBuilder.mDoBefore = new StoreFocusRunnable(zoomType, 2);
        scaleBuilder.mDoAfter = new ZoomSetRunnable();
        // addStateAndTransition finishes the scale transition, builds the set state into ce, and
        // returns a new state builder used here for the exit state.
        CameraStateBuilder exitStateBuilder = TransitionHelpersKt.addStateAndTransition(scaleBuilder, setTransitions,
                setStateBuilder, ce);
        exitStateBuilder.mStateKey = exitKey;
        exitStateBuilder.mParent = zoomState;
        // As an auto-transition state, the exit state moves on through its AUTO_ADVANCE
        // transitions.
        exitStateBuilder.mAutoTransitionState = true;
        CameraTransitionBuilder advanceBuilder = new CameraTransitionBuilder();
        Trigger.Event advanceEvent = Trigger.Event.AUTO_ADVANCE;
        advanceBuilder.mEvent = advanceEvent;
        advanceBuilder.mEndState = historyKey;
        advanceBuilder.mDoBefore = new SetRepeatingRequestRunnable();
        // The first AUTO_ADVANCE is guarded by SingleShotStates.ClosedGuardRunnable(19).
        advanceBuilder.mGuard = new SingleShotStates.ClosedGuardRunnable(19);
        CameraTransition advanceTransition = new CameraTransition(advanceBuilder);
        LinkedHashSet exitTransitions = exitStateBuilder.mTransitions;
        // Three AUTO_ADVANCE transitions to history are stored in this order: the single-shot
        // guarded one, then the one guarded by id 24, then an unguarded default.
        CameraTransitionBuilder advanceExitBuilder = TransitionHelpersKt.addTransition(exitTransitions, advanceTransition);
        advanceExitBuilder.mEvent = advanceEvent;
        advanceExitBuilder.mEndState = historyKey;
        CameraListRunnableBuilder advanceExitRunnables = new CameraListRunnableBuilder();
        // Marks ZOOM_EXIT in the ZOOM bundle before the repeating request is set again; the
        // parent's exit code clears the bundle once the state is left.
        advanceExitRunnables.add(new StoreBooleanBundleRunnable(zoomType, "ZOOM_EXIT", true));
        advanceExitRunnables.add(new SetRepeatingRequestRunnable());
        advanceExitBuilder.mDoBefore = advanceExitRunnables.build();
        // Guard id 24 falls to the default case: it passes when timelapse mode is on and the ZOOM
        // bundle holds VIDEO_RECORDING true.
        advanceExitBuilder.mGuard = new Zoom.DragEnableGuardRunnable(24, true);
        CameraTransitionBuilder advanceDefaultBuilder = TransitionHelpersKt.addTransitionToSet(advanceExitBuilder, exitTransitions);
        advanceDefaultBuilder.mEvent = advanceEvent;
        advanceDefaultBuilder.mEndState = historyKey;
        // Finishes the unguarded AUTO_ADVANCE, adds the exit state to ce, and returns a builder
        // reused for the jump state.
        CameraStateBuilder jumpStateBuilder = TransitionHelpersKt.addStateAndTransition(advanceDefaultBuilder,
                exitTransitions, exitStateBuilder, ce);
        jumpStateBuilder.mStateKey = ZOOM_JUMP_KEY;
        jumpStateBuilder.mParent = zoomState;
        // Variant 0 of ZoomJumpRunnable runs on every entry, and the jump state then advances
        // straight back to history.
        jumpStateBuilder.mAlwaysRunCode = new ZoomJumpRunnable(0);
        jumpStateBuilder.mAutoTransitionState = true;
        CameraTransitionBuilder jumpAdvanceBuilder = new CameraTransitionBuilder();
        jumpAdvanceBuilder.mEvent = advanceEvent;
        jumpAdvanceBuilder.mEndState = historyKey;
        CameraTransition jumpAdvanceTransition = new CameraTransition(jumpAdvanceBuilder);
        jumpStateBuilder.mTransitions.add(jumpAdvanceTransition);
        // The jump state is built directly because no later state builder is needed from it.
        ce.addState(jumpStateBuilder.build());
        CameraStateBuilder smoothJumpStateBuilder = new CameraStateBuilder();
        smoothJumpStateBuilder.mStateKey = ZOOM_SMOOTH_JUMP_KEY;
        smoothJumpStateBuilder.mParent = zoomState;
        // The smooth jump state has no auto-advance; it stays until a ZOOM_EXIT event returns to
        // history.
        smoothJumpStateBuilder.mAlwaysRunCode = new ZoomSmoothJumpRunnable();
        CameraTransitionBuilder smoothExitBuilder = new CameraTransitionBuilder();
        smoothExitBuilder.mEvent = Trigger.Event.ZOOM_EXIT;
        smoothExitBuilder.mEndState = historyKey;
        CameraTransition smoothExitTransition = new CameraTransition(smoothExitBuilder);
        smoothJumpStateBuilder.mTransitions.add(smoothExitTransition);
        ce.addState(smoothJumpStateBuilder.build());
    }

    /**
     * Returns the ZOOM key as this state's delay key.
     */
    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.ZOOM;
    }

/**
 * Guard whose check is picked by $r8$classId; every case except 15, 17 and 23 compares one
 * condition against mEnable, so a pair with opposite mEnable splits one event into two exclusive
 * paths.
 */
public static final class DragEnableGuardRunnable implements GuardedTransitionRunnable {
    // Selects which of the merged guard checks canTransition applies.
    public int $r8$classId;
    /**
     * Expected value: most cases return true only when their condition equals this flag.
     */
    public final boolean mEnable;

    /**
     * No-argument form uses id 5 with true, passing when the current mode is a photo-type mode.
     */
    public DragEnableGuardRunnable() {
        this(5, true);
    }

    /**
     * Returns whether a transition may proceed. Cases that cast transitionContext to Bundle expect
     * the event to carry a Bundle; case 4 and case 15 also accept a null context.
     */
    public final boolean canTransition(FsmContext context, Object transitionContext) {
        FsmContext.BundleType singleShotType = FsmContext.BundleType.SINGLE_SHOT;
        switch ($r8$classId) {
            case 0:
                // Missing ENABLE reads as false, so a guard with mEnable false also passes on a
                // bundle without the key.
                return mEnable == ((Bundle) transitionContext).getBoolean("ENABLE", false);
            case 1:
                {
                    // True only for a QCFA single shot on a camera whose metadata sets the early
                    // shutter release key, and not in ultra-res mode with a software/hardware QCFA
                    // sensor.
                    boolean qcfaShot = context.getBundle(singleShotType).getBoolean("QCFA_SHOT", false);
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    boolean earlyRelease = SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                            CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY);
                    return mEnable == (qcfaShot && earlyRelease && !SettingsHelper.isUltraResModeWithSwHwQcfaSensor());
                }
            case 2:
                return mEnable == SettingsHelper.isProPhotoMode();
            case 3:
                {
                    CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
                    // The condition is whether the capture intent is in service mode and carries
                    // an extra output; outside service mode it counts as absent.
                    return ((captureIntent.isServiceMode() ? CaptureIntent.getExtraOutputFromIntent(captureIntent.mIntent)
                            : null) != null) == mEnable;
                }
            case 4:
                {
                    // Matches the sequence id carried by the event against the one stored in the
                    // SINGLE_SHOT bundle; a null bundle or either id missing makes the condition
                    // false. Example: stored mSeqId 5 and received 5 gives true, received 6 gives
                    // false.
                    Bundle bundle = (Bundle) transitionContext;
                    SequenceIdentifier storedId = (SequenceIdentifier) context.getBundle(singleShotType)
                            .getParcelable("SEQ_ID");
                    SequenceIdentifier receivedId = null;
                    if (bundle != null) {
                        receivedId = (SequenceIdentifier) bundle.getParcelable("SEQ_ID");
                    }
                    return mEnable == (receivedId != null && storedId != null && receivedId.mSeqId == storedId.mSeqId);
                }
            case 5:
                return SettingsHelper.isCurrentPhotoTypeMode() == mEnable;
            case 6:
                // Java evaluates this as mEnable == ((reprocessing allowed and offline
                // reprocessing supported and multi-input) or multi-YUV without reprocessing ? zoom
                // not completed : false); the ternary wraps the whole || expression.
                return mEnable == (SettingsHelper.isReprocessingAllowedByCurrentMode()
                        && SettingsHelper.isOfflineReprocSupported(true) && SettingsHelper.isMultiInputOfflineReproc()
                        || SettingsHelper.isMultiYuvInputWithoutReproc()
                        ? !((ZoomStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM)).mZoomCompleted
                        : false);
            case 7:
                // The ! applies to the feature flag alone: with the flag false and mEnable true
                // the guard passes, and with the flag true it needs mEnable false.
                return !FeaturesUtil.ZOOM_COMPLETE_CHECK_ACTIVE_CAMERA == mEnable;
            case 8:
                return ((Bundle) transitionContext).getBoolean("SMOOTH_ZOOM_JUMP", false) == mEnable;
            case 9:
                return ((Bundle) transitionContext).getBoolean("IS_SPLIT_SCREEN") == mEnable;
            case 10:
                // Unlike most cases this is an OR of two comparisons, so with mEnable false it
                // passes unless both codec video and dual-capture video modes are on.
                return mEnable == SettingsHelper.isCodecVideoMode() || mEnable == SettingsHelper.isDualCaptureVideoMode();
            case 11:
                // Same condition that SetZoomStartRunnable id 25 uses to choose between
                // VSTAB_STOP_DETECTION_ON and OFF.
                return mEnable == (context.getBundle(FsmContext.BundleType.VIDEO)
                        .getBoolean("ENABLE_VSTAB_STOP_DETECTION", false)
                        && (SettingsHelper.isVstabStopDetectionAllowSupport()
                        || SettingsHelper.isVstabStopOptimizationSupported()));
            case 12:
                {
                    CaptureIntent captureIntent = (CaptureIntent) SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue;
                    // A null capture intent counts as not CTS mode.
                    return (captureIntent != null && CaptureIntent.isCTSMode(captureIntent.mIntent)) == mEnable;
                }
            case 13:
                return CameraApp.sInstance.mDesktopMode == mEnable;
            case 14:
                return mEnable == SettingsHelper.isDualCaptureMode();
            case 15:
                // mEnable here only adds a face requirement: with mEnable true and a bundle whose
                // FACES_DETECTED is false it fails, otherwise the result depends only on the mode
                // list, for either mEnable value.
                if (transitionContext != null) {
                    boolean facesDetected = ((Bundle) transitionContext).getBoolean("FACES_DETECTED");
                    if (mEnable && !facesDetected) {
                        return false;
                    }
                }
                return SettingsHelper.isPhotoMode() || SettingsHelper.isVideoMode()
                        || SettingsHelper.isSlowMotionMode() || SettingsHelper.isDepthMode()
                        || SettingsHelper.isSpotColorMode() || SettingsHelper.isSuperNightMode()
                        || SettingsHelper.isPhotoBoothMode();
            case 16:
                return mEnable == ((Bundle) transitionContext).getBoolean("IS_HIGH_RES_AUTO_SWITCH", false);
            case 17:
                // == binds tighter than &&, so QCFA mode is required in every case and only the
                // hardware QCFA check is compared to mEnable.
                return SettingsHelper.isQcfaMode() && SettingsHelper.isHwQcfa() == mEnable;
            case 18:
                {
                    // Reads the state key saved by the entry transitions; a missing entry matches
                    // neither video key, so the condition is false.
                    String historyState = context.getBundle(FsmContext.BundleType.HISTORY).getString("HISTORY_STATE");
                    boolean capturing = VideoStates.VIDEO_CAPTURING_KEY.toString().equals(historyState);
                    boolean paused = VideoStates.VIDEO_PAUSED_KEY.toString().equals(historyState);
                    return mEnable == (capturing || paused);
                }
            case 19:
                // Maps the SETTING string from the event to a settings key and checks whether it
                // is the dual camera mode key; Objects.equals handles a null key.
                return mEnable == Objects.equals(SettingsManager.getKey(((Bundle) transitionContext).getString("SETTING")),
                        SettingsManager.DUAL_CAMERA_MODE);
            case 20:
                return mEnable == (PanoHelper.isFocusModeAuto() && PanoHelper.isRearCamera(context.isCliDisplay()));
            case 21:
                return SettingsHelper.isQcfaCaptureOngoing() == mEnable;
            case 22:
                return SettingsHelper.isServiceMode() == mEnable;
            case 23:
                {
                    boolean halProcessing = context.getBundle(FsmContext.BundleType.SESSION).getBoolean("HAL_PROCESSING");
                    // A software/hardware QCFA shot is required regardless of mEnable; only the
                    // SESSION bundle's HAL_PROCESSING flag is compared to it.
                    return SettingsHelper.isSwHwQcfaShot(context) && mEnable == halProcessing;
                }
            default:
                {
                    // Reached by id 24 and any id not listed above.
                    BaseBundle zoomBundle = context.getBundle(FsmContext.BundleType.ZOOM);
                    return (SettingsHelper.isTimelapseMode() && zoomBundle.getBoolean("VIDEO_RECORDING", false)) == mEnable;
                }
        }
    }

    /**
     * The int argument is not read; this form always builds id 9 with false, so it passes when
     * IS_SPLIT_SCREEN is false.
     */
    public DragEnableGuardRunnable(int marker) {
        this(9, false);
    }

    /**
     * Every other constructor ends here; the id and flag are fixed for the guard's life, since
     * mEnable is final.
     */
    public DragEnableGuardRunnable(int classId, boolean enable) {
        $r8$classId = classId;
        mEnable = enable;
    }

    /**
     * Id 0: passes when the event bundle's ENABLE equals the given flag.
     */
    public DragEnableGuardRunnable(boolean enable) {
        this(0, enable);
    }

    /**
     * Object-typed entry point that casts and delegates; a context that is not an FsmContext
     * throws ClassCastException.
     */
    @Override
    public final boolean canTransition(Object context, Object transitionContext) {
        return canTransition((FsmContext) context, transitionContext);
    }
}

/**
 * Runnable whose action is picked by $r8$classId; most cases call CameraRunnable.run first and
 * then read or write FsmContext bundles, settings, or send follow-up triggers.
 */
public static final class SetZoomStartRunnable extends CameraRunnable {
    // Selects which of the merged runnable behaviours run applies.
    public int $r8$classId;

    /**
     * No-argument form uses id 1, the QCFA remosaic completion check.
     */
    public SetZoomStartRunnable() {
        this(1);
    }

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object transitionContext) {
        switch ($r8$classId) {
            case 0:
                {
                    super.run(key, fsmContext, transitionContext);
                    // START_ZOOM is false only when the continuous knife switch is on and the
                    // knife switch is in state 3; every other combination starts zoom.
                    boolean startZoom = !(ZoomHelper.isContinuousKnifeSwitch() && ZoomHelper.isKnifeSwitchState(3));
                    fsmContext.getBundle(FsmContext.BundleType.ZOOM).putBoolean("START_ZOOM", startZoom);
                    return;
                }
            case 1:
                {
                    super.run(key, fsmContext, transitionContext);
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    // Reads the QCFA_REMOSAIC_FINISHED setting as a Boolean and, when true, sends
                    // the completion trigger through this runnable's own mFsmContext field.
                    if ((Boolean) SettingsManager.get(SettingsManager.QCFA_REMOSAIC_FINISHED).mValue) {
                        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.QCFA_REMOSAIC_PROCESS_COMPLETE));
                    }
                    return;
                }
            case 2:
                {
                    super.run(key, fsmContext, transitionContext);
                    BaseBundle expCompBundle = fsmContext.getBundle(FsmContext.BundleType.EXP_COMP);
                    // Only acts on a non-empty EXP_COMP bundle whose ENABLE is false; it first
                    // replays EXP_COMP with that bundle, then sends EXP_COMP_EXIT, in that order.
                    if (expCompBundle != null && !expCompBundle.isEmpty() && !expCompBundle.getBoolean("ENABLE")) {
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.EXP_COMP, expCompBundle, false));
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.EXP_COMP_EXIT));
                    }
                    return;
                }
            case 3:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext.BundleType roiType = FsmContext.BundleType.ROI;
                    // Consumes the flag that id 5 sets: the trigger is sent and the key removed,
                    // so each set flag produces one PRO_SLIDER_BAR_UPDATE.
                    if (fsmContext.getBundle(roiType).getBoolean("PRO_SLIDER_BAR_UPDATE")) {
                        fsmContext.sendTrigger(new Trigger(Trigger.Event.PRO_SLIDER_BAR_UPDATE));
                        fsmContext.getBundle(roiType).remove("PRO_SLIDER_BAR_UPDATE");
                    }
                    return;
                }
            case 4:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext.BundleType roiType = FsmContext.BundleType.ROI;
                    // Replays the shutter event that id 6 stored in the ROI bundle, as LONG_PRESS
                    // when its LONG_PRESS flag is set, and then removes it so it is replayed once.
                    BaseBundle focusingBundle = fsmContext.getBundle(roiType).getBundle("SHUTTER_FOCUSING");
                    if (focusingBundle != null) {
                        Trigger.Event event = focusingBundle.getBoolean("LONG_PRESS") ? Trigger.Event.LONG_PRESS
                                : Trigger.Event.SHUTTER_BUTTON_CLICKED;
                        fsmContext.sendTrigger(new Trigger(event, focusingBundle, false));
                        fsmContext.getBundle(roiType).remove("SHUTTER_FOCUSING");
                    }
                    return;
                }
            case 5:
                super.run(key, fsmContext, transitionContext);
                // Producer side of id 3: it only raises the flag, and the trigger is sent when id
                // 3 runs.
                fsmContext.getBundle(FsmContext.BundleType.ROI).putBoolean("PRO_SLIDER_BAR_UPDATE", true);
                return;
            case 6:
                super.run(key, fsmContext, transitionContext);
                // Stores the event bundle for later replay by id 4; a non-Bundle context leaves
                // any earlier stored bundle in place.
                if (transitionContext instanceof Bundle) {
                    fsmContext.getBundle(FsmContext.BundleType.ROI).putBundle("SHUTTER_FOCUSING", (Bundle) transitionContext);
                }
                return;
            case 7:
                {
                    // Rebuilds the picture-size summary text. Each camera type first gets its
                    // size-to-summary map, then every picture-size setting adds one summary per
                    // supported size, skipped on a CLI display or when that type has no map.
                    boolean cliDisplay = fsmContext.isCliDisplay();
                    List logicalZoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
                    // Start time for the duration printed at the end when KPI debugging is on.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    SettingsManager.Key pictureSizeKey = SettingsManager.PICTURE_SIZE;
                    Iterator iterator = SettingsManager.getCameraTypes().iterator();
                    while (iterator.hasNext()) {
                        CameraType cameraType = (CameraType) iterator.next();
                        SettingsManager.setupSizeToSummaryMapValues(cameraType,
                                SettingsManager.get(pictureSizeKey).getSupportedValues(cameraType));
                    }
                    for (Map.Entry entry : (Set<? extends Map.Entry>) SettingsManager.LazyLoader.INSTANCE.mPictureSizeSettingsMap.entrySet()) {
                        Setting setting = SettingsManager.get((SettingsManager.Key) entry.getKey());
                        CameraType cameraType = (CameraType) entry.getValue();
                        Setting pictureSizeSetting = SettingsManager.get(pictureSizeKey);
                        Map summaryMap = (Map) SettingsManager.LazyLoader.INSTANCE.mPhotoSizeSummaryMap.get(cameraType);
                        for (Size size : (List<Size>) pictureSizeSetting.getSupportedValues(cameraType)) {
                            if (!cliDisplay && summaryMap != null) {
                                setting.addValueToSummaryEntry(size, (String) summaryMap.get(size));
                            }
                        }
                    }
                    Byte trueByte = SettingsHelper.TRUE_BYTE;
                    // When quick launch supports this check, the facing it reports is saved in the
                    // quick capture setting.
                    if (QuickLaunch.supports(CameraApp.sInstance, 3)) {
                        int cameraFacing = QuickLaunch.getCameraFacing(CameraApp.sInstance);
                        SettingsManager.set(SettingsManager.QUICK_CAPTURE_CAMERA_FACING, Integer.valueOf(cameraFacing));
                    }
                    if (Util.KPI_DEBUG) {
                        Log.d("SettingsManager", new StringBuilder("processCharacteristicsSettingList dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
                    }
                    return;
                }
            case 8:
                super.run(key, fsmContext, transitionContext);
                // In long exposure mode with that feature limited, a battery-low toast is shown
                // and BATTERY_LOW is sent; otherwise nothing happens.
                if (SettingsHelper.isArcLongExposureMode()
                        && FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.LONG_EXPOSURE_LIMITED)) {
                    Notifier.TYPE toastType = Notifier.TYPE.SHOW_TOAST;
                    ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_battery_low)
                            .build();
                    Notifier.sNotifier.notify(toastType, feature);
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.BATTERY_LOW));
                }
                return;
            case 9:
                super.run(key, fsmContext, transitionContext);
                // Sends WAIT_ZOOM_COMPLETE only when the zoom sub-state machine reports
                // completion, the same flag that guard id 6 reads.
                if (((ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM)).mZoomCompleted) {
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.WAIT_ZOOM_COMPLETE, null, false));
                }
                return;
            case 10:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle singleShotBundle = fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
                    // Copies the sequence list for the stored root id into a new list, so removing
                    // records does not change the list being looped over.
                    ArrayList sequenceList = new ArrayList<>(ImageCaptureManager.getSequenceListForRoot(
                            (SequenceIdentifier) singleShotBundle.getParcelable("SEQ_ID")));
                    if (sequenceList.size() > 0) {
                        for (SequenceIdentifier identifier : (ArrayList<SequenceIdentifier>) sequenceList) {
                            ImageCaptureManager.removeCaptureRecord(identifier);
                        }
                    }
                    return;
                }
            case 11:
                super.run(key, fsmContext, transitionContext);
                if (transitionContext != null) {
                    Bundle bundle = (Bundle) transitionContext;
                    PointF location = (PointF) bundle.getParcelable("LOCATION");
                    if (bundle.getBoolean("LONG_PRESS", false)) {
                        RenderEffectItem item = new RenderEffectItem();
                        item.effectType = 2;
                        item.clickPosition = new PointF(location);
                        SettingsManager.set(SettingsManager.MIRROR_EFFECT_TYPE, item);
                    }
                }
                return;
            case 12:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext.BundleType singleShotType = FsmContext.BundleType.SINGLE_SHOT;
                    // Removes the capture record and its pending processing under the
                    // ImageCaptureManager class lock; a NoSuchElementException is ignored, and
                    // SEQ_ID is removed from the bundle in every case.
                    SequenceIdentifier sequenceId = (SequenceIdentifier) fsmContext.getBundle(singleShotType)
                            .getParcelable("SEQ_ID");
                    if (sequenceId != null) {
                        try {
                            synchronized (ImageCaptureManager.class) {
                                SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(sequenceId));
                            }
                        } catch (NoSuchElementException ignored) {}
                    }
                    fsmContext.getBundle(singleShotType).remove("SEQ_ID");
                    return;
                }
            case 13:
                // Forwards the current event context unchanged as a LONG_PRESS trigger.
                fsmContext.sendTrigger(new Trigger(Trigger.Event.LONG_PRESS, transitionContext, false));
                return;
            case 14:
                // Starts both shot-to-shot KPI records, the UI one first.
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
                return;
            case 15:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle singleShotBundle = fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
                    // A QCFA single shot is marked as a slow capture experience for later capture
                    // steps to read.
                    if (singleShotBundle.getBoolean("QCFA_SHOT")) {
                        singleShotBundle.putSerializable("CAPTURE_EXPERIENCE", Trigger.CaptureExperience.SLOW_CAPTURE);
                    }
                    return;
                }
            case 16:
                super.run(key, fsmContext, transitionContext);
                SettingsManager.setupMicSetting(true, false);
                return;
            case 17:
                super.run(key, fsmContext, transitionContext);
                // Saves the image of the panorama sequence stored in the PANO_SHOT bundle before
                // its processing.
                SaveImageService.saveImageBeforeProcessing(ImageCaptureManager.getCaptureRecord(
                        (SequenceIdentifier) fsmContext.getBundle(FsmContext.BundleType.PANO_SHOT).getParcelable("SEQ_ID")));
                return;
            case 18:
                super.run(key, fsmContext, transitionContext);
                fsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                return;
            case 19:
                super.run(key, fsmContext, transitionContext);
                // Clears the capturing flag first; when the engine has processed exactly 2
                // pictures, it finishes with those two, passing mirror 1 if FRONT_MIRROR is on and
                // 0 otherwise, under the engine's lock.
                WideSelfieEngine.getInstance().mIsCapturing = false;
                if (WideSelfieEngine.getInstance().mProcessedNum == 2) {
                    WideSelfieEngine engine = WideSelfieEngine.getInstance();
                    Size surfaceSize = PanoHelper.sSurfaceSize;
                    int mirror = ((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue)
                            .booleanValue() ? 1 : 0;
                    synchronized (engine) {
                        engine.mLenovoPanoramaSelfie.finishWithTwoPictures(1, mirror);
                    }
                }
                return;
            case 20:
                {
                    super.run(key, fsmContext, transitionContext);
                    // Unlike id 12, this neither catches exceptions nor clears SEQ_ID, and does
                    // nothing when no id is stored.
                    SequenceIdentifier sequenceId = (SequenceIdentifier) fsmContext.getBundle(FsmContext.BundleType.PANO_SHOT)
                            .getParcelable("SEQ_ID");
                    if (sequenceId != null) {
                        SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(sequenceId));
                    }
                    return;
                }
            case 21:
                super.run(key, fsmContext, transitionContext);
                // Sets MODE to 0 in the MODE bundle and resets the slider menu mode.
                fsmContext.getBundle(FsmContext.BundleType.MODE).putInt("MODE", 0);
                ModeSettingsHelper.resetSliderMenuMode();
                return;
            case 22:
                {
                    super.run(key, fsmContext, transitionContext);
                    Bundle bundle = (Bundle) transitionContext;
                    Bundle cinemagraphBundle = fsmContext.getBundle(FsmContext.BundleType.CINEMAGRAPH);
                    // Copies the capture trigger and the sensor-relative orientation into the
                    // CINEMAGRAPH bundle.
                    cinemagraphBundle.putSerializable("CAPTURE_TRIGGER", bundle.getSerializable("CAPTURE_TRIGGER"));
                    cinemagraphBundle.putInt("ORIENTATION", Util.correctOrientationRelativeToSensor(fsmContext.isCliDisplay()));
                    // get is checked first because getInt returns 0 for a missing key, which would
                    // store a key code that never came with the event.
                    if (bundle.get("KEY_CODE") != null) {
                        cinemagraphBundle.putInt("KEY_CODE", bundle.getInt("KEY_CODE"));
                    }
                    return;
                }
            case 23:
                super.run(key, fsmContext, transitionContext);
                // Holds the mode setup bundle's lock while clearing PANO_GAIN_DETECT and removing
                // the gain-detect surface from request builder 1, so both changes happen together.
                synchronized (fsmContext.getModeSetup().mBundle) {
                    if (PanoHelper.isPanoAutoExMode()) {
                        fsmContext.getModeSetup().mBundle.putBoolean("PANO_GAIN_DETECT", false);
                        RequestBuilderHelper.removeTarget(fsmContext.mSurfaceManager, SettingsManager.getCurrentCameraId(),
                                fsmContext.getModeSetup().getBuilder(1), SurfaceManager.SurfaceType.GAIN_DETECT);
                    }
                }
                return;
            case 24:
                {
                    super.run(key, fsmContext, transitionContext);
                    Trigger trigger = null;
                    // Sends at most one trigger: battery limit first, then codec capacity, then
                    // thermal level.
                    checkLimits: {
                        // The labelled break skips the codec and thermal checks once the battery
                        // handler is the limiter; a video limit from any other handler falls
                        // through.
                        if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_RECORD)) {
                            EnumSet batteryFeatures = BatteryHandler.FEATURES_10_PERC;
                            if (FeatureLimiter.isHandlerLimited("BatteryHandler")) {
                                Notifier.TYPE toastType = Notifier.TYPE.SHOW_TOAST;
                                ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_battery_low)
                                        .build();
                                Notifier.sNotifier.notify(toastType, feature);
                                trigger = new Trigger(Trigger.Event.BATTERY_LOW);
                                break checkLimits;
                            }
                        }
                        // remainingCapability stays -1 when the native query is not initialised,
                        // has no method or codec, returns a non-Long, or fails; only an exact 0
                        // counts as exhausted.
                        long remainingCapability;
                        if (MediaCodecNative.IS_INITIALIZED) {
                            Method queryRemainderMethod = MediaCodecNative.sMethodQueryRemainderCapability;
                            if (queryRemainderMethod != null) {
                                MediaCodec codec = MediaCodecNative.target;
                                if (codec != null) {
                                    try {
                                        Object result = queryRemainderMethod.invoke(codec);
                                        if (result instanceof Long) {
                                            remainingCapability = (Long) result;
                                        } else {
                                            remainingCapability = -1L;
                                        }
                                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                        Log.w("MediaCodecNative", "unable to invoke queryRemainderCapability");
                                        remainingCapability = -1L;
                                    }
                                } else {
                                    remainingCapability = -1L;
                                }
                            } else {
                                remainingCapability = -1L;
                            }
                        } else {
                            remainingCapability = -1L;
                        }
                        // Example: a query returning 0 shows the codec-low toast and sends
                        // CODEC_LOW; a result of -1 or 5 skips to the thermal check.
                        if (remainingCapability == 0L) {
                            ToastUIComponent.ToastFeature feature = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_codec_low)
                                    .build();
                            Notifier.TYPE toastType = Notifier.TYPE.SHOW_TOAST;
                            Notifier.sNotifier.notify(toastType, feature);
                            trigger = new Trigger(Trigger.Event.CODEC_LOW);
                        } else if (Util.isSoftBankSKU() && ThermalHandler.mThermalLevel >= 3) {
                            trigger = new Trigger(Trigger.Event.HIGH_THERMAL_LEVEL);
                        }
                    }
                    if (trigger != null) {
                        fsmContext.sendTrigger(trigger);
                    }
                    return;
                }
            case 25:
                super.run(key, fsmContext, transitionContext);
                // Sends VSTAB_STOP_DETECTION_ON when the VIDEO bundle enables stop detection and
                // either support check passes, otherwise OFF, so one of the two is always sent.
                fsmContext.sendTrigger(fsmContext.getBundle(FsmContext.BundleType.VIDEO)
                        .getBoolean("ENABLE_VSTAB_STOP_DETECTION", false)
                        && (SettingsHelper.isVstabStopDetectionAllowSupport()
                        || SettingsHelper.isVstabStopOptimizationSupported())
                        ? new Trigger(Trigger.Event.VSTAB_STOP_DETECTION_ON)
                        : new Trigger(Trigger.Event.VSTAB_STOP_DETECTION_OFF));
                return;
            case 26:
                {
                    super.run(key, fsmContext, transitionContext);
                    FsmContext runnableContext = this.mFsmContext;
                    FsmContext.BundleType videoType = FsmContext.BundleType.VIDEO;
                    // Resets paused, recording and auto FPS in the VIDEO bundle before clearing
                    // the stored request builders.
                    runnableContext.getBundle(videoType).putBoolean("VIDEO_PAUSED", false);
                    this.mFsmContext.getBundle(videoType).putBoolean("VIDEO_RECORDING", false);
                    this.mFsmContext.getBundle(videoType).putInt("VIDEO_AUTO_FPS", 0);
                    if (Util.STABILITY_DEBUG) {
                        StateKey videoKey = VideoStates.VIDEO_KEY;
                        Log.d("VideoStates", "clearBuilders");
                    }
                    RequestBuilders requestBuilders = this.mFsmContext.getModeSetup().mRequestBuilders;
                    // Clears both the builders and their add-all history under the RequestBuilders
                    // lock.
                    synchronized (requestBuilders) {
                        requestBuilders.mBuilders.clear();
                        requestBuilders.mAddAllHistory.clear();
                    }
                    return;
                }
            case 27:
                super.run(key, fsmContext, transitionContext);
                // Drops the session data held by the FSM context.
                fsmContext.mVideoSessionData = null;
                return;
            case 28:
                super.run(key, fsmContext, transitionContext);
                // Removes the image received listener.
                ImageCaptureManager.setImageReceivedListener(null);
                return;
            default:
                // Reached by id 29 through the IA0 marker; it calls the audio focus request with
                // false and unmutes notifications.
                super.run(key, fsmContext, transitionContext);
                VideoHelper.requestAudioFocus(false);
                DnDHandler.muteNotifications(false);
                return;
        }
    }

    /**
     * Every constructor ends here and fixes the id for the runnable's life.
     */
    public SetZoomStartRunnable(int classId) {
        super();
        $r8$classId = classId;
    }

    /**
     * Each marker-typed constructor selects one fixed id; the marker argument is never read, so
     * only its static type matters.
     */
    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA0 marker) {
        this(29);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA10 marker) {
        this(23);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA11 marker) {
        this(19);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA12 marker) {
        this(21);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA13 marker) {
        this(18);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14 marker) {
        this(5);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA15 marker) {
        this(20);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA16 marker) {
        this(27);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA17 marker) {
        this(13);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA18 marker) {
        this(14);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA19 marker) {
        this(8);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA1 marker) {
        this(10);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA20 marker) {
        this(24);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA21 marker) {
        this(28);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA22 marker) {
        this(4);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA23 marker) {
        this(17);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA2 marker) {
        this(12);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA3 marker) {
        this(7);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA4 marker) {
        this(25);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA5 marker) {
        this(9);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA6 marker) {
        this(26);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7 marker) {
        this(6);
    }

    public SetZoomStartRunnable(Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA9 marker) {
        this(11);
    }

    /**
     * An argument whose static type is none of the marker types resolves here and gives id 2, the
     * exposure compensation replay.
     */
    public SetZoomStartRunnable(Object marker) {
        this(2);
    }

    /**
     * Object-typed entry point that casts to StateKey and FsmContext and delegates; arguments of
     * other types throw ClassCastException.
     */
    @Override
    public final void run(Object key, Object fsmContext, Object transitionContext) {
        run((StateKey) key, (FsmContext) fsmContext, transitionContext);
    }
}
}
