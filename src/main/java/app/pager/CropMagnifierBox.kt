/*
 * Draws the artwork inside a markerSize margin, overlays the crop outline and handles, and shows a
 * magnifying crosshair over the dragged corner while exactly one pointer is down. The caller's
 * crop state feeds drawCrop. A shared CropState tracks the active pointers and the drag offset,
 * and these choose the corner the magnifier follows. The caller's animation scales the overlay
 * box.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.crop.Crosshair
import app.crop.cropScale
import app.crop.drawCrop
import app.crop.drawImage
import app.crop.transform

@Suppress("ModifierParameter", "ParameterWrapping")
@Composable
internal fun BoxWithConstraintsScope.CropMagnifierBox(
    markerSize: Float,
    imageSize: Size,
    zoom: Float,
    image: ImageBitmap,
    outlineColor: Color,
    onPositionChanged: (Int) -> Unit,
    crop: MutableState<CropQuad>,
    animationScale: Animatable<Float, AnimationVector1D>,
    index: Int
) {
    val density = LocalDensity.current
    // Two markers are subtracted so this size matches the Canvas below, which is padded by
    // markerSize (taken as dp) on each side.
    val boxWidth = maxWidth - 2 * markerSize.dp
    val boxHeight = maxHeight - 2 * markerSize.dp
    val availableSize = remember(boxWidth, boxHeight, density) {
        with(density) { Size(
            boxWidth.toPx(),
            boxHeight.toPx()
        ) }
    }
    val rawContentScale = remember(availableSize, imageSize) {
        availableSize.cropScale(imageSize)
    }
    Canvas(
        modifier = Modifier
            .matchParentSize()
            .padding(markerSize.dp)
    ) {
        drawImage(
            scaledSize = rawContentScale,
            imageScale = zoom / 1.dp.toPx(),
            image = image
        )
    }
    // A new CropState is built whenever the content scale changes, replacing the previous one
    // along with its pointer tracking.
    val pointsState = remember(rawContentScale) {
        CropState(
            rawContentScale,
            CropPointsCallbacks(CropStateCallback(onPositionChanged, crop))
        )
    }
    Box(
        Modifier.graphicsLayer {
            scaleX = animationScale.value
            scaleY = animationScale.value
        },
        contentAlignment = Alignment.TopStart
    ) {
        drawCrop(crop.value, markerSize, rawContentScale, zoom, index, pointsState)
    }

    val animatedAlpha = animateFloatAsState(
        targetValue = if (pointsState.activePointers.value.size == 1) 1f else 0f,
        label = "Crop Magnifier fade in",
        animationSpec = tween(300)
    )
    if (pointsState.activePointers.value.size == 1) {
        // Kotlin's % keeps the dividend's sign, so negative indices are covered by the paired
        // cases below: 5 % 4 is 1 and -3 % 4 is -3, and both select topRight.
        val r = pointsState.activePointers.value.first() % 4

        val point = crop.value.let {
            when (r) {
                1, -3 -> it.topRight
                2, -2 -> it.bottomRight
                3, -1 -> it.bottomLeft
                else -> it.topLeft
            }
        }
        // The magnifier follows the corner shifted by the current drag rather than the stored crop
        // corner alone.
        val animatedPoint = point + pointsState.dragOffset.value
        val zoomPoint = transform(zoom, animatedPoint - CropQuad.CENTER) + CropQuad.CENTER
        // Hysteresis keeps the magnifier from flipping sides around the middle
        val left = remember { mutableStateOf(zoomPoint.x > 0.5f) }
        // Between 0.45 and 0.55 the current side is kept, so a point at x 0.5 leaves the magnifier
        // where it was.
        if (!left.value && zoomPoint.x > .55f)
            left.value = true
        else if (left.value && zoomPoint.x < .45)
            left.value = false
        val magnifierSize = 40.dp
        // When left is set, the magnifier sits one width (40dp) from the left edge. Otherwise it
        // sits at maxWidth minus three widths, so a 400dp width gives 280dp.
        val leftAnimated = animateDpAsState(
            targetValue = if (left.value) magnifierSize else maxWidth - 2 * magnifierSize - magnifierSize,
            label = "Crop Magnifier horizontal position"
        )
        // Passing a lambda lets the animated x be read during placement rather than during
        // composition, and y stays fixed at one magnifier size.
        val yOffset: Density.() -> IntOffset = remember(leftAnimated) {
            { IntOffset(leftAnimated.value.roundToPx(), magnifierSize.roundToPx()) }
        }
        val crossFade = Modifier
            .absoluteOffset(yOffset)
            .alpha(animatedAlpha.value)
        // Remembered per CropState so Crosshair receives a stable callback that forwards snaps to
        // the current state.
        val snapCrop: (Offset) -> Unit = remember(pointsState) {
            { pointsState.snap(it) }
        }
        Crosshair(
            image,
            animatedPoint,
            zoom,
            crossFade,
            magnifierSize,
            color = outlineColor,
            onSnap = snapCrop
        )
    }
}
