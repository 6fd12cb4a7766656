/*
 * Adapts a composable call to a (Composer, Int) callback by forwarding its captured values and the
 * composer to CaptureTimings.Render.
 */
package app.pager

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.pdf.CaptureTimings
import kotlin.jvm.functions.Function3

class SettingsContentLambda(
    private val item: PageState,
    private val layerState: Int,
    private val offset: CornerOffsetIterator,
    private val state: SettingsState,
    private val scope: Function3<*, *, *>,
    private val changed: Int,
    private val bitField: Int,
) : (Composer, Int) -> Unit {

    /**
     * The Int argument is unused; Render gets the captured changed flags with the lowest bit set,
     * passed through updateChangedFlags.
     */
    override fun invoke(p1: Composer, p2: Int) {
        CaptureTimings.Render(
            item = item,
            layerState = layerState,
            offset = offset,
            state = state,
            outerLambda = scope,
            composer = p1,
            changed = updateChangedFlags(changed or 1),
            bitField = bitField,
        )
    }
}
