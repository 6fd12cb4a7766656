package com.motorola.camera.adobe_scan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches a page scroll in [scope]: [classId] 0 goes to the previous page, any other value to the next one. */
internal class ScanAppResultImagesPreviewScroll(
    private val scope: CoroutineScope,
    private val activity: AdobeScanEditorActivity,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            // Each invocation launches a new coroutine, so rapid clicks can queue several scrolls.
            0 -> scope.launch { activity.scrollToPreviousPage() }
            else -> scope.launch { activity.scrollToNextPage() }
        }
    }
}
