/*
 * Aborts the pending and in-flight captures on one camera's capture session and wraps the outcome
 * in a PanoCallableReturn. It looks up the camera's CameraInfo and rejects a missing session with
 * CameraNotOpenException. It may store the abort listener on that record, then calls
 * abortCaptures, with KPI timing around it when KPI is on. The listed failures come back as an
 * exception inside the return value instead of being thrown out of call.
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

public final class AbortCapturesRequestCallable extends CameraCallable {
    public final AbortCapturesListener mAbortCapturesListener;

    public AbortCapturesRequestCallable(String cameraId, AbortCapturesListener abortCapturesListener,
            CameraListener cameraListener, Handler cameraCallbackHandler) {
        super(cameraId, cameraListener, cameraCallbackHandler);
        mAbortCapturesListener = abortCapturesListener;
    }

    @Override
    public final String getTag() {
        return "AbortCapturesRequestCallable";
    }

    @Override
    public final PanoCallableReturn call() {
        Exception exception;
        try {
            CameraCaptureSession captureSession = CameraCallable.getCameraData().getCameraInfo(
                    this.mCameraId).mCaptureSession;
            if (captureSession == null) {
                throw new CameraNotOpenException();
            }

            // A null listener leaves any listener stored by an earlier call in place; it does not
            // clear it.
            if (this.mAbortCapturesListener != null) {
                CameraCallable.getCameraData().getCameraInfo(
                        this.mCameraId).mAbortCapturesListener = this.mAbortCapturesListener;
            }

            boolean kpi_debug = Util.KPI;
            CameraKpi.KPI kpi_enum = CameraKpi.KPI.HAL_ABORT_CAPTURES;

            // The start and end records bracket only the abortCaptures call. If abortCaptures
            // throws, the end record is skipped and the exception is wrapped below.
            if (kpi_debug) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(kpi_enum);
            }
            captureSession.abortCaptures();

            if (kpi_debug) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(kpi_enum);
            }
            return new PanoCallableReturn((Object) null);
        } catch (CameraInfoNotFoundException | IllegalArgumentException | IllegalStateException
                | CameraAccessException | CameraNotOpenException | SecurityException e) {
            exception = e;
            return new PanoCallableReturn(exception);
        }
    }
}
