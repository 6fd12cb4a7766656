/*
 * Passes every zoom type integer except 3.
 */
package com.motorola.camera.settings

import java.util.function.Predicate

object ZoomTypeNotThreeFilter : Predicate<Int> {
    override fun test(t: Int): Boolean {
        return t != 3
    }
}
