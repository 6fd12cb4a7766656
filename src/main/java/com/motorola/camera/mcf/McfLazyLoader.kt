package com.motorola.camera.mcf

/**
 * Holds the lazily created Mcf instance.
 */
object McfLazyLoader {
    @JvmField
    val INSTANCE: Mcf = Mcf()
}
