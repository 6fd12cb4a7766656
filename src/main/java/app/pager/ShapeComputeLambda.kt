/*
 * Computes one of three results from a four-corner crop quad, chosen by classId. A classId of 0
 * gives a Boolean that is true when the quad is convex, and 1 gives a Boolean that is true when
 * every corner lies within 0..1. Any other value gives the four edge vectors in corner order:
 * top-left, top-right, bottom-right, bottom-left. The return type is Any, so callers must cast
 * according to the classId they passed.
 */
package app.pager

import androidx.compose.ui.geometry.Offset

internal class ShapeComputeLambda(
    private val bounds: CropQuad,
    private val classId: Int,
) : () -> Any {
    override operator fun invoke(): Any {
        val topLeft = bounds.topLeft
        val topRight = bounds.topRight
        val bottomRight = bounds.bottomRight
        val bottomLeft = bounds.bottomLeft
        return when (classId) {
            0 -> {
                // Convexity check: each pair of consecutive edges must turn the same (positive) way
                val segments = listOf(0, 1, 2, 3)
                // For each corner, curr is the edge leaving it and prev the edge arriving at it;
                // index 0 pairs the left edge (bottomLeft to topLeft) with the top edge.
                val crossProducts = segments.mapIndexed { _, next ->
                    val curr = when (next) {
                        0 -> Vector((topRight - topLeft).packedValue, 0f, Offset.Unspecified.packedValue)
                        1 -> Vector((bottomRight - topRight).packedValue, 0f, Offset.Unspecified.packedValue)
                        2 -> Vector((bottomLeft - bottomRight).packedValue, 0f, Offset.Unspecified.packedValue)
                        else -> Vector((topLeft - bottomLeft).packedValue, 0f, Offset.Unspecified.packedValue)
                    }
                    val prev = when (next) {
                        0 -> Vector((topLeft - bottomLeft).packedValue, 0f, Offset.Unspecified.packedValue)
                        1 -> Vector((topRight - topLeft).packedValue, 0f, Offset.Unspecified.packedValue)
                        2 -> Vector((bottomRight - topRight).packedValue, 0f, Offset.Unspecified.packedValue)
                        else -> Vector((bottomLeft - bottomRight).packedValue, 0f, Offset.Unspecified.packedValue)
                    }
                    // The 2D cross product prev.x*curr.y - curr.x*prev.y, if direction yields the
                    // edge offsets; for the unit square, prev (0,-1) and curr (1,0) give 0*0 -
                    // 1*(-1) = 1.
                    Offset(prev.direction).x * Offset(curr.direction).y - Offset(curr.direction).x * Offset(prev.direction).y
                }
                // Strict > 0 rejects collinear corners, which give a cross product of zero, and
                // the opposite winding, which gives all-negative values.
                crossProducts.all { it > 0 }
            }

            1 -> {
                // Every corner must lie inside the normalized 0..1 bounds
                (0..3).all { i ->
                    val p = when (i % 4) {
                        0 -> topLeft
                        1 -> topRight
                        2 -> bottomRight
                        else -> bottomLeft
                    }
                    // The range checks are inclusive, so corners lying exactly on 0 or 1 pass.
                    p.x in 0f..1f && p.y in 0f..1f
                }
            }

            else -> {
                // Each edge points from one corner to the next around the quad, so the four
                // offsets always sum to zero.
                CropVectors(
                    Vector((topRight - topLeft).packedValue),
                    Vector((bottomRight - topRight).packedValue),
                    Vector((bottomLeft - bottomRight).packedValue),
                    Vector((topLeft - bottomLeft).packedValue)
                )
            }
        }
    }
}
