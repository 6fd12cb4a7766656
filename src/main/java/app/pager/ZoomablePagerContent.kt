/*
 * Adapts a document and the pager options into a PageComposables.PageView call for one page of the
 * zoomable pager. Option values are read from their State during composition, so changes to them
 * recompose the page.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import document.ScanDocument

class ZoomablePagerContent(
    private val document: ScanDocument,
    private val pagerOptions: DocumentPagerOptions,
    private val state: MutableState<Boolean>,
    private val pageCache: PageRequest,
    private val callbacks: DocumentPagerCallbacks,
    ) {

    @Composable
    fun Content(scope: ZoomablePagerScope) {
        // Seeded with the document's current rotation; its state is what PageView receives as
        // scaleState.
        val animatable = PageComposables.rememberAnimatable(document.rotation.value, document)
        // initialY maps the scale option linearly, e.g. 60 gives 1.5 and 0 gives 1.0; the scale
        // callback is remembered per state holder, so recompositions reuse it.
        PageComposables.PageView(
            document = document,
            initialX = pagerOptions.zoom.value,
            initialY = 1.0f + (pagerOptions.scale.value / 120.0f),
            scaleState = animatable.asState(),
            onScaleChanged = remember(state) { StateCallback(state, 2) },
            gestureHandler = ZoomGestureHandler(scope),
            pageCache = pageCache,
            zoomEnabled = pagerOptions.zoomEnabled.value,
            panEnabled = pagerOptions.panEnabled.value,
            offsetState = pagerOptions.offset,
            onPageChanged = callbacks.onPageChanged,
        )
    }
}
