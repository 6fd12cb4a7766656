/*
 * Shows one of two horizontal pagers from PagerSyncController, chosen by the imageMode argument.
 * The image pager gets PagerItemContent, and the page pager gets PagerPageContent plus the
 * caller's modifier. Both branches remember a PageInfoLookup built from pageContent and pass it as
 * the pager's page-info function. Both also take user scrolling from DocumentState.
 */
package app.pager

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FillWholeMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.core.app.BundleCompat
import androidx.core.os.HandlerCompat
import kotlin.UNINITIALIZED_VALUE

class PagerContent(
    val pagers: PagerSyncController,
    val pageContent: ((Any?, Any?) -> Unit)?,
    val enabledState: DocumentState,
    val modifier: Modifier,
    val itemContent: @Composable BoxScope.(Int, Int) -> Unit,
    val secondPageContent: (Any?, Any?, Any?, Any?) -> Unit,
) : Function3<Boolean, Composer, Int, Unit> {
    override operator fun invoke(imageMode: Boolean, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller left the imageMode bits (0xe) empty, the composer decides: it sets 4 if
        // imageMode differs from the last composition, else 2, so the skip test below can see the
        // result.
        if ((changed and 0xe) == 0) {
            dirty = changed or (if (composer.changed(imageMode)) 4 else 2)
        }
        // Nothing to recompose when the inputs are unchanged and skipping is allowed
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (imageMode) {
            composer.startReplaceableGroup(1264946855)
            // The remembered lookup is rebuilt on first composition or when pagers or pageContent
            // changes. A null pageContent yields a null page-info function, which is passed on
            // unchanged.
            composer.startReplaceableGroup(1264946866)
            val invalid = composer.changed(pagers) or composer.changed(pageContent)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === UNINITIALIZED_VALUE.Empty) {
                val created = pageContent?.let { PageInfoLookup(pagers, it, 0) }
                composer.updateRememberedValue(created)
                remembered = created
            }
            val pageInfo = remembered as Function1<*, *>?
            composer.endReplaceableGroup()
            val userScrollable = enabledState.userScrollable.value
            HandlerCompat.HorizontalPager_xYaah8o(
                pagers.imagePager, FillWholeMaxSize, null, null, 0, 0.0f, null, null,
                userScrollable, false, pageInfo, null,
                BundleCompat.composableLambda(composer, 789496671, PagerItemContent(pagers, itemContent)),
                composer, 48, 384, 2812
            )
        } else {
            // Separate group keys in the two branches keep their remembered slots apart, so
            // switching imageMode replaces the other branch's lookup rather than reusing it.
            composer.startReplaceableGroup(1264947848)
            composer.startReplaceableGroup(1264947858)
            val invalid = composer.changed(pagers) or composer.changed(pageContent)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === UNINITIALIZED_VALUE.Empty) {
                // Same as the image branch, except that 1 is passed as the last argument instead
                // of 0.
                val created = pageContent?.let { PageInfoLookup(pagers, it, 1) }
                composer.updateRememberedValue(created)
                remembered = created
            }
            val pageInfo = remembered as Function1<*, *>?
            composer.endReplaceableGroup()
            val userScrollable = enabledState.userScrollable.value
            HandlerCompat.HorizontalPager_xYaah8o(
                pagers.pagePager, FillWholeMaxSize.then(modifier), null, null, 0, 0.0f, null, null,
                userScrollable, false, pageInfo, null,
                BundleCompat.composableLambda(composer, -195058762, PagerPageContent(secondPageContent, 0)),
                composer, 0, 384, 2812
            )
        }
        // Closes the outer group opened at the start of whichever branch ran; the inner remember
        // group was already closed inside that branch.
        composer.endReplaceableGroup()
    }
}
