/*
 * Applies the same rounded styling as the plain-preference variant to a switch preference: the
 * base bind sets title, summary and switch, then the delegate restyles the row.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera3.R

open class RoundedSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0,
    backgroundDrawable: Int? = null
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes), RoundedPreferenceDelegate {
    private val delegate = RoundedPreferenceImpl()

    /**
     * Final, so subclasses cannot bind without the delegate styling; they change the look through
     * setBackgroundDrawable instead.
     */
    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val context = this.context
        val itemView = holder.itemView
        delegate.setRoundedPreferenceStyle(context, itemView)
    }

    @Suppress("WeakerAccess")
    final override fun setBackgroundDrawable(backgroundDrawable: Int) {
        // The resource is stored for later binds only; a row already on screen keeps its look
        // until it is rebound.
        delegate.setBackgroundDrawable(backgroundDrawable)
    }

}
