/*
 * Draws one document page into a Compose DrawScope. It builds a PageRenderingContext from the
 * session, page layout, canvas size and current rotation, reports sizes through this_onDraw, and
 * then draws under the page matrix, clipped to the layout rect. Drawing order sets what lies on
 * top: first the highlight background, then each image bitmap under its own item matrix, then the
 * selected markup paths, then an optional border. All layers after the background share
 * centerMatrix.
 */
package app.pager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.RectF
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import app.annot.AnnotDrawable
import app.render.BitmapInfo
import app.render.DocumentSession
import app.render.PageLayout
import androidx.compose.ui.graphics.ColorMatrix as ComposeColorMatrix

/**
 * Brightness and contrast are used only when m_grayscale is true, and multimarkBitmaps is read
 * only in that mode too; both bitmap lists are matched to images by list index.
 */
class PageDrawLambda(
    val pageStart: PageLayout,
    val geomData: DocumentSession,
    val this_rotation: State<Float>,
    val this_onDraw: (Size, Size) -> Unit,
    val this_highlightColor: State<Color>,
    val m_drawBorderLine: Boolean,
    val this_bitmaps: MutableState<List<BitmapInfo>>,
    val brightness: Float,
    val m_grayscale: MutableState<Boolean>,
    val contrast: Float,
    val multimarkBitmaps: MutableState<List<BitmapInfo>>,
    val m_selectedItem: MutableState<MarkupDrawingInfo?>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // A layout with no area draws nothing and skips this_onDraw, so the reported sizes keep
        // their old values.
        if (!pageStart.hasArea()) return
        val context = PageRenderingContext(geomData, pageStart, scope.size, this_rotation.value)

        // In fit mode the item size is blended between swapped and unswapped axes. For scaledSize
        // 100x200, factor 0 gives 200x100, factor 1 gives 100x200 and factor 0.5 gives 150x150.
        if (context.isFitMode) {
            val itemSize = Size(
                lerp(context.scaledSize.height, context.scaledSize.width, context.quarterTurnFactor),
                lerp(context.scaledSize.width, context.scaledSize.height, context.quarterTurnFactor)
            )
            // The canvas size goes first and the item size second.
            this_onDraw(scope.size, itemSize)
        } else {
            this_onDraw(scope.size, context.scaledSize)
        }

        // Clip rect covering the whole layout size
        val layoutRectInt = context.layoutSize.toRect()

        // Apply the page matrix and clip to the layout rect
        scope.withTransform({
            // The clip is set after the page transform, so the layout rect is given in page
            // coordinates.
            transform(context.pageMatrix)
            clipRect(layoutRectInt.left, layoutRectInt.top, layoutRectInt.right, layoutRectInt.bottom)
        }) {
            // The background is drawn before any bitmap, so it shows only where the images leave
            // gaps.
            scope.drawRect(
                this_highlightColor.value, topLeft = Offset.Zero, size = context.layoutSize
            )

            scope.withTransform({ transform(context.centerMatrix) }) {
                // Draw image Bitmaps
                this_bitmaps.value.forEachIndexed { index, bitmapInfo ->

                    val matrix = context.itemMatrix(index)
                    // An image whose itemMatrix is null is skipped, and so is its overlay.
                    if (matrix != null) {
                        scope.withTransform({ transform(matrix) }) {
                            val textureBitmap = bitmapInfo.bitmap
                            // Outside grayscale mode the bitmap is drawn unfiltered, and no markup
                            // overlay is drawn.
                            if (!m_grayscale.value) {
                                scope.drawImage(textureBitmap.asImageBitmap())
                            } else {
                                val brightnessMatrix = ColorMatrix()

                                // Scale colors via matrix
                                val scale = brightness
                                // The offset keeps mid-gray fixed while RGB is scaled. With
                                // brightness 1.2 the offset is -25.5, and 127.5*1.2-25.5 gives
                                // 127.5 again. Alpha passes through unchanged.
                                val translateVal = 0.5f * (-scale + 1) * 255f
                                brightnessMatrix.set(
                                    floatArrayOf(
                                        scale,
                                        0f,
                                        0f,
                                        0f,
                                        translateVal,
                                        0f,
                                        scale,
                                        0f,
                                        0f,
                                        translateVal,
                                        0f,
                                        0f,
                                        scale,
                                        0f,
                                        translateVal,
                                        0f,
                                        0f,
                                        0f,
                                        1f,
                                        0f
                                    )
                                )

                                // Color contrast
                                val contrastMatrix = ColorMatrix()
                                val contrastInv = contrast

                                // Apart from the identity, this matrix only adds contrastInv to
                                // each of R, G and B. A value of 20 lifts every channel by 20.
                                contrastMatrix.set(
                                    floatArrayOf(
                                        1f,
                                        0f,
                                        0f,
                                        0f,
                                        contrastInv,
                                        0f,
                                        1f,
                                        0f,
                                        0f,
                                        contrastInv,
                                        0f,
                                        0f,
                                        1f,
                                        0f,
                                        contrastInv,
                                        0f,
                                        0f,
                                        0f,
                                        1f,
                                        0f
                                    )
                                )

                                val colorMatrix = ColorMatrix()
                                // setConcat(a, b) applies b first, so brightness runs before the
                                // contrast offset. A channel at 100 with brightness 1.2 and
                                // contrast 20 gives 100*1.2-25.5+20 = 114.5.
                                colorMatrix.setConcat(contrastMatrix, brightnessMatrix)
                                // The 20-float Android matrix array is passed to Compose's
                                // ColorMatrix, so drawImage can take it as a filter.
                                val colorFilter = ColorFilter.colorMatrix(ComposeColorMatrix(colorMatrix.array))

                                var textureBitmapLocal = bitmapInfo.bitmap

                                // A missing page counts as not done, so the overlay is then drawn
                                // separately.
                                val anns =
                                    geomData.pages.getOrNull(index)?.allAnnotationsDone()
                                        ?: false
                                // When all annotations are done the overlay is painted into a copy
                                // of the page bitmap, so it is then drawn through the color filter
                                // while the page itself stays as it was.
                                if (anns) {
                                    // android.graphics.Canvas needs a mutable bitmap, so a mutable
                                    // ARGB_8888 copy is made, and bitmapInfo.bitmap itself is
                                    // never drawn into.
                                    textureBitmapLocal = textureBitmapLocal.copy(Bitmap.Config.ARGB_8888, true)
                                    val imageCanvas = Canvas(textureBitmapLocal)

                                    // Draw marking overlay onto the image bitmap
                                    multimarkBitmaps.value.getOrNull(index)?.bitmap?.let {
                                        // The overlay is copied whole at its own pixel size from
                                        // (0,0), not stretched to the page bitmap's size.
                                        imageCanvas.drawBitmap(
                                            it,
                                            null,
                                            RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()),
                                            null
                                        )
                                    }

                                }

                                // In the merged case the color filter also tints the overlay
                                // pixels.
                                scope.drawImage(
                                    textureBitmapLocal.asImageBitmap(),
                                    colorFilter = colorFilter
                                )

                                // Otherwise the overlay goes on top with no filter, so its colors
                                // stay as they are.
                                if (!anns) {
                                    // Draw markup overlay
                                    multimarkBitmaps.value.getOrNull(index)?.bitmap?.let {
                                        scope.drawImage(it.asImageBitmap())
                                    }
                                }
                            }
                        }
                    }
                }

                // The selection is drawn once, after every bitmap, in centerMatrix space rather
                // than per item.
                m_selectedItem.value?.let { className ->
                    val selectedDegree = this_rotation.value % 360
                    val markupPaths = className.markupPaths
                    // Remainders from 45 to 135 or from 225 to 315, such as 90 or 270, use the
                    // rotated paths; 0, 180 and any negative remainder use markupPaths.
                    val commonPaths = if (selectedDegree in 45f..135f || selectedDegree in 225f..315f) {
                        className.markupPaths90
                    } else {
                        markupPaths
                    }

                    // These bounds set the centring offset and, in the rotated fit case, the
                    // scale.
                    val bounds = commonPaths.bounds
                    scope.withTransform({
                        fun centerRoot() {
                            translate(context.layoutSize.width / 2, context.layoutSize.height / 2)
                        }

                        // Transform calls act on the content in reverse order. The paths are first
                        // shifted so their bounds centre sits at the origin, then scaled and
                        // rotated, then moved to the layout centre. Bounds of 400x200 in an
                        // 800x600 layout move their centre from (200,100) to (400,300).
                        centerRoot()
                        // This branch is taken whenever the two path sets compare equal, including
                        // when markupPaths90 was chosen but equals markupPaths.
                        if (commonPaths == markupPaths) {
                            if (context.canCrop) {
                                scale(context.lerpScale, context.lerpScale, Offset.Zero)
                            }
                        } else {
                            // ratio of client width to image height
                            if (context.isFitMode) {
                                // After the -90 turn the bounds height lies along x, so it is
                                // fitted to the layout width. Width 800 and bounds height 400 give
                                // a scale of 2.
                                val scalePart = context.layoutSize.width / bounds.height()
                                scale(scalePart, scalePart, Offset.Zero)
                            } else {
                                if (context.canCrop) {
                                    // Outside fit mode the scale is lerpScale divided by
                                    // aspectScale, and it is applied only when canCrop is true.
                                    val scalePart =
                                        context.lerpScale / context.aspectScale
                                    scale(scalePart, scalePart, Offset.Zero)
                                }
                            }
                            // The turn is about the origin, where the paths are already centred,
                            // so they stay centred after rotating.
                            rotate(-90f, Offset.Zero)
                        }
                        translate(-bounds.width() / 2, -bounds.height() / 2)
                    }) {
                        // AnnotDrawable draws on the native Android canvas, which carries the
                        // current Compose transform. Any mark that is not an AnnotDrawable fails
                        // the cast.
                        val nativeCanvas = scope.drawContext.canvas.nativeCanvas
                        commonPaths.marks.forEach { markDrawable ->
                            (markDrawable as AnnotDrawable).draw(nativeCanvas)
                        }
                    }
                }

                // The border uses the same centre, scale and uncentre sequence, so with canCrop it
                // is scaled by lerpScale about the layout centre.
                if (m_drawBorderLine) {
                    scope.withTransform({
                        fun centerRoot() {
                            translate(
                                context.layoutSize.width / 2,
                                context.layoutSize.height / 2
                            )
                        }

                        centerRoot()

                        if (context.canCrop) {
                            scale(context.lerpScale, context.lerpScale, Offset.Zero)
                        }

                        translate(
                            -context.layoutSize.width / 2,
                            -context.layoutSize.height / 2
                        )
                    }) {
                        // The stroke is centred on the rect edges, so half of its 8dp width lies
                        // outside the layout rect.
                        scope.drawRect(
                            color = Color(BrandColors.shade12),
                            topLeft = Offset.Zero,
                            size = context.layoutSize,
                            style = Stroke(width = 8.dp.toPx())
                        )
                    }
                }
            }
        }
    }
}
