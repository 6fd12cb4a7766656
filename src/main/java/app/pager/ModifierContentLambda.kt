package app.pager

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.pdf.CaptureTimings

/**
 * ModifierContentLambda — simple (Composer, Int) -> Unit pass-through lambda
 * that forwards invocation with captured local values.
 *
 * Used to wrap composable calls with captured local variables by forwarding
 * the captured values to the target composable.
 */
class ModifierContentLambda(
    private val flags: Modifier,
    private val content: Float,
    private val bitField: Float,
    private val packedValue: Long,
    private val key: Long,
    private val changed: Int,
    private val state: Int,
) : (Composer, Int) -> Unit {

    /**
     * The incoming p2 is ignored; the captured changed value is sent instead.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // Bit 1 is forced into the changed flags before updateChangedFlags, so the forwarded call
        // is always treated as having changed input.
        CaptureTimings.Render(
            flags,
            content,
            bitField,
            packedValue,
            key,
            p1,
            updateChangedFlags(changed or 1),
            state,
        )
    }
}
