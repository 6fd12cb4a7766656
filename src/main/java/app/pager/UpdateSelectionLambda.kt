/*
 * Sets the selected spread to null when there are no items; otherwise it loads the spread pages
 * from the session and stores the result, so no load is attempted for an empty list.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.render.DocumentSession

internal suspend fun updateSelection(
    repo: DocumentSession,
    itemsState: State<List<Any?>>,
    selectedOutState: MutableState<MarkupDrawingInfo?>,
) {
    val result = if (itemsState.value.isEmpty()) null else loadSpreadPages(repo)
    selectedOutState.value = result
}
