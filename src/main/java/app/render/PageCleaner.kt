/*
 * Produces a page's cleaned layer from its stored page image and hands back an existing result
 * when there is one. Within the shared mutex, loadBitmapAsync first tries fetchBitmap, then loads
 * the stored bitmap and runs a CropAndCleanJob that targets this node, then reads the result back
 * with fetchBitmap. Pending files are kept per ImageState, and removeEntry takes them out under a
 * lock. onCancel deletes a cancelled file and clears it from its holder.
 */
package app.render

import android.util.Log
import app.clean.CleanEdgeDetector
import app.render.CropAndCleanJob
import app.core.ErrorReporter
import app.annot.StopWatch
import java.util.HashMap
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PageCleaner(
        val page: Page
    ) : PipelineNode(
            page = page,
            sources = listOf(page.pageStore),
            rendition = page.cleanedLayer
    ) {

    /**
     * Pending output files, keyed by the image state they were made for; guarded by lock when an
     * entry is removed.
     */
    private val pending = HashMap<ImageState, FileHolder>()
    private val lock = Object()

    // Takes the pending file for the given state, if there is one
    fun removeEntry(from: ImageState): FileHolder? {
        if (pending.containsKey(from)) {
            synchronized(lock) {
                return pending.remove(from)
            }
        }
        return null
    }

    /**
     * A state can move to another only if the crop and filter are unchanged, the crop is not zero
     * and the filter is not -1; for example, a matching crop with filter -1 gives false.
     */
    override fun canTransition(from: ImageState, to: ImageState): Boolean {
        return from.crop == to.crop && !to.crop.isZero() && from.filter == to.filter && to.filter != -1
    }

    override suspend fun loadBitmapAsync(isBackground: Boolean): ImageResult? {
        // The mutex serialises loads, so a second caller waits and can then pick up the first
        // caller's result through fetchBitmap.
        mutex.withLock {
            // Return an existing result if one is already available
            fetchBitmap()?.let { return it }

            // Fall back to clean operation
            val sw = StopWatch()
            val cycleSw = StopWatch()
            try {
                val bitmap = loadFromLayer(page.pageStore)

                // Cleaning runs on the cleaning dispatcher; run()'s return value is not used for
                // the result, which is read back through fetchBitmap once the job finishes.
                val result = withContext(CleanEdgeDetector.cleaningDispatcher) {
                    CropAndCleanJob(
                            page = page,
                            bitmap = bitmap,
                            target = this@PageCleaner,
                            isBackground = false,
                            nativePtr = null
                    ).run()
                }

                // Record how long the cleaning took
                val cycleElapsed = cycleSw.lapAndReset()
                Timings.report(page.timingsKey) { cycleElapsed }

                // Null here means the job did not leave a bitmap to fetch.
                val cleaned = fetchBitmap()
                cycleSw.lap()
                sw.lap()
                return cleaned
            } catch (e: Exception) {
                ErrorReporter.report(e)
                Log.e("Page", "CleanImageOperation run", e)
                return null
            }
        }
    }

    override fun onCancel(d: FileHolder?) {
        // Any exception while deleting is ignored, so cancelling never throws.
        if (d != null) {
            try {
                d.file?.delete()
                d.file = null
            } catch (e: Exception) {

            }
        }
    }

}
