/*
 * Builds the capture methods settings sub-screen and trims its four toggles: gesture capture,
 * smile capture, tap anywhere and smart composition. Each toggle found in the inflated XML is
 * checked in two stages: its setting must allow more than one value for the relevant camera, and
 * then a device-support helper chosen by setting must agree. A toggle that fails either stage is
 * removed from the preference screen. A second loop over the same four models then configures
 * every toggle with its text, icons, camera type and setting, receiving null for any toggle
 * removed earlier.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.os.Bundle
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.model.ToggleListModel
import com.motorola.camera.utility.ailens.AiLensAccessorHelper
import com.motorola.camera.utility.lens.LensApiHelper
import com.motorola.camera3.R

class CaptureMethodsPreferencesFragment : BaseNestedPreferencesFragment(
    R.xml.settings_list_capture_methods_preferences,
    R.string.main_setting_capture_methods
) {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflation happens in the base call. Calling it later would leave the screen empty when
        // the toggles are looked up.
        super.onCreatePreferences(savedInstanceState, rootKey)
        listOf(
            ToggleListModel.AUTO_GESTURE_CAPTURE,
            ToggleListModel.AUTO_SMILE_CAPTURE,
            ToggleListModel.TAP_ANYWHERE,
            ToggleListModel.SMART_COMPOSITION
        ).forEach { item ->
            val switchPreference = findPreference<SwitchPreferenceCompat>(getString(item.key))
            // A missing key skips that model, so the XML and the model list can differ without a
            // crash.
            if (switchPreference != null) {
                // A model that pins its camera type is checked against that type. Otherwise the
                // camera active at creation is used, so the same toggle may show or hide depending
                // on which camera was open.
                val cameraType: CameraType = item.cameraType
                    ?: SettingsManager.getCurrentCameraType()
                val setting = item.setting
                // A toggle is kept only when the setting has several values and the device supports it
                val isAvailable = SettingsHelper.isMultiValuesAllowed(
                    SettingsManager.get(setting),
                    cameraType
                ) && when (setting) {
                    // The when is evaluated only if the multi-value check passed. For example, a
                    // setting limited to one value on this camera is removed even if its helper
                    // would report support. Unlisted settings, such as one for tap anywhere if it
                    // has no branch, count as supported.
                    SettingsManager.AUTO_SMILE_CAPTURE -> SettingsHelper.isAutoSmileCaptureSupported()
                    SettingsManager.GESTURE_CAPTURE -> SettingsHelper.isAutoGestureCaptureSupported()
                    SettingsManager.SMART_COMPOSITION -> SettingsHelper.isSmartCompositionSupported()
                    SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE ->
                        SettingsHelper.isAiLowLightSelfieSupported(CameraType.FRONT_MAIN)
                    SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE ->
                        SettingsHelper.isAiImageStabilizationSupported(CameraType.BACK_MAIN)
                    SettingsManager.AUDIO_ZOOM_ENABLED -> SettingsHelper.isAudioZoomSupported()
                    SettingsManager.AUDIO_NOISE_CANCELLATION_ENABLED ->
                        SettingsHelper.isSmartNoiseCancellationSupported()
                    SettingsManager.AUTO_FPS -> SettingsHelper.isVideoAutoFpsSupport(CameraType.BACK_MAIN)
                    SettingsManager.AUTO_FOCUS_TRACKING -> SettingsHelper.isAutoFocusTrackingSupported()
                    SettingsManager.PRO_LEVELER -> SettingsHelper.isLevelerSupported()
                    SettingsManager.GOOGLE_LENS -> LensApiHelper.instance.isGoogleLensAvailable
                    SettingsManager.AI_LENS_MODE -> AiLensAccessorHelper.isAiLensAvailable()
                    SettingsManager.AUTO_MACRO ->
                        SettingsHelper.isUwSATFallbackSupported() && SettingsHelper.isAMSSupportedLaunchType()
                    SettingsManager.DUAL_SCREEN_PREVIEW_MODE ->
                        SettingsHelper.isDualScreenSupported(false) && !SettingsHelper.isDualScreenPreviewOff()
                    SettingsManager.DUAL_SCREEN_ANIMATION -> SettingsHelper.isDualScreenSupported(false)
                    SettingsManager.DUAL_SCREEN_REVIEW ->
                        SettingsHelper.isDualScreenSupported(false) && !SettingsHelper.isDualScreenPreviewOff()
                    else -> true
                }
                // The decision is made once per fragment creation. Changes in support are picked
                // up only when the screen is rebuilt.
                if (!isAvailable) {
                    preferenceScreen.removePreference(switchPreference)
                }
            }
        }
        // This list must mirror the first one. A model added to only one list would either skip
        // filtering or stay unconfigured.
        listOf(
            ToggleListModel.AUTO_GESTURE_CAPTURE,
            ToggleListModel.AUTO_SMILE_CAPTURE,
            ToggleListModel.TAP_ANYWHERE,
            ToggleListModel.SMART_COMPOSITION
        )
            .forEach {
                val switchPreference = findPreference<SwitchPreferenceCompat>(getString(it.key))
                // Resource ids for title and summary are resolved to strings first. A model
                // without one passes null in that position.
                configSwitchPreferenceCompat(
                    switchPreference,
                    it.title?.let { title -> getString(title) },
                    it.summary?.let { summary -> getString(summary) },
                    it.iconCheckedId,
                    it.iconUncheckedId,
                    it.cameraType,
                    it.setting
                )
            }
    }
}
