package app.live

import kotlinx.coroutines.withContext
import app.render.DocumentBackgroundLoop
import app.render.SyncScheduler

/**
 * Coroutine actions of a [PagerHost]: loading the pages in the background and
 * moving the pager one position forward or back.
 */
internal class LaunchEffectAction(private val controller: PagerHost) {

    /**
     * Runs the background loop over the page set on the scheduler's dispatcher and suspends until
     * it finishes.
     */
    suspend fun loadPages() {
        val pages = controller.pageSet
        withContext(SyncScheduler.dispatcher) { DocumentBackgroundLoop(controller.sessionCallbacks, pages).run(this) }
    }

    suspend fun moveToNextPage() {
        moveTo(1)
    }

    suspend fun moveToPreviousPage() {
        moveTo(-1)
    }

    private suspend fun moveTo(delta: Int) {
        val documentState = controller.overlayState
        val imageMode = documentState.imageMode.value
        val pagerSync = controller.pagerSync
        val pagerState = pagerSync.position
        val lookup = pagerSync.pageOffsets
        val pageIndex = pagerState.pageIndex

        // In image mode the target is found through the flat list of image positions.
        val target = if (imageMode) {
            // A page index outside the lookup falls back to image 0, so the move counts from the
            // first image instead of failing.
            val startImage = if (pageIndex >= 0 && pageIndex <= lookup.pageToImageIndex.lastIndex) {
                lookup.pageToImageIndex[pageIndex]
            } else {
                0
            }
            // getOrNull yields null past either end, so moving beyond the first or last image does
            // nothing.
            lookup.imageToPositionIndex.getOrNull(startImage + pagerState.imageIndex + delta)
        } else {
            // Outside image mode the delta steps whole pages, and imageAt decides the image within
            // the target page.
            lookup.imageAt(pageIndex + delta)
        }
        if (target != null) {
            controller.pagerSync.scrollTo(target.pageIndex, target.imageIndex, imageMode)
        }
    }
}
