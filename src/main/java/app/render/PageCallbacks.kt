package app.render

/** What a [ScanPage] tells its host (see [ScanPage.host]). */
interface PageCallbacks {
    /** The page's final layer changed (its file was set or replaced). */
    fun onFinalLayerChanged(page: ScanPage)

    /** The page was built; its constructor waits until this returns. */
    suspend fun onPageCreated(page: ScanPage)
}
