/*
 * Produces a brightness- and contrast-adjusted copy of the image rendered by the page's dependency
 * node. canTransition tells the pipeline whether a state change can be met without rerunning this
 * node. loadBitmapAsync holds the node's mutex, first tries refreshChildren, and only otherwise
 * reloads the dependency and redraws it through one combined color matrix, stamping the page's
 * current settings into the result state.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

/** Applies brightness and contrast to the dependency's image */
class AdjustImageOperation(private val page: ScanPage) :
    PipelineNode(page, listOf(page.dependency), page.scheduler) {

    /** False if crop, filter or light/contrast differ */
    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean =
        fromState.crop == toState.crop &&
            !toState.crop.isZero &&
            fromState.filter == toState.filter &&
            toState.filter != -1 &&
            fromState.brightness == toState.brightness &&
            fromState.contrast == toState.contrast

    /** Applies brightness and contrast on top of the dependency's image */
    override suspend fun loadBitmapAsync(refresh: Boolean): ImageResult? {
        // The mutex serialises renders of this node, and because withLock is inline the returns
        // inside it leave the whole method.
        mutex.withLock {
            return refreshChildren(this@AdjustImageOperation)
                ?: page.dependency.loadBitmapAsync(true)?.let { src ->
                    try {
                        val state = src.state
                        val srcBitmap = src.bitmap
                        val light = page.brightness.toFloat()
                        // Contrast becomes a slope: 60 gives 1 + 60/120 = 1.5, 0 gives 1, and -120
                        // gives 0, which flattens every channel to gray.
                        val con = 1f + page.contrast / 120f
                        // With neutral settings the source bitmap and its state are returned
                        // unchanged, without drawing a copy.
                        if (light == 0f && con == 1f) return ImageResult(state, srcBitmap)
                        // This offset pins mid-gray: with slope 1.5 it is -63.75, and 127.5 * 1.5
                        // - 63.75 = 127.5, so contrast stretches channels around the middle.
                        val lightness = (1f - con) * 127.5f
                        val cMatrix = ColorMatrix()
                        cMatrix
                            .set(
                                floatArrayOf(
                                    con,
                                    0f,
                                    0f,
                                    0f,
                                    lightness,
                                    0f,
                                    con,
                                    0f,
                                    0f,
                                    lightness,
                                    0f,
                                    0f,
                                    con,
                                    0f,
                                    lightness,
                                    0f,
                                    0f,
                                    0f,
                                    1f,
                                    0f,
                                )
                            )
                        val bMatrix = ColorMatrix()
                        bMatrix.set(floatArrayOf(1f, 0f, 0f, 0f, light, 0f, 1f, 0f, 0f, light, 0f, 0f, 1f, 0f, light, 0f, 0f, 0f, 1f, 0f))
                        val totalMatrix =
                            ColorMatrix()
                                .also { m ->
                                    m.setConcat(bMatrix, cMatrix)
                                }
                        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(totalMatrix.array) }
                        val newBitmap =
                            Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, srcBitmap.config!!)
                                .also { bmp -> Canvas(bmp).drawBitmap(srcBitmap, 0f, 0f, paint) }
                        ImageResult(
                            state.copy(
                                brightness = page.brightness,
                                contrast = page.contrast,
                            ),
                            newBitmap,
                        )
                    } catch (e: Exception) {
                        // Cancellation is rethrown so that cancelling the coroutine is not
                        // swallowed as a render failure.
                        if (e is CancellationException) throw e
                        Log.e("Page", "AdjustImageOperation run", e)
                        null
                    }
                }
        }
    }
}
