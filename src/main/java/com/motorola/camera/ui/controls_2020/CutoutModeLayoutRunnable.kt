/*
 * Wraps one call to CutoutModeComponent.updateLayout in a Runnable so the layout pass can be
 * posted.
 */
package com.motorola.camera.ui.controls_2020

/**
 * UI-thread work for a [CutoutModeComponent]; kind 6, the only one used, lays the brackets out
 * again for the preview that was just applied.
 */
class CutoutModeLayoutRunnable(private val component: CutoutModeComponent, private val kind: Int) : Runnable {
    override fun run() {
        component.updateLayout()
    }
}
