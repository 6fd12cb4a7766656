package com.motorola.camera.provider.concrete

import android.graphics.PointF
import android.graphics.Rect
import com.motorola.camera.CameraApp
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider
import com.motorola.camera3.R

/**
 * Treats each coordinate as the center of a round cutout whose radius comes from a dimension
 * resource.
 */
class PointDisplayCutoutProvider(
    override val cutoutsCoordinates: ArrayList<PointF>
) : DisplayCutoutProvider {
    override val hasCutout: Boolean
        get() = true

    /**
     * Bounds of the rightmost circle/cutout on the display.
     * Center point of the Rect is the center of the circle.
     * Half of its side is the radius.
     */
    override val rightmostCutoutRect: Rect
        get() {
            val radius = CameraApp.sInstance.resources
                .getDimension(R.dimen.indicator_bar_cutout_radius)
            // The coordinate representing the rightmost cutouts
            val rightmostCoordinates = PointF(0f, 0f)
            // Takes the largest x and the largest y on their own, so they may come from different
            // points. Because both start at zero, negative coordinates give 0, and an empty list
            // gives a rect centered on the origin.
            cutoutsCoordinates.forEach { displayCutoutCoordinate ->
                if (displayCutoutCoordinate.x > rightmostCoordinates.x) {
                    rightmostCoordinates.x = displayCutoutCoordinate.x
                }
                if (displayCutoutCoordinate.y > rightmostCoordinates.y) {
                    rightmostCoordinates.y = displayCutoutCoordinate.y
                }
            }
            // Square of side 2r around the point. For example, a point at (1000, 40) with r = 20
            // gives Rect(980, 20, 1020, 60).
            return Rect(
                (rightmostCoordinates.x - radius).toInt(),
                (rightmostCoordinates.y - radius).toInt(),
                (rightmostCoordinates.x + radius).toInt(),
                (rightmostCoordinates.y + radius).toInt()
            )
        }
}
