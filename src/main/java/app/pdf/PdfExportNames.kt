/*
 * Gives the document, page, final-stage and annotation classes the member names the PDF export
 * calls, mostly as one-field reads or one-call forwards, and adds the few helpers that compute
 * something. annotations keeps only the AnnotBase entries of the session's listeners, in their
 * order. updateChanged passes layoutImages a fresh ArrayList built from dims. combine copies first
 * and post-concatenates second, so neither argument changes and points go through first, then
 * second. Chained, cropTransform sends the crop quad to the unit square and sizeTransform scales
 * it up, so Size(200, 100) takes (1, 1) to (200, 100).
 */
package app.pdf

import android.graphics.Matrix
import android.graphics.PointF
import android.util.Size
import app.annot.AnnotBase
import app.annot.AnnotDrawable
import app.render.ChangeNotifier
import app.render.CropQuad
import app.render.DocumentModel
import app.render.DocumentSession
import app.render.FinalStage
import app.render.ImageRendition
import app.render.PageDimensions
import app.render.PageLayout
import app.render.PaperSize
import app.render.ScanPage

/*
 * The names the PDF export gives the members of the document, page and annotation classes.
 */

/** What the document is being captured for: while an image or a PDF is created, no change is queued. */
typealias PageState = ConnectedWorkflowType

val ScanConfiguration.pageState: PageState
    get() = connectedWorkflowType

/** What writes the model's metadata when it changes. */
val DocumentModel.changeNotifier: ChangeNotifier
    get() = watcher

/** The paper size of the page. */
val DocumentSession.size: PaperSize
    get() = pageSize

/** The capture mode of the page (null: a plain document). */
val DocumentSession.cropMode: app.render.CaptureMode?
    get() = documentType

/** The page's annotations. */
val DocumentSession.annotations: List<AnnotBase>
    get() = listeners.filterIsInstance<AnnotBase>()

/** Lays the final images ([dims], in page order) out on a page of [size] at [scale], see [DocumentSession.layoutImages]. */
fun DocumentSession.updateChanged(size: PaperSize, scale: Float, rotation: Int, dims: List<PageDimensions>): PageLayout =
    layoutImages(size, scale, rotation, ArrayList(dims))

/** The image's final rendition (the final stage, which writes the final layer). */
val ScanPage.rendition: FinalStage
    get() = finalStage

/** The rotation of the image, as the export lists it with each final image. */
val ScanPage.index: Int
    get() = rotation

/** The size of the image's output: the original's cropped size. */
fun ScanPage.outputSize(): Size = screenSize

/** The crop the user set. */
fun ScanPage.userCrop(): CropQuad = crop

/** The original image. */
val ScanPage.image: ImageRendition
    get() = originalLayer

/** [first], then [second]. */
fun ScanPage.Companion.combine(first: Matrix, second: Matrix): Matrix =
    Matrix(first).apply { postConcat(second) }

/** The final layer, rendered first when [render] is true and it is out of date. */
suspend fun FinalStage.seek(render: Boolean): ImageRendition {
    // With render false nothing is refreshed, so the caller gets the layer as it stands, possibly
    // out of date.
    if (render) ensureFresh()
    return layer
}

val FinalPageImageData.width: Int
    get() = imageWidth

val FinalPageImageData.height: Int
    get() = imageHeight

/** The rotation of the final image. */
val FinalPageImageData.index: Int
    get() = rotation

/** The annotation's cached drawable, dropped before an export. */
var AnnotBase.cache: AnnotDrawable?
    get() = renderable
    set(value) {
        renderable = value
    }

/** Which image of its page the annotation was drawn on. */
val AnnotBase.pageIndex: Int
    get() = matrixIndex

/** The matrices that take an image's pixels to its output. */
object Transforms {
    /** Maps the crop's corners in an image of [sourceSize] onto the unit square. */
    fun cropTransform(sourceSize: Size, crop: CropQuad): Matrix =
        ScanPage.perspectiveMatrix(
            CaptureTimings.mapCorners(sourceSize, crop),
            arrayOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f)),
        )

    /** Scales the unit square to [size]. */
    fun sizeTransform(size: Size): Matrix =
        Matrix().apply { setScale(size.width.toFloat(), size.height.toFloat()) }
}

/** Whether the crop is an upright rectangle: its top and bottom edges level, its sides plumb. */
fun CropQuad.isRect(): Boolean {
    // The destructuring reads corners as top-left, top-right, bottom-right, bottom-left, the same
    // order as the unit-square targets in cropTransform, and needs at least four entries.
    val (tl, tr, br, bl) = corners
    // The comparison is exact float equality, so (0,0), (10,0), (10,5), (0,5) is a rectangle, but
    // moving the bottom-right corner to (10, 5.001) makes it false.
    return tl.y == tr.y && bl.y == br.y && tl.x == bl.x && tr.x == br.x
}

/**
 * Makes the image's size known before the export lays it out ([ImageRendition.loadDimensions]);
 * [smallDocument] tells that the document has at most 25 pages, which changes nothing here.
 */
fun ImageRendition.load(@Suppress("UNUSED_PARAMETER") smallDocument: Boolean): Boolean = loadDimensions()
