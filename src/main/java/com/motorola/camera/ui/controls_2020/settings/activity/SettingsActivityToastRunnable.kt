/*
 * The action is chosen when run() executes. Any classId other than 0 or 1 does nothing, and a
 * value of the wrong type throws ClassCastException at the cast.
 */
package com.motorola.camera.ui.controls_2020.settings.activity

/**
 * Shows a SHOW_TOAST notification's text on the UI thread: with classId 0 the value is a string
 * resource id, with 1 the text itself.
 */
class SettingsActivityToastRunnable(
    @JvmField val activity: SettingsActivity,
    @JvmField val value: Any,
    @JvmField val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> activity.showToast(activity.getText(value as Int))
            1 -> activity.showToast(value as String)
        }
    }
}
