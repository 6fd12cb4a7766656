/*
 * Binds a plain preference row as a titled switch whose checked state is read from SettingsManager
 * by the preference key, and mirrors that state onto a rounded-background view through its
 * activated flag. Taps anywhere on the row go through the preference's normal click handling.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class RoundBgSwitchPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = R.attr.preferenceStyle,
                                                        defStyleRes: Int = 0) :
     Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Sends row taps to performClick so click listeners set on the preference receive them.
     */
    val mItemClickListener = View.OnClickListener { performClick() }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val itemView = holder.itemView
        itemView.setOnClickListener(mItemClickListener)

        (holder.findViewById(R.id.title) as TextView?)?.also { title ->
            if (!TextUtils.isEmpty(this@RoundBgSwitchPreference.title)) {
                title.setText(this@RoundBgSwitchPreference.title)
                title.setVisibility(View.VISIBLE)
            } else {
                title.setVisibility(View.GONE)
            }
        }

        // The stored value under this key must be a Boolean; the switch and background change only
        // when the row is bound again.
        val key = SettingsManager.getKey(this.key) as SettingsManager.Key<Boolean>
        val mode = SettingsManager.get(key)
        val isChecked = mode.mValue
        (holder.findViewById(R.id.switch_widget) as SwitchCompat?)?.also { switch ->
            switch.setChecked(isChecked)
        }
        holder.findViewById(R.id.title_round_bg)?.also { title_round_bg ->
            title_round_bg.setActivated(isChecked)
        }

        // Set explicitly so the row takes focus and taps even when its layout does not enable
        // them.
        itemView.setFocusable(true)
        itemView.setClickable(true)
    }
}
