/*
 * Clears each page's caches, then returns all pages, in order, as a new list.
 */
package app.pdf

import app.render.ScanPage

class CollectItemsLambda(private val items: List<ScanPage>) {
    suspend fun collect(): List<ScanPage> {
        val keepers = mutableListOf<ScanPage>()
        for (page in items) {
            page.clearCaches()
            keepers.add(page)
        }
        return keepers
    }
}
