/*
 * Moves one item animator to its start position. It animates there with the given spring when
 * expanded, and otherwise snaps there at once without animation.
 */
package app.pager

import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.geometry.Offset

internal class OffsetAnimationJob(
    private val expanded: Boolean,
    private val item: ItemAnimator,
    private val startPosition: Offset,
    private val spring: SpringSpec<Offset>,
) {
    suspend fun run() {
        if (expanded) {
            item.animatable.animateTo(startPosition, spring)
        } else {
            item.animatable.snapTo(startPosition)
        }
    }
}
