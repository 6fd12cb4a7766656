/*
 * Rotates content about its center with an animated angle, by applying the rotation in a graphics
 * layer. For quarter turns it also measures the content with the width and height limits swapped
 * and reports swapped dimensions, so the turned content takes a turned footprint in the parent
 * layout. The animation state belongs to each modified element.
 */
package com.motorola.camera.ui.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints

fun Modifier.animateRotation(rotation: Float): Modifier = composed {
    val animatedRotation by animateFloatAsState(targetValue = rotation, label = "AnimateRotation")
    // The branch depends on the target angle rather than the animated one, so the swapped layout
    // takes effect at once while the drawing still animates; only exactly 90f or 270f match.
    when (rotation) {
        // At 90° or 270° the content is measured with its width and height limits swapped.
        90f, 270f -> {
            graphicsLayer {
                rotationZ = animatedRotation
            }.layout { measurable, constraints ->
                val placeable = measurable.measure(
                    Constraints(
                        minHeight = constraints.maxWidth,
                        maxHeight = constraints.maxWidth,
                        minWidth = constraints.maxHeight,
                        maxWidth = constraints.maxHeight,
                    )
                )
                // With a 1080x1920 parent limit, the content is measured at 1920x1080, reported as
                // 1080x1920 and placed at x = -420 and y = 420, so it turns about the center of
                // the reported box.
                layout(placeable.height, placeable.width) {
                    placeable.place(
                        x = (placeable.height - placeable.width) / 2,
                        y = (placeable.width - placeable.height) / 2
                    )
                }
            }
        }

        else -> {
            graphicsLayer {
                rotationZ = animatedRotation
            }
        }
    }
}
