package com.motorola.camera.ui.controls_2020.settings.preferences

import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsManager

/** While location is allowed, mirrors location status changes into the location state. */
class LocationChangeListener : SettingChangeListener<Int> {

    override fun onChange(setting: Setting<Int>) {
        if (SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).value as Boolean)
            // Any status other than 3, including null, gives state true; status 3 gives false.
            // Nothing is written while location is not allowed.
            SettingsManager.set(SettingsManager.GEO_LOCATION_STATE,
                    setting.value as Int? != 3)
    }
}
