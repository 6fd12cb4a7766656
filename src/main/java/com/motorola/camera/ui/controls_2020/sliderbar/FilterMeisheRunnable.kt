/*
 * Bundles several deferred actions on a FilterMeisheComponent into one Runnable, and classId
 * chooses which one runs when it is posted. Codes 0 and 5 hide the component, 3 shows it, 1 clears
 * modeChanged, and 2 animates a hide only while the parent view is visible. Code 6 hides the two
 * lens entry views, and 7 or any other code refreshes the shown views. Code 4 restores the
 * button's visibility and the toggle or slider state.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.view.View
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.mcf.Mcf

class FilterMeisheRunnable(
    private val component: FilterMeisheComponent,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                component.hide()
            }
            1 -> {
                component.modeChanged = false
            }
            2 -> {
                component.mParentView?.let {
                    if (it.visibility == View.VISIBLE) {
                        component.animateHide()
                    }
                }
            }
            3 -> {
                component.show()
            }
            4 -> {
                val isRunning = component.buttonControlAnimator.isRunning
                // The restore proceeds when the button animator is idle, or when it runs while
                // stateShow is false.
                if (!isRunning || !component.stateShow) {
                    // The button is hidden in desktop mode, before Mcf is initialized, or when
                    // live filters aren't supported.
                    val filterVisibility =
                        if (CameraApp.sInstance.mDesktopMode || !Mcf.isInitialized() ||
                            !FeaturesUtil.SUPPORT_LIVE_FILTER
                        ) View.GONE else View.VISIBLE
                    component.apply {
                        buttonControl?.visibility = filterVisibility
                        // A mode change overrides the saved selection: the button is deselected
                        // and only the toggle is shown.
                        if (modeChanged) {
                            buttonControl?.isSelected = false
                            showToggle(false)
                        } else if (buttonControl?.isSelected == true) {
                            // While animating, only re-show the slider bar if the filter list is already visible
                            if (isRunning && filtersRecycler?.visibility != View.VISIBLE) return
                            showSliderBar(false)
                        } else {
                            showToggle(false)
                        }
                        // Reached by every branch that doesn't return early; a missing button
                        // counts as not selected.
                        notifyModeComponent(buttonControl?.isSelected ?: false)
                    }
                }
            }
            5 -> {
                component.hide()
            }
            6 -> {
                // Null entries are skipped by the safe call.
                arrayOf(
                    component.googleLens,
                    component.microsoftCopilot
                ).forEach { view ->
                    view?.visibility = View.GONE
                }
            }
            7 -> {
                component.updateShowViews()
            }
            else -> {
                component.updateShowViews()
            }
        }
    }
}
