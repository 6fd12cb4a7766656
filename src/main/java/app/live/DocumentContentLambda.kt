package app.live

import androidx.compose.runtime.Composable
import app.pdf.CaptureTimings

/**
 * Renders the document content of a [PagerHost] and marks pages in its page flags.
 */
internal class DocumentContentLambda(private val controller: PagerHost) : (Int, Int) -> Unit {

    /** The host's call form: [kind] 0 is used for [Content], 1 for [markPage]; both are members. */
    constructor(controller: PagerHost, @Suppress("UNUSED_PARAMETER") kind: Int) : this(controller)

    /**
     * The second argument is accepted only to fit the caller's signature and is never read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun markPage(pageIndex: Int, ignored: Int) {
        // Sets the page's flag; PageClearLambda clears it again.
        controller.pageFlags.set(pageIndex)
    }

    /** The loading callbacks' call form: marks page [pageIndex], see [markPage]. */
    override fun invoke(pageIndex: Int, ignored: Int) = markPage(pageIndex, ignored)

    /** [Content] as the composable lambda that the host passes to the scan theme. */
    val content: @Composable () -> Unit
        get() = { Content() }

    @Composable
    fun Content() {
        val pages = controller.pagesHolder
        val sessionCallbacks = controller.pageSession
        val scope = controller.scope
        val pagerSync = controller.pagerSync
        val documentState = controller.overlayState
        CaptureTimings.DocumentPages(pages, sessionCallbacks, documentState, pagerSync, scope)
    }
}
