/*
 * Bridges SettingsManager settings to AndroidX preference widgets. Both public functions look up
 * the Setting for a key. Each uses shownValue to choose between the live value and a per-camera
 * stored value, then writes the result into the widget. They only set widget state; nothing here
 * writes back to SettingsManager.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager

/**
 * The value a preference shows for setting: the live value, or the one stored for cameraType
 * when the list model names a camera (the default when nothing is stored).
 */
private fun shownValue(setting: Setting<Any?>, cameraType: CameraType?): Any? {
    return if (cameraType == null) {
        setting.mValue
    } else {
        // Reads through the setting's persist behaviour for that camera, with mDefaultValue as the
        // fallback.
        setting.mPersistBehavior.load(cameraType, setting, setting.mDefaultValue)
    }
}

/**
 * Fills a switch from its list model and its Boolean setting: title and summary when given, the
 * checked state from the setting, and the checked/unchecked icon. Toggles are stored by the
 * preference itself and read back by SettingsManagerBridge. A null preference (removed from the
 * screen) is skipped.
 */
fun configSwitchPreferenceCompat(
    preference: SwitchPreferenceCompat?,
    title: String?,
    summary: String?,
    iconCheckedId: Int?,
    iconUncheckedId: Int?,
    cameraType: CameraType?,
    setting: SettingsManager.Key<*>
) {
    preference ?: return
    @Suppress("UNCHECKED_CAST")
    val sm = SettingsManager.get(setting as SettingsManager.Key<Any?>) ?: return
    title?.let { preference.title = it }
    summary?.let { preference.summary = it }
    // Comparing with true makes null, or any non-Boolean value, show as unchecked.
    preference.isChecked = shownValue(sm, cameraType) == true
    // The icon follows the state set on the line above; a null id leaves the current icon in
    // place.
    val iconId = if (preference.isChecked) iconCheckedId else iconUncheckedId
    iconId?.let { preference.setIcon(it) }
}

/**
 * Fills a list preference from its Int setting: one entry per value allowed for cameraType (the
 * current camera when null), labelled with the setting's summaries, and the shown value selected.
 * A null preference is skipped.
 */
fun configIntListComponent(
    preference: ListPreference?,
    cameraType: CameraType?,
    setting: SettingsManager.Key<*>
) {
    preference ?: return
    @Suppress("UNCHECKED_CAST")
    val sm = SettingsManager.get(setting as SettingsManager.Key<Any?>) ?: return
    // The choices depend on the camera, so a per-camera list can offer fewer values than another
    // camera's.
    val values = sm.getAllowedSupportedValues(cameraType ?: SettingsManager.getCurrentCameraType())
    preference.entries = sm.getSummaryStringsForValues(values).toTypedArray<CharSequence>()
    // Values are stored as their strings, such as 1 as "1". The next line also uses toString, so
    // the selected value matches an entry.
    preference.entryValues = values.map { it.toString() }.toTypedArray<CharSequence>()
    // A null shown value leaves the previous selection unchanged.
    shownValue(sm, cameraType)?.let { preference.value = it.toString() }
}
