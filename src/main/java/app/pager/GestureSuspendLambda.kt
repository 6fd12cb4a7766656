package app.pager

import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Velocity
import app.pdf.CaptureTimings

/**
 * Suspend body shared by three effects, picked by [mode]:
 * 0 resets the zoom while the state is false, 1 follows the pointer
 * while the velocity is not zero, any other value fades the bitmap in.
 */
class GestureSuspendLambda(
  val subject: Any?,
  val stateRef: State<*>,
  val mode: Int
) : suspend (Any) -> Unit {

  constructor(state: MutableState<*>) : this(null, state, 1)

  override suspend fun invoke(receiver: Any) {
    when (mode) {
      0 -> {
        // Reset happens only while the flag is false: zoom 1 with no offset.
        if (!(stateRef.value as Boolean)) {
          (subject as DragTarget).animateZoom(1f, Offset.Zero)
        }
      }
      1 -> runPointer(
        receiver as PointerInputScope,
        stateRef as MutableState<*>)
      else -> {
        // The cast is unchecked; a state holding anything other than an ImageBitmap fails only
        // when it is read.
        @Suppress("UNCHECKED_CAST")
        runBitmap(
          subject as BitmapSource?,
          stateRef as MutableState<ImageBitmap?>)
      }
    }
  }

  suspend fun runBitmap(
    fade: BitmapSource?,
    bitmap: MutableState<ImageBitmap?>
  ) {
    // No fade runs until both a fade source and a bitmap are present.
    if (fade != null && bitmap.value != null) {
      val anim = fade.alpha
      // An alpha already at 1 is not animated again, so repeat calls do nothing.
      if (anim.value < 1f) {
        anim.animateTo(1f,
            tween(durationMillis = 500))
      }
    }
  }

  suspend fun runPointer(
    scope: PointerInputScope,
    state: MutableState<*>
  ) {
    val vel = CaptureTimings.readVelocity(state)
    // With zero velocity no pointer scope is opened, so input is not taken.
    if (vel == Velocity.Zero) return
    scope.awaitPointerEventScope(VelocityPointerLambda(state))
  }
}
