/*
 * Binds a two-option radio group to the QUICK_VIEW_DISPLAY_MODE setting. Each button's tag holds
 * the integer written when that button is chosen. The stored value decides which button starts
 * checked.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class QuickViewDisplayRadioGroupPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    var radioGroup: RadioGroup? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        radioGroup = holder.itemView.findViewById(R.id.radio_group_mode)

        // The lookups are nullable, so a layout missing either button just skips its tag.
        val defaultButton: RadioButton? =
            holder.itemView.findViewById(R.id.radio_button_default)
        defaultButton?.tag = 1000
        val mirroButton: RadioButton? =
            holder.itemView.findViewById(R.id.radio_button_mirror)
        mirroButton?.tag = 47

        // The listener is set before the check calls below, so the initial check also writes the
        // current mode back.
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            val selectedRadioButton: RadioButton = group.requireViewById(checkedId)
            SettingsManager.set(
                SettingsManager.QUICK_VIEW_DISPLAY_MODE,
                selectedRadioButton.tag as Int
            )
        }

        val quickViewDisplayModeSetting: Setting<Int> =
            SettingsManager.get(SettingsManager.QUICK_VIEW_DISPLAY_MODE)
        // A stored 0 shows the default button, but picking that button writes 1000. Any other
        // value leaves neither button checked.
        when (quickViewDisplayModeSetting.mValue) {
            1000,
            0 -> {
                radioGroup?.check(R.id.radio_button_default)
            }
            47 -> {
                radioGroup?.check(R.id.radio_button_mirror)
            }
        }
    }
}
