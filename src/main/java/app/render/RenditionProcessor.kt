/*
 * Builds a page's final image by loading the processed node's bitmap and, when the page has an
 * eraser layer, drawing that layer over it. It then publishes the result to the target. Loads run
 * under the node's mutex, so concurrent calls are serialised and a cached result returns early.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import kotlinx.coroutines.sync.withLock
import app.annot.StopWatch

class RenditionProcessor(val page: Page) :
    PipelineNode(page, listOf(page.processedNode, page.eraserNode), page.target) {

    var forceRender: Boolean = true

    /**
     * The node is ready only when both states are equal, the source is non-empty and the index is
     * not -1.
     */
    override fun canTransition(fromState: Rendition, toState: Rendition) =
        fromState == toState && !fromState.source.isEmpty() && fromState.index != -1

    override suspend fun loadBitmapAsync(force: Boolean): ImageResult =
        mutex.withLock {
            val total = StopWatch()
            val stopWatch = StopWatch()
            stopWatch.lap()
            cachedResult()?.let { return@withLock it }
            val nodeCopy =
                page.processedNode.loadBitmap() ?: throw Exception("Couldn't create processed bitmap")
            val image = nodeCopy.image
            stopWatch.lap()
            val markup = if (page.hasEraserLayer()) {
                // The eraser node is refreshed against the processed copy, and a failed load of
                // either node throws instead of returning a partial image.
                val eraser = page.eraserNode.ensureFresh(nodeCopy)
                    ?: throw Exception("Couldn't create eraser layer bitmap")
                val layer = eraser.image
                // Draw the eraser layer on top of the processed bitmap.
                val canvas = Canvas(image)
                val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER) }
                canvas.drawBitmap(layer, 0f, 0f, paint)
                // The layer bitmap is recycled once drawn, and the returned state takes the
                // eraser's layer info.
                layer.recycle()
                nodeCopy.state.copy(eraserLayer = eraser.state.eraserLayer)
            } else nodeCopy.state
            stopWatch.lap()
            updateTarget(markup, image, forceRender)
            stopWatch.finish()
            total.finish()
            ImageResult(markup, image)
        }

    /**
     * The flag stays set after this call and also applies to later loads.
     */
    suspend fun updateWithFlag(flag: Boolean): ImageRendition {
        this.forceRender = flag
        refresh()
        return rendition
    }
}
