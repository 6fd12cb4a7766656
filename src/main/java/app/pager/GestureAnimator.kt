/*
 * Keeps the zoom and pan of a page image as Compose state and turns them into a draw transform.
 * drawOperation multiplies the fit scale from CaptureTimings by the user's scale and centres the
 * result before adding the pan. clampOffset bounds the pan for a given scale, and animate springs
 * scale and pan to a target through that bound. Gesture code reaches the same states and methods
 * through DragTarget.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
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
class GestureAnimator(contentSize: Size, containerSize: Size) : DragTarget {
    /** The image's size and the container's, as state: a new size recomposes what reads them. */
    val sizeState: MutableState<Size> = mutableStateOf(contentSize)
    val containerSizeState: MutableState<Size> = mutableStateOf(containerSize)
    /**
     * Both sizes are delegated to the states above, so assigning contentSize or containerSize
     * writes the state and its readers recompose.
     */
    var contentSize: Size by sizeState
    var containerSize: Size by containerSizeState

    val scale: MutableState<Float> = mutableStateOf(1f)
    val offset: MutableState<Offset> = mutableStateOf(Offset.Zero)

    override val scaleState: MutableState<Float>
        get() = scale

    override val offsetState: MutableState<Offset>
        get() = offset

    /** Scale that fits the image turned by [rotation] degrees ([fit] true) or fills the container. */
    fun scaleForRotation(rotation: Float, fit: Boolean): Float =
        CaptureTimings.fitScale(containerSize, contentSize).scaleFor(rotation, fit)

    /**
     * How the image is drawn now: scaled by the fit for [rotation] ([fit] as in [scaleForRotation])
     * times [scale], centred in the container and moved by [offset].
     */
    fun drawOperation(rotation: Float, fit: Boolean): CaptureTimings.DrawOperation {
        // Example: a fit scale of 0.5 and a user scale of 2 draw the image at 1.0, which is its
        // natural pixel size.
        val shown = scaleForRotation(rotation, fit) * scale.value
        val output = Size(contentSize.width * shown, contentSize.height * shown)
        // Centring subtracts the scaled size from the container. A 200-wide image in a 100-wide
        // container starts at x = -50, and the pan offset then shifts it from there.
        val topLeft = Offset((containerSize.width - output.width) / 2f, (containerSize.height - output.height) / 2f) + offset.value
        return CaptureTimings.DrawOperation(shown, topLeft, output)
    }

    /** [offset] limited so the image at [scale] still covers the container where it can. */
    override fun clampOffset(scale: Float, offset: Offset): Offset {
        // Example: a 100x100 image fits at 1 in a 100x100 container. At scale 2 it shows 200 wide,
        // so maxX is 50 and x is kept within -50..50. At scale 1 both limits are 0, which forces
        // the offset to zero.
        val shown = scaleForRotation(0f, true) * scale
        val maxX = max(0f, (contentSize.width * shown - containerSize.width) / 2f)
        val maxY = max(0f, (contentSize.height * shown - containerSize.height) / 2f)
        return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
    }

    /** Animates to [targetScale] and [targetOffset] (clamped), both at once. */
    suspend fun animate(targetScale: Float, targetOffset: Offset) {
        // The end offset is clamped against the target scale rather than the current one, so the
        // pan lands inside the bounds of the zoom it ends at.
        val endOffset = clampOffset(targetScale, targetOffset)
        val scaleAnimation = Animatable(scale.value)
        val offsetX = Animatable(offset.value.x)
        val offsetY = Animatable(offset.value.y)
        val spec = spring<Float>(stiffness = Spring.StiffnessMediumLow)
        // coroutineScope returns only after all three animations finish, and it is cancelled
        // together with them.
        coroutineScope {
            launch { scaleAnimation.animateTo(targetScale, spec) { scale.value = value } }
            // X and Y animate as separate values, so each update copies the other axis from the
            // current offset instead of overwriting it.
            launch { offsetX.animateTo(endOffset.x, spec) { offset.value = Offset(value, offset.value.y) } }
            launch { offsetY.animateTo(endOffset.y, spec) { offset.value = Offset(offset.value.x, value) } }
        }
    }

    override suspend fun animateZoom(scale: Float, offset: Offset) = animate(scale, offset)
}
