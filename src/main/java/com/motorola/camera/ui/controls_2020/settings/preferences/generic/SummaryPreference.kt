/*
 * A preference whose summary text comes from getSummaryString and is set once when the preference
 * is attached; each bind styles the row with the shared rounded delegate.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera3.R

/**
 * Summary preference.
 */
open class SummaryPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0,
    backgroundDrawable: Int? = null
) : Preference(context, attrs, defStyleAttr, defStyleRes), RoundedPreferenceDelegate {
    private val delegate = RoundedPreferenceImpl()

    @Suppress("WeakerAccess")
    open fun getSummaryString(): String {
        return ""
    }

    final override fun onAttached() {
        super.onAttached()

        summary = getSummaryString()
    }

    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val context = this.context
        val itemView = holder.itemView
        delegate.setRoundedPreferenceStyle(context, itemView)
    }

    final override fun setBackgroundDrawable(backgroundDrawable: Int) {
        delegate.setBackgroundDrawable(backgroundDrawable)
    }

}
