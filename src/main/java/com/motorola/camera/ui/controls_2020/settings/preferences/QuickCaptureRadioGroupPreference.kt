/*
 * Shows a three-option radio group for which camera facing quick capture uses, and keeps it in
 * sync with the QUICK_CAPTURE_CAMERA_FACING setting. On each bind it finds the buttons, sets their
 * labels and tags each one with the integer it stands for. A change listener writes the checked
 * button's tag to the setting. The button matching the stored value is then checked. Last, every
 * button is enabled or disabled according to the QUICK_DRAW setting.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.motorola.camera.CameraApp
import com.motorola.camera.QuickLaunch
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class QuickCaptureRadioGroupPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Reassigned on every bind, so it always refers to the group from the most recent view holder.
     */
    var radioGroup: RadioGroup? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The cast throws if the layout lacks radio_group or it is not a RadioGroup, so after this
        // line the field is non-null.
        radioGroup = holder.itemView.findViewById<View>(R.id.radio_group) as RadioGroup

        val autoButton: RadioButton =
            holder.itemView.requireViewById(R.id.radio_button_1)
        val rearButton: RadioButton =
            holder.itemView.requireViewById(R.id.radio_button_2)
        val frontButton: RadioButton =
            holder.itemView.requireViewById(R.id.radio_button_3)

        // When QuickLaunch.supports returns false for 4, the auto button is hidden (GONE), leaving
        // only the rear and front choices.
        val supportsTwist = QuickLaunch.supports(CameraApp.sInstance, 4)

        if (!supportsTwist) {
            autoButton.visibility = View.GONE
        }

        autoButton.text =
            CameraApp.sInstance.getString(R.string.main_setting_quick_capture_cam_facing_auto)
        frontButton.text =
            CameraApp.sInstance.getString(R.string.main_setting_quick_capture_cam_facing_front)
        rearButton.text =
            CameraApp.sInstance.getString(R.string.main_setting_quick_capture_cam_facing_rear)

        // Each button's tag holds the camera facing value stored in the setting
        autoButton.tag = 2
        frontButton.tag = 0
        rearButton.tag = 1

        // The listener is attached before the check calls below, so restoring the stored value
        // also fires it and writes that same value back to the setting.
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            val selectedRadioButton: RadioButton = group.requireViewById(checkedId)
            SettingsManager.set(SettingsManager.QUICK_CAPTURE_CAMERA_FACING, selectedRadioButton.tag as Int)
        }

        val quickCaptureCameraFacing: Setting<Int> =
            SettingsManager.get(SettingsManager.QUICK_CAPTURE_CAMERA_FACING)
        // For example, a stored 1 checks radio_button_2 (rear). Values other than 0, 1 or 2 leave
        // no button checked.
        when (quickCaptureCameraFacing.mValue) {
            2 -> {
                radioGroup?.check(R.id.radio_button_1)
            }
            1 -> {
                radioGroup?.check(R.id.radio_button_2)
            }
            0 -> {
                radioGroup?.check(R.id.radio_button_3)
            }
        }

        val quickDrawSet: Setting<Boolean> =
            SettingsManager.get(SettingsManager.QUICK_DRAW)
        // The !! throws if QUICK_DRAW holds no value. The loop applies the flag to every child, so
        // all choices are greyed out when it is false.
        val quickDrawEnabled: Boolean = quickDrawSet.mValue!!
        radioGroup?.let { rg ->
            for (i in 0 until rg.childCount) {
                rg.getChildAt(i)?.setEnabled(quickDrawEnabled)
            }
        }
    }
}
