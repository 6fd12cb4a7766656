/*
 * Forwards every touch on the attached view to the component's event handler, whatever classId is.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.view.MotionEvent
import android.view.View

class FilterMeisheTouchListener(
    private val component: FilterMeisheComponent,
    private val classId: Int
) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (classId) {
            0 -> {
                component.mEventHandler.onTouchEvent (
                    view,
                    motionEvent
                )
            }
            else -> {
                component.mEventHandler.onTouchEvent (
                    view,
                    motionEvent
                )
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }

}
