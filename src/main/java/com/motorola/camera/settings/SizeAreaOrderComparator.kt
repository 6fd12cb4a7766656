package com.motorola.camera.settings

import android.util.Size
import java.util.Comparator

object SizeAreaOrderComparator : Comparator<Size> {
    override fun compare(t1: Size, t2: Size): Int {
        // Sorts largest area first; equal areas compare as 0.
        return (t2.width * t2.height).compareTo(t1.width * t1.height)
    }
}
