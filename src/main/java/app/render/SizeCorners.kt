package app.render

import android.graphics.PointF
import android.util.Size
import app.core.ScanUtils

/** The corners of [crop] in an image of this size, in pixels (see [ScanUtils.cropQuadPoints]). */
fun Size.cropCorners(crop: CropQuad): Array<PointF> = ScanUtils.cropQuadPoints(this, crop)

/** The four corners of an image of this size, in pixels (see [ScanUtils.fullQuadPoints]). */
fun Size.corners(): Array<PointF> = ScanUtils.fullQuadPoints(this)
