/*
 * Wraps a zoom reset as a suspend function value. Invoking it suspends until target's zoom
 * animation to scale 1 around the zero offset returns; only target is kept, so the same instance
 * can be invoked again.
 */
package app.render

import androidx.compose.ui.geometry.Offset
import app.pager.DragTarget
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Zooms a page back out to 1x around [Offset.Zero] (a tap on a zoomed-in page), as the coroutine
 * block the tap handler launches; see [CropTask.animateScale]. The tap handler names the job in
 * the numbering of the page's coroutine bodies ([kind] 2) and passes no [completion].
 */
class Zoom(
    private val target: DragTarget,
    completion: Continuation<Unit>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        target.animateZoom(1f, Offset.Zero)
    }
}
