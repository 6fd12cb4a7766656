package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.animation.ObjectAnimator
import android.os.Looper
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState
import com.motorola.camera3.R

open class CaptureBarShutterUI(val parentView: View) {
    /**
     * Get shutter button which is part of capture bar.
     */
    val shutterButton: ShutterButton by lazy(LazyThreadSafetyMode.NONE) {
        parentView.requireViewById<ShutterButton>(R.id.capture_bar_shutter_button)
    }

    /**
     * Get progress bar for capture progress. Progress bar used to show timer and processing.
     */
    val progress: ProgressBar by lazy(LazyThreadSafetyMode.NONE) {
        // The stub holds all three progress bars, so whichever lazy view is read first inflates
        // it; after that the stub id no longer resolves and the others skip inflation.
        parentView.findViewById<ViewStub>(R.id.capture_bar_stub)?.inflate()
        parentView.requireViewById<ProgressBar>(R.id.capture_bar_shutter_progress)
    }

    /**
     * Get progress bar for indeterminate processing. Inflated on demand.
     */
    private val indeterminateProgress: ProgressBar? by lazy(LazyThreadSafetyMode.NONE) {
        parentView.findViewById<ViewStub>(R.id.capture_bar_stub)?.inflate()
        parentView.findViewById(R.id.capture_bar_shutter_progress_indeterminate)
    }

    /**
     * Get the determinate progress shown while capturing.
     * Inflated on demand.
     */
    val determinateCaptureProgress: ProgressBar? by lazy(LazyThreadSafetyMode.NONE) {
        parentView.findViewById<ViewStub>(R.id.capture_bar_stub)?.inflate()
        parentView.findViewById(R.id.capture_bar_shutter_determinate_capture_progress)
    }

    /**
     * The current rotation in degrees.
     */
    var rotation: Int = 0

    /** Flag for deterministic shot mode */
    var isDeterminateShotUIVisible: Boolean = false

    /**
     * The animator for determinate progress (timer, processing)
     */
    var determinateProgressAnimator: ObjectAnimator? = null

    /**
     * Clicks are disabled at once even when animated; only the fade to the inactive alpha is
     * deferred.
     */
    fun disableClicks(animated: Boolean) {
        ensureMainThread()
        shutterButton.apply {
            if (animated) {
                isEnabled = false
                alphaAnimation(this, ALPHA_DISABLED).start()
            } else {
                isEnabled = false
            }
        }
    }

    fun enableClicks(animated: Boolean) {
        ensureMainThread()
        shutterButton.apply {
            if (animated) {
                isEnabled = true
                alphaAnimation(this, ALPHA_ENABLED).withEndAction { alpha = ALPHA_ENABLED }
                    .start()
            } else {
                this.isEnabled = true
            }
        }
    }

    /**
     * Hide all progress bars once the stub has been inflated. This is used by setIdle and reset
     */
    fun hideAllProgresses() {
        // A stub still present means no progress bar exists yet, so there is nothing to hide and
        // reading the lazy views here would inflate them needlessly.
        if (parentView.findViewById<ViewStub>(R.id.capture_bar_stub) == null) {
            determinateCaptureProgress?.apply { animateHide(this) }
            animateHide(progress)
            indeterminateProgress?.apply { animateHide(this) }
        }
    }

    /**
     * Get all views to be rotated.
     */
    open fun getRotatedViews(): List<View> {
        return listOf(parentView)
    }

    fun animateDeterminate(target: ProgressBar, duration: Long, countDown: Boolean) {
        ensureMainThread()

        // Countdown runs from max down to min, otherwise from 0 up to max; with max 100 and 3000
        // ms a timer goes 100 to 0 linearly.
        val initial = if (countDown) target.max else 0
        target.progress = initial

        val endValue = if (countDown) target.min else target.max
        // The animator is kept so that prepareForDeterminateShot can cancel a running timer or
        // processing sweep.
        determinateProgressAnimator = ObjectAnimator.ofInt(
            target,
            "progress",
            target.progress,
            endValue
        ).apply {
            this.duration = duration
            interpolator = LinearInterpolator()

            // Cancel any other running animator on the same target and property.
            setAutoCancel(true)

            start()
        }
    }

    /**
     * Play determinate processing animation.
     */
    open fun animateDeterminateProcessing(animationDurationMillis: Long) {
        ensureMainThread()

        animateDeterminate(progress, animationDurationMillis, false)
    }

    /**
     * Play timer countdown on the progress bar, or hide the shutter button.
     * param animationDurationMillis: animation duration in milliseconds
     * param show: true to show the timer
     */
    open fun showTimer(animationDurationMillis: Long, show: Boolean) {
        ensureMainThread()

        if (!show) {
            animateHide(shutterButton)
        } else {
            animateShow(progress)
            setShutterState(ShutterState.TIMER)
            animateDeterminate(progress, animationDurationMillis, true)
        }
    }

    /**
     * Change shutter visual state.
     */
    open fun setIdle(
        shutterState: ShutterState,
        disabled: Boolean,
        animated: Boolean
    ) {
        ensureMainThread()
        shutterButton.setShutterState(shutterState)
        shutterButton.apply {
            animateShow(this)
            if (disabled) {
                disableClicks(animated)
            } else {
                enableClicks(animated)
            }
        }
        hideAllProgresses()
    }

    /**
     * Apply the current rotation.
     */
    open fun applyRotation() {
    }

    open fun reset() {
        ensureMainThread()
        hideAllProgresses()
        shutterButton.apply {
            animateShow(this)
            alphaAnimation(this, ALPHA_ENABLED).withEndAction { alpha = ALPHA_ENABLED }.start()
        }
        shutterButton.requestLayout()
    }

    /**
     * Change the shutter button state. The timer progress is hidden when leaving a timer state.
     */
    open fun setShutterState(state: ShutterState) {
        ensureMainThread()
        // The state check comes before the new state is applied, so the timer progress is hidden
        // only when the button was in a timer state.
        if (shutterButton.shutterState == ShutterState.TIMER ||
            shutterButton.shutterState == ShutterState.TIMER_SQUARE
        ) {
            progress.visibility = View.INVISIBLE
            progress.alpha = 0F
        }
        shutterButton.setShutterState(state)
    }

    /**
     * Prepare UI for deterministic shooting. The shutter button is disabled,
     * any running determinate animation is canceled and the progress starts from zero.
     */
    open fun prepareForDeterminateShot() {
        ensureMainThread()
        isDeterminateShotUIVisible = true
        shutterButton.apply {
            setShutterState(ShutterState.PHOTO_PROCESSING)
            isEnabled = false
            animateShow(this)
        }
        // Cancelling before resetting progress stops an old animator from overwriting the zero set
        // below.
        determinateProgressAnimator?.cancel()
        progress.apply {
            alpha = 0F
            progress = 0
            animateShow(this)
        }
    }

    /**
     * Show the determinate capture progress.
     */
    fun determinateCaptureStarted(frameCount: Int) {
        ensureMainThread()

        determinateCaptureProgress?.apply {
            animate()?.cancel()
            visibility = View.VISIBLE
            // The capture ring starts at a third of its size and grows to full size;
            // determinateCaptureFinished shrinks it back to a third.
            scaleX = 1F / 3F
            scaleY = 1F / 3F
            alpha = 1F
            min = 0
            // Progress is set before max; if the old max were smaller, the progress value would be
            // clamped to it.
            progress = frameCount
            max = frameCount

            animate()?.apply {
                duration = ANIM_DURATION
                scaleX(1F)
                scaleY(1F)
                start()
            }

            shutterButton.setShutterState(ShutterState.VIDEO_RECORDING)
        }
    }

    /**
     * Finish the determinate capture progress and restore the shutter state.
     */
    fun determinateCaptureFinished(resetState: ShutterState) {
        ensureMainThread()
        determinateCaptureProgress?.apply {
            // Setting progress to max shows the ring full before it shrinks and turns invisible.
            progress = max

            val animator = this.animate()

            animator?.apply {
                scaleY(1F / 3F)
                scaleX(1F / 3F)
                duration = ANIM_DURATION
                withEndAction { visibility = View.INVISIBLE }.start()
            }
        }

        shutterButton.setShutterState(resetState)
    }

    /**
     * Hide the shutter button while the modes menu is shown.
     */
    open fun hideForModesMenu() {
        ensureMainThread()
        animateHide(shutterButton)
    }

    /**
     * Restore UI state after hiding
     */
    open fun showAfterModesMenu() {
        ensureMainThread()
        animateShow(shutterButton)
    }

    /**
     * The view standing for the current mode on the capture bar; the cinemagraph component draws
     * its capture state on it.
     */
    val shutterCurrentMode: ShutterButton
        get() = shutterButton

    /**
     * A photo capture is under way: the shutter shows the capturing state.
     */
    fun animateCaptureInProgress() {
        ensureMainThread()
        setShutterState(ShutterState.PHOTO_CAPTURING)
    }

    /**
     * Sweep the progress over the estimated capture time (multi-frame capture) in milliseconds.
     */
    fun startCaptureProgress(estimate: Long) {
        ensureMainThread()
        prepareForDeterminateShot()
        animateDeterminateProcessing(estimate)
    }

    /**
     * Sweep the progress over the exposure time in milliseconds of a long exposure shot.
     */
    fun startLongExposureProgress(exposureMs: Long) {
        ensureMainThread()
        prepareForDeterminateShot()
        animateDeterminateProcessing(exposureMs)
    }

    /**
     * Count the timer (milliseconds) down on the shutter; without the cancel UI the shutter is
     * hidden instead.
     */
    fun startTimerOnShutter(timer: Int, showCancelUi: Boolean) {
        showTimer(timer.toLong(), showCancelUi)
    }

    /**
     * Place the shutter for the given rotation in degrees.
     */
    fun translateHorizontalShutter(degrees: Int) {
        ensureMainThread()
        rotation = degrees
        applyRotation()
    }

    /**
     * Show the shutter again, faded in when animated.
     */
    fun animateIn(animated: Boolean) {
        ensureMainThread()
        if (animated) {
            animateShow(shutterButton)
        } else {
            shutterButton.visibility = View.VISIBLE
            shutterButton.alpha = 1F
        }
    }

    /**
     * Fade the shutter out; the progress bars stay as they are.
     */
    fun animateOutShutter() {
        ensureMainThread()
        animateHide(shutterButton)
    }

    /**
     * Fade the shutter and every progress bar out.
     */
    fun fadeOut() {
        ensureMainThread()
        hideAllProgresses()
        animateHide(shutterButton)
    }

    fun enableLongClick(enabled: Boolean) {
        ensureMainThread()
        shutterButton.isLongClickable = enabled
    }

    /**
     * Let accessibility services read the description of the current shutter state again.
     */
    fun setCurrentModeContentDescription() {
        ensureMainThread()
        shutterButton.shutterState = shutterButton.shutterState
    }

    /**
     * Change UI state to indeterminate processing.
     */
    fun indeterminateProcessingStarted(shutterState: ShutterState) {
        ensureMainThread()
        shutterButton.apply {
            setShutterState(shutterState)
            // Video processing disables the button without fading it; other states also fade it to
            // the inactive alpha.
            if (shutterState == ShutterState.VIDEO_PROCESSING) {
                isEnabled = false
            } else {
                isEnabled = false
                alphaAnimation(shutterButton, ALPHA_DISABLED).start()
            }
        }
        indeterminateProgress?.apply {
            animateShow(this)
        }
    }

    companion object {
        val ALPHA_ENABLED =
            ResourcesCompat.getFloat(CameraApp.sInstance.resources, R.dimen.icon_active)
        val ALPHA_DISABLED =
            ResourcesCompat.getFloat(CameraApp.sInstance.resources, R.dimen.icon_inactive)

        val ANIM_DURATION =
            CameraApp.sInstance.resources.getInteger(R.integer.shutter_animation_duration)
                .toLong()

        /**
         * Throws IllegalStateException off the main thread; the lazy views use
         * LazyThreadSafetyMode.NONE and so rely on this.
         */
        fun ensureMainThread() {
            check(Looper.getMainLooper().isCurrentThread) {
                "Must call this method from UI thread"
            }
        }

        fun alphaAnimation(target: View, alpha: Float): ViewPropertyAnimator {
            return target.animate().apply {
                this.alpha(alpha)
                setDuration(ANIM_DURATION)
                // Clears any listener left by earlier animations on the same shared view animator.
                setListener(null)
            }
        }

        /**
         * Use alpha fade-out to animate hiding.
         */
        fun animateHide(target: View) {
            alphaAnimation(target, 0F).withEndAction {
                target.visibility = View.INVISIBLE
            }.start()
        }

        /**
         * Use alpha fade-in to animate showing
         */
        fun animateShow(target: View) {
            // Visibility is set first so the fade-in is drawn; a pending hide end action can still
            // set it invisible afterwards.
            target.visibility = View.VISIBLE
            alphaAnimation(target, 1F).start()
        }
    }
}

// ShutterButton.shutterState is a Kotlin property; this keeps the setter call form used above.
fun ShutterButton.setShutterState(state: ShutterState?) {
    shutterState = state
}
