/*
 * Maps an index to a DocumentPosition via pageSource's offsets, falls back to DocumentPosition(0,
 * 3, 0) when none is found, and reports true when looking forward and false when looking backward.
 */
package app.pager

class PageInfoLookup(
    private val pageSource: PagerSyncController,
    private val onResult: (DocumentPosition, Boolean) -> Unit,
    ) {

    fun lookupForward(index: Int) {
        val result = pageSource.pageOffsets.imageToPositionIndex.getOrNull(index)
            ?: DocumentPosition(0, 3, 0)
        onResult(result, true)
    }

    fun lookupBackward(index: Int) {
        val result = pageSource.pageOffsets.imageAt(index)
            ?: DocumentPosition(0, 3, 0)
        onResult(result, false)
    }
}
