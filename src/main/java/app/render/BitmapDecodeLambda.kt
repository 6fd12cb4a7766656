/*
 * Runs one of two coroutine bodies, chosen at construction. The first decodes an image file into a
 * bitmap, downscaled or flattened onto white as needed. The second is a loop that drains a
 * controller's request events and serves the pending request closest to the current page, one at a
 * time. The constructor used fixes kind, opts and target, and invoke dispatches on kind. The pump
 * calls joinAndUnlock on the chosen request before it picks again.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Bitmap.createBitmap
import android.graphics.Bitmap.createScaledBitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Color
import android.util.Log
import app.annot.BitmapFileLoader
import app.annot.DrawUtils
import app.pager.DistanceComparator
import app.pager.PageRequest
import app.pager.ViewerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

/** Suspend body of two coroutines: decoding an ImageRendition's bitmap, and the ViewerController request pump. */
class BitmapDecodeLambda : suspend (CoroutineScope) -> Any? {
    /**
     * Only the constructors set this, to 0 or 1; invoke treats any value other than 0 as the pump.
     */
    private val kind: Int
    // kind 0: (options, rendition) — bitmap decode
    // kind 1: (viewer) — request pump
    private val opts: Options?
    private val target: Any   // rendition (kind 0) or viewer (kind 1)

    constructor(opts: Options?, rendition: ImageRendition) {
        this.kind = 0
        this.opts = opts
        this.target = rendition
    }

    constructor(viewer: ViewerController) {
        this.kind = 1
        this.opts = null
        this.target = viewer
    }

    override suspend fun invoke(scope: CoroutineScope): Any? = if (this.kind == 0) invokeBitmap() else invokePump(scope)

    /** kind=0: decodes the rendition's file */
    private suspend fun invokeBitmap(): Bitmap? {
        val rendition = this.target as ImageRendition
        // With no options given, decode into a mutable ARGB_8888 bitmap with inSampleSize 1, so
        // the scaling step below is skipped.
        val options = this.opts ?: Options().apply {
            inMutable = true
            inPreferredConfig = ARGB_8888
            inSampleSize = 1
        }
        val file = rendition.getFile()
        // Returns null for an unset rendition or a missing file, before any loading.
        if (rendition.isUnset || file == null || !file.exists()) return null
        if (!rendition.encoded) {
            // Loaded as is, then downscaled by the requested sample size
            var result: Bitmap? = DrawUtils.withIoContext { BitmapFileLoader.loadBitmap(file) }
            // Integer division: a 4000x3000 image with inSampleSize 4 becomes 1000x750, with
            // filtering on.
            if (result != null && options.inSampleSize > 1) {
                val scaled = createScaledBitmap(
                    result,
                    result.width / options.inSampleSize,
                    result.height / options.inSampleSize,
                    true
                )
                // The full-size original is freed once the scaled copy exists, and only the copy
                // is returned.
                result.recycle()
                result = scaled
            }
            return result
        }
        var result: Bitmap? = null
        return try {
            // decodeSampled is tried first; if it returns null, a plain decodeFile with the same
            // options is used instead and converted to the preferred config.
            result = ImageRendition.decodeSampled(rendition, options, file)
            if (result == null) {
                result = DrawUtils.copyWithConfig(
                    BitmapFactory.decodeFile(file.path, options),
                    options.inPreferredConfig
                )
            }
            // Flatten transparency onto white
            if (result != null && result.hasAlpha()) {
                // Same size and config as the source; painting white first and the source over it
                // leaves no transparent pixels.
                val output = createBitmap(result.width, result.height, result.config!!)
                val cv = android.graphics.Canvas(output)
                cv.drawColor(Color.WHITE)
                cv.drawBitmap(result, 0f, 0f, null)
                result.recycle()
                result = output
            }
            result
        } catch (e: Exception) {
            // Cancellation propagates; any other exception is logged and the bitmap decoded so far
            // is returned, which may be null or not yet flattened.
            if (e is CancellationException) throw e
            val tag = ImageRendition.TAG
            val msg = Log.getStackTraceString(e)
            if (tag != null && msg != null) Log.e(tag, msg)
            result
        } catch (e: java.lang.OutOfMemoryError) {
            val tag = ImageRendition.TAG
            val msg = Log.getStackTraceString(e)
            if (tag != null && msg != null) Log.e(tag, msg)
            result
        }
    }

    /** kind=1: serves queued requests, nearest to the current page first */
    private suspend fun invokePump(scope: CoroutineScope) {
        val viewer = this.target as ViewerController
        // Runs until the scope is cancelled; each pass serves at most one request.
        while (scope.isActive) {
            try {
                val pending = ArrayList<PageRequest>()
                // && binds tighter than ||, so this blocks on receive while nothing is queued or
                // pending, and otherwise keeps taking events only while more are already waiting.
                while (viewer.items.isEmpty() && pending.isEmpty() || !viewer.events.isEmpty) {
                    pending.add(viewer.events.receive())
                }
                // New requests go ahead of older ones, and those whose deferredJob has completed
                // are dropped; if none remain, the loop goes back to waiting.
                viewer.items = (pending + viewer.items)
                    .filter { !it.deferredJob.isCompleted }
                if (viewer.items.isEmpty()) continue
                // Current page 3 gives a center of 3.01f, and the first request after sorting with
                // the distance comparator around it is served.
                val center = viewer.currentPage + 0.01f
                val cmp = DistanceComparator(PageComparator(2), center)
                val nearest = viewer.items.sortedWith(cmp).firstOrNull() ?: continue
                // owner marks that a request is in service, and the finally block checks it to
                // decide whether to reset the shared timer.
                viewer.owner = nearest
                nearest.joinAndUnlock()
            } catch (e: Exception) {
                // Other exceptions are swallowed so that one failed request does not stop the
                // pump.
                if (e is CancellationException) throw e
            } finally {
                // Runs after every pass, even on cancellation or failure, so the timer is reset
                // and owner cleared only when a request was taken.
                if (viewer.owner != null) {
                    ViewerController.cache.sharedTimer.reset()
                    viewer.owner = null
                }
            }
        }
    }
}
