/*
 * Any classId other than 3 or 4 is ignored. finish() leads to onDestroy, which removes the
 * activity's listeners and receiver.
 */
package com.motorola.camera.ui.controls_2020.settings.activity

/**
 * UI-thread work of a [SettingsActivity] notification: 3 hides the toast, 4 closes the screen.
 */
class SettingsActivityUiRunnable(
    @JvmField val activity: SettingsActivity,
    @JvmField val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            3 -> activity.hideToast()
            4 -> activity.finish()
        }
    }
}
