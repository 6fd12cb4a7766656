/*
 * Scales a button with each animator frame and swaps it to its new selection state partway through
 * the animation. Every frame writes the animator's float value to both scale axes. Once the
 * fraction reaches 0.5 and the button's selected flag still differs from the target, the flag,
 * vertical offset, callback and accessibility text are applied together. classId picks the owning
 * component: 0 for FilterMeisheComponent, any other value for DualCaptureLayoutSelectComponent,
 * which also notifies its mode component.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.ValueAnimator
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent

class FilterMeisheAnimatorListener (
    val component: ToggleBarComponent,
    val selected: Boolean,
    val translationY: Float,
    val action: () -> Unit,
    val contentDescription: String,
    val classId: Int
    ) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (classId) {
            0 -> {
                // The cast throws if classId 0 is paired with a component of another type;
                // animatedValue must also be a Float, so the animator has to be built from float
                // values.
                with(component as FilterMeisheComponent) {
                    val button = buttonControl
                    button?.let {
                        it.scaleX = valueAnimator.animatedValue as Float
                        it.scaleY = valueAnimator.animatedValue as Float
                        // Guarding on isSelected makes the swap happen once, on the first frame at
                        // or past half; after that the flag matches and later frames only scale.
                        if (valueAnimator.animatedFraction >= 0.5 && it.isSelected != selected) {
                            it.isSelected = selected
                            it.translationY = translationY
                            action()
                            it.contentDescription = contentDescription
                        }
                    }
                }
            }
            else -> {
                with (component as DualCaptureLayoutSelectComponent) {
                    val button = buttonControl
                    button?.let {
                        it.scaleX = valueAnimator.animatedValue as Float
                        it.scaleY = valueAnimator.animatedValue as Float
                        if (valueAnimator.animatedFraction >= 0.5 && it.isSelected != selected) {
                            it.isSelected = selected
                            // The mode component learns the new state before the offset, callback
                            // and description are applied.
                            notifyModeComponent(selected)
                            it.translationY = translationY
                            action()
                            it.contentDescription = contentDescription
                        }
                    }
                }
            }
        }
    }
}
