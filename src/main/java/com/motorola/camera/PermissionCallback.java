/*
 * Turns a permission result map into a state-machine trigger. The request code is read from the
 * PERMISSIONS bundle and decides which permission counts. The outcome is stored back in that
 * bundle. PERMISSION_RESULTS is sent when granted; otherwise the MODE bundle is filled and
 * PERMISSION_DENIED is sent.
 */
package com.motorola.camera;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Map;

public final class PermissionCallback implements PermissionsManager.PermissionResultCallback {

    private static final String PERMISSIONS_GRANTED = "PERMISSIONS_GRANTED";

    public final FsmContext mFsmContext;

    public PermissionCallback(FsmContext context, int variant) {
        mFsmContext = context;
    }

    @Override
    public final void onPermissionRequestResult(Map<String, Boolean> results) {
        Bundle permissionsBundle = mFsmContext.getBundle(FsmContext.BundleType.PERMISSIONS);
        // Code 4 checks RECORD_AUDIO and code 7 checks POST_NOTIFICATIONS; any other code leaves
        // the result false and takes the denied path.
        final int requestCode = permissionsBundle.getInt("perm_request_code");
        boolean newModePermissions = false;
        int newMode = 0;

        switch (requestCode) {
            case 4:
                Boolean recordPermissionValue = results.get("android.permission.RECORD_AUDIO");
                newModePermissions = recordPermissionValue;
                break;

            case 7:
                // Recorded as true whatever the answer, and before the SDK check.
                SettingsManager.set(SettingsManager.NOTIFICATION_PERMISSION_STATE, Boolean.TRUE);
                // Below API 33 the result stays false, so the denied trigger is sent with mode 0.
                if (Util.isAtLeastBuildVersion(33)) {
                    Boolean postNotifPermissionValue =
                            results.get("android.permission.POST_NOTIFICATIONS");
                    newModePermissions = postNotifPermissionValue;
                    newMode = SettingsHelper.getCurrentMode();
                }
                break;

            default:
                break;
        }

        // Written before the trigger is sent, so its handlers can read the outcome.
        permissionsBundle.putBoolean(PERMISSIONS_GRANTED, newModePermissions);
        if (!newModePermissions) {
            Bundle dataBundle = mFsmContext.getBundle(FsmContext.BundleType.MODE);
            // Direction and mode go into the MODE bundle before the trigger; the mode is 0 unless
            // code 7 ran on API 33 or later, where it is the current mode.
            dataBundle.putSerializable("MODE_DIRECTION", Trigger.DragDirection.LEFT);
            dataBundle.putInt("MODE", newMode);
            final var triggerPermissionDenied = new Trigger(Trigger.Event.PERMISSION_DENIED);
            mFsmContext.sendTrigger(triggerPermissionDenied);
        } else {
            final var changeModeTrigger = new Trigger(Trigger.Event.PERMISSION_RESULTS);
            mFsmContext.sendTrigger(changeModeTrigger);
        }
    }
}
