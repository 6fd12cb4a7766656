/*
 * Cleans an already cropped image once and stores the result on target; the document colour the
 * cleaning finds is written back onto the page.
 */
package app.render

import app.core.ScanUtils

/**
 * Cleans the cropped image of [page] with the page's filter and keeps the result as the rendition
 * of [target] (the page's cleaned stage). [bitmap] is the cropped image with the state it was
 * rendered for; [nativePtr] holds the cleaning masks of an earlier run, null for a fresh one.
 */
class CropAndCleanJob(
    val page: Page,
    val bitmap: ImageResult?,
    val target: PipelineNode,
    val isBackground: Boolean,
    val nativePtr: Any?,
) {
    /** False when there is no cropped image to clean or the cleaning gave no bitmap. */
    suspend fun run(): Boolean {
        val cropped = bitmap?.bitmap ?: return false
        // Read once, so the filter passed to the cleaning is the same one recorded in the stored
        // state.
        val filter = page.filter
        // The image is cropped already, so the whole of it is cleaned; the filter is the document
        // colour mode of the cleaning.
        val results = ScanUtils.edgeDetector().cleanImage(
            cropped, CropQuad().corners, filter, page.scanConfiguration, true, nativePtr
        )
        // Set before the bitmap check, so the document colour is updated even when the cleaning
        // returns no bitmap.
        page.documentColor = results.docColor
        val cleaned = results.bitmap ?: return false
        target.storeBitmap(bitmap.state.copy(filter = filter), cleaned)
        return true
    }
}
