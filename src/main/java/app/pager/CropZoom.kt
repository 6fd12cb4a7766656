/*
 * Keeps one observable zoom level that starts at 1 and is either set or multiplied.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Zoom of the page image while a crop is edited; [level] 1 shows the whole page. */
class CropZoom {
    val level: MutableState<Float> = mutableStateOf(1f)

    /** Multiplies the zoom by [factor] when [relative], else sets it to [factor]. */
    fun scale(factor: Float, relative: Boolean) {
        // Relative steps compound: 1 scaled by 2 and then by 1.5 gives 3.
        level.value = if (relative) level.value * factor else factor
    }
}
