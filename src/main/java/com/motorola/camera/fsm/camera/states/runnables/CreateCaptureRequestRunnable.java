/*
 * Abstract base that asks the camera service to build a capture request, with results delivered on
 * the FSM handler. A reprocess request is built from a stored TotalCaptureResult when one is set;
 * otherwise a new request is built from the still-capture template.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CreateCaptureRequestCallable;
import com.motorola.camera.device.callables.CreateCaptureRequestListener;
import com.motorola.camera.device.callables.CreateReprocCaptureRequestCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

public abstract class CreateCaptureRequestRunnable extends CameraRunnable implements
        CreateCaptureRequestListener
{
    /**
     * Set before run for a reprocess request; it is used at most once.
     */
    public TotalCaptureResult mTotalCaptureResult;
    public final int mTemplate;

    public CreateCaptureRequestRunnable()
    {
        // The template is fixed to still capture for every instance.
        mTemplate = CameraDevice.TEMPLATE_STILL_CAPTURE;
    }

    @Override
    public void run(final StateKey state, final FsmContext context,
            final Object arg)
    {
        super.run(state, context, arg);
        // The camera id is taken from the reprocess request runnable
        if (mTotalCaptureResult != null)
        {
            CameraService.LazyLoader.INSTANCE.addCallable(
                    new CreateReprocCaptureRequestCallable(
                            ((McfCaptureRequestRunnable.CreateReprocRequestRunnable) this).mCameraId,
                            mTotalCaptureResult, this, mFsmContext.mHandler));
        } else
        {
            CameraService.LazyLoader.INSTANCE
                    .addCallable(
                            new CreateCaptureRequestCallable(
                                    ((McfCaptureRequestRunnable.CreateReprocRequestRunnable) this).mCameraId,
                                    mTemplate, this, mFsmContext.mHandler));
        }
        // Clearing it means the next run builds from the template unless a result is set again.
        mTotalCaptureResult = null;
    }

    @Override
    public final void onError(final Exception e)
    {
        // The ERROR trigger carries the state this runnable ran in, along with false.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }
}
