package com.motorola.camera.settings

import android.util.Size
import java.util.Comparator

object SizeAreaOrderComparator : Comparator<Size> {
    override fun compare(t1: Size, t2: Size): Int {
        // Sorts largest area first and never returns 0, so equal areas compare as 1 both ways.
        return if (t2.width * t2.height >= t1.width * t1.height) {
            1
        } else {
            -1
        }
    }
}
