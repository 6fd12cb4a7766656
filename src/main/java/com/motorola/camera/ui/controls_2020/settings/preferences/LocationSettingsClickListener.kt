/*
 * A dialog button handler that turns the location-allow setting on and opens a system settings
 * screen from the settings activity. Each start uses request code 3 and an options bundle with a
 * "LOCATION" flag. classId picks the screen: 1 opens this app's details page with the flag false,
 * and 0 or any other value opens the location source settings with the flag true. Only 0 also sets
 * the EULA flag, after the activity is started.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity

class LocationSettingsClickListener(
        private val activity: SettingsActivity,
        private val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        when(classId) {
            0 -> {
                // Request location change and EULA acceptance
                SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, true)
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                val options = Bundle()
                options.putBoolean("LOCATION", true)
                // The outcome is delivered to the activity's onActivityResult under request code
                // 3.
                activity.startActivityForResult(settingsIntent, 3, options)
                SettingsManager.set(SettingsManager.GEO_LOCATION_EULA, true)
            }
            1 -> {
                val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package:" URI with the app's own package name points the details screen at
                // this app.
                val uri: Uri = Uri.parse("package:" + activity.getPackageName())
                settingsIntent.data = uri
                val options = Bundle()
                options.putBoolean("LOCATION", false)
                SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, true)
                activity.startActivityForResult(settingsIntent, 3, options)
            }
            else-> {
                SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, true)
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                val options = Bundle()
                options.putBoolean("LOCATION", true)
                activity.startActivityForResult(settingsIntent, 3, options)
            }
        }
    }
}
