/*
 * Coroutine bodies for the page view. One animates a rotation angle. The other counts revision
 * changes of up to two page images, so that readers of the counter reload them.
 */
package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import app.render.ScanPage
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/** The page's marks laid out upright and laid out for a quarter turn (see loadSpreadPages). */
typealias SpreadPages = MarkupDrawingInfo

/**
 * Animates [animatable] from where it stands to [target] degrees in [durationMillis]; a new
 * target cancels the running effect and starts from the current angle.
 */
internal suspend fun AnimationProcessor(
    target: Int,
    animatable: Animatable<Float, AnimationVector1D>,
    durationMillis: Int,
) {
    animatable.animateTo(target.toFloat(), tween(durationMillis))
}

/**
 * Bumps [counter] each time the state the two pages' images render towards changes, so that a
 * reader of the counter loads the images again. Runs until cancelled.
 */
internal suspend fun observePageImages(first: ScanPage?, second: ScanPage?, counter: MutableIntState) {
    // Null pages are dropped. With both pages null the list is empty, and the counter never
    // changes.
    val pages = listOfNotNull(first, second)
    // snapshotFlow reruns the block whenever snapshot state it read changes. Its first emission is
    // the current state, which drop(1) skips, so only later changes bump the counter.
    snapshotFlow { pages.map { it.revision } }
        .distinctUntilChanged()
        .drop(1)
        .collect { counter.intValue++ }
}
