/*
 * Formats a PointF as its x and y in parentheses, e.g. (1.0, 2.0).
 */
package app.render

import android.graphics.PointF

internal object PointFormatter : (PointF) -> String {
    override fun invoke(point: PointF): String {
        return "(${point.x}, ${point.y})"
    }
}
