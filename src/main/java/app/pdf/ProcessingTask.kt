package app.pdf

import android.content.Context
import android.os.SystemClock
import app.clean.CleanEdgeDetector
import app.live.BoundaryDetectionHandler
import com.adobe.magic_clean.CameraCleanUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ProcessingTask(
    private val owner: LiveEdgeDetector,
    private val context: Context,
    private val imageBytes: ByteArray,
    private val left: Int,
    private val top: Int,
    private val width: Int,
    private val height: Int,
    private val autoCorrect: Boolean,
    private val docTypeName: String?,
    private val scale: Float,
    private val docSelectorType: CameraCleanUtils.DocSelectorType?,
    private val cleanCallback: BoundaryDetectionHandler?,
) {
    /**
     * The frame preprocessing's call form: one camera frame of [imageFormat] (17, NV21: the gray
     * plane first) with its size, sensor [orientation] and the handler of the result.
     */
    constructor(
        owner: LiveEdgeDetector,
        yuvImage: ByteArray,
        imageFormat: Int,
        width: Int,
        height: Int,
        orientation: Int,
        mirrored: Boolean,
        minScore: Float,
        processLast: BoundaryDetectionHandler?,
    ) : this(owner, AppContextHolder.getContext(), yuvImage, imageFormat, width, height, orientation,
        mirrored, null, minScore, null, processLast)

    /** Runs detection on the frame in a scope of its own, see [run]. */
    suspend fun run() = coroutineScope { this@ProcessingTask.run(this) }

    suspend fun run(scope: CoroutineScope) {
        owner.buffer = imageBytes
        owner.width = top
        owner.height = width
        owner.rotation = height
        owner.ready = autoCorrect
        // A null doc type name falls back to "off", and a null selector type falls back to
        // document.
        owner.docTypeName = docTypeName ?: "off"
        owner.scale = scale
        owner.docSelectorType = docSelectorType ?: CameraCleanUtils.DocSelectorType.kDocSelectorTypeDocument
        owner.callback = cleanCallback

        SystemClock.elapsedRealtime()
        // Only cancellation is caught here; any other exception from detection or onFrameResult
        // reaches the caller.
        try {
            val answer = withContext(CleanEdgeDetector.detectDispatcher) {
                RenditionRequest().detectLive(this, owner)
            }
            // The result is delivered after withContext returns, back on the caller's context.
            owner.onFrameResult(scope, answer)
        } catch (e: CancellationException) {
            // Hand the frame buffer back and clear the pending frame state.
            synchronized(owner) {
                // The pool is reached through the callback, so without a callback the buffer is
                // not released.
                if (cleanCallback != null) {
                    cleanCallback.detector.bufferPool.release(imageBytes)
                }
                owner.buffer = null
                owner.job = null
            }
        }
    }
}
