/*
 * Runnable that performs one fixed shutter action, chosen by id from cases 0 to 28 plus a default.
 * Many ids make the same call: 1, 8, 12 and 13 all start the photo spinner; 2 and 24, 3 and 9, 14
 * and 15, 17 and 18, 20 and 21, and 7 and 19 are also pairs. All cases act through component, its
 * shutterUI or its touch handler. Only 11 and 25 assert the main thread themselves.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.animation.Animator
import androidx.core.content.res.ResourcesCompat
import com.motorola.camera.cinemagraph.CinemagraphEngine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState
import com.motorola.camera3.R

// Runs one of several shutter UI actions, chosen by id.
class ShutterUiActionRunnable(
    val component: CaptureBarShutterComponent,
    val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                // State is restored before reset and show so the button reappears in the current
                // mode's state.
                component.shutterUI.setShutterState(CaptureBarShutterComponent.getShutterState())
                component.shutterUI.reset()
                component.show()
                return
            }
            1 -> {
                component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
                return
            }
            // Ids 2 and 24 call enableClicks(true), while 3 and 9 call enableClicks(false).
            2 -> component.shutterUI.enableClicks(true)
            3 -> component.shutterUI.enableClicks(false)
            4 -> component.cancelMotionCaptureAnimation()
            // Sets PHOTO directly, unlike 22, which uses the state the component reports for the
            // current mode.
            5 -> component.shutterUI.setShutterState(ShutterState.PHOTO)
            6 -> {
                // Touch state is cleared before the UI is prepared, so a stale press cannot carry
                // into the new shot.
                component.shutterTouchHandler.resetPhotoState()
                component.shutterUI.prepareForDeterminateShot()
                // Document, slide and night-vision post-processing modes show an indeterminate
                // spinner on top of the determinate setup.
                if (SettingsHelper.isDocServiceMode()
                    || SettingsHelper.isSlideServiceMode()
                    || SettingsHelper.isPostProcUIForNightVisionMode()
                ) {
                    component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
                    return
                } else {
                    return
                }
            }
            7 -> component.show()
            8 -> component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
            9 -> component.shutterUI.enableClicks(false)
            // Id 10 prepares the determinate shot without the touch reset or the mode spinner that
            // id 6 adds.
            10 -> component.shutterUI.prepareForDeterminateShot()
            11 -> {
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                CaptureBarShutterUI.ensureMainThread()
                val determinateProgressAnimator: Animator? = shutterUI.determinateProgressAnimator
                // Cancelling is a no-op when no determinate animation is running.
                determinateProgressAnimator?.cancel()
                return
            }
            12 -> component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
            13 -> component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
            14 -> component.shutterUI.disableClicks(false)
            15 -> component.shutterUI.disableClicks(false)
            16 -> {
                // The flag lives on the button, not on this runnable, so once any id 16 run has
                // loaded the drawable every later one does nothing.
                val shutterButton: ShutterButton = component.shutterUI.shutterButton
                // The selector drawable is loaded once; the flag stops later runs from reloading
                // it.
                if (!(shutterButton.drawableLoadingFinish)) {
                    // The selector is loaded from the button's own resources with a null theme.
                    shutterButton.background =
                        ResourcesCompat.getDrawable(
                            shutterButton.resources,
                            R.drawable.shutter_selector, null
                        )
                    shutterButton.drawableLoadingFinish = true
                    return
                } else {
                    return
                }
            }
            // Ids 17 and 18 hide without animation, while 20 and 21 animate the show.
            17 -> component.hide()
            18 -> component.hide()
            19 -> component.show()
            20 -> component.animateShow()
            21 -> component.animateShow()
            22 -> component.shutterUI.setShutterState(CaptureBarShutterComponent.getShutterState())
            23 -> {
                val shutterTouchHandler: CaptureBarShutterTouchHandler =
                    component.shutterTouchHandler
                // Clearing the stored down event and long-press flag ends any gesture in progress.
                shutterTouchHandler.downEvent = null
                shutterTouchHandler.longPress = false
                return
            }
            24 -> component.shutterUI.enableClicks(true)
            25 -> {
                val shutterUI: CaptureBarShutterUI = component.shutterUI
                CaptureBarShutterUI.ensureMainThread()
                // Performs the reset alone, without the state restore and show that id 0 adds.
                shutterUI.reset()
                return
            }
            26 -> component.shutterUI.setShutterState(ShutterState.VIDEO_RECORDING)
            // Starts the determinate capture with CINEMAGRAPH_MAX_IMAGES as its limit; id 28
            // finishes it in the CINEMAGRAPH state.
            27 -> component.shutterUI.determinateCaptureStarted(CinemagraphEngine.CINEMAGRAPH_MAX_IMAGES)
            28 -> component.shutterUI.determinateCaptureFinished(ShutterState.CINEMAGRAPH)
            else -> {
                // Unknown ids hide the shutter for the modes menu and also stop any motion capture
                // animation.
                component.shutterUI.hideForModesMenu()
                component.cancelMotionCaptureAnimation()
                return
            }
        }
    }
}
