/*
 * Cutout provider for displays without a cutout: it reports no cutout, an empty rectangle at the
 * origin, and a one-element list holding the origin rather than an empty list.
 */
package com.motorola.camera.provider.concrete

import android.graphics.PointF
import android.graphics.Rect
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider

class NoDisplayCutoutProvider : DisplayCutoutProvider {
    override val hasCutout: Boolean
        get() = false

    override val rightmostCutoutRect: Rect
        get() = Rect(0, 0, 0, 0)

    override val cutoutsCoordinates: ArrayList<PointF>
        get() {
            val coordinates = ArrayList<PointF>()
            coordinates.add(PointF(0f, 0f))
            return coordinates
        }
}
