/*
 * A stateless helper that only writes a flag through SettingsManager and reads a device capability
 * through SettingsHelper. Because the && short-circuits, hasCliDisplay is not queried at all when
 * the switch is turned off.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

/**
 * Quick capture settings steps for devices with a lid (CLI) display.
 */
object CliUtil {

    /**
     * Called when the quick capture switch changes. Turning it on, on a device with a lid
     * display, marks the lid's first use as pending again, so its onboarding runs the next time the
     * camera opens there. Turning it off changes nothing else.
     */
    @JvmStatic
    fun handleEnableCliFlow(enable: Boolean) {
        if (enable && SettingsHelper.hasCliDisplay()) {
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_CLI, true)
        }
    }
}
