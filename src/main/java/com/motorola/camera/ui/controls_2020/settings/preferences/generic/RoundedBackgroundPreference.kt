/*
 * Gives a plain preference row the shared rounded style by passing its bound view to a
 * RoundedPreferenceImpl, which holds the optional background resource.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera3.R

/**
 * Rounded background style.
 */
open class RoundedBackgroundPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0,
    backgroundDrawable: Int? = null
) : Preference(context, attrs, defStyleAttr, defStyleRes), RoundedPreferenceDelegate {
    private val delegate = RoundedPreferenceImpl()

    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val context = this.context
        val itemView = holder.itemView
        // Styling runs after the base bind so it overrides what the layout and base class set.
        delegate.setRoundedPreferenceStyle(context, itemView)
    }

    final override fun setBackgroundDrawable(backgroundDrawable: Int) {
        // The resource is only stored here and takes effect on the next bind of the row.
        delegate.setBackgroundDrawable(backgroundDrawable)
    }
}
