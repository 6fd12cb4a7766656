/*
 * Feeds pager page changes into the controller's stored position and into the caller's block.
 * Image indices are mapped through the controller's offset table, and a repeat of the stored
 * position is skipped.
 */
package app.pager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns the current page of the followed pager into a document position, stores it on the
 * controller and hands it to the block. Source 0 follows the image pager (one entry per image),
 * any other value the page pager (image 0 of the page).
 */
internal class PageChangeCollector(
    private val source: Int,
    private val controller: PagerSyncController,
    private val block: (DocumentPosition) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val position = when (source) {
            // An image index outside the table is dropped without updating anything.
            0 -> controller.pageOffsets.imageToPositionIndex.getOrNull(value) ?: return
            else -> DocumentPosition(value, 0)
        }
        // An unchanged position is not passed on again.
        if (position == controller.position) {
            return
        }
        // The position is stored before block is called, so block already sees the new position on
        // the controller.
        controller.position = position
        block(position)
    }
}
