/*
 * Adds an offset to a view's end or start margin, e.g. 16 plus 8 gives 24, and reassigns the
 * layout params so the view is laid out again. The params must be MarginLayoutParams.
 */
@file:JvmName("MarginUtil")

package com.motorola.camera.utility

import android.view.View
import android.view.ViewGroup

fun setMarginEnd(view: View, end: Int) {
    (view.layoutParams as ViewGroup.MarginLayoutParams).setMarginEnd(
        (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd + end
    )
    view.layoutParams = view.layoutParams
}

fun setMarginStart(view: View, start: Int) {
    (view.layoutParams as ViewGroup.MarginLayoutParams).setMarginStart(
        (view.layoutParams as ViewGroup.MarginLayoutParams).marginStart + start
    )
    view.layoutParams = view.layoutParams
}
