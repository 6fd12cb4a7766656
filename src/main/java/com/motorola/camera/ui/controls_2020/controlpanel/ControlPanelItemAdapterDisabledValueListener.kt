package com.motorola.camera.ui.controls_2020.controlpanel

/**
 * Holds the adapter but both callbacks are empty, so disabled-value changes cause no rebind.
 */
class ControlPanelItemAdapterDisabledValueListener(private val adapter: ControlPanelItemAdapter) :
    DisabledValueListener {
    override fun onDisabledValueAdded(newValue: Any?) {
    }

    override fun onDisabledValueRemoved(newValue: Any?) {
    }
}
