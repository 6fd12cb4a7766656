package app.live

/**
 * Clears the flag of a page and, if a pending request waits for that page
 * (or for any page) and the page is available, hands the page to the request.
 */
internal class PageClearLambda(private val controller: PagerHost) : (Int, Int, Long) -> Unit {

    @Suppress("UNUSED_PARAMETER")
    override operator fun invoke(pageIndex: Int, eventId: Int, eventTime: Long) {
        controller.pageFlags.clear(pageIndex)
        val request = controller.loadRequest
        if (request != null) {
            val targetPage = request.page
            // A request with no page accepts whichever page is cleared first.
            val matchesPage = targetPage == null || (targetPage as ScanPageWrapper).pageIndex == pageIndex
            val page = controller.sessionImpl.getPage(pageIndex)
            if (matchesPage && page != null) {
                request.onLoaded(page)
                // The request is dropped only after a delivered page, so a missing page keeps it
                // waiting.
                controller.loadRequest = null
            }
        }
    }
}
