/*
 * Configures a switch preference bound to an integer setting. It decides whether the switch can be
 * used from three things: the setting's lock flag, whether it has more than one allowed value for
 * the camera type, and a per-key feature check. It then applies the checked state, enabled state,
 * default value and summary. When both icon resources are given, it also sets an icon tinted by
 * enabled state through the Drawable extension below, plus a click listener that swaps the icon to
 * match the new checked state.
 */
package com.motorola.camera.ui.controls_2020.settings.controller

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.utility.lens.LensApiHelper
import com.motorola.camera3.R

object SettingsController {
    fun configIntSwitchComponent(
        pref: SwitchPreferenceCompat?,
        initKey: String?, initOnIconRes: Int?, initOffIconRes: Int?,
        cameraType: CameraType?, key: SettingsManager.Key<Int>,
    ) {
        if (pref == null) {
            return
        }
        // A null cameraType falls back to the camera type currently in use.
        val type = cameraType ?: SettingsManager.getCurrentCameraType()
        val setting = SettingsManager.get(key)
        // Support means more than one allowed value to toggle between. For example, an allowed
        // list of just [0] for this type gives supported = false and a disabled switch.
        val supported: Boolean = setting.getAllowedSupportedValues(type)
            .size > 1
        // Locked or unsupported settings start disabled. Each per-key check below ANDs into this
        // flag, so it can only turn the switch off, never back on.
        var enabled = !setting.mLocked && supported
        if (supported) {
            // The feature support queries are evaluated here; an unsupported feature disables the switch.
            if (key == SettingsManager.AUTO_SMILE_CAPTURE) {
                enabled = enabled && SettingsHelper.isAutoSmileCaptureSupported()
            } else if (key == SettingsManager.GESTURE_CAPTURE) {
                enabled = enabled && SettingsHelper.isAutoGestureCaptureSupported()
            } else if (key == SettingsManager.SMART_COMPOSITION) {
                enabled = enabled && SettingsHelper.isSmartCompositionSupported()
            } else if (key == SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE) {
                // This check is made against CameraType.FRONT_MAIN, not the resolved type.
                enabled = enabled && SettingsHelper.isAiLowLightSelfieSupported(CameraType.FRONT_MAIN)
            } else if (key == SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE) {
                // This check is made against CameraType.BACK_MAIN, not the resolved type.
                enabled = enabled && SettingsHelper.isAiImageStabilizationSupported(CameraType.BACK_MAIN)
            } else if (key == SettingsManager.AUDIO_ZOOM_ENABLED) {
                enabled = enabled && SettingsHelper.isAudioZoomSupported()
            } else if (key == SettingsManager.AUTO_FOCUS_TRACKING) {
                enabled = enabled && SettingsHelper.isAutoFocusTrackingSupported()
            } else if (key == SettingsManager.VIDEO_HDR10) {
                enabled = enabled && SettingsHelper.isVideoHDR10OrHDR10PlusSupported()
            } else if (key == SettingsManager.PRO_LEVELER) {
                enabled = enabled && SettingsHelper.isLevelerSupported()
            } else if (key == SettingsManager.GOOGLE_LENS) {
                enabled = enabled && LensApiHelper.instance.isGoogleLensAvailable
            } else if (key == SettingsManager.AUTO_MACRO) {
                enabled = enabled && SettingsHelper.isSATFallbackSupported()
            } else if (key == SettingsManager.PHOTOS_APP_STABILIZATION) {
                // The Photos stabilization check applies only in timelapse mode. Outside it, this
                // key keeps the lock-and-support result.
                if (SettingsHelper.isTimelapseMode()) {
                    enabled = enabled && LaunchGalleryTask.isPhotosStabilizationSupported(false)
                }
            } else if (key == SettingsManager.DUAL_SCREEN_PREVIEW_MODE
                || key == SettingsManager.DUAL_SCREEN_ANIMATION
                || key == SettingsManager.DUAL_SCREEN_REVIEW
            ) {
                enabled = enabled && SettingsHelper.isDualScreenSupported(false)
            }
        }
        val currentSetting = SettingsManager.get(key)
        // The switch shows as on only when the stored value equals 1, so 0 or 2 both show as off.
        val checked = (currentSetting?.mValue as Int) == 1
        pref.isChecked = checked
        pref.setEnabled(enabled)
        pref.setDefaultValue(currentSetting.mDefaultValue)
        // The initKey string itself becomes the summary text. Null leaves the existing summary in
        // place.
        if (initKey != null) {
            pref.summary = initKey
        }
        // With either resource missing, the icon is left as it was and no click listener is
        // installed.
        if (initOnIconRes != null && initOffIconRes != null) {
            val icon: Drawable?
            if (pref.isChecked) icon = ContextCompat.getDrawable(
                pref.context,
                initOnIconRes
            ) else icon = ContextCompat.getDrawable(pref.context, initOffIconRes)
            // The tint reflects the enabled flag computed above, using white when enabled and the
            // disabled color otherwise.
            icon?.setTint(pref.context, pref.isEnabled())
            pref.icon = icon
            // The switch has already toggled by the time this listener runs, so isChecked here is
            // the new state.
            pref.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                if (pref.isChecked) pref.icon = ContextCompat.getDrawable(
                    pref.context,
                    initOnIconRes
                ) else pref.icon = ContextCompat.getDrawable(pref.context, initOffIconRes)
                // Returning true marks the click as handled.
                true
            })
        }
    }

    /**
     * This is a member extension of the object, so callers need SettingsController as a receiver
     * in scope. It resolves the color resource against the given context.
     */
    fun Drawable.setTint(context: Context, enabled: Boolean) {
        val resId: Int =
            if (enabled) R.color.white
            else R.color.settings_disabled

        // This resolves to Drawable's own setTint(Int), not this extension, because the parameter
        // lists differ.
        this.setTint(ContextCompat.getColor(context, resId))
    }
}
