/*
 * Provides the settings screen for choosing between single gesture capture and photo booth. Two
 * radio preferences behave as a pair: picking one clears the other and writes
 * GESTURE_CAPTURE_PHOTO_BOOTH as false or true. Their enabled state follows the gesture capture
 * setting when the screen loads, and the gesture switch's changes after that. The wiring runs in a
 * coroutine launched from onCreatePreferences, and only if the gesture switch preference is found.
 * The header title and back callback are set up in onResume and the callback is removed in
 * onPause.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle

import androidx.preference.SwitchPreferenceCompat

import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera3.R

import kotlinx.coroutines.launch

class PhotoBoothPreferencesFragment : BasePreferencesFragment(R.xml.settings_list_photo_booth_preferences), OnBackInvokedCallbackImpl {

    /**
     * Both radios are assigned inside the coroutine, so they stay null until it runs or if their
     * keys are absent.
     */
    var singleRadio: RadioButtonPreference? = null
    var boothRadio: RadioButtonPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        coroutineScope.launch {
            // If the gesture switch is absent, none of the wiring below happens and the radios
            // keep their layout state.
            findPreference<SwitchPreferenceCompat>(CameraApp.sInstance.getString(R.string.settings_list_ai_gesture_capture_key))?.let { gesturePreference ->
                singleRadio = findPreference<RadioButtonPreference>(CameraApp.sInstance.getString(R.string.settings_list_photo_booth_single_radio_key))
                boothRadio = findPreference<RadioButtonPreference>(CameraApp.sInstance.getString(R.string.settings_list_photo_booth_multi_radio_key))

                singleRadio?.listener = object : RadioButtonPreference.OnRadioButtonClickedListener {
                    override fun onRadioButtonClicked(pref: RadioButtonPreference) {
                        // A click checks the pressed radio, so here pref.isChecked is true. The
                        // other radio is unchecked and the setting is written.
                        boothRadio?.isChecked = !pref.isChecked
                        if (pref.isChecked) {
                            SettingsManager.set(SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH, false)
                        }
                    }
                }

                boothRadio?.listener = object : RadioButtonPreference.OnRadioButtonClickedListener {
                    override fun onRadioButtonClicked(pref: RadioButtonPreference) {
                        singleRadio?.isChecked = !pref.isChecked
                        if (pref.isChecked) {
                            SettingsManager.set(SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH, true)
                        }
                    }
                }

                // The radios can be used only while gesture capture is on.
                val enabled = SettingsManager.get(SettingsManager.GESTURE_CAPTURE).mValue
                singleRadio?.isEnabled = enabled
                boothRadio?.isEnabled = enabled

                // Both radios are cleared first, so a stored value that is neither false nor true
                // leaves neither selected.
                singleRadio?.isChecked = false
                boothRadio?.isChecked = false

                val value = SettingsManager.get(SettingsManager.GESTURE_CAPTURE_PHOTO_BOOTH).mValue
                if (value == false) {
                    singleRadio?.isChecked = true
                } else if (value == true) {
                    boothRadio?.isChecked = true
                }

                // Returning true lets the switch accept the change. The radios follow the new
                // value at once, without rereading the stored setting.
                gesturePreference.setOnPreferenceChangeListener { _, newValue ->
                    singleRadio?.isEnabled = newValue as Boolean
                    boothRadio?.isEnabled = newValue as Boolean
                    true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as SettingsActivity).setHeaderTitle(R.string.main_setting_auto_capture_gesture)
        OnBackInvokedCallbackHelper.getInstance()
            .registerCallback(activity as SettingsActivity, this)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback here pairs it with the registration in onResume, so it is active
        // only while this fragment is resumed.
        OnBackInvokedCallbackHelper.getInstance()
            .unRegisterCallback(activity as SettingsActivity, this)
    }

    override fun onBackInvoked() {
        // Back gestures are routed through the activity's dispatcher, so they get the same
        // handling as a back press.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
