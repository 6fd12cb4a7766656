package com.motorola.camera.ui.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout

// Reports the measured content with its width and height swapped.
fun Modifier.rotateLayout(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // For a 100x40 content, the reported size is 40x100 and it is placed at x = -30, y = 30 so the
    // centres line up.
    layout(placeable.height, placeable.width) {
        placeable.place(
            x = -(placeable.width - placeable.height) / 2,
            y = -(placeable.height - placeable.width) / 2
        )
    }
}
