/*
 * Handles clicks on the update prompt's buttons, with classId choosing the action on the shared
 * UpdatePromptComponent: cancelling, completing or starting the in-app update, dismissing the
 * banner, or counting a refusal.
 */
package com.motorola.camera.ui.controls_2020

import android.view.View
import com.motorola.camera.settings.SettingsManager

class UpdatePromptClickListener(
    private val component: UpdatePromptComponent,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(classId) {
            0 -> component.cancelUpdate()
            1 -> component.inAppUpdateUtils.completeUpdate()
            2 -> component.cancelUpdate()
            3 -> {
                component.animateHide()
                component.bannerDismissed = true
            }
            4 -> {
                component.runOnUiThread(UpdatePromptRunnable(component, 9))
                component.inAppUpdateUtils.startForInAppUpdate()
            }
            else -> {
                component.runOnUiThread(UpdatePromptRunnable(component, 10))
                // Adds one to UPDATE_PROMPT_TIMES_SHOWN, as cancelUpdate does; the stored value
                // must be an Int or the cast throws.
                SettingsManager.set(
                    SettingsManager.UPDATE_PROMPT_TIMES_SHOWN,
                    SettingsManager.get(SettingsManager.UPDATE_PROMPT_TIMES_SHOWN).mValue as Int + 1
                )
                component.bannerDismissed = true
            }
        }
    }
}
