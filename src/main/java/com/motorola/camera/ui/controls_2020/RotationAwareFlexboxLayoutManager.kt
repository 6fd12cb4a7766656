/*
 * Flexbox layout manager that applies a stored rotation to each child as it is added. setRotation
 * records the angle and, outside a layout pass, posts requestLayout for the next animation frame.
 * inLayout is true from onLayoutChildren until onLayoutCompleted.
 */
package com.motorola.camera.ui.controls_2020

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.motorola.camera3.R

/**
 * Subclass of a flexbox layout manager that rotates children based on orientation.
 */
open class RotationAwareFlexboxLayoutManager(context: Context): FlexboxLayoutManager(context) {
    val animDuration = context.resources.getInteger(R.integer.rotation_animation_duration).toLong()
    private var rotation = 0.0f
    var uiOrientation = 0
    private var inLayout = false
    var currentAnimation: ValueAnimator? = null

    fun setRotation(newRotation: Float) {
        rotation = newRotation
        // During a layout pass, children being added already pick up the new rotation in addView,
        // so no extra layout is requested.
        if(inLayout) {
            return
        }
        Runnable { requestLayout() }.let {
            postOnAnimation(it)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        inLayout = true
        super.onLayoutChildren(recycler, state)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        inLayout = false
        super.onLayoutCompleted(state)
    }

    override fun addView(child: View?, index: Int) {
        child?.rotation = rotation
        super.addView(child, index)
    }
}
