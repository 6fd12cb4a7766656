/*
 * Configures the video DV preference screen so that each control's enabled state follows the
 * stored settings. onCreatePreferences binds the start-delay list, then applies
 * configStateBySetting, which enables auto-record only while DV is on and start delay only while
 * both DV and auto-record are on. Listeners on the DV and auto-record preferences keep these
 * dependencies in step as the user changes them.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

/**
 * The preference XML and title resource are passed to the base class, which builds the screen from
 * them.
 */
class VideoDvSettingFragment() :
    BaseNestedPreferencesFragment(
        R.xml.settings_list_video_dv_preferences,
        R.string.main_setting_video_dv
    ) {

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        super.onCreatePreferences(bundle, rootKey)

        val app: CameraApp = CameraApp.getInstance()
        val startDelayKey: String =
            app.getString(R.string.settings_list_video_dv_start_delay_key)
        val startDelayPreference: ListPreference? =
            findPreference(startDelayKey)
        // Passes the start-delay preference, which may be null if its key is missing, to the base
        // helper together with the VIDEO_DV_START_DELAY setting.
        configIntListComponent(startDelayPreference, null, SettingsManager.VIDEO_DV_START_DELAY)

        // Runs after the screen is built, so the initial checked and enabled states match the
        // stored settings.
        configStateBySetting(app)

        val videoDevKey: String = app.getString(R.string.settings_list_videos_video_dv_key)
        val videoDevPreference: Preference? = findPreference(videoDevKey)
        if (videoDevPreference != null) {
            // Any DV change re-derives every dependent state from SettingsManager; returning true
            // lets the change be accepted.
            videoDevPreference.onPreferenceChangeListener = object :
                Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    configStateBySetting(CameraApp.getInstance())
                    return true
                }
            }
        }
        val autoRecordKey: String =
            app.getString(R.string.settings_list_video_dv_auto_record_key)
        val autoRecordPreference: Preference? =
            findPreference(autoRecordKey)
        if (autoRecordPreference != null) {
            autoRecordPreference.onPreferenceChangeListener = object :
                Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // Start delay follows the new auto-record value alone, without the DV setting,
                    // because configStateBySetting enables the auto-record switch only while DV is
                    // on.
                    val recordState = newValue as Boolean
                    val startDelayKey: String =
                        CameraApp.getInstance()
                            .getString(R.string.settings_list_video_dv_start_delay_key)
                    val startDelayPreference = findPreference<Preference>(startDelayKey)
                    if (startDelayPreference != null) {
                        startDelayPreference.setEnabled(recordState)
                    }
                    return true
                }
            }
        }
    }

    /**
     * Reads both settings and updates the matching controls. The auto-record switch shows the
     * stored value and is enabled only while DV is on, and start delay requires both settings. For
     * example, DV on with auto-record off enables auto-record but disables start delay, while DV
     * off disables both whatever auto-record holds.
     */
    fun configStateBySetting(app: CameraApp) {
        val isAutoRecord = SettingsManager.get(SettingsManager.VIDEO_DV_AUTO_RECORD).value
        val autoRecordPreference: SwitchPreferenceCompat? =
            findPreference(app.getString(R.string.settings_list_video_dv_auto_record_key))

        if (autoRecordPreference != null) {
            autoRecordPreference.setChecked(isAutoRecord)
        }

        val isDvEnabled = SettingsManager.get(SettingsManager.VIDEO_DV).value
        val autoRecordKey: String = CameraApp.getInstance().getString(R.string.settings_list_video_dv_auto_record_key)
        val autoRecordTogglePreference: Preference? = findPreference(autoRecordKey)
        if (autoRecordTogglePreference != null) {
            autoRecordTogglePreference.isEnabled = isDvEnabled
        }
        // Combines both settings, so start delay is enabled only when DV and auto-record are both
        // on.
        val isEnabled: Boolean = (isDvEnabled && isAutoRecord)
        val startDelayKey: String = CameraApp.getInstance().getString(R.string.settings_list_video_dv_start_delay_key)
        val startDelayPreference: Preference? = findPreference(startDelayKey)
        if (startDelayPreference != null) {
            startDelayPreference.setEnabled(isEnabled)
        }
    }
}
