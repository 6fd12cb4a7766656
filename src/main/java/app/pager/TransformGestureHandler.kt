/*
 * Handles one gesture from first touch to release, turning pinch and pan into scale and offset
 * updates and possibly into a page change. It records at touch-down whether the content sits at
 * its left or right edge. It then loops over pointer events, applying changes only after touch
 * slop is passed and consuming moved pointers. When the fingers lift after a pan with no zoom, a
 * mostly horizontal fling from an edge asks the callbacks to scroll to the neighbouring page.
 */
package app.pager

import android.os.SystemClock
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.util.fastAny
import kotlin.math.abs

internal class TransformGestureHandler(
    private val pagerState: GestureAnimator,
    private val callbacks: ZoomableContentCallbacks,
    private val pageInfo: PageState,
    private val sizeState: MutableState<Size>,
    private val scaleState: MutableState<Float>,
    private val containerSizeState: MutableState<Size>,
    private val offsetState: MutableState<Offset>,
    private val velocityState: MutableState<Velocity>,
) {
    /**
     * Runs until another handler consumes a change or no pointer stays pressed.
     */
    suspend fun AwaitPointerEventScope.handle() {
        val velocityTracker = VelocityTracker()
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        val touchSlop = viewConfiguration.touchSlop
        val touchSlopSq = touchSlop * touchSlop
        // Cleared on any zoom change, so a gesture that pinched at all never turns a fling into a
        // page change.
        var canConsume = true
        var trackedPosition = Offset.Zero

        // requireUnconsumed = false lets the gesture start even if a child already consumed the
        // down event.
        awaitFirstDown(requireUnconsumed = false)

        // Calculate if at edges
        val scaledWidth = sizeState.value.times(scaleState.value).width
        val containerWidth = containerSizeState.value.width
        // For example, a content width of 1000 at scale 2 in a 1000-wide container gives
        // scaledWidth 2000 and maxOffset 500. At scale 1, maxOffset is 0, so an offset of 0 counts
        // as both start and end.
        val maxOffset = ((scaledWidth - containerWidth) / 2f).coerceAtLeast(0f)
        val currentOffsetX = offsetState.value.x
        // Exact float equality, so an offset only slightly off the clamp limit counts as neither
        // edge.
        val isAtStart = currentOffsetX == -maxOffset
        val isAtEnd = currentOffsetX == maxOffset

        // Start tracking
        velocityTracker.addPosition(SystemClock.elapsedRealtime(), Offset.Zero)

        do {
            val event = awaitPointerEvent()
            // A change consumed by another handler ends this gesture after the current event.
            val canceled = event.changes.fastAny { it.isConsumed }

            if (!canceled) {
                val zoomChange = event.calculateZoom()
                val currentPanVal = event.calculatePan()

                // The pan is accumulated into a position, so the velocity has the finger's
                // direction.
                trackedPosition += currentPanVal
                velocityTracker.addPosition(SystemClock.elapsedRealtime(), trackedPosition)

                if (zoomChange != 1f) canConsume = false

                // At scale 1 only zoom motion can pass slop, which leaves plain horizontal drags
                // to the pager. For example, with a 200-pixel centroid size, an accumulated zoom
                // of 1.05 gives 0.05 × 200 = 10, which passes a slop of 8.
                if (!pastTouchSlop) {
                    zoom *= zoomChange
                    pan += currentPanVal
                    val currentCentroidSize = event.calculateCentroidSize(useCurrent = false)
                    val zoomMotion = abs(1 - zoom) * currentCentroidSize
                    val panMotion = pan.getDistanceSquared()

                    if (zoomMotion > touchSlop ||
                        (scaleState.value > 1 && panMotion > touchSlopSq)) {
                        pastTouchSlop = true
                    }
                }

                if (pastTouchSlop) {
                    if (zoomChange != 1f || currentPanVal != Offset.Zero) {
                        // The scale stays between 1 and 10 whatever the pinch.
                        val newScale = (scaleState.value * zoomChange)
                            .coerceIn(1f, 10f)

                        scaleState.value = newScale

                        // Update offset via pagerState's clampOffset
                        val newOffset = pagerState.clampOffset(
                            pagerState.scale.value,
                            pagerState.offset.value + currentPanVal
                        )

                        // Direct offset update
                        pagerState.offset.value = newOffset

                        if (zoomChange != 1f) {
                            callbacks.onZoom(scaleState.value)
                        }
                    }

                    // Consuming moved pointers stops the parent from also scrolling with this
                    // drag.
                    event.changes.forEach {
                        if (it.positionChange() != Offset.Zero) it.consume()
                    }
                }
            }
        } while (!canceled && event.changes.any { it.pressed })

        // Velocity calculation
        if (canConsume && pastTouchSlop) {
            // Float.MAX_VALUE bounds leave the tracked velocity effectively unclamped.
            val calculatedVelocity = velocityTracker.calculateVelocity(
                Velocity(Float.MAX_VALUE, Float.MAX_VALUE)
            )
            velocityState.value = calculatedVelocity

            val vx = velocityState.value.x
            // Only a mostly horizontal fling can change pages; a vertical-dominant one only stores
            // its velocity.
            if (abs(vx) > abs(velocityState.value.y)) {
                // Positive vx means the finger moved right; at the end edge (offset at its
                // maximum, the content's left side shown) this goes back one page, never below
                // index 0.
                if (isAtEnd && vx > 0 && pageInfo.index > 0) {
                    callbacks.scrollTo(pageInfo.index - 1)
                } else if (isAtStart && vx < 0) {
                    // No scroll is requested past the last page.
                    val nextIndex = pageInfo.index + 1
                    if (nextIndex < pageInfo.numItems) {
                        callbacks.scrollTo(nextIndex)
                    }
                }
            }
        }
    }
}
