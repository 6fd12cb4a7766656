/*
 * Feeds Android activity lifecycle events into the shared state of a CameraApp instance. Only
 * activities whose simple class name passes CameraApp.isObservedActivity are tracked. Create and
 * resume record the activity's window in mActivityWindows and mark it as the latest, and destroy
 * drops it. Start/stop and resume/pause move two reference counts that are held at zero or above.
 * A stop also resets the request and result codes and advances a persisted stop counter capped at
 * 5, while the pre-start hook acts for every activity and clears the cached monkey flag.
 */
package com.motorola.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.motorola.camera.settings.SettingsManager;

import java.util.List;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Every update goes to this object, and its fields are written directly rather than through
     * methods.
     */
    public final CameraApp cameraApp;

    public ActivityTracker(CameraApp cameraApp) {
        this.cameraApp = cameraApp;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            // Recording the window at creation lets getCameraActivityWindow find it even before
            // the first resume.
            cameraApp.mActivityWindows.put(activity.getClass().getSimpleName(), activity.getWindow());
            cameraApp.mLatestWindow = activity.getClass().getSimpleName();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            cameraApp.mActivityWindows.remove(activity.getClass().getSimpleName());
            // The latest name is cleared whichever observed activity was destroyed, so
            // getCameraActivityWindow then falls back to its fixed name order.
            cameraApp.mLatestWindow = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            // Decrement then clamp: an unmatched pause, e.g. count 0 becoming -1, is stored back
            // as 0.
            int i = cameraApp.mResumeRefCount - 1;
            cameraApp.mResumeRefCount = i;
            if (i <= 0) {
                cameraApp.mResumeRefCount = 0;
            }
            // Any pause of an observed activity ends the cold-start state that CameraApp.onCreate
            // set.
            cameraApp.mIsColdStart = false;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPreStarted(Activity activity) {
        // This uses mLock, the same lock as isUserAMonkey, so the next call there queries
        // ActivityManager afresh.
        synchronized (cameraApp.mLock) {
            cameraApp.mUserMonkey = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            cameraApp.mActivityWindows.put(activity.getClass().getSimpleName(), activity.getWindow());
            cameraApp.mResumeRefCount++;
            // The feature list is refreshed on every resume, using the activity's base context.
            AppFeatures.LazyLoader.INSTANCE.refreshFeatureList(activity.getBaseContext());
            cameraApp.mLatestWindow = activity.getClass().getSimpleName();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            cameraApp.mStartRefCount++;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        List list = CameraApp.LOCALES_RTL;
        CameraApp cameraApp = this.cameraApp;
        if (CameraApp.isObservedActivity(simpleName)) {
            int i = cameraApp.mStartRefCount - 1;
            cameraApp.mStartRefCount = i;
            if (i <= 0) {
                cameraApp.mStartRefCount = 0;
            }
            // Puts the request and result codes back to the values CameraApp starts them with.
            cameraApp.mActivityRequestCode = 3;
            cameraApp.mActivityResultCode = -1;
            SettingsManager.Key settingsManager$Key = SettingsManager.CAMERA_STOP_COUNT;
            // Once the stored stop count has reached 5 the method returns here, so later stops
            // neither write the setting nor broadcast.
            if (((Integer) SettingsManager.get(settingsManager$Key).mValue).intValue() >= 5) {
                return;
            }
            int intValue = ((Integer) SettingsManager.get(settingsManager$Key).mValue).intValue() + 1;
            if (intValue <= 5) {
                SettingsManager.set(settingsManager$Key, Integer.valueOf(intValue));
                // Only the stop that raises the count to exactly 5 sends the broadcast: stored 4
                // gives intValue 5, which is saved and broadcast, while stored 2 gives 3, which is
                // only saved.
                switch (intValue) {
                    case 5:
                        Intent intent = new Intent();
                        intent.setPackage("com.motorola.actions");
                        intent.setAction("com.motorola.actions.qc.FDN");
                        CameraApp.sInstance.sendBroadcast(intent);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
