/*
 * Passes only zoom type 1 and rejects every other integer.
 */
package com.motorola.camera.settings

import java.util.function.Predicate

object ZoomTypeOneFilter : Predicate<Int> {
    override fun test(t: Int) = t == 1
}
