package com.motorola.camera.ui.controls_2020

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Subclass of a linear layout manager that rotates children based on orientation.
 */
open class RotationAwareLinearLayoutManager(context: Context?, orientation: Int): LinearLayoutManager(
        context, orientation, false) {

    /** LinearLayoutManager does not use the context; the UI code makes these from the orientation alone. */
    constructor(orientation: Int) : this(null, orientation)

    /**
     * Applied only to children added after it is set; views already attached keep their old
     * values.
     */
    var rotation: Float = 0.0f
    var scaleX = 1.0f

    override fun addView(child: View?, index: Int) {
        child?.rotation = rotation
        child?.scaleX = scaleX
        super.addView(child, index)
    }
}
