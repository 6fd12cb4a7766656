/*
 * Shrinks a source bitmap to the longer screen side when it is more than 5% larger, and optionally
 * publishes the result to the loader. scale returns an existing loader result first. It returns
 * null on a missing source, out-of-memory or other exceptions, and rethrows cancellation. When it
 * downscales it recycles the source bitmap, so only the returned bitmap stays usable.
 */
package app.render

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

class ScreenBitmapScaler(
    private val loader: PipelineNode,
    private val sourceEntry: ImageResult?,
    private val pageSpec: ScanPage,
    private val cacheable: Boolean
) {
    suspend fun scale(): ImageResult? {
        try {
            val cached = loader.refreshChildren()
            if (cached != null) {
                return cached
            }

            val entry = sourceEntry ?: return null

            try {
                val srcBitmap = entry.bitmap
                val displayMetrics = Resources.getSystem().displayMetrics
                val effectiveMaxDimension =
                    maxOf(displayMetrics.heightPixels, displayMetrics.widthPixels).toFloat()
                val srcMax = maxOf(srcBitmap.height, srcBitmap.width).toFloat()

                // Only downscale when the source is noticeably larger than the screen
                val scaled = if (srcMax > effectiveMaxDimension * 1.05f) {
                    // The aspect ratio is kept: on a 1920-pixel screen the threshold is 2016, so a
                    // 3000x2000 source scales by 0.64 to 1920x1280, while a 2000-pixel source is
                    // returned unchanged.
                    val scale = effectiveMaxDimension / srcMax
                    val newW = (srcBitmap.width * scale).roundToInt()
                    val newH = (srcBitmap.height * scale).roundToInt()
                    val dest = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888)
                    val matrix = Matrix()
                    // FILL maps the whole source onto the destination, absorbing the rounding of
                    // newW and newH.
                    matrix.setRectToRect(
                        RectF(0f, 0f, srcBitmap.width.toFloat(), srcBitmap.height.toFloat()),
                        RectF(0f, 0f, newW.toFloat(), newH.toFloat()),
                        Matrix.ScaleToFit.FILL
                    )
                    Canvas(dest).drawBitmap(srcBitmap, matrix, null)
                    srcBitmap.recycle()
                    dest
                } else {
                    srcBitmap
                }

                // Publishing stores the scaled bitmap in the loader; LockedPageLoader may pass
                // false to skip this.
                if (cacheable) {
                    loader.publishBitmap(
                        entry.state,
                        scaled,
                        true
                    )
                }

                return ImageResult(
                    entry.state,
                    scaled
                )
            } catch (e: OutOfMemoryError) {
                Log.e("Page", "getScreenResBitmap out of memory")
                return null
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            Log.getStackTraceString(e)?.let { Log.e("Page", it) }
            return null
        }
    }
}
