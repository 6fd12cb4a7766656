/*
 * Adds tap detection only in pager mode when the page layout has more than one image. Each tap
 * goes to a HitTestLambda built from the layout, session, pointer scope, rotation state and
 * this_onImageTap.
 */
package app.pager

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputScope
import app.render.DocumentSession
import app.render.PageLayout

class TapDetectLambda(
    private val isPager: State<Boolean>,
    private val this_pageStart: PageLayout,
    private val geomData: DocumentSession,
    private val this_rotation: State<Float>,
    private val this_onImageTap: (Int) -> Unit,
) : suspend (PointerInputScope) -> Unit {
    override suspend operator fun invoke(scope: PointerInputScope) {
        // Both conditions are read once, when the pointer-input block runs. If either fails, the
        // block returns at once with no tap handler.
        if (isPager.value && this_pageStart.imageLayouts.size > 1) {
            scope.detectTapGestures(
                onTap = HitTestLambda(
                    this_pageStart,
                    geomData,
                    scope,
                    this_rotation,
                    this_onImageTap
                )
            )
        }
    }
}
