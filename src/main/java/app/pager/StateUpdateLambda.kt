package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * StateUpdateLambda — lambda over a captured state: stores window bounds,
 * converts a held Offset to an IntOffset, or stores a Boolean, picked by kind.
 */
class StateUpdateLambda(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Kinds 0 and 2+ write the state and return Unit; only kind 1 returns a value.
        return when (kind) {
            0 -> {
                val coords = p1 as LayoutCoordinates
                state.value = coords.boundsInWindow()
                Unit
            }
            1 -> {
                // Kind 1 ignores the argument and reads the held state, which must already hold an
                // Offset or the cast throws.
                val offset = state.value as Offset
                // Each axis is rounded to nearest, e.g. Offset(2.5, -1.4) gives IntOffset(3, -1).
                IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
            }
            else -> {
                state.value = p1 as Boolean
                Unit
            }
        }
    }
}
