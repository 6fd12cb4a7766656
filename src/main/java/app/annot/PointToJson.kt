/*
 * Writes a point as a JSON object, dropping the fraction of whole values, e.g. (3.0, 2.5) gives
 * {"x":3,"y":2.5}.
 */
package app.annot

import android.graphics.PointF

object PointToJson : (PointF) -> String {
    override fun invoke(point: PointF): String {
        val x = if(point.x.toLong().toFloat() == point.x) point.x.toLong() else point.x
        val y = if(point.y.toLong().toFloat() == point.y) point.y.toLong() else point.y
        return "{\"x\":$x,\"y\":$y}"
    }
}
