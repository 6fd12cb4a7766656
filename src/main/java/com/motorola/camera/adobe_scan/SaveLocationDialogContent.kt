/*
 * Builds the composable body of the save-location dialog: one text line tells where the images go
 * and one tells where the PDF goes, and each line carries its own clickable parts.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.pdf.CaptureTimings
import com.motorola.camera3.R

@Suppress("FunctionName")
internal fun SaveLocationDialogContent(
    galleryText: String,
    galleryClickableParts: Map<String, Any>,
    activity: AdobeScanEditorActivity,
    filesText: String,
    adobeScanText: String,
    filesClickableParts: HashMap<String, Any>
) = @Composable {
    CaptureTimings.SaveLocationDialogText(
        text = stringResource(R.string.images_location, galleryText),
        clickableParts = galleryClickableParts
    )

    // Delegating to a property reference reads the value from uiState each time it is used. When
    // the value is true, the PDF line also names the Adobe Scan location.
    val isScanResultFromAdobeApp by activity.uiState::isScanResultFromAdobeApp
    val filesLocationText = if (isScanResultFromAdobeApp) {
        stringResource(R.string.pdf_location_with_adobe_scan, filesText, adobeScanText)
    } else {
        stringResource(R.string.files_pdf_location, filesText)
    }

    CaptureTimings.SaveLocationDialogText(
        text = filesLocationText,
        clickableParts = filesClickableParts
    )
}
