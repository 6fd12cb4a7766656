/*
 * Closes the filter and adjust panels on the first press anywhere, each only if it is currently
 * open.
 */
package app.pager

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.pointerScope(
    presenter: EditorUiState,
    callbacks: SaveConfirmationCallbacks,
) {
    awaitPointerEventScope {
        // Presses already consumed by child handlers still count here, so tapping a control also
        // closes the panels.
        awaitFirstDown(requireUnconsumed = false)
        if (presenter.filterOpened.value) {
            callbacks.setFilterOpened(false)
        }
        if (presenter.adjustOpened.value) {
            callbacks.setAdjustOpened(false)
        }
    }
}
