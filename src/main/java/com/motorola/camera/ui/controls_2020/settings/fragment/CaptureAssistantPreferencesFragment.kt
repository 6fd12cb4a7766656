/*
 * Shows the capture assistant settings sub-screen from XML under its own header title.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import com.motorola.camera3.R

class CaptureAssistantPreferencesFragment : BaseNestedPreferencesFragment(
    R.xml.settings_list_capture_assistant_preferences,
    R.string.main_setting_capture_assistant
)
