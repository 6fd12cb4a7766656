/*
 * Handles touches for the control bar in two modes chosen by id. Id 0 watches for a touch down on
 * the preview while the bar is in the details state, returns it to the default state and never
 * consumes the event. Any other id forwards touches to the component's event handler and consumes
 * them while the control panel toggle is checked.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.view.MotionEvent
import android.view.View

import com.motorola.camera.CameraApp

class ControlBarTouchListener(private val mParent: ControlBarComponent, private val id: Int) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (id) {
            0 -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    val viewModel = mParent.viewModel
                    if (viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DETAILS) {
                        val coordinates =
                            ControlBarComponent.toRootViewCoordinates(view, event.x.toInt(), event.y.toInt())
                        // a touch on the preview leaves the details state
                        if (CameraApp.sInstance.mPreviewRect.contains(coordinates[0], coordinates[1])) {
                            // The pending timer is cancelled so it cannot switch state again, and
                            // postValue delivers DEFAULT on the main thread later.
                            viewModel.cancelSwitchToDefaultTimer()
                            viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
                        }
                    }
                }
                return false
            }
            else -> {
                val controlPanelToggleChecked = mParent.controlPanelToggle?.isChecked ?: false

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        mParent.mEventHandler.onTouchEvent(view, event)
                        // A gesture that starts with the panel open is marked as closing, which
                        // stops MOVE events from being forwarded until UP clears the flag.
                        mParent.isClosing = controlPanelToggleChecked
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!mParent.isClosing) {
                            mParent.mEventHandler.onTouchEvent(view, event)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        mParent.mEventHandler.onTouchEvent(view, event)
                        mParent.isClosing = false
                    }
                }

                // The checked state read at the start decides consumption, even if handling
                // changed the toggle meanwhile.
                return controlPanelToggleChecked
            }
        }
    }
}
