/*
 * Submits a list of capture requests as one burst on a camera's capture session. It returns null
 * on success, or the caught exception, inside a PanoCallableReturn. The session comes from the
 * camera's CameraInfo in the shared thread state and must already exist, or CameraNotOpenException
 * is returned.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.util.List;

public final class CaptureBurstRequestCallable extends CameraCallable {
    public final Handler mHandler;
    public final CaptureRequestListener mCaptureRequestListener;
    public final List mCaptureRequests;
    /**
     * Forwards capture events from the session and is handed to captureBurst only when
     * mCaptureRequestListener is set.
     */
    public final CameraCaptureSession.CaptureCallback mCaptureListener = new ForwardingCaptureCallback(this, 1);
    public long mTouchDownTimeStamp;

    public CaptureBurstRequestCallable(String cameraId, List captureRequests, CameraListener cameraListener,
            CaptureRequestListener requestListener, Handler callbackHandler,
            Handler handler, long timeStamp) {
        // The base class receives handler for posting results. callbackHandler is kept as
        // mHandler, the handler on which captureBurst delivers capture events.
        super(cameraId, cameraListener, handler);
        mCaptureRequestListener = requestListener;
        mCaptureRequests = captureRequests;
        mHandler = callbackHandler;
        mTouchDownTimeStamp = timeStamp;
    }

    @Override
    public final String getTag() {
        return "CaptureBurstRequestCallable";
    }

    @Override
    public final PanoCallableReturn call() {
        Exception exception;
        try {
            CameraCaptureSession captureSession =
                    CameraCallable.getCameraData().getCameraInfo(mCameraId).mCaptureSession;
            if (captureSession == null) {
                throw new CameraNotOpenException();
            }
            // With a null callback, no per-capture events are reported, and a null mHandler makes
            // the session use the current thread's looper. Only the three listed exceptions are
            // wrapped; others, such as IllegalArgumentException for an empty list, propagate out
            // of call.
            captureSession.captureBurst(
                    mCaptureRequests, mCaptureRequestListener != null ? mCaptureListener : null,
                    mHandler);
            return new PanoCallableReturn((Object) null);
        } catch (CameraInfoNotFoundException | CameraAccessException | CameraNotOpenException e) {
            exception = e;
            return new PanoCallableReturn(exception);
        }
    }
}
