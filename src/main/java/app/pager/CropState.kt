/*
 * Holds the mutable state of one crop drag, and the pan clamp that keeps dragged points on the
 * page. The drag lambdas fill pages, offset and lastOffset, and the crop view reads them to draw
 * the moved points. The magnifier follows dragOffset, and snap nudges the same values. offset is
 * kept in pixels and lastOffset as that same drag divided by the drawn size, so every update must
 * change both.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * State of a crop being edited on one page: which points are dragged, how far, by which pointers,
 * and the callbacks that check and keep a new crop.
 *
 * [contentScale] is the size the page image is drawn at; a new one starts a new state.
 */
class CropState(val contentScale: Size, val callback: CropPointsCallbacks) {
    /** Indices of the points being dragged (corners 0 to 3, then edge midpoints); empty when no drag runs. */
    val pages: MutableState<List<Int>> = mutableStateOf(emptyList())

    /** The drag so far, in pixels. */
    val offset: MutableState<Offset> = mutableStateOf(Offset.Zero)

    /** The drag so far as a fraction of the drawn page size (0.5 is half the width or height). */
    val lastOffset: MutableState<Offset> = mutableStateOf(Offset.Zero)

    /** The points under the pointers that are down now. */
    val activePointers: MutableState<List<Int>> = mutableStateOf(emptyList())

    /** Zoom of the page image while the crop is edited (pinch on the crop view). */
    val zoom: CropZoom = CropZoom()

    /** The drag so far as a fraction of the drawn page size, as the magnifier follows it ([lastOffset]). */
    val dragOffset: MutableState<Offset>
        get() = lastOffset

    /**
     * Moves the points being dragged further by [delta] (a fraction of the drawn page size), as a
     * tap in the magnifier does; the end of the drag commits it with the rest.
     */
    fun snap(delta: Offset) {
        // With no points dragged there is nothing to move, and a snap is ignored.
        if (pages.value.isEmpty()) return
        lastOffset.value = lastOffset.value + delta
        // The pixel drag is updated in step with the fraction: a delta of (0.01, 0) on a page
        // drawn 500 px wide adds 5 px.
        offset.value = offset.value + Offset(delta.x * contentScale.width, delta.y * contentScale.height)
    }

    companion object {
        /**
         * Limits [pan] so that every point of [scaledOffsets] whose index is in [indices] stays
         * inside the page of [scaledSize] (a packed compose Size) once moved.
         */
        @JvmStatic
        fun clampPan(scaledOffsets: List<*>, pan: Offset, scaledSize: Long, indices: List<Int>): Offset {
            // A packed Size holds the width's bits in the high half and the height's in the low half.
            val width = Float.fromBits((scaledSize ushr 32).toInt())
            val height = Float.fromBits((scaledSize and 0xFFFFFFFFL).toInt())
            // The bounds start unlimited and narrow to the tightest limit over all the dragged
            // points.
            var minX = Float.NEGATIVE_INFINITY
            var maxX = Float.POSITIVE_INFINITY
            var minY = Float.NEGATIVE_INFINITY
            var maxY = Float.POSITIVE_INFINITY
            for (index in indices) {
                // Indices out of range, or without an Offset at that position, are skipped.
                val point = scaledOffsets.getOrNull(index) as? Offset ?: continue
                // A point at x 120 on a page 500 wide may move between -120 and +380.
                minX = maxOf(minX, -point.x)
                maxX = minOf(maxX, width - point.x)
                minY = maxOf(minY, -point.y)
                maxY = minOf(maxY, height - point.y)
            }
            // When the bounds conflict, that axis doesn't move; with no usable index the bounds
            // stay infinite and the pan passes through unchanged.
            val x = if (minX > maxX) 0f else pan.x.coerceIn(minX, maxX)
            val y = if (minY > maxY) 0f else pan.y.coerceIn(minY, maxY)
            return Offset(x, y)
        }
    }
}
