/*
 * Expands one capture request into the request list that a constrained high-speed session needs
 * for batched recording, using the camera's current session from its CameraInfo. The outcome is
 * returned in a PanoCallableReturn. On success it holds the list; otherwise it holds the
 * exception, including a plain Exception when the current session is not a high-speed one.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.util.List;

public final class CreateHighSpeeedCaptureRequestsCallable extends CameraCallable {
    public final CaptureRequest mCaptureRequest;

    public CreateHighSpeeedCaptureRequestsCallable(final String callingId,
                                            final CaptureRequest captureRequest,
                                            final CallableListener listener,
                                            final Handler callbackHandler) {
        super(callingId, listener, callbackHandler);

        mCaptureRequest = captureRequest;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            // The session must already be stored in CameraInfo, which
            // SessionStateCallback.onConfigured does, before this call can succeed.
            CameraCaptureSession cameraCaptureSession = getCameraData().getCameraInfo(mCameraId).mCaptureSession;
            // A missing session is reported as CameraNotOpenException, the same as an unopened
            // device, and is caught below.
            if (cameraCaptureSession == null) {
                throw new CameraNotOpenException();
            } else if (cameraCaptureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                List<CaptureRequest> list = ((CameraConstrainedHighSpeedCaptureSession) cameraCaptureSession).
                        createHighSpeedRequestList(mCaptureRequest);
                return new PanoCallableReturn(list);
            } else {
                return new PanoCallableReturn(new Exception("Not a CameraConstrainedHighSpeedCaptureSession"));
            }
        } catch (IllegalArgumentException
                | CameraAccessException
                | IllegalStateException
                | CameraInfoNotFoundException
                | CameraNotOpenException e) {
            // Exceptions, including IllegalArgumentException from a request unsuited to high-speed
            // use, come back as the result rather than propagating.
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "CreateHighSpeeedCaptureRequestsCallable";
    }
}
