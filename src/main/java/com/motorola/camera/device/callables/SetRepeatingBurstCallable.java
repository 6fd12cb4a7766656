/*
 * Installs a list of capture requests as the repeating burst on the camera's current capture
 * session, with a null result on success. Capture callbacks are requested only when a
 * SetRepeatingRequestListener was supplied; they go through a ForwardingCaptureCallback on the
 * camera service handler. A camera with no session, an unknown camera id, access errors and an
 * illegal session state all become exception results instead of propagating.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.util.List;

public final class SetRepeatingBurstCallable extends CameraCallable {
    public final Handler mCameraServiceHandler;
    /**
     * Created once per callable with this callable as its owner, and handed to the session only
     * when mSetRepeatingRequestListener is non-null.
     */
    public final ForwardingCaptureCallback mCaptureListener = new ForwardingCaptureCallback(this, 2);
    public final List mCaptureRequests;
    public final SetRepeatingRequestListener mSetRepeatingRequestListener;

    public SetRepeatingBurstCallable(String cameraId, List captureRequests, CameraListener cameraListener, SetRepeatingRequestListener setRepeatingRequestListener, Handler cameraServiceHandler, Handler resultHandler) {
        super(cameraId, cameraListener, resultHandler);
        mSetRepeatingRequestListener = setRepeatingRequestListener;
        mCaptureRequests = captureRequests;
        mCameraServiceHandler = cameraServiceHandler;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            CameraCaptureSession captureSession = getCameraData().getCameraInfo(mCameraId).mCaptureSession;
            if (captureSession != null) {
                // Both KPI records start here, and only when KPI is enabled and repeating requests
                // are being tracked.
                if (Util.KPI && CameraApp.sInstance.getCameraKpi().isRecordRepeating()) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_REPEATING);
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_REPEATING_TO_FIRST_FRAME);
                }
                captureSession.setRepeatingBurst(mCaptureRequests, mSetRepeatingRequestListener != null ? mCaptureListener : null, mCameraServiceHandler);
                return new PanoCallableReturn((Object) null);
            }
            // Thrown inside the try so that the catch below returns it like the other failures.
            throw new CameraNotOpenException();
        } catch (CameraAccessException | CameraInfoNotFoundException | CameraNotOpenException
                | IllegalStateException e) {
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "SetRepeatingBurstCallable";
    }
}
