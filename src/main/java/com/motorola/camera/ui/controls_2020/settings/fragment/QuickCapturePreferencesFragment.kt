/*
 * Sets up the quick-capture settings screen after the base fragment builds its preferences, doing
 * the wiring inside a coroutine launched on coroutineScope. Toggling the enable switch passes the
 * new state to CliUtil before the change is kept or dropped. The quick-view display category is
 * hidden when CLI mirroring is not supported.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat

import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera3.R

import kotlinx.coroutines.launch

class QuickCapturePreferencesFragment : BaseNestedPreferencesFragment(
        R.xml.settings_list_quick_capture_preferences, R.string.main_setting_quick_launch
) {

    @SuppressLint("RestrictedApi")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        coroutineScope.launch {
            val enableKey = CameraApp.sInstance.getString(R.string.settings_list_quick_capture_enable_key)
            // Returns the new switch value as the listener result; in androidx.preference, a true
            // result lets the change persist and a false result does not.
            findPreference<SwitchPreferenceCompat>(enableKey)?.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, status ->
                        status?.let {
                            CliUtil.handleEnableCliFlow(status as Boolean)
                        }
                        status as Boolean
                    }
            // The category is only hidden here, never shown, so any visibility it has in the XML
            // stays in place when mirroring is supported.
            if (!SettingsHelper.isCliMirrorSupported()) {
                val categoryKey = CameraApp.sInstance.getString(R.string.settings_list_quick_view_display_category_key)
                findPreference<PreferenceCategory>(categoryKey)?.isVisible = false
            }
        }
    }
}
