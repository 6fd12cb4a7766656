/*
 * Wraps one pro-mode setting for display in the pro bar. At construction it looks up the setting,
 * picks an icon and resolves three accessibility strings from the setting's content description
 * resource. The value getter and isDefaultValue read the setting's current state on every call,
 * and for white balance and manual focus they also read a companion setting. The two talkback
 * arrays are indexed by the companion object's constants, so their entries must stay in that
 * order.
 */
package com.motorola.camera.ui.controls_2020.probar

import android.hardware.camera2.CameraCharacteristics
import android.util.Rational

import com.motorola.camera.CameraApp
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

import java.text.NumberFormat

import kotlin.math.roundToInt

class ProBarItem(val key: SettingsManager.Key<*>) {
    val setting: Setting<*> = SettingsManager.get(key)

    /**
     * Captured once at construction, unlike value and isDefaultValue, which read setting.mValue on
     * each call.
     */
    val mValue: Any = setting.mValue

    /**
     * Any key other than the five listed falls back to the white balance icon.
     */
    val icon: Int =
            if (SettingsManager.MANUAL_FOCUS == key) {
                R.drawable.pro_bar_focus
            } else if (SettingsManager.WHITE_BALANCE == key) {
                R.drawable.pro_bar_white_balance
            } else if (SettingsManager.EXPOSURE_TIME == key) {
                R.drawable.pro_bar_shutter_speed
            } else if (SettingsManager.ISO == key) {
                R.drawable.pro_bar_iso
            } else if (SettingsManager.AE_COMPENSATION == key) {
                R.drawable.pro_bar_exposure
            } else {
                R.drawable.pro_bar_white_balance
            }

    /**
     * A resource id of zero or less means no description, which gives an empty string.
     */
    val descriptionWhenClosed =
        if (setting.mContentDescriptionRes > 0) {
            CameraApp.getInstance().resources.getString(setting.mContentDescriptionRes)
        } else {
            ""
        }

    /**
     * The setting's own description resource selects a position in the close-settings array; for
     * example, the shutter speed resource gives index 2. Any other resource gives an empty string.
     */
    val descriptionWhenOpened =
        with(setting.mContentDescriptionRes) {
            CameraApp.getInstance().resources.getStringArray(
                R.array.talkback_pro_mode_close_settings
            ).let {
                when (this) {
                    R.string.talkback_pro_mode_white_balance -> it[WHITE_BALANCE_INDEX]
                    R.string.talkback_pro_mode_auto_focus -> it[AUTO_FOCUS_INDEX]
                    R.string.talkback_pro_mode_shutter_speed -> it[SHUTTER_SPEED_INDEX]
                    R.string.talkback_pro_mode_iso -> it[ISO_INDEX]
                    R.string.talkback_pro_mode_exposure -> it[EXPOSURE_COMPENSATION_INDEX]
                    else -> ""
                }
            }
        }

    /**
     * Same mapping as descriptionWhenOpened, but against the selectors array.
     */
    val selectorDescription =
        with(setting.mContentDescriptionRes) {
            CameraApp.getInstance().resources.getStringArray(
                R.array.talkback_pro_mode_selectors
            ).let {
                when (this) {
                    R.string.talkback_pro_mode_white_balance -> it[WHITE_BALANCE_INDEX]
                    R.string.talkback_pro_mode_auto_focus -> it[AUTO_FOCUS_INDEX]
                    R.string.talkback_pro_mode_shutter_speed -> it[SHUTTER_SPEED_INDEX]
                    R.string.talkback_pro_mode_iso -> it[ISO_INDEX]
                    R.string.talkback_pro_mode_exposure -> it[EXPOSURE_COMPENSATION_INDEX]
                    else -> ""
                }
            }
        }

    val value: String?
        get() {
            // At its default, white balance shows the auto label. Otherwise it shows the Kelvin
            // setting's integer, formatted with the locale's grouping, for example 5000 as "5,000"
            // in a US locale.
            if (SettingsManager.WHITE_BALANCE == key) {
                return if (setting.mDefaultValue == setting.mValue) {
                    CameraApp.getInstance().resources.getString(
                        R.string.pro_side_bar_auto
                    )
                } else {
                    String.format(
                        CameraApp.getInstance().getString(R.string.kelvin_value),
                        NumberFormat.getNumberInstance().format(
                            (SettingsManager.get(
                                SettingsManager.WHITE_BALANCE_KELVIN
                            ).mValue as Int).toDouble()
                        )
                    )
                }
            } else if (SettingsManager.MANUAL_FOCUS == key) {
                // The default focus mode is checked first, so it shows the auto flag even if the
                // default were 1. Mode 1 shows the manual flag, and any other mode shows an empty
                // string.
                val focusModeSetting = SettingsManager.get(SettingsManager.FOCUS_MODE)
                return when (focusModeSetting.mValue as Int) {
                    focusModeSetting.mDefaultValue as Int -> {
                        CameraApp.getInstance().resources.getString(
                            R.string.pro_mode_mf_auto_flag
                        )
                    }
                    1 -> {
                        CameraApp.getInstance().resources.getString(
                            R.string.pro_mode_mf_m_flag
                        )
                    }
                    else -> {
                        ""
                    }
                }
            } else if (SettingsManager.AE_COMPENSATION == key) {
                val cameraAECompensationStep =
                    SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP
                    ) as Rational
                // The stored value is a count of compensation steps. For example, a step of 1/3
                // with a count of 2 gives 0.6667. Rounding to two decimals makes that 0.67, and a
                // count of 3 gives 1.0, shown as "1.0" because at least one fraction digit is
                // kept.
                val value = cameraAECompensationStep.toFloat() * (setting.mValue as Int).toFloat()
                val formattedAECompensationValue =
                    (value * 100.0).roundToInt().toDouble() / 100

                return NumberFormat.getInstance().apply {
                    minimumFractionDigits = 1
                }.format(formattedAECompensationValue)
            } else if (SettingsManager.ISO == key &&
                setting.mDefaultValue == setting.mValue
            ) {
                // At their defaults, ISO and exposure time take their text from
                // ProModeBarComponent instead of the value list.
                return ProModeBarComponent.getAutoISO(100)
            } else if (SettingsManager.EXPOSURE_TIME == key &&
                setting.mDefaultValue == setting.mValue
            ) {
                return ProModeBarComponent.getAutoExposureTime(30)
            }

            // The current value's position among the values allowed for the current camera type
            // selects its label resource. A value that is not in the list gives null.
            val allowedSupportedValues =
                setting.getAllowedSupportedValues(
                    SettingsManager.getCurrentCameraType()
                )

            return setting.getStringsForValues(
                setting.getAllowedSupportedValues(
                    SettingsManager.getCurrentCameraType()
                )
            ).let { strings ->
                allowedSupportedValues.indexOf(setting.mValue).let { index ->
                    if (index > -1) {
                        CameraApp.getInstance().resources.getString(
                            strings[index]
                        ).let { result ->
                            if (result.contains('/')) {
                                String.format(
                                    CameraApp.getInstance().getString(
                                        R.string.pro_mode_exposure_time_value
                                    ),
                                    1,
                                    result.substring(
                                        result.indexOf('/') + 1,
                                        result.length
                                    ).toInt()
                                )
                            } else {
                                String.format("%d", result.toInt())
                            }
                        }
                    } else {
                        null
                    }
                }
            }
        }

    fun isDefaultValue() =
        when (key) {
            // Manual focus counts as default unless focus mode is 1, and a null mode also counts
            // as default. Every other key compares the current value with its default.
            SettingsManager.MANUAL_FOCUS -> {
                when (
                    SettingsManager.get(
                        SettingsManager.FOCUS_MODE
                    ).mValue as Int?
                ) {
                    1 -> false
                    else -> true
                }
            }
            else -> setting.mDefaultValue == setting.mValue
        }

    companion object {
        /** Pro bar item indices. */
        const val WHITE_BALANCE_INDEX = 1
        /**
         * Positions in both talkback string arrays, used by descriptionWhenOpened and
         * selectorDescription.
         */
        const val AUTO_FOCUS_INDEX = 0
        const val SHUTTER_SPEED_INDEX = 2
        const val ISO_INDEX = 3
        const val EXPOSURE_COMPENSATION_INDEX = 4
    }
}
