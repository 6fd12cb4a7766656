/*
 * A dialog button handler that always dismisses the dialog. A classId of 0 first turns the
 * location-allow setting off, and any other classId only dismisses.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.DialogInterface

import com.motorola.camera.settings.SettingsManager

class LocationDismissClickListener(private val classId: Int): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {

        when(classId) {
            0 -> {
                SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW,false)
                di?.dismiss()
            }
            else-> {
                di?.dismiss()
            }
        }
    }
}
