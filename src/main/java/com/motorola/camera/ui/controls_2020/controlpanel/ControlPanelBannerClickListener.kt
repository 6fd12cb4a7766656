/*
 * Handles a click on the banner prompt by dispatching a VIDEO_STABILIZATION_UPDATE trigger that
 * names the video stabilization setting. It then blocks clicks on the control panel's items and
 * dismisses the banner.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import android.os.Bundle

import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.BannerPromptComponent

class ControlPanelBannerClickListener(private val component: ControlPanelComponent) : BannerPromptComponent.OnClickListener {
    override fun onClick(data: BannerPromptComponent) {
        component.run {
            val settingsTriggerExtras = Bundle().apply {
                putString("SETTING", SettingsManager.VIDEO_STABILIZATION.mName)
            }

            component.mEventHandler.dispatchEvent(Trigger(
                    Trigger.Event.VIDEO_STABILIZATION_UPDATE,
                    settingsTriggerExtras,
                    false))

            // Clicks stay blocked until ControlPanelComponent's show() or the entry into an idle
            // state sets ignoreClicks back to false.
            component.itemAdapter?.ignoreClicks = true
        }

        data.dismiss()
    }
}
