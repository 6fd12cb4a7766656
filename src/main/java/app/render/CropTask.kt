package app.render

import android.graphics.Matrix
import android.graphics.RectF
import android.util.Size
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.annot.AnnotDrawable
import app.annot.AnnotRenderer
import app.annot.InkAnnot
import app.annot.PathAppearance
import app.pager.GestureAnimator
import app.pager.ViewerController
import kotlinx.coroutines.withContext

/** Coroutine bodies for page layout, filter reset, viewer animations and background loading. */
internal class CropTask {
    /**
     * Lays out the pages of [session] and builds drawables for its annotations.
     * Returns `null` when the session has no pages or no annotations.
     */
    suspend fun layoutOverlays(session: DocumentSession, pageIndex: Int): MarkDrawingPaths? {
        val pages = session.pages
        // Drawables are built from session.listeners, so with no pages or no listeners there is
        // nothing to draw.
        if (pages.isEmpty() || session.listeners.isEmpty()) {
            return null
        }
        val pageLayouts = session.layoutPages(rotation = pageIndex)
        // Filled in layout order, so entry i is the matrix for pages[i] and for imageLayouts[i].
        val matrices = ArrayList<Matrix>(pageLayouts.imageLayouts.size)
        pageLayouts.imageLayouts.forEachIndexed { index, imageLayout ->
            val page = pages[index]
            val bitmapCoord = Size(
                imageLayout.inputImage.width,
                imageLayout.inputImage.height
            )
            val rendition = page.originalLayer
            // Maps the user-cropped corners of the rendition onto the corners of the laid-out
            // image bitmap, so annotation coordinates follow the crop.
            val matrix = ScanPage.createPerspectiveMatrix(
                Size(rendition.width, rendition.height).cropCorners(
                    page.crop
                ),
                bitmapCoord.corners()
            )
            // Applied after the perspective mapping, so points go from rendition space to bitmap
            // space and then to page layout space.
            matrix.postConcat(imageLayout.transform)
            matrices.add(matrix)
        }
        val marks: List<AnnotDrawable> = AnnotRenderer().apply {
            dirty = true
            this.matrices = matrices
        }.run {
            session.let { session ->
                session.listeners.mapNotNull { annot ->
                    when (annot) {
                        is InkAnnot -> buildInkDrawable(annot)
                        is PathAppearance -> buildStampDrawable(annot)
                        else -> null
                    }
                }
            }
        }

        // The frame spans the whole laid-out page area starting at the origin.
        return MarkDrawingPaths(
            RectF(0f, 0f, pageLayouts.pageWidth, pageLayouts.pageHeight),
            ArrayList(marks)
        )
    }

    /** Remove filter of [PipelineNode]s */
    suspend fun resetFilter(node: PipelineNode) {
        val rendition = node.rendition
        // Pages already in the default state are left untouched, so calling this twice does no
        // extra work.
        if (node.state != ImageState.DEFAULT) {
            val current = rendition.cacheKey
            node.state = ImageState.DEFAULT
            rendition.clearFilter()
            node.onCancel(null)
        }
    }

    /**
     * Animates [GestureAnimator] to the identity (1x zoom) state around [Offset.Zero].
     */
    suspend fun animateScale(target: GestureAnimator) {
        target.animate(1f, Offset.Zero)
    }

    /**
     * Animates [animatable] to 1f using a [tween] animation with a duration of 200 millis.
     */
    suspend fun fadeIn(animatable: Animatable<Float, AnimationVector1D>) {
        animatable.animateTo(1f, tween(200))
    }

    /**
     * Runs the bitmap loading of [viewer] on [ViewerController.singleThreadDispatcher].
     */
    suspend fun loadInBackground(viewer: ViewerController) {
        withContext(ViewerController.singleThreadDispatcher) { viewer.decodeBitmap() }
    }
}
