/*
 * Supplies one of three values from the component's parent view, chosen by stub: 0 gives the
 * motion ViewStub, 1 gives a new touch handler bound to the shutter button, and any other value
 * gives the super-slow-motion maximum recording duration resource.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.view.ViewStub
import com.motorola.camera3.R

// stub selects which lazily created value is returned
internal class MotionViewStub(private val component: CaptureBarShutterComponent, private val stub: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (stub) {
            0 -> return component.mParentView.findViewById<ViewStub>(R.id.capture_bar_motion_stub)
            1 -> {
                // requireViewById throws if the button is missing, whereas findViewById for stub 0
                // returns null.
                return CaptureBarShutterTouchHandler(component.mParentView.requireViewById(R.id.capture_bar_shutter_button) as ShutterButton, component.mEventHandler)
            }
            else -> return component.mParentView.resources.getInteger(R.integer.super_slow_motion_recording_max_duration_ms)
        }
    }
}
