/*
 * Marks a PDF app as available only when pdfIntent exists and is supported.
 */
package com.motorola.camera.adobe_scan

private suspend fun AdobeScanEditorActivity.updatePdfAppAvailable() {
    uiState.pdfAppAvailable.value = AdobeScanEditorActivity.pdfIntent?.let { supportsIntent(it) } ?: false
}
