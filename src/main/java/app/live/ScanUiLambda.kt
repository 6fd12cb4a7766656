/*
 * Holds one captured value and casts it as each method needs: a ScanSession for the camera overlay
 * appearance, a ColumnScope for a centered storage-full notice, or a list of document sessions for
 * page ordinals. A method called on a value of the wrong type throws at the cast.
 */
package app.live

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.pager.DocumentPosition
import app.pdf.CaptureTimings
import app.render.DocumentSession

internal class ScanUiLambda(
    private val captured: Any,
) {
    @Composable
    fun showAppearance() { with((captured as ScanSession).cameraAppearance) { CaptureTimings.CameraOverlay(primaryAppearance, secondaryAppearance) } }

    @Composable
    fun showAligned() { with(captured as ColumnScope) { CaptureTimings.StorageFull(modifier = Modifier.align(Alignment.CenterHorizontally)) } }

    // Falls back to a key built from both indices when no id is found.
    fun pageOrdinal(position: DocumentPosition, responsive: Boolean): Int {
        val docs = captured as List<DocumentSession>
        // getOrNull turns an out-of-range page index into the fallback instead of an exception.
        val doc = docs.getOrNull(position.pageIndex)
        // For example, imageIndex 2 and pageIndex 3 with no id give 2 * 65536 + 3 = 131075.
        return (if (responsive) doc?.pages?.getOrNull(position.imageIndex)?.pageId else doc?.id)
            ?: (position.imageIndex * 65536 + position.pageIndex)
    }
}
