package com.motorola.camera.settings

import android.util.Size
import java.util.Comparator

object SizeAreaOrderComparatorAlt : Comparator<Size> {
    override fun compare(t1: Size, t2: Size): Int {
        // Behaves the same as SizeAreaOrderComparator, with largest area first.
        return (t2.width * t2.height).compareTo(t1.width * t1.height)
    }
}
