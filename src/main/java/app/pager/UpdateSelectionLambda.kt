package app.pager

import androidx.compose.runtime.MutableState
import app.render.DocumentSession

internal suspend fun updateSelection(
    repo: DocumentSession,
    itemsState: MutableState<List<Any?>>,
    selectedOutState: MutableState<MarkupDrawingInfo?>,
) {
    // With no items the spread pages are not loaded and the selection is cleared to null.
    val result = if (itemsState.value.isEmpty()) null else repo.loadSpreadPages()
    selectedOutState.value = result
}
