/*
 * Starts one coroutine for each position in the current selection. Each coroutine moves the
 * matching item animator to that position through OffsetAnimationJob.
 */
package app.pager

import androidx.compose.animation.core.SpringSpec
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchItemAnimations(
    private val selectedState: State<SelectionState>,
    private val items: List<ItemAnimator>,
    private val spring: SpringSpec<Offset>,
) {
    fun CoroutineScope.launchItemAnimations() {
        val selected = selectedState.value
        val expanded = selected.expanded
        val positions = selected.positions
        // items is indexed by position, so it needs at least as many entries as positions, or
        // items[i] throws.
        positions.forEachIndexed { i, startPosition ->
            val item = items[i]
            launch {
                OffsetAnimationJob(expanded, item, startPosition, spring).run()
            }
        }
    }
}
