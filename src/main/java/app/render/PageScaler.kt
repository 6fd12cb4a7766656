/*
 * Builds a scaled copy of the stored page image whose shorter side is 512 pixels. Inside the
 * shared mutex, loadBitmapAsync reads the stored bitmap, draws it scaled into a new ARGB_8888
 * bitmap, recycles the source, and publishes the copy only for background loads. Only crop changes
 * block a transition, as the filter is not checked.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlinx.coroutines.sync.withLock

class PageScaler(
        val page: Page,
        sources: List<Renderer>,
        rendition: ImageRendition,
) : PipelineNode(page = page, sources = sources, rendition = rendition) {

    /**
     * True only when the crop is unchanged and not zero; the filter may differ.
     */
    override fun canTransition(from: ImageState, to: ImageState): Boolean {
        return from.crop == to.crop && !to.crop.isZero()
    }

    override suspend fun loadBitmapAsync(isBackground: Boolean): ImageResult? {
        mutex.withLock {
            fetchBitmap()
            val bitmap = fetchBitmapNow(page.pageStore)
            if (bitmap != null) {
                // Scale so that the shorter side becomes 512 pixels
                val originalBitmap = bitmap.bitmap
                val targetWidth = 512.0f
                // The scale is taken from the shorter side, so 1024x2048 gives 0.5 and 512x1024,
                // while 256x400 gives 2.0 and is upscaled to 512x800.
                val scale = targetWidth / minOf(originalBitmap.width, originalBitmap.height)
                val newWidth = (originalBitmap.width * scale).toInt()
                val newHeight = (originalBitmap.height * scale).toInt()

                val bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val matrix = android.graphics.Matrix()
                matrix.setRectToRect(
                        android.graphics.RectF(0f, 0f, originalBitmap.width.toFloat(), originalBitmap.height.toFloat()),
                        android.graphics.RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
                        android.graphics.Matrix.ScaleToFit.FILL
                )
                canvas.drawBitmap(originalBitmap, matrix, null)
                // The source bitmap is recycled here, so the stored bitmap can no longer be drawn
                // after this call.
                originalBitmap.recycle()

                // Foreground callers receive the copy only in the returned result, which is not
                // published.
                if (isBackground) {
                    publishBitmap(bitmap.state, bmp, true)
                }
                return ImageResult(bitmap.state, bmp)
            }
            return null
        }
    }
}
