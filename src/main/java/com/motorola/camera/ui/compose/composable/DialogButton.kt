/*
 * Draws one dialog action as a Material text button whose label colour comes from the nearest
 * LocalCustomColors provider, not from the button theme.
 */
package com.motorola.camera.ui.compose.composable

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.motorola.camera.ui.compose.LocalCustomColors

/**
 * A text button of [CustomComposeDialog]'s button row, in the dialog's button colour.
 */
@Composable
fun DialogButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text = text, color = LocalCustomColors.current.dialogButtonColor)
    }
}
