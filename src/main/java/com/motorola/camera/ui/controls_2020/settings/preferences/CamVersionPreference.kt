/*
 * Shows the app's version row in settings. On attach it loads the localized title and builds the
 * summary by formatting a fixed version string into a resource template. On each bind it recolors
 * both text views and applies the rounded style from the delegated RoundedPreferenceImpl.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.motorola.camera.CameraApp
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundedPreferenceDelegate
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.RoundedPreferenceImpl
import com.motorola.camera3.R

/**
 * Custom Preference that shows the camera app version
 */
class CamVersionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) :
    RoundedPreferenceDelegate by RoundedPreferenceImpl(),
    Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onAttached() {
        super.onAttached()

        val title = CameraApp.sInstance.getString(R.string.settings_list_about_camera_version_title)

        // The title is assigned and notifyChanged is called only when the text differs, so a
        // repeated attach with the same title requests no redraw.
        if (!TextUtils.equals(title, this.title)) {
            this.title = title
            notifyChanged()
        }

        summary = String.format(CameraApp.sInstance.getString(
            R.string.settings_list_about_camera_version_number), "9.1.52.60")
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val view = holder.itemView

        // requireViewById throws if the row layout has no title or summary view.
        val title: TextView = view.requireViewById(android.R.id.title)
        title.setTextColor(ContextCompat.getColor(title.context, R.color.color_on_background))

        val summary: TextView = view.requireViewById(android.R.id.summary)
        summary.setTextColor(ContextCompat.getColor(summary.context, R.color.settings_preference_summary))

        setRoundedPreferenceStyle(context, view)
    }
}
