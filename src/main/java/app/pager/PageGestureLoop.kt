/*
 * Runs pinch-zoom and pan handling for one pager page inside a pointer input scope. While enabled,
 * it waits for each gesture in turn and builds a new TransformGestureHandler for it, passing the
 * same shared states. Per-gesture values such as the velocity tracker, touch slop progress and
 * accumulated zoom therefore start over on every gesture. Scale, offset, size and velocity live in
 * the passed states and carry across gestures.
 */
package app.pager

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Velocity

internal class PageGestureLoop(
    private val enabledState: State<Boolean>,
    private val pagerState: GestureAnimator,
    private val callbacks: ZoomableContentCallbacks,
    private val pageInfo: PageState,
    private val sizeState: MutableState<Size>,
    private val scaleState: MutableState<Float>,
    private val containerSizeState: MutableState<Size>,
    private val offsetState: MutableState<Offset>,
    private val velocityState: MutableState<Velocity>,
) {
    suspend fun PointerInputScope.loop() {
        // Enabled is read only once, when the loop starts; if it is false, this call returns and
        // handles no gesture even if the state later becomes true.
        if (!enabledState.value) return

        awaitEachGesture {
            with(
                TransformGestureHandler(
                    pagerState = pagerState,
                    callbacks = callbacks,
                    pageInfo = pageInfo,
                    sizeState = sizeState,
                    scaleState = scaleState,
                    containerSizeState = containerSizeState,
                    offsetState = offsetState,
                    velocityState = velocityState
                )
            ) { handle() }
        }
    }
}
