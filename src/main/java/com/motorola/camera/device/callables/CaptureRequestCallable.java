/*
 * Submits one prebuilt CaptureRequest as a single capture on the open session of one camera,
 * returning the outcome inside a PanoCallableReturn instead of throwing it. call() reads the
 * shared camera state for mCameraId and rejects the request if the session or device is missing,
 * or if its target list does not mention a Surface. It then optionally stops the repeating request
 * and queues the capture. Session callbacks reach mCaptureRequestListener through
 * mCaptureListener, on mCameraServiceHandler.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.lang.reflect.InvocationTargetException;

public final class CaptureRequestCallable extends CameraCallable {

    public final CaptureRequest mCaptureRequest;
    public final Handler mCameraServiceHandler;
    /**
     * When true, the session's repeating request is stopped before this capture is queued.
     */
    public final boolean mStopRepeating;
    public final CaptureRequestListener mCaptureRequestListener;
    // Id 0 forwards the session callbacks to mCaptureRequestListener
    public final ForwardingCaptureCallback mCaptureListener = new ForwardingCaptureCallback(this, 0);

    public CaptureRequestCallable(String cameraId, CaptureRequest request,
            CameraListener captureSessionListener, CaptureRequestListener captureRequestListener,
            Handler cameraServiceHandler, Handler callbackHandler,
            boolean stopRepeating) {
        super(cameraId, captureSessionListener, callbackHandler);
        mCaptureRequestListener = captureRequestListener;
        mCaptureRequest = request;
        mCameraServiceHandler = cameraServiceHandler;
        mStopRepeating = stopRepeating;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            CameraHandlerThread.CameraData cameraData = getCameraData();
            CameraHandlerThread.CameraInfo cameraInfo = cameraData.getCameraInfo(mCameraId);
            CameraCaptureSession captureSession = cameraInfo.mCaptureSession;
            CameraDevice cameraDevice = cameraInfo.mCameraDevice;
            if (captureSession == null || cameraDevice == null) {
                throw new CameraNotOpenException();
            }

            CaptureRequest request = mCaptureRequest;

            // The target text comes from invoking Util.GET_TARGETS_MTD reflectively on the
            // request. If that method is null or the call fails, info stays "surfaces:", which
            // lacks the capital "Surface", so the request is rejected below.
            String info = "surfaces:";
            if(Util.GET_TARGETS_MTD != null){
                try {
                    info += Util.GET_TARGETS_MTD.invoke(request);
                } catch (IllegalAccessException | InvocationTargetException ignored) {}
            }
            if (!info.contains("Surface")) {
                return new PanoCallableReturn(new Exception("Null surface detected, id=" + mCameraId));
            }

            if (mStopRepeating) {
                captureSession.stopRepeating();
            }

            // The forwarding callback is passed only when a listener exists; with null, no
            // per-capture results are delivered.
            captureSession.capture(request,
                    mCaptureRequestListener != null ? mCaptureListener : null,
                    mCameraServiceHandler);
        } catch (CameraInfoNotFoundException | CameraAccessException | CameraNotOpenException e) {
            return new PanoCallableReturn(e);
        }

        // Success carries a null value, because capture results arrive later through the callback.
        return new PanoCallableReturn((Object) null);
    }

    @Override
    public final String getTag() {
        return "CaptureRequestCallable";
    }
}
