/*
 * Stores in the UI state whether a gallery is available for the first camera data.
 */
package com.motorola.camera.adobe_scan


private suspend fun AdobeScanEditorActivity.updateGalleryAvailable() {
    uiState.galleryAvailable.value = ScanGallery.isGalleryAvailable(AdobeSdkManager.fileManager.firstCameraData.value)
}
