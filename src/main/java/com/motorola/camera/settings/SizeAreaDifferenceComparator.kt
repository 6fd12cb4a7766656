/*
 * Sorts sizes largest area first; comparing 1920x1080 with 1280x720 gives a negative result.
 */
package com.motorola.camera.settings

import android.util.Size
import java.util.Comparator

object SizeAreaDifferenceComparator : Comparator<Size> {
    override fun compare(t1: Size, t2: Size): Int {
        return t2.width * t2.height - t1.width * t1.height
    }
}
