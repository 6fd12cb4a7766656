/*
 * Holds an optional background drawable resource and applies a settings-list look to a preference
 * row view when asked. With a resource set, the row gets that background and side margins; without
 * one, a LinearLayout row gets side padding instead. Title, summary and icon frame styling apply
 * in both cases.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.text.Layout
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.shared.Util
import com.motorola.camera3.R

class RoundedPreferenceImpl : RoundedPreferenceDelegate {
    /**
     * Null until setBackgroundDrawable is called; it decides which branch
     * setRoundedPreferenceStyle takes.
     */
    private var backgroundDrawable: Int? = null
    override fun setBackgroundDrawable(backgroundDrawable: Int) {
        this.backgroundDrawable = backgroundDrawable
    }

    override fun setRoundedPreferenceStyle(context: Context, itemView: View) {
        // Set the rounded background, if necessary
        val backgroundDrawable = this.backgroundDrawable
        if (backgroundDrawable != null) {
            itemView.background = context.getDrawable(backgroundDrawable)

            val margin = itemView.resources.getDimensionPixelSize(R.dimen.settings_category_margin)
            // Requires the row's layout params to be RecyclerView.LayoutParams, as they are for a
            // RecyclerView child; any other type makes the cast throw.
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginStart = margin
                marginEnd = margin
            }
        } else if (itemView is LinearLayout) {
            val padding = itemView.resources.getDimensionPixelSize(R.dimen.settings_secondary_preferences_padding)
            itemView.setPadding(padding, 0, padding, 0)
        }
        itemView.findViewById<TextView?>(android.R.id.title)?.also { title ->
            title.setTextColor(context.getColor(R.color.color_on_background))
            // Turned off so long titles wrap over several lines instead of being cut to one.
            title.setSingleLine(false)
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                title.resources.getDimension(R.dimen.settings_category_title_size))

            // HYPHENATION_FREQUENCY_FULL_FAST exists only from API 33, so older builds fall back
            // to FULL.
            title.hyphenationFrequency = if (Util.isAtLeastBuildVersion(33)) {
                Layout.HYPHENATION_FREQUENCY_FULL_FAST
            } else
                Layout.HYPHENATION_FREQUENCY_FULL
        }

        itemView.findViewById<TextView>(android.R.id.summary)?.also { summary ->
            summary.setTextColor(context.getColor(R.color.settings_preference_summary))
            // Lets a long summary grow to as many as 20 lines before it is cut.
            summary.setMaxLines(20)

            summary.hyphenationFrequency = if (Util.isAtLeastBuildVersion(33)) {
                Layout.HYPHENATION_FREQUENCY_FULL_FAST
            } else
                Layout.HYPHENATION_FREQUENCY_FULL
        }

        itemView.findViewById<LinearLayout?>(R.id.icon_frame)?.also { icon_frame ->
            icon_frame.minimumWidth = itemView.resources.getDimensionPixelSize(R.dimen.settings_category_minimum_width)
        }
    }
}
