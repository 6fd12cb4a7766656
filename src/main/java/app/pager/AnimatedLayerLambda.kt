package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * AnimatedLayerLambda — sets alpha or rotation on a graphics layer
 * based on an animatable state value.
 */
class AnimatedLayerLambda(
    private val animatable: Animatable<Float, *>,
    private val field: Int,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(input: GraphicsLayerScope) {
        // Field 0 drives alpha; any other value drives rotation about Z in degrees.
        when (field) {
            0 -> input.alpha = animatable.value
            else -> input.rotationZ = animatable.value
        }
    }
}
