/*
 * Deferred tasks for the camera activity, and classId picks which one runs. They cover redrawing
 * the window, disabling preview screenshots by reflection, and killing apps. Others compute
 * low-memory thresholds, apply the low-profile system UI flag, and ask the activity manager to
 * keep extra free memory. Branch 3 submits the default branch to the camera's memory-killer
 * executor, so the reflective setExtraFreeKbytes call runs on that thread. Branch 4 fills the
 * static thresholds that the default branch reads, and the default branch reads
 * Camera.mExtraFreeDurationMs too.
 */
package com.motorola.camera;

import android.util.Log;
import android.view.View;

import com.motorola.camera.reflect.android.app.ActivityManagerNative;
import com.motorola.camera.reflect.android.app.IActivityManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.shared.DeviceProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;


public final class CameraRunnable implements Runnable {
   public final int classId;
   public final Camera camera;

   public CameraRunnable(Camera camera, int classId) {
    this.classId = classId;
    this.camera = camera;
   }


    @Override // java.lang.Runnable
    public final void run() {
        int i = this.classId;
        final Camera camera = this.camera;
        switch(i) {
            case 0:
                camera.getWindow().getDecorView().invalidate();
                return;
            case 1:
                // Calls Activity.setDisablePreviewScreenshots reflectively; ignored where unavailable.
                try {
                    // The method is looked up on the runtime class, and any lookup or invocation
                    // failure is swallowed, so the task has no effect where the method is absent.
                    camera.getClass().getMethod("setDisablePreviewScreenshots", boolean.class).invoke(camera, Boolean.TRUE);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                }
                return;
            case 2:
                camera.killApps();
                return;
            case 3:
                ExecutorService executorService = camera.mMemKillerExecutor;
                if (executorService != null) {
                    // The executor may be null; in that case the extra-free request is silently
                    // skipped.
                    executorService.submit(new CameraRunnable(camera, 6));
                    return;
                }
                return;
            case 4:
                if (Util.KPI_DEBUG) {
                    Log.d("MotoCamera", "check memory");
                }
                CameraType cameraType = CameraType.BACK_MAIN;
                // A device property of -1 means unset, and the value then comes from the JSON
                // device config for the back main camera.
                int lowMemKillSizeMb = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.LOW_MEM_KILL_SIZE);
                Camera.mLowMemKillSize = lowMemKillSizeMb;
                if (lowMemKillSizeMb == -1) {
                    Camera.mLowMemKillSize = (long) JsonConfig.mDeviceConfigHolder.mLowMemKillSizeMb[JsonConfig.getJsonIndex(cameraType)];
                }
                // Megabytes become bytes in decimal units; for example, 300 gives 300,000,000.
                Camera.mLowMemKillSize *= 1000000;
                int extraFreeMemSizeKb = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.EXTRA_FREE_MEM_SIZE);
                Camera.mExtraFreeMemSizeKb = extraFreeMemSizeKb;
                if (extraFreeMemSizeKb == -1) {
                    // The config value is in megabytes and becomes kilobytes by multiplying by
                    // 1000; for example, 200 becomes 200,000.
                    Camera.mExtraFreeMemSizeKb = (int) (JsonConfig.mDeviceConfigHolder.mExtraFreeMemSizeMb[JsonConfig.getJsonIndex(cameraType)] * 1000L);
                } else {
                    // The property value is also scaled by 1000, so it is taken in the same
                    // megabyte unit as the config.
                    Camera.mExtraFreeMemSizeKb = extraFreeMemSizeKb * 1000;
                }
                if (Util.KPI_DEBUG) {
                    Log.d("MotoCamera", "low memory kill size = " + Camera.mLowMemKillSize);
                }
                if (Util.KPI_DEBUG) {
                    Log.d("MotoCamera", "extra free memory size (kb) = " + Camera.mExtraFreeMemSizeKb);
                }
                camera.killApps();
                return;
            case 5:
                final View decorView = camera.getWindow().getDecorView();
                // Flag value 1 is View.SYSTEM_UI_FLAG_LOW_PROFILE; ORing keeps the flags already
                // set.
                decorView.setSystemUiVisibility(1 | decorView.getSystemUiVisibility());
                // The listener's branch 0 posts this same branch again 3 seconds after the system
                // UI becomes fully visible, so low profile keeps being restored.
                decorView.setOnSystemUiVisibilityChangeListener(new CameraUiVisibilityListener(camera, 0));
                return;
            default:
                // If the activity manager proxy is unavailable, nothing is requested and the
                // repeat step below is skipped too.
                IActivityManager activityManager = ActivityManagerNative.getDefault();
                if (activityManager != null) {
                    if (Util.KPI_DEBUG) {
                        Log.d("MotoCamera", "setExtraFreeKBytes: mExtraFreeMemSizeKb " + Camera.mExtraFreeMemSizeKb
                                + ", mExtraFreeDurationMs " + Camera.mExtraFreeDurationMs);
                    }
                    int extraFreeKb = Camera.mExtraFreeMemSizeKb;
                    int extraFreeDurationMs = Camera.mExtraFreeDurationMs;
                    Method method = activityManager.mSetExtraFreeKbytes;
                    if (method != null) {
                        try {
                            // Both static values come from branch 4, so that branch has to run
                            // first for the intended amounts to be sent; reflection failures are
                            // swallowed.
                            method.invoke(activityManager.mIActivityManager, Integer.valueOf(extraFreeKb), Integer.valueOf(extraFreeDurationMs));
                        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                        }
                    }
                    // Repetition is decided by a static flag on Camera and is delegated to the
                    // camera with both arguments true.
                    if (Camera.mSetExtraFreeRepeatedly) {
                        camera.setExtraFreeKBytesRepeatedly(true, true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
