/*
 * Runs a foreground-priority handler thread that owns the shared camera state. Each thread holds
 * one CameraData with the camera manager, the availability callback, the recorder, the player and
 * a map of CameraInfo records keyed by camera id. Callables reach this state through the current
 * thread. getCameraInfo throws rather than handing back a null record.
 */
package com.motorola.camera.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.HandlerThread;
import android.os.Process;

import com.motorola.camera.device.callables.AbortCapturesListener;
import com.motorola.camera.device.callables.CloseSessionListener;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;

import java.util.LinkedHashMap;

public final class CameraHandlerThread extends HandlerThread {
    public final CameraData mCameraData = new CameraData();
    public CameraHandlerThread() {
        super("CameraHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
    }

    public static final class CameraData {
        /**
         * Keyed by camera id strings, and iteration follows insertion order.
         */
        public final LinkedHashMap mCameraInfoMap = new LinkedHashMap();
        public CameraManager.AvailabilityCallback mAvailabilityCallback;
        public MediaRecorder mRecorder;
        // Player for the record sound; MediaPlayerCallable makes it on demand and resetPlayer frees it.
        public android.media.MediaPlayer mPlayer;
        public CameraManager mCameraManager;
        /**
         * An id that is absent, or mapped to null, raises CameraInfoNotFoundException, so callers
         * never receive a null CameraInfo.
         */
        public final CameraInfo getCameraInfo(String cameraId) throws CameraInfoNotFoundException {
            CameraInfo cameraInfo = (CameraInfo) mCameraInfoMap.get(cameraId);
            if (cameraInfo == null) {
                throw new CameraInfoNotFoundException("CameraInfo of " + cameraId + " is null or  absent");
            }
            return cameraInfo;
        }
    }

    /**
     * Per-camera record of the open device, its characteristics and capture session, plus the
     * listeners that callables store on it for later use.
     */
    public static final class CameraInfo {
        public AbortCapturesListener mAbortCapturesListener;
        public CameraDevice mCameraDevice;
        public CameraCharacteristics mCameraCharacteristics;
        public CloseSessionListener mCloseSessionListener;
        public CameraCaptureSession mCaptureSession;

        public boolean mManualClosed;

        public StopRepeatingListener mStopRepeatingListener;
    }
}
