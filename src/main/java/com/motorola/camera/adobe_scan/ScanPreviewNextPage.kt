/*
 * Suspends while the editor's pager animates one page past its current page.
 */
package com.motorola.camera.adobe_scan

internal suspend fun AdobeScanEditorActivity.scrollToNextPage() {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
