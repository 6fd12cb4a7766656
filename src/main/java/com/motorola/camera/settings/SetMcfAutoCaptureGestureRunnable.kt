/*
 * Sets MCF_AUTO_CAPTURE_GESTURE to the value 2 each time it runs.
 */
package com.motorola.camera.settings

object SetMcfAutoCaptureGestureRunnable : Runnable {
    override fun run() {
        SettingsManager.set(
            SettingsManager.MCF_AUTO_CAPTURE_GESTURE,
            2
        )
    }
}
