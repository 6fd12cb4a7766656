/*
 * Draws a bitmap that morphs between two layouts as fraction runs from 0 to 1. An outer transform
 * fits a size blended from the canvas to the page size. Inside it, a frame blended toward the
 * layout bounds places a second transform, which fits the blended image size using the live
 * scaleAnimation value as margin. The crop quad, blended from startPoints to stopPoints, is then
 * warped by a perspective matrix onto that image rectangle.
 */
package app.pager

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.util.lerp
import app.render.CropQuad
import app.render.ImageLayout
import app.render.PageLayout
import app.render.ScanPage
import app.pdf.CaptureTimings

class AnimatedBitmapDrawLambda(
    private val source: PageLayout,
    private val bitmap: ImageBitmap?,
    private val fraction: Float,
    private val layout: ImageLayout?,
    private val scaleAnimation: Animatable<Float, AnimationVector1D>,
    private val startPoints: CropQuad,
    private val stopPoints: CropQuad,
    private val matrixHelper: ScanPage,
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val pageLayout = source
        // Nothing is drawn when the page has no area, the canvas is empty or no bitmap is given.
        if (!pageLayout.hasArea() ||
            scope.size.isEmpty()
        ) return
        val bmp = bitmap ?: return

        val sourceSize = Size(pageLayout.pageWidth, pageLayout.pageHeight)

        val canvasSize = scope.size
        // At fraction 0 this is the canvas size and at 1 the page size; for example, a canvas 1000
        // wide, a page 600 wide and fraction 0.5 give 800.
        val mixedSize = Size(
            width = lerp(canvasSize.width, sourceSize.width, fraction),
            height = lerp(canvasSize.height, sourceSize.height, fraction)
        )
        // This uses zero margin with isFillMode false; its transformBlock wraps all drawing below,
        // and its output size serves as the content area.
        val operation = CaptureTimings.drawOperation(
            placement = CaptureTimings.fitSize(scope.size, mixedSize),
            margin = 0f,
            isFillMode = false
        )
        scope.withTransform(operation.transformBlock) {
            val imageLayout = layout ?: return@withTransform
            val input = imageLayout.inputImage
            // A layout without a positive input image size leaves only the outer transform applied
            // and draws nothing.
            if (input.width <= 0 || input.height <= 0) return@withTransform
            val bounds = imageLayout.bounds
            val canvas = scope.size.toRect()

            val startLeft = lerp(canvas.left, bounds.left, fraction)
            val startTop = lerp(canvas.top, bounds.top, fraction)
            val startRight = lerp(canvas.right, bounds.right, fraction)
            val startBottom = lerp(canvas.bottom, bounds.bottom, fraction)

            val contentRect = operation.output
            val endRect = contentRect.toRect()

            // The content rect is blended toward the start frame by the same fraction, so both
            // reach the bounds at 1; for example, canvas left 0, bounds left 100 and content left
            // 0 at fraction 0.5 give startLeft 50 and endLeft 25.
            val endLeft = lerp(endRect.left, startLeft, fraction)
            val endTop = lerp(endRect.top, startTop, fraction)
            val endRight = lerp(endRect.right, startRight, fraction)
            val endBottom = lerp(endRect.bottom, startBottom, fraction)
            val targetCenter = Offset(
                x = endLeft + (endRight - endLeft) / 2f,
                y = endTop + (endBottom - endTop) / 2f
            )
            val offsetToCenter = targetCenter - contentRect.center
            val startSize = Size(
                width = endRight - endLeft,
                height = endBottom - endTop
            )
            // The image size is blended from the bitmap's pixel size to the layout's input image
            // size.
            val imageStartSize = Size(
                width = lerp(bmp.width.toFloat(), input.width.toFloat(), fraction),
                height = lerp(bmp.height.toFloat(), input.height.toFloat(), fraction)
            )
            // This is read on every draw, so each redraw follows the running scale animation.
            val scale = scaleAnimation.value

            val drawOperation = CaptureTimings.drawOperation(
                placement = CaptureTimings.fitSize(startSize, imageStartSize),
                margin = scale,
                isFillMode = true
            )
            // The three translations net to (endLeft, endTop): half the content size, plus
            // targetCenter minus the content center, minus half the end frame size; the fill
            // placement then applies from that corner.
            scope.withTransform(
                transformBlock = {
                    val nativeSize = contentRect
                    translate(nativeSize.width / 2f, nativeSize.height / 2f)
                    translate(
                        offsetToCenter.x,
                        offsetToCenter.y
                    )
                    translate(
                        -(endRight - endLeft) / 2f,
                        -(endBottom - endTop) / 2f
                    )
                    drawOperation.transformBlock(this)
                }
            ) {

                // bitmap perspective transition
                val destPoints = startPoints.corners
                val targetPoints = stopPoints.corners
                // Both quads must have the same number of corners, or require throws
                // IllegalArgumentException and the draw fails.
                require(destPoints.size == targetPoints.size)
                val animatedPoints = Array(destPoints.size) { i ->
                    PointF(
                        lerp(destPoints[i].x, targetPoints[i].x, fraction),
                        lerp(destPoints[i].y, targetPoints[i].y, fraction)
                    )
                }
                val lerpCrop = CropQuad(animatedPoints)

                val androidBitmap = bmp.asAndroidBitmap()
                val endPoints = CaptureTimings.mapCorners(
                    sourceSize = android.util.Size(androidBitmap.width, androidBitmap.height),
                    crop = lerpCrop
                )

                val destRect = RectF(
                    0f,
                    0f,
                    imageStartSize.width,
                    imageStartSize.height
                )
                // The corner order top-left, top-right, bottom-right, bottom-left must match the
                // order of endPoints, or the warp twists the image.
                val targetQuad = arrayOf(
                    PointF(destRect.left, destRect.top),
                    PointF(destRect.right, destRect.top),
                    PointF(destRect.right, destRect.bottom),
                    PointF(destRect.left, destRect.bottom)
                )
                // Maps the blended crop quad onto the blended image rectangle, so the cropped
                // region fills it.
                val matrix = ScanPage.createPerspectiveMatrix(
                    src = endPoints,
                    dst = targetQuad
                )
                withTransform(
                    {
                        val composeMatrix = Matrix()
                        composeMatrix.setFrom(matrix)
                        transform(composeMatrix)
                    }
                ) {
                    scope.drawImage(bmp)
                }
            }
        }
    }
}
