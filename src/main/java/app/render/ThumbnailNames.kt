/*
 * Gives the thumbnail stage its own names for crop geometry, corner detection and logging. Most
 * members forward straight to CropQuad and CleanEdgeDetector; CropWithMagicCoroutine only builds a
 * suspend lambda, and a new CropWithMagicCleanCoroutine is created and run each time that lambda
 * is invoked. filterLabel maps a filter code to the FilterType at that position, so 0 gives the
 * first entry's name, while -1 or a code past the last entry gives the number as text.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import app.clean.CleanEdgeDetector
import app.clean.CleanResults
import app.pdf.ScanConfiguration

/** A page's crop, as the thumbnail stage names it. */
typealias Crop = CropQuad

/** The corners of the crop, each from 0 to 1 of the image's width and height. */
val CropQuad.points: Array<PointF>
    get() = corners

/** The size of the page [points] cut out of a [width] x [height] image (fewer than two values when it can't tell). */
fun CleanEdgeDetector.thumbnailSize(points: Array<PointF>, width: Int, height: Int): List<Int> =
    getFinalWidthAndHeight(points, width, height)

/** The part of [bitmap] inside [points], straightened; documentColor 0 crops without cleaning. */
suspend fun CleanEdgeDetector.crop(
    bitmap: Bitmap,
    points: Array<PointF>,
    documentColor: Int,
    config: ScanConfiguration,
    doBDFix: Boolean,
    cleaningMasks: Any?,
): CleanResults = cleanImage(bitmap, points, documentColor, config, doBDFix, cleaningMasks)

/**
 * The corner detection of [page] to run: see [CropWithMagicCleanCoroutine] (returnBitmap keeps the
 * detected corners as the page's snapshot, registerToResults stores them as its crop).
 */
fun CropWithMagicCoroutine(
    page: ScanPage,
    returnBitmap: Boolean,
    config: CropQuad?,
    store: Bitmap?,
    pageSource: PageSide?,
    registerToResults: Boolean,
): suspend () -> Boolean = {
    CropWithMagicCleanCoroutine(page, returnBitmap, config, store, pageSource, registerToResults).run()
}

/** Timings of the page work, logged under the page's key. */
object Timings {
    private const val TAG = "Timings"

    /**
     * The millis lambda runs inside the message, once per call; e.g. report("crop") { 42 } logs
     * "crop: 42 ms" under the Timings tag.
     */
    fun report(key: String, millis: () -> Long) {
        Log.d(TAG, "$key: ${millis()} ms")
    }
}

/** The name of a filter mode for the timing logs (its [FilterType], or the number when it has none). */
fun filterLabel(filter: Int): String = FilterType.entries.getOrNull(filter)?.name ?: filter.toString()
