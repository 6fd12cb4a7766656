/*
 * Draws an image centred on the canvas while blending offset, rotation and scale between two
 * states by progress, with the end scale taken from GestureAnimator for the end rotation; it draws
 * nothing if the image, the offset or the animator is missing.
 */
package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.util.lerp

/**
 * DrawRotatedImageLambda — draws a rotated, scaled image on a DrawScope,
 * interpolating between start and end transformation states.
 */
class DrawRotatedImageLambda(
    private val image: ImageBitmap?,
    private val offset: Offset,
    private val transformState: GestureAnimator?,
    private val progress: Float,
    private val startRotation: Float,
    private val endRotation: Float,
    private val startScale: Float,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val img = image ?: return Unit
        if (offset == Offset.Unspecified) return Unit
        val ts = transformState ?: return Unit

        val scope = p1 as DrawScope
        val canvasCenter = scope.center
        val drawContext = scope.drawContext
        val originalSize = drawContext.size
        drawContext.canvas.save()

        // Interpolate between start and end transform states
        val interpolatedOffset = lerp(offset, Offset.Zero, progress)
        // For progress 0.5, offset (40, 0), rotation 0 to 90 and scale 1 to a target of 0.8, the
        // image is drawn shifted by (20, 0), rotated 45 degrees and scaled by 0.9.
        val interpolatedRotation = lerp(startRotation, endRotation, progress)
        val targetScale = ts.scaleForRotation(endRotation, true)
        val interpolatedScale = lerp(startScale, targetScale, progress)

        drawContext.transform.apply {
            translate(interpolatedOffset.x, interpolatedOffset.y)
            translate(canvasCenter.x, canvasCenter.y)
            scale(interpolatedScale, interpolatedScale, Offset.Zero)
            rotate(interpolatedRotation, Offset.Zero)
            // Applied last, this moves the image centre onto the pivot, so the scale and rotation
            // turn the image about its own centre at the canvas centre.
            translate(-img.width / 2f, -img.height / 2f)
        }

        scope.drawImage(image = img)
        drawContext.canvas.restore()
        drawContext.size = originalSize
        return Unit
    }
}
