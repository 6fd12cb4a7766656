package com.motorola.camera.ui.controls_2020.dualcapture.oldui

import android.view.View

import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureStateHelper
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapComponent

class PreviewSwapOldComponent(
        root: View?,
        eventListener: EventListener,
        stateHelper: DualCaptureStateHelper
) : PreviewSwapComponent(root, eventListener, stateHelper) {

    /**
     * The old capture bar has no zoom or audio lens hiding; the button follows the preview drags
     * and the dual capture switches that onUpdate handles.
     */
    override fun registerListener(register: Boolean) {
        for (type in LISTENED_TYPES) {
            if (register) {
                Notifier.addListener(type, this)
            } else {
                Notifier.removeListener(type, this)
            }
        }
    }

    companion object {
        private val LISTENED_TYPES = listOf(
            Notifier.TYPE.PIP_PREVIEW_DRAG,
            Notifier.TYPE.PIP_PREVIEW_DRAG_END,
            Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH,
            Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT,
            Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP
        )
    }
}
