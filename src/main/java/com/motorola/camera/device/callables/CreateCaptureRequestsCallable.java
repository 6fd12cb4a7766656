/*
 * For each RequestWrapper in a caller-supplied list, creates a builder from that wrapper's
 * template on the open device of one camera. The builders are written into the wrappers in place.
 * The returned PanoCallableReturn carries only null or the exception.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.util.ArrayList;
import java.util.List;

public final class CreateCaptureRequestsCallable extends CameraCallable {

    /**
     * Holds the same list object the caller passed, so the caller reads the filled builders from
     * its own list. Every element must be a RequestWrapper for the cast in call() to work.
     */
    public final List mRequests;

    public CreateCaptureRequestsCallable(String cameraId, ArrayList requests,
                                         CameraListener callback, Handler applicationMessageHandler) {
        super(cameraId, callback, applicationMessageHandler);
        mRequests = requests;
    }

    @Override
    public final PanoCallableReturn call() {
        PanoCallableReturn result;
        try {
            CameraHandlerThread.CameraInfo cameraInfo = getCameraData().getCameraInfo(mCameraId);

            CameraDevice cameraDevice = cameraInfo.mCameraDevice;
            if (cameraDevice == null) {
                throw new CameraNotOpenException();
            }
            // An empty list succeeds without creating anything. If createCaptureRequest throws
            // partway through, earlier wrappers keep their new builders and later ones are left
            // unchanged.
            for (RequestWrapper requestWrapper :(List<RequestWrapper>) mRequests) {
                requestWrapper.mBuilder = cameraDevice.createCaptureRequest(requestWrapper.mTemplate);
            }
            result = new PanoCallableReturn((Object) null);
        } catch (CameraAccessException | CameraInfoNotFoundException | CameraNotOpenException e) {
            result = new PanoCallableReturn(e);
        }

        return result;
    }

    @Override
    public final String getTag() {
        return "CreateCaptureRequestsCallable";
    }
}
