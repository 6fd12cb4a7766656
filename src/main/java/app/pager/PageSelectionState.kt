/*
 * Wraps a page selection as a suspend function that a coroutine launcher can run. Invoking it
 * scrolls the controller's pagers through delegateToggle.
 */
package app.pager

import kotlinx.coroutines.CoroutineScope

/**
 * Selects page [page] in the pagers of [controller]: scrolls to its first image, in the image mode
 * [model] shows now (see [delegateToggle]).
 */
class PageSelectionState(
    private val model: DocumentState,
    private val page: Int,
    private val controller: PagerSyncController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delegateToggle(controller, page, model)
    }
}
