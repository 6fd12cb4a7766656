/*
 * Stores every argument of a CaptureTimings.PagerContent call and replays that call whenever it is
 * invoked with a Composer, reusing the stored flags with their lowest bit set.
 */
package app.pager

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.pdf.CaptureTimings

class ContentLambda(
    val state: DocumentState,
    val pagers: PagerSyncController,
    val modifier: Modifier,
    val contentModifier: Modifier,
    val imagePageIndex: Int,
    val pageIndex: Int,
    val leadingContent: (Any?, Any?, Any?, Any?) -> Unit,
    val itemContent: (Any?, Any?, Any?, Any?, Any?) -> Unit,
    val onPageChange: (Any?) -> Unit,
    val trailingContent: (Any?, Any?) -> Unit,
    val changed: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Ignores changedFlags; changed or 1 turns stored flags of 6 into 7 before they pass through
     * updateChangedFlags.
     */
    override operator fun invoke(composer: Composer, changedFlags: Int) {
        CaptureTimings.PagerContent(
            state, pagers, modifier, contentModifier, imagePageIndex, pageIndex,
            leadingContent, itemContent, onPageChange, trailingContent,
            composer, updateChangedFlags(changed or 1), defaults
        )
    }
}
