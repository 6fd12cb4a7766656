/*
 * Runnable that turns one camera state-machine ChangeEvent into shutter UI changes, with the
 * reaction chosen by id. The reactions cover the long-exposure timer ring, photo post-processing,
 * the star-trail cancel spinner, the review hide and sound, video start and stop, and the timed
 * super-slow-motion capture. Ids 4, 5 and the default share component.superSlowMotionToken: 5 sets
 * it and posts a delayed stop on the FSM handler, 4 clears it once recording ends, and the default
 * removes the delayed callback with it. Branches that use it cast event.mFsmContext to FsmContext,
 * so the event must carry one.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.widget.ProgressBar
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.SettingSoundPlayer
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState
import com.motorola.camera.fsm.camera.isStarTrailCapture
import com.motorola.camera.fsm.camera.isStarTrailCaptureCancel

// Reacts to a state change event; id selects which reaction runs.
class ShutterStateChangeRunnable(
    event: ChangeEvent,
    component: CaptureBarShutterComponent,
    id: Int
) : Runnable {
    val id: Int
    val event: ChangeEvent
    val component: CaptureBarShutterComponent

    /**
     * Same values with component first; delegates to the primary constructor unchanged.
     */
    constructor(
        component: CaptureBarShutterComponent,
        event: ChangeEvent,
        id: Int
    ) : this(event, component, id)

    override fun run() {
        when (id) {
            0 -> {
                val arcLongExposureShutterSpeed: Long =
                    SettingsHelper.getArcLongExposureShutterSpeed()
                // Both branches below use TIMER_SQUARE and show the progress view; they differ
                // only in what happens to the ring.
                val timerState: ShutterState = ShutterState.TIMER_SQUARE
                // Exposures under 120000 animate the ring over the exposure time plus 300, so a
                // 1000 exposure animates for 1300; longer ones leave the ring at zero.
                if (arcLongExposureShutterSpeed < 120000) {
                    val shutterUI: CaptureBarShutterUI = component.shutterUI
                    CaptureBarShutterUI.ensureMainThread()
                    CaptureBarShutterUI.animateShow(shutterUI.progress)
                    shutterUI.setShutterState(timerState)
                    shutterUI.animateDeterminate(
                        shutterUI.progress,
                        arcLongExposureShutterSpeed + 300,
                        true
                    )
                } else {
                    val shutterUI: CaptureBarShutterUI = component.shutterUI
                    CaptureBarShutterUI.ensureMainThread()
                    CaptureBarShutterUI.animateShow(shutterUI.progress)
                    shutterUI.setShutterState(timerState)
                    // Progress is set directly instead of animated, so e.g. a 150000 exposure
                    // shows an empty ring for its whole duration.
                    shutterUI.progress.progress = 0
                    // For star-trail captures the shutter is left clickable so the user can stop
                    // the capture.
                    if ((event.mFsmContext as FsmContext).isStarTrailCapture()) {
                        component.shutterUI.disableClicks(true)
                    }
                }
            }
            1 -> {
                // Post-processing is handed to the touch handler only when supported and the
                // low-light flag is off; otherwise a processing spinner is shown.
                if (SettingsHelper.isPostProcSupported()
                    && !(SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LL_LIT).mValue as Boolean)
                ) {
                    // Here the touch handler receives the same event and drives the UI itself.
                    component.shutterTouchHandler.stateChanged(event)
                } else {
                    component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
                }
            }
            2 -> {
                // The spinner is shown only when a star-trail capture is being cancelled.
                if ((event.mFsmContext as FsmContext).isStarTrailCaptureCancel()) {
                    component.shutterUI.indeterminateProcessingStarted(ShutterState.PHOTO_PROCESSING)
                }
            }
            3 -> {
                // The shutter is hidden on every id 3 event, whether or not the sound plays.
                component.animateHide()
                // The shutter sound plays on entering review in service mode, and always in
                // document or slide service mode.
                if ((event.isEntering(SingleShotStates.SS_REVIEW_KEY)
                            && SettingsHelper.isServiceMode()) || SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode()
                ) {
                    SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK)
                }
            }
            4 -> {
                // Outside super slow motion the state always becomes VIDEO_RECORDING, whatever the
                // bundle holds.
                if (SettingsHelper.isSuperSlowMotionEnabled()) {
                    // In super slow motion the token is cleared once recording has stopped, which
                    // lets id 5 start a new timed capture.
                    if (!(event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.VIDEO)
                            .getBoolean("VIDEO_RECORDING", false)
                    ) {
                        component.superSlowMotionToken = null
                    }
                } else {
                    component.shutterUI.setShutterState(ShutterState.VIDEO_RECORDING)
                }
            }
            5 -> {
                // A null token means no timed super-slow-motion capture is pending, so only the
                // first event starts one.
                if (SettingsHelper.isSuperSlowMotionEnabled() && component.superSlowMotionToken == null) {
                    // The bar is started with the maximum duration and animated over the same
                    // value; with a maximum of 5000 the ring fills over 5000, and
                    // ShutterActionRunnable 12 fires after the same 5000.
                    component.shutterUI.determinateCaptureStarted(component.superSlowMotionMaxDuration)
                    val shutterUI: CaptureBarShutterUI = component.shutterUI
                    val progressBar: ProgressBar? = shutterUI.determinateCaptureProgress
                    // Without a determinate bar nothing animates, but the token and the delayed
                    // callback are still set.
                    if (progressBar != null) {
                        shutterUI.animateDeterminate(
                            progressBar,
                            component.superSlowMotionMaxDuration.toLong(),
                            false
                        )
                    }
                    // A fresh token tags the delayed callback so the stop path can remove exactly
                    // it.
                    val token = Any()
                    component.superSlowMotionToken = token
                    (event.mFsmContext as FsmContext).mHandler
                        .postDelayed(
                            ShutterActionRunnable(component, 12),
                            token,
                            component.superSlowMotionMaxDuration.toLong()
                        )
                }
            }
            else -> {
                if (SettingsHelper.isSuperSlowMotionEnabled()) {
                    // Super slow motion stops by cancelling the pending timed callback; the token
                    // is left in place.
                    component.runOnUiThread(ShutterActionRunnable(component, 9))
                    val usmSaveToken: Any? = component.superSlowMotionToken
                    // removeCallbacksAndMessages(null) would drop every pending callback on the
                    // handler, so a null token skips the call instead.
                    if (usmSaveToken != null) {
                        (event.mFsmContext as FsmContext).mHandler
                            .removeCallbacksAndMessages(usmSaveToken)
                    }
                } else if (!(SettingsHelper.isVideoMode() || SettingsHelper.isSlowMotionMode())) {
                    component.shutterUI.indeterminateProcessingStarted(ShutterState.VIDEO_PROCESSING)
                } else {
                    component.shutterUI.setShutterState(ShutterState.VIDEO_IDLE)
                    component.shutterUI.disableClicks(false)
                }
            }
        }
    }

    init {
        this.id = id
        this.component = component
        this.event = event
    }
}
