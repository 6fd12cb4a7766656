package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope

/**
 * Zooms in to 5x around the tapped point: the offset moves the
 * tap position toward the center of the pointer area, then the
 * zoom is animated.
 */
class PanCropSuspendLambda(
  val scope: PointerInputScope,
  val offset: Offset,
  val animator: DragTarget
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(
    coroutineScope: CoroutineScope
  ) {
    val sizeOffset = scope.size
    val maxOffsetPx = IntOffset(
      sizeOffset.width / 2,
      sizeOffset.height / 2)
    // Vector from the tap to the center, e.g. a 1000x800 area tapped at (300,200) gives (200,200).
    val delta =
      Offset(maxOffsetPx.x.toFloat(), maxOffsetPx.y.toFloat()) - offset
    // Scaled by the zoom factor; the example gives (1000,1000) before clamping.
    val targetOffset = delta * 5f
    val clampedOffset = animator.clampOffset(5f, targetOffset)
    animator.animateZoom(5f, clampedOffset)
  }
}
