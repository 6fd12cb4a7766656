/*
 * Runnable carrying a duration for one of two shutter progress animations, chosen by id. Both
 * paths act on component.shutterUI. The id 0 path asserts the main thread before touching views,
 * so it must run on the UI thread.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState

// id 0 starts the timer progress for duration, any other id animates determinate processing.
class ShutterDurationRunnable(
    val component: CaptureBarShutterComponent,
    val duration: Long,
    val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                // The progress view is shown and the state set to TIMER before the sweep starts,
                // so the ring animates in timer state over exactly duration.
                CaptureBarShutterUI.ensureMainThread()
                CaptureBarShutterUI.animateShow(shutterUI.progress)
                shutterUI.setShutterState(ShutterState.TIMER)
                shutterUI.animateDeterminate(shutterUI.progress, duration, true)
                return
            }
            else -> {
                // Processing is animated only while the determinate shot UI is visible, otherwise
                // the call is dropped.
                if (component.shutterUI.isDeterminateShotUIVisible) {
                    component.shutterUI.animateDeterminateProcessing(duration)
                }
                return
            }
        }
    }
}
