/*
 * Drives the in-recording video capture bar, which holds a pause button, a pause flyout and a
 * snapshot button, from camera state machine events. stateChanged checks each event in a fixed
 * order, picks at most one UI update and posts it to the UI thread. The click handlers send
 * Trigger events back through mEventHandler. The split-screen flag is cached on configuration
 * changes and sent with each snapshot trigger. A spot-color-drag flag set when the bar hides is
 * read when a paused state is next entered, so the bar can be restored.
 */
package com.motorola.camera.ui.controls_2020.capturebar.video

import android.os.Bundle
import android.os.SystemClock
import android.util.ArraySet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageButton

import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

import com.motorola.camera.ui.layoutmanager.isSplitMode

class VideoInCaptureComponent(parentView: View?, eventListener: EventListener) : RotationAwareComponent(parentView, eventListener) {

    /**
     * Read from the layout manager on every onConfigurationChanged and sent as IS_SPLIT_SCREEN
     * with snapshot triggers; it stays false until the first configuration change.
     */
    private var isSplitMode = false
    /**
     * Set whenever a HIDE_STATES key is entered, true only for SPOT_COLOR_DRAGGING_KEY. A later
     * non-drag hide clears it again. Entering a paused state shows the bar and resets the flag.
     */
    private var hideBySpotColorDrag = false
    /**
     * The three view fields stay null until inflateViewStub finds them, so every use goes through
     * a null-safe call.
     */
    private var pauseButton: ImageButton? = null
    private var pauseFlyout: View? = null
    private var captureButton: ImageButton? = null

    /**
     * The union built in the companion object, so every key handled in stateChanged reaches this
     * component.
     */
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Stub inflation is tied to the video mode key only.
     */
    override fun viewStubInflationStates(): List<StateKey>? = INFLATION_STATES

    /**
     * Does nothing before inflation, because captureButton is still null.
     */
    fun setCaptureButtonEnabled(enabled: Boolean) {
        captureButton?.let {
            it.isEnabled = enabled
        }
    }

    /**
     * Runs only while the stub isn't inflated. It makes the inflated layout the parent view and
     * drops the stub reference, then looks up the views and attaches their click handlers.
     */
    override fun inflateViewStub() {
        if (!isViewStubInflated()) {
            mParentView = mViewStub.inflate()
            mViewStub = null

            mParentView.apply {
                pauseFlyout = findViewById(R.id.video_pause_flyout)

                pauseButton =
                    findViewById<ImageButton?>(R.id.video_capture_bar_pause_button)?.apply {
                        // Sends the same VIDEO_PAUSE event whatever the current paused state, then
                        // blinks the button. It fades in over 0–200 ms and fades out over 200–400
                        // ms. stateChanged clears this animation when pause or snapshot states
                        // arrive.
                        setOnClickListener { view ->
                            val event = Trigger(Trigger.Event.VIDEO_PAUSE)
                            mEventHandler.dispatchEvent(event)
                            val fadeOut = AlphaAnimation(1f, 0f).apply {
                                interpolator = AccelerateInterpolator()
                            }
                            val fadeIn = AlphaAnimation(0f, 1f).apply {
                                interpolator = DecelerateInterpolator()
                            }
                            with(view) {
                                with(fadeIn) {
                                    duration = 200
                                }
                                with(fadeOut) {
                                    startOffset = 200
                                    duration = 200
                                }

                                // shareInterpolator is false, so each child keeps its own
                                // accelerate or decelerate curve.
                                val animationSet = AnimationSet(false).apply {
                                    addAnimation(fadeIn)
                                    addAnimation(fadeOut)
                                }

                                animation = animationSet
                            }
                        }
                    }

                captureButton =
                    findViewById<ImageButton?>(R.id.video_capture_bar_snapshot_button)?.apply {
                        // Dispatches exactly one event per tap. When snapshots are supported in
                        // the current configurations or codec video mode is on, it fakes a
                        // shutter-button press. Otherwise it shows a 4-second not-supported toast
                        // and sends NO_RESULTS.
                        setOnClickListener {
                            val event =
                                if (VideoHelper.isSnapshotSupportInConfigurations() || SettingsHelper.isCodecVideoMode()) {
                                    val bundle = Bundle()
                                    // ON_DOWN and ON_UP share one timestamp, so the press reads as
                                    // zero length.
                                    val checkInMs = SystemClock.uptimeMillis()
                                    bundle.putLong("ON_DOWN", checkInMs)
                                    bundle.putLong("ON_UP", checkInMs)
                                    bundle.putSerializable(
                                        "CAPTURE_TRIGGER",
                                        Trigger.TriggerType.SHUTTER_BTN
                                    )
                                    bundle.putBoolean(
                                        "IS_SPLIT_SCREEN",
                                        isSplitMode
                                    )
                                    Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, bundle, false)
                                } else {
                                    Notifier.sNotifier.notify(
                                        Notifier.TYPE.SHOW_TOAST,
                                        ToastUIComponent.ToastFeatureBuilder(R.string.toast_video_snapshot_not_support)
                                            .duration(4000)
                                            .build()
                                    )
                                    Trigger(Trigger.Event.NO_RESULTS, null, false)
                                }
                            mEventHandler.dispatchEvent(event)
                        }
                    }
            }
        }
    }

    /**
     * The mode argument is ignored; split mode is read fresh from the layout manager each time.
     */
    override fun onConfigurationChanged(mode: Boolean) {
        val layoutManager = mEventHandler.getLayoutManager()
        isSplitMode = layoutManager.isSplitMode()
    }

    /**
     * The base handler runs first. The anonymous function then tries its branches top to bottom,
     * and only the first match counts. For example, an event that both enters VIDEO_SNAPSHOT_KEY
     * and enters a hide state only gets the snapshot update. A non-null Runnable is posted once at
     * the end.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // Only post to the UI thread when a state needs a UI update
        (fun(): Runnable? {
            when {
                event.isEntering(VideoStates.VIDEO_SNAPSHOT_KEY) or
                        event.isExiting(VideoStates.VIDEO_SNAPSHOT_KEY) or
                        event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) or
                        event.isExiting(SingleShotStates.SINGLE_SHOT_KEY) ->
                    return if (!(!SettingsHelper.isCodecVideoMode() && (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) or
                                    event.isExiting(SingleShotStates.SINGLE_SHOT_KEY)))
                        && !SettingsHelper.isSlowMotionMode()
                    ) {
                        // Entering a snapshot or single shot gives false, and exiting gives true,
                        // so both buttons stay disabled while a still is being taken.
                        val enable =
                            event.isExiting(VideoStates.VIDEO_SNAPSHOT_KEY) or
                                    event.isExiting(SingleShotStates.SINGLE_SHOT_KEY)
                        Runnable {
                            pauseButton?.let {
                                it.clearAnimation()
                                it.isEnabled = enable
                            }
                            setCaptureButtonEnabled(enable)
                        }
                    } else null

                // These are the transitional pausing and resuming keys; both buttons are disabled
                // until a paused or capturing state arrives.
                event.isEntering(DISABLED_STATES)
                -> {
                    val isVideoPaused = event.isEntering(VideoStates.VIDEO_PAUSING_KEY) or
                            event.isEntering(VideoStates.CODEC_VIDEO_PAUSING_KEY)
                    // Every key in DISABLED_STATES that isn't a pausing key is a resuming key, so
                    // the negation is enough here.
                    val isVideoResuming = !isVideoPaused
                    // A pause animates unless it is a pause for a knife switch; a resume animates
                    // unless it is the resume after a same-facing camera switch. Otherwise only the
                    // enabled flag changes.
                    val needAnimation = (isVideoPaused &&
                            !SettingsHelper.isPausingForKnifeSwitch(event.mFsmContext as FsmContext)) or
                            (isVideoResuming &&
                                    !CameraModeSwitch.isUseCase(
                                        event.mFsmContext as FsmContext,
                                        UseCase.SAME_FACING_SWITCH
                                    ))

                    return object : Runnable {
                        override fun run() {
                            pauseButton?.let {
                                // When animated, the selected state shows the paused look. The
                                // TalkBack text names the next action: resume while pausing, pause
                                // while resuming.
                                if (needAnimation) {
                                    it.clearAnimation()
                                    it.isSelected = isVideoPaused
                                    it.contentDescription = mParentView.resources.getString(
                                        if (isVideoPaused)
                                            R.string.talkback_resume_video
                                        else
                                            R.string.talkback_pause_video
                                    )
                                }
                                it.isEnabled = false
                            }

                            setCaptureButtonEnabled(false)
                        }
                    }
                }

                // The paused states re-enable both buttons. If the last hide came from a spot
                // color drag, the bar is shown again.
                event.isEntering(ENABLED_STATES) -> {
                    return Runnable {
                        pauseButton?.let { it.isEnabled = true }
                        setCaptureButtonEnabled(true)
                        if (hideBySpotColorDrag) {
                            animateShow()
                            hideBySpotColorDrag = false
                        }
                    }
                }

                // There is no change in slow motion. The snapshot button has three cases:
                // supported for the current mode gives visible and opaque; supported only in
                // configurations gives gone; otherwise visible but dimmed to 0.38 alpha.
                // animateShow enables the dimmed button, so a tap there shows the not-supported
                // toast unless codec video mode is on.
                event.isEntering(SHOW_STATES) -> {
                    if (SettingsHelper.isSlowMotionMode()) return null
                    val isValidPathToReview =
                        event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                    // This branch posts its own work and returns null, so the outer let posts
                    // nothing more.
                    runOnUiThread {
                        if (SettingsHelper.isVideoSnapshotSupportedForCurrentMode()) {
                            captureButton?.visibility = View.VISIBLE
                            captureButton?.alpha = 1f
                        } else if (VideoHelper.isSnapshotSupportInConfigurations()) {
                            captureButton?.visibility = View.GONE
                        } else {
                            captureButton?.visibility = View.VISIBLE
                            captureButton?.alpha = 0.38f
                        }
                        // togglePauseFlyout reads the parent's visibility and alpha, so it runs
                        // before animateShow.
                        togglePauseFlyout(true)
                        animateShow()
                        // Only codec recording enables the pause button here; the non-codec path
                        // waits for VIDEO_CAPTURING_KEY.
                        if (isValidPathToReview) {
                            pauseButton?.let { it.isEnabled = true }
                            setCaptureButtonEnabled(true)
                        }
                    }
                    return null
                }

                event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) -> return Runnable {
                    pauseButton?.let { it.isEnabled = true }
                    setCaptureButtonEnabled(true)
                }

                // The stop-capture keys only slide the flyout out, and that animation's end
                // callback hides the bar. Every other hide key hides at once.
                event.isEntering(HIDE_STATES) -> {
                    hideBySpotColorDrag = event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)

                    val trans =
                        (event.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY))
                                || (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY))
                    return Runnable {
                        if (trans) {
                            togglePauseFlyout(false)
                        } else {
                            hide()
                        }
                    }
                }

                // The bar only hides when the gallery bundle asks for the custom opening
                // animation; a missing bundle or flag changes nothing.
                event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                    val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
                    if (bundle?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) == true) {
                        return Runnable {
                            hide()
                        }
                    }
                    return null
                }
            }

            // No branch matched, so nothing is posted.
            return null
        }())?.let { runOnUiThread(it) }
    }

    /**
     * Only the pause button follows rotation; before inflation the list is empty.
     */
    override fun getRotatedViews(): List<View> {
        pauseButton?.let { return listOf(it) }
        return emptyList()
    }

    /**
     * Any running flyout animation is reset first. The method returns when there is no parent, or
     * when showing while the bar is already visible at full alpha. Otherwise it slides the flyout
     * horizontally by 40% of its own width over 500 ms: from 0.4 to 0 to show, and from 0 to 0.4
     * to hide. A hide only runs if the flyout is currently visible.
     */
    fun togglePauseFlyout(show: Boolean) {
        if (SettingsHelper.isSlowMotionMode()) return

        pauseFlyout?.let {
            it.animation?.reset()
        }

        if (mParentView == null ||
            (show &&
                    ((mParentView.visibility == View.VISIBLE) &&
                            (mParentView.alpha == 1f)))
        ) {
            return
        }
        pauseFlyout?.let {
            if (show || (it.visibility == View.VISIBLE)) {
                it.clearAnimation()
                var animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, if (show) 0.4f else 0f,
                    Animation.RELATIVE_TO_SELF, if (show) 0f else 0.4f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f)
                animation.duration = 500
                animation.interpolator = AccelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}

                    // Visibility changes only when the slide ends. A hide then hides the whole
                    // bar, and both directions leave the pause button enabled and unselected.
                    override fun onAnimationEnd(animation: Animation) {
                        it.visibility = if (show) View.VISIBLE else View.GONE
                        if (!show) {
                            animateHide()
                        }

                        pauseButton?.let {button ->
                            button.isEnabled = true
                            button.isSelected = false
                        }
                    }
                })
                it.startAnimation(animation)
            }
        }
    }

    /**
     * Every show path, including the spot color restore, enables the snapshot button before the
     * base show runs.
     */
    override fun animateShow() {
        setCaptureButtonEnabled(true)
        super.animateShow()
    }

    companion object {
        private val INFLATION_STATES: MutableList<StateKey> = mutableListOf(
            VideoStates.VIDEO_KEY
        )

        /**
         * The keys that start a recording; each one triggers a show in stateChanged.
         */
        private val SHOW_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_PREPARE_CAPTURE_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RECORDING_KEY))
        }

        /**
         * Checked after the show, snapshot and pause branches, so an event matching one of those
         * earlier branches never reaches the hide.
         */
        private val HIDE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(VideoStates.VIDEO_IDLE_KEY))
            addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
            addAll(listOf(VideoStates.VIDEO_STOP_CAPTURE_KEY))
            addAll(listOf(VideoStates.VIDEO_REVIEW_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_STOP_KEY))
            addAll(listOf(SpotColorState.SPOT_COLOR_DRAGGING_KEY))
        }

        /**
         * Pausing and resuming in both the normal and codec recording paths.
         */
        private val DISABLED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_PAUSING_KEY))
            addAll(listOf(VideoStates.VIDEO_RESUMING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RESUME_KEY))
        }

        /**
         * The settled paused states, where the buttons become usable again.
         */
        private val ENABLED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_PAUSED_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSED_KEY))
        }

        /**
         * The gallery, snapshot, single-shot and capturing keys are added here only; each has its
         * own branch in stateChanged.
         */
        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLED_STATES)
            addAll(ENABLED_STATES)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(VideoStates.VIDEO_SNAPSHOT_KEY))
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
            addAll(listOf(VideoStates.VIDEO_CAPTURING_KEY))
        }
    }
}
