/*
 * Animates an angle forward to the first full-turn step of startAngle at or above the current
 * value, then folds the result back into one turn.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

class RotationAnimation(
    private val startAngle: Int,
    private val animatable: Animatable<Float, *>,
    private val durationMillis: Int,
    ) {

    suspend fun run() {
        // Adds whole turns while the target is below the value: start 90 with value 500 gives 90,
        // 450, then 810.
        var targetDegrees = startAngle
        while (true) {
            val targetFloat = targetDegrees.toFloat()
            if (!(targetFloat < animatable.value)) {
                break
            }
            targetDegrees += 360
        }
        val result = animatable.animateTo(
            targetValue = targetDegrees.toFloat(),
            animationSpec = tween(durationMillis = durationMillis),
        )
        if (result.endState.finishedTimeNanos == Long.MIN_VALUE) {
            return
        }
        // 810 snaps to 90, the same visual angle, which keeps the value bounded; this is skipped
        // above when no finish time was recorded.
        animatable.snapTo(targetDegrees.rem(360).toFloat())
    }
}
