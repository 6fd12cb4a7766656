/*
 * Suspends until a pointer goes down, then sets the shared velocity state to Velocity.Zero,
 * dropping whatever the last gesture stored.
 */
package app.pager

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.Velocity

internal class ResetVelocityHandler(
    private val velocityState: MutableState<Velocity>,
) {
    suspend fun AwaitPointerEventScope.reset() {
        awaitFirstDown()
        velocityState.value = Velocity.Zero
    }
}
