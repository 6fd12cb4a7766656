/*
 * Creates a CaptureRequest.Builder from a camera2 template for one open camera. The builder is
 * returned as the value of a PanoCallableReturn, which CreateCaptureRequestListener is typed to
 * receive. A missing camera info, a closed device or a camera access failure is returned as the
 * exception instead.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

/**
 * Builds a {@link CaptureRequest} from the template given, for the {@link CameraDevice} with the
 * id given.
 */
public final class CreateCaptureRequestCallable extends CameraCallable {

    /**
     * A camera2 template constant, passed unchanged to CameraDevice.createCaptureRequest.
     */
    public final int mTemplate;

    public CreateCaptureRequestCallable(String cameraId, int template,
            CreateCaptureRequestListener callback, Handler applicationMessageHandler) {
        super(cameraId, callback, applicationMessageHandler);
        mTemplate = template;
    }

    @Override
    public final PanoCallableReturn call() {

        try {
            CameraHandlerThread.CameraInfo cameraInfo = getCameraData().getCameraInfo(mCameraId);

            CameraDevice cameraDevice = cameraInfo.mCameraDevice;
            if (cameraDevice == null) {
                throw new CameraNotOpenException();
            }
            // The builder is returned unbuilt, so the caller still adds targets and settings
            // before building it.
            CaptureRequest.Builder request = cameraDevice.createCaptureRequest(mTemplate);
            return new PanoCallableReturn(request);
        } catch (CameraInfoNotFoundException | CameraAccessException | CameraNotOpenException e) {
            return new PanoCallableReturn(e);
        }
    }

    @Override
    public final String getTag() {
        return "CreateCaptureRequestCallable";
    }

}
