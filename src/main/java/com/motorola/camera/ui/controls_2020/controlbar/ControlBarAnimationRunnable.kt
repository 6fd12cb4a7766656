/*
 * Hides one view and reveals another as a posted step: the source view goes invisible at once,
 * then the target, if present, is made visible and animated. Id 0 scales its height back to full,
 * and any other id fades it to opaque.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View

class ControlBarAnimationRunnable(
    private val fromView: View,
    private val toView: View?,
    private val animationDuration: Long,
    private val id: Int
) : Runnable {

    override fun run() {
        fromView.visibility = View.INVISIBLE
        when (id) {
            0 -> {
                toView?.let {
                    it.visibility = View.VISIBLE
                    // scaleY(1F) animates from the view's current scale, so no motion shows unless
                    // the view was shrunk beforehand.
                    it.animate()
                        .setDuration(animationDuration)
                        .scaleY(1F)
                        .start()
                }
            }
            else -> {
                toView?.let {
                    it.visibility = View.VISIBLE
                    toView.animate()
                        .alpha(1F)
                        .setDuration(animationDuration)
                        .start()
                }
            }
        }
    }
}
