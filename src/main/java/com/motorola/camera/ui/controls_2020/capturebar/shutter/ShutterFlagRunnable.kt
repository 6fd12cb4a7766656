/*
 * Runnable that carries a boolean and an id. The id picks one shutter action: the long-click
 * setting on the touch handler, the photo-capturing state, a review-time estimate sent to the MCF
 * listener, or click enabling. The secondary constructor only reorders the arguments.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.JsonConfig
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState

// Runs one of several flag-driven shutter actions, chosen by id.
class ShutterFlagRunnable(
    component: CaptureBarShutterComponent,
    val enabled: Boolean,
    val id: Int
) : Runnable {
    val component: CaptureBarShutterComponent

    /**
     * Takes the same values with enabled first and delegates to the primary constructor unchanged.
     */
    constructor(
        enabled: Boolean,
        component: CaptureBarShutterComponent,
        id: Int
    ) : this(component, enabled, id)

    override fun run() {
        when (id) {
            0 -> {
                component.shutterTouchHandler
                    .longClickable = enabled
                return
            }
            1 -> {
                component.shutterUI.setShutterState(ShutterState.PHOTO_CAPTURING)
                if (enabled) {
                    // Clicks are disabled only when enabled is true, while the state still becomes
                    // capturing.
                    component.shutterUI.disableClicks(false)
                }
            }
            2 -> {
                // The array is indexed by facing, element 0 for the back camera and element 1
                // otherwise, so it needs at least two entries or the lookup throws
                // ArrayIndexOutOfBoundsException.
                val captureTime: LongArray =
                    JsonConfig.mDeviceConfigHolder.mSingleSessionRemosaicEstimate
                var estimateReviewTime: Long
                estimateReviewTime = if (SettingsManager.isCurrentBackFacing()) {
                    captureTime[0]
                } else {
                    captureTime[1]
                }
                if (enabled) {
                    val engineMfnrEstimate: Long = JsonConfig.mDeviceConfigHolder.mEngineMfnrEstimate
                    // The engine estimate replaces the remosaic one only when enabled and
                    // positive; zero or negative keeps the remosaic value.
                    if (engineMfnrEstimate > 0L) {
                        estimateReviewTime = engineMfnrEstimate
                    }
                }
                // The estimate goes to mcfStateListener rather than straight to the UI; e.g. back
                // camera with remosaic 2000, enabled and an MFNR estimate of 1500 reports 1500,
                // while an MFNR estimate of 0 reports 2000.
                component.mcfStateListener.onCaptureEstimate(estimateReviewTime)
            }
            else -> {
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                if (enabled) {
                    shutterUI.enableClicks(true)
                    return
                } else {
                    // True enables clicks and false disables them, both with the true argument.
                    shutterUI.disableClicks(true)
                    return
                }
            }
        }
    }

    init {
        this.component = component
    }
}
