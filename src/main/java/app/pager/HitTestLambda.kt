/*
 * Finds which page image lies under a pointer offset and passes its index to the callback. For
 * each image layout it combines that item's matrix with the context's center and page matrices,
 * maps the image's four bitmap corners through the result and takes their axis-aligned bounding
 * box. The offset is then tested against each box in turn. When the layout has no area, nothing
 * happens and the callback is not called.
 */
package app.pager

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.toSize
import app.render.DocumentSession
import app.render.PageLayout

internal class HitTestLambda(
    private val layout: PageLayout,
    private val repo: DocumentSession,
    private val scope: PointerInputScope,
    private val sizeState: State<Float>,
    private val onHit: (Int) -> Unit,
) : (Offset) -> Unit {
    override operator fun invoke(offset: Offset) {
        if (layout.hasArea()) {
            val ctx = PageRenderingContext(
                page = repo,
                pageLayout = layout,
                viewportSize = scope.size.toSize(),
                rotation = sizeState.value
            )
            // Stays -1 when no box contains the offset; later indices overwrite earlier ones, so
            // where boxes overlap the last matching image wins.
            var justification = -1
            for (i in layout.imageLayouts.indices) {
                val matrix = ctx.itemMatrix(i)?.let {
                    // The values are copied, so the in-place multiplications below leave the
                    // matrix returned by itemMatrix unchanged.
                    val localMatrix = Matrix(it.values.copyOf())
                    localMatrix *= ctx.centerMatrix
                    localMatrix *= ctx.pageMatrix
                    localMatrix
                }
                // The box stays null when there is no matrix, no layout at this index or no input
                // bitmap, and such items can never be hit.
                val box = matrix?.let {
                    val atom = ctx.pageLayout.imageLayouts.getOrNull(i)
                    val image = atom?.inputImage?.let { bmp ->
                        Size(bmp.width.toFloat(), bmp.height.toFloat())
                    }
                    image?.let { size ->
                        val rect = size.toRect()
                        // All four corners are mapped because a rotated transform can place any of
                        // them on the box's outer edges.
                        val p1x = it.map(Offset(rect.left, rect.top))
                        val p2y = it.map(Offset(rect.left, rect.bottom))
                        val p3z = it.map(Offset(rect.right, rect.top))
                        val p4w = it.map(Offset(rect.right, rect.bottom))

                        Rect(
                            left = minOf(p1x.x, p2y.x, p3z.x, p4w.x),
                            top = minOf(p1x.y, p2y.y, p3z.y, p4w.y),
                            right = maxOf(p1x.x, p2y.x, p3z.x, p4w.x),
                            bottom = maxOf(p1x.y, p2y.y, p3z.y, p4w.y)
                        )
                    }
                }

                // Left and top edges are inclusive and right and bottom exclusive, so a point on
                // an edge shared by two adjacent boxes counts only for the box to its right or
                // below.
                if (box != null &&
                    offset.x >= box.left && offset.x < box.right &&
                    offset.y >= box.top && offset.y < box.bottom
                ) {
                    justification = i
                }
            }
            onHit(justification)
        }
    }
}
