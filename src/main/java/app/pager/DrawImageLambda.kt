/*
 * Draws one image into a DrawScope under a transform that GestureAnimator.drawOperation builds
 * from the captured alpha.
 */
package app.pager

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.pdf.CaptureTimings

/**
 * DrawImageLambda — draws an image under the transform computed for the captured state.
 */
class DrawImageLambda(
    private val transformState: GestureAnimator,
    private val alpha: Float,
    private val image: ImageBitmap,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val scope = p1 as DrawScope
        val captured = transformState
        val transform = captured.drawOperation(alpha, true)
        val drawContext = scope.drawContext
        val originalSize = drawContext.size
        // The save/restore pair, together with resetting the size, keeps the transform from
        // carrying over to later drawing in the same scope.
        drawContext.canvas.save()
        transform.transformBlock(drawContext.transform)
        scope.drawImage(image = image)
        drawContext.canvas.restore()
        drawContext.size = originalSize
        return Unit
    }
}
