/*
 * Click handler for the camera's do-not-disturb permission popup, and classId picks which button
 * it serves. Both branches clear the first-time DND request flag and, if a controller exists, send
 * PERMISSION_RESULTS into the camera state machine. Branch 0 first opens the notification policy
 * access settings screen, and the other branch dismisses the popup.
 */
package com.motorola.camera;

import android.content.Intent;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.AlertPopup;

public final class CameraPopupListener implements AlertPopup.OnClickListener {
   public final int classId;
   public final Camera camera;

   public CameraPopupListener(Camera camera, int classId) {
    this.classId = classId;
    this.camera = camera;
   }


    @Override // com.motorola.camera.ui.widgets.AlertPopup.OnClickListener
    public final void onClick(AlertPopup alertPopup) {
        int id = this.classId;
        Camera camera = this.camera;
        switch (id) {
            case 0:
                // The launch goes through the camera's ActivityLaunchRequestInfo overload with
                // request code 15 and no options bundle.
                camera.startActivity(new Util.ActivityLaunchRequestInfo(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"), 15, 0, null));
                // Clearing the flag keeps the popup from being offered as a first-time request
                // again.
                SettingsManager.set(SettingsManager.FIRST_TIME_REQUEST_DND_PERMISSION, Boolean.FALSE);
                Controller controller = camera.mController;
                // The controller can be null while the activity is not fully set up; in that case
                // the trigger is skipped.
                if (controller != null) {
                    controller.mCameraFsm.sendTrigger(new Trigger(Trigger.Event.PERMISSION_RESULTS));
                    return;
                }
                return;
            default:
                SettingsManager.set(SettingsManager.FIRST_TIME_REQUEST_DND_PERMISSION, Boolean.FALSE);
                Controller controller2 = camera.mController;
                if (controller2 != null) {
                    controller2.mCameraFsm.sendTrigger(new Trigger(Trigger.Event.PERMISSION_RESULTS));
                }
                // Only this branch dismisses the popup explicitly.
                alertPopup.dismiss();
                return;
        }
    }
}
