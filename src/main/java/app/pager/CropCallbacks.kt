package app.pager

import androidx.compose.ui.geometry.Rect

/** Told where the crop view lies on screen. */
interface CropCallbacks {
    /** [bounds] is the crop view's box in window coordinates, after each layout. */
    fun onBoundsChanged(bounds: Rect)
}
