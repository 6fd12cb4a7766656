package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager

/**
 * Applies the final control bar layout and split screen visibility once the layout change
 * animation has run for its time slice.
 */
internal class ControlBarUpdateBlock(
private val component: ControlBarComponent,
    private val recycler: RecyclerView,
    private val needWrapLine: Boolean,
    private val paddingStart: Int,
    private val paddingEnd: Int,
    private val layout: RotationAwareFlexboxLayoutManager,
    private val justify: Int,
    private val isSplitScreen: Boolean,
) : () -> Unit {
    override fun invoke() {
        // The layout is left as it is when the change was cancelled, but the visibility below is
        // still updated.
        if (!component.cancelLayoutChangeAnimation) {
            // Update alignment for a proper layout only if the change has not been cancelled
            // while the animation is in progress
            component.addOrRemoveItemDecoration(recycler, needWrapLine)
            recycler.setPaddingRelative(paddingStart, 0, paddingEnd, 0)
            layout.justifyContent = justify
        }

        // Hide the control bar in split screen when required, otherwise show it again
        if (component.controlBarShouldHideInSplitScreen && isSplitScreen) {
            component.controlBarSettingLayout?.visibility = View.INVISIBLE
        } else {
            component.controlBarSettingLayout?.let {
                // Only a bar hidden as INVISIBLE is shown again, so a bar set to GONE elsewhere
                // stays GONE.
                if (it.visibility == View.INVISIBLE) component.controlBarSettingLayout?.visibility = View.VISIBLE
            }
        }
    }
}
