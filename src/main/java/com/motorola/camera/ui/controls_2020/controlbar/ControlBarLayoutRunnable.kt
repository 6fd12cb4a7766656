/*
 * Runs one of three control-bar layout tasks chosen by id, and flag means something different in
 * each. Id 0 refreshes the view model's items and setting values after the recycler's next layout,
 * animates the change, and posts a ControlBarRunnable with id 19. Id 1 unchecks the control panel
 * toggle and fades out the settings button. Any other id tints the toggle's foreground according
 * to flag.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.content.res.ColorStateList

import androidx.core.content.ContextCompat
import androidx.core.view.doOnNextLayout

import com.motorola.camera3.R

import com.google.android.material.color.MaterialColors

class ControlBarLayoutRunnable(
    private val mParent: ControlBarComponent,
    private val flag: Boolean,
    private val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                val quickControlsRecycler = mParent.quickControlsRecycler ?: return
                val quickControlsAdapter = quickControlsRecycler.adapter

                // With no adapter, the refresh and animation are skipped, but the id 19 task below
                // is still posted.
                if (quickControlsAdapter != null) {
                    // The listener fires once, on the next layout pass. Clicks are turned off
                    // here, and ControlBarRunnable id 1 is one step that sets clickEnabled back to
                    // true.
                    quickControlsRecycler.doOnNextLayout {
                        mParent.clickEnabled = false
                        mParent.viewModel.updateItems()
                        mParent.viewModel.updateSettingValues()

                        mParent.animateLayoutChange(quickControlsRecycler, 4, quickControlsAdapter.itemCount, false, null)
                    }

                    // trigger a layout so the listener above runs
                    quickControlsRecycler.requestLayout()
                }

                // With flag false, the id 19 task is posted with no delay. With flag true, it
                // waits for the split animation alpha step duration.
                var animationDuration = 0L
                if (flag) {
                    animationDuration = quickControlsRecycler.resources.getInteger(R.integer.control_bar_split_anim_alpha_step_duration)
                        .toLong()
                }
                quickControlsRecycler.postDelayed(ControlBarRunnable(mParent, 19), animationDuration)
            }
            1 -> {
                mParent.controlPanelToggleState(false, flag)
                ControlBarComponent.fadeOutIcon(mParent.settingsBtn)
            }
            else -> {
                mParent.controlPanelToggle?.let { toggle ->
                    val context = toggle.context
                    // Flag true gives black. Otherwise it uses the theme's colorOnSurfaceVariant,
                    // falling back to white if the theme does not resolve that attribute.
                    val colorStateList = if (flag) {
                        ContextCompat.getColorStateList(context, R.color.black)
                    } else {
                        ColorStateList.valueOf(
                            MaterialColors.getColor(
                                context,
                                R.attr.colorOnSurfaceVariant,
                                ContextCompat.getColor(toggle.context, R.color.white)
                            )
                        )
                    }
                    toggle.foregroundTintList = colorStateList
                }
            }
        }
    }
}
