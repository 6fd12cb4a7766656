/*
 * Stops the repeating capture request on one camera's current session. call() looks up the camera
 * info by id, stores the optional StopRepeatingListener on it, and then calls stopRepeating.
 * Failures, including a missing session, are returned in a PanoCallableReturn rather than thrown.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

public final class StopRepeatingRequestCallable extends CameraCallable
{
    public final StopRepeatingListener mStopRepeatingListener;

    public StopRepeatingRequestCallable(final String cameraId, final StopRepeatingListener stopRepeatingListener,
                                        CameraListener cameraListener, final Handler cameraHandler)
    {
        super(cameraId, cameraListener, cameraHandler);
        mStopRepeatingListener = stopRepeatingListener;
    }

    @Override
    public PanoCallableReturn call()
    {
        try
        {
            CameraHandlerThread.CameraInfo cameraInfo = getCameraData().getCameraInfo(mCameraId);
            CameraCaptureSession captureSession = cameraInfo.mCaptureSession;
            // A camera without a session counts as not open, so the listener is not stored and
            // nothing is stopped.
            if (captureSession == null)
            {
                throw new CameraNotOpenException(0);
            }
            // A null listener leaves whatever listener the camera info already holds; a non-null
            // one replaces it before stopRepeating runs.
            if (mStopRepeatingListener != null)
            {
                cameraInfo.mStopRepeatingListener = mStopRepeatingListener;
            }
            // camera2 throws IllegalStateException here if the session has been closed; the catch
            // below returns it.
            captureSession.stopRepeating();

            return new PanoCallableReturn((Object) null);
        }
        catch (CameraAccessException | IllegalStateException
               | CameraInfoNotFoundException | CameraNotOpenException exception)
        {
            return new PanoCallableReturn(exception);
        }
    }

    @Override
    public String getTag()
    {
        return "StopRepeatingRequestCallable";
    }
}
