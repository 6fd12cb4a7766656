/*
 * A summary preference whose text follows the video DV setting: the "on" string when
 * SettingsHelper.isVideoDvEnabled() is true and the "off" string otherwise. The setting is read
 * again each time the summary is requested.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.SummaryPreference
import com.motorola.camera3.R

class VideoDvEntryPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,

    defStyleAttr: Int = R.attr.preferenceStyle,

    defStyleRes: Int = 0
) : SummaryPreference(context, attrs, defStyleAttr, defStyleRes) {
    override fun getSummaryString() = if(SettingsHelper.isVideoDvEnabled()){
        context.getString(R.string.settings_list_switch_on)
    } else {
        context.getString(R.string.settings_list_off)
    }
}
