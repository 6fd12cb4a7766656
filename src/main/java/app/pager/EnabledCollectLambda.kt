/*
 * A suspend callable that runs collectAndScroll for the holder's imageMode, read once per call,
 * and passes each DocumentPosition on to onStateUpdate.
 */
package app.pager

import kotlinx.coroutines.CoroutineScope

class EnabledCollectLambda(
    val this_collectENABLED: PagerSyncController,
    val holder: DocumentState,
    val onStateUpdate: (DocumentPosition) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        this_collectENABLED.collectAndScroll(holder.imageMode.value) {
            onStateUpdate(it)
        }
    }
}
