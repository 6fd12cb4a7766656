package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import app.pdf.CaptureTimings
import kotlin.math.max
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Zoom and pan of one page image shown in a container: [scale] 1 shows the whole image fitted,
 * [offset] moves the zoomed image, and is kept so that no empty space shows at the sides.
 */
class GestureAnimator(var contentSize: Size, var containerSize: Size) : DragTarget {
    val scale: MutableState<Float> = mutableStateOf(1f)
    val offset: MutableState<Offset> = mutableStateOf(Offset.Zero)

    override val scaleState: MutableState<Float>
        get() = scale

    override val offsetState: MutableState<Offset>
        get() = offset

    /** Scale that fits the image turned by [rotation] degrees ([fit] true) or fills the container. */
    fun scaleForRotation(rotation: Float, fit: Boolean): Float =
        CaptureTimings.fitScale(containerSize, contentSize).scaleFor(rotation, fit)

    /** [offset] limited so the image at [scale] still covers the container where it can. */
    override fun clampOffset(scale: Float, offset: Offset): Offset {
        val shown = scaleForRotation(0f, true) * scale
        val maxX = max(0f, (contentSize.width * shown - containerSize.width) / 2f)
        val maxY = max(0f, (contentSize.height * shown - containerSize.height) / 2f)
        return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
    }

    /** Animates to [targetScale] and [targetOffset] (clamped), both at once. */
    suspend fun animate(targetScale: Float, targetOffset: Offset) {
        val endOffset = clampOffset(targetScale, targetOffset)
        val scaleAnimation = Animatable(scale.value)
        val offsetX = Animatable(offset.value.x)
        val offsetY = Animatable(offset.value.y)
        val spec = spring<Float>(stiffness = Spring.StiffnessMediumLow)
        coroutineScope {
            launch { scaleAnimation.animateTo(targetScale, spec) { scale.value = value } }
            launch { offsetX.animateTo(endOffset.x, spec) { offset.value = Offset(value, offset.value.y) } }
            launch { offsetY.animateTo(endOffset.y, spec) { offset.value = Offset(offset.value.x, value) } }
        }
    }

    override suspend fun animateZoom(scale: Float, offset: Offset) = animate(scale, offset)
}
