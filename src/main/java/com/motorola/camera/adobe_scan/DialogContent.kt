/*
 * Renders one of the activity's composables, chosen by a numeric id, when invoked, so a single
 * class can stand for any of them.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable

private class DialogContent(
    private val activity: AdobeScanEditorActivity,
    private val classId: Int
) {
    @Composable
    operator fun invoke() {
        // Ids 0 to 13 each map to one composable; any other value, negatives included, falls
        // through to ScanSessionContentPreview.
        when (classId) {
            0 -> activity.Dialogs()
            1 -> activity.AdobeScanEditorTooltip()
            2 -> activity.BackButton()
            3 -> activity.CropBottomBar()
            4 -> activity.CropEditDialog()
            5 -> activity.DiscardScanDialog()
            6 -> activity.DoMoreWithAdobe()
            7 -> activity.DownloadAdobeDialog()
            8 -> activity.ImagePager()
            9 -> activity.InitializePagerState()
            10 -> activity.PreviewArea()
            11 -> activity.RedirectHintToast()
            12 -> activity.SaveLocationDialog()
            13 -> activity.ScanAppResultImagesPreview()
            else -> activity.ScanSessionContentPreview()
        }
    }
}
