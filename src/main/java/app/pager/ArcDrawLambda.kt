/*
 * A callback whose job is set by its constructor: built with a Stroke it draws a full ring into
 * the DrawScope it is given, and built with a ScanPage it ignores its argument and returns a
 * FilterDebugData.
 */
package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.render.FilterDebugData
import app.render.ImageFilterUi
import app.render.ScanPage

/**
 * ArcDrawLambda — draws a full stroked circle, or builds FilterDebugData
 * for a page, picked by kind.
 */
class ArcDrawLambda : (Any?) -> Any? {

    /**
     * 0 when built with a Stroke and 1 when built with a ScanPage; invoke casts payload to match.
     */
    private val kind: Int
    private val payload: Any?
    private val color: Color

    constructor(color: Color, page: ScanPage) {
        kind = 1
        this.color = color
        payload = page
    }

    constructor(stroke: Stroke, color: Color) {
        kind = 0
        payload = stroke
        this.color = color
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope = p1 as DrawScope
                val stroke = payload as Stroke
                val halfStroke = stroke.width / 2f
                // Insetting by half the stroke keeps the ring inside the width: for width 100 and
                // stroke 10, topLeft is (5, 5) and the diameter is 90, so the stroke spans 0 to
                // 100. Only the width is read, so the height does not shape the ring.
                val diameter = scope.size.width - 2f * halfStroke
                scope.drawArc(
                    color = color,
                    startAngle = 0f,
                    sweepAngle = 360f,
                    useCenter = false,
                    topLeft = Offset(halfStroke, halfStroke),
                    size = Size(diameter, diameter),
                    style = stroke,
                )
            }
            else -> {
                val scanPage = payload as ScanPage
                val first = ImageFilterUi.filterModeName(scanPage.renderFilter)
                val second = ImageFilterUi.filterModeName(scanPage.filter)
                FilterDebugData(this.color.value.toLong(), first, second)
            }
        }
    }
}
