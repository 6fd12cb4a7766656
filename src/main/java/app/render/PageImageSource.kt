/*
 * Acts as the root stage of a page's pipeline: it has no parents, accepts any state change, and
 * loads its bitmap for the page's current config state under the stage mutex, so loads run in
 * turn.
 */
package app.render

import kotlinx.coroutines.sync.withLock

/**
 * The first stage of a page's pipeline: the captured image itself, decoded from [layer]'s file.
 * The edits (crop, filter, brightness, contrast, eraser) never change it.
 */
class PageImageSource(val page: ScanPage, layer: ImageRendition) : PipelineNode(page, emptyList(), layer) {

    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean = true

    override suspend fun loadBitmapAsync(preserveFiltered: Boolean): ImageResult? = mutex.withLock {
        loadBitmap(page.configState.value)
    }
}
