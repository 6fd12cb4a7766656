/*
 * Resumes a scan session by loading its stored metadata into the document store, wrapping each
 * page that is not yet in the page map, and publishing the page list to UI state. If callbacks are
 * given, they are told of success or failure on the main dispatcher. Any exception during loading
 * is logged and reported as a failure.
 */
package app.live

import android.util.Log
import com.adobe.scan.sdk.ScanSession as AdobeScanSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SessionResumeTask(
    private val session: ResumableSession,
    private val pipeline: ScanSession,
    private val callbacks: AdobeScanSession.ResumableState.Callbacks?,
) {
    suspend operator fun invoke() {
        try {
            val metadata = session.lazyPrimary.value
            val documentStore = pipeline.documentStore
            documentStore.loadMetadata(metadata)
            for (page in documentStore.pages) {
                // Pages that already have a wrapper keep it, so a repeated resume does not replace
                // them.
                if (page !in pipeline.pageMap) {
                    pipeline.pageMap[page] = ScanPageWrapper(page, pipeline)
                }
            }
            // toList publishes a new list, so later changes to the store's list do not change the
            // held value.
            pipeline.pageState.pagesHolder.value = documentStore.pages.toList()
            callbacks?.let { cb -> withContext(Dispatchers.Main) { cb.onSessionResumed() } }
        } catch (e: Exception) {
            Log.e("ScanSessionImpl", "Scan Session Resume failed", e)
            callbacks?.let { cb -> withContext(Dispatchers.Main) { cb.onSessionResumeFailed() } }
        }
    }
}
