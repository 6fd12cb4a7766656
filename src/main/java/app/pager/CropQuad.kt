/*
 * Holds the four corners of a crop outline in the order top-left, top-right, bottom-right,
 * bottom-left, which offsetPoints uses as indices 0 to 3; edge lines, midpoints and corners are
 * each derived from this quad on first read and then cached.
 */
package app.pager

import androidx.compose.ui.geometry.Offset

data class CropQuad(
    val topLeft: Offset,
    val topRight: Offset,
    val bottomRight: Offset,
    val bottomLeft: Offset,
) : Iterable<Offset> {

    /**
     * Only corners whose index is in points get the offset added; repeated or out-of-range indices
     * have no effect. For example points [1, 2] with offset (5, 0) moves topRight and bottomRight
     * 5 to the right and keeps the rest.
     */
    fun offsetPoints(offset: Offset, points: List<Int>): CropQuad {
        val items = mutableListOf<Offset>()
        (0..<4).forEachIndexed { index, idx ->
            items.add(
                (if (idx % 4 == 0) topLeft
                else if (idx % 4 == 1) topRight
                else if (idx % 4 == 2) bottomRight
                else bottomLeft)
                        .let { if (points.contains(index)) it.plus(offset) else it }
            )
        }
        return items.fromList()
    }

    /**
     * Declared in the class body, so these cached values take no part in the data class's equals,
     * hashCode or copy.
     */
    private val edgeLinesLazy = lazy(ShapeComputeLambda(this, 2))
    val edgeLines by edgeLinesLazy

    internal val midpointsLazy = lazy(ShapeComputeLambda(this, 1))
    val midpoints by midpointsLazy

    internal val cornersLazy = lazy(ShapeComputeLambda(this, 0))
    val corners by cornersLazy

    override fun iterator(): Iterator<Offset> = CornerOffsetIterator(this)

    override fun toString(): String =
        "ComposeCrop(topLeft=$topLeft, topRight=$topRight, bottomRight=$bottomRight, bottomLeft=$bottomLeft)"

    companion object {
        val EMPTY = CropQuad(Offset.Zero, Offset.Zero, Offset.Zero, Offset.Zero)
        val UNIT_SQUARE = CropQuad(
            Offset(0.0f, 0.0f),
            Offset(1.0f, 0.0f),
            Offset(1.0f, 1.0f),
            Offset(0.0f, 1.0f),
        )
        val CENTER = Offset(0.5f, 0.5f)
    }
}
