/*
 * Implements the start and step callbacks of one crop drag against a CropState. The start records
 * which points move and resets both drag values. Each step first checks the shared pending flag.
 * It then undoes the page rotation, adds the step to the pixel total and clamps the total with
 * CropState.clampPan. Finally it stores the same total as a fraction of the drawn size. The point
 * state is read fresh on every step, so a crop recomposed during a drag is used right away.
 */
package app.pager

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import app.pdf.CaptureTimings
import kotlin.jvm.internal.Ref

// The callbacks DragGestureSuspendLambda hands to detectDragGestures for one crop: the start picks
// the points the drag moves, each drag step moves them (DragEndLambda commits, ScanActionLambda
// job 0 cancels). [classId] is the job id the crop view gives; the crop drag is the only job.

/** Reads the crop view's current point state from [state] (job [classId]). */
class StateValueLambda(
    private val state: State<*>,
    private val classId: Int,
) : () -> CropViewPointState {
    /**
     * The cast throws if the state holds anything other than a CropViewPointState.
     */
    override fun invoke(): CropViewPointState = state.value as CropViewPointState
}

/**
 * Start of a drag: [hitPoints] maps the touch to the indices of the points it moves; the drag
 * counts ([pending] set) from here on.
 */
class DragStartLambda(
    private val classId: Int,
    private val owner: CropState,
    private val hitPoints: (Any?) -> Any,
    private val pending: Ref.BooleanRef,
) : (Offset) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(start: Offset) {
        // Both drag values are reset, so a new drag doesn't start from the previous drag's
        // distance.
        owner.pages.value = hitPoints(start) as List<Int>
        owner.offset.value = Offset.Zero
        owner.lastOffset.value = Offset.Zero
        pending.element = true
    }
}

/**
 * One drag step: the amount is turned back by the page's rotation so the points follow the finger
 * on screen, added to the drag so far, and kept so every moved point stays on the page; the drag is
 * also kept as a fraction of the drawn page size.
 */
class CompositeLambda(
    private val classId: Int,
    private val pending: Ref.BooleanRef,
    private val pointState: () -> CropViewPointState,
    private val owner: CropState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        if (!pending.element) return
        // Consuming marks this change as handled for the other pointer handlers.
        change.consume()
        val state = pointState()
        val rotated = CaptureTimings.rotateOffset(-state.rotation, dragAmount)
        // Clamping the running total, rather than each step, keeps the points at the edge while
        // the finger pulls further out; they move back as soon as it reverses.
        val total = CropState.clampPan(state.scaledOffsets, owner.offset.value + rotated, state.scaledSize, owner.pages.value)
        owner.offset.value = total
        val width = PackedGeometry.x(state.scaledSize)
        val height = PackedGeometry.y(state.scaledSize)
        // A zero size stores 0 instead of dividing by zero: 50 px on a page drawn 500 px wide
        // stores 0.1.
        owner.lastOffset.value = Offset(if (width > 0f) total.x / width else 0f, if (height > 0f) total.y / height else 0f)
    }
}
