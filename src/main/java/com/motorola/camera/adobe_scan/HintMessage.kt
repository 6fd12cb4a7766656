/*
 * Draws a hint string as a rounded, semi-transparent dark label. The caller places it with its
 * modifier and turns it with the orientation it passes.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A short hint over the camera preview (see [AdobeScanComponent.BoundaryHintMessage]): white text
 * on a dark rounded box, turned by [orientation] degrees like the component's other controls.
 */
@Composable
fun HintMessage(message: String, modifier: Modifier = Modifier, orientation: Int = 0) {
    // Modifier order matters here. Rotate comes first, so the background and padding turn with the
    // text. Padding follows background, so the dark box reaches 16 by 8 dp beyond the text.
    Text(
        text = message,
        color = Color.White,
        textAlign = TextAlign.Center,
        modifier = modifier
            .rotate(orientation.toFloat())
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
