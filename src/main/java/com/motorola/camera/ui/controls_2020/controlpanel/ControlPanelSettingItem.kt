/*
 * Builds a fixed snapshot of one Setting for a control-panel row. The snapshot holds the key, lock
 * and disabled flags, the values allowed for the current camera type, the current value, the icon,
 * the title and value resources, and a spoken description read from app resources. After
 * construction only the panel-open flag changes; it is exposed as read-only LiveData and set
 * through updatePanelState.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.ai.model.McfMlModel
import com.motorola.camera3.R

class ControlPanelSettingItem (val setting: Setting<*>){
    @JvmField
    val key = SettingsManager.getKey(setting.mKey)!!
    @JvmField
    val locked = setting.mLocked
    val isPermanentLock = setting.mIsPermanentLock
    @JvmField
    val anyValueDisabled = setting.mDisabledValues.isNotEmpty()
    @JvmField
    val controlPanelValues = setting.getAllowedSupportedValues(SettingsManager.getCurrentCameraType())
    @JvmField
    val value = setting.mValue
    @JvmField
    val icon = if (setting.mKey == SettingsManager.FACE_BEAUTY.mName) {
        if (setting.mValue as Int == 0) R.drawable.ic_beauty_off else R.drawable.ic_beauty_on
    } else {
        setting.getAndroidIcon(setting.mValue)
    }
    val title = setting.mSettingDialogTitleRes
    val description = setting.getString(setting.mValue)
    /**
     * Computed once at construction. Timer settings use McfMlModel's description of the value;
     * others use the value's string resource, or empty text when there is none.
     */
    val contentDescription = CameraApp.getInstance().run {
        val titleText = getString(title)
        val valueDescription = setting.getString(value)?.let { resources.getString(it) }?:""
        val finalDesc = if (setting.mKey == SettingsManager.TIMER.mName){
            McfMlModel.getTimerDescription(value as? Int)
        } else {
            valueDescription
        }
        resources.getString(
                R.string.talkback_control_panel_sub_item_description,
                titleText, finalDesc
        )
    }

    /**
     * Whether the options panel of this item is open; the row's toggle flips it. Kept per item,
     * so a new snapshot of the setting starts closed.
     */
    private val isPanelVisible = MutableLiveData(false)

    fun getIsPanelVisible(): LiveData<Boolean>? = isPanelVisible

    fun updatePanelState(visible: Boolean) {
        isPanelVisible.value = visible
    }
}
