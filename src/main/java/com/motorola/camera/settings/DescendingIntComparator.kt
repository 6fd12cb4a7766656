/*
 * Orders integers largest first by negating Integer.compare, so 60 sorts before 30.
 */
package com.motorola.camera.settings

import java.util.Comparator

object DescendingIntComparator : Comparator<Int> {
    override fun compare(t1: Int, t2: Int): Int {
        return -Integer.compare(t1, t2)
    }
}
