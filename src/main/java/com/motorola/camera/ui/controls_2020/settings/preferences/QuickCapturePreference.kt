/*
 * A summary-only preference whose text reflects the quick-capture state. getSummaryString reads
 * quick-launch support, the QUICK_DRAW setting and the configured camera facing on each call, so
 * the text follows the current values.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet

import com.motorola.camera.CameraApp
import com.motorola.camera.QuickLaunch
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.SummaryPreference
import com.motorola.camera3.R

class QuickCapturePreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SummaryPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The summary is chosen in order. If QuickLaunch.supports reports false for 3, the generic
     * quick-launch summary is used. If QUICK_DRAW is false, the "off" text is used. Otherwise
     * facing 0 gives the front-camera title, 1 gives the rear-camera title, and any other value
     * falls back to the generic summary.
     */
    override fun getSummaryString(): String =
        if (QuickLaunch.supports(CameraApp.sInstance, 3)) {
            // The cast throws if the stored value is null or not a Boolean.
            if (SettingsManager.get(SettingsManager.QUICK_DRAW).mValue as Boolean) {
                when (QuickLaunch.getCameraFacing(context)) {
                    0 ->
                        context.getString(R.string.main_setting_quick_capture_title_cam_front)
                    1 ->
                        context.getString(R.string.main_setting_quick_capture_title_cam_rear)
                    else ->
                        context.getString(R.string.main_setting_quick_launch_summary)
                }
            } else {
                context.getString(R.string.main_setting_quick_capture_off)
            }
        } else {
            context.getString(R.string.main_setting_quick_launch_summary)
        }
}
