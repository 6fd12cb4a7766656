/*
 * Shows a preference row that is switched off as soon as it joins a hierarchy, and whose bound
 * view only fills in the summary text.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.generic

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera3.R

class InfoIconTextPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.preferenceStyle,
        defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onAttached() {
        super.onAttached()

        // Disabling here, after the constructor has read any XML attributes, applies on every
        // attach, so the row cannot be clicked or changed.
        isEnabled = false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val summaryView = holder.findViewById(R.id.summary) as TextView?
        if (summaryView != null) {
            val s = summary
            // The summary view is hidden for null or empty text, so the row does not keep a blank
            // line.
            if (!TextUtils.isEmpty(s)) {
                summaryView.text = s
                summaryView.visibility = View.VISIBLE
            } else {
                summaryView.visibility = View.GONE
            }
        }
    }

}
