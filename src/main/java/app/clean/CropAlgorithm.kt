package app.clean

import android.graphics.Bitmap
import android.graphics.PointF
import app.pdf.ScanConfiguration

/**
 * The document image work of the scanner: finding the page's edges, the filter thumbnails and the
 * cleaned (filtered) page. [CleanEdgeDetector] does it with the MagicClean library.
 */
interface CropAlgorithm {
    /** The corners of the document in [inputFrameThumbnailBitmap]. */
    suspend fun detectEdges(inputFrameThumbnailBitmap: Bitmap?, captureMode: ScanConfiguration): Results

    /** The thumbnail of a filter, from the original and the cleaned thumbnails. */
    suspend fun filterThumbnail(
        originalImageThumbnailBitmap: Bitmap?,
        cleanImageThumbnailBitmap: Bitmap?,
        documentColor: Int,
        techThumbnailDocumentColor: DocumentColor?,
    ): ThumbnailCleanResults

    /** The page inside [quadBoundingCoordinates] of [originalImageBitmap], straightened and cleaned. */
    suspend fun cleanImage(
        originalImageBitmap: Bitmap,
        quadBoundingCoordinates: Array<PointF>,
        documentColor: Int,
        archivePatch: ScanConfiguration,
        doBDFix: Boolean,
        cleaningMasks: Any?,
    ): CleanResults
}
