/*
 * Renders one scanned document in a zoomable pager and overlays a page indicator and a filter
 * indicator in the enclosing box. The document at page keys a remembered page request and a
 * visibility flag, so both are recreated when the document changes. The flag goes to the zoom
 * content as mutable state, and the page indicator shows only while it is true.
 */
package app.pager

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import common.PageIndicator
import common.ZoomablePager
import app.render.ImageFilterUi
import document.ScanDocument
import kotlinx.coroutines.CoroutineScope

@Composable
fun BoxScope.DocumentPagerContent(
    pages: List<ScanDocument>,
    pagerOptions: DocumentPagerOptions,
    callbacks: DocumentPagerCallbacks,
    isPagerEnabled: Boolean,
    onPageRequest: (Int) -> PageRequest,
    scope: CoroutineScope,
    pageInfoSource: PageInfoSource,
    pageRequestCache: PageRequestCache,
    page: Int,
) {
    // page must be a valid index into pages, or this throws.
    val document = pages[page]
    // The request is built once per document, but analyzeForward(page) runs again on every
    // recomposition.
    val request = remember(document) { onPageRequest(1000) }.also {
        it.analyzeForward(page)
    }
    val state = remember(document) { mutableStateOf(true) }
    val size = pages.size
    // Rebuilt only when page or the page count changes.
    val range = remember(page, size) { PageRange(page, pages.size) }

    // Reading the state value here recomposes this content whenever the pager position changes.
    val currentPage = pagerOptions.currentPosition.value.pageIndex
    ZoomablePager(
        range,
        currentPage,
        ZoomablePagerActions(PageSwipeHandler(pages, scope, pageInfoSource, pageRequestCache)),
    ) {
        ZoomablePagerContent(
            document = document,
            pagerOptions = pagerOptions,
            state = state,
            pageCache = request,
            callbacks = callbacks,
        ).Content(this)
    }
    PageIndicator(
        visible = state.value,
        page = page,
        onSelected = callbacks.onPageSelected,
    )
    ImageFilterUi.FilterIndicator(
        document = document,
        modifier = Modifier.padding(4.dp),
        enabled = isPagerEnabled,
    )
}
