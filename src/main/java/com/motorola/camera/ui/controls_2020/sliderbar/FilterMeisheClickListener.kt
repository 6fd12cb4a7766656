/*
 * Asks the component's event handler to start an activity when the view is clicked, with a launch
 * request whose second argument is 8 for classId 0 and 9 for any other value.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.view.View
import com.motorola.camera.Util

class FilterMeisheClickListener(
    private val component: FilterMeisheComponent,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                // Both branches fix the remaining request fields at null, 0 and null.
                val launchRequestInfo: Util.ActivityLaunchRequestInfo =
                    Util.ActivityLaunchRequestInfo(null, 8, 0, null)
                component.mEventHandler.startActivity(launchRequestInfo)
            }
            else -> {
                val launchRequestInfo: Util.ActivityLaunchRequestInfo =
                    Util.ActivityLaunchRequestInfo(null, 9, 0, null)
                component.mEventHandler.startActivity(launchRequestInfo)
            }
        }
    }
}
