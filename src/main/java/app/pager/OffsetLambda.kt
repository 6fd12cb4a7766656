/*
 * Computes a pixel offset for the given density: x comes from the Dp in offsetState, read fresh on
 * each call, and y from the fixed yOffsetDp, both rounded to whole pixels.
 */
package app.pager

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

class OffsetLambda(
    private val yOffsetDp: Float,
    private val offsetState: State<Dp>,
) : Function1<Density, IntOffset> {
    override fun invoke(density: Density): IntOffset {
        return IntOffset(
            density.run { offsetState.value.roundToPx() },
            density.run { yOffsetDp.dp.roundToPx() }
        )
    }
}
