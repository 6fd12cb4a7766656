package com.motorola.camera.adobe_scan

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.live.ScanPageWrapper
import com.motorola.camera.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A `AdobeScanThumbnail` is responsible for reading the bitmap from the lazy-rendered
 * [ScanPageWrapper] and publishing it as a Compose compatible State object.
 */
class AdobeScanThumbnail {

    /**
     * Scope is never cancelled here; clear cancels only the two jobs.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Must be set before load, since it is the square edge length for createScaledBitmap, which
     * rejects zero.
     */
    var size: Int = 0
    var bitmap by mutableStateOf<Bitmap?>(null)

    private var loadJob: Job? = null
    @Volatile
    private var updateThumbnailJob: Job? = null

    fun clear() {
        loadJob?.cancel()
        updateThumbnailJob?.cancel()
        bitmap = null
    }

    fun load(orientationDegrees: Int, page: ScanPageWrapper?) {
        // A new load waits for the previous thumbnail update to finish, so an older page cannot
        // overwrite a newer one.
        val previousLoadJob = loadJob
        loadJob = coroutineScope.launch {
            // Prevent a race between old pages and new pages.
            previousLoadJob?.join()
            updateThumbnailJob?.join()
            updateThumbnailJob = coroutineScope.launch { updateThumbnail(orientationDegrees, page) }
        }
    }

    private suspend fun updateThumbnail(orientationDegrees: Int, page: ScanPageWrapper?) {
        // A null page, document or renderer result clears the bitmap rather than keeping a stale
        // one.
        val thumbnail = page?.lazyDocument?.value?.thumbnailRenderer?.fetchBitmap(true)
        thumbnail?.also {
            val bitmap = Bitmap.createScaledBitmap(it, size, size, true)
            // The scaled copy is rotated by orientationDegrees before being published to Compose
            // state.
            val transformedBitmap = Util.rotateImage(bitmap, orientationDegrees.toFloat(), false, false, true)
            this@AdobeScanThumbnail.bitmap = transformedBitmap
            // Safe to recycle our copy of the renderer thumbnail bitmap.
            it.recycle()
        } ?: run {
            bitmap = null
        }
    }
}
