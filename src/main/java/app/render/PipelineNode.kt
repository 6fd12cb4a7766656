package app.render

import android.graphics.Bitmap
import app.core.AppServices
import kotlinx.coroutines.sync.Mutex

/**
 * Base class for page-image pipeline nodes.
 */
abstract class PipelineNode(
    page: ScanPage,
    sources: List<PipelineNode>,
    val rendition: ImageRendition
) {

    /**
     * A held mutex makes this node and every ancestor report isBusy.
     */
    val mutex = Mutex()

    /** The page this stage renders for. */
    val loader: ScanPage = page

    /** The page this stage renders for, as the document's readiness check names it. */
    val owner: ScanPage
        get() = loader

    /** The page's current edit state, the one every stage renders towards. */
    val configState
        get() = loader.configState

    open fun onCancel(handle: FileHolder?) {
    }

    companion object {
        suspend fun storeBitmap(
            loader: ThumbnailLoader,
            state: ImageState,
            bitmap: Bitmap
        ) {
            loader.publishBitmap(state, bitmap, true)
        }

        suspend fun refreshChildren(node: PipelineNode): ImageResult? {
            // loads the bitmap for the loader's current config state
            val result = node.loadBitmap(node.loader.configState.value)
            return result
        }

        fun isPending(node: PipelineNode): Boolean {
            val targetState = node.loader.configState.value
            // Pending means the node can still move from its state to the loader's current config
            // state.
            return node.canTransition(node.state, targetState)
        }

        suspend fun ensureFresh(node: RenderSource): Any? {
            return node.fetchBitmap(true)
        }

        /** The stage's bitmap for its page's current state, if rendered. */
        suspend fun fetchCurrent(node: PipelineNode): ImageResult? = refreshChildren(node)

        /**
         * The image of [source] fitted to the screen and published as [node]'s rendition (see
         * [ScreenBitmapScaler]); a rendition [node] already holds wins.
         */
        suspend fun loadBitmapBlock(node: PipelineNode, source: PipelineNode, page: ScanPage): ImageResult? =
            ScreenBitmapScaler(node, source.fetch(true), page, true).scale()

        suspend fun fetchBitmapNow(node: PipelineNode): ImageResult? {
            return node.loadBitmapAsync(true)
        }
    }

    abstract suspend fun loadBitmapAsync(preserveFiltered: Boolean): ImageResult?

    init {
        // Registering in each parent lets propagateState and isBusy reach this node.
        for (parent in sources) {
            parent.children.add(this)
        }
    }

    abstract fun canTransition(state: ImageState, targetState: ImageState): Boolean

    suspend fun recycleBitmap(): Boolean {
        // Returns false without recycling while a transition is still possible.
        if (isPending(this)) return false
        // Recycling makes that bitmap unusable for anyone still holding it.
        loadBitmapAsync(preserveFiltered = true)?.bitmap?.recycle()
        return true
    }

    protected val children = mutableListOf<PipelineNode>()
    /**
     * Recursive over children; a cycle in the parent graph would never end.
     */
    val isBusy: Boolean get() = mutex.isLocked || children.any { it.isBusy }

    var state: ImageState = ImageState.DEFAULT

    /** The result already rendered for the page's current state, or null; renders nothing. */
    suspend fun refreshChildren(): ImageResult? = refreshChildren(this)

    suspend fun fetchBitmapNow(): ImageResult? = refreshChildren(this)

    suspend fun fetchBitmap(): ImageResult? = refreshChildren(this)

    // The same members under the names the page ([ScanPage]) uses for its stages.
    /** The state the stage's layer was rendered for. */
    val key: ImageState
        get() = state

    val layer: ImageRendition
        get() = rendition

    /** Whether what was rendered for [key] still holds for [target]. */
    fun isUpToDate(key: ImageState, target: ImageState): Boolean = canTransition(key, target)

    /** Whether the stage's layer is taken (see [ImageRendition.isReady]). */
    fun isReady(): Boolean = rendition.isReady

    suspend fun fetch(cacheable: Boolean): ImageResult? = loadBitmapAsync(cacheable)

    suspend fun loadBitmap(cacheable: Boolean): Bitmap? = fetchBitmap(cacheable)

    /** The layer's bitmap if it was rendered for the page's current state, else null. */
    suspend fun cachedResult(): ImageResult? = cachedResult(configState.value)

    /** The layer's bitmap with its state, if it was rendered for the page's current state. */
    suspend fun loadBitmap(): ImageResult? = loadBitmap(configState.value)

    /** Loads this stage again for the page's current state. */
    suspend fun refresh(): ImageResult? = refreshChildren()

    /** Publishes [bitmap] as the rendering of [state] (see [publishBitmap]). */
    suspend fun updateTarget(state: ImageState, bitmap: Bitmap, preserveFiltered: Boolean) =
        publishBitmap(state, bitmap, preserveFiltered)

    /** The layer's bitmap if it was rendered for [state], else null. */
    suspend fun cachedResult(state: ImageState): ImageResult? = loadBitmap(state)

    /** Stores [bitmap] as the layer's rendering of [state]. */
    suspend fun save(state: ImageState, bitmap: Bitmap, preserveFiltered: Boolean) =
        publishBitmap(state, bitmap, preserveFiltered)

    /**
     * Returns the bitmap of [loadBitmapAsync], if any.
     */
    suspend fun fetchBitmap(preserveFiltered: Boolean): Bitmap? {
        return loadBitmapAsync(preserveFiltered)?.bitmap
    }

    suspend fun loadBitmap(targetState: ImageState): ImageResult? {
        // Null means the transition is not allowed or no rendition exists, not a decode failure
        // alone.
        if (!canTransition(state, targetState))
            return null
        if (rendition.isUnset) return null
        val bitmap = AppServices.x.withIoContext(BitmapDecodeLambda(null, rendition)) as Bitmap?

        if (bitmap != null) {
            // The result carries the state at decode time, not targetState.
            return ImageResult(state, bitmap)
        }

        return null
    }

    /** The stage's bitmap, rendered if need be (null when it can't be). */
    suspend fun ensureFresh(): Bitmap? = fetchBitmap(true)

    /** The bitmap of [source] (one of this stage's sources) for the page's current state. */
    suspend fun loadFromLayer(source: PipelineNode): ImageResult? = refreshChildren(source)

    /** Keeps [bitmap] as this stage's rendition for [state]. */
    suspend fun storeBitmap(state: ImageState, bitmap: Bitmap) = publishBitmap(state, bitmap, true)

    /** Drops what the stage holds before it renders anew (see [ScanPage.renderLayer]). */
    suspend fun prepare() = clearRendition()

    /** Clears the rendition on the IO context. */
    suspend fun clearRendition() {
        AppServices.x.withIoContext {
            CropTask().resetFilter(this@PipelineNode)
        }
    }

    suspend fun publishBitmap(
        targetState: ImageState,
        bitmap: Bitmap,
        preserveFiltered: Boolean
    ) {
        return AppServices.x.withIoContext {
            RenditionUpdateLambda(this@PipelineNode, targetState, bitmap, flag = preserveFiltered)()
        }
    }

    suspend fun propagateState(targetState: ImageState) {
        // Clearing happens only when this node cannot reach targetState; children are visited
        // either way, depth first.
        if (!canTransition(state, targetState)) {
            clearRendition()
        }
        for (child in children) {
            child.propagateState(targetState)
        }
    }
}
