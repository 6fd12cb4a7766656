package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera3.R

/**
 * ListPreference that applies grey out for its appearance when it is disabled.
 *
 * Clicking on a disabled preference does nothing by default. Classes extending
 * this may choose to override [onClickWhenDisabled] for custom behaviour.
 *
 * @param context Application Context
 * @param attrs Attributes
 * @param defStyleAttr Default Attributes
 * @param defStyleRes Default List Resources
 */
open class DisableAppearanceListPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.dialogPreferenceStyle,
        defStyleRes: Int = 0
): ListPreference(context, attrs, defStyleAttr, defStyleRes), RoundedPreferenceDelegate {

    /**
     * Rounded styling and background handling are delegated so the list and switch preferences
     * share them.
     */
    private val roundedDelegate = RoundedPreferenceImpl()

    /**
     * In onBindViewHolder, a check is done on this variable to set the appearance
     * of title and summary of the preference as per its value.
     */
    var enableAppearance: Boolean = true

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        (holder.findViewById(android.R.id.title) as TextView).isEnabled = enableAppearance
        (holder.findViewById(android.R.id.summary) as TextView).isEnabled = enableAppearance

        roundedDelegate.setRoundedPreferenceStyle(context, holder.itemView)
    }

    /**
     * When the appearance is disabled the list dialog is not opened; the click goes to
     * onClickWhenDisabled instead.
     */
    override fun onClick() {
        if (enableAppearance) {
            super.onClick()

        } else {
            onClickWhenDisabled()
        }
    }

    /**
     * Override this method for custom behaviour if this dependent preference is clicked while
     * it is disabled.
     */
    open fun onClickWhenDisabled() {
        //Does nothing by default.
    }

    /**
     * The background is stored in the delegate and applied when the rounded style is set at bind
     * time.
     */
    override fun setBackgroundDrawable(background: Int) {
        roundedDelegate.setBackgroundDrawable(background)
    }
}
