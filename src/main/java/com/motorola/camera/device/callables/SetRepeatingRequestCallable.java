/*
 * Starts a camera2 repeating capture request on one camera's current capture session when run.
 * call() looks the camera up by id through getCameraData, may start two KPI timers, and passes the
 * request to setRepeatingRequest. It also passes an adapter callback that relays progress,
 * completion and failure to the app listener on mCameraServiceHandler. Every caught failure,
 * including a missing session, is returned inside a PanoCallableReturn instead of being thrown.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.shared.Util;

import java.util.List;

/**
 * Sets a repeating capture request on the camera's capture session, forwarding capture callbacks
 * to the given {@link SetRepeatingRequestListener}.
 */
public final class SetRepeatingRequestCallable extends CameraCallable
{
    public final CaptureRequest mCaptureRequest;
    public final SetRepeatingRequestListener mSetRepeatingRequestListener;
    /**
     * Handler on which camera2 delivers the capture callbacks; it is separate from the
     * cameraHandler passed to the base class.
     */
    public final Handler mCameraServiceHandler;

    /**
     * Adapter that drops the session argument and forwards three camera2 callbacks to
     * mSetRepeatingRequestListener; every other callback keeps CaptureCallback's empty default. It
     * reads the listener field only when a callback fires, after the constructor has assigned it.
     */
    public final CameraCaptureSession.CaptureCallback mCaptureListener = new CameraCaptureSession.CaptureCallback()
    {
        @Override
        public void onCaptureProgressed(final CameraCaptureSession session, final CaptureRequest request,
                                        final CaptureResult result)
        {
            mSetRepeatingRequestListener.onCaptureProgressed(request, result);
        }

        @Override
        public void onCaptureCompleted(final CameraCaptureSession session, final CaptureRequest request,
                                       final TotalCaptureResult result)
        {
            mSetRepeatingRequestListener.onCaptureCompleted(request, result);
        }

        @Override
        public void onCaptureFailed(final CameraCaptureSession session, final CaptureRequest request,
                                    final CaptureFailure failure)
        {
            mSetRepeatingRequestListener.onCaptureFailed(request, failure);
        }
    };

    public SetRepeatingRequestCallable(final String cameraId, final CaptureRequest captureRequest,
                                       final CameraListener cameraListener,
                                       final SetRepeatingRequestListener captureListener,
                                       final Handler cameraServiceHandler, final Handler cameraHandler)
    {
        super(cameraId, cameraListener, cameraHandler);
        mSetRepeatingRequestListener = captureListener;
        mCaptureRequest = captureRequest;
        mCameraServiceHandler = cameraServiceHandler;
    }

    /**
     * Starts the repeating request on the current capture session.
     *
     * @return an empty result on success, or the caught exception on failure
     */
    @Override
    public PanoCallableReturn call()
    {
        try
        {
            CameraCaptureSession captureSession = getCameraData().getCameraInfo(mCameraId).mCaptureSession;
            // A camera that has info but no session yet is reported as not open; the exception is
            // caught below and returned.
            if (captureSession == null)
            {
                throw new CameraNotOpenException(0);
            }
            List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            // Both timers start only when KPI is enabled and repeating requests are being
            // recorded, and they start before setRepeatingRequest so they include its duration.
            if (com.motorola.camera.Util.KPI && CameraApp.sInstance.getCameraKpi().isRecordRepeating())
            {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_REPEATING);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_REPEATING_TO_FIRST_FRAME);
            }
            // With no app listener no callback is registered, so camera2 delivers no per-frame
            // results for this request; a new repeating request replaces any earlier one on the
            // session.
            captureSession.setRepeatingRequest(mCaptureRequest,
                    mSetRepeatingRequestListener == null ? null : mCaptureListener, mCameraServiceHandler);

            return new PanoCallableReturn((Object) null);
        }
        catch (CameraAccessException | CameraInfoNotFoundException | CameraNotOpenException
               | SecurityException | IllegalStateException exception)
        {
            // Failures come back as a value, so callers check the returned PanoCallableReturn
            // rather than catching.
            return new PanoCallableReturn(exception);
        }
    }

    @Override
    public String getTag()
    {
        return "SetRepeatingRequestCallable";
    }
}
