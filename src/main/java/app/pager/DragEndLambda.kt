/*
 * Ends a crop-point drag. If a drag is pending, it shifts the held points by the last offset and
 * commits the resulting quad when the callback accepts it. It then clears the drag state.
 */
package app.pager

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

class DragEndLambda(
    private val pending: Ref.BooleanRef,
    private val onCommit: () -> CropViewPointState,
    private val dragState: CropState,
) : () -> Unit {
    override fun invoke() {
        if (pending.element) {
            val pointState = onCommit()
            val offset = dragState.lastOffset.value
            val points = dragState.pages.value
            // A zero last offset means the points never moved, so no crop is validated or
            // committed.
            if (offset != Offset.Zero) {
                val quad = pointState.crop.offsetPoints(offset, points)
                if (dragState.callback.validateCrop(quad) as Boolean) dragState.callback.commitCrop(quad)
            }
            // Emptying pages lets EffectLambda's startDrag begin the next drag, since that method
            // only starts when no points are held.
            dragState.pages.value = emptyList()
            dragState.offset.value = Offset.Zero
            dragState.lastOffset.value = Offset.Zero
            pending.element = false
        }
    }
}
