/*
 * Shows an alert dialog that sends the user to the store for Adobe Scan. Both the message and the
 * confirm label switch between install and update wording on isInstalled. The confirm click
 * handler is built by ScanActionLambda from action code 3, the context and onDownload. Cancel and
 * any outside dismissal both call onDismiss.
 */
package app.pdf

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.pager.ScanActionLambda
import com.motorola.camera3.R

/**
 * Offers the Adobe Scan app in the store: to install it, or to update it when [isInstalled] (an
 * installed app that can't take the request is too old). The store button opens the store, then
 * runs [onDownload]; dismissing runs [onDismiss].
 */
@Composable
fun DownloadAdobeDialog(isInstalled: Boolean, onDownload: () -> Any?, onDismiss: () -> Any?) {
    // Read here during composition, because the onClick handler built below runs outside
    // composition and cannot read LocalContext itself.
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { onDismiss() },
        text = {
            Text(stringResource(if (isInstalled) R.string.adobe_scan_update_dialog_message else R.string.adobe_scan_download_dialog_message))
        },
        confirmButton = {
            TextButton(onClick = ScanActionLambda(3, context, onDownload)) {
                Text(stringResource(if (isInstalled) R.string.dialog_update else R.string.adobe_scan_download))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }) { Text(stringResource(android.R.string.cancel)) }
        },
    )
}
