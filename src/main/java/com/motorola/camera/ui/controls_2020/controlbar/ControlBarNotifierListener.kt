/*
 * Listens to Notifier events for the control bar in two modes chosen by id. Any nonzero id waits
 * for APPLY_PREVIEW_DONE and posts ControlBarRunnable id 18 to the UI thread. Id 0 reads gesture
 * bundles and turns swipes into checking or unchecking the control panel toggle. It first filters
 * by mode, gesture type, origin and screen position, then maps the swipe direction through the
 * current orientation.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.graphics.PointF
import android.os.Bundle

import com.motorola.camera.Notifier

import androidx.core.os.BundleCompat

class ControlBarNotifierListener(private val component: ControlBarComponent, private val id: Int) :
    Notifier.Listener {

    override fun onUpdate(type: Notifier.TYPE, result: Any?) {
        if (id != 0) {
            if (type == Notifier.TYPE.APPLY_PREVIEW_DONE) {
                component.runOnUiThread(ControlBarRunnable(component, 18))
            }
        } else if (type == Notifier.TYPE.GESTURE && result is Bundle) {
            if (!component.isControlPanelAvailableInCurrentMode()) {
                return
            }

            with(result) {
                val gesture = getInt("TYPE")
                val direction = getInt("DIRECTION")
                val origin = BundleCompat.getParcelable(this, "ORIGIN", PointF::class.java) as PointF?

                if (gesture != 3 || origin == null) {
                    return
                }

                val loc = intArrayOf(-1, -1)
                component.controlPanelToggle?.getLocationOnScreen(loc)

                val parentHeight = component.mParentView?.rootView?.height?.toFloat()
                // If the parent view or its root is missing, parentHeight is null and the whole
                // swipe is ignored.
                parentHeight?.let {
                    // Swipes that start below root height minus the mode carousel Y are ignored.
                    // For example, with a 2000 px root and a carousel Y of 300, the limit is 1700,
                    // so an origin y of 1800 returns here.
                    if (origin.y > it - component.mEventHandler.layoutManager.getModeCarouselY()) {
                        return
                    }

                    // true opens the panel, false closes it, null leaves it as it is
                    val controlPanelWanted: Boolean? = when (component.mOrientation) {
                        // The open and close directions rotate with orientation. At 90, direction
                        // 1 opens and 2 closes. At 0 or any unlisted angle, 3 opens and 4 closes.
                        90 -> {
                            when (direction) {
                                1 -> true
                                2 -> false
                                else -> null
                            }
                        }
                        180 -> {
                            when (direction) {
                                4 -> true
                                3 -> false
                                else -> null
                            }
                        }
                        270 -> {
                            when (direction) {
                                2 -> true
                                1 -> false
                                else -> null
                            }
                        }
                        else -> {
                            when (direction) {
                                3 -> true
                                4 -> false
                                else -> null
                            }
                        }
                    }

                    val onDown = getLong("ON_DOWN")

                    // the swipe started right after the panel was closed
                    val embedded = (Math.abs(component.lastCloseTimestamp - onDown) < 150)

                    // Opening is refused while the bar is hidden or when ON_DOWN differs from
                    // lastCloseTimestamp by less than 150. Closing is applied whenever it is
                    // wanted.
                    if (controlPanelWanted == true) {
                        if (!component.hiddenState && !embedded) {
                            component.controlPanelToggle?.isChecked = true
                        }
                    } else if (controlPanelWanted == false) {
                        component.controlPanelToggle?.isChecked = false
                    }
                }
            }
        }
    }
}
