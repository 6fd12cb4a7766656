/*
 * Runs a decay fling from the stored velocity. A non-zero velocity becomes the start velocity of
 * an Offset animatable that begins at zero. That animatable decays under an exponential decay
 * spec. On each frame, EffectLambda runs with a shared last-position ref and the owner's scale
 * state.
 */
package app.pager

import androidx.compose.ui.util.packFloats
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FloatExponentialDecaySpec
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.generateDecayAnimationSpec
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity
import app.pdf.CaptureTimings
import kotlin.jvm.internal.Ref

private class FlingAnimationJob(
    private val velocityState: MutableState<Velocity>,
    private val owner: DragTarget,
    private val offsetState: MutableState<Offset>,
) {
    suspend fun run() {
        // A zero velocity returns at once, with no animation.
        if (CaptureTimings.velocityOf(velocityState) != Velocity.Companion.Zero) {
            val vel = velocityState.value
            val velocity = Offset(vel.x, vel.y)
            // The ref starts at packed (0, 0), the animatable's own start point, and is shared
            // across every frame callback.
            val lastPosition = Ref.LongRef()
            lastPosition.element = packFloats(0f, 0f)
            val animatable = Animatable(Offset.Companion.Zero, Offset.VectorConverter)
            // Friction multiplier 1 and absolute velocity threshold 1.
            val floatDecay = FloatExponentialDecaySpec(
                1.0f,
                1.0f
            )
            val spec = floatDecay.generateDecayAnimationSpec<Offset>()
            animatable.animateDecay(
                velocity,
                spec,
                { EffectLambda(2, lastPosition, owner, owner.scaleState)(this) }
            )
        }
    }
}
