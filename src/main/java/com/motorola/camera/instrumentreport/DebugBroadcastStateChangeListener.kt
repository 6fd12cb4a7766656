package com.motorola.camera.instrumentreport

import com.motorola.camera.fsm.camera.CameraFsm
import com.motorola.camera.fsm.camera.StateChangeListener
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper

/**
 *  The base [StateChangeListener] class that specifies the CameraFSM implementation in use.
 */
abstract class DebugBroadcastStateChangeListener(
    val cameraFsm: CameraFsm
) : StateChangeListener() {

    /**
     * Both callbacks are empty, so the helper takes no action when they are invoked.
     */
    val debugBroadcastHelper = DebugBroadcastHelper(
        { },
        { }
    )
}
