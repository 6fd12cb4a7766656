/*
 * Holds at most one camera availability callback in a static field: the first register call
 * creates and registers it, and unregister removes and clears it. Both methods synchronize on the
 * class, so repeated or overlapping calls never register a second callback or unregister one that
 * is not held. The callback only logs each camera id as it becomes available or in use.
 */
package com.motorola.camera.scenedetection;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.motorola.camera.CameraApp;

/**
 * Keeps a lens (camera availability) callback registered while the camera's foreground service
 * runs; CameraForegroundServiceManager registers it with the first client and removes it with
 * the last (Android 14 and later).
 */
public final class SceneDetectionHelper {
    private static final String TAG = "SceneDetectionHelper";
    private static CameraManager.AvailabilityCallback sLensCallback;

    private SceneDetectionHelper() {
    }

    public static synchronized void registerLensCallback() {
        if (sLensCallback != null) {
            return;
        }
        sLensCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                Log.d(TAG, "lens available: " + cameraId);
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                Log.d(TAG, "lens in use: " + cameraId);
            }
        };
        // Events arrive on the main looper's thread, whatever thread called register.
        CameraApp.sInstance.getSystemService(CameraManager.class)
                .registerAvailabilityCallback(sLensCallback, new Handler(Looper.getMainLooper()));
    }

    public static synchronized void unRegisterLensCallback() {
        if (sLensCallback == null) {
            return;
        }
        CameraApp.sInstance.getSystemService(CameraManager.class).unregisterAvailabilityCallback(sLensCallback);
        // Cleared only after unregistering, so the next register builds and registers a fresh
        // callback.
        sLensCallback = null;
    }
}
