/*
 * Holds a modifier, a DpOffset, a string resource id and a dismiss callback, and renders
 * TutorialTooltip with all four when invoked inside composition; unlike TooltipContent, it also
 * passes on the offset.
 */
package com.motorola.camera.ui.compose.composable

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset

class TutorialTooltipContent(
    private val modifier: Modifier,
    private val offset: DpOffset,
    @StringRes private val textResId: Int,
    private val dismissAction: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TutorialTooltip(
            modifier = modifier,
            offset = offset,
            textResId = textResId,
            dismissAction = dismissAction
        )
    }
}
