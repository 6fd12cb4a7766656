/*
 * Replays one of five composable calls, holding the modifier, payload, changed mask and defaults
 * captured when the call was first made. The variant picks the target and how payload is cast: 0
 * shows timings for a PageDebugData, 1 a label String, 2 the AdobeScanComponent's boundary hint, 3
 * the powered-by Painter, and any other value the storage-full screen with a Function0 callback.
 * Each branch sets bit 0 of the changed mask before passing it through updateChangedFlags.
 */
package app.render

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import app.pdf.CaptureTimings
import com.motorola.camera.adobe_scan.AdobeScanComponent

/**
 * Recomposition callback; [variant] selects which composable is redrawn
 * and how [payload] is interpreted.
 */
class ComposableLambda(
    private val modifier: Modifier,
    private val payload: Any?,
    private val changed: Int,
    private val defaults: Int,
    private val variant: Int,
) : (Composer, Int) -> Unit {

    /**
     * Fixes the variant at 2, so the component becomes the payload that the boundary-hint branch
     * casts back.
     */
    constructor(
        component: AdobeScanComponent,
        modifier: Modifier,
        changed: Int,
        defaults: Int,
    ) : this(modifier, component, changed, defaults, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, p2: Int) {
        // A payload of the wrong type for the variant throws ClassCastException at the cast, and
        // the incoming p2 is never read.
        when (variant) {
            0 -> CaptureTimings.ShowTimings(
                modifier,
                payload as PageDebugData,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            1 -> CaptureTimings.ShowLabel(
                updateChangedFlags(changed or 1),
                defaults,
                composer,
                modifier,
                payload as String,
            )
            2 -> (payload as AdobeScanComponent).BoundaryHintMessage(
                modifier,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            3 -> CaptureTimings.PoweredByAdobeScan(
                modifier,
                payload as Painter,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            else -> CaptureTimings.StorageFull(
                updateChangedFlags(changed or 1),
                defaults,
                composer,
                modifier,
                payload as Function0<Unit>,
            )
        }
    }
}
