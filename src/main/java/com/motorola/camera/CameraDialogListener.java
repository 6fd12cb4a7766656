/*
 * Handles clicks on the camera's CTA permission dialogs, and classId picks the behaviour. Branch 0
 * records acceptance: it marks the camera as allowed, persists that the prompt was clicked, and
 * persists either the all-permissions flag or the basic-permissions flag. It then recreates the
 * activity and dismisses the initial dialog if that dialog is still showing. Any other classId
 * reacts only to button code -101, clearing the allowed flag and finishing the activity.
 */
package com.motorola.camera;

import android.app.Dialog;
import android.content.DialogInterface;

import com.motorola.camera.settings.PersistBehavior;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;

public final class CameraDialogListener implements DialogInterface.OnClickListener {
   public final int classId;
   public final Camera camera;

   public CameraDialogListener(Camera camera, int classId) {
    this.classId = classId;
    this.camera = camera;
   }


    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int id = this.classId;
        Camera camera = this.camera;
        switch (id) {
            case 0:
                camera.mCTAPermissionAllowed = true;
                Setting setting = SettingsManager.get(SettingsManager.CTA_PERMISSION_CLICK);
                PersistBehavior persistBehavior = setting.mPersistBehavior;
                // Each write goes through the setting's own persist behaviour, and both writes
                // happen before recreate(), so the stored choice is already in place when the
                // activity is rebuilt.
                persistBehavior.performWrite(setting, Boolean.TRUE);
                SettingsManager.Key key;
                // Only button code -102 selects the all-permissions key; every other code falls
                // through to the basic-permissions key.
                if (i == -102) {
                    key = SettingsManager.CTA_ALL_PERMISSIONS;
                } else {
                    key = SettingsManager.CTA_BASIC_PERMISSIONS;
                }
                Setting setting2 = SettingsManager.get(key);
                PersistBehavior persistBehavior2 = setting2.mPersistBehavior;
                persistBehavior2.performWrite(setting2, Boolean.TRUE);
                camera.recreate();
                Dialog dialog = camera.mMotoCtaInitialDialog;
                // The dialog field can be null, so the null check must come before isShowing(); a
                // hidden dialog is left alone.
                if (dialog != null && dialog.isShowing()) {
                    camera.mMotoCtaInitialDialog.dismiss();
                    return;
                }
                return;
            default:
                // Other button codes on this dialog are ignored, so the activity keeps running
                // with its current permission state.
                if (i == -101) {
                    camera.mCTAPermissionAllowed = false;
                    camera.finish();
                }
                return;
        }
    }
}
