/*
 * Extends the int-setting list preference so that each bind re-applies one alpha to the row's
 * title, summary and icon views. The alpha is full opacity when enabled, and otherwise the float
 * read from the disable-alpha dimension resource.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceViewHolder

import com.motorola.camera3.R

/**
 * [IntSettingListPreference] that dims its title, summary and icon
 * while it is disabled.
 */
class AlphaIntSettingListPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : IntSettingListPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val alpha = if (isEnabled) {
            1.0f
        } else {
            context.resources.getFloat(R.dimen.setting_disable_alpha)
        }
        // The ?. call skips any of these three views that the bound row layout lacks.
        holder.findViewById(android.R.id.title)?.alpha = alpha
        holder.findViewById(android.R.id.summary)?.alpha = alpha
        holder.findViewById(android.R.id.icon)?.alpha = alpha
    }
}
