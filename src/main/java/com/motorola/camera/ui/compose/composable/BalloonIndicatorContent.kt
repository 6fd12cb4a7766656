/*
 * Holds a modifier and a background color and, when invoked inside composition, renders
 * BalloonIndicator with both passed through unchanged.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class BalloonIndicatorContent(
    private val modifier: Modifier,
    private val backgroundColor: Color,
) {

    @Composable
    operator fun invoke() {
        BalloonIndicator(
            modifier = modifier,
            backgroundColor = backgroundColor
        )
    }
}
