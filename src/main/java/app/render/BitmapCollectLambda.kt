package app.render

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One-shot suspend fns that collect the current bitmap from every loaded
 * page of a DocumentSession.
 *
 * All three families (merged/filtered/preview) iterate session.pages
 * with the same `?.let { list += BitmapInfo(it, page.pageIndex) }` shape; the only
 * difference is the ScanPage method each call invokes.
 */
class BitmapCollectLambda(
    private val session: DocumentSession,
    private val preserveFiltered: Boolean,
) : suspend (CoroutineScope) -> List<BitmapInfo> {
    /** Which family [invoke] collects: 0 merged, 1 filtered, anything else preview. */
    private var kind = 0

    /** The runners' call form (IoWorkRunner, ImageRunner); [completion] is never read. */
    constructor(
        session: DocumentSession,
        preserveFiltered: Boolean,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
        kind: Int,
    ) : this(session, preserveFiltered) {
        this.kind = kind
    }

    /** Runs the collection [kind] selects; the runners call it on the IO dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): List<BitmapInfo> = when (kind) {
        0 -> collectMerged()
        1 -> collectFiltered()
        else -> collectPreview()
    }

    /**
     * Pages whose merged render returns null are skipped, so the list can be shorter than
     * session.pages and indices come from page.pageIndex, not position.
     */
    suspend fun collectMerged(): List<BitmapInfo> {
        val bitmapList = mutableListOf<BitmapInfo>()
        for (i in session.pages.indices) {
            val page = session.pages[i]
            // The second argument is true while the page still has annotations not done.
            page.renderMergedBitmap(preserveFiltered, !page.allAnnotationsDone())?.let {
                bitmapList.add(BitmapInfo(it, page.pageIndex))
            }
        }
        return bitmapList
    }

    suspend fun collectFiltered(): List<BitmapInfo> {
        val bitmapList = mutableListOf<BitmapInfo>()
        // Result order follows session.pages; an empty session yields an empty list.
        session.pages.forEachIndexed { _, loader ->
            loader.renderFilteredBitmap(preserveFiltered)?.let {
                bitmapList.add(BitmapInfo(it, loader.pageIndex))
            }
        }
        return bitmapList
    }

    suspend fun collectPreview(): List<BitmapInfo> {
        val bitmapList = mutableListOf<BitmapInfo>()
        session.pages.forEachIndexed { _, loader ->
            loader.getPreviewBitmap(preserveFiltered)?.let {
                bitmapList.add(BitmapInfo(it, loader.pageIndex))
            }
        }
        return bitmapList
    }
}
