/*
 * Runs the base ROI set step with both flags false, then attaches its own listener to the
 * auto-focus sub state machine.
 */
package com.motorola.camera.fsm.camera.states

import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey

class RoiLockSetRunnable : RoiStates.RoiSetRunnable(false, false) {

    public override fun run(stateKey: StateKey?, fsmContext: FsmContext, o: Any?) {
        super.run(stateKey, fsmContext, o)
        // The listener is attached only after the base ROI set step has run.
        fsmContext.getSubStateMachine(SubStateMachineType.AUTO_FOCUS).addStateListener(mAutoFocusStateListener)
    }

    @JvmField
    val mAutoFocusStateListener: RoiSetRunnableAutoFocusListener = RoiSetRunnableAutoFocusListener(this, 1)

}
