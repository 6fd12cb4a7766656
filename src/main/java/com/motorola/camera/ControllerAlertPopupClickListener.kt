/*
 * Launches an activity through the controller when an AlertPopup is clicked, with classId choosing
 * the target. Value 0 opens a store listing for a fixed package name. Any other value opens the
 * system app-details settings page for this app. Both paths pass the same launch request values to
 * startActivity.
 */
package com.motorola.camera

import android.content.Intent
import android.net.Uri
import com.motorola.camera.ui.widgets.AlertPopup

class ControllerAlertPopupClickListener(private val controller: Controller, private val classId: Int) : AlertPopup.OnClickListener {
    public override fun onClick(popup: AlertPopup) {
        when (classId) {
            0 -> {
                controller.run {
                    val intent: Intent = com.motorola.camera.shared.Util.createGooglePlayStoreIntent("com.google.android.apps.nbu.files")
                    startActivity(Util.ActivityLaunchRequestInfo(intent, 3, 0, null))
                }
            }
            else -> {
                controller.run {
                    val intent: Intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The "package:" URI scheme points the settings screen at the app whose
                    // package name the activity context reports.
                    intent.data = Uri.parse("package:" + mActivityContext.getPackageName())
                    startActivity(Util.ActivityLaunchRequestInfo(intent, 3, 0, null))
                }
            }
        }

    }

}
