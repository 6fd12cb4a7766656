/*
 * Animator update listener that scales the gallery's parent view and, halfway through, cross-fades
 * the thumbnail to a new bitmap.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.animation.ValueAnimator
import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

class ScaleUpdateListener(
    private val ui:GalleryThumbnailUI,
    private val swapDone: Ref.BooleanRef,
    private val bitmap:Bitmap
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Scale grows linearly with the animated value: 0 gives 1.0 and 1 gives 1.25.
        val value = 1.0f + (animator.animatedValue as Float) * 0.25f
        ui.parentView.apply {
            scaleX = value
            scaleY = value
            if (animator.animatedFraction >= 0.5f) {
                // swapDone is shared with the caller, so the swap happens once per animation.
                // resetTransition makes the fade start from the old layer.
                if (!swapDone.element) {
                    swapDone.element = true
                    val transitionDrawable = ui.getTransitionDrawable(bitmap)
                    transitionDrawable.resetTransition()
                    ui.galleryThumbnail.setImageDrawable( transitionDrawable)
                    transitionDrawable.startTransition(ui.crossFadeAnimDuration)

                }
            }
            requestLayout()
        }
    }
}
