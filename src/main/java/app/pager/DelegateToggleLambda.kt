/*
 * Scrolls the loader to the first item of a page, passing along the current image mode.
 */
package app.pager

suspend fun delegateToggle(loader: PagerSyncController, page: Int, filterState: DocumentState) {
    loader.scrollTo(page = page, idx = 0, showImages = filterState.imageMode.value)
}
