/*
 * Holds the crop handle's arguments and, when called with a Composer, renders the handle through
 * CaptureTimings.CropHandleView using those stored values.
 */
package app.pager

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.pdf.CaptureTimings

class CropComposableLambda(
  val rect: CropQuad,
  val radius: Float,
  val gesture: CropHandle,
  val strokeWidth: Float,
  val pageIndex: Int,
  val cropState: CropState,
  val changed: Int
) : Function2<Composer, Int, Unit> {
  override operator fun invoke(p1: Composer, p2: Int) {
    // Sets the lowest bit of the stored changed flags before updateChangedFlags adjusts them for
    // the call.
    val i = changed or 1
    CaptureTimings.CropHandleView(rect, radius,
      gesture, strokeWidth, pageIndex, cropState, p1,
      updateChangedFlags(i))
  }
}
