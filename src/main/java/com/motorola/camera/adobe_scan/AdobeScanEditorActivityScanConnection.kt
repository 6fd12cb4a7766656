package com.motorola.camera.adobe_scan

import androidx.compose.ui.graphics.asImageBitmap
import com.adobe.scan.sdk.ScanAppConnection
import com.motorola.camera.Util
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun AdobeScanEditorActivity.loadBitmapJob(scanAppResult: ScanAppConnection.Result) {
    // Open a stream to each processed image of the result and keep a preview bitmap of it
    scanAppResult as ScanAppConnection.Result.PDFCreated
    // An empty processedImageUris list adds no bitmaps; a null stream skips that uri.
    for (uri in scanAppResult.processedImageUris) {
        contentResolver.openInputStream(uri)?.use {
            val stream = it.readBytes()
            // The bytes are read fully into memory before decoding; -1 is passed through to
            // loadThumbnail as given.
            val bitmap = Util.loadThumbnail(-1, ByteBuffer.wrap(stream))
            bitmap?.let { scanResultPreviewBitmaps.add(it.asImageBitmap()) }
        }
    }
}

/**
 * Handles the completion of a scan app connection by loading the preview bitmaps,
 * saving the received pdf and updating the current unique document id.
 */
suspend fun AdobeScanEditorActivity.scanConnectionResult(scanAppResult: ScanAppConnection.Result) {
    // Bitmap loading runs on IO in parallel with saving the scan, and is joined before the state
    // flags change.
    val bitmapScope =
        CoroutineScope(Dispatchers.IO).launch { loadBitmapJob(scanAppResult) }

    // Throws ClassCastException for any result other than PDFCreated.
    scanAppResult as ScanAppConnection.Result.PDFCreated
    adobePdfUniqueId = scanAppResult.uniqueID
    AdobeSdkManager.fileManager.saveScan(applicationContext, scanAppResult)

    bitmapScope.join()
    // Set only after the bitmaps are loaded, so observers of these flags see the full preview
    // list.
    uiState.dirty.value = true
    uiState.scanResultFromCamera.value = true
}
