/*
 * Forwards each checked-state change of a compound button to the component's
 * controlPanelToggleState, always passing true as the second argument.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.widget.CompoundButton

class ControlBarCheckedChangeListener(private val component: ControlBarComponent) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        component.controlPanelToggleState(isChecked, true)
    }
}
