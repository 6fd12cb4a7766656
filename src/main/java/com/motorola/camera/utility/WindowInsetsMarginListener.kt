/*
 * Sets all four margins of the view to the system bar and display cutout insets, replacing earlier
 * margins rather than adding to them.
 */
package com.motorola.camera.utility

import android.graphics.Insets
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

// Applies the system bar and display cutout insets as the view's margins
class WindowInsetsMarginListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsets): WindowInsets {
        val insets: Insets =
            windowInsets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
        // Throws unless the view's params are MarginLayoutParams.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = insets.bottom
        params.topMargin = insets.top
        params.leftMargin = insets.left
        params.rightMargin = insets.right
        v.layoutParams = params
        // The insets are returned unconsumed, so they still reach the children.
        return windowInsets
    }
}
