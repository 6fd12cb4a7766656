/*
 * Draws a rounded tip bubble in the theme's inverse surface colours: a text label beside a small
 * close icon button. TutorialTooltip is the same bubble shifted by an offset. Neither keeps shown
 * or hidden state; the close button only calls the caller's dismissAction.
 */
package com.motorola.camera.ui.compose.composable

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.motorola.camera3.R

/**
 * A tip bubble: the text of [textResId] and a close button that calls [dismissAction]; the caller
 * stops composing it to hide it.
 */
@Composable
fun Tooltip(
    @StringRes textResId: Int,
    modifier: Modifier = Modifier,
    dismissAction: () -> Unit,
) {
    // The background is set before the padding, so the colour covers it. Only the start edge is
    // padded, because the IconButton's own size fills the end side.
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.inverseSurface, RoundedCornerShape(12.dp))
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(textResId),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            style = MaterialTheme.typography.bodyMedium
        )
        IconButton(onClick = dismissAction) {
            // The 16 dp size shrinks only the icon; the IconButton around it keeps its own touch
            // size.
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = stringResource(R.string.talkback_toggle_close),
                tint = MaterialTheme.colorScheme.inverseOnSurface,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * The tutorial's tip: a [Tooltip] moved by [offset] from where its parent places it.
 */
@Composable
fun TutorialTooltip(
    modifier: Modifier = Modifier,
    offset: DpOffset,
    @StringRes textResId: Int,
    dismissAction: () -> Unit,
) {
    // The caller's modifier comes first. offset moves the drawn bubble without changing the space
    // the layout reserves for it.
    Tooltip(
        textResId = textResId,
        modifier = modifier.offset(offset.x, offset.y),
        dismissAction = dismissAction
    )
}
