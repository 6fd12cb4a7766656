package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraDevice;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.settings.SettingsHelper;

/**
 * A {@link CameraCallable} that closes the {@link CameraDevice} identified by
 * the id assigned to this request and resets/releases the media recorder if needed.
 */
public final class CloseCameraCallable extends CameraCallable {
    public final boolean mResetMediaRecorder;
    public final boolean mResetPlayer;

    /**
     * Construct a request which will close a camera.
     *
     * @param id identifier of the camera to close.
     * @param callback the callback reporting back to the client.
     * @param applicationMessageHandler the handler given to the {@link CameraCallable}.
     * @param shutdownPlayer whether the Camera's player should be reset.
     * @param shutdownRecorder whether the Camera's MediaRecorder should be reset
     *          and released.
     */
    /**
     * A full close resets both the player and the MediaRecorder; otherwise both are kept.
     */
    public CloseCameraCallable(String id, CameraListener callback,
            Handler applicationMessageHandler, boolean fullClose) {
        this(id, callback, applicationMessageHandler, fullClose, fullClose);
    }

    public CloseCameraCallable(String id, CameraListener callback,
            Handler applicationMessageHandler, boolean shutdownPlayer,
            boolean shutdownRecorder) {
        super(id, callback, applicationMessageHandler);
        mResetPlayer = shutdownPlayer;
        mResetMediaRecorder = shutdownRecorder;
    }

    @Override
    public final PanoCallableReturn call() {
        // The do/while(false) runs once; break skips the catch path so exception stays null after
        // a successful close.
        CameraHandlerThread.CameraData cameraData = getCameraData();

        Exception exception;
loop:   do {
            // The recorder is reset and released before the device is closed, even when the camera
            // info later turns out to be missing.
            if (mResetMediaRecorder) {
                resetRecorder(cameraData, true);
            }

            if (mResetPlayer) {
                cameraData.getClass();
            }

            try {
                CameraHandlerThread.CameraInfo cameraInfo = cameraData.getCameraInfo(mCameraId);
                CameraDevice device = cameraInfo.mCameraDevice;
                if (device == null) {
                    throw new CameraNotOpenException();
                }
                CameraKpi.KPI kpi = CameraKpi.KPI.HAL_RELEASE;
                if(Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(kpi);
                }
                if(Util.STABILITY_DEBUG) Log.d("CloseCameraCallable",  "closeCamera id:" + mCameraId);
                device.close();

                // Clearing the device marks the camera as not open for later callables, and
                // mManualClosed records that the close was asked for rather than caused by an
                // error.
                cameraInfo.mCameraDevice = null;
                cameraInfo.mManualClosed = true;
                if(Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(kpi);
                }
                exception = null;
                break loop;
            } catch (CameraInfoNotFoundException | CameraNotOpenException exc) {
                exception = exc;
            }
        } while(false);

        if (exception != null) {
            return new PanoCallableReturn(exception);
        } else {
            return new PanoCallableReturn((Object) null);
        }
    }

    /**
     * Resets and detaches both recorder listeners; with shutdown set it also releases the recorder
     * and clears cameraData.mRecorder, so the next user must create a new one. Does nothing when
     * no recorder exists.
     */
    public static void resetRecorder(CameraHandlerThread.CameraData cameraData, boolean shutdown) {
        MediaRecorder recorder = cameraData.mRecorder;
        if (recorder != null) {
            recorder.reset();
            recorder.setOnInfoListener(null);
            recorder.setOnErrorListener(null);
            // On devices with audio HDR, the default HDR parameters are restored after each reset.
            if (SettingsHelper.isAudioHDRSupported()){
                RecorderPrepareCallable.setDefaultHDRParameters();
            }
            if (shutdown) {
                if (Util.KPI) {
                    CameraKpi.KPI kpi = CameraKpi.KPI.MR_RELEASE;
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(kpi);
                    recorder.release();
                    cameraData.mRecorder = null;
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(kpi);
                } else {
                    recorder.release();
                    cameraData.mRecorder = null;
                }
            }
        }
    }

    @Override
    public final String getTag() {
        return "CloseCameraCallable";
    }
}
