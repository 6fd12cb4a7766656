package app.render

import app.annot.DrawUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class LockedUpdate(val restriction: FullSaveRestriction, val sourceLayer: Page, val draft: Boolean) :
    suspend (CoroutineScope) -> ImageResult? {

    /** The update as the IO block its stage runs (see [FullSaveRestriction.loadBitmapAsync]). */
    override suspend fun invoke(scope: CoroutineScope): ImageResult? = run()

    suspend fun run(): ImageResult? {

        return restriction.mutex.withLock {
            // A result from refreshChildren is returned at once, without loading a bitmap.
            val source = PipelineNode.refreshChildren(restriction)
            if (source != null) {
                return source
            }

            val sureBitmap = sourceLayer.renderer.loadBitmapAsync(true)
                ?: return null

            val image = DrawUtils.withIoContext {
                ScreenBitmapScaler(restriction, sureBitmap, sourceLayer, draft).scale()
            }
            // Release the loaded bitmap unless the result still uses it
            if (image?.bitmap != sureBitmap.bitmap) sureBitmap.bitmap.recycle()
            return image
        }
    }
}
