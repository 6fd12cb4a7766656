/*
 * Draws the crop editor over a page image, and the magnifier used to place a corner precisely.
 * Crop points are image fractions: they are scaled by the drawn image size from cropScale and
 * shifted by the centring origin from imageOrigin to get canvas pixels. drawCrop draws the dragged
 * corners moved by the CropState's drag. Its corner handles feed presses and drags back into that
 * same CropState. Crosshair turns a tap into a fraction-of-image delta and hands it to its caller.
 */
package app.crop

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.pager.CropQuad
import app.pager.CropState
import app.pager.CropViewPointState
import app.pager.DragGestureSuspendLambda
import app.pager.packedValue
import kotlin.math.min
import kotlin.math.roundToInt

// The crop view: the page image fitted in the available area, the crop quad over it with a handle
// on each corner, and the magnifier that follows a dragged corner. Crop points are fractions of
// the image (0..1 on each axis); the image is centred in its canvas.

/** The size an image of [imageSize] is drawn at to fit this size, kept in proportion. */
fun Size.cropScale(imageSize: Size): Size {
    // An image with no width or height can't be fitted, and returning Size.Zero here also keeps
    // the divisions below from dividing by zero.
    if (imageSize.width <= 0f || imageSize.height <= 0f) return Size.Zero
    // The smaller ratio wins so that both sides fit: a 1000x500 area and a 400x400 image give
    // min(2.5, 1.25) = 1.25, so the image is drawn at 500x500.
    val scale = min(width / imageSize.width, height / imageSize.height)
    return Size(imageSize.width * scale, imageSize.height * scale)
}

/** [offset] scaled by [zoom] about the origin (callers shift it to the centre and back). */
fun transform(zoom: Float, offset: Offset): Offset = offset * zoom

/** Where an image drawn at [scaledSize] starts when centred in a canvas of [canvasSize]. */
private fun imageOrigin(canvasSize: Size, scaledSize: Size): Offset =
    Offset((canvasSize.width - scaledSize.width) / 2f, (canvasSize.height - scaledSize.height) / 2f)

/**
 * Draws [image] at [scaledSize], centred. [imageScale] is the magnifier's zoom per pixel: from 1
 * up the image pixels are shown unfiltered, so a corner can be set on an exact pixel.
 */
fun DrawScope.drawImage(scaledSize: Size, imageScale: Float, image: ImageBitmap) {
    // Nothing is drawn while the fitted size is still zero or negative on either axis.
    if (scaledSize.isEmpty()) return
    // size is this DrawScope's own canvas, so the image is centred in whatever area the caller
    // draws into.
    val origin = imageOrigin(size, scaledSize)
    drawImage(
        image = image,
        dstOffset = IntOffset(origin.x.roundToInt(), origin.y.roundToInt()),
        dstSize = IntSize(scaledSize.width.roundToInt(), scaledSize.height.roundToInt()),
        filterQuality = if (imageScale >= 1f) FilterQuality.None else FilterQuality.Low,
    )
}

/**
 * The crop quad over the image drawn at [contentScale]: its outline, and a handle of [markerSize]
 * (dp, also the padding around the image) on each corner. A handle is dragged through the crop
 * view's own drag ([DragGestureSuspendLambda] on [state]: the end of the drag commits the moved
 * crop when the state's callbacks accept it); while a handle is held it is the state's one active
 * pointer, which shows the magnifier. [index] is the page the crop belongs to: a new page starts
 * new gestures. [zoom] is the magnifier's; the quad itself is drawn unzoomed.
 */
@Composable
fun BoxScope.drawCrop(crop: CropQuad, markerSize: Float, contentScale: Size, zoom: Float, index: Int, state: CropState) {
    // The padded area the image is centred in, known once laid out
    val area = remember { mutableStateOf(Size.Zero) }
    // Before the first layout the area is zero, so the origin is minus half the content size;
    // onSizeChanged then sets the area, and the composable recomposes with the real origin.
    val origin = imageOrigin(area.value, contentScale)
    // The corners on the image drawn at contentScale, and where that image starts
    val scaledOffsets = crop.toList().map { Offset(it.x * contentScale.width, it.y * contentScale.height) }
    // rememberUpdatedState keeps one State object across recompositions, so a running drag reads
    // the newest crop and offsets without restarting. The rotation passed is always 0, and the
    // packed value is the drawn image size.
    val pointState = rememberUpdatedState(
        CropViewPointState(0f, crop, scaledOffsets, Offset(contentScale.width, contentScale.height).packedValue)
    )
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .padding(markerSize.dp)
            .onSizeChanged { area.value = Size(it.width.toFloat(), it.height.toFloat()) }
    ) {
        // These states are read inside the draw block, so a drag step only redraws this canvas
        // instead of recomposing the composable.
        val moved = state.pages.value
        val drag = state.lastOffset.value
        val points = scaledOffsets.mapIndexed { i, point ->
            val shift = if (i in moved) Offset(drag.x * contentScale.width, drag.y * contentScale.height) else Offset.Zero
            origin + point + shift
        }
        val stroke = 2.dp.toPx()
        for (i in points.indices) {
            // The modulo joins the last corner back to the first, which closes the outline.
            drawLine(Color.White, points[i], points[(i + 1) % points.size], strokeWidth = stroke)
        }
        // Each handle is a white disc markerSize dp across, with a black ring half the outline's
        // width.
        val radius = markerSize.dp.toPx() / 2f
        for (point in points) {
            drawCircle(Color.White, radius, point)
            drawCircle(Color.Black, radius, point, style = Stroke(stroke / 2f))
        }
    }
    // The touch target is twice the drawn handle's size and is centred on the corner by
    // subtracting half of it in the offset below.
    val handleSize = markerSize.dp * 2
    // The handles sit at the committed corners, not the dragged ones; they move only when a
    // committed crop recomposes this composable.
    scaledOffsets.forEachIndexed { i, point ->
        Box(
            Modifier
                .padding(markerSize.dp)
                .offset {
                    val half = handleSize.toPx() / 2f
                    IntOffset((origin.x + point.x - half).roundToInt(), (origin.y + point.y - half).roundToInt())
                }
                .size(handleSize)
                .pointerInput(state, index, i) {
                    awaitEachGesture {
                        // requireUnconsumed false lets the press count even if another pointer
                        // handler has already consumed it.
                        awaitFirstDown(requireUnconsumed = false)
                        // The handle pressed last wins, and releasing any handle clears the list.
                        state.activePointers.value = listOf(i)
                        // The loop waits until every finger is up, so the magnifier stays for the
                        // whole press, drag included.
                        do {
                            val event = awaitPointerEvent()
                        } while (event.changes.any { it.pressed })
                        state.activePointers.value = emptyList()
                    }
                }
                .pointerInput(state, index, i) { DragGestureSuspendLambda(state, pointState, i).invoke(this) }
        )
    }
}

/**
 * The magnifier: a round window of [size] showing [image] around [point] (a fraction of the image)
 * [zoom] times as wide as the window, with a crosshair in [color] on the point. A tap in the window
 * reports, through [onSnap], how far the tapped spot lies from the point (as a fraction of the
 * image), so the point can be moved onto it.
 */
@Composable
fun Crosshair(
    image: ImageBitmap,
    point: Offset,
    zoom: Float,
    modifier: Modifier,
    size: Dp,
    color: Color,
    onSnap: (Offset) -> Unit,
) {
    Canvas(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .pointerInput(point, zoom) {
                detectTapGestures(onTap = { tap ->
                    // The window's width covers 1 / zoom of the image
                    val scale = this.size.width * zoom
                    val scaledHeight = scale * image.height / image.width.coerceAtLeast(1)
                    if (scale > 0f && scaledHeight > 0f) {
                        val center = Offset(this.size.width / 2f, this.size.height / 2f)
                        val delta = tap - center
                        // The pixel distance from the centre, divided by the drawn size, gives a
                        // fraction: a tap 40 px right of centre with the image drawn 400 px wide
                        // reports +0.1 on x.
                        onSnap(Offset(delta.x / scale, delta.y / scaledHeight))
                    }
                })
            }
    ) {
        // The same sizing as the tap handler, so a tap maps back to the pixel drawn under it.
        val scaled = Size(this.size.width * zoom, this.size.width * zoom * image.height / image.width.coerceAtLeast(1))
        // Shifting back by the point's scaled position puts the point at the window centre, under
        // the crosshair: at point.x 0.25 and 400 px wide, the image starts 100 px left of the
        // centre.
        val origin = center - Offset(point.x * scaled.width, point.y * scaled.height)
        drawImage(
            image = image,
            dstOffset = IntOffset(origin.x.roundToInt(), origin.y.roundToInt()),
            dstSize = IntSize(scaled.width.roundToInt(), scaled.height.roundToInt()),
            filterQuality = FilterQuality.None,
        )
        val stroke = 1.dp.toPx()
        drawLine(color, Offset(center.x, 0f), Offset(center.x, this.size.height), strokeWidth = stroke)
        drawLine(color, Offset(0f, center.y), Offset(this.size.width, center.y), strokeWidth = stroke)
        // The ring is centred on the clip circle's edge, so only its inner half shows.
        drawCircle(color, this.size.minDimension / 2f, style = Stroke(stroke * 2f))
    }
}
