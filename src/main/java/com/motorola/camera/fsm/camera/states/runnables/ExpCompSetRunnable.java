/*
 * Applies the exposure-compensation step from the EXP_COMP bundle to the repeating request. Once
 * that request completes, it reports completion, or triggers another set if the bundle's value
 * changed in the meantime.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;

public final class ExpCompSetRunnable extends SetRepeatingRequestRunnable {

    public int mStep;

    @Override
    public void run(StateKey key, FsmContext context, Object newState) {
        int currentStep = context.getBundle(FsmContext.BundleType.EXP_COMP).getInt("VALUE");
        // The step is kept so that onComplete can tell whether a newer step was requested while
        // this one was being applied.
        mStep = currentStep;

        ExposureStateMachine.setExposureCompensation(context, currentStep);

        super.run(key, context, newState);
    }

    @Override
    public void onComplete() {
        int desiredStep = mFsmContext.getBundle(FsmContext.BundleType.EXP_COMP).getInt("VALUE");
        if (mStep == desiredStep) {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.EXP_COMP_COMPLETE));
        } else {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.EXP_COMP_SET));
        }
    }
}
