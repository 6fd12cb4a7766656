/*
 * Smooth scroller that centres the target view inside the box, at a speed scaled by screen
 * density.
 */
package com.motorola.camera.ui.controls_2020.modesmenu

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * [LinearSmoothScroller] that scrolls the target view to the center of the box.
 */
class SmoothScroller protected constructor(context: Context) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Box 0..1000 and view 100..300 give 500 - 200 = 300 px; snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2
                ) - (viewStart + (viewEnd - viewStart) / 2)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        val targetSpeed = 150.0f
        // Gives milliseconds per pixel, e.g. 150/480 ≈ 0.31.
        return targetSpeed / (if (displayMetrics != null) displayMetrics.densityDpi else 1)
    }
}
