/*
 * Provides a fade-in alpha for page bitmaps and a pointer block that stops moving content when the
 * user touches it again.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.Velocity

/** A page bitmap's fade-in: [alpha] runs from 0 (hidden) to 1 (shown) once the bitmap is there. */
class BitmapSource(val alpha: Animatable<Float, AnimationVector1D> = Animatable(0f))

/**
 * Pointer block of GestureSuspendLambda job 1, opened only while the [Velocity] in [state] is not
 * zero (the content still moves): the next touch stops it, setting the velocity to zero, and is
 * consumed so it does not start another gesture.
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
fun VelocityPointerLambda(state: MutableState<*>): suspend AwaitPointerEventScope.() -> Unit = {
    val event = awaitPointerEvent()
    if (event.changes.any { it.pressed }) {
        // Consuming every change marks the touch as handled, so pointer handlers that check for
        // consumed changes ignore it.
        event.changes.forEach { it.consume() }
        (state as MutableState<Velocity>).value = Velocity.Zero
    }
}
