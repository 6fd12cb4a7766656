/*
 * Draws one pager page. It maps the pager index through imageToPositionIndex and passes that
 * entry's pageIndex and imageIndex to content, inside a full-size, top-start Box.
 */
package app.pager

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class PagerItemContent(
    val this_itemList: PagerSyncController,
    val content: @Composable BoxScope.(Int, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: PagerScope, pagerPage: Int) {
        // A pager index with no entry draws nothing.
        val item = this_itemList.pageOffsets.imageToPositionIndex.getOrNull(pagerPage) ?: return
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content(item.pageIndex, item.imageIndex)
        }
    }
}
