/*
 * Exposes one fixed list to Java as a static field, with the photos code first and the videos code
 * second.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

/**
 * The settings categories that hold the per-mode capture settings, as the category codes that
 * getKey (fsm.camera.modes) maps to their preference keys: 3 is the photos category and 4 the
 * videos category.
 */
object CameraSessionHelper {
    @JvmField
    val DUAL_MODES: List<Int> = listOf(3, 4)
}
