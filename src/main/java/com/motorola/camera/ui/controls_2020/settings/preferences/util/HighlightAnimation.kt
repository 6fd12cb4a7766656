/*
 * Flashes a view's background from one color to another with an ARGB property animation, then puts
 * back the background it had before; a null view is ignored.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

object HighlightAnimation {
    @JvmStatic
    fun highlightAnimation(itemView: View?, bgColor: Int, highlightColor: Int){
        if (itemView != null) {
            val defaultBackground = itemView.background
            val highlightAnimation = ObjectAnimator.ofArgb(itemView, "backgroundColor", bgColor, highlightColor)
            highlightAnimation.duration = 700
            // Two repeats give three 700 ms passes, about 2.1 seconds in all, each restarting at
            // bgColor.
            highlightAnimation.repeatCount = 2
            highlightAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    itemView.background = defaultBackground
                }
            })
            highlightAnimation.start()
        }
    }
}
