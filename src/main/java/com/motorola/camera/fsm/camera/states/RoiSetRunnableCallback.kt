package com.motorola.camera.fsm.camera.states

import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.RoiStates.RoiSetRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine

/**
 * A classId of 0 serves a [RoiSetRunnable]; any other value serves a [RoiLockSetRunnable].
 */
class RoiSetRunnableCallback(private val outer: RoiSetRunnable, val classId: Int) : AutoFocusStateMachine.AutoFocusMovingCallback() {

    /**
     * Only the lock variant reacts: once focus stops moving it detaches its state listener before
     * reporting completion, so the trigger is sent once.
     */
    override fun onAutoFocusMoving(moving: Boolean) {
        when (classId) {
            0 -> return
            else -> {
                val runnable = outer as RoiLockSetRunnable
                val fsm = runnable.mFsmContext
                if (fsm != null && !moving) {
                    fsm.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS).removeStateListener(runnable.mAutoFocusStateListener)
                    fsm.sendTrigger(Trigger(Trigger.Event.FOCUS_COMPLETE, runnable.mState, false))
                }
            }
        }
    }

    /**
     * Only the plain variant reacts, and only in auto mode when the focus mode becomes 1; the
     * listener is removed before the trigger.
     */
    override fun onFocusModeChanged(focusMode: Int) {
        when (classId) {
            0 -> {
                val fsm = outer.mFsmContext
                if (outer.mAutoMode && fsm != null) {
                    if (focusMode == 1) {
                        fsm.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS).removeStateListener(outer.mFocusModeChangedListener)
                        fsm.sendTrigger(Trigger(Trigger.Event.SET_AUTO_FOCUS_COMPLETE))
                    }
                }
            }
            else -> return
        }
    }
}

/** The name [RoiSetRunnable] gives the callback it keeps as its focus mode listener (class id 0). */
typealias FocusModeChangedListener = RoiSetRunnableCallback

/** The name [RoiLockSetRunnable] gives the callback it keeps as its auto focus listener (class id 1). */
typealias RoiSetRunnableAutoFocusListener = RoiSetRunnableCallback
