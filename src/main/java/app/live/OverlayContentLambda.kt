/*
 * Renders overlay content by kind: 0 draws the scan session's camera overlay, and any other kind
 * draws the bitmap store's content.
 */
package app.live

import androidx.compose.runtime.Composable

internal class OverlayContentLambda(
    private val target: Any,
    private val kind: Int,
) {
    @Composable
    fun content() {
        when (kind) {
            0 -> (target as ScanSession).CameraOverlayContent()
            else -> (target as BitmapStore).Content()
        }
    }
}
