/*
 * Runs the camera as a lock-screen (secure) activity. When it is a secure launch, or the small
 * external display is in use, onCreate reports secure-launch settings finish and registers a
 * high-priority receiver whose id-0 branch finishes this activity on screen off, alert mode or, on
 * the main display only, user present. onCreate also finishes any regular camera activity still
 * open. onDestroy unregisters the receiver. Gaining focus in a secure launch re-runs intent checks
 * through the controller and marks the app secure.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.motorola.camera.shared.ReceiverUtil;

public class SecureCamera extends Camera {
    /**
     * Built with id 0, so its onReceive casts the stored object back to SecureCamera and finishes
     * it.
     */
    public final SharedBroadcastReceiver mSecureScreenOffReceiver = new SharedBroadcastReceiver(this, 0);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isSecureLaunch() || (FeaturesUtil.SUPPORT_SMALL_CLI && isCliDisplay(this))) {
            Notifier.sNotifier.notify(Notifier.TYPE.SECURE_LAUNCH_SETTINGS_FINISH, Boolean.TRUE);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction("com.motorola.bodyguard.ENTER_ALERT_MODE");
            // User present is added only off the external display, so unlocking closes the secure
            // camera on the main display but not on the small one.
            if (!FeaturesUtil.SUPPORT_SMALL_CLI || !isCliDisplay(this)) {
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            }
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            ReceiverUtil.registerReceiver(this, mSecureScreenOffReceiver, intentFilter, true);
        }

        // Close the regular camera activity if it is still open.
        CameraApp cameraApp = CameraApp.sInstance;
        // The window registered under "Camera" belongs to the regular camera; its context is cast
        // to Activity and finished.
        Window window = (Window) cameraApp.mActivityWindows.get("Camera");
        if (window != null) {
            Activity activity = (Activity) window.getContext();
            activity.finish();
            if (Util.STABILITY_DEBUG) {
                Log.d("CameraApp", "Camera finish. ");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtil.unregisterReceiver(this, mSecureScreenOffReceiver);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        boolean isSecureLaunch = isSecureLaunch();
        if (hasFocus && isSecureLaunch) {
            if (mController != null) {
                mController.windowHasFocus();
            }
            if (mController != null) {
                Intent intent = getIntent();
                // The controller reads whether the launch is on the external display from this
                // extra, so it is set before checkIntent runs.
                intent.putExtra("android.intent.extra.IS_CLI_DISPLAY", isCliDisplay(this));
                mController.checkIntent(intent, false, false);
            }
            CameraApp.sInstance.mSecure = true;
            setShowWhenLocked(true);
        }
    }
}
