/*
 * Builds one filter bar preview while holding the stage's mutex, so concurrent calls run one at a
 * time. When refreshChildren(this) returns a result, that result is used as it is. Otherwise the
 * source thumbnail is loaded, cleaned by filterThumbnail with this filter and the page's document
 * colour, published under the thumbnail's state and returned. A null at any step yields null.
 */
package app.render

import app.core.ScanUtils
import kotlinx.coroutines.sync.withLock

/**
 * The small preview of one filter on the filter bar: the page's thumbnail (the first of
 * [sources]) cleaned with [filter] (1 auto, 2 grayscale, 3 whiteboard, 4 light text) into [layer].
 */
class FilterThumbStage(
    val page: ScanPage,
    private val filter: Int,
    sources: List<PipelineNode>,
    layer: ImageRendition
) : PipelineNode(page, sources, layer) {
    /**
     * first() throws when sources is empty, so a stage needs at least one source.
     */
    private val source = sources.first()

    /** The thumbnail follows the crop only; the filter is fixed. */
    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean =
        fromState.crop == toState.crop && !toState.crop.isZero()

    override suspend fun loadBitmapAsync(preserveFiltered: Boolean): ImageResult? = mutex.withLock {
        refreshChildren(this) ?: run {
            val thumb = source.loadBitmapAsync(true) ?: return@run null
            val cleaned = ScanUtils.edgeDetector()
                .filterThumbnail(thumb.bitmap, null, filter, page.documentColor).bitmap
                ?: return@run null
            publishBitmap(thumb.state, cleaned, preserveFiltered)
            ImageResult(thumb.state, cleaned)
        }
    }
}
