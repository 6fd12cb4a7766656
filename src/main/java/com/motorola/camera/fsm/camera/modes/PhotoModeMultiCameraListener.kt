/*
 * Reacts to a change of active physical camera in one of two ways, chosen by type. Type 0, when
 * high-res auto switch is enabled, starts detection if PhotoMode's combined checks pass. Otherwise
 * it stops detection and turns smooth-switch high-res off if it is on. Any other type asks the FSM
 * for a full-frame config update, but only when the current mode supports MCF, the session
 * supports in-sensor crop and the device config holds crop overrides.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.JsonConfig
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine.MultiCameraListener
import com.motorola.camera.settings.SettingsHelper

class PhotoModeMultiCameraListener constructor(private val mode: PhotoMode, private val type: Int) : MultiCameraListener {
    override fun onActivePhysicalCameraIdChanged(cameraId: String) {
        when (type) {
            0 -> {
                // With high-res auto switch disabled, type 0 ignores camera changes entirely.
                if (SettingsHelper.isHighResAutoSwitchEnabled()) {
                    // HighRes smooth switch case or full resolution knife switch case
                    if (mode.areAllOkForAutoHighResDetection()) {
                        mode.startHighResAutoSwitchDetection()
                    } else {
                        mode.stopHighResAutoSwitchDetection()
                        if (SettingsHelper.isHighResInPhotoModeEnabled()) {
                            PhotoMode.highResAutoSwitchForSmoothSwitchCase(false)
                        }
                    }
                }
            }
            else -> {
                if (SettingsHelper.isMcfSupportedByCurrentMode() && SettingsHelper.isInSensorCropSupportedInSession()) {
                    val inSensorCropConfigOverrides: Map<*, *>? = JsonConfig.mDeviceConfigHolder.mInSensorCropConfigOverrides
                    // A null or empty overrides map means the camera change sends no trigger; a
                    // null FSM context also drops it.
                    if (inSensorCropConfigOverrides != null && inSensorCropConfigOverrides.isNotEmpty()) {
                        mode.mFsmContext?.sendTrigger(Trigger(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE))
                    }
                }
            }
        }
    }
}
