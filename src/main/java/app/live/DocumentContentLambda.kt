package app.live

import androidx.compose.runtime.Composable
import app.pdf.CaptureTimings

/**
 * Renders the document content of a [PagerHost] and marks pages in its page flags.
 */
internal class DocumentContentLambda(private val controller: PagerHost) {

    /**
     * The second argument is accepted only to fit the caller's signature and is never read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun markPage(pageIndex: Int, ignored: Int) {
        // Sets the page's flag; PageClearLambda clears it again.
        controller.pageFlags.set(pageIndex)
    }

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
