/*
 * Decodes a page rendition at reduced resolution and passes the result to ScreenBitmapScaler.
 * decode returns an existing loader result first. Otherwise it checks the rendition, decodes on
 * the IO context with a power-of-two sample size, then scales with caching on. Out-of-memory and
 * other exceptions yield null, while cancellation propagates.
 */
package app.render

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.core.AppServices
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

class BitmapDecoder(
    private val loader: PipelineNode,
    private val rendition: PipelineNode,
    private val pageSpec: ScanPage
) {
    suspend fun decode(): ImageResult? {
        val cached = loader.refreshChildren()
        if (cached != null) {
            return cached
        }

        if (!PipelineNode.isPending(rendition)) {
            Log.e("Page", "getScreenResBitmap encountered invalid sourceRendition")
            return null
        }

        val r = rendition.rendition

        try {
            val bitmap = try {
                val screenMax = Resources.getSystem().displayMetrics.let {
                    maxOf(it.heightPixels, it.widthPixels)
                }
                // The decode cap is 1.5 times the longer screen side, which leaves the scaler a
                // larger source to shrink.
                val effectiveMaxDimension = (screenMax * 1.5f).roundToInt()
                var sampleSize = 1
                val opts = BitmapFactory.Options().apply {
                    inMutable = true
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }

                var maxDimension = maxOf(r.height, r.width)

                // With a 1920-pixel screen the cap is 2880, so a 6000-pixel side halves to 3000
                // and then 1500, giving a sample size of 4.
                while (maxDimension > effectiveMaxDimension) {
                    sampleSize *= 2
                    maxDimension /= 2
                }
                opts.inSampleSize = sampleSize

                AppServices.withIoContext(BitmapDecodeLambda(opts, r)) as Bitmap?
            } catch (e: OutOfMemoryError) {
                Log.e("Page", "getScreenResBitmap out of memory")
                null
            }

            if (bitmap == null) return null

            val entry = ImageResult(
                rendition.state,
                bitmap
            )

            val result = AppServices.withIoContext {
                ScreenBitmapScaler(loader, entry, pageSpec, true).scale()
            }

            // Recycle the decoded bitmap whenever the scaler returned a different one or null.
            if (result?.bitmap != bitmap) {
                bitmap.recycle()
            }

            return result
        } catch (e: Exception) {
            // Rethrow cancellation so the coroutine stops rather than yielding null.
            if (e is CancellationException) {
                throw e
            }
            Log.getStackTraceString(e)?.let { Log.e("Page", it) }
            return null
        }
    }
}
