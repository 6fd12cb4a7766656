/*
 * Two confirmation dialogs for the scan editor, each a thin AlertDialog whose buttons only forward
 * to the callbacks given. Nothing here hides a dialog: it stays shown until the caller stops
 * composing it, so every callback must update the caller's show state.
 */
package com.motorola.camera.adobe_scan.ui.compose.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.motorola.camera.ui.compose.LocalCustomColors
import com.motorola.camera3.R

/**
 * Asked when the crop tool is left with a changed crop: [onKeep] keeps the new crop, [onDiscard]
 * goes back to the crop the tool opened with, [onDismiss] stays in the tool.
 */
@Composable
fun CropEditDialog(onDismiss: () -> Unit, onKeep: () -> Unit, onDiscard: () -> Unit) {
    // Read from the composition local, so the container and the button text follow the current
    // theme's dialog colors.
    val colors = LocalCustomColors.current
    // No button maps to onDismiss here, so staying in the tool happens only through a dismiss
    // request such as back or a tap outside.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.dialogBackgroundColor,
        text = { CropEditDialogLambda().Message() },
        confirmButton = {
            TextButton(onClick = onKeep) { Text(stringResource(R.string.document_dialog_keep), color = colors.dialogButtonColor) }
        },
        dismissButton = {
            TextButton(onClick = onDiscard) { Text(stringResource(R.string.document_dialog_discard), color = colors.dialogButtonColor) }
        },
    )
}

/** Asked on back before the scan is saved: [onDiscard] drops the scan, [onDismiss] stays. */
@Composable
fun DiscardScanDialog(dimens: com.motorola.camera.ui.compose.Dimensions, onDismiss: () -> Unit, onDiscard: () -> Unit) {
    val colors = LocalCustomColors.current
    // Unlike the crop dialog, the Cancel button and a dismiss request both call onDismiss, so they
    // behave the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.dialogBackgroundColor,
        text = { DiscardScanDialogContent(dimens).DiscardMessage() },
        confirmButton = {
            TextButton(onClick = onDiscard) { Text(stringResource(R.string.document_dialog_discard), color = colors.dialogButtonColor) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.document_dialog_cancel), color = colors.dialogButtonColor) }
        },
    )
}
