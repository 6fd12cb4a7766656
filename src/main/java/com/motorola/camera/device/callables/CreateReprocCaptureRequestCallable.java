/*
 * Creates a reprocess request builder from a finished capture's TotalCaptureResult on the camera's
 * open device. The builder is returned in a PanoCallableReturn rather than a built request, so the
 * caller can still add targets and settings. A failed camera lookup, an unopened device and camera
 * access errors are returned the same way instead of being thrown.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

public final class CreateReprocCaptureRequestCallable extends CameraCallable {
    /**
     * Result of an earlier capture whose settings seed the reprocess request.
     */
    public final TotalCaptureResult mTotalCaptureResult;

    public CreateReprocCaptureRequestCallable(final String callingId,
                                            final TotalCaptureResult totalCaptureResult,
                                            final CreateCaptureRequestListener createCaptureRequestListener,
                                            final Handler callbackHandler)
    {
        super(callingId, createCaptureRequestListener, callbackHandler);

        mTotalCaptureResult = totalCaptureResult;
    }

    @Override
    public final PanoCallableReturn call()
    {
        try {
            CameraDevice cameraDevice = getCameraData().getCameraInfo(mCameraId).mCameraDevice;
            if (cameraDevice == null) {
                throw new CameraNotOpenException();
            } else {
                final CaptureRequest.Builder captureRequest = cameraDevice.createReprocessCaptureRequest(mTotalCaptureResult);
                return new PanoCallableReturn(captureRequest);
            }
        } catch (CameraInfoNotFoundException
                | CameraNotOpenException
                | CameraAccessException e) {
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag()
    {
        return "CreateReprocCaptureRequestCallable";
    }
}
