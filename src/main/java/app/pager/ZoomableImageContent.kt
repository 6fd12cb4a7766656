/*
 * Bundles the settings for one zoomable page view and renders it by passing every constructor
 * value unchanged to PageComposables.PageView. Plain values stay fixed for the life of the
 * instance. scaleState and offsetState are State holders, so PageView reads their current values
 * when it composes.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import document.ScanDocument

class ZoomableImageContent(
    private val document: ScanDocument,
    private val initialX: Float,
    private val initialY: Float,
    private val scaleState: State<Float>,
    private val onScaleChanged: (Float) -> Unit,
    private val minScale: Float,
    private val gestureHandler: (Float, Float) -> Unit,
    private val pageCache: PageRequest,
    private val zoomEnabled: Boolean,
    private val panEnabled: Boolean,
    private val rotateEnabled: Boolean,
    private val offsetState: State<Float>,
    private val onPageChanged: (Int) -> Unit,
    ) {

    @Composable
    fun Content() {
        PageComposables.PageView(
            document = document,
            initialX = initialX,
            initialY = initialY,
            scaleState = scaleState,
            onScaleChanged = onScaleChanged,
            minScale = minScale,
            gestureHandler = gestureHandler,
            pageCache = pageCache,
            zoomEnabled = zoomEnabled,
            panEnabled = panEnabled,
            rotateEnabled = rotateEnabled,
            offsetState = offsetState,
            onPageChanged = onPageChanged,
        )
    }
}
