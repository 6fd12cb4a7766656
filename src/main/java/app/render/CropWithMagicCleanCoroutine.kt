/*
 * Computes a four-point crop quad for a scan page and, when storePoints is set, saves it as the
 * page's crop state. run() returns early when the original layer has no dimensions, or when points
 * aren't kept and the current crop already matches the requested corners or is full-image;
 * otherwise it calls crop() and turns out-of-memory and other exceptions into false. crop() tries
 * the given initial corners, then the stored snapshot, then fresh edge detection (only with
 * keepPoints), passing each through adjustCorners, and finish() stores the result and reports
 * whether corners were found.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import app.annot.StopWatch
import app.clean.CleanEdgeDetector
import app.pdf.CaptureTimings

/**
 * Finds the page corners with Magic Clean, clamps them to the image bounds
 * and optionally stores them as the page's crop state.
 */
class CropWithMagicCleanCoroutine(
    private val processor: ScanPage,
    private val keepPoints: Boolean,
    private val initialCorners: CropQuad?,
    private val sourceBitmap: Bitmap?,
    private val side: PageSide?,
    private val storePoints: Boolean,
) {
    private val logTag = "Page"

    suspend fun run(): Boolean {
        processor.originalLayer.loadDimensions()
        if (processor.originalLayer.isUnset()) return false
        val initialCorners = this.initialCorners

        if (!keepPoints) {
            // These shortcuts apply only without keepPoints, so a detection pass is never skipped
            // when its points must be stored.
            if (initialCorners != null && processor.crop == initialCorners) return true
            if (initialCorners == null && processor.crop.isFullImage()) return true
        }

        return try {
            crop(initialCorners)
        } catch (e: OutOfMemoryError) {
            Log.e(logTag, "cropWithMagicClean out of memory", e)
            // Requests a collection before reporting failure, so the caller gets false instead of
            // a crash.
            System.gc()
            false
        } catch (e: Exception) {
            CaptureTimings.logException(e)
            CaptureTimings.logMessage(logTag, Log.getStackTraceString(e))
            false
        }
    }

    private suspend fun crop(initialCorners: CropQuad?): Boolean {
        var cornersFound = true
        val width = processor.originalLayer.width
        val height = processor.originalLayer.height

        val magicClean = CaptureTimings.createDetector()

        // initial corners
        var detectedCorners: Array<PointF>? = null
        // Initial corners take priority; if adjustCorners returns null here, the snapshot below is
        // tried next.
        if (initialCorners != null) detectedCorners = processor.adjustCorners(magicClean, width, height,
            arrayOf(initialCorners.corners[0], initialCorners.corners[1], initialCorners.corners[2], initialCorners.corners[3]))
        // previous snapshot
        val prevState = processor.stateSnapshot
        if (detectedCorners == null && prevState != null) detectedCorners = processor.adjustCorners(magicClean, width, height,
            arrayOf(prevState.corners[0], prevState.corners[1], prevState.corners[2], prevState.corners[3]))
        if (detectedCorners == null) {
            // Set when book-mode detection can't give one quad per side, so the chosen quad is
            // later halved toward the requested side.
            var setSpread = false
            // detect the corners in the original image
            if (keepPoints) {
                val watch = StopWatch()
                // Only book captures use the cache, keyed on the original file path, so both sides
                // of a spread can share one detection result.
                val path = if (processor.listener == CaptureMode.BOOK) processor.originalLayer.file?.absolutePath else null
                var results = if (path != null) BitmapStore.getCached(processor.originalLayer.file?.absolutePath) else null
                if (results == null) {
                    val open = sourceBitmap ?: processor.thumbnailLoader.ensureFresh() ?: throw Exception("Couldn't load original image bitmap")
                    watch.lap()
                    results = (magicClean as CleanEdgeDetector).detectEdges(open, processor.scanConfiguration)
                    if (path != null) BitmapStore.putCached(path, results)
                    // Only a bitmap loaded here is recycled; a caller-supplied sourceBitmap is
                    // left alone.
                    if (open != sourceBitmap) open.recycle()
                }
                val allCorners = results.cornerInfos
                val corner = if (processor.listener == CaptureMode.BOOK) {
                    val corner1 = allCorners[0]
                    val corner2 = if (allCorners.size > 1) allCorners[1] else null
                    val points = corner1.pointsRef
                    val otherPoints = corner2?.pointsRef
                    if (points != null && otherPoints != null) {
                        // With one quad reported twice and a known side, any side other than LEFT
                        // takes the second result.
                        if (processor.isSameQuad(points, otherPoints) && side != null) {
                            // same quad: pick the one of the requested side
                            if (side != PageSide.LEFT) corner2 else corner1
                        } else {
                            // 2 quads, not sided: let's spread them
                            setSpread = true
                            corner1
                        }
                    } else {
                        setSpread = true
                        corner1
                    }
                } else {
                    allCorners[0]
                }
                processor.edgeMaskAnalytics = results.edgeMaskAnalytics
                // A null pick leaves detectedCorners null, so the default quad is used below and
                // false is returned.
                if (corner != null) detectedCorners = corner.clonedPoints else cornersFound = false
            }
            if (detectedCorners != null) {
                // no '+1' and '-1': corners can be nearly null or nearly full
                for (pt in detectedCorners) {
                    // Keeps normalized coordinates within 0..1, e.g. -0.02 becomes 0 and 1.03
                    // becomes 1.
                    pt.x = pt.x.coerceIn(0f, 1f)
                    pt.y = pt.y.coerceIn(0f, 1f)
                }
            } else {
                // Without detected corners the default CropQuad corners are used.
                detectedCorners = CropQuad().corners
            }
            // duplicate at full bleed in the same side
            if (processor.listener == CaptureMode.BOOK && setSpread) {
                // Moves corner 0 to the midpoint of corners 0 and 1 and corner 3 to the midpoint
                // of 3 and 2; with x values 0.1 and 0.9 the new edge sits at 0.5.
                if (side != PageSide.LEFT) { // R: spread left
                    val corners = detectedCorners
                    corners[0].x = (corners[0].x + corners[1].x).div(2f)
                    detectedCorners[0].y = (detectedCorners[0].y + detectedCorners[1].y).div(2f)
                    detectedCorners[3].x = (detectedCorners[3].x + detectedCorners[2].x).div(2f)
                    detectedCorners[3].y = (detectedCorners[3].y + detectedCorners[2].y).div(2f)
                } else { // L: spread right
                    val corners = detectedCorners
                    // Mirror case: corner 1 moves to the midpoint with corner 0 and corner 2 to
                    // the midpoint with corner 3.
                    corners[1].x = (corners[1].x + corners[0].x).div(2f)
                    detectedCorners[1].y = (detectedCorners[1].y + detectedCorners[0].y).div(2f)
                    detectedCorners[2].x = (detectedCorners[2].x + detectedCorners[3].x).div(2f)
                    detectedCorners[2].y = (detectedCorners[2].y + detectedCorners[3].y).div(2f)
                }
            }
            // Adjustment runs after clamping and spreading and may return null.
            detectedCorners = processor.adjustCorners(magicClean, width, height, detectedCorners)
            // The snapshot lets later runs skip detection through the snapshot branch above.
            if (keepPoints) processor.stateSnapshot = detectedCorners?.let(::CropQuad) ?: CropQuad()
        }
        return finish(detectedCorners, cornersFound)
    }

    private fun finish(detectedCorners: Array<PointF>?, cornersFound: Boolean): Boolean {
        // Crop state is written even when no corners were found, falling back to a default
        // CropQuad.
        if (storePoints) processor.cropState = detectedCorners?.let(::CropQuad) ?: CropQuad()
        return cornersFound
    }
}
