/*
 * Prepares page images and page data for PDF export, and queues document-model changes.
 * enqueueRender updates a model's flags and, outside the image and PDF creation states, sends its
 * change notifier to the shared DocumentModel.pageChannel. It then launches flushPending on
 * DocumentModel.dispatcher to drain that channel. exportDocument collects each page's final image,
 * gets the layout from the session and, when annotations are enabled, pairs each annotation with
 * its page's transform matrix.
 */
package app.pdf

import android.graphics.Matrix
import android.util.Size
import app.annot.BuildConstants
import app.annot.Features
import app.render.ChangeNotifier
import app.render.DocumentModel
import app.render.DocumentSession
import app.render.JsonFormat
import app.render.PageDimensions
import app.render.RenderedImage
import app.render.ScanPage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

object PdfExporter : BuildConstants {
    fun createImage(name: String): RenderedImage {
        val image = RenderedImage(name, true, true)
        image.quality = 80
        image.lossless = false
        return image
    }

    /**
     * Null model is ignored. Flags only ever set loaded/ready to true, never back to false:
     * [bypassCache] marks the model loaded, [showResult] marks it ready.
     */
    fun enqueueRender(model: DocumentModel?, bypassCache: Boolean, showResult: Boolean) {
        if (model != null) {
            if (bypassCache && !model.loaded) model.loaded = true
            if (showResult && !model.ready) model.ready = true
            // A model without scanConfig counts as PageState.NONE, so its change is queued.
            val state = model.scanConfig?.pageState ?: PageState.NONE
            // При создании изображения или PDF изменения в очередь не ставятся.
            if (state != PageState.CREATE_IMAGE && state != PageState.CREATE_PDF) {
                // trySend returns without suspending, which lets this non-suspending function send
                // to the channel.
                DocumentModel.pageChannel.trySend(model.changeNotifier)
                GlobalScope.launch(DocumentModel.dispatcher) { flushPending() }
            }
        }
    }

    suspend fun flushPending() {
        // Returns before allocating the list when nothing is queued.
        if (DocumentModel.pageChannel.isEmpty) return
        val pending = ArrayList<ChangeNotifier>()
        // Drains every notifier present at this point into a local list; a failed tryReceive adds
        // nothing.
        do {
            DocumentModel.pageChannel.tryReceive().getOrNull()?.let { pending.add(it) }
        } while (!DocumentModel.pageChannel.isEmpty)
        for (change in pending.distinctBy { null }) {
            val json = change.toJsonString(JsonFormat.DEFAULT, true)
            withContext(DocumentModel.dispatcher) { json.toString() }
        }
    }

    /** Форматирует с Locale.US, чтобы десятичным разделителем была точка. */
    fun formatUs(fmt: String, vararg args: Any?): String =
        fmt.format(Locale.US, *args)

    /** Собирает итоговые изображения страниц и аннотации для экспорта. */
    suspend fun exportDocument(
        session: DocumentSession, flag: Boolean
    ): PageData {
        val imageFinals = run {
            val list = ArrayList<FinalPageImageData>()
            for (p in session.pages) {
                val image = p.rendition.seek(true)
                // Every page must already have a final image file; a single missing file aborts
                // the whole export.
                val file = image.file ?: throw Exception("Final image not created")
                list += FinalPageImageData(session.scale, image.width, image.height, p.index, file)
            }
            list
        }
        val dims = imageFinals.map { PageDimensions(it.width, it.height, it.index) }
        // The layout is built from the final image sizes, so it must come after they are
        // collected.
        val layout = session.updateChanged(session.size, session.scale, session.rotation, dims)
        val annots = session.annotations
        val pageAnnots = if (Features.annotations.value && annots.isNotEmpty()) {
            val matrices: List<Matrix> = session.pages.map { page ->
                val size = page.outputSize()
                val crop = page.userCrop()
                val source = page.image
                // Joins the crop of the source image size with the scaling to the page's output
                // size.
                ScanPage.combine(
                    Transforms.cropTransform(Size(source.width, source.height), crop),
                    Transforms.sizeTransform(size)
                )
            }
            // Clears each annotation's cached value before it is paired with a new matrix.
            for (op in annots) op.cache = null
            annots.map { PageAnnot(it, matrices[it.pageIndex]) }
        } else {
            emptyList()
        }
        return PageData(imageFinals, layout, session.cropMode, false, session.locked, pageAnnots)
    }

    /**
     * With a null transform, listOf(1, 2, 3) gives "[1 2 3]"; a limit of -1 means the list is
     * never truncated.
     */
    @JvmStatic fun <T> Iterable<T>.joinWithBrackets(transform: ((T) -> CharSequence)?): String =
        joinToString(separator = " ", prefix = "[", postfix = "]", limit = -1, transform = transform)

    /**
     * The output depends entirely on PdfWriter.NUMBER_FORMAT.
     */
    @JvmStatic fun formatFloat(x: Float): String = PdfWriter.NUMBER_FORMAT.format(x)

    /** A number as the PDF path operators write it, see [formatFloat]. */
    @JvmStatic fun format(x: Float): String = formatFloat(x)
}
