/*
 * Frees page memory by trying release steps in a fixed order and stopping at the first one that
 * reports true. For one page, evictEntry tries the renderer or bitmap cache, then the source
 * layer, a full cache clear, the processing state, and lastly the renditions in tryEvict. The
 * session-wide methods run these steps page by page.
 */
package app.render

import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Semaphore

class SyncScheduler {

    /**
     * This always answers false, so trimCaches never reports that work was done.
     */
    suspend fun isReady(): Boolean = false

    suspend fun tryEvict(page: Page, skipRenderer: Boolean): Boolean {
        val renderer = page.renderer
        if (PipelineNode.isPending(page.pageStore)) {
            page.pageStore.clearRendition()
            return true
        }
        // The page store's rendition is tried first and is cleared even when skipRenderer is set
        // or the page has annotations.
        if (skipRenderer || page.hasAnnotations()) return false
        if (!PipelineNode.isPending(renderer)) return false
        renderer.clearRendition()
        return true
    }

    suspend fun evictEntry(page: Page, clearCache: Boolean, skipRenderer: Boolean, skipSource: Boolean): Boolean {
        if (!PipelineNode.isPending(page.bitmapCache)) {
            // The entry counts as evicted whatever the cache release reports
            if (!page.renderer.recycleBitmap()) page.bitmapCache.recycleBitmap()
            return true
        }
        // This step is skipped entirely when skipSource is true.
        if (!skipSource && page.sourceLayer.recycleBitmap()) return true
        if (clearCache) {
            page.clearCaches()
            return true
        }
        if (page.processingState.recycleBitmap()) return true
        return tryEvict(page, skipRenderer)
    }

    suspend fun tryRelease(page: Page, skipSource: Boolean): Boolean {
        // skipSource only guards the source layer, so the processing state is always tried first.
        if (page.processingState.recycleBitmap()) return true
        if (skipSource) return false
        return page.sourceLayer.recycleBitmap()
    }

    /**
     * any stops at the first page whose tryRelease returns true, so later pages keep their
     * bitmaps.
     */
    suspend fun anyEvictable(session: DocumentSession, skipSource: Boolean): Boolean =
        session.pages.any { tryRelease(it, skipSource) }

    suspend fun evictAll(
        session: DocumentSession,
        clearCache: Boolean,
        exclude: List<DocumentSession>,
        skipSource: Boolean
    ): Boolean {
        // An excluded session's pages keep their renderer rendition, because tryEvict then gets
        // skipRenderer true.
        val skipRenderer = exclude.contains(session)
        var any = false
        for (page in session.pages) {
            // Every page is visited even after a success, so the result is true if at least one
            // page released something.
            if (evictEntry(page, clearCache, skipRenderer, skipSource)) any = true
        }
        return any
    }

    // The background loop's names for the session-wide steps.
    /** Releases the first page of [session] that can let go of something, see [anyEvictable]. */
    suspend fun tryEvict(session: DocumentSession, skipSource: Boolean): Boolean = anyEvictable(session, skipSource)

    /** Releases what every page of [session] can, see [evictAll]. */
    suspend fun trimPage(
        session: DocumentSession,
        clearCache: Boolean,
        exclude: List<DocumentSession>,
        skipSource: Boolean
    ): Boolean = evictAll(session, clearCache, exclude, skipSource)

    /** The cache-wide trim step, see [isReady]. */
    suspend fun trimCaches(): Boolean = isReady()

    companion object {
        // This single-thread dispatcher and the one-permit semaphore are shared by every instance
        // through the companion.
        val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val semaphore = Semaphore(1)
    }

}
