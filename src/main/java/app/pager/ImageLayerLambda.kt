/*
 * Captures the arguments for one PageImage call and replays them when invoked as a composable.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import app.render.CropQuad
import app.render.DocumentSession
import app.render.ScanPage

class ImageLayerLambda(
    private val content: DocumentSession,
    private val matrix: ScanPage,
    private val index: Int,
    private val progress: Float,
    private val bitmap: ImageBitmap,
    private val points: CropQuad,
    private val scale: Float,
) {
    @Composable
    operator fun invoke() {
        // Only progress is wrapped as Dp here; the page, index, bitmap, points and scale pass
        // through unchanged.
        PageImage(
            content,
            matrix,
            index,
            Dp(progress),
            bitmap,
            points,
            scale
        )
    }
}
