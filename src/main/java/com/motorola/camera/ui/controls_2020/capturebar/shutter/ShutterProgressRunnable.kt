/*
 * Runnable that applies one integer to the shutter UI, either as a rotation or as the determinate
 * capture progress, chosen by id. The value is fixed at construction, so each update needs its own
 * instance.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.widget.ProgressBar

// id 0 applies amount as the shutter rotation, any other id sets it as the capture progress.
class ShutterProgressRunnable(
    component: CaptureBarShutterComponent,
    val amount: Int,
    val id: Int
) : Runnable {
    val component: CaptureBarShutterComponent
    override fun run() {
        when (id) {
            0 -> {
                // No main-thread check is made on this path, unlike the progress path below.
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                // Rotation is stored first so applyRotation reads the new value.
                shutterUI.rotation = amount
                shutterUI.applyRotation()
                return
            }
            else -> {
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                // Progress bar views must only be touched on the main thread.
                CaptureBarShutterUI.ensureMainThread()
                val progressBar: ProgressBar? = shutterUI.determinateCaptureProgress
                // The determinate progress bar may not exist, in which case the update is dropped.
                if (progressBar != null) {
                    // amount is written as is; ProgressBar clamps it to 0..max, so e.g. 150 on a
                    // bar with max 100 shows as full.
                    progressBar.progress = amount
                }
                return
            }
        }
    }

    init {
        this.component = component
    }
}
