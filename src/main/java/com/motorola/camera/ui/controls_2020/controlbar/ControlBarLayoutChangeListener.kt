package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.CameraApp

/**
 * Runs once on the next layout of the control bar: animates the layout change
 * for the current item count and updates the settings guideline.
 */
internal class ControlBarLayoutChangeListener(
    private val isLayoutManagerChange: Boolean,
    private val component: ControlBarComponent,
    private val recycler : RecyclerView,
    private val adapter : RecyclerView.Adapter<*>
) : View.OnLayoutChangeListener {

    /**
     * This runs at most once per registration, because it removes itself before doing any work.
     */
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        // un-register the listener, so only the next layout is handled
        v.removeOnLayoutChangeListener(this)

        // update the control bar animation for the size change;
        // the kind of change depends on desktop mode and on a layout manager change
        val changeType =
            if ((CameraApp.sInstance.mDesktopMode) && (!isLayoutManagerChange))
                // Type 3 is used only in desktop mode without a layout manager change, and every
                // other case gets type 4.
                3
            else 4
        component.animateLayoutChange(recycler, changeType, adapter.itemCount,
            isLayoutManagerChange, null)
        // The guideline is updated after the animation is scheduled, using the parent view.
        component.updateSettingsGuideline(component.mParentView, false)
    }
}
