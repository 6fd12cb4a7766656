/*
 * Steps the page pager one page with an animated scroll.
 */
package app.live

/**
 * Moves the page pager of [host] one page: [direction] 2 to the next page, any other value to the
 * previous one. Does nothing before the pager is composed or at either end.
 */
suspend fun pageStepCoroutine(host: PagerHost, direction: Int) {
    val pager = host.pagerSync?.pagePagerState ?: return
    val target = pager.currentPage + if (direction == 2) 1 else -1
    // The range check means a step back from the first page or past the last one does nothing.
    if (target in 0 until pager.pageCount) {
        pager.animateScrollToPage(target)
    }
}
