/*
 * Describes the zoom-and-pan target of a page: two observable values, the clamping of the pan, and
 * an animated move. constrain defaults to clampOffset, so a fling is bounded the same way as a
 * drag unless an implementer overrides it.
 */
package app.pager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * What the zoom and pan gestures of a page move: its zoom ([scaleState]) and pan ([offsetState]),
 * kept within the page by [constrain]. [GestureAnimator] is the one kind.
 */
interface DragTarget {
    /**
     * The current zoom factor of the page.
     */
    val scaleState: MutableState<Float>
    /**
     * The current pan of the page.
     */
    val offsetState: MutableState<Offset>

    /** [offset] limited so the page at [scale] still covers its container where it can. */
    fun clampOffset(scale: Float, offset: Offset): Offset

    /** Same as [clampOffset], for a pan that goes on after the finger left (a fling). */
    fun constrain(scale: Float, offset: Offset): Offset = clampOffset(scale, offset)

    /** Animates to [scale] and [offset]. */
    suspend fun animateZoom(scale: Float, offset: Offset)
}
