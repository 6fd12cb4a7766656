/*
 * Builds the AI audio settings sub-screen from its XML resource and removes the audio zoom and
 * noise cancellation toggles that do not apply. The first pass looks up each toggle by key and
 * drops it when its setting allows only one value for the camera type, or when the matching
 * device-support helper reports false. The second pass walks the same two models and configures
 * each toggle with its title, summary, icons, camera type and setting. A toggle removed in the
 * first pass is looked up again there and handed on as null.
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

class AIAudioPreferencesFragment : BaseNestedPreferencesFragment(
    R.xml.settings_list_ai_audio_preferences,
    R.string.main_setting_ai_audio
) {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The base call inflates the preference XML, so it must run before any findPreference
        // lookup below, or every lookup would return null.
        super.onCreatePreferences(savedInstanceState, rootKey)
        listOf(
            ToggleListModel.AUDIO_ZOOM,
            ToggleListModel.AUDIO_NOISE_CANCELLATION
        ).forEach { item ->
            val switchPreference = findPreference<SwitchPreferenceCompat>(getString(item.key))
            // A key that the XML does not declare yields null, and that model is skipped without
            // error.
            if (switchPreference != null) {
                // Models without a fixed camera type are judged against whichever camera is
                // current when the screen is created, so the result can differ between front and
                // back.
                val cameraType: CameraType = item.cameraType
                    ?: SettingsManager.getCurrentCameraType()
                val setting = item.setting
                // A toggle is kept only when the setting has several values and the device supports it
                val isAvailable = SettingsHelper.isMultiValuesAllowed(
                    SettingsManager.get(setting),
                    cameraType
                ) && when (setting) {
                    // Because of &&, a setting with a single allowed value is removed without
                    // consulting any helper. A setting that matches no branch falls to else and
                    // passes on the multi-value check alone.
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
                // Removal happens once, at creation. A toggle hidden here does not come back while
                // this fragment instance lives, even if support changes.
                if (!isAvailable) {
                    preferenceScreen.removePreference(switchPreference)
                }
            }
        }
        // The two model lists must stay identical. Otherwise a toggle could be filtered but never
        // configured, or configured without first being filtered.
        listOf(
            ToggleListModel.AUDIO_ZOOM,
            ToggleListModel.AUDIO_NOISE_CANCELLATION
        ).forEach {
            val switchPreference = findPreference<SwitchPreferenceCompat>(getString(it.key))
            // Title and summary resource ids are turned into strings here. A model with no id
            // passes null for that text.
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
