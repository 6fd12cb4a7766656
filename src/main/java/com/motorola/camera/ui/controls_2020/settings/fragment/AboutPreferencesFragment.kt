/*
 * Shows the About settings sub-screen from XML under its own header title.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import com.motorola.camera3.R

class AboutPreferencesFragment : BaseNestedPreferencesFragment(
    R.xml.settings_list_about_preferences,
    R.string.main_setting_category_about
)
