/*
 * Builds the camera state machine's region-of-interest (ROI) states and applies the touched region
 * to the camera. configure registers a root ROI state with three subtrees: drag, single tap and
 * long-press lock. Each state is built with CameraStateBuilder and CameraTransitionBuilder and
 * added to the ChangeEvent before any state that names it as mParent. Other states enter these
 * subtrees through getEntryTransitions, whose actions record the caller's key in the HISTORY
 * bundle and the touch in the ROI bundle; many of the paths inside end at
 * HistoryState.HISTORY_KEY. RoiSetRunnable runs as the always-run code of several states: it reads
 * the ROI bundle, maps the touch point from surface to sensor coordinates, builds a
 * MeteringRectangle, writes it to settings and request builders, and then calls
 * SetRepeatingRequestRunnable.run.
 */
package com.motorola.camera.fsm.camera.states

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.os.SystemClock
import com.motorola.camera.ui.widgets.gl.RectWrapper
import com.motorola.camera.fsm.camera.CameraTransitionBuilder
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnableBuilder
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.JsonConfig
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.CameraState
import com.motorola.camera.fsm.camera.CameraStateBuilder
import com.motorola.camera.fsm.camera.CameraTransition
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.states.runnables.CameraListRunnable
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.RoiLockRunnable
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable
import com.motorola.camera.fsm.camera.states.runnables.StartKPIRunnable
import com.motorola.camera.fsm.camera.states.runnables.StoreBooleanBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.StoreFocusRunnable
import com.motorola.camera.fsm.camera.states.runnables.StoreRoiBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.StoreStringBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.BooleanBundleGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.EventBundleGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.GuardedTransitionListRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.LongPressGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.RoiLockGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.SingleTapGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.SwitchGuardRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent
import com.motorola.camera.utility.ZoomHelper
import java.util.ArrayList
import com.motorola.camera.mcfmanagers.McfRoiManager

/**
 * Describes the ROI states.
 */
class RoiStates : iCameraState {

    /**
     * Registers the root ROI state and its drag subtree here, then passes the root to
     * configureSingleTapRoi and configureLockRoi so their subtrees hang under it. Each parent
     * object is built and added to event before its children are built, because the children take
     * it as mParent.
     */
    override fun configure(event: ChangeEvent) {
        // Root of every ROI substate, holding transitions for error, app close, super slow motion
        // stop and control panel events. Every state in the drag, single-tap and lock subtrees
        // reaches this state through its mParent chain.
        val roi = CameraStateBuilder().apply {
            mStateKey = ROI_KEY
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ERROR
                mEndState = ErrorState.ERROR_KEY
                // SceneLockRunnable is given the value 20 and runs before the move to
                // ErrorState.ERROR_KEY.
                mDoBefore = SceneLockRunnable(20)
            }))
            // This CLOSE_APP transition is guarded by Zoom.DragEnableGuardRunnable and goes to the
            // video stop configuration state rather than closing directly. Before leaving, it
            // writes CLOSE_ON_STOP = true into the VIDEO bundle. The generic close transition from
            // StateHelper is added right after it.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.CLOSE_APP
                mEndState = VideoStates.VIDEO_CONFIGURE_BEFORE_STOP_KEY
                mGuard = Zoom.DragEnableGuardRunnable(18, true)
                mDoBefore = StoreBooleanBundleRunnable(FsmContext.BundleType.VIDEO, "CLOSE_ON_STOP", true)
            }))
            mTransitions.add(StateHelper.getCloseAppTransition())
            mTransitions.add(VideoStates.getSuperSlowMotionStopCaptureTransition())
            // The control panel transitions are requested with a null argument.
            mTransitions.addAll(ControlPanelStates.getControlPanelTransitions(null))
        }.build()
        event.addState(roi)

        // Tap and drag mode states and transitions:
        val drag = CameraStateBuilder().apply {
            mStateKey = ROI_DRAG_KEY
            mParent = roi
            // The exit code runs three Zoom.SetZoomStartRunnable calls and then clears the ROI
            // bundle. As a result, the location and sizes stored by StoreRoiBundleRunnable during
            // the drag do not stay in that bundle once the drag subtree is left.
            mExitCode = CameraListRunnableBuilder().apply {
                add(Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA22`?))
                add(Zoom.SetZoomStartRunnable(null as Any?))
                add(Zoom.SetZoomStartRunnable(3))
                add(ClearBundleRunnable(FsmContext.BundleType.ROI))
            }.build()
        }.build()
        event.addState(drag)

        // Drag lock focus
        event.addState(CameraStateBuilder().apply {
            // Entered from getEntryTransitions on a ROI_DRAG when the region is unlocked and the
            // 3A library is MOTO. DragRoiLockRunnable(true) runs as always-run code, and the state
            // then waits for LOCK_COMPLETE before the region is set.
            mStateKey = ROI_DRAG_LOCK_FOCUS_KEY
            mParent = drag
            mAlwaysRunCode = DragRoiLockRunnable(true)
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // When the lock completes, the latest touch is stored again before entering
                // ROI_DRAG_SET_KEY. RoiSetRunnable there therefore reads the most recent drag
                // position, not the one stored at entry.
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = ROI_DRAG_SET_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // No end state is set here, so a drag that arrives while the lock is pending only
            // refreshes the stored ROI. This keeps the bundle current for the LOCK_COMPLETE
            // transition above.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // A tap during the lock abandons the drag. The tap is stored,
            // DragRoiLockRunnable(false) runs, and the reset state then applies the region with
            // RoiSetRunnable(false, false) before returning to history.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_DRAG_RESET_IN_PROCESSING_KEY
                mDoBefore = CameraListRunnableBuilder().apply {
                    add(StoreRoiBundleRunnable())
                    add(DragRoiLockRunnable(false))
                }.build()
            }))
            // Shutter clicks and long presses get a Zoom.SetZoomStartRunnable action with
            // mFireChangeEvent false and no end state. The same pair appears in thirteen of the
            // fourteen drag and single-tap child states; only the drag wait state lacks it.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // The long-press variant adds Main.CtaPermissionCheckRunnable as its guard;
                // otherwise it matches the shutter transition above.
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
        }.build())

        // Drag unlock focus
        event.addState(CameraStateBuilder().apply {
            // Entered on a ROI_DRAG when the region is already locked and the library is QCOM_MTK,
            // SAMSUNG or MTK_ISP_6S. MOTO reaches it from the set state's DRAG_DISABLE transition.
            // DragRoiLockRunnable(false) runs on entry, and LOCK_COMPLETE then routes by 3A
            // library.
            mStateKey = ROI_DRAG_UNLOCK_FOCUS_KEY
            mParent = drag
            mAlwaysRunCode = DragRoiLockRunnable(false)
            // The four LOCK_COMPLETE transitions differ only in their Lib3AGuardRunnable. QCOM_MTK
            // and MTK_ISP_6S go to the set state, SAMSUNG goes through the cancel state first, and
            // MOTO returns straight to history.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = ROI_DRAG_SET_KEY
                mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = ROI_DRAG_SET_KEY
                mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = ROI_DRAG_CANCEL_KEY
                mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // The MOTO route has no mDoBefore, so no ROI is stored or applied on this way out of
            // the drag subtree.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = HistoryState.HISTORY_KEY
                mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)
            }))
            // Drags while the unlock is pending update the stored ROI without changing state.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // A tap here stores the tap and goes to the reset state. Unlike the lock-focus state,
            // it does not run DragRoiLockRunnable(false) first.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_DRAG_RESET_IN_PROCESSING_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
        }.build())

        // Drag cancel
        event.addState(CameraStateBuilder().apply {
            // SAMSUNG drag path. RoiLockRunnable(4, false) runs on entry, and only a
            // SAMSUNG-guarded LOCK_COMPLETE leads on to the set state. This state has no ROI_DRAG
            // transition, so it does not store drags that arrive while it is active.
            mStateKey = ROI_DRAG_CANCEL_KEY
            mParent = drag
            mAlwaysRunCode = RoiLockRunnable(4, false)
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // The stored ROI is not refreshed on this transition, so the set state uses
                // whatever was stored before this state was entered.
                mEvent = Trigger.Event.LOCK_COMPLETE
                mEndState = ROI_DRAG_SET_KEY
                mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_DRAG_RESET_IN_PROCESSING_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
        }.build())

        // Drag set
        event.addState(CameraStateBuilder().apply {
            // Core of the drag loop. On entry, RoiSetRunnable(true, false) applies the stored ROI
            // and asks switchFocusMode for CONTROL_AF_MODE_AUTO. When the repeating request
            // completes, the RoiSetGuards and library guards choose between repeating the set,
            // waiting for more drag input, handing over to video lock focus, or settling.
            mStateKey = ROI_DRAG_SET_KEY
            mParent = drag
            mAlwaysRunCode = RoiSetRunnable(true, false)
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Guarded by NEW_SET_REQUIRED, this transition stays in the state and reruns
                // RoiSetRunnable with mForceSetRoi true. That skips the ROI_INNER, ENABLE and
                // LOCK_FOCUS_STATE check in run, so the stored region is written even where that
                // check would reset it.
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mGuard = Lib3AGuardRunnable(RoiSetGuards.NEW_SET_REQUIRED, 2)
                mDoBefore = RoiSetRunnable(true, true)
            }))
            // While DRAG_ENABLE holds, the machine parks in ROI_DRAG_WAIT_KEY until the next
            // ROI_DRAG, which returns here and reruns the set. The cycle is set, wait, set for as
            // long as drags keep arriving and drag stays enabled.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = ROI_DRAG_WAIT_KEY
                mGuard = Lib3AGuardRunnable(RoiSetGuards.DRAG_ENABLE, 2)
            }))
            // After drag is disabled, this GuardedTransitionListRunnable combines DRAG_DISABLE
            // with IsTouchExpComUp(22, true) and the VIDEO bundle's VIDEO_RECORDING check. The ROI
            // is stored again before entering VideoStates.VIDEO_LOCK_FOCUS_KEY.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = VideoStates.VIDEO_LOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiSetGuards.DRAG_DISABLE, 2),
                    IsTouchExpComUp(22, true),
                    BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // The other DRAG_DISABLE outcomes split by library. QCOM_MTK, MTK_ISP_6S and SAMSUNG
            // settle through ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY. MOTO goes to the unlock
            // state, whose MOTO LOCK_COMPLETE returns to history.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiSetGuards.DRAG_DISABLE, 2),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiSetGuards.DRAG_DISABLE, 2),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiSetGuards.DRAG_DISABLE, 2),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = ROI_DRAG_UNLOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiSetGuards.DRAG_DISABLE, 2),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                mDoBefore = StoreRoiBundleRunnable()
            }))
            // A drag that arrives while a set is in flight only updates the ROI bundle. The new
            // position is applied on the next pass through RoiSetRunnable, either the forced rerun
            // above or the return from the wait state.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_DRAG_RESET_IN_PROCESSING_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            // Pro slider updates use a different Zoom.SetZoomStartRunnable variant and do not fire
            // a change event.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14`?)
            }))
            // The camera and mode switch transitions are added to four states: this one, the drag
            // reset state, the single-tap set state and the single-tap switching-mode state.
            mTransitions.addAll(getRoiOverlapTransitions())
        }.build())

        // Drag wait
        event.addState(CameraStateBuilder().apply {
            // Holding state with no always-run code. It acts only when a ROI_DRAG arrives: it
            // stores that position and returns to ROI_DRAG_SET_KEY to apply it. It has no shutter
            // or long-press transitions of its own.
            mStateKey = ROI_DRAG_WAIT_KEY
            mParent = drag
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_SET_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
        }.build())

        // Drag trigger by switching mode
        event.addState(CameraStateBuilder().apply {
            // Settle state after a drag ends. RoiSetRunnable(false, false) has mAutoMode off, so
            // switchFocusMode restores the cached AF mode instead of setting CONTROL_AF_MODE_AUTO.
            // SET_REPEATING_COMPLETE then returns to history.
            mStateKey = ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY
            mParent = drag
            mAlwaysRunCode = RoiSetRunnable(false, false)
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = HistoryState.HISTORY_KEY
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_DRAG_RESET_IN_PROCESSING_KEY
                mDoBefore = StoreRoiBundleRunnable()
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            // While settling, an exposure compensation change is stored in the EXP_COMP bundle
            // through StoreFocusRunnable when IsTouchExpComUp(0, false) passes. There is no end
            // state and no change event.
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.EXP_COMP
                mFireChangeEvent = false
                mGuard = IsTouchExpComUp(0, false)
                mDoBefore = StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2)
            }))
        }.build())

        // Drag reset in processing
        event.addState(CameraStateBuilder().apply {
            // Reached by taps during a drag. Like the switching-mode state, it applies the region
            // with RoiSetRunnable(false, false) and goes back to history once the repeating
            // request completes.
            mStateKey = ROI_DRAG_RESET_IN_PROCESSING_KEY
            mParent = drag
            mAlwaysRunCode = RoiSetRunnable(false, false)
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                mEndState = HistoryState.HISTORY_KEY
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                mFireChangeEvent = false
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mFireChangeEvent = false
                mGuard = Main.CtaPermissionCheckRunnable(27)
                mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
            }))
            mTransitions.addAll(getRoiOverlapTransitions())
        }.build())
        // Both helpers receive the finished root state, so they must run after roi has been built
        // and added. Their subtrees become siblings of the drag subtree.
        configureSingleTapRoi(event, roi)
        configureLockRoi(event, roi)
    }

    /**
     * Returns ROI as the delay key for these states.
     */
    override fun getDelayKey(): StateKey.Key
        = StateKey.Key.ROI

    companion object {
        /**
         * Key segments shared by the public StateKeys below. Each key joins the root segment, a
         * subtree segment and, for leaf states, a third segment. This lets one value such as
         * keySet appear under drag, single tap and lock without the keys clashing.
         */
        private val keyRoi: StateKey.Key = StateKey.Key.ROI
        private val keyDrag: StateKey.Key = StateKey.Key.DRAG
        private val keyLockFocus: StateKey.Key = StateKey.Key.LOCK_FOCUS
        private val keyUnlockFocus: StateKey.Key = StateKey.Key.UNLOCK_FOCUS
        private val keyCancel: StateKey.Key = StateKey.Key.CANCEL
        private val keySet: StateKey.Key = StateKey.Key.SET
        private val keyTriggerBySwitchingMode: StateKey.Key =
            StateKey.Key.TRIGGER_BY_SWITCHING_MODE
        private val keySingle: StateKey.Key = StateKey.Key.SINGLE
        private val keyTriggerByRegions: StateKey.Key = StateKey.Key.TRIGGER_BY_REGIONS
        private val keyRoiLock: StateKey.Key = StateKey.Key.ROI_LOCK

        /**
         * Roi state key
         */
        @JvmField
        val ROI_KEY: StateKey = StateKey(keyRoi)

        /**
         * Roi drag sub-state key
         */
        @JvmField
        val ROI_DRAG_KEY: StateKey = StateKey(keyRoi, keyDrag)

        /**
         * Lock focus state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_LOCK_FOCUS_KEY: StateKey =
            StateKey(keyRoi, keyDrag, keyLockFocus)

        /**
         * Unlock focus state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_UNLOCK_FOCUS_KEY: StateKey =
            StateKey(keyRoi, keyDrag, keyUnlockFocus)

        /**
         * Cancel state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_CANCEL_KEY: StateKey = StateKey(keyRoi, keyDrag, keyCancel)

        /**
         * Set state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_SET_KEY = StateKey(keyRoi, keyDrag, keySet)

        /**
         * Wait state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_WAIT_KEY = StateKey(keyRoi, keyDrag, StateKey.Key.WAIT)

        /**
         * Trigger by switching mode state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_TRIGGER_BY_SWITCHING_MODE_KEY: StateKey =
            StateKey(keyRoi, keyDrag, keyTriggerBySwitchingMode)

        /**
         * Reset in processing state key for ROI drag
         */
        @JvmField
        val ROI_DRAG_RESET_IN_PROCESSING_KEY: StateKey =
            StateKey(keyRoi, keyDrag, StateKey.Key.RESET)

        // Single tap ROI sub-states
        /**
         * Roi single tap sub-state key
         */
        @JvmField
        val ROI_SINGLE_TAP_KEY: StateKey = StateKey(keyRoi, keySingle)

        /**
         * Unlock focus state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_TAP_UNLOCK_FOCUS_KEY: StateKey =
            StateKey(keyRoi, keySingle, keyUnlockFocus)

        /**
         * Cancel state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_TAP_CANCEL_KEY: StateKey = StateKey(keyRoi, keySingle, keyCancel)

        /**
         * Set state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_TAP_SET_KEY = StateKey(keyRoi, keySingle, keySet)

        /**
         * Trigger by regions state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_TRIGGER_BY_REGIONS_KEY: StateKey =
            StateKey(keyRoi, keySingle, keyTriggerByRegions)

        /**
         * Retrigger by regions state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_RETRIGGER_BY_REGIONS_KEY: StateKey =
            StateKey(keyRoi, keySingle, StateKey.Key.RETRIGGER_BY_REGIONS)

        /**
         * Trigger by switching mode state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_TRIGGER_BY_SWITCHING_MODE_KEY: StateKey =
            StateKey(keyRoi, keySingle, keyTriggerBySwitchingMode)

        /**
         * Reset in processing state key for ROI single tap
         */
        @JvmField
        val ROI_SINGLE_RESET_IN_PROCESSING_KEY: StateKey =
            StateKey(keyRoi, keySingle, StateKey.Key.RESET)

        // Roi lock sub-states
        /**
         * Roi lock sub-state key
         */
        @JvmField
        val ROI_LOCK_KEY: StateKey =
            StateKey(keyRoi, keyRoiLock)

        /**
         * Setup state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_SETUP_KEY: StateKey = StateKey(keyRoi, keyRoiLock, StateKey.Key.SETUP)

        /**
         * Unlock state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_UNLOCK_KEY: StateKey = StateKey(keyRoi, keyRoiLock, keyUnlockFocus)

        /**
         * Set state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_SET_KEY = StateKey(keyRoi, keyRoiLock, keySet)

        /**
         * Trigger by regions state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_TRIGGER_BY_REGIONS_KEY: StateKey =
            StateKey(keyRoi, keyRoiLock, keyTriggerByRegions)

        /**
         * Trigger by switching mode state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_TRIGGER_BY_SWITCHING_MODE_KEY: StateKey =
            StateKey(keyRoi, keyRoiLock, keyTriggerBySwitchingMode)

        /**
         * Lock focus state key for ROI lock
         */
        @JvmField
        val ROI_LOCK_LOCK_KEY: StateKey = StateKey(keyRoi, keyRoiLock, keyLockFocus)

        /**
         * Configures the ROI lock related states.
         */
        @JvmStatic
        fun configureLockRoi(event: ChangeEvent, parent: CameraState) {
            // Parent of the long-press lock subtree. Its exit code only clears the ROI bundle;
            // unlike the drag and single-tap parents, it runs no Zoom.SetZoomStartRunnable.
            val lockFocusRoi = CameraStateBuilder().apply {
                mStateKey = ROI_LOCK_KEY
                mParent = parent
                mExitCode = ClearBundleRunnable(FsmContext.BundleType.ROI)
            }.build()
            event.addState(lockFocusRoi)

            // Setup roi lock position
            event.addState(CameraStateBuilder().apply {
                // Entry point for long presses. mAutoTransitionState is set and every transition
                // here listens for AUTO_ADVANCE. The guards combine IsTouchExpComUp(25, ...) with
                // the current ROI lock type and, where needed, the 3A library to pick the next
                // state.
                mStateKey = ROI_LOCK_SETUP_KEY
                mParent = lockFocusRoi
                mAutoTransitionState = true
                // With the 25 flag true, a locked region and the video recording checks, the lock
                // is released through RoiLockUnlockRunnable(6, false) and control passes to video
                // lock focus. This transition is listed before the plain true-and-locked
                // transition at the end of this state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = VideoStates.VIDEO_LOCK_FOCUS_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, true),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9),
                        IsTouchExpComUp(22, true),
                        BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                    mDoBefore = RoiLockUnlockRunnable(6, false)
                }))
                // With the 25 flag false and a locked region, the lock is released first; the
                // unlock state then sets the region again on LOCK_COMPLETE.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_UNLOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9)))
                }))
                // With the 25 flag false and an unlocked region, unlocking is skipped. MOTO goes
                // to trigger by regions, and QCOM_MTK, MTK_ISP_6S and SAMSUNG go to the set state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_TRIGGER_BY_REGIONS_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                }))
                // With the 25 flag true and an unlocked region, the machine goes straight to the
                // lock state, where RoiLockUnlockRunnable(0, true) runs without a region being set
                // first.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, true),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9)))
                }))
                // With the 25 flag true and a locked region, the machine goes to the unlock state,
                // whose true-flag LOCK_COMPLETE transitions return to history.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.AUTO_ADVANCE
                    mEndState = ROI_LOCK_UNLOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, true),
                        Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9)))
                }))
            }.build())

            // Unlock roi
            event.addState(CameraStateBuilder().apply {
                // Releases the existing lock with RoiLockUnlockRunnable(0, false). On
                // LOCK_COMPLETE, the same 25-flag split as in the setup state applies: with false,
                // the region is set again per library; with true, the machine returns to history.
                mStateKey = ROI_LOCK_UNLOCK_KEY
                mParent = lockFocusRoi
                mAlwaysRunCode = RoiLockUnlockRunnable(0, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_LOCK_TRIGGER_BY_REGIONS_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_LOCK_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                }))
                // For MTK_ISP_6S with the true flag, RoiSetRunnable(false, true) forces the region
                // write before returning to history. The next transition has the same event and
                // end state, but it checks only the flag and runs nothing.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(25, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                    mDoBefore = RoiSetRunnable(false, true)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                    mGuard = IsTouchExpComUp(25, true)
                }))
            }.build())

            // Trigger by regions
            event.addState(CameraStateBuilder().apply {
                // Entered for MOTO from the setup and unlock states. RoiLockSetRunnable runs on
                // entry, and the 23 and 24 flags then decide whether FOCUS_COMPLETE or
                // SET_REPEATING_COMPLETE leads to the lock state.
                mStateKey = ROI_LOCK_TRIGGER_BY_REGIONS_KEY
                mParent = lockFocusRoi
                mAlwaysRunCode = RoiLockSetRunnable()
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    // With 23 true and 24 false, the machine waits for focus to complete. With
                    // both true, the repeating-request completion is enough. With 23 false, any
                    // SET_REPEATING_COMPLETE leads to the lock state whatever the library.
                    mEvent = Trigger.Event.FOCUS_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0),
                        IsTouchExpComUp(24, false)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0),
                        IsTouchExpComUp(24, true)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = IsTouchExpComUp(23, false)
                }))
            }.build())

            // Set roi
            event.addState(CameraStateBuilder().apply {
                // Entered for QCOM_MTK, MTK_ISP_6S and SAMSUNG. RoiSetRunnable(true, false)
                // applies the region with AF set to AUTO where switchFocusMode allows it. The
                // completion events then lead either to the switching-mode state, which waits for
                // focus, or straight to the lock state.
                mStateKey = ROI_LOCK_SET_KEY
                mParent = lockFocusRoi
                mAlwaysRunCode = RoiSetRunnable(true, false)
                // With 23 true and 24 false, QCOM_MTK and SAMSUNG move on when
                // SET_AUTO_FOCUS_COMPLETE arrives, storing the ROI first.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_AUTO_FOCUS_COMPLETE
                    mEndState = ROI_LOCK_TRIGGER_BY_SWITCHING_MODE_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(24, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_AUTO_FOCUS_COMPLETE
                    mEndState = ROI_LOCK_TRIGGER_BY_SWITCHING_MODE_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(24, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                // For QCOM_MTK, the SET_REPEATING_COMPLETE route to the switching-mode state also
                // checks the CTA permission and the video recording state. It is listed before the
                // routes that go directly to the lock state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_TRIGGER_BY_SWITCHING_MODE_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(24, false),
                        Main.CtaPermissionCheckRunnable(26),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0),
                        IsTouchExpComUp(22, true),
                        BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(24, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(24, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                }))
                // MTK_ISP_6S needs only the 23 flag true and locks straight away, without waiting
                // for focus. With the 23 flag false, any library locks on the repeating-request
                // completion.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = IsTouchExpComUp(23, false)
                }))
            }.build())

            // Trigger by switching mode
            event.addState(CameraStateBuilder().apply {
                // Waits for FOCUS_COMPLETE, for QCOM_MTK or SAMSUNG with the 23 flag true, before
                // locking. RoiLockSetRunnable runs on entry, as in the trigger-by-regions state.
                mStateKey = ROI_LOCK_TRIGGER_BY_SWITCHING_MODE_KEY
                mParent = lockFocusRoi
                mAlwaysRunCode = RoiLockSetRunnable()
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.FOCUS_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.FOCUS_COMPLETE
                    mEndState = ROI_LOCK_LOCK_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                }))
            }.build())

            // Lock roi
            event.addState(CameraStateBuilder().apply {
                // Last step of the lock flow. RoiLockUnlockRunnable(0, true) runs on entry, and
                // LOCK_COMPLETE returns to history. The ROI bundle is cleared by the parent's exit
                // code as the subtree is left.
                mStateKey = ROI_LOCK_LOCK_KEY
                mParent = lockFocusRoi
                mAlwaysRunCode = RoiLockUnlockRunnable(0, true)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                }))
            }.build())
        }

        /**
         * Configures the single tap ROI related states.
         */
        @JvmStatic
        fun configureSingleTapRoi(event: ChangeEvent, parent: CameraState) {

            // Single tap roi state and transitions
            val singleTapRoi = CameraStateBuilder().apply {
                // Parent of the single-tap subtree. Its exit code runs Zoom.SetZoomStartRunnable
                // three times and then clears the ROI bundle, as the drag parent does.
                mStateKey = ROI_SINGLE_TAP_KEY
                mParent = parent
                mExitCode = CameraListRunnableBuilder().apply {
                    add(Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA22`?))
                    add(Zoom.SetZoomStartRunnable(3))
                    add(Zoom.SetZoomStartRunnable(null as Any?))
                    add(ClearBundleRunnable(FsmContext.BundleType.ROI))
                }.build()
            }.build()
            event.addState(singleTapRoi)

            // Unlock roi
            event.addState(CameraStateBuilder().apply {
                // Entered by a tap while the region is locked. RoiLockRunnable(5, false) runs on
                // entry, then LOCK_COMPLETE routes by library: QCOM_MTK to set, MOTO to trigger by
                // regions, MTK_ISP_6S to set or retrigger, and SAMSUNG to cancel.
                mStateKey = ROI_SINGLE_TAP_UNLOCK_FOCUS_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiLockRunnable(5, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_TAP_SET_KEY
                    mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                    mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                // MTK_ISP_6S has two LOCK_COMPLETE routes. This one, with the video recording
                // checks, goes to the set state. The next one has no such checks and goes to the
                // retrigger state, which forces the region write before trigger by regions.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_TAP_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(22, true),
                        BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreRoiBundleRunnable())
                    }.build()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_RETRIGGER_BY_REGIONS_KEY
                    mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreRoiBundleRunnable())
                    }.build()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_TAP_CANCEL_KEY
                    mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                // Further taps while the lock is pending only store the new ROI. Neither
                // ROI_SINGLE_TAP nor the LongPressGuardRunnable-guarded SINGLE_TAP_UP sets an end
                // state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.ROI_SINGLE_TAP
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mGuard = LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                // A video capture whose CAPTURE_TRIGGER is a key or the shutter button, as checked
                // by EventBundleGuardRunnable, is recorded in the SESSION bundle. The event goes
                // in as EVENT_TRIGGER and the focus through StoreFocusRunnable; no end state is
                // set.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.VIDEO_CAPTURE
                    mGuard = EventBundleGuardRunnable(
                        Trigger.TriggerType.KEY, Trigger.TriggerType.SHUTTER_BTN, "CAPTURE_TRIGGER")
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreStringBundleRunnable(
                            FsmContext.BundleType.SESSION, "EVENT_TRIGGER", Trigger.Event.VIDEO_CAPTURE, 1))
                        add(StoreFocusRunnable(FsmContext.BundleType.SESSION, 2))
                    }.build()
                }))
            }.build())

            // Cancel roi
            event.addState(CameraStateBuilder().apply {
                // SAMSUNG tap path. RoiLockRunnable(4, false) runs on entry, and a SAMSUNG
                // LOCK_COMPLETE stores the ROI and continues to the set state. A ROI_SINGLE_TAP
                // instead leads to the reset state.
                mStateKey = ROI_SINGLE_TAP_CANCEL_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiLockRunnable(4, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LOCK_COMPLETE
                    mEndState = ROI_SINGLE_TAP_SET_KEY
                    mGuard = Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.ROI_SINGLE_TAP
                    mEndState = ROI_SINGLE_RESET_IN_PROCESSING_KEY
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mGuard = LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1)
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
            }.build())

            // Set roi state and transitions
            event.addState(CameraStateBuilder().apply {
                // Applies the tap region with RoiSetRunnable(true, false). When the repeating
                // request completes, the guarded video transition leads to video lock focus. The
                // transition after it has no guard and goes to the switching-mode state, storing
                // the ROI first.
                mStateKey = ROI_SINGLE_TAP_SET_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiSetRunnable(true, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = VideoStates.VIDEO_LOCK_FOCUS_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        IsTouchExpComUp(23, true),
                        IsTouchExpComUp(22, true),
                        BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_SINGLE_TRIGGER_BY_SWITCHING_MODE_KEY
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.ROI_SINGLE_TAP
                    mEndState = ROI_SINGLE_RESET_IN_PROCESSING_KEY
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                // Another tap-up stores the new point and reruns RoiSetRunnable(true, false) in
                // place, so the region follows each tap without leaving the state.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mGuard = LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1)
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreRoiBundleRunnable())
                        add(RoiSetRunnable(true, false))
                    }.build()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14`?)
                }))
                mTransitions.addAll(getRoiOverlapTransitions())
            }.build())

            // Trigger by regions state and transitions
            event.addState(CameraStateBuilder().apply {
                // Route for MOTO and MTK_ISP_6S. RoiSetRunnable(false, false) applies the region
                // without forcing AF to AUTO, and the repeating-request completion returns to
                // history.
                mStateKey = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiSetRunnable(false, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.ROI_SINGLE_TAP
                    mEndState = ROI_SINGLE_RESET_IN_PROCESSING_KEY
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                // For MOTO and MTK_ISP_6S, taps are applied in place by storing the ROI and
                // rerunning RoiSetRunnable(false, false). This state has no matching tap
                // transition for QCOM_MTK or SAMSUNG.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreRoiBundleRunnable())
                        add(RoiSetRunnable(false, false))
                    }.build()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreRoiBundleRunnable())
                        add(RoiSetRunnable(false, false))
                    }.build()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                // A DV posture change is recorded in the SESSION bundle as EVENT_TRIGGER together
                // with the focus, without a change event.
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.DV_POSTURE_CHANGE
                    mFireChangeEvent = false
                    mDoBefore = CameraListRunnableBuilder().apply {
                        add(StoreStringBundleRunnable(
                            FsmContext.BundleType.SESSION, "EVENT_TRIGGER", Trigger.Event.DV_POSTURE_CHANGE, 1))
                        add(StoreFocusRunnable(FsmContext.BundleType.SESSION, 2))
                    }.build()
                }))
            }.build())

            // Retrigger by regions state and transitions
            event.addState(CameraStateBuilder().apply {
                // MTK_ISP_6S only. RoiSetRunnable(false, true) writes the region even where the
                // ROI_INNER, ENABLE and LOCK_FOCUS_STATE check would reset it. Completion then
                // hands over to trigger by regions, which runs RoiSetRunnable(false, false) once
                // more.
                mStateKey = ROI_SINGLE_RETRIGGER_BY_REGIONS_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiSetRunnable(false, true)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
            }.build())

            // Trigger by switching mode state and transitions
            event.addState(CameraStateBuilder().apply {
                // Settle state after a tap set. RoiSetRunnable(false, false) restores the cached
                // AF mode through switchFocusMode, and completion returns to history. A new tap in
                // the meantime restarts the flow: to the set state for QCOM_MTK, or to cancel for
                // SAMSUNG.
                mStateKey = ROI_SINGLE_TRIGGER_BY_SWITCHING_MODE_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiSetRunnable(false, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.ROI_SINGLE_TAP
                    mEndState = ROI_SINGLE_RESET_IN_PROCESSING_KEY
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mEndState = ROI_SINGLE_TAP_SET_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SINGLE_TAP_UP
                    mEndState = ROI_SINGLE_TAP_CANCEL_KEY
                    mGuard = GuardedTransitionListRunnable(arrayListOf(
                        LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                        Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                    mDoBefore = StoreRoiBundleRunnable()
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.EXP_COMP
                    mFireChangeEvent = false
                    mGuard = IsTouchExpComUp(0, false)
                    mDoBefore = StoreFocusRunnable(FsmContext.BundleType.EXP_COMP, 2)
                }))
                mTransitions.addAll(getRoiOverlapTransitions())
            }.build())

            // Roi reset state
            event.addState(CameraStateBuilder().apply {
                // Reached by ROI_SINGLE_TAP from the cancel, set, trigger-by-regions and
                // switching-mode states. It applies the region with RoiSetRunnable(false, false)
                // and returns to history once the request completes.
                mStateKey = ROI_SINGLE_RESET_IN_PROCESSING_KEY
                mParent = singleTapRoi
                mAlwaysRunCode = RoiSetRunnable(false, false)
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SET_REPEATING_COMPLETE
                    mEndState = HistoryState.HISTORY_KEY
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.PRO_SLIDER_BAR_UPDATE
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA14`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.SHUTTER_BUTTON_CLICKED
                    mFireChangeEvent = false
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
                mTransitions.add(CameraTransition(CameraTransitionBuilder().apply {
                    mEvent = Trigger.Event.LONG_PRESS
                    mFireChangeEvent = false
                    mGuard = Main.CtaPermissionCheckRunnable(27)
                    mDoBefore = Zoom.SetZoomStartRunnable(null as `Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA7`?)
                }))
            }.build())
        }

        /**
         * Gets the transitions entering the ROI states
         */
        @JvmStatic
        fun getEntryTransitions(key: StateKey): ArrayList<CameraTransition> {
            // Builds the transitions that other states add to enter the ROI machine. key is the
            // caller's own state key, and each mDoBefore stores it as HISTORY_STATE together with
            // the ROI. Each call builds a new list of new transition objects.
            val stateList: ArrayList<CameraTransition> = ArrayList()
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TAP_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                // Tap-up entries pass startKpi true, so the TOUCH_FOCUS KPI starts. The long-press
                // and drag entries pass false.
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TAP_CANCEL_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TAP_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0),
                    IsTouchExpComUp(22, true),
                    BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_ROI, 1),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            // Taps that meet the SINGLE_TAP_UNLOCK condition go to the unlock-focus state for any
            // library. The library-specific routes above check the SINGLE_TAP_ROI condition
            // instead.
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.SINGLE_TAP_UP
                mEndState = ROI_SINGLE_TAP_UNLOCK_FOCUS_KEY
                mGuard = LongPressGuardRunnable(SingleTapGuardRunnable.SingleTapCondition.SINGLE_TAP_UNLOCK, 1)
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            // Both long-press kinds, ROI_INNER and ROI_OUTER_SHUTTER, enter the lock subtree at
            // its auto-advancing setup state.
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mEndState = ROI_LOCK_SETUP_KEY
                mGuard = LongPressGuardRunnable(LongPressGuardRunnable.Type.ROI_INNER, 0)
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LONG_PRESS
                mEndState = ROI_LOCK_SETUP_KEY
                mGuard = LongPressGuardRunnable(LongPressGuardRunnable.Type.ROI_OUTER_SHUTTER, 0)
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            // Drag entry with an unlocked region: QCOM_MTK and MTK_ISP_6S start at the set state,
            // SAMSUNG at cancel, and MOTO at lock focus. With a locked region, those three
            // libraries start at unlock focus and MOTO at the set state.
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_CANCEL_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_LOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_UNLOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_UNLOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_UNLOCK_FOCUS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_DRAG
                mEndState = ROI_DRAG_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            // ROI_SINGLE_TAP entry is keyed on the lock type. For an unlocked region, QCOM_MTK
            // goes to set, SAMSUNG to cancel, and MOTO and MTK_ISP_6S to trigger by regions. A
            // locked region goes to unlock focus for any library.
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TAP_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.QCOM_MTK, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TAP_CANCEL_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.SAMSUNG, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MOTO, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            // The only ROI_SINGLE_TAP entry that passes startKpi true. It checks AF_LOCKED rather
            // than ROI_UNLOCKED, together with MTK_ISP_6S and the video recording checks.
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TAP_SET_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.AF_LOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0),
                    IsTouchExpComUp(22, true),
                    BooleanBundleGuardRunnable(FsmContext.BundleType.VIDEO, "VIDEO_RECORDING", true, false)))
                mDoBefore = getRoiStoreListRunnable(key, true)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TRIGGER_BY_REGIONS_KEY
                mGuard = GuardedTransitionListRunnable(arrayListOf(
                    Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_UNLOCKED, 9),
                    Lib3AGuardRunnable(AutoFocusStateMachine.Lib3A.MTK_ISP_6S, 0)))
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            stateList.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.ROI_SINGLE_TAP
                mEndState = ROI_SINGLE_TAP_UNLOCK_FOCUS_KEY
                mGuard = Lib3AGuardRunnable(RoiLockGuardRunnable.Type.ROI_LOCKED, 9)
                mDoBefore = getRoiStoreListRunnable(key, false)
            }))
            return stateList
        }

        /**
         * ROI overlap transitions
         * Add transitions which should be available when in overlap mode between modes.
         */
        @JvmStatic
        fun getRoiOverlapTransitions(): ArrayList<CameraTransition> {
            // Returns a new list on each call, so each state that receives these transitions holds
            // its own instances.
            val transitions = ArrayList<CameraTransition>()
            // Add transition to switch between modes.
            transitions.add(CameraTransition(CameraTransitionBuilder().apply {
                // Camera switch: when SwitchGuardRunnable(true) passes, the camera switch KPI
                // starts before the move to MODE_CHANGE_KEY. When SwitchGuardRunnable(false)
                // passes, the machine goes to MODE_CANNOT_SWITCH_KEY.
                mEvent = Trigger.Event.CAMERA_SWITCH
                mEndState = CameraModeSwitch.MODE_CHANGE_KEY
                mGuard = SwitchGuardRunnable(true)
                mDoBefore = StartKPIRunnable(UseCase.CAMERA_SWITCH, 7)
            }))
            transitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.CAMERA_SWITCH
                mEndState = CameraModeSwitch.MODE_CANNOT_SWITCH_KEY
                mGuard = SwitchGuardRunnable(false)
            }))
            // Opening the mode UI starts two KPIs, in this order, under the same switch guard
            // before the UI state is entered.
            transitions.add(CameraTransition(CameraTransitionBuilder().apply {
                mEvent = Trigger.Event.LAUNCH_MODE_UI
                mEndState = CameraModeSwitch.MODE_SHOW_UI_KEY
                mDoBefore = CameraListRunnableBuilder().apply {
                    add(StartKPIRunnable(8))
                    add(StartKPIRunnable(Constants.SwitchCase.NORMAL_CASE, 6))
                }.build()
                mGuard = SwitchGuardRunnable(true)
            }))
            // Appended last, after the explicit switch and mode UI transitions.
            transitions.addAll(CameraModeSwitch.getSwitchEntryTransitions())
            return transitions
        }

        /**
         * Builds the runnable storing the history state and the ROI, optionally starting the touch focus KPI
         */
        @JvmStatic
        fun getRoiStoreListRunnable(key: StateKey, startKpi: Boolean): CameraListRunnable {
            // Builds an ordered list: first the caller's key as a string under HISTORY_STATE in
            // the HISTORY bundle, then the current ROI, then the TOUCH_FOCUS KPI if requested. For
            // example, the list holds two runnables when startKpi is false and three when it is
            // true.
            return CameraListRunnableBuilder()
                .apply {
                    add(StoreStringBundleRunnable(
                        FsmContext.BundleType.HISTORY,
                        "HISTORY_STATE",
                        key.toString(),
                        0))
                    add(StoreRoiBundleRunnable())
                    if (startKpi) {
                        add(StartKPIRunnable(CameraKpi.KPI.TOUCH_FOCUS, 0))
                    }
                }
                .build()
        }
    }

    // Open because RoiLockSetRunnable extends it for the lock case.
    open class RoiSetRunnable(
        @JvmField val mAutoMode: Boolean,
        @JvmField val mForceSetRoi: Boolean
    ) : SetRepeatingRequestRunnable() {

        /**
         * Created once per runnable instance and added to the AUTO_FOCUS sub-state machine's
         * listeners at the end of each run.
         */
        @JvmField
        val mFocusModeChangedListener: FocusModeChangedListener =
            FocusModeChangedListener(this, 0)

        /**
         * Chooses the AF mode for the streaming requests. If mAutoMode is set and neither manual
         * focus nor an MTK ROI drag is active, it forces CONTROL_AF_MODE_AUTO; otherwise it
         * restores the cached mode through AutoFocusStateMachine. run calls it only when the 3A
         * library type is not 0.
         */
        fun switchFocusMode(fsm: FsmContext) {
            // The cast expects the AUTO_FOCUS sub-state machine to be an AutoFocusStateMachine;
            // any other type throws ClassCastException.
            val afsm = fsm.getSubStateMachine(SubStateMachineType.AUTO_FOCUS) as AutoFocusStateMachine
            // Manual focus counts only when all three hold: pro photo mode, not portrait video
            // mode, and manual focus enabled.
            val manualFocusMode = (SettingsHelper.isProPhotoMode() &&
                    !SettingsHelper.isPortraitVideoMode() &&
                    SettingsHelper.isManualFocusEnabled())

            // roiDrag stays false unless the MTK ISP 6S 3A library is in use. In that case it
            // copies the ROI bundle's ROI_DRAG flag, but is forced false during slow-motion
            // recording. Example: ROI_DRAG true and no slow-motion recording give roiDrag true, so
            // the AUTO branch is skipped.
            var roiDrag = false
            if (SettingsHelper.isMtkIsp6S3ALib()) {
                val videoBundle = fsm.getBundle(BundleType.VIDEO)
                val videoRecording = SettingsHelper.isSlowMotionMode() && videoBundle != null &&
                        videoBundle.getBoolean("VIDEO_RECORDING", false)

                roiDrag = fsm.getBundle(BundleType.ROI)
                    .getBoolean("ROI_DRAG") && (!videoRecording)
            }

            // The AUTO branch needs all three conditions. The settle states construct
            // RoiSetRunnable with mAutoMode false, so for them it always falls through to the
            // cached-mode restore below.
            if (mAutoMode && !manualFocusMode && !roiDrag) {
                // Both branches hold the afsm lock while changing its AF fields and the request
                // builders, so other code that synchronizes on the same object sees them change
                // together.
                synchronized(afsm) {
                    if (SettingsHelper.isAutoFocusSupported()) {
                        // mCurrentAfMode is updated first and then copied into every streaming
                        // request builder. A null entry in streamingRequests throws on the !!
                        // dereference.
                        afsm.mCurrentAfMode = CaptureRequest.CONTROL_AF_MODE_AUTO
                        for (requestWrapper in fsm.modeSetup.streamingRequests) {
                            requestWrapper!!.mBuilder.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                afsm.mCurrentAfMode
                            )
                            // For 3A library type 2, each request also gets
                            // CONTROL_AF_TRIGGER_IDLE, replacing any trigger value the builder
                            // held before.
                            if (SettingsHelper.get3ALibType() == 2) {
                                requestWrapper.mBuilder.set(
                                    CaptureRequest.CONTROL_AF_TRIGGER,
                                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                                )
                            }
                        }
                        // Once the AUTO branch is chosen, both returns leave the method. When auto
                        // focus is not supported, nothing is changed and the cached-mode restore
                        // below is skipped too.
                        return
                    }
                    return
                }
            }
            synchronized(afsm) {
                // An mCacheAfMode of -1 means nothing is cached, so mCurrentAfMode keeps its
                // value. Any other value is restored before updateCurrentFocusMode is called with
                // fsm.
                if (afsm.mCacheAfMode != -1) {
                    afsm.mCurrentAfMode = afsm.mCacheAfMode
                }
                afsm.updateCurrentFocusMode(fsm)
                // As in the AUTO branch, library type 2 resets the AF trigger to idle on every
                // streaming request.
                if (SettingsHelper.get3ALibType() == 2) {
                    for (requestWrapper in fsm.modeSetup.streamingRequests) {
                        requestWrapper!!.mBuilder.set(
                            CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                        )
                    }
                }
            }
        }

        /**
         * Applies or resets the touch region. If mForceSetRoi is set, or ROI_INNER is false, or
         * the region is enabled and focus is not locked, it builds a metering rectangle from the
         * stored touch. Otherwise it restores default exposure compensation and the default ROI.
         * Both branches then call super.run and register mFocusModeChangedListener.
         */
        override fun run(
            stateKey: StateKey?,
            fsm: FsmContext,
            data: Any?
        ) {
            // AE_COMPENSATION must hold an Int or the cast throws. The value is re-applied in the
            // set branch and compared with the default in the reset branch.
            val exposureCompensation = SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue as Int
            val roiBundle = fsm.getBundle(BundleType.ROI)
            // Bundle.getBoolean returns false for a missing key, so an empty ROI bundle gives
            // roiSyncMode false and takes the set branch.
            val roiSyncMode = roiBundle.getBoolean("ROI_INNER")
            val isLockFocus = roiBundle.getBoolean("LOCK_FOCUS_STATE")
            val enableRoi = roiBundle.getBoolean("ENABLE")

            // Example: mForceSetRoi false, ROI_INNER true, ENABLE true and LOCK_FOCUS_STATE true
            // give false || false || (true && false) = false, so the reset branch runs. With
            // LOCK_FOCUS_STATE false, the set branch runs.
            if (mForceSetRoi || !roiSyncMode || (enableRoi && !isLockFocus)) {
                // Exposure compensation is re-applied before the focus mode switch and the region
                // update.
                ExposureStateMachine.setExposureCompensation(fsm, exposureCompensation)
                if (SettingsHelper.get3ALibType() != 0) {
                    switchFocusMode(fsm)
                }
                val bundle = fsm.getBundle(BundleType.ROI)
                // LOCATION must be in the ROI bundle, or !! throws. The point is in surface pixels
                // with the origin at the top left, which is the frame the first matrix below
                // converts from.
                val point = bundle.getParcelable<PointF>("LOCATION")!!
                val x = point.x.toInt()
                val y = point.y.toInt()
                // ROI_WIDTH, ROI_HIGHT and ROI_WEIGHT read 0 when absent. A 0 size is raised to
                // the minimum below, and the weight goes to MeteringRectangle unchanged.
                var width = bundle.getInt("ROI_WIDTH")
                var height = bundle.getInt("ROI_HIGHT")
                val weight = bundle.getInt("ROI_WEIGHT")
                // SURFACE_WIDTH and SURFACE_HEIGHT give the surface size that the touch and the
                // preview rectangle are centred on.
                var previewSize = PreviewSize(bundle.getInt("SURFACE_WIDTH"),
                    bundle.getInt("SURFACE_HEIGHT") )

                // The touch point and size are written back as ROI_TARGET_* values before any
                // mapping, zoom scaling or minimum size is applied, so readers of those keys see
                // surface values.
                bundle.putParcelable("ROI_TARGET_LOCATION", PointF(point.x, point.y))
                bundle.putInt("ROI_TARGET_WIDTH", width)
                bundle.putInt("ROI_TARGET_HIGHT", height)
                bundle.putInt("ROI_TARGET_WEIGHT", weight)

                // isTapRoi is true in portrait video mode, or on the MTK ISP 6S library when
                // ROI_DRAG and ENABLE are both set. It is used only as the last argument to
                // RoiStateMachine.setupRequestBuilders.
                var isTapRoi = false
                if (SettingsHelper.isPortraitVideoMode()) {
                    isTapRoi = true
                } else if (SettingsHelper.isMtkIsp6S3ALib()) {
                    isTapRoi = bundle.getBoolean("ROI_DRAG") && bundle.getBoolean("ENABLE")
                }

                // The touch is truncated to whole pixels first; for example, 540.7 becomes 540.
                val pointF = PointF(x.toFloat(), y.toFloat())
                val transformMatrix = Matrix()
                // postTranslate followed by preScale(1, -1) maps (x, y) to (x - w/2, h/2 - y),
                // which puts the origin at the surface centre with y pointing up. Example: a 1080
                // x 2400 surface and touch (540, 600) give (0, 600).
                transformMatrix.postTranslate(
                    previewSize.width / -2.0f,
                    previewSize.height / 2.0f
                )
                transformMatrix.preScale(1.0f, -1.0f)
                val mappedCoords = FloatArray(2)
                var floatArray = floatArrayOf(
                    pointF.x,
                    pointF.y
                )
                transformMatrix.mapPoints(mappedCoords, floatArray)
                floatArray = mappedCoords
                val mappedPoint = PointF(floatArray[0], floatArray[1])
                // The mapped point is truncated to Int again before use.
                val mappedX: Int = mappedPoint.x.toInt()
                val mappedY: Int = mappedPoint.y.toInt()

                // fsm.isCliDisplay is passed to getDisplayOrientation below.
                val cliDisplay = fsm.isCliDisplay
                // The preview rectangle comes from CameraApp.sInstance.mPreviewRect in surface
                // pixels and is converted into the same centred, y-up frame as the touch.
                val previewRect = RectF(CameraApp.sInstance.mPreviewRect)
                // Example: a 1080 x 2400 surface and preview rect (0, 300, 1080, 1740) give x from
                // -540 to 540 and y from 900 down to -540.
                val previewExtent = PointF(previewSize.width.toFloat(), previewSize.height.toFloat())
                val halfPreviewWidth = previewExtent.x / 2.0f
                val halfPreviewHeight = previewExtent.y / 2.0f
                // Preview bounds relative to the surface centre, y pointing up
                val tapPointPreview = RectWrapper(
                    previewRect.left - halfPreviewWidth,
                    previewExtent.y - previewRect.top - halfPreviewHeight,
                    previewRect.right - halfPreviewWidth,
                    previewExtent.y - previewRect.bottom - halfPreviewHeight
                )
                // The preview rectangle and the touch are both shifted by the preview centre, so
                // tapX and tapY are measured from the middle of the visible preview rather than
                // the surface.
                val centerX = tapPointPreview.centerX()
                val centerY = tapPointPreview.centerY()
                tapPointPreview.mRectF.offset(-centerX, -centerY)
                val tapX = mappedX.toFloat() - centerX
                val tapY = mappedY.toFloat() - centerY

                // A touch that falls outside the shifted preview rectangle is treated as outside
                // the preview.
                val outsidePreview = !tapPointPreview.contains(tapX, tapY)

                // An outside touch becomes (-1, -1). For an active array starting at (0, 0), the
                // clamping below then pins the rectangle's left and top edges to 0, giving a
                // region in that corner.
                val tapPointSensor = if (outsidePreview) {
                    PointF(-1.0f, -1.0f)
                } else {
                    // Maps the centred preview point into active sensor array coordinates. The
                    // post-operations apply in order: mirror, rotate by the display orientation,
                    // scale preview units to sensor units, and move the origin to the array
                    // centre.
                    val activeSensorRect = RoiStateMachine.getActiveSensorRect()
                    val tapTransformMatrix = Matrix()
                    val flipX = -1.0f
                    var flipY = -1.0f
                    // x is always mirrored. y is mirrored only while CAMERA_FACING reads 0 and is
                    // left as is for any other value.
                    if ((SettingsManager.get(SettingsManager.CAMERA_FACING).mValue as Int) != 0) {
                        flipY = 1.0f
                    }
                    tapTransformMatrix.setScale(flipX, flipY)
                    // getCurrentCameraId must not be null, or !! throws.
                    val displayOrientation = SettingsManager.getDisplayOrientation(
                        SettingsManager.getCurrentCameraId()!!,
                        cliDisplay
                    )
                    tapTransformMatrix.postRotate(displayOrientation.toFloat())
                    // In desktop mode, an extra rotation by (orientation - 360) % 360 is applied
                    // before the others, and scaling divides sensor width by preview width.
                    // Kotlin's % keeps the sign, so orientation 90 gives -270 and orientation 0
                    // gives 0.
                    if (CameraApp.sInstance.mDesktopMode) {
                        tapTransformMatrix.preRotate(
                            ((OrientationEvent.mCurrentOrientation - 360) % 360).toFloat()
                        )
                        tapTransformMatrix.postScale(
                            activeSensorRect.width().toFloat() / tapPointPreview.width().toFloat(),
                            activeSensorRect.height()
                                .toFloat() / tapPointPreview.height().toFloat()
                        )
                    } else {
                        // Outside desktop mode the axes cross: sensor width is divided by preview
                        // height and sensor height by preview width, matching a quarter-turn
                        // rotation. Example: sensor 4000 x 3000 at (0, 0), preview 1080 wide and
                        // 1440 tall, orientation 90, CAMERA_FACING 0. Tap (540, 0) mirrors to
                        // (-540, 0), rotates to (0, -540), scales to (0, -1500) and translates to
                        // (2000, 0).
                        tapTransformMatrix.postScale(
                            activeSensorRect.width().toFloat() / tapPointPreview.height()
                                .toFloat(),
                            activeSensorRect.height().toFloat() / tapPointPreview.width()
                                .toFloat()
                        )
                    }
                    val halfWidth = activeSensorRect.width().toFloat() / 2.0f
                    val halfHeight = activeSensorRect.height().toFloat() / 2.0f
                    // The final translation puts the preview centre on the array centre, so a tap
                    // at (0, 0) maps to (left + width/2, top + height/2), for example (2000, 1500)
                    // on a 4000 x 3000 array.
                    tapTransformMatrix.postTranslate(
                        activeSensorRect.left.toFloat() + halfWidth,
                        activeSensorRect.top.toFloat() + halfHeight
                    )
                    floatArray = floatArrayOf(
                        tapX,
                        tapY
                    )
                    var points = FloatArray(2)
                    tapTransformMatrix.mapPoints(points, floatArray)
                    floatArray = points
                    PointF(floatArray[0], floatArray[1])
                }

                // ZOOM must hold a Float. When zoom ratio control is unsupported, the ROI size is
                // multiplied by it before the minimum is enforced; for example, 200 x 1.5 = 300.
                val scalerZoom = SettingsManager.get(SettingsManager.ZOOM).mValue as Float

                if (!SettingsHelper.isZoomRatioControlSupported()) {
                    width = (width.toFloat() * scalerZoom).toInt()
                    height = (height.toFloat() * scalerZoom).toInt()
                }

                // Telephoto sizing needs a zoom-blending back camera with a telephoto camera, a
                // valid blending config and a non-zero third blending segment, with 1 / ZOOM at
                // least that segment. Example: ZOOM 0.25 gives 4.0, so a segment value of 3.0
                // selects the larger minimum.
                val zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments
                val telephotoModeEnable = SettingsManager.isCurrentZoomBlendingCamera() && SettingsManager.hasBackTeleCamera() &&
                        ZoomHelper.hasValidBlendingConfig() &&
                        zoomBlendingSegments[2] != 0.0f &&
                        (1.0f / scalerZoom) >= zoomBlendingSegments[2]

                var minRoiSize = ROI_WIDTH_HEIGHT_MIN
                if (telephotoModeEnable) {
                    minRoiSize = ROI_WIDTH_HEIGHT_TELE_MIN
                }

                // Both sides are raised to at least 400, or 500 in the telephoto case; 300 becomes
                // 400 and 600 stays 600.
                width = width.coerceAtLeast(minRoiSize)
                height = height.coerceAtLeast(minRoiSize)

                val activeSensorSize = RoiStateMachine.getActiveSensorRect()
                val centroidX: Int = tapPointSensor.x.toInt()
                val halfWidth = width / 2
                // The left edge aims at the touch minus half the width, is clamped between the
                // array's left and its right minus half the width, and the width is then trimmed
                // to what fits. Example: array 0..4000, width 400, touch x 3990 give left = max(0,
                // min(3800, 3790)) = 3790 and width min(400, 210) = 210.
                val left = Math.max(activeSensorSize.left, Math.min(activeSensorSize.right - halfWidth, centroidX - halfWidth))
                val centroidY: Int = tapPointSensor.y.toInt()
                val halfHeight = height / 2
                // The top edge follows the same rule vertically. With array 0..3000, height 400
                // and touch y 100, top = max(0, min(2800, -100)) = 0 and the height stays 400.
                val top = Math.max(activeSensorSize.top, Math.min(activeSensorSize.bottom - halfHeight, centroidY - halfHeight))
                // Negative edges are raised to 0. For an active array starting at 0, this changes
                // nothing after the clamping above.
                val clampedLeft = Math.max(0, left)
                val clampedTop = Math.max(0, top)
                // A one-element array holds the trimmed rectangle with the weight read from the
                // bundle.
                val meteringRectangle = (arrayOf(
                    MeteringRectangle(clampedLeft, clampedTop, Math.min(width, activeSensorSize.right - clampedLeft), Math.min(height, activeSensorSize.bottom - clampedTop), weight)
                ))

                // Settings receive the rectangle, DTFE true and the centre of the trimmed
                // rectangle as the RTBOKEH point. With the examples above, that centre is (3790 +
                // 105, 0 + 200) = (3895, 200).
                SettingsManager.set(SettingsManager.ROI, meteringRectangle)
                SettingsManager.set(SettingsManager.DTFE, true)
                SettingsManager.set(SettingsManager.RTBOKEH_ROI, Point(clampedLeft + (Math.min(width, activeSensorSize.right - clampedLeft) / 2), clampedTop + (Math.min(height, activeSensorSize.bottom - clampedTop) / 2)))

                // The request builders are updated through RoiStateMachine with the new rectangle
                // before super.run at the end of the method.
                RoiStateMachine.setupRequestBuilders(fsm, meteringRectangle, isTapRoi)

                // McfRoiManager receives the rectangle centre, stamped with
                // SystemClock.currentThreadTimeMillis, which counts the milliseconds the calling
                // thread has run.
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val rect = meteringRectangle[0].rect
                McfRoiManager.addRoi(currentThreadTimeMillis, rect.centerX(), rect.centerY())
            } else {
                // Reset branch: exposure compensation goes back to its default only if it differs
                // and pro photo mode is off, so a pro photo value is kept.
                val defaultExposureCompensation =
                    SettingsManager.get(SettingsManager.AE_COMPENSATION).mDefaultValue as Int
                if (defaultExposureCompensation != exposureCompensation && !SettingsHelper.isProPhotoMode()) {
                    SettingsManager.set(SettingsManager.AE_COMPENSATION, defaultExposureCompensation)
                    ExposureStateMachine.setExposureCompensation(fsm, defaultExposureCompensation)
                }
                // The focus mode is switched here as well, so AF handling follows the same rules
                // as in the set branch whenever the 3A library type is not 0.
                if (SettingsHelper.get3ALibType() != 0) {
                    switchFocusMode(fsm)
                }
                // DTFE is turned off, and the default ROI rectangle list is written to settings
                // and then to the request builders with isTapRoi false.
                SettingsManager.set(SettingsManager.DTFE, false)
                SettingsManager.set(
                    SettingsManager.ROI,
                    (SettingsManager.DEFAULT_ROI_RECT).toTypedArray()
                )
                // The cast gives the key a nullable type so that the RTBOKEH point can be cleared
                // with null.
                SettingsManager.set(SettingsManager.RTBOKEH_ROI as SettingsManager.Key<Point?>, null)
                RoiStateMachine.setupRequestBuilders(
                    fsm,
                    (SettingsManager.DEFAULT_ROI_RECT).toTypedArray(),
                    false
                )
                // When RT bokeh runs in the HAL, McfRoiManager is pointed at the centre of the
                // full active array, for example (2000, 1500) for 4000 x 3000; otherwise its ROI
                // is cancelled. The characteristic must be a Rect, or the cast throws.
                if (SettingsHelper.isRTBokehInHal(fsm.isCliDisplay)) {
                    val sensorSize = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
                    McfRoiManager.addRoi(
                        SystemClock.currentThreadTimeMillis(),
                        sensorSize.width() / 2,
                        sensorSize.height() / 2
                    )
                } else {
                    McfRoiManager.cancelRoi()
                }
            }
            // In both branches, the parent run follows the settings and request builder updates,
            // so it works with the new region or its reset. The listener is added after it.
            super.run(stateKey, fsm, data)
            fsm.getSubStateMachine(SubStateMachineType.AUTO_FOCUS).addStateListener(mFocusModeChangedListener)
        }

        companion object {
            /**
             * Minimum ROI side in active array pixels. The telephoto constant replaces it whenever
             * telephotoModeEnable holds.
             */
            const val ROI_WIDTH_HEIGHT_MIN = 400
            const val ROI_WIDTH_HEIGHT_TELE_MIN = 500
        }
    }
}
