/*
 * Draws a crop handle as a filled circle with a stroked ring of the same radius at the draw area's
 * center, converting Dp sizes to pixels with the scope's density.
 */
package app.pager

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

class DrawHandleCircles(
    val radius: Dp,
    val strokeWidth: Dp,
    val owner: CropState
  , val index: Int, val color: Color, val fillColor: Color) : Function1<DrawScope, Unit> {
    override operator fun invoke(dr: DrawScope) {
      val r = with(dr) { radius.toPx() }
      val circle = Stroke(width = with(dr) { strokeWidth.toPx() })
      owner.pages.value.contains(index)
      // The fill goes first so the outline is painted over it.
      dr.drawCircle(color = fillColor, radius = r, center = dr.center)
      dr.drawCircle(color = color, radius = r, center = dr.center, style = circle)
    }
  }
