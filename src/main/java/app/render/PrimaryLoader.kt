package app.render

import kotlinx.coroutines.sync.withLock

/**
 * Node fed by the mask processor and drawn onto the eraser layer; a result is only built when the
 * page has annotations.
 */
class PrimaryLoader(private val renderer: ScanPage) : PipelineNode(renderer, listOf(renderer.maskProcessor), renderer.eraserLayer) {
    /** The page this stage renders for. */
    val page: ScanPage
        get() = renderer

    override suspend fun loadBitmapAsync(refresh: Boolean): ImageResult? = mutex.withLock {
        // A result from a child refresh wins; the local render runs only when that gives null.
        refreshChildren() ?: loadResult()
    }

    /** The eraser layer drawn over [base] (the adjusted image) when the page has marks. */
    suspend fun ensureFresh(base: ImageResult): ImageResult? = loadResult(base)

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
                    renderer.eraserProcessor,
                    null
                )
            }

            // all annotations done: render over the mask bitmap, fetching it unless one was given
            else -> {
                // A caller-supplied bitmap skips a fresh fetch from the mask processor; a null
                // fetch yields no result.
                val annotationResult = cachedBitmap ?: fetchBitmapNow(renderer.maskProcessor)
                when {
                    annotationResult == null -> null
                    else -> renderer.renderLayer(
                        annotationResult.state,
                        annotationResult.bitmap.width,
                        annotationResult.bitmap.height,
                        renderer.eraserProcessor,
                        annotationResult.bitmap
                    )
                }
            }
        }
    }

    /**
     * Reuse needs the same eraser time and crop, a nonzero target crop, equal brightness and
     * contrast, and equal filter once every annotation is done.
     */
    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean =
        fromState.eraserUpdateTime == toState.eraserUpdateTime &&
                fromState.crop == toState.crop && !toState.crop.isZero &&
                (!renderer.allAnnotationsDone() || fromState.filter == toState.filter) &&
                fromState.brightness == toState.brightness && fromState.contrast == toState.contrast
}
