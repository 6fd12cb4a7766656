/*
 * Styles a switch preference row as a padded card: after the base class binds the switch and
 * texts, each bind gives the row its own background, margins, padding and summary text style.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera3.R

class QuickCaptureTogglePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base bind runs first so the summary text and switch state are set, and the code
        // below only changes styling.
        super.onBindViewHolder(holder)
        val itemView = holder.itemView

        itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.settings_quick_capture_bg)

        val margin =
            itemView.resources.getDimensionPixelSize(R.dimen.settings_quick_capture_toggle_margin)
        val paddingVertical =
            itemView.resources.getDimensionPixelSize(R.dimen.settings_quick_capture_toggle_padding_vertical)
        val paddingHorizontal =
            itemView.resources.getDimensionPixelSize(R.dimen.settings_quick_capture_toggle_padding_horizontal)
        // Requires the row to be a RecyclerView child; the top margin is left as it was, so only
        // start, end and bottom are set.
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        params.marginStart = margin
        params.marginEnd = margin
        params.bottomMargin = margin
        // Assigning the params back makes the view request a new layout with the new margins.
        itemView.layoutParams = params
        itemView.setPadding(
            paddingHorizontal,
            paddingVertical,
            paddingHorizontal,
            paddingVertical
        )

        itemView.findViewById<TextView>(android.R.id.summary)?.also { view ->
            view.setTextColor(itemView.context.getColor(R.color.black))
            // getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            view.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                itemView.resources.getDimension(R.dimen.settings_quick_capture_toggle_text_size)
            )
        }
    }
}
