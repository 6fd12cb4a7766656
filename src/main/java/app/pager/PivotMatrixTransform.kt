/*
 * Applies one step to a matrix: type 0 rotates by the context's rotationOffset, and any other type
 * scales x and y by lerpScale.
 */
package app.pager

import androidx.compose.ui.graphics.Matrix

internal class PivotMatrixTransform(
    private val context: PageRenderingContext,
    private val type: Int
) : (Matrix) -> Unit {

    override fun invoke(p1: Matrix) {
        when (type) {
            0 -> p1.rotateZ(context.rotationOffset)
            else -> p1.scale(z = 1f, x = context.lerpScale, y = context.lerpScale)
        }
    }
}
