/*
 * Captures an image, a source rect and placement values, and replays them as one DrawBitmapInRect
 * call when invoked as a composable.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect

class BitmapOverlayLambda(
    private val image: ImageBitmap,
    private val rect: IntRect,
    private val left: Float,
    private val top: Float,
    private val width: Float,
    private val height: Float,
) {
    @Composable
    operator fun invoke() {
        // Only height is wrapped as Dp; the other values pass through as plain floats.
        DrawBitmapInRect(image, rect, left, top, width, Dp(height))
    }
}
