package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import app.pdf.CaptureTimings
import app.render.Zoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap gesture handler. Invoked with the tap position (Offset)
 * or the page index (Int), depending on how this class was
 * constructed.
 *
 * - Scale state constructor: Offset invocation → zooms out when
 *   already zoomed in, else zooms in around the tap.
 * - List constructor: Int invocation → selects the page when the
 *   index is inside the list.
 */
class TapGestureHandler(
  val scope: CoroutineScope,
  val stateOrList: Any,
  val payload: Any,
  val extra: Any
) : (Any) -> Unit {

  /**
   * Same fields under different roles: the list is stored as stateOrList, the model as payload and
   * the controller as extra.
   */
  constructor(
    pages: List<*>,
    scope: CoroutineScope,
    pageList: DocumentState,
    controller: PagerSyncController
  ) : this(scope, pages, pageList, controller)

  override fun invoke(any: Any) {
    // The stored type picks the branch: a MutableState means a tap to zoom, anything else must be
    // a page List.
    when (stateOrList) {
      is MutableState<*> -> {
        @Suppress("UNCHECKED_CAST")
        val s = stateOrList as MutableState<Float>

        // In this branch the argument must be an Offset; anything else throws.
        val tapOffset = any as Offset

        val block: suspend CoroutineScope.() -> Unit =
          if (CaptureTimings.readScale(s) > 1f) {
            Zoom(payload as
              DragTarget, null, 2)
          } else {
            PanCropSuspendLambda(
              extra as PointerInputScope,
              tapOffset,
              payload as DragTarget
            )
          }
        scope.launch(block = block)
      }
      else -> {
        // Any Number is accepted and truncated to Int.
        val idx = (any as Number).toInt()

        val pages = stateOrList as List<*>

        // Indices outside the list are ignored without launching anything.
        if (idx >= 0 && idx < pages.size) {
          scope.launch(
            block = PageSelectionState(
                payload as DocumentState,
                idx, extra as PagerSyncController))
        }
      }
    }
  }
}
