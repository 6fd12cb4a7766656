/*
 * Adds or removes this runnable as a camera-availability listener by queuing a callable on the
 * shared CameraService. When mAdd is true, run passes itself as the listener to add. Otherwise it
 * passes null, so the callable gets no listener. onComplete does nothing, and onError sends an
 * ERROR trigger for the runnable's state.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Handler;


import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.AddOrRemoveAvailabilityListenerCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;

public final class AddOrRemoveAvailabilityCallbackRunnable extends CameraRunnable implements CameraListener<Void> {
    public final boolean mAdd;

    public AddOrRemoveAvailabilityCallbackRunnable(boolean add) {
        this.mAdd = add;
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object payload) {
        super.run(state, context, payload);
        // null stands for "remove", this for "add"; the runnable is also passed separately as the
        // callable's completion listener.
        AddOrRemoveAvailabilityCallbackRunnable availabilityCallback = this.mAdd ? this : null;
        Handler handler = context.mHandler;
        CameraService service = CameraService.LazyLoader.INSTANCE;
        // The callable gets both the service's handler and the FSM context's handler.
        AddOrRemoveAvailabilityListenerCallable availabilityListenerCallable = new AddOrRemoveAvailabilityListenerCallable(this, availabilityCallback, (Handler) service.mServiceHandler, handler);
        service.addCallable(availabilityListenerCallable);
    }

    /**
     * Success needs no follow-up; only failure reaches the state machine.
     */
    @Override
    public final void onComplete(Void payload) {
    }

    @Override
    public final void onError(Exception exception) {
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, this.mState, false));
    }
}
