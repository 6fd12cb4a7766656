/*
 * Moves one page's crop points by an arrow-key step, turns the step against the page rotation,
 * clamps it to the scaled page, and commits the new crop only when the callback accepts it.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.pdf.CaptureTimings

/**
 * Compose key event handler for nudging the crop rect with
 * arrow keys. 10px per press (50px with Shift held).
 */
class NudgeKeyHandler(
  val viewModel: CropState,
  cropState: MutableState<CropViewPointState>,
  val pageIndex: Int
) : (KeyEvent) -> Boolean {
  /**
   * The value is read at each key press, so the latest rotation, offsets and crop are used.
   */
  val cropStateRef: State<CropViewPointState> = cropState

  override fun invoke(
    event: KeyEvent
  ): Boolean {
    val nativeEvent = event.nativeKeyEvent
    // Events other than key-down return false, so they are not consumed.
    if (event.type !=
      KeyEventType.KeyDown) return false
    val step =
      if (nativeEvent.isShiftPressed) 50f else 10f
    val delta = when (event.key) {
      Key.DirectionUp -> Offset(0f, -step)
      Key.DirectionDown -> Offset(0f, step)
      Key.DirectionLeft -> Offset(-step, 0f)
      Key.DirectionRight -> Offset(step, 0f)
      else -> Offset.Zero
    }
    // Keys other than the four arrows return false, leaving them to other handlers.
    if (delta == Offset.Zero) return false
    val state = cropStateRef.value
    val indices = listOf(pageIndex)
    val newCrop = viewModel.run {
      // Rotates by the negated rotation; for example, Shift with Right gives Offset(50, 0) before
      // this turn.
      val rotated = CaptureTimings.rotateOffset(
        -state.rotation, delta)
      val clamped = CropState.clampPan(
        state.scaledOffsets, rotated,
        state.scaledSize, indices)
      state.crop.offsetPoints(clamped, indices)
    }
    viewModel.run {
      // A rejected crop is dropped, but the key still counts as handled because true is returned
      // below.
      if (callback.validateCrop(newCrop) as Boolean) {
        callback.commitCrop(newCrop)
      }
    }
    return true
  }
}
