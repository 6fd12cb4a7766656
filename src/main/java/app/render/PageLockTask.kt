package app.render

import android.graphics.Bitmap
import app.annot.DrawUtils
import kotlinx.coroutines.sync.withLock

// Pipeline step for a single page; its work runs while holding the node's mutex.
class PageLockTask(
    val page: ScanPage,
) : PipelineNode(page, listOf(page.thumbnailLoader), page.screenResLayer) {

    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean {
        return true
    }

    override suspend fun loadBitmapAsync(defaultIfNoValue: Boolean): ImageResult? {
        // The lock keeps loads for this node from running at the same time; the work itself
        // happens in the IO context.
        return mutex.withLock {
            val state = page.thumbnailLoader
            DrawUtils.withIoContext {
                PipelineNode.loadBitmapBlock(this@PageLockTask, state, page)
            }
        }
    }
}
