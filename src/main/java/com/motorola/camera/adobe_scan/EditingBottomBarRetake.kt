/*
 * Removes the current page from the scan session and its document view, then publishes the new
 * last position and page list to the editor state. It also drops the entries at the same index
 * from the instrumentation and photo-metadata lists, and marks that index as being retaken.
 * Finally it clears or reloads the thumbnail.
 */
package com.motorola.camera.adobe_scan

import android.util.Log
import app.pdf.PdfExporter
import com.motorola.camera.utility.ExifUtility
import app.pager.DocumentPosition

internal class EditingBottomBarRetake(private val activity: AdobeScanEditorActivity) {
    operator fun invoke() {
        val scanSession = activity.scanSession
        val index = scanSession.currentPageIndex
        // A null page skips the view cleanup, but the index-based removals below still run.
        val page = AdobeSdkManager.scanSession.getPage(index)
        if (page != null) {
            val controller = page.controller
            val session = page.page
            controller.pageMap.remove(session)
            val documentView = session.documentView
            if (documentView != null) {
                val pages = documentView.pages
                // Detaching and renumbering happen only when suspendDepth is zero or below;
                // otherwise the page stays in pages even though it has already left pageMap.
                if (documentView.suspendDepth <= 0) {
                    for (image in session.images) {
                        image.detach()
                    }
                    session.documentView = null
                    if (pages.remove(session)) {
                        // Re-number the pages that followed the removed one
                        val pageIndex = documentView.pageIndex
                        // If no index was recorded, renumbering starts at 0. For example, removing
                        // B from [A, B, C] leaves [A, C], and the loop sets C to 1.
                        val removedIndex = pageIndex.remove(session) ?: 0
                        for (i in removedIndex until pages.size) {
                            pageIndex[pages[i]] = i
                        }
                        PdfExporter.enqueueRender(documentView, true, false)
                    }
                }
                // An empty document marks the view invalid.
                if (pages.size == 0) {
                    documentView.valid = false
                }
                val editorState = controller.pageState
                val lastIndex = pages.lastIndex
                // With no pages, lastIndex is -1 and lastImageIndex falls back to 0; a last page
                // with no images gives -1. Both are clamped so the position never goes negative,
                // so an empty document gets (0, 0).
                val lastImageIndex = pages.lastOrNull()?.images?.lastIndex ?: 0
                editorState.currentDocumentPosition.value = DocumentPosition(
                    if (lastIndex < 0) 0 else lastIndex,
                    if (lastImageIndex < 0) 0 else lastImageIndex
                )
                // A new list copy is published, so the holder receives a different value from the
                // mutable pages list.
                editorState.pagesHolder.value = pages.toList()
            }
        }
        AdobeInstrumentation.instrumentationData.removeAt(index)
        AdobeInstrumentation.retakeCount++
        AdobeSdkManager.isRetaking = true
        AdobeSdkManager.retakeIndex = index
        val fileManager = AdobeSdkManager.fileManager
        val photoMetaList = fileManager.photoMetadataList
        // A metadata index that is out of range is logged instead of thrown, and the retake flags
        // are already set.
        try {
            photoMetaList.removeAt(index)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("AdobeFileManager", "removeCapture $index out of ${photoMetaList.size}")
        }
        // When pages remain, the thumbnail is reloaded only if the removed index was the last one.
        // For example, removing index 2 of 3 leaves pageCount 2, and the new last page is loaded
        // with the orientation read from the last remaining metadata entry.
        if (AdobeSdkManager.scanSession.pageCount == 0) {
            AdobeSdkManager.getThumbnail().clear()
        } else if (index == AdobeSdkManager.scanSession.pageCount) {
            AdobeSdkManager.getThumbnail().load(
                ExifUtility.getOrientationFromExif(fileManager.photoMetadataList.last().getAttributeInt(1, "Orientation")),
                AdobeSdkManager.scanSession.getPage(AdobeSdkManager.scanSession.pageCount - 1)
            )
        }
    }
}
