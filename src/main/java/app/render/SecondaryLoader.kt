/*
 * Pipeline stage that draws the annotation layer with the alternate processor on top of the
 * renderer's output. A load holds the mutex, lets refreshChildren supply a result first, then
 * tries a bitmap loaded for the current config state. Only after that does it render, either at
 * screen size or over the child's bitmap.
 */
package app.render

import kotlinx.coroutines.sync.withLock

class SecondaryLoader(private val renderer: ScanPage) : PipelineNode(renderer, listOf(renderer.renderer), renderer.eraserLayerWithoutAdjust) {
    override suspend fun loadBitmapAsync(refresh: Boolean): ImageResult? = mutex.withLock {
        refreshChildren() ?: loadResult()
    }

    /**
     * Returns null when the page has no annotations; cachedBitmap only replaces the fetch once all
     * annotations are done.
     */
    suspend fun loadResult(cachedBitmap: ImageResult? = null): ImageResult? = when {
        !renderer.hasAnnotations() -> null
        else -> loadBitmap(configState.value) ?: when {

            // not every annotation is done: render the current state at screen size
            !renderer.allAnnotationsDone() -> {
                val size = renderer.screenSize()
                renderer.renderLayer(
                    configState.value,
                    size.width,
                    size.height,
                    renderer.alternateProcessor,
                    null
                )
            }

            // all annotations done: render over the renderer's bitmap, fetching it unless one was given
            else -> {
                // The layer uses this result's own state and bitmap size, not configState, so it
                // matches its base image.
                val annotationResult = cachedBitmap ?: fetchBitmapNow(renderer.renderer)
                when {
                    annotationResult == null -> null
                    else -> renderer.renderLayer(
                        annotationResult.state,
                        annotationResult.bitmap.width,
                        annotationResult.bitmap.height,
                        renderer.alternateProcessor,
                        annotationResult.bitmap
                    )
                }
            }
        }
    }

    /**
     * States can be reused only if the eraser time and crop are equal, the target crop is
     * non-zero, and the filter is equal once all annotations are done.
     */
    override fun canTransition(fromState: ImageState, toState: ImageState) =
        fromState.eraserUpdateTime == toState.eraserUpdateTime &&
                fromState.crop == toState.crop && !toState.crop.isZero &&
                (!renderer.allAnnotationsDone() || fromState.filter == toState.filter)
}
