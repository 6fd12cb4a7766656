/*
 * Loads a screen-sized page bitmap while holding the loader's mutex, so loads that share one
 * FullSaveTransition run one at a time. load returns an existing loader result; otherwise it
 * scales the source from pageSpec.maskProcessor on the IO context and recycles that source if it
 * was not returned.
 */
package app.render

import app.core.AppServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class LockedPageLoader(
    private val loader: FullSaveTransition,
    private val pageSpec: ScanPage,
    private val cacheable: Boolean
) : suspend (CoroutineScope) -> ImageResult? {

    /** The loader as the IO block its stage runs (see [PageSourceImpl.loadBitmapAsync]). */
    override suspend fun invoke(scope: CoroutineScope): ImageResult? = load()

    suspend fun load(): ImageResult? {
        return loader.mutex.withLock {
            // Checked inside the lock so each caller sees whatever the previous holder left.
            val theBitmap = loader.refreshChildren()
            if (theBitmap != null) {
                return theBitmap
            }

            val sourceEntry = pageSpec.maskProcessor.loadBitmapAsync(true)
            if (sourceEntry == null) return null

            val bitmap = AppServices.withIoContext {
                ScreenBitmapScaler(loader, sourceEntry, pageSpec, cacheable).scale()
            }

            if (bitmap?.bitmap != sourceEntry.bitmap) {
                sourceEntry.bitmap.recycle()
            }

            return bitmap
        }
    }
}
