/*
 * Holds the arguments for CaptureTimings.LoadingBox and emits it when invoked as a composable,
 * passing the box scope, enabled flag, pixel size and loading callbacks through unchanged.
 */
package app.pager

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import app.pdf.CaptureTimings

class BoxContentLambda(
    private val scope: BoxScope,
    private val enabled: Boolean,
    private val widthPx: Int,
    private val heightPx: Int,
    private val state: LoadingCallbacks,
) {
    @Composable
    operator fun invoke() {
        CaptureTimings.LoadingBox(
            boxScope = scope,
            enabled = enabled,
            widthPx = widthPx,
            heightPx = heightPx,
            state = state
        )
    }
}
