package app.pager

internal suspend fun delegateToggle(loader: PagerSyncController, page: Int, filterState: DocumentState) {
    // Always jumps to the top of the page, using the current image mode.
    loader.scrollTo(page = page, scroll = 0, example = filterState.imageMode.value)
}
