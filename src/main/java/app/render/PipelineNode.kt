package app.render

import android.graphics.Bitmap
import app.core.AppServices
import kotlinx.coroutines.sync.Mutex

/**
 * Base class for page-image pipeline nodes.
 */
abstract class PipelineNode(
    val loader: ScanPage,
    parents: List<PipelineNode>,
    val rendition: ImageRendition
) {

    /**
     * A held mutex makes this node and every ancestor report isBusy.
     */
    val mutex = Mutex()

    open fun onCancel(handle: FileHolder) {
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

        suspend fun fetchBitmapNow(node: PipelineNode): ImageResult? {
            return node.loadBitmapAsync(true)
        }
    }

    abstract suspend fun loadBitmapAsync(preserveFiltered: Boolean): ImageResult?

    init {
        // Registering in each parent lets propagateState and isBusy reach this node.
        for (parent in parents) {
            parent.children.add(this)
        }
    }

    protected abstract fun canTransition(state: ImageState, targetState: ImageState): Boolean

    protected suspend fun recycleBitmap(): Boolean {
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
        val bitmap = AppServices.x.withIoContext(BitmapDecodeTask(rendition = rendition))

        if (bitmap != null) {
            // The result carries the state at decode time, not targetState.
            return ImageResult(state, bitmap)
        }

        return null
    }

    /** Clears the rendition on the IO context. */
    protected suspend fun clearRendition() {
        AppServices.x.withIoContext(
            CropTask(this)
        )
    }

    protected suspend fun publishBitmap(
        targetState: ImageState,
        bitmap: Bitmap,
        preserveFiltered: Boolean
    ) {
        return AppServices.x.withIoContext(
            RenditionUpdateLambda(this, targetState, bitmap, preserveFiltered = preserveFiltered)
        )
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
