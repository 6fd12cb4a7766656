/*
 * Handles one toolbar callback, chosen by variant. Variants 0 and 4 read layout coordinates into
 * the activity's uiState. Variants 1 and 3 record analytics, then open the PDF intent or the JPG
 * gallery. Variant 2 records analytics and opens the PDF in Adobe Scan. Any other variant treats
 * the value as a scan result. The value must match the variant's expected type, or the cast throws
 * ClassCastException.
 */
package com.motorola.camera.adobe_scan

import android.util.Log
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import com.adobe.scan.sdk.ScanAppConnection
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The variant selects which toolbar callback this instance handles.
class AdobeScanToolbarAction(private val activity: AdobeScanEditorActivity, private val variant: Int) : (Any) -> Unit {
    override fun invoke(value: Any) {
        when (variant) {
            0 -> setHeight(value as LayoutCoordinates)
            1 -> openPdfFiles(value as String)
            2 -> {
                value as String
                AdobeInstrumentation.processAfterSaveAnalytics(1, "ANALYTICS_ADOBE_OPEN_PDF_ADOBE")
                activity.onOpenPdfInAdobeScan()
            }
            3 -> openToolbarJpgGallery(value as String)
            4 -> setOffsetX(value as LayoutCoordinates)
            else -> handleScanResult(value as ScanAppConnection.Result)
        }
    }

    private fun setHeight(value: LayoutCoordinates) {
        // Writes the measured height and root position, as they stand, into rotationLevel and
        // cropOffset.
        activity.uiState.rotationLevel.intValue = value.size.height
        activity.uiState.cropOffset.value = value.positionInRoot()
    }

    private fun setOffsetX(coordinates: LayoutCoordinates) {
        // Root x minus own width: for example, x 300 and width 100 give 200, which is flipped to
        // -200 below in right-to-left layouts.
        activity.uiState.zoomLevel.intValue = coordinates.positionInRoot().x.toInt() - coordinates.size.width
        if (CameraApp.sInstance.isRtlLayout) {
            activity.uiState.zoomLevel.intValue *= -1
        }
    }

    private fun openPdfFiles(label: String) {
        val uiState = activity.uiState
        AdobeInstrumentation.processAfterSaveAnalytics(
            if (uiState.isScanResultFromAdobeApp) 1 else 2,
            "ANALYTICS_ADOBE_OPEN_PDF_FILES"
        )
        val intent = AdobeScanEditorActivity.pdfIntent
        // With no stored intent nothing opens, although the analytics were already recorded.
        if (null != intent) {
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e("AdobeScanEditorActivity", "Error trying to open PDF")
                e.printStackTrace()
            }
        }
    }

    private fun openToolbarJpgGallery(label: String) {
        val uiState = activity.uiState
        AdobeInstrumentation.processAfterSaveAnalytics(
            if (uiState.isScanResultFromAdobeApp) 1 else 2,
            "ANALYTICS_ADOBE_OPEN_JPG_GALLERY"
        )
        val fileManager = AdobeSdkManager.fileManager
        // Returns before starting the gallery when it is unavailable for the first camera data.
        if (!ScanGallery.isGalleryAvailable(fileManager.firstCameraData.value)) {
            return
        }
        ScanGallery.start(activity, fileManager.firstCameraData.value)
    }

    private fun handleScanResult(result: ScanAppConnection.Result) {
        // Only PDFCreated and AppUnavailable change state; other result types are ignored.
        if (result is ScanAppConnection.Result.PDFCreated) {
            activity.uiState.editing.value = false
            activity.uiState.scanResultFromAdobeApp.value = true
            // Processing runs in a coroutine on a new IO-dispatched scope, so this call returns at
            // once, after the flags above are already set.
            CoroutineScope(Dispatchers.IO).launch {
                activity.scanConnectionResult(result)
            }
        } else if (result is ScanAppConnection.Result.AppUnavailable) {
            activity.uiState.jsonKeyPrefix.value = true
            SettingsManager.set(SettingsManager.FIRST_TIME_LAUNCH_ADOBE_SCAN_APP, true)
        }
    }
}
