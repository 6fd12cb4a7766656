/*
 * Performs one shutter-bar UI step, chosen by action. The steps include resetting or re-enabling
 * the button, showing the bar, starting or ending progress indicators, cancelling the
 * motion-capture animation, dispatching a VIDEO_CAPTURE trigger, and disabling clicks. An instance
 * holds only the component and the action, so each run repeats the same step.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.fsm.camera.Trigger

// action selects which shutter UI update this runnable performs
internal class ShutterActionRunnable(private val component: CaptureBarShutterComponent, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                component.shutterUI.setShutterState(ShutterButton.ShutterState.PHOTO)
                // In split mode the photo shutter stays unclickable; otherwise clicks are
                // re-enabled.
                if (component.isSplitMode)
                    component.shutterUI.disableClicks(true)
                else
                    component.shutterUI.enableClicks(true)
            }
            1 -> component.shutterUI.showAfterModesMenu()
            2 -> {
                // The pending down event and the long-press flag are cleared before the animation
                // is cancelled, so no gesture stays half-tracked.
                component.shutterTouchHandler.downEvent = null
                component.shutterTouchHandler.longPress = false
                component.cancelMotionCaptureAnimation()
            }
            3 -> component.cancelMotionCaptureAnimation()
            // In split mode the bar is shown without animation.
            4 -> if (component.isSplitMode) {
                component.show()
            } else {
                component.animateShow()
            }
            5 -> component.animateShow()
            6 -> component.shutterUI.indeterminateProcessingStarted(ShutterButton.ShutterState.PHOTO_PROCESSING)
            7 -> {
                CaptureBarShutterUI.ensureMainThread()
                component.shutterUI.reset()
                component.shutterUI.setShutterState(ShutterButton.ShutterState.PHOTO)
            }
            8 -> {
                CaptureBarShutterUI.ensureMainThread()
                component.shutterUI.reset()
                component.shutterUI.setShutterState(ShutterButton.ShutterState.PHOTO)
            }
            9 -> component.shutterUI.determinateCaptureFinished(ShutterButton.ShutterState.VIDEO_IDLE)
            10 -> component.shutterUI.setIdle(CaptureBarShutterComponent.getShutterState(), false, true)
            11 -> component.shutterUI.indeterminateProcessingStarted(ShutterButton.ShutterState.PHOTO_PROCESSING)
            12 -> {
                val trigger = Trigger(Trigger.Event.VIDEO_CAPTURE)
                component.mEventHandler.dispatchEvent(trigger)
            }
            else -> {
                // Any action above 12 disables clicks and clears photo state. It also stops the
                // button from taking clicks while disabled and drops input events already queued.
                component.shutterUI.enableClicks(false)
                component.shutterTouchHandler.resetPhotoState()
                component.shutterTouchHandler.shutter.setAllowClickWhenDisabled(false)
                component.shutterTouchHandler.shutter.cancelPendingInputEvents()
            }
        }
    }

}
