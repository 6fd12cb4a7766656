package com.motorola.camera.ui.compose.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

/**
 * Compose dialog with default dimensions and colors as declared in RbsDimensions & RbsColors
 *
 * @param titleText canbe hidden by passing empty string.
 * @param onDismiss On dismiss request.
 * @param content this could be any composable to show custom views.
 * @param negativeButtonText left blank will hide the button.
 * @param positiveButtonText left blank will hide the button.
 * @param negativeButtonAction On negative button clicks.
 * @param positiveButtonAction On positive button clicks.
 */
@Composable
fun CustomComposeDialog(
    titleText: String,
    onDismiss: () -> Unit = {},
    positiveButtonText: String,
    positiveButtonAction: () -> Unit = {},
    negativeButtonText: String,
    negativeButtonAction: () -> Unit = {},
    content: @Composable () -> Unit
) {
    // The dialog window appears only while this is in composition, and onDismiss is only a
    // request; the caller must stop composing it to close it. With the default empty lambda,
    // outside taps and back presses do nothing.
    Dialog(onDismissRequest = onDismiss) {
        // Button actions are passed through unchanged; clicking a button does not dismiss the
        // dialog by itself.
        CustomComposeDialog(
            dimens = RbsDimensions,
            customColors = RbsColors,
            titleText = titleText,
            positiveButtonText = positiveButtonText,
            positiveButtonAction = positiveButtonAction,
            negativeButtonText = negativeButtonText,
            negativeButtonAction = negativeButtonAction,
            content = content
        )
    }
}
