/*
 * Holds a modifier, a string resource id and a dismiss callback, and renders Tooltip with them
 * when invoked inside composition.
 */
package com.motorola.camera.ui.compose.composable

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class TooltipContent(
    private val modifier: Modifier,
    @StringRes private val textResId: Int,
    private val dismissAction: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Tooltip(
            textResId = textResId,
            modifier = modifier,
            dismissAction = dismissAction
        )
    }
}
