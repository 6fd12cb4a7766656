/*
 * Stores a committed crop and reports the first corner that differs from the previous crop,
 * comparing the two corner by corner.
 */
package app.pager

import androidx.compose.runtime.MutableState

/**
 * Commits a crop from the crop view: shows it in [crop] and tells [onPositionChanged] which corner
 * moved (0 top left, then clockwise; -1 when no corner differs).
 */
internal class CropStateCallback(
    private val onPositionChanged: (Int) -> Unit,
    private val crop: MutableState<CropQuad>,
) : (CropQuad) -> Unit {
    override fun invoke(newCrop: CropQuad) {
        // Read before the assignment below, which would otherwise leave both lists equal.
        val before = crop.value.toList()
        val after = newCrop.toList()
        crop.value = newCrop
        onPositionChanged(after.indices.firstOrNull { after[it] != before.getOrNull(it) } ?: -1)
    }
}
