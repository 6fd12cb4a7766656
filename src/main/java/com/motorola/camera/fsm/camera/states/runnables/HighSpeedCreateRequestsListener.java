/*
 * Turns the result of an asynchronous high-speed request creation into a repeating burst. The
 * owning runnable posts the creation callable with this listener; onComplete wraps the returned
 * request list in a SetRepeatingBurstCallable and sends it to the camera service handler as
 * message 3, with a fresh non-ZSL listener from the owner. It then sets the preview status to 1. A
 * creation error becomes an ERROR trigger on the owner's state machine.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Handler;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.SetRepeatingBurstCallable;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;

import java.util.List;

public final class HighSpeedCreateRequestsListener implements CallableListener {
    private final SetRepeatingRequestRunnable owner;

    public HighSpeedCreateRequestsListener(SetRepeatingRequestRunnable owner) {
        this.owner = owner;
    }

    @Override public final void onComplete(Object result) {
        // The result must be a List of requests, or this cast throws.
        List lists = (List) result;
        String cameraId = SettingsManager.getCurrentCameraId();
        SetRepeatingRequestRunnable.SetRepeatingRequestListenerExt listener =
                owner.new SetRepeatingRequestListenerExt(false, cameraId);
        Handler handler = owner.mFsmContext.mHandler;
        CameraService service = CameraService.LazyLoader.INSTANCE;
        SetRepeatingBurstCallable callable = new SetRepeatingBurstCallable(cameraId,
                lists, owner,
                listener,
                (Handler) service.mServiceHandler,
                handler);
        Handler serviceHandler = (Handler) service.mServiceHandler;
        // The burst is started on the service handler thread; its capture callbacks go to the FSM
        // handler passed above.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(3, callable));
        CameraService.getCameraStateManager().setPreviewStatus(cameraId, 1);
    }

    @Override public final void onError(Exception e) {
        owner.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
    }
}
