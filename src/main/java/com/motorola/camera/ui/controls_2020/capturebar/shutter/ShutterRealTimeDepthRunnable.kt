/*
 * Runnable that toggles shutter clicks from a captured boolean: true calls enableClicks(true) and
 * false calls disableClicks(true). The value is fixed at construction, so each status change needs
 * its own instance.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

/**
 * Posted to the UI thread when the real-time depth status changes in segmentation mode: the
 * shutter takes clicks only while capture is allowed. id is the role number the MCF listener
 * passes (3: depth status).
 */
internal class ShutterRealTimeDepthRunnable(
    private val captureEnabled: Boolean,
    private val component: CaptureBarShutterComponent,
    private val id: Int
) : Runnable {
    override fun run() {
        if (captureEnabled) {
            component.shutterUI.enableClicks(true)
        } else {
            component.shutterUI.disableClicks(true)
        }
    }
}
