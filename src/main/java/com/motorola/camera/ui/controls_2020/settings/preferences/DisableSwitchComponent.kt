/*
 * Switch preference that keeps its normal binding but sets the switch widget's alpha from the
 * enabled state on every bind.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera3.R

/**
 * SwitchPreference component that dims its switch widget while disabled
 */
open class DisableSwitchComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Final, so subclasses cannot drop the alpha step.
     */
    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val widgetFrame = holder.findViewById(R.id.switchWidget)
        // Fully opaque when enabled, 0.7 alpha when disabled; the null check skips layouts that
        // lack a switchWidget view.
        widgetFrame?.alpha = if (isEnabled) 1.0f else 0.7f
    }
}
