/*
 * Drop-down preference category that remembers the row view from its latest bind so highlight()
 * can run a color animation on it with the white_20 and settings list background colors.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.motorola.camera.ui.controls_2020.settings.preferences.util.HighlightAnimation
import com.motorola.camera3.R
import com.motorola.patternlibrary.api.DropDownPreferenceCategory

open class HighlightDropDownCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dropdownPreferenceStyle,
    defStyleRes: Int = 0
) : DropDownPreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Null until the first bind; highlight() passes it on as is.
     */
    var itemView: View? = null

    fun highlight() {
        HighlightAnimation.highlightAnimation(
            itemView, context.getColor(R.color.white_20),
            context.getColor(R.color.settings_list_background)
        )
    }

    /**
     * Final, so subclasses cannot skip storing the row view.
     */
    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        itemView = holder.itemView
    }
}
