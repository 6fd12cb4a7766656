/*
 * Installs drag detection on a pointer input scope, wiring start, end, cancel and drag callbacks
 * that all act on the same CropState owner.
 */
package app.pager

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import app.pdf.ObjectRefMapper
import kotlin.jvm.internal.Ref.BooleanRef

class DragGestureSuspendLambda(
  val owner: CropState,
  val stateRef: State<*>,
  val index: Int
) : suspend (PointerInputScope) -> Unit {

  override suspend fun invoke(
    scope: PointerInputScope
  ) {
    val currentState = StateValueLambda(stateRef, 1)
    val refMapper = ObjectRefMapper(index, 1)
    // One BooleanRef instance goes to the start, end, cancel and drag callbacks, so all four share
    // a single flag.
    val done = BooleanRef()
    val gesture = DragStartLambda(
        0, owner, refMapper, done)
    val finish = DragEndLambda(
        done, currentState, owner)
    val cancel = ScanActionLambda(
      0, done, owner)
    val drag = CompositeLambda(
      0, done, currentState, owner)
    // detectDragGestures keeps handling gestures until its coroutine is cancelled, so this invoke
    // does not return after one drag.
    scope.detectDragGestures(
        onDragStart = gesture,
        onDragEnd = finish,
        onDragCancel = cancel,
        onDrag = drag)
  }
}
