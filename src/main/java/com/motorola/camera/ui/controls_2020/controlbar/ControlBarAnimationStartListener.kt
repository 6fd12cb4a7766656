/*
 * Starts the control bar update when an animation begins, by posting the supplied update block to
 * the recycler's queue to run after animationTimeSlice milliseconds.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Class that listen and handle control bar animation
 */
internal class ControlBarAnimationStartListener(
    private val recycler: RecyclerView,
    private val updateControlBarBlock: () -> Unit,
    private val animationTimeSlice: Long,
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        recycler.postDelayed(updateControlBarBlock, animationTimeSlice)
    }
}
