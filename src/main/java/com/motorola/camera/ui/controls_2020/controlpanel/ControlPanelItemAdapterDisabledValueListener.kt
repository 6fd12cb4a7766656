/*
 * Listener that the control panel item adapter attaches to each listed setting's disabled-value
 * notifications, holding a reference back to that adapter.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import com.motorola.camera.settings.SettingDisabledValueListener

class ControlPanelItemAdapterDisabledValueListener(private val adapter: ControlPanelItemAdapter) :
    SettingDisabledValueListener<Any> {
    override fun onValueDisabled() {
    }

    fun onDisabledValueAdded(newValue: Any?) {
    }

    fun onDisabledValueRemoved(newValue: Any?) {
    }
}
