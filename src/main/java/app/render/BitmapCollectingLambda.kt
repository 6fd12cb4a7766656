/*
 * Checks whether every page of the session can give a final bitmap now and, if so, collects each
 * bitmap with its page rotation. Otherwise it returns null. A page counts as settled when its
 * source node, and its eraser node if it has one, passes canTransition against its owner's current
 * rendition state and that node's rendition is not busy.
 */
package app.render

class BitmapCollectingLambda(private val owner: DocumentSession) : suspend () -> List<BitmapInfo>? {

    override suspend fun invoke(): List<BitmapInfo>? {
        // all stops at the first unsettled page, and an empty page list passes and yields an empty
        // list.
        val pagesReady = owner.pages.all { page ->
            val layer = page.sourceNode
            val layerState = layer.owner.renditionState.value
            val stateSettled = layer.canTransition(layer.state, layerState) && !layer.rendition.isBusy()
            if (!stateSettled) {
                return@all false
            }
            if (page.hasEraserLayer()) {
                return@all page.eraserNode.let { eraser ->
                    val markupState = eraser.owner.renditionState.value
                    eraser.canTransition(eraser.state, markupState) && !eraser.rendition.isBusy()
                }
            }
            return@all true
        }
        if (!pagesReady) {
            return null
        }
        val bitmaps = owner.pages.map { page ->
            page.renderFinalBitmap()?.let { bitmap ->
                BitmapInfo(
                    bitmap,
                    page.rotation,
                )
            }
        }
        val collected = bitmaps.filterNotNull()
        return if (bitmaps.size == collected.size) {
            collected
        } else {
            // The result is all or nothing: bitmaps already rendered are recycled when any page
            // fails, so none are handed out.
            collected.forEach { info -> info.bitmap.recycle() }
            null
        }
    }
}
