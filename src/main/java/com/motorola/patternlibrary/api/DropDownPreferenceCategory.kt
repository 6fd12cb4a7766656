/*
 * Tracks expansion in a single flag and mirrors it onto the children's visibility. Binding the row
 * installs the toggle, and setExpanded is the only writer of the flag.
 */
package com.motorola.patternlibrary.api

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

/**
 * Preference category whose title row folds its preferences away: a tap on the row hides or shows
 * every preference of the category. It starts expanded.
 */
open class DropDownPreferenceCategory(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    var isExpanded = true
        private set

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.isClickable = true
        // The listener reads isExpanded when the row is tapped, not when it is bound, so each tap
        // toggles from the current state.
        holder.itemView.setOnClickListener { setExpanded(!isExpanded) }
    }

    fun setExpanded(expanded: Boolean) {
        // With no change, returning early leaves the children's visibility untouched.
        if (isExpanded == expanded) {
            return
        }
        isExpanded = expanded
        // Only the children present now are changed. A preference added while the category is
        // collapsed keeps its own visibility until the next toggle.
        for (i in 0 until preferenceCount) {
            getPreference(i).isVisible = expanded
        }
    }
}
