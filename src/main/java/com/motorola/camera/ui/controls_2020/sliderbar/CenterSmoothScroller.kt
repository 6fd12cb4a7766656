package com.motorola.camera.ui.controls_2020.sliderbar

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearSmoothScroller] to move a view item to the center of [recyclerView].
 */
class CenterSmoothScroller(
    private val recyclerView: LongExposureRecyclerView,
    context: Context
) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Calculate amount of pixels to shift from the center of recyclerView
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        val milliseconds = 220.toFloat()
        // Larger densities give fewer milliseconds per pixel. At 440 dpi this is 0.5 ms per pixel;
        // with no metrics it falls back to 220.
        return milliseconds / (displayMetrics?.densityDpi ?: 1)
    }

    override fun onStop() {
        super.onStop()

        // Scrolling is re-enabled here only if the view has already gone idle; otherwise the
        // view's own idle handling clears the flag.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // reset it
            recyclerView.disableScroll = false
        }
    }

    override fun onStart() {
        // Setting preState to -1 keeps the settling that follows from being taken as a move
        // straight from idle.
        recyclerView.preState = -1
    }
}
