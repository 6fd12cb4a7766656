/*
 * Forwards MCF state-machine callbacks into the photo mode: motion-level reports update the mode's
 * stored level, and deduced raw scene events start or stop high-res auto-switch detection.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.McfCallbackArcsoftDrsd
import com.motorola.camera.settings.SettingsHelper

class PhotoModeMcfListener(private val mode: PhotoMode) : McfStateMachine.McfStateAdapter() {
    override fun onArcsoftDRSD(drsd: McfCallbackArcsoftDrsd?) {
        val arcSoftStatus = drsd!!.result.motionLevel
        // A trigger is sent only when the level changes, so repeated reports of the same level
        // cause no config update; nothing is sent if the mode has no FSM context.
        if (mode.mMotionLevel != arcSoftStatus) {
            mode.mMotionLevel = arcSoftStatus
            mode.mFsmContext?.sendTrigger(Trigger(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE))
        }
    }

    override fun onDeducedRawSceneMode() {
        if (SettingsHelper.isHighResInPhotoModePossible() && SettingsHelper.isHighResInPhotoModeSupportedBySat() && SettingsHelper.isHighResAutoSwitchEnabled()) {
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

}
