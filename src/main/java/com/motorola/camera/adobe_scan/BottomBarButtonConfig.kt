/*
 * Holds the text, icon, enabled state and click action for one bottom-bar button.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.painter.Painter

data class BottomBarButtonConfig(
    val buttonText: String,
    val painter: Painter,
    val enabled: MutableState<Boolean>,
    val onClick: () -> Unit
) {
    /**
     * Shorthand for a button that starts enabled, giving each such config its own new
     * mutableStateOf(true).
     */
    constructor(
        buttonText: String,
        painter: Painter,
        onClick: () -> Unit
    ) : this(
        buttonText = buttonText,
        painter = painter,
        enabled = mutableStateOf(true),
        onClick = onClick
    )
}
