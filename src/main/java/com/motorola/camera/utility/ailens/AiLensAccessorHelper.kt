/*
 * Holds a process-wide flag for whether the AI lens is available, plus one DefaultAiLensAccessor
 * built on first use; callers set and read the flag directly.
 */
package com.motorola.camera.utility.ailens

object AiLensAccessorHelper {
    @JvmField
    var isAiLensAvailable = false

    /**
     * Created once on first access; the lazy holder synchronizes initialization.
     */
    val copilotAccessor: DefaultAiLensAccessor by lazy { DefaultAiLensAccessor() }

    /**
     * Synchronized on the helper instance, but the static field itself is written without this
     * lock.
     */
    @Synchronized
    fun isAiLensAvailable(): Boolean {
        return isAiLensAvailable
    }
}
