/*
 * Animates the control bar recycler's end padding frame by frame from a ValueAnimator whose
 * animated value must be an Int. Each update keeps the current start padding and sets top and
 * bottom padding to zero.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager

/**
 * Class that listen and handle control bar animation
 */
internal class ControlBarLayoutAnimatorListener(
    private val recycler: RecyclerView,
    private val layout: RotationAwareFlexboxLayoutManager,
    private val justifyContent: Int,
    private val paddingStartValue: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        recycler.setPaddingRelative(
            recycler.paddingStart,
            PADDING_ZERO,
            animator.animatedValue as Int,
            PADDING_ZERO
        )
        // Once the fraction passes 0.9, for example a frame at 0.95, the justification and start
        // padding jump to their final values. This repeats on every later frame.
        if (animator.animatedFraction > PADDING_UPDATE_FRACTION) {
            layout.justifyContent = justifyContent
            recycler.setPaddingRelative(paddingStartValue, PADDING_ZERO,
                animator.animatedValue as Int, PADDING_ZERO)
        }
    }

    private companion object {
        /**
         *  Control bar padding related constants
         */
        private const val PADDING_ZERO = 0
        private const val PADDING_UPDATE_FRACTION = 0.9f
    }
}
