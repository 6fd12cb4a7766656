/*
 * Derives the geometry for drawing one document page into a viewport at a given rotation.
 * Fit-to-paper and business-card pages rotate the whole page through pageMatrix. Other pages keep
 * the page upright and carry the rotation in centerMatrix and per-item matrices.
 * PivotMatrixTransform reads rotationOffset and lerpScale back from this object to build those
 * pivoted matrices. Equality uses the four constructor values, so two contexts built from the same
 * inputs compare equal.
 */
package app.pager

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.util.lerp
import app.render.CaptureMode
import app.render.DocumentSession
import app.render.PageLayout
import app.render.PaperSize
import kotlin.math.abs
import kotlin.math.min

internal class PageRenderingContext(
    val page: DocumentSession,
    val pageLayout: PageLayout,
    val viewportSize: Size,
    val rotation: Float
) {
    val layoutSize = Size(width = pageLayout.pageWidth, height = pageLayout.pageHeight)

    internal val isFitMode: Boolean = page.pageSize.let {
        it == PaperSize.FIT_TO_PAPER || it == PaperSize.BUSINESS_CARD
    }

    /**
     * Cropping is ruled out for fit-style page sizes and for ID card captures.
     */
    internal val canCrop: Boolean = !isFitMode && page.documentType != CaptureMode.ID_CARD

    /**
     * Fit mode puts the rotation into pageMatrix, so the pivoted rotation must be zero to avoid
     * rotating twice.
     */
    val rotationOffset: Float = if (isFitMode) 0f else rotation

    val scaledSize: Size = layoutSize.times(
        viewportSize.scaleFitParameters(layoutSize).scaleForRotation(
            if (isFitMode) rotation else 0f,
            isFitMode
        )
    )

    /**
     * Ratio between the scale that fits the first image turned a quarter and the scale that fits
     * it upright; for example, a 100x200 page with a 100x200 image gives fitRatio 1, swapRatio
     * min(0.5, 2) = 0.5, so 0.5. It is 1 when there are no images or the layout has no area.
     */
    internal val aspectScale = pageLayout.imageLayouts.firstOrNull()?.let { first ->
        if (pageLayout.hasArea()) {
            val width = first.bounds.width()
            val height = first.bounds.height()
            val fitRatio = min(pageLayout.pageWidth / width, pageLayout.pageHeight / height)
            val swapRatio = min(pageLayout.pageWidth / height, pageLayout.pageHeight / width)
            swapRatio / fitRatio
        } else 1f
    } ?: 1f

    /**
     * 1 at 0 and 180 degrees and 0 at 90 and 270; for example, 90 % 180 = 90, 90 / 90 = 1, and
     * abs(1 - 1) = 0.
     */
    internal val quarterTurnFactor: Float = abs(1 - (rotation % 180f / 90))
    /**
     * lerp returns aspectScale when the factor is 0 and 1 when it is 1, so a croppable page
     * shrinks by aspectScale only at quarter turns.
     */
    val lerpScale: Float = if (canCrop) lerp(aspectScale, 1f, quarterTurnFactor) else 1f

    /**
     * The steps move to the centre of the available bounds, scale, rotate only in fit mode, and
     * then shift back by half the content size, so the content is centred.
     */
    val pageMatrix: Matrix = Matrix().apply {
        val params = viewportSize.scaleFitParameters(layoutSize)
        val scale = params.scaleForRotation(if (isFitMode) rotation else 0f, isFitMode)

        translate(
            x = params.availableBounds.width / 2,
            y = params.availableBounds.height / 2
        )
        scale(scale, scale)
        rotateZ(if (isFitMode) rotation else 0f)
        translate(
            x = -params.contentBounds.width / 2,
            y = -params.contentBounds.height / 2
        )
    }

    /**
     * Built through withPivot at the page centre with a type-0 transform, so it holds
     * rotationOffset, which is zero in fit mode.
     */
    val centerMatrix: Matrix = Matrix().also {
        it.withPivot(
            pivotX = pageLayout.pageWidth / 2,
            pivotY = pageLayout.pageHeight / 2,
            PivotMatrixTransform(this, 0)
        )
    }

    /**
     * Returns null for an index outside imageLayouts; otherwise the item's own transform is
     * combined with a lerpScale scale pivoted at its anchor point.
     */
    fun itemMatrix(index: Int): Matrix? {
        val layout = pageLayout.imageLayouts.getOrNull(index) ?: return null
        val baseMatrix = Matrix().apply {
            setFrom(layout.transform)
        }
        val pivotMatrix = Matrix().also {
            it.withPivot(
                pivotX = layout.anchorPoint.x,
                pivotY = layout.anchorPoint.y,
                PivotMatrixTransform(this, 1)
            )
        }
        baseMatrix *= pivotMatrix
        return baseMatrix
    }

    /**
     * Rotation uses compareTo rather than ==, so NaN equals NaN and 0f differs from -0f.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageRenderingContext) return false

        if (page != other.page) return false
        if (pageLayout != other.pageLayout) return false
        if (viewportSize != other.viewportSize) return false
        if (rotation.compareTo(other.rotation) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = page.id.hashCode()
        result = 31 * result + pageLayout.hashCode()
        result = 31 * result + viewportSize.hashCode()
        result = 31 * result + rotation.hashCode()
        return result
    }

    override fun toString(): String {
        return "PageRenderingContext(page=$page, pageLayout=$pageLayout, size=$viewportSize, currentRotation=$rotation)"
    }
}
