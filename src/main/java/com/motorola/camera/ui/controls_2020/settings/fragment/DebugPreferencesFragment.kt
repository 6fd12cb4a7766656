/*
 * Builds the debug settings screen from its preference XML and title resource, reusing the nested
 * base fragment's view creation.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.motorola.camera3.R

class DebugPreferencesFragment : BaseNestedPreferencesFragment(
        R.xml.settings_list_debug_preferences, R.string.main_setting_debug_ui
) {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val returnView = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after the base call has returned, so the view it returns is built before scrolling
        // is turned off.
        disableScrollInPreference()
        return returnView
    }
}
