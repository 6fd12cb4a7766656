package com.motorola.camera.ui.controls_2020

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for the dv board of VideoDvBoardComponent.
 * Feeds the touch events to the gesture and down/up detectors.
 */
class VideoDvBoardTouchListener(private val component: VideoDvBoardComponent)
    : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Every event goes to the gesture detector so that scrolls are measured for zoom.
        component.mGestureDetector?.onTouchEvent(event)
        component.mDownUpDetector?.let {
            // ACTION_MASK removes the pointer index, so extra fingers do not count as down or up.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    it.setState(true, event)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    it.setState(false, event)
                }
            }
        }
        // Every touch is consumed so that the views under the board get no touches.
        return true
    }
}
