/*
 * Builds a cropped, perspective-corrected thumbnail for a scan page as one pipeline node, reading
 * the page's thumbnail source layer and storing into its cropped layer. loadBitmapAsync holds the
 * node's mutex and returns a stored result if one exists. Otherwise it loads the source and, when
 * the page crop is zero, first runs CropWithMagicCoroutine on the processor dispatcher. It then
 * warps the source through a perspective matrix into a new bitmap, falling back to processor.crop
 * when the top-left pixel is not opaque. refreshOriginal and refreshThumbnail run the same
 * detection without taking the mutex and return the resulting crop.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.util.Size
import app.imaging.ImageProcessor
import app.annot.StopWatch as Stopwatch
import app.core.ScanUtils.cropQuadPoints as cropQuad
import app.core.ScanUtils.fullQuadPoints as fullQuad
import app.util.imageProcessor
import app.util.logError
import app.core.ErrorReporter.report as recordException
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// ThumbnailLoader pipeline node
class ThumbnailLoader(val page: ScanPage) : PipelineNode(
    page = page,
    sources = listOf(page.thumbnailLoader),
    rendition = page.croppedLayer
) {
    /**
     * A state carries over only when both crops are equal and nonzero: equal but zero crops give
     * false, and differing crops give false.
     */
    override fun canTransition(
        fromState: ImageState,
        toState: ImageState
    ): Boolean {
        // the crop has to stay the same and must not be zero
        val oldImageVersion = fromState.crop
        val newImageVersion = toState.crop
        if (oldImageVersion == newImageVersion && !newImageVersion.isZero()) {
            return true
        }

        return false
    }

    override suspend fun loadBitmapAsync(
        refreshOriginal: Boolean
    ): ImageResult? {
        // Holding the mutex means a second concurrent caller waits, then finds the first caller's
        // stored result through fetchBitmapNow instead of decoding and warping again.
        mutex.withLock {
            // an already available result is returned as it is
            val hiddenLayerBitmap = fetchBitmapNow()
            if (hiddenLayerBitmap != null) {
                return hiddenLayerBitmap
            }

            val totalTimer = Stopwatch()
            var source: Bitmap? = null
            try {
                val stepTimer = Stopwatch()
                var cropTime = 0L
                var thumbTime = 0L
                // A missing layer or bitmap returns null without storing anything; source is still
                // null then, so the finally block has nothing to recycle.
                val loaded = loadFromLayer(page.thumbnailLoader) ?: return null
                val original = loaded.bitmap ?: return null
                source = original
                stepTimer.lap()
                // A zero crop is computed first on the processor dispatcher while the mutex is
                // held; the callee can update page.contrast before it is read below.
                if (page.crop.isZero()) {
                    // Inside this branch contrast is already zero, so this equals
                    // page.configState.
                    val returnBitmap = page.isNewPage && page.crop.isZero()
                    val pageSource = page.currentProperties
                    // Detection runs with registerToResults true, so its outcome is written back
                    // to the page, and page.crop is read again after this block.
                    withContext(ImageProcessor.dispatcher) {
                        CropWithMagicCoroutine(
                            page = page,
                            returnBitmap = returnBitmap,
                            config = null,
                            store = original,
                            pageSource = pageSource,
                            registerToResults = true
                        )()
                    }
                    // thumbTime is measured and reported only when detection ran; otherwise it
                    // stays 0.
                    thumbTime = stepTimer.lap()
                    Timings.report(page.timingsKey) { thumbTime }
                }

                // The result state takes the page's current crop, not the one stored with the
                // source layer, so the stored thumbnail matches page.contrast.
                val state = loaded.state.copy(crop = page.crop)
                val processor = imageProcessor()
                // A missing width or height defaults to 0, which reaches the exception below; the
                // catch turns it into a null result.
                val dimensions = processor.thumbnailSize(state.crop.points, original.width, original.height)
                val width = dimensions.getOrNull(0) ?: 0
                val height = dimensions.getOrNull(1) ?: 0
                if (width <= 0 || height <= 0) {
                    throw Exception("Invalid width/height for thumbnail")
                }

                // The matrix maps the crop quad, in source pixel coordinates, onto the full width
                // by height rectangle, so drawing the original through it yields the straightened
                // crop.
                val matrix = ScanPage.perspectiveMatrix(
                    cropQuad(Size(original.width, original.height), state.crop),
                    fullQuad(Size(width, height))
                )
                val scaled: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    val paint = Paint()
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                    paint.isDither = true
                    Canvas(it).drawBitmap(original, matrix, paint)
                    cropTime = stepTimer.lap()
                }
                var thumbnail: Bitmap? = scaled
                // top-left pixel not fully opaque: let the image processor do the crop instead
                if ((scaled.getPixel(0, 0) and 0xFF000000.toInt()) != 0xFF000000.toInt()) {
                    scaled.recycle()
                    val cropped = processor.crop(original, state.crop.points, 0, page.cropOptions, false, null)
                    stepTimer.lap()
                    thumbnail = cropped.bitmap
                }

                // Once the original is recycled here, the isRecycled check in finally avoids
                // recycling it a second time.
                original.recycle()
                if (thumbnail != null) {
                    storeBitmap(state, thumbnail)
                    stepTimer.lap()
                }
                totalTimer.finish()
                if (thumbnail == null) {
                    return null
                }
                return ImageResult(state, thumbnail)
            } catch (e: Exception) {
                // Exceptions are reported and logged, and the method falls through to return null.
                recordException(e)
                logError("Page", Log.getStackTraceString(e))
            } catch (e: OutOfMemoryError) {
                Log.e("Page", "getCroppedOriginal out of memory", e)
                // After an out-of-memory error, a collection is requested and the method likewise
                // returns null.
                System.gc()
            } finally {
                // the loaded source bitmap is never kept
                val bitmap = source
                if (bitmap != null && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            return null
        }
    }

    /**
     * Detection runs only when cropWithMagic is null or zero, with returnBitmap true and without
     * registering results. The return value is whatever page.cropWithMagic holds afterwards, which
     * may still be null.
     */
    suspend fun refreshOriginal(): Crop? {
        val originalStateConfig = page.cropWithMagic
        val originalStateSource = page.properties
        if (originalStateConfig == null || originalStateConfig.isZero()) {
            // out of mutex block
            withContext(ImageProcessor.dispatcher) {
                CropWithMagicCoroutine(
                    page = page,
                    returnBitmap = true,
                    config = null,
                    store = null,
                    pageSource = originalStateSource,
                    registerToResults = false
                )()
            }
        }
        return page.cropWithMagic
    }


    /**
     * Detection runs only when page.crop is zero. returnBitmap is true only for a new page whose
     * crop is still zero when the coroutine is built. The method returns page.crop as it stands
     * after the block.
     */
    suspend fun refreshThumbnail(): Crop {
        val cachedThumbnail = page.crop
        val configConfig = page.isNewPage
        val configSource = page.properties
        if (cachedThumbnail.isZero()) {
            // out of mutex block
            withContext(ImageProcessor.dispatcher) {
                CropWithMagicCoroutine(
                    page = page,
                    returnBitmap = configConfig && page.crop.isZero(),
                    config = null,
                    store = null,
                    pageSource = configSource,
                    registerToResults = true
                )()
            }
        }
        return page.crop
    }
}
