/*
 * Wraps PageDebugStore for Kotlin callers. The name lookup forwards directly, and the indicator
 * forwards to the store's shared instance, so both read the same debug data.
 */
package app.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier

/**
 * The filter debug display of the scanner's pages, for Kotlin callers: the names of the filter
 * modes and the panel of a page's filter timings, both kept by [PageDebugStore].
 */
object ImageFilterUi {
    /** The name of [filterMode]: INVALID (-1), ORIGINAL, AUTO, GRAYSCALE, WHITEBOARD, LIGHT_TEXT (4). */
    fun filterModeName(filterMode: Int): String = PageDebugStore.filterModeName(filterMode)

    /** The debug panel of [document]'s page while [enabled] and once it has debug data. */
    @Composable
    fun FilterIndicator(document: DocumentSession, modifier: Modifier = Modifier, enabled: Boolean = false) {
        // The store's form takes the composer and two int arguments explicitly, so the current
        // composer and zeros are passed here.
        PageDebugStore.instance.FilterIndicator(document, modifier, enabled, currentComposer, 0, 0)
    }
}
