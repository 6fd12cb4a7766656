/*
 * Installs double-tap detection and passes each double tap to a TapGestureHandler built from the
 * scale state, the animator and this pointer scope.
 */
package app.pager

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/** Detects double taps and hands them to [TapGestureHandler]. */
class TapGestureSuspendLambda(
  val coroutineScope: CoroutineScope,
  val scaleState: MutableState<Float>,
  val animator: DragTarget
) : suspend (PointerInputScope) -> Unit {

  override suspend fun invoke(
    scope: PointerInputScope
  ) {
    // The pointer scope goes in as extra, so the handler can use its size when zooming in around
    // the tap.
    scope.detectTapGestures(
        onDoubleTap = TapGestureHandler(
        coroutineScope, scaleState,
        animator, scope))
  }
}
