/*
 * Registers or removes the camera availability callback, depending on whether an
 * AddOrRemoveAvailabilityCallbackRunnable was supplied. Each call first fetches the system camera
 * service into the shared CameraData. With a runnable, it builds a callback that turns
 * availability events into state-machine triggers. It stores that callback in CameraData and
 * registers it to run on the camera service handler. With null, it unregisters the stored callback
 * and clears the field.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;


import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.AddOrRemoveAvailabilityCallbackRunnable;
import com.motorola.camera.panorama.PanoCallableReturn;

public final class AddOrRemoveAvailabilityListenerCallable extends CameraCallable {
    public final AddOrRemoveAvailabilityCallbackRunnable mAvailabilityListener;
    public final Handler mCameraServiceHandler;

    public AddOrRemoveAvailabilityListenerCallable(CameraListener cameraListener,
            AddOrRemoveAvailabilityCallbackRunnable availabilityCallback, Handler cameraServiceHandler,
            Handler cameraCallbackHandler) {
        // The camera id is null because this work touches only thread-wide CameraData, never one
        // camera's CameraInfo record.
        super(null, cameraListener, cameraCallbackHandler);
        mCameraServiceHandler = cameraServiceHandler;
        mAvailabilityListener = availabilityCallback;
    }

    @Override
    public final String getTag() {
        return "AddOrRemoveAvailabilityListenerCallable";
    }

    @Override
    public final PanoCallableReturn call() {
        // This is fetched again on every call, so the remove path below unregisters through the
        // same service object that was set here.
        getCameraData().mCameraManager =
                (CameraManager) CameraApp.sInstance.getSystemService("camera");

        if (mAvailabilityListener != null) {
            CameraData cameraData = getCameraData();
            // Availability changes are forwarded to the camera state machine on the callback handler.
            CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public final void onCameraUnavailable(String cameraId) {
                    // This runs on the camera service handler thread. The trigger is then posted
                    // to the callback handler, or to the app when that handler has been collected.
                    postCallback(() -> {
                        if (Util.KPI_DEBUG) {
                            Log.d("AddOrRemoveAvailabilityCallbackRunnable", "onCameraUnavailable " + cameraId);
                        }
                        mAvailabilityListener.mFsmContext
                                .sendTrigger(new Trigger(Trigger.Event.CAMERA_UNAVAILABLE, cameraId, false));
                    });
                }

                @Override
                public final void onCameraAvailable(String cameraId) {
                    postCallback(() -> {
                        if (Util.KPI_DEBUG) {
                            Log.d("AddOrRemoveAvailabilityCallbackRunnable",
                                    String.format("onCameraAvailable:%s", cameraId));
                        }
                        mAvailabilityListener.mFsmContext
                                .sendTrigger(new Trigger(Trigger.Event.CAMERA_AVAILABLE, cameraId, false));
                    });
                }
            };

            // Kept so that a later call with a null runnable can find and unregister this same
            // callback instance.
            cameraData.mAvailabilityCallback = availabilityCallback;
            getCameraData().mCameraManager.registerAvailabilityCallback(availabilityCallback,
                    mCameraServiceHandler);
        } else {
            CameraManager cameraManager = getCameraData().mCameraManager;
            CameraManager.AvailabilityCallback availabilityCallback = getCameraData().mAvailabilityCallback;
            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
            getCameraData().mAvailabilityCallback = null;
        }
        return new PanoCallableReturn((Object) null);
    }
}
