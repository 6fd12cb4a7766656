/*
 * Draws the crop frame decoration. First it transforms the canvas, then shifts points of selected
 * pages by the last offset and turns them into a crop rectangle with CaptureTimings.toCropRect.
 * For each of the four sides it draws two line segments split by a gap at the midpoint. It also
 * draws a filled, outlined handle rectangle at that midpoint, rotated to the edge. The canvas is
 * saved and restored around the whole drawing and around each handle.
 */
package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pdf.CaptureTimings

private class PatternDrawer(
    private val origin: Offset,
    private val delta: Offset,
    private val rotation: Float,
    private val pivot: Offset,
    private val lineLength: Dp,
    private val strokeWidth: Dp,
    private val state: CropState,
    private val points: List<Offset>,
    private val size: Size,
    private val lineColor: Color,
    private val fillColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(p1: DrawScope) {
        val scope = p1
        // Canvas state and size are saved here and restored once drawing is done
        val sizeBeforeTransforms = p1.drawContext.size
        p1.drawContext.canvas.save()
        // 25dp serves both as the handle width and as the full gap around each midpoint, and 10dp
        // is the handle height.
        val offsetPx = with(p1) { 25.dp.toPx() }
        val vHeightPx = with(p1) { 10.dp.toPx() }
        val h = with(p1) {
            lineLength.toPx()
        }
        val strokePx = with(scope) { strokeWidth.toPx() }
        val handleSize = Size(offsetPx, vHeightPx)
        val strokeStyle = Stroke(width = strokePx)
        val finalOffset = origin + delta
        val tx = finalOffset.x
        val ty = finalOffset.y
        // The transforms apply in reverse order to points: the pivot moves to the origin, is
        // rotated, then lands at origin plus delta. So the pivot point ends exactly at origin plus
        // delta.
        scope.drawContext.transform.translate(tx, ty)
        scope.drawContext.transform.rotate(rotation, Offset.Companion.Zero)
        scope.drawContext.transform.translate(-pivot.x, -pivot.y)
        val intersections = points.mapIndexed { index, point ->
            val shift = if (index in state.pages.value) {
                val off = (size.width - 1f) * state.lastOffset.value.x
                val offs = (size.height - 1f) * state.lastOffset.value.y
                Offset(off, offs)
            } else {
                Offset.Companion.Zero
            }
            point + shift
        }
        val boundsState = CaptureTimings.toCropRect(intersections)
        // edgeLines must actually be a CropVectors, or this cast throws.
        val cropRect = boundsState.edgeLines as CropVectors
        // Corners and edges are paired by index. Each edge's direction runs from its corner along
        // the side, so corner plus direction is the side's far end.
        val corners = listOf(
            boundsState.topLeft,
            boundsState.topRight,
            boundsState.bottomRight,
            boundsState.bottomLeft
        )
        val edges = listOf(
            cropRect.top,
            cropRect.right,
            cropRect.bottom,
            cropRect.left
        )
        repeat(4) { i ->
            val corner = corners[i]
            val edge = edges[i]
            val mid = corner + (Offset(edge.direction) / 2f)
            val dir = Offset(edge.unitDirection)
            // Example: for a 200px side with h 20 and offsetPx 25, the midpoint sits at 100. The
            // first segment runs from 20 to 87.5 and the second from 112.5 to 180.
            val armLen = dir * h
            val gap = (dir * offsetPx) / 2f
            scope.drawLine(
                start = corner + armLen,
                end = mid - gap,
                color = lineColor,
                strokeWidth = strokePx
            )
            scope.drawLine(
                start = mid + gap,
                end = corner + Offset(edge.direction) - armLen,
                color = lineColor,
                strokeWidth = strokePx
            )
            // Save and restore keep each handle's rotation from carrying over to the next side.
            val sizeBeforeRotation = p1.drawContext.size
            p1.drawContext.canvas.save()
            scope.drawContext.transform.rotate(edge.rotation, mid)
            val topLeft = mid - handleSize.center
            scope.drawRect(color = fillColor, topLeft = topLeft, size = handleSize)
            scope.drawRect(color = lineColor, topLeft = topLeft, size = handleSize, style = strokeStyle)
            p1.drawContext.canvas.restore()
            p1.drawContext.size = sizeBeforeRotation
        }
        // Undoes the outer translate, rotate, translate and restores the size, so later drawing by
        // the caller is unaffected.
        p1.drawContext.canvas.restore()
        p1.drawContext.size = sizeBeforeTransforms
    }
}
