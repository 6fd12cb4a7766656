/*
 * Runnable that, when run, hands its stored estimate to component.shutterUI.startCaptureProgress;
 * the value is fixed at construction, so every new estimate needs a new instance.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

/**
 * Posted to the UI thread with an MCF capture estimate in milliseconds: the shutter progress sweeps
 * over it. id is the role number the MCF listener passes (1: capture estimate).
 */
internal class ShutterCaptureEstimateRunnable(
    private val component: CaptureBarShutterComponent,
    private val estimate: Long,
    private val id: Int
) : Runnable {
    override fun run() {
        component.shutterUI.startCaptureProgress(estimate)
    }
}
