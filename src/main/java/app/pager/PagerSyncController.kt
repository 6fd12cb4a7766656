/*
 * Keeps a page pager and an image pager in step with a stored DocumentPosition. A page maps to an
 * image index by adding the image offset to that page's entry in pageToImageIndex.
 * collectAndScroll reports the stored position and jumps there without animation. It then follows
 * the chosen pager's current page through snapshotFlow and forwards each change.
 */
package app.pager

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class PagerSyncController(
    @JvmField val pageOffsets: PageImageLookup,
    pagePagerState: PagerState,
    imagePagerState: PagerState,
    @JvmField var position: DocumentPosition,
) {

    @JvmField
    val pagePagerState: PagerState = pagePagerState

    @JvmField
    val imagePagerState: PagerState = imagePagerState

    suspend fun scrollTo(page: Int, idx: Int, showImages: Boolean) {
        if (showImages) {
            // For example, an entry of 5 for page 2 with idx 1 scrolls to image 6. A page with no
            // entry counts as offset 0.
            val imageIdx = pageOffsets.pageToImageIndex.getOrElse(page) { 0 } + idx
            imagePagerState.animateScrollToPage(imageIdx)
        } else {
            pagePagerState.animateScrollToPage(page)
        }
    }

    suspend fun collectAndScroll(showImages: Boolean, block: (DocumentPosition) -> Unit) {
        block(position)
        // Jump to the stored position before following page changes.
        if (showImages) {
            val imageIdx = pageOffsets.pageToImageIndex.getOrElse(position.pageIndex) { 0 } + position.imageIndex
            imagePagerState.scrollToPage(imageIdx)
        } else {
            pagePagerState.scrollToPage(position.pageIndex)
        }
        // 0 stands for image mode and 1 for page mode, and the same value goes to both the source
        // and the collector.
        val sourceIndex = if (showImages) 0 else 1
        val source = CurrentPageSource(this, sourceIndex)
        // distinctUntilChanged passes on only changed values. collect keeps suspending until the
        // caller's coroutine is cancelled.
        snapshotFlow(source)
            .distinctUntilChanged()
            .collect(PageChangeCollector(sourceIndex, this, block))
    }
}
