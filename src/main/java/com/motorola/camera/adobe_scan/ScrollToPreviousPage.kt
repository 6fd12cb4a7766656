/*
 * Animates the editor's pager one page back from its current page.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.foundation.ExperimentalFoundationApi

@OptIn(ExperimentalFoundationApi::class)
suspend fun AdobeScanEditorActivity.scrollToPreviousPage() = pagerState.animateScrollToPage(pagerState.currentPage - 1)
