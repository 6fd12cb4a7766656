package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawTransform

class DrawTransformLambda(
    private val layer: ScaleFitParameters,
    private val scale: Float,
    private val rotation: Float,
) : (DrawTransform) -> Unit {
    /**
     * The steps apply in order: center on the widget, scale and rotate about that point, then
     * shift so the content center lies on it.
     */
    override fun invoke(p1: DrawTransform) {
        // Start by moving content center to widget center, this keeps zooming and rotating
        // centered on widget.
        p1.translate(layer.availableBounds.width / 2, layer.availableBounds.height / 2)
        // Scale and rotate with content center as pivot
        p1.scale(scale, scale, pivot = Offset.Zero)
        p1.rotate(rotation, pivot = Offset.Zero)
        // Move back by half the content size so the content is centered on the pivot
        p1.translate(
            -layer.contentBounds.width / 2,
            -layer.contentBounds.height / 2
        )
        // Clip to the content bounds
        p1.clipRect(
            0f,
            0f,
            layer.contentBounds.width,
            layer.contentBounds.height
        )
    }
}
