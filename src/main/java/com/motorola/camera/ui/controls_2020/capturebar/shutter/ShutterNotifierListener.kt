/*
 * Notifier listener bound to a shutter component. Id 0 waits for the end of night-vision frame
 * collection, and any other id waits for SHUTTER_PENDING. Either match posts a
 * ShutterActionRunnable to the component's UI thread, with action 8 or 11 respectively; the data
 * argument plays no part.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsHelper

// Notifier listener; id selects which notification it reacts to.
class ShutterNotifierListener : Notifier.Listener {
    val id: Int
    val component: CaptureBarShutterComponent

    constructor(component: CaptureBarShutterComponent, id: Int) {
        this.id = id
        this.component = component
    }

    /**
     * type may be null; the == comparison against a constant makes a null type a plain mismatch
     * rather than an error.
     */
    override fun onUpdate(type: Notifier.TYPE?, data: Any?) {
        when (id) {
            // Only the end of night-vision frame collection matters, and only while auto
            // night-vision mode is on; other notifications are ignored.
            0 -> if (Notifier.TYPE.NV_FRAME_COLLECTED_FINISHED == type && SettingsHelper.isAutoNVMode()) {
                // Listener callbacks may arrive off the UI thread, so the view change is posted to
                // it rather than run here.
                component.runOnUiThread(
                    ShutterActionRunnable(
                        component,
                        8
                    )
                )
                return
            }
            else -> if (Notifier.TYPE.SHUTTER_PENDING == type) {
                // Unlike id 0, this path has no mode check: every SHUTTER_PENDING posts action 11.
                component.runOnUiThread(
                    ShutterActionRunnable(
                        component,
                        11
                    )
                )
            }
        }
    }
}
