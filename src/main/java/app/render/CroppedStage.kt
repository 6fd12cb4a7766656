/*
 * Keeps the screen-size cropped preview of a page. applyCrop does the work: it reads the source
 * bitmap, asks the image processor for the crop's output size, warps the crop quad onto a bitmap
 * of that size and saves it under the given state. loadBitmapAsync only returns what
 * refreshChildren yields. canTransition accepts a new state only when its crop is unchanged and
 * non-zero.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Size
import app.util.imageProcessor

/** What the cropped preview is cut from: a stage read for its bitmap. */
typealias CropSource = RenderSource

/**
 * The cropped image at screen size (croppedScreenResLayer): a screen-size image of the page cut to
 * the crop of the state it is rendered for, for the editor while the crop changes.
 */
class CroppedStage(val page: ScanPage) : PipelineNode(page, emptyList(), page.croppedScreenResLayer) {

    override fun canTransition(fromState: ImageState, toState: ImageState): Boolean =
        fromState.crop == toState.crop && !toState.crop.isZero()

    override suspend fun loadBitmapAsync(preserveFiltered: Boolean): ImageResult? = refreshChildren()

    /**
     * Cuts the bitmap of [source] to the crop of [state] and keeps it as this stage's rendition of
     * [state]; null when the source has no bitmap or the crop has no size.
     */
    suspend fun applyCrop(state: ImageState, source: CropSource): ImageResult? {
        val original = source.fetch(true)?.bitmap ?: return null
        val dimensions = imageProcessor().thumbnailSize(state.crop.points, original.width, original.height)
        // Missing entries count as zero, so a short size array leads to the null return below.
        val width = dimensions.getOrNull(0) ?: 0
        val height = dimensions.getOrNull(1) ?: 0
        if (width <= 0 || height <= 0) return null
        val matrix = ScanPage.perspectiveMatrix(
            Size(original.width, original.height).cropCorners(state.crop),
            Size(width, height).corners()
        )
        val cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The matrix maps each crop corner to the matching corner of the new bitmap, so a tilted
        // quad comes out as an upright rectangle; filtering and anti-aliasing smooth the
        // resampling.
        Canvas(cropped).drawBitmap(original, matrix, paint)
        save(state, cropped, true)
        return ImageResult(state, cropped)
    }
}
