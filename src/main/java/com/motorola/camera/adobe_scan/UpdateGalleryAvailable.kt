package com.motorola.camera.adobe_scan

import com.google.android.gms.internal.mlkit_vision_barcode.zzqo

private suspend fun AdobeScanEditorActivity.updateGalleryAvailable() {
    // Reads the current value of the first camera data, so later changes need another call.
    uiState.galleryAvailable.value = zzqo.isGalleryAvailable(AdobeSdkManager.fileManager.firstCameraData.value)
}
