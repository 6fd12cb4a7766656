/*
 * Keeps preview sizes that meet three tests: their area fits within curSize's x times y, their max
 * is at most the smaller of x and y, and their aspect ratio matches the current preview size.
 */
package com.motorola.camera.settings

import android.graphics.Point
import com.motorola.camera.PreviewSize
import com.motorola.camera.utility.SizeUtility
import java.util.function.Predicate
import kotlin.math.min

class PreviewSizeFitFilter(
    private val curSize: Point,
    private val currPreviewSize: PreviewSize
) : Predicate<PreviewSize> {
    override fun test(t: PreviewSize): Boolean {
        return SizeUtility.getArea(t.toSize()) <= curSize.x * curSize.y &&
                t.max <= min(curSize.x, curSize.y) &&
                currPreviewSize.isSameAspectRatio(t)
    }
}
