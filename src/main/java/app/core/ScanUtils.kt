/*
 * Gathers the helpers of a scanned page. Crop quads and their pixel corners come from
 * CaptureTimings, and one lazily made CleanEdgeDetector serves every caller, including
 * provideCleaner. Saved annotations are read back from files in the annotOp directory, and the
 * result holds a copy of the deserializer's list.
 */
package app.core

import android.graphics.PointF
import android.util.Size
import app.annot.AnnotBase
import app.annot.AnnotationDeserializer
import app.clean.CleanEdgeDetector
import app.pdf.CaptureTimings
import app.render.CropQuad
import java.io.File
import java.io.RandomAccessFile

/** Helpers of a scanned page: its crop, its edge detector and its saved annotations. */
object ScanUtils {
    private const val TAG = "ScanUtils"

    /** The detector the pages share: the MagicClean library loads once. */
    private val detector by lazy { CleanEdgeDetector() }

    /** The annotations read from one annotation file. */
    class Annotations(val annots: List<AnnotBase>)

    /** A crop that covers the whole image. */
    fun defaultCrop(): CropQuad = CaptureTimings.defaultCrop()

    /**
     * Every call returns the same detector; only the first call creates it.
     */
    fun edgeDetector(): CleanEdgeDetector = detector

    /** The corners of [crop] in pixels of an image of [size], from the top left clockwise. */
    fun cropQuadPoints(size: Size, crop: CropQuad): Array<PointF> = CaptureTimings.mapCorners(size, crop)

    /** The corners of a whole image of [size], from the top left clockwise. */
    fun fullQuadPoints(size: Size): Array<PointF> {
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        // For a 100x50 image the corners are (0,0), (100,0), (100,50) and (0,50).
        return arrayOf(PointF(0f, 0f), PointF(w, 0f), PointF(w, h), PointF(0f, h))
    }

    /**
     * The annotations of the annotation file [fileName] (kept with the operation files), or null
     * when it can't be read.
     */
    fun parseAnnotations(fileName: String): Annotations? {
        val file = File(CaptureTimings.annotDirectory("annotOp"), fileName)
        // A missing file gives null without a log line; a failure while reading or parsing is
        // logged and also gives null.
        if (!file.exists()) return null
        val deserializer = AnnotationDeserializer()
        return try {
            // use closes the file whether deserializing succeeds or throws.
            RandomAccessFile(file, "r").use { deserializer.deserialize(it) }
            Annotations(ArrayList(deserializer.annotData))
        } catch (e: Exception) {
            CaptureTimings.logMessage(TAG, "couldn't read annotations from $fileName: $e")
            null
        }
    }
}

/** The document image work (edges, filters, cleaning) the pages share. */
fun provideCleaner(): app.clean.CropAlgorithm = ScanUtils.edgeDetector()
