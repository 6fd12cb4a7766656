/*
 * Keeps a page position and a page count, and renders the activity's PageIndex composable with
 * them when invoked.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable

internal class PageIndexContent(
    private val activity: AdobeScanEditorActivity,
    private val currentIndex: Int,
    private val size: Int
) {
    @Composable
    operator fun invoke() {
        activity.PageIndex(currentIndex, size)
    }
}
