/*
 * Puts four unrelated callbacks behind one function type, chosen by classId: starting a crop-point
 * drag, registering a lifecycle observer for a disposable effect, applying per-frame
 * decay-animation movement to a pan offset, and interpolating a crop quad. Each branch casts
 * target, value and state to the types it expects. Each classId must therefore be built with
 * matching values, or invoke throws ClassCastException. The drag start sets the pending flag and
 * point list that the drag-end callbacks later clear.
 */
package app.pager

import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.pdf.CaptureTimings
import kotlin.jvm.internal.Ref

class EffectLambda(
    private val classId: Int,
    val target: Any,
    val value: Any,
    val state: Any,
) : (Any?) -> Any? {
    /**
     * Every id outside 0..2 falls through to applyQuadLerp.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> startDrag(p1 as Offset)
            1 -> observeLifecycle(p1 as DisposableEffectScope)
            2 -> applyDecayStep(p1 as Animatable<Offset, AnimationVector2D>)
            else -> applyQuadLerp(p1 as Animatable<Float, AnimationVector1D>)
        }

    private fun startDrag(position: Offset) {
        val zoom = target as CropState
        // A drag in progress is never replaced. value maps the touch position to the indices of
        // hit points, and an empty result leaves all state untouched.
        if (zoom.pages.value.isEmpty()) {
            val hits = (value as (Offset) -> List<Int>)(position)
            if (hits.isNotEmpty()) {
                (state as Ref.BooleanRef).element = true
                zoom.pages.value = hits
                zoom.offset.value = Offset.Zero
                zoom.lastOffset.value = Offset.Zero
            }
        }
    }

    private fun observeLifecycle(scope: DisposableEffectScope): DisposableEffectResult {
        val event = value as Lifecycle.Event
        val onEvent = state as State<() -> Unit>
        // The stored callback is read at event time, so a newer callback in onEvent is used
        // without re-registering.
        val observer = LifecycleEventObserver { _, received ->
            if (received == event) onEvent.value()
        }
        val owner = target as LifecycleOwner
        owner.lifecycle.addObserver(observer)
        return scope.onDispose { owner.lifecycle.removeObserver(observer) }
    }

    private fun applyDecayStep(animatable: Animatable<Offset, AnimationVector2D>) {
        val previous = target as Ref.LongRef
        // Only the movement since the last animation frame is applied
        val delta = animatable.value - Offset(unpackFloat1(previous.element), unpackFloat2(previous.element))
        // previous keeps the last animated offset packed into one Long, so the next frame measures
        // from here. For example, values (10,4) then (13,6) give a delta of (3,2).
        previous.element = packFloats(animatable.value.x, animatable.value.y)
        val dragTarget = value as DragTarget
        val scaled = delta * CaptureTimings.scaleFor(state as MutableState<Float>)
        val offsetState = dragTarget.offsetState
        // The scaled delta is added to the current offset and passed through constrain at the
        // current scale before it is stored.
        offsetState.value = dragTarget.constrain(dragTarget.scaleState.value, offsetState.value + scaled)
    }

    private fun applyQuadLerp(animatable: Animatable<Float, AnimationVector1D>) {
        val quadState = state as MutableState<CropQuad>
        val start = target as CropQuad
        val stop = value as CropQuad
        // t of 0 yields start, 1 yields stop, and 0.5 puts each corner midway between them.
        val t = animatable.value
        quadState.value = CropQuad(
            topLeft = lerp(start.topLeft, stop.topLeft, t),
            topRight = lerp(start.topRight, stop.topRight, t),
            bottomRight = lerp(start.bottomRight, stop.bottomRight, t),
            bottomLeft = lerp(start.bottomLeft, stop.bottomLeft, t)
        )
    }
}
