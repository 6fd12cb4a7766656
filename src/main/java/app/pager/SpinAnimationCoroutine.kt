/*
 * Runs a one-shot spin on a rotation Animatable, gated by the owner's imageSpinCount.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

class SpinAnimationCoroutine(
    private val owner: SaveConfirmationData,
    private val targetLimit: Int,
    private val rotation: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        // The spin runs only when the count exceeds targetLimit; an equal or lower count returns
        // without touching rotation.
        if (owner.imageSpinCount.value <= targetLimit) return
        // Snapping to -360 first makes each run a full turn back to 0 over 500 ms, wherever the
        // value was left.
        rotation.snapTo(-360f)
        rotation.animateTo(
            targetValue = 0f,
            animationSpec = tween(500, easing = CubicBezierEasing(0.6f, 0f, 0f, 1f))
        )
    }
}
