/*
 * Writes analysis results into the given states in one of two modes. Auto-load puts the backward
 * analysis into the items, the forward analysis into the result state, and sets loading to true.
 * Otherwise the visible analysis replaces the items, any running stopwatch is lapped and cleared,
 * loading is set to false, and onLoading finally reports whether the items ended up empty.
 */
package app.pager

import androidx.compose.runtime.MutableState
import app.annot.StopWatch
import app.render.BitmapInfo
import app.render.DocumentSession

internal suspend fun loadItems(
    isAutoLoad: Boolean,
    onLoading: (Boolean) -> Unit,
    wasEmpty: Boolean,
    repository: ImageAnalyzer,
    request: DocumentSession,
    itemsState: MutableState<List<BitmapInfo>>,
    jobState: MutableState<StopWatch?>,
    loadingState: MutableState<Boolean>,
    resultState: MutableState<List<BitmapInfo>>,
) {
    if (isAutoLoad) {
        onLoading(false)
        val backward = repository.analyzeBackward(request)
        val forward = repository.analyzeForward(request)

        itemsState.value = backward as List<BitmapInfo>
        resultState.value = forward as List<BitmapInfo>
        loadingState.value = true
    } else {
        onLoading(!wasEmpty)
        val result = repository.analyzeVisible(request)
        itemsState.value = result as List<BitmapInfo>
        jobState.value?.let {
            it.elapsedSinceLap()
            jobState.value = null
        }
        loadingState.value = false
        onLoading(itemsState.value.isEmpty())
    }
}
