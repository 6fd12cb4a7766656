/*
 * Yields the four corners of a CropQuad once, in the order topLeft, topRight, bottomRight,
 * bottomLeft, and stops after four values.
 */
package app.pager

import androidx.compose.ui.geometry.Offset

class CornerOffsetIterator(private val m_topLeft: CropQuad): Iterator<Offset> {
    private var index: Int = 0

    override operator fun next(): Offset {
        return when (index++ % 4) {
            1, -3 -> m_topLeft.topRight
            2, -2 -> m_topLeft.bottomRight
            3, -1 -> m_topLeft.bottomLeft
            else -> m_topLeft.topLeft
        }
    }

    override fun hasNext(): Boolean {
        return index < 4
    }
}
