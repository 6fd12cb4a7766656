/*
 * Closes the capture session of one camera and clears it from the shared camera state, optionally
 * releasing the shared MediaRecorder first. Failures such as an unknown camera id or no open
 * session come back inside a PanoCallableReturn instead of being thrown. Once mCaptureSession is
 * null, CaptureRequestCallable treats the camera as not open.
 */
package com.motorola.camera.device.callables;

import android.os.Handler;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;

/**
 * Closes the {@link CameraCaptureSession} associated with the
 * {@link CameraDevice} with the id given, if it is open.
 */
public final class CloseCaptureSessionCallable extends CameraCallable {
    public final boolean mResetMediaRecorder;
    public final CloseSessionListener mCloseSessionListener;

    public CloseCaptureSessionCallable(String cameraId, CloseSessionListener listener,
            CameraListener callback, Handler applicationMessageHandler,
            boolean shutdownRecorder) {
        super(cameraId, callback, applicationMessageHandler);
        mCloseSessionListener = listener;
        mResetMediaRecorder = shutdownRecorder;
    }

    @Override
    public final PanoCallableReturn call() {
        try {
            CameraHandlerThread.CameraData cameraData = getCameraData();
            CameraHandlerThread.CameraInfo cameraInfo = cameraData.getCameraInfo(mCameraId);

            // The recorder is reset and released before the session check. It is therefore
            // released even when no session is open, and the call then returns
            // CameraNotOpenException.
            if (mResetMediaRecorder) {
                CloseCameraCallable.resetRecorder(getCameraData(), true);
            }

            if (cameraInfo.mCaptureSession == null) {
                throw new CameraNotOpenException(0);
            }

            // A null listener leaves any listener already stored on the camera info in place.
            if (mCloseSessionListener != null) {
                cameraInfo.mCloseSessionListener = mCloseSessionListener;
            }

            if (Util.KPI_TIMELINE) {
                CameraApp.sInstance.getCameraKpi().getClass();
                CameraKpiRecorder.logKeyProgress("closing capture session");
            }

            if(Util.KPI) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_CLOSE_SESSION);
            }
            cameraInfo.mCaptureSession.close();
            // Cleared right after close() so that later callables on this camera see no session.
            cameraInfo.mCaptureSession = null;
        } catch (CameraInfoNotFoundException | CameraNotOpenException | SecurityException e) {
            return new PanoCallableReturn(e);
        }

        return new PanoCallableReturn((Object) null);
    }

    @Override
    public final String getTag() {
        return "CloseCaptureSessionCallable";
    }
}
