/*
 * Defines the auto focus tracking part of the camera state machine. configure registers a parent
 * tracking state that carries the shared error, close-app, control-panel and posture transitions.
 * It also registers three child states, for manual tracking, cancelled manual tracking and
 * orientation change; each runs a ZoomJumpRunnable and leaves for HistoryState.HISTORY_KEY on
 * SET_REPEATING_COMPLETE. getEntryTransitions builds the transitions other states use to reach
 * those children; each one first stores the caller's key under HISTORY_STATE, and most are gated
 * by IsFocusTrackingGuardRunnable, which compares the stored AUTO_FOCUS_TRACKING_MODE setting with
 * its own mode.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraTransitionBuilder;
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraState;
import com.motorola.camera.fsm.camera.CameraStateBuilder;
import com.motorola.camera.fsm.camera.CameraTransition;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable;
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable;
import com.motorola.camera.fsm.camera.states.runnables.ZoomJumpRunnable;
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable;

import java.util.ArrayList;
import java.util.List;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

/**
 * Contains the state for auto focus tracking.
 */
public final class AutoFocusTrackingStates implements iCameraState {
    /**
     * The parent key holds only AUTO_FOCUS_TRACKING; the three child keys below add SINGLE, CANCEL
     * or REQUEST as a second key and are the end states that getEntryTransitions targets.
     */
    public static final StateKey TRACKING_KEY =
            new StateKey(
                    StateKey.Key.AUTO_FOCUS_TRACKING);
    public static final StateKey TRACKING_MANUAL_KEY =
            new StateKey(
                    StateKey.Key.AUTO_FOCUS_TRACKING,
                    StateKey.Key.SINGLE);
    public static final StateKey TRACKING_CANCEL_MANUAL_KEY =
            new StateKey(
                    StateKey.Key.AUTO_FOCUS_TRACKING,
                    StateKey.Key.CANCEL);
    public static final StateKey TRACKING_SET_ORIENTATION_KEY =
            new StateKey(
                    StateKey.Key.AUTO_FOCUS_TRACKING,
                    StateKey.Key.REQUEST);

    @Override
    public final StateKey.Key getDelayKey() {
        return StateKey.Key.AUTO_FOCUS_TRACKING;
    }

    @Override
    public final void configure(ChangeEvent event) {
        CameraStateBuilder builder = new CameraStateBuilder();

        builder.mStateKey = TRACKING_KEY;
        // Runs ClearBundleRunnable on the SINGLE_SHOT bundle through mExitAfterFireChange, not
        // through mExitCode, which is the field BokehStates uses for its exit clearing.
        builder.mExitAfterFireChange =
                new ClearBundleRunnable(FsmContext.BundleType.SINGLE_SHOT);
        // Shared transitions go on this parent only; the child states below reference it through
        // mParent and declare just their own SET_REPEATING_COMPLETE exit.
        addCommonTransitions(builder);
        CameraState tracking = builder.build();
        event.addState(tracking);

        // Manual tracking: lock the ROI, then return to the previous state
        builder = new CameraStateBuilder();
        builder.mStateKey = TRACKING_MANUAL_KEY;
        builder.mParent = tracking;
        builder.mAlwaysRunCode = new ZoomJumpRunnable((Object) null);
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        // This lock variant passes true, and the cancel variant below passes false, to
        // RoiLockUnlockRunnable with the same first argument; it is attached as mDoAfter of the
        // exit transition rather than as state code.
        transitionBuilder.mDoAfter = new RoiLockUnlockRunnable(1, true);
        transitionBuilder.mEndState = HistoryState.HISTORY_KEY;
        CameraTransition transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        event.addState(builder.build());

        // Manual tracking cancelled: unlock the ROI, then return to the previous state
        builder = new CameraStateBuilder();
        builder.mStateKey = TRACKING_CANCEL_MANUAL_KEY;
        builder.mParent = tracking;
        builder.mAlwaysRunCode = new ZoomJumpRunnable();
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        transitionBuilder.mDoAfter = new RoiLockUnlockRunnable(1, false);
        transitionBuilder.mEndState = HistoryState.HISTORY_KEY;
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        event.addState(builder.build());

        // Orientation changed while tracking, then return to the previous state
        builder = new CameraStateBuilder();
        builder.mStateKey = TRACKING_SET_ORIENTATION_KEY;
        builder.mParent = tracking;
        builder.mAlwaysRunCode = new ZoomJumpRunnable(3);
        // Orientation handling sets no mDoAfter; its only work is the ZoomJumpRunnable built with
        // 3 and the return through HistoryState.HISTORY_KEY.
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SET_REPEATING_COMPLETE;
        transitionBuilder.mEndState = HistoryState.HISTORY_KEY;
        transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);
        event.addState(builder.build());
    }

    /**
     * Add common transitions to the passed builder
     *
     * @param builder a tracking state builder
     */
    private static void addCommonTransitions(final CameraStateBuilder builder) {
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.ERROR;
        transitionBuilder.mEndState = ErrorState.ERROR_KEY;
        transitionBuilder.mDoBefore = new SceneLockRunnable(20);
        CameraTransition transition = new CameraTransition(transitionBuilder);
        builder.mTransitions.add(transition);

        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.CLOSE_APP;
        transitionBuilder.mEndState = VideoStates.VIDEO_STOP_CAPTURE_KEY;
        // Two CLOSE_APP transitions are added in a row: this guarded one goes to video stop
        // capture and first stores CLOSE_ON_STOP as true in the VIDEO bundle, while
        // StateHelper.getCloseAppTransition supplies the other; the guard decides whether this one
        // applies.
        transitionBuilder.mGuard = new Zoom.DragEnableGuardRunnable(18, true);
        transitionBuilder.mDoBefore = new StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO,
                "CLOSE_ON_STOP", true);
        builder.mTransitions.add(new CameraTransition(transitionBuilder));
        builder.mTransitions.add(StateHelper.getCloseAppTransition());
        builder.mTransitions.add(VideoStates.getSuperSlowMotionStopCaptureTransition());

        builder.mTransitions.addAll(ControlPanelStates.getControlPanelTransitions(null));

        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.DV_POSTURE_CHANGE;
        // Posture changes set no end state and disable the change event; the work is the runnable
        // list in mDoBefore, which stores the DV_POSTURE_CHANGE trigger under EVENT_TRIGGER and
        // the focus into the SESSION bundle.
        transitionBuilder.mFireChangeEvent = false;
        CameraListRunnableBuilder runnables = new CameraListRunnableBuilder();
        runnables.add(new StoreStringBundleRunnable(FsmContext.BundleType.SESSION,
                "EVENT_TRIGGER", Trigger.Event.DV_POSTURE_CHANGE, 1));
        runnables.add(new StoreFocusRunnable(FsmContext.BundleType.SESSION, 2));
        transitionBuilder.mDoBefore = runnables.build();
        builder.mTransitions.add(new CameraTransition(transitionBuilder));
    }

    /**
     * Builds the transitions that lead into auto focus tracking.
     *
     * @param key the state key stored as the history state
     * @return a list of transitions
     */
    public static ArrayList<CameraTransition> getEntryTransitions(
            final StateKey key) {

        // Six transitions are built on four events: two for SINGLE_TAP_UP, two for
        // TRACKING_ROI_SINGLE_TAP, one for AUTO_FOCUS_TRACKING_CANCEL and one for
        // ORIENTATION_CHANGE; transitions on the same event lead to different child states and
        // differ in their guards.
        final ArrayList<CameraTransition> transitions =
                new ArrayList<CameraTransition>();
        // A tap cancels manual tracking
        CameraTransitionBuilder transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SINGLE_TAP_UP;
        transitionBuilder.mEndState = TRACKING_CANCEL_MANUAL_KEY;
        // Each entry stores key.toString() under HISTORY_STATE in the HISTORY bundle before
        // leaving; the child states all exit to HistoryState.HISTORY_KEY, so the caller passes its
        // own key here.
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        List guards = new ArrayList<>();
        // Both guards are wrapped in one GuardedTransitionListRunnable;
        // IsFocusTrackingGuardRunnable(2, true) passes only when the stored tracking mode is 2, so
        // with mode 1 this transition is not taken.
        guards.add(new IsTouchExpComUp(1, false));
        guards.add(new AutoFocusTrackingStates.IsFocusTrackingGuardRunnable(2, true));
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));

        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.SINGLE_TAP_UP;
        transitionBuilder.mEndState = TRACKING_MANUAL_KEY;
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        guards = new ArrayList<>();
        guards.add(new Main.CtaPermissionCheckRunnable());
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));

        // A tap on the tracking ROI starts manual tracking
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.TRACKING_ROI_SINGLE_TAP;
        transitionBuilder.mEndState = TRACKING_MANUAL_KEY;
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        guards = new ArrayList<>();
        // The stored mode must equal 1 for the ROI tap to start manual tracking; the next
        // transition, on the same event, needs mode 2 and cancels instead.
        guards.add(new AutoFocusTrackingStates.IsFocusTrackingGuardRunnable(1, true));
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));

        // A tap on the tracking ROI cancels manual tracking
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.TRACKING_ROI_SINGLE_TAP;
        transitionBuilder.mEndState = TRACKING_CANCEL_MANUAL_KEY;
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        guards = new ArrayList<>();
        guards.add(new AutoFocusTrackingStates.IsFocusTrackingGuardRunnable(2, true));
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));

        // User has canceled their ROI selection
        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.AUTO_FOCUS_TRACKING_CANCEL;
        transitionBuilder.mEndState = TRACKING_CANCEL_MANUAL_KEY;
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        guards = new ArrayList<>();
        guards.add(new AutoFocusTrackingStates.IsFocusTrackingGuardRunnable(2, true));
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));

        transitionBuilder = new CameraTransitionBuilder();
        transitionBuilder.mEvent = Trigger.Event.ORIENTATION_CHANGE;
        transitionBuilder.mDoBefore = new StoreStringBundleRunnable(FsmContext.BundleType.HISTORY,
                "HISTORY_STATE", key.toString(), 0);
        transitionBuilder.mEndState = TRACKING_SET_ORIENTATION_KEY;
        guards = new ArrayList<>();
        // Built with (0, false), this guard passes when tracking is enabled and allowed at the
        // current zoom and the mode is anything but 0: mode 2 gives false == false and passes,
        // while mode 0 gives true against false and blocks the orientation state.
        guards.add(new AutoFocusTrackingStates.IsFocusTrackingGuardRunnable(0, false));
        transitionBuilder.mGuard = new GuardedTransitionListRunnable(guards);
        transitions.add(new CameraTransition(transitionBuilder));
        return transitions;
    }

/**
 * Helper class for establishing if auto focus tracking is enabled.
 */
public static final class IsFocusTrackingGuardRunnable implements GuardedTransitionRunnable {
    /**
     * Mode value that the stored AUTO_FOCUS_TRACKING_MODE setting is compared with.
     */
    public final int mTrackingMode;
    /**
     * Expected result of that comparison: true requires the stored mode to equal mTrackingMode,
     * false requires it to differ.
     */
    public final boolean mTracking;

    public IsFocusTrackingGuardRunnable(int trackingMode,
                                                                boolean tracking) {
        mTracking = tracking;
        mTrackingMode = trackingMode;
    }

    /**
     * Returns true only when three nested checks all pass: the tracking setting is enabled,
     * ZoomHelper allows tracking for the current camera type's zoom value, and the mode comparison
     * matches mTracking; any earlier failure leaves the default false.
     */
    @Override
    public final boolean canTransition(Object fromContext, Object event) {
        FsmContext context = (FsmContext) fromContext;
        boolean canTransition = false;
        if (SettingsHelper.isAutoFocusTrackingEnabled()) {
            CameraType cameraType = SettingsManager.getCurrentCameraType();
            if (ZoomHelper.shouldEnableAutoFocusTracking(
                    SettingsManager.getZoomValue(cameraType),
                    cameraType)) {
                // The setting's mValue is cast to Integer, so it must hold an Integer or the cast
                // throws ClassCastException.
                final boolean trackingForTrackingMode = ((Integer) SettingsManager.get(
                        SettingsManager.AUTO_FOCUS_TRACKING_MODE).mValue).intValue() == mTrackingMode;
                if (mTracking == trackingForTrackingMode) {
                    canTransition = true;
                }
            }
        }
        return canTransition;
    }
}
}
