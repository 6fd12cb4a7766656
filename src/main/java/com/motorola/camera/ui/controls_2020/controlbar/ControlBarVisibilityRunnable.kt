/*
 * Applies a stored visibility value to the settings button for id 0, or to the control panel
 * toggle otherwise, skipping a missing view.
 */
package com.motorola.camera.ui.controls_2020.controlbar

class ControlBarVisibilityRunnable(
    private val mParent: ControlBarComponent,
    private val visibility: Int,
    private val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> mParent.settingsBtn?.visibility = visibility
            else -> mParent.controlPanelToggle?.visibility = visibility
        }
    }
}
