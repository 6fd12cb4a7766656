package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera3.R

/**
 * SwitchPreferenceCompat that applies grey out for its appearance when it is disabled.
 *
 * @param context Application Context
 * @param attrs Attribute Set
 * @param defStyleAttr  Default Style
 * @param defStyleRes Default Style Resource
 */
internal open class DisableAppearanceSwitchPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
        defStyleRes: Int = 0
        , backgroundDrawable: Int? = null
): SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes),
        RoundedPreferenceDelegate {

    private val roundedDelegate = RoundedPreferenceImpl()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        //Reduce opacity if the preference is disabled.
        val alpha = if(isEnabled) {
            1f
        } else {
            // The dimmed alpha comes from a resource so all disabled settings share one value.
            context.resources.getFloat(R.dimen.setting_disable_alpha)
        }

        // Safe calls are used because a layout may not contain every one of these views.
        holder.findViewById(R.id.switchWidget)?.alpha = alpha
        holder.findViewById(android.R.id.title)?.alpha = alpha
        holder.findViewById(android.R.id.summary)?.alpha = alpha
        holder.findViewById(android.R.id.icon)?.alpha = alpha

        // Applied after super so the rounded style is not overwritten by the default binding.
        roundedDelegate.setRoundedPreferenceStyle(context, holder.itemView)
    }

    override fun setBackgroundDrawable(background: Int) {
        roundedDelegate.setBackgroundDrawable(background)
    }
}
