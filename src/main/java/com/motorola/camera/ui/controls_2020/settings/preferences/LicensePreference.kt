/*
 * A settings row drawn with the shared rounded style, through the RoundedPreferenceDelegate that
 * it delegates to a RoundedPreferenceImpl. A tap queues a ComponentUiRunnable built with this row
 * on the settings activity's UI thread. The row also holds a dialog slot that is emptied when the
 * row is detached.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundedPreferenceDelegate
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundedPreferenceImpl
import com.motorola.camera.ui.uicomponents.ComponentUiRunnable
import com.motorola.camera3.R

class LicensePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                        defStyleAttr: Int = R.attr.preferenceStyle, defStyleRes: Int = 0):
        Preference(context, attrs, defStyleAttr, defStyleRes),
        RoundedPreferenceDelegate by RoundedPreferenceImpl() {

    /**
     * Never assigned in this class. onDetached dismisses whatever dialog is stored here and nulls
     * it, so a dialog does not stay open after its row leaves the list.
     */
    var alertDialog: AlertDialog? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        setRoundedPreferenceStyle(context, holder.itemView)
    }

    override fun onClick() {
        val activity = context as SettingsActivity
        activity.runOnUiThread(ComponentUiRunnable(13, this, activity))
    }

    override fun onDetached() {
        super.onDetached()
        alertDialog?.dismiss()
        alertDialog = null
    }

}
