/*
 * Builds a map from each camera id the system camera manager lists to that camera's
 * characteristics, and also fills the shared camera data. It stores the camera manager it obtains
 * in the shared camera data. For each id it fetches the characteristics, puts them in the returned
 * map and registers a camera info only when that id has none yet. An id whose lookup throws
 * IllegalArgumentException is logged and skipped, so the map can hold fewer ids than the list. If
 * listing the ids fails, the result carries the CameraAccessException instead of a map.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.panorama.PanoCallableReturn;

import java.util.HashMap;

public final class GetCharacteristicsCallable extends CameraCallable {
    public GetCharacteristicsCallable(GetCharacteristicsListener getCharacteristicsListener, Handler handler) {
        super(null, getCharacteristicsListener, handler);
    }

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final PanoCallableReturn call() {
        HashMap hashMap = new HashMap();
        try {
            CameraHandlerThread.CameraData cameraData = getCameraData();
            // The manager is kept in the shared camera data because later callables, such as the
            // open path, call it from there.
            cameraData.mCameraManager = (CameraManager) CameraApp.sInstance.getSystemService("camera");
            for (String cameraId : cameraData.mCameraManager.getCameraIdList()) {
                try {
                    CameraHandlerThread.CameraInfo cameraInfo = new CameraHandlerThread.CameraInfo();
                    // The start time is used only by the debug log below, which shows how long
                    // each characteristics lookup took.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    CameraCharacteristics cameraCharacteristics = cameraData.mCameraManager.getCameraCharacteristics(cameraId);
                    cameraInfo.mCameraCharacteristics = cameraCharacteristics;
                    hashMap.put(cameraId, cameraCharacteristics);
                    // putIfAbsent keeps any existing info with its device and session, so a repeat
                    // query only refreshes the returned map.
                    cameraData.mCameraInfoMap.putIfAbsent(cameraId, cameraInfo);
                    if (Util.KPI_DEBUG) {
                        Log.d(getTag(), "CameraCharacteristics for camera: " + cameraId + " CameraCharacteristics: " + cameraInfo.mCameraCharacteristics + ", dur:" + (SystemClock.elapsedRealtime() - elapsedRealtime));
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(getTag(), "Exception getting characteristics for camera with id " + cameraId, e);
                }
            }
            return new PanoCallableReturn(hashMap);
        } catch (CameraAccessException e) {
            return new PanoCallableReturn(e);
        }
    }

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final String getTag() {
        return "GetCharacteristicsCallable";
    }
}
