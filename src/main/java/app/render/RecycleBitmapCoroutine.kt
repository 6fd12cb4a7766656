/*
 * Hands a rendered bitmap to one of the page's layers, chosen by layerIndex, and then recycles the
 * bitmap. The layer receives it only when publish is false, and an index outside 0 to 4 skips that
 * step.
 */
package app.render

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

class RecycleBitmapCoroutine(
    private val publish: Boolean,
    private val page: ScanPage,
    private val layerIndex: Int,
    private val publishedState: ImageState,
    private val sourceBitmap: Bitmap,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!publish) {
            // Index 0 is the source layer, and 1 to 4 are the auto, gray, white and light-text
            // thumbnail layers.
            val layer = when (layerIndex) {
                0 -> page.sourceLayer
                1 -> page.thumbnailLayerAuto
                2 -> page.thumbnailLayerGray
                3 -> page.thumbnailLayerWhite
                4 -> page.thumbnailLayerLightText
                else -> null
            }
            if (layer != null) {
                // The state the bitmap was rendered for.
                val filter = publishedState
                layer.publishBitmap(filter, sourceBitmap, true)
            }
        }
        // The bitmap is recycled whether or not it was published
        sourceBitmap.recycle()
    }
}
