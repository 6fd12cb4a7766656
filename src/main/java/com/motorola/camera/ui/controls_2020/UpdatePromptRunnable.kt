/*
 * Performs one banner action for UpdatePromptComponent on the UI thread, chosen by classId: ids 0,
 * 6 and 8 to 11 hide, 1 shows, and 2, 3, 7 and any other id refresh the rotation layout.
 */
package com.motorola.camera.ui.controls_2020

import com.motorola.camera.Notifier
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

class UpdatePromptRunnable(
    private val component: UpdatePromptComponent,
    private val classId: Int
) : Runnable {

    override fun run() {

        when(classId) {
            0 -> component.animateHide()
            1 -> component.animateShow()
            2 -> component.refreshUIAnimation()
            3 -> component.refreshUIAnimation()
            4 -> {
                component.animateHide()
                component.bannerDismissed = true
            }
            // On failure it dismisses the banner, finishes the update manager and posts an
            // update-failed toast through the notifier.
            5 -> {
                component.animateHide()
                component.bannerDismissed = true
                component.inAppUpdateUtils.finishUpdateManager()
                val builder = ToastUIComponent.ToastFeatureBuilder(R.string.dialog_update_failed)
                builder.mToastStyle = 4
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
            }
            6 -> {
                component.animateHide()
            }
            7 -> component.refreshUIAnimation()
            8 -> component.animateHide()
            9 -> component.animateHide()
            10 -> component.animateHide()
            11 -> component.animateHide()
            else -> component.refreshUIAnimation()
        }

    }
}
