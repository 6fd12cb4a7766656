/*
 * Computes an item's integer offset. When the item's index is in the crop state's page set, a
 * shift taken from the last offset is added to the anchor. The extra offset is subtracted, and the
 * result is passed with the inset to CaptureTimings.scale. Margin and uniform padding are added
 * last, and each axis is rounded.
 */
package app.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import app.pdf.CaptureTimings
import kotlin.math.roundToInt

private class AbsoluteOffsetCalculator(
    private val padding: Float,
    private val layout: CropState,
    private val index: Int,
    private val itemSize: Size,
    private val anchor: Offset,
    private val extraOffset: Offset,
    private val insetDp: Float,
    private val margin: Offset,
) : (Density) -> IntOffset {
    override fun invoke(p1: Density): IntOffset {
        val padding = Offset(padding, padding)
        // The shift is the item size less one, times the last offset per axis: width 101 and
        // lastOffset.x 0.5 give an x shift of 50.
        val shift = if (index in layout.pages.value) {
            val off = (itemSize.width - 1f) * layout.lastOffset.value.x
            val offs = (itemSize.height - 1f) * layout.lastOffset.value.y
            Offset(off, offs)
        } else {
            Offset.Companion.Zero
        }
        val base = anchor + shift - extraOffset
        val scaledInset = CaptureTimings.scale(insetDp, base)
        val total = scaledInset + (margin + padding)
        return IntOffset(total.x.roundToInt(), total.y.roundToInt())
    }
}
