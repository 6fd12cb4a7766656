/*
 * Renders the page's filter thumbnails in the order given by the index list and passes each one to
 * onPageReady as it finishes. Indices 0 to 4 pick a pipeline layer. A layer with an existing
 * rendition file is reused through refreshChildren, and index 0 otherwise loads the source. Other
 * indices are computed by the cleaner from copies of the index-0 and index-1 bitmaps kept across
 * iterations, so those two should come first in the list.
 */
package app.render

import android.graphics.Bitmap
import app.annot.StopWatch
import app.pdf.log
import app.core.provideCleaner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Handles sequential rendering of the 5 filter thumbnails */
class ThumbnailJob(
    private val pages: MutableList<Int>,
    private val deleteTemp: Boolean,
    private val pageModel: ScanPage,
    private val onPageReady: suspend (ImageResult) -> Unit,
) {
    /** Coroutine: render thumbnails (fast access to sourceBitmap and cleanedBitmap
     * for faster processing) */
    suspend fun run(scope: CoroutineScope) {
        val tTime = StopWatch()
        val filterLogs = mutableListOf<ThumbTiming>()
        val cleaner = provideCleaner()

        var sourceBit = null as Bitmap?
        var cleanBit = null as Bitmap?
        var state = ImageState.DEFAULT
        // An unknown index or a missing layer ends the whole run, not just this thumbnail.
        for (filter in pages) {
            val timing = StopWatch()
            val node =
                when (filter) {
                    0 -> pageModel.sourceLayer
                    1 -> pageModel.thumbnailLayerAuto
                    2 -> pageModel.thumbnailLayerGray
                    3 -> pageModel.thumbnailLayerWhite
                    4 -> pageModel.thumbnailLayerLightText
                    else -> null
                } ?: return

            val isOriginal = filter == 0
            val exists = PipelineNode.isPending(node) && (node.rendition.file()?.exists() == true)
            val image =
                when {
                    (exists || isOriginal) -> {
                        val im =
                            when (exists) {
                                true -> PipelineNode.refreshChildren(node)
                                false -> node.loadBitmapAsync(false)
                            }
                        // State comes only from loaded results, so cleaner-made thumbnails reuse
                        // the last loaded state with just the filter replaced.
                        im?.let { state = im.state }
                        im?.bitmap
                    }
                    else ->
                        cleaner.filterThumbnail(
                            sourceBit, cleanBit, filter, pageModel.documentColor
                        ).bitmap
                }
            if (image == null) {
                log("Page", "Thumbnail returned null bitmap")
                // A null bitmap also stops every remaining thumbnail.
                return
            }
            onPageReady(ImageResult(state.copy(filter = filter), image))
            // Each timing records the filter and whether a stored rendition was reused.
            filterLogs.add(ThumbTiming(timing.elapsedSinceLap(), filter, exists))
            when (filter) {
                // Independent copies are kept because the emitted bitmap is handed off below; they
                // feed the cleaner for later filters and are recycled after the loop.
                0 -> sourceBit = image.copy(Bitmap.Config.ARGB_8888, false)
                1 -> cleanBit = image.copy(Bitmap.Config.ARGB_8888, false)
            }
            // This is launched on IO without being awaited, so run can return before it finishes.
            scope.launch(Dispatchers.IO, block = RecycleBitmapCoroutine(exists, pageModel, filter, state, image))
        }
        sourceBit?.recycle()
        cleanBit?.recycle()
        if (!deleteTemp) {
            // Timing summary is built but not emitted
            tTime.elapsedSinceLap()
            filterLogs.joinToString {
                filterLabel(it.filter) }
        }
    }
}
