/*
 * Reads one pager's current page on each call. Because it reads compose state, a snapshotFlow
 * built on it emits whenever that page changes.
 */
package app.pager

/**
 * Reads the current page of one of the controller's two pagers for snapshotFlow: source 0 is the
 * image pager, any other value the page pager.
 */
internal class CurrentPageSource(
    private val controller: PagerSyncController,
    private val source: Int,
) : () -> Int {
    override fun invoke(): Int = when (source) {
        0 -> controller.imagePagerState.currentPage
        else -> controller.pagePagerState.currentPage
    }
}
