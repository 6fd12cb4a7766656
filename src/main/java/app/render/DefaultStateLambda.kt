/*
 * Sets the node's state to DEFAULT first, logs an error if called on the main thread, then retains
 * the rendition file and throws NullPointerException when retainFile returns null.
 */
package app.render

import android.os.Looper
import android.util.Log
import app.core.AppServices

/**
 * Resets a pipeline node to the default state and retains its rendition file.
 */
class DefaultStateLambda(
    private val node: PipelineNode,
    private val targetState: ImageState
) {
    suspend fun run() {
        val cacheKey = node.rendition.cacheKey
        node.state = ImageState.DEFAULT
        val rendition = node.rendition

        val fs = AppServices.x.activityManager
        // This check only logs, so a call on the main thread still goes on to retain the file.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            Log.e("x", "!!!!!!!!checkIfBackgroundThread detected Main thread!!!!!!!!")
        }
        rendition.retainFile(ImageRendition.TAG)
            ?: throw NullPointerException()
    }
}
