/*
 * A suspend coroutine body that picks its job from the runtime type of its target. For a
 * CleanEdgeDetector it creates one directory per document type code under a base directory and
 * hands that base path to the native cleaning library. Any other target is treated as a
 * ScanSession, and its document model is torn down and marked unloaded.
 */
package app.clean

import app.document.PageImage
import app.document.PageSession
import app.live.ScanSession
import app.pdf.AppContextHolder
import app.pdf.CaptureTimings
import com.adobe.magic_clean.CameraCleanUtils
import java.io.File
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class BackgroundTaskRoutine(
    private val target: Any
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (target is CleanEdgeDetector) {
            prepareModelDirectories()
            return
        }

        resetDocumentModel()
    }

    /**
     * The base directory falls back to the app cache dir when CaptureTimings.baseDir is null;
     * mkdir results are ignored, so directories that already exist are fine.
     */
    private fun prepareModelDirectories() {
        Objects.toString(Thread.currentThread())

        for (mod in CleanEdgeDetector.docTypeCodes) {
            File(
                /* parent = */ CaptureTimings.baseDir ?: AppContextHolder.getContext().getCacheDir(),
                /* child = */ mod
            ).mkdir()
        }
        // Only Error, such as a native link failure, is caught and reported; ordinary exceptions
        // propagate to the coroutine.
        try {
            CameraCleanUtils.setBasePathToModels( (CaptureTimings.baseDir ?: AppContextHolder.getContext().getCacheDir())?.getPath() )
        } catch (t: Error) {
            CaptureTimings.reportError(t, "MagicCleanEdgeDetection")
        }
    }

    private fun resetDocumentModel() {
        // A target that is neither type fails here with a cast exception.
        val session = target as ScanSession
        val document = session.model
        // Pages are only released when the model is not suspended; loaded is cleared either way.
        if (document.suspendDepth <= 0) {
            val pages = document.pages
            if (pages.size > 0) {
                val pageIterator: Iterator<*> = pages.iterator()
                while (pageIterator.hasNext()) {
                    val page = pageIterator.next() as PageSession
                    // Each page's controller is detached and its images' layers invalidated before
                    // the list is cleared.
                    page.controller = null
                    val imageIterator: Iterator<*> = page.pages.iterator()
                    while (imageIterator.hasNext()) {
                        (imageIterator.next() as PageImage).invalidateLayers()
                    }
                }
                pages.clear()
            }
            document.pageIndex.clear()
        }
        document.loaded = false
    }

}
