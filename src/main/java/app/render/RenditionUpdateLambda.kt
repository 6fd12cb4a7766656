/*
 * Applies a new rendition state and bitmap to a pipeline node. The node sits at DEFAULT during the
 * update and ends at newState on every path.
 */
package app.render

import android.graphics.Bitmap
import android.util.Log
import app.annot.DrawUtils

class RenditionUpdateLambda(
    private val owner: PipelineNode,
    private val newState: Rendition,
    private val bitmap: Bitmap?,
    private val flag: Boolean
) {
    suspend operator fun invoke() {
        owner.state = ImageState.DEFAULT
        val rendition = owner.rendition
        if (!rendition.isFileUpdatable) {
            ImageRendition.TAG?.let { Log.e(it, "ImageRendition.update encountered immutable instance") }
            owner.state = newState
            return
        }
        // The encode job runs on the IO context; with a null bitmap and no retained file, the
        // rendition is left unchanged.
        if (rendition.retainFile) {
            DrawUtils.withIoContext { EncodeRenditionJob(rendition, bitmap, flag)(this) }
        } else if (bitmap != null) {
            rendition.updateUnencoded(bitmap)
        }
        owner.state = newState
    }
}
