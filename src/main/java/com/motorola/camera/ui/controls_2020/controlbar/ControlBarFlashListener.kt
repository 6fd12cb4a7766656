/*
 * Runs one of six control bar actions, chosen by classId, when the listener is invoked as a
 * no-argument function. invoke sends every id to runAction, which switches on classId again.
 * Depending on the id, runAction posts a layout or general runnable to the UI thread, updates the
 * control panel toggle for the current mode and bar state, or sets the split-screen hide flag
 * before refreshing visibility. Any id outside 0–4 takes the else branch, which posts a layout
 * runnable with false.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View

internal class ControlBarFlashListener(
    private val component: ControlBarComponent,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> runAction()
            1 -> runAction()
            2 -> runAction()
            3 -> runAction()
            4 -> runAction()
            else -> runAction()
        }
    }

    fun runAction() {
        val currentClassId: Int = classId
        val controlBarComponent: ControlBarComponent = component
        when (currentClassId) {
            0 -> {
                controlBarComponent.runOnUiThread(ControlBarLayoutRunnable(controlBarComponent, true, 2))
            }

            1 -> {
                // The toggle is shown only when the mode has a control panel and the bar is in
                // DEFAULT state. If the panel is available but the state is different, the toggle
                // is left as it is. If the panel is unavailable, the toggle is always hidden.
                if(controlBarComponent.isControlPanelAvailableInCurrentMode()) {
                    // If we should show the control panel toggle and our
                    // current state allows us to, show the control panel toggle
                    if (controlBarComponent.viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DEFAULT) {
                        controlBarComponent.controlPanelToggle?.run {
                            visibility = View.VISIBLE
                            alpha = 1f
                        }
                    }
                } else {
                    controlBarComponent.controlPanelToggle?.visibility = View.GONE
                }

                if (controlBarComponent.viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DETAILS) {
                    controlBarComponent.updateSettingsValuesVisibility()
                }
            }

            2 -> {
                controlBarComponent.runOnUiThread(ControlBarRunnable(controlBarComponent, 1))
            }

            3 -> {
                // The flag is set before updateControlBarVisibility so that call sees the hide
                // request. Case 4 clears the flag before posting runnable 21.
                controlBarComponent.controlBarShouldHideInSplitScreen = true
                controlBarComponent.updateControlBarVisibility()
            }

            4 -> {
                controlBarComponent.controlBarShouldHideInSplitScreen = false
                controlBarComponent.runOnUiThread(ControlBarRunnable(controlBarComponent, 21))
            }

            else -> {
                controlBarComponent.runOnUiThread(ControlBarLayoutRunnable(controlBarComponent, false, 2))
            }
        }
    }
}
