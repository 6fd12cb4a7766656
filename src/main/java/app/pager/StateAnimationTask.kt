package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import app.render.CropTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * StateAnimationTask — moves the held state to a new target with a short animation.
 *
 * Starts the animatable in the given scope if it is at 0, then animates a
 * 0→1 progress over 200 ms while the held state changes from its old value
 * to the target. A NONE state is set to the target directly.
 */
class StateAnimationTask(
    private val target: CropQuad,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val stateHolder: MutableState<CropQuad>,
) {

    /**
     * Returns early for a NONE target, and for a state already at the target.
     */
    suspend fun run() {
        // Nothing to do for a NONE target
        if (target == CropQuad.EMPTY) return

        // If the animatable is at 0, start its animation in the given scope
        if (animatable.value == 0f) {
            // Launched without waiting, so this animation runs beside the fade below rather than
            // before it.
            scope.launch { CropTask().fadeIn(animatable) }
        }

        // The value to move from; a NONE state counts as the target
        val snapped = if (stateHolder.value == CropQuad.EMPTY) {
            target
        } else {
            stateHolder.value
        }

        // Already applied — nothing to do
        if (snapped == target) {
            // Reached only when the state was NONE (snapped became the target) or already equal;
            // only the NONE case needs a write.
            if (stateHolder.value == CropQuad.EMPTY) {
                stateHolder.value = target
            }
            return
        }

        // Animate a 0→1 progress that carries the state from the old value to the target
        val fade = Animatable(0f)
        fade.animateTo(1f, animationSpec = tween(200, 0)) {
            // While the progress is below 1 the state stays at the old value, so the switch to the
            // target happens in one step on the final frame rather than by interpolation.
            stateHolder.value = if (value < 1f) snapped else target
        }
    }
}
