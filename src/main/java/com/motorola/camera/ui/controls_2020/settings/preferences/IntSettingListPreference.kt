/*
 * Binds a list preference to an integer setting that IntListModel finds by the preference key.
 * Setting a value writes it to SettingsManager, then derives the summary and icon from that
 * setting's allowed values for the selected or current camera type. A click while disabled shows a
 * toast only for the storage setting when the app instance is secure.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.core.content.ContextCompat

import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.model.IntListModel
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.DisableAppearanceListPreference
import com.motorola.camera3.R

open class IntSettingListPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : DisableAppearanceListPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onClickWhenDisabled() {
        IntListModel.getSingleSelected(key)?.apply {
            if (setting == SettingsManager.STORAGE && CameraApp.sInstance.mSecure) {
                Notifier.send(Notifier.TYPE.SHOW_TOAST, R.string.dialog_switch_storage_disabled)
            }
        }
    }

    override fun setValue(string: String) {
        super.setValue(string)

        entries?.let {
            if (it.isNotEmpty()) {
                val selectedCamera = IntListModel.getSingleSelected(key)
                // Returns early when no model entry or setting exists for the key, so only the
                // base list value is set; a null sm also skips the summary and icon.
                val setting = selectedCamera?.setting as? SettingsManager.Key<Any> ?: return@let
                val sm = SettingsManager.get(setting)
                // value is the string just stored by super.setValue; toInt throws
                // NumberFormatException for a non-numeric entry.
                SettingsManager.set(setting, value.toInt())

                val cameraType = selectedCamera?.run { this.getCameraType?.invoke() }
                    ?: SettingsManager.getCurrentCameraType()

                sm?.run {
                    // Summary
                    val strings = this.getSummaryStringsForValues(getAllowedSupportedValues(cameraType))
                    val values = getAllowedSupportedValues(cameraType)
                    // The summary index is the value's position in the allowed list, not the value
                    // itself. For example, allowed values [0, 2, 5] with value 5 give index 2, so
                    // strings[2] is shown.
                    val index = values.indexOf(this@IntSettingListPreference.value.toInt())

                    if (index < 0) {
                        val debugInfo = "Failed to set setting summary, invalid index: $index - " +
                            "cameraType: $cameraType - strings: $strings - values: $values"
                        Log.w(TAG, debugInfo)
                        // When the value is not allowed for this camera type, the list's own entry
                        // label is used instead; if the value is also missing from entryValues,
                        // the previous summary stays.
                        val entryIndex = entryValues.indexOf(value)
                        if (entryIndex >= 0) {
                            summary = entries[entryIndex]
                        }

                    } else {
                        summary = strings[index]
                    }
                }

                sm?.run {
                    // Icon
                    val androidIcons = getAllowedAndroidIcons()
                    // Unlike the summary, icons are indexed by the raw value; getOrNull yields
                    // null when out of range, and non-positive ids are skipped.
                    val icon = androidIcons.getOrNull(this@IntSettingListPreference.value.toInt())
                    icon?.let {
                        if (icon > 0) {
                            this@IntSettingListPreference.icon = ContextCompat.getDrawable(context, icon)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = IntSettingListPreference::class.simpleName
    }
}
