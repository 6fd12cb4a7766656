/*
 * Draws an 8 dp dot; callers place it through modifier and colour it through backgroundColor.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The small round marker that points at something new, filled with [backgroundColor].
 */
@Composable
fun BalloonIndicator(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
) {
    // CircleShape shapes only the painted fill, so the dot looks round while its layout box stays
    // an 8 dp square.
    Box(
        modifier = modifier
            .size(8.dp)
            .background(backgroundColor, CircleShape)
    )
}
