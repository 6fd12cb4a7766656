package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.mcf.Mcf.OnControlListener
import com.motorola.camera.mcf.McfMetadata

/**
 * Handles full-frame config reports from Mcf for holders registered in PhotoMode.mMcfHolders;
 * reports for unknown ids are ignored.
 */
class PhotoModeFullFrameConfigListener constructor(private val mode: PhotoMode) :
    OnControlListener {
    override fun onFullFrameConfig(id: String, state: Int, result: McfMetadata) {
        if (PhotoMode.mMcfHolders.containsKey(id)) {
            val mcfHolder = PhotoMode.mMcfHolders[id]
            // Number of preview full frames to skip for the reported state
            when (state) {
                // State 0 has no preview full frames to skip, so the count is reset to 0.
                0 -> mcfHolder!!.mPreviewFullFrameSkipCount = 0
                // States 4, 5 and 6 map to skip counts 1, 2 and 3; any other state resets the
                // count to 0.
                4 -> mcfHolder!!.mPreviewFullFrameSkipCount = 1
                5 -> mcfHolder!!.mPreviewFullFrameSkipCount = 2
                6 -> mcfHolder!!.mPreviewFullFrameSkipCount = 3
                else -> mcfHolder!!.mPreviewFullFrameSkipCount = 0
            }
            // Exposure compensation is only overwritten when the metadata carries it, so a report
            // without it keeps the previous value.
            result.get(McfMetadata.CONTROL_AE_EXPOSURE_COMPENSATION)?.let {
                mcfHolder!!.mFullFrameExposureCompensation = it
            }
            // The trigger is sent after both holder fields are updated, so FSM handlers read the
            // new values.
            mode.mFsmContext?.sendTrigger(Trigger(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE))
        }
    }
}
