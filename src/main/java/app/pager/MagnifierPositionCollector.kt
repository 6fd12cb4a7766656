/*
 * Watches the y offsets of the non-null scan pages and writes the position of whichever one
 * scrolled into indexState. The page list is captured once when run starts, so if the first page
 * is null, index 0 refers to the second. run suspends while collecting.
 */
package app.pager

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import app.render.ScanPage
import kotlinx.coroutines.flow.distinctUntilChanged

private class MagnifierPositionCollector(
    private val firstMagnifier: State<ScanPage?>,
    private val secondMagnifier: State<ScanPage?>,
    private val indexState: MutableIntState,
) {
    suspend fun run() {
        val n = ScaleFitParameters.scale
        val magnifiers = listOfNotNull(
            firstMagnifier.value,
            secondMagnifier.value
        )
        var scrollOffsets = magnifiers.map {
            it.y.value
        }
        snapshotFlow {
            magnifiers.map { it.y.value }
        }.distinctUntilChanged().collect { offsets ->
            val moved = offsets.indices.firstOrNull { offsets[it] != scrollOffsets.getOrNull(it) }
            if (moved != null)
                indexState.intValue = moved
            scrollOffsets = offsets
        }
    }
}
