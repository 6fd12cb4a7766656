/*
 * Controls the capture bar's camera switch button by finding it, adjusting its layout on some
 * displays, wiring touch and click handling, and showing it only when the current mode, display
 * and settings allow. Camera state machine events arrive in stateChanged, which picks a show,
 * remove or clickability action and runs it through runOnUiThread. The companion's state sets
 * decide which events lead to which action, and their union is the set the component listens for.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.util.ArraySet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.CtaPrivacyClickListener
import com.motorola.camera.EventListener
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.jms.BgJobManager
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera3.R
import com.motorola.camera.utility.isTimerCapture

class CaptureBarCameraSwitchComponent(
    parent: View?,
    eventListener: EventListener)
        : RotationAwareComponent(parent, eventListener) {

    /**
     * Every later use is null-safe, so a missing view only turns the component's actions into
     * no-ops.
     */
    @JvmField
    var cameraSwitch: ImageButton? = null
    /**
     * Recomputed on every show(); when false, show() removes the button instead.
     */
    var switchAllowed = true

    override fun init() {
        cameraSwitch = mParentView.findViewById(R.id.capture_bar_camera_switch)

        // On a non-CLI display without the 2023 capture bar layout, the button's parent is
        // constrained to span from the parent's start to the left guideline, centred vertically.
        // The casts are unchecked, so the button must exist, its parent must be a FrameLayout, and
        // that parent must carry ConstraintLayout params.
        if (!mEventHandler.isCliDisplay
                && !AppFeatures.LazyLoader.supports(AppFeatures.Feature.CAPTURE_BAR_LAYOUT_2023)) {
            (cameraSwitch?.parent as FrameLayout).let {
                it.layoutParams = (it.layoutParams as LayoutParams).apply {
                    startToStart = LayoutParams.PARENT_ID
                    endToEnd = R.id.capture_bar_left_guideline
                    topToTop = LayoutParams.PARENT_ID
                    bottomToBottom = LayoutParams.PARENT_ID
                }
            }
        }

        // Moves the ripple hotspot under the finger; returning false lets the touch continue on to
        // click handling.
        cameraSwitch?.setOnTouchListener { view, motionEvent ->
            view.drawableHotspotChanged(motionEvent.x, motionEvent.y)
            false
        }

        cameraSwitch?.setOnClickListener(CtaPrivacyClickListener(this, 15))
        // Gives the button its first visibility from the current settings.
        show()
    }

    override fun remove() {
        // Cleared before hiding so the button does not reappear still drawn as pressed.
        cameraSwitch?.isPressed = false
        super.remove()
    }

    override fun show() {
        val isCliDisplay = mEventHandler.isCliDisplay

        // In video or CUD video mode with front camera CUD preview support, the switch is shown
        // even in a mode that otherwise hides it.
        val shouldShow = (SettingsHelper.isVideoMode() || SettingsHelper.isCUDVideoMode())
                && SettingsHelper.isCudPreviewSupported(SettingsManager.getFrontCameraType())

        // For example, a mode whose hideSwitch is true but where shouldShow holds still allows the
        // switch, unless the display is CLI or dual capture is active.
        switchAllowed = (!isCliDisplay && (!ModeSettingsHelper.hideSwitch(SettingsHelper.getCurrentMode())
                || shouldShow)) && !SettingsHelper.isDualCaptureMode()

        CameraApp.sInstance.apply {
            // In desktop mode a lid state of 0 also rules the switch out.
            if (mDesktopMode) {
                switchAllowed = switchAllowed && LidStateHelper.getLidState(this) != 0
            }
        }

        // Slow motion allows the switch only when the current camera type has at least one allowed
        // slow-motion size.
        if (SettingsHelper.isSlowMotionMode()) {
            val cameraType = SettingsManager.getCurrentCameraType()
            switchAllowed = switchAllowed && SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_SIZE).getAllowedSupportedValues(cameraType).size > 0
        }

        if (!switchAllowed) {
            remove()
            return
        }

        // Restores clicks that a disable state or a timer may have turned off.
        cameraSwitch?.isClickable = true

        // Update content description
        cameraSwitch?.apply {
            // The description names the camera the tap switches to: the selfie string while on the
            // back camera, otherwise the rear string.
            val camera = if (SettingsManager.isCurrentBackFacing()) {
                resources.getString(R.string.talkback_camera_switch_selfie)
            } else {
                resources.getString(R.string.talkback_camera_switch_rear)
            }

            contentDescription =
                    resources.getString(R.string.talkback_camera_switch, camera)
        }


        super.show()
    }

    override fun getStatesToListenFor(): MutableCollection<StateKey> = LISTENED_STATES

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // The first matching branch wins, so, for example, a shouldShowAllUi event shows the
        // button even when its state is in HIDE_STATES. Branches that return early either ignore
        // the event or post their own work.
        val action = when {
            event.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY) -> Runnable { show() }

            event.isEntering(SHOW_STATES) || SingleShotStates.shouldShowAllUi(event) -> Runnable { show() }

            event.isEntering(HIDE_STATES) -> Runnable { remove() }

            // The button is removed on gallery open only when the gallery bundle exists and
            // requests the custom animation. Otherwise nothing changes.
            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val fsmBundle = event.context
                        .getBundle(FsmContext.BundleType.GALLERY) ?: return
                if (!fsmBundle.getBoolean(
                        "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                        false)) {
                    return
                }
                Runnable { remove() }
            }

            // When the gallery closes, the button returns only if the gallery bundle marks the
            // open as cancelled.
            event.isExiting(GalleryStates.GALLERY_OPEN_KEY) -> {
                val fsmBundle = event.context
                        .getBundle(FsmContext.BundleType.GALLERY) ?: return
                if (!fsmBundle.getBoolean("OPEN_GALLERY_CANCEL")) {
                    return
                }
                Runnable { show() }
            }

            // The button stays visible but stops taking taps.
            event.isEntering(DISABLE_STATES) -> Runnable { cameraSwitch?.isClickable = false }

            // Posts show() directly instead of returning a Runnable, then returns so the final
            // runOnUiThread is skipped.
            event.isEntering(ENABLE_STATES) -> {
                runOnUiThread {
                    run {
                        show()
                    }
                }
                return
            }

            // Leaving the timer state makes the button clickable again.
            event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> Runnable { cameraSwitch?.isClickable =
                    true }

            // Only mode, mono and combined camera-and-mode switches refresh the button. Other use
            // cases fall through to later branches.
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                    && CameraModeSwitch.isUseCaseAny(event.context,
                    UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)
            -> Runnable { show() }

            // A wait for memory hides the button when all UI must hide, shows it only for timer
            // capture, and otherwise leaves it alone.
            event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) -> {
                if (SingleShotStates.shouldHideAllUi(event.context)) {
                    Runnable { remove() }
                } else if (isTimerCapture(event)) {
                    /**
                     * Only show for Timer Capture.
                     */
                    Runnable { show() }
                } else {
                    return
                }
            }

            else -> return
        }
        // Every action that reaches this line touches views, so it is run through runOnUiThread.
        runOnUiThread(action)
    }

    override fun getRotatedViews(): List<View> {
        // The list is empty while the button is missing, so no rotation is applied.
        if (cameraSwitch != null) {
            return listOf(cameraSwitch!!)
        }
        return emptyList()
    }

    companion object {
        /**
         * These are returned by viewStubInflationStates.
         */
        @JvmField
        val INFLATION_STATES = arrayListOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }
        /**
         * Covers closing, errors, capture in progress, timers, slider editing and video
         * preparation. Entering any of these states removes the button.
         */
        val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            add(ErrorState.ERROR_KEY)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_TIMER_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
        }
        val DISABLE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
        }
        val ENABLE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_SETUP_KEY))
        }
        /**
         * The union of every state any branch checks; ArraySet keeps a key listed in several sets
         * only once.
         */
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
            addAll(ENABLE_STATES)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
            addAll(listOf(CameraInit.INIT_GET_CHARACTERISTICS_KEY))
        }
    }

    override fun viewStubInflationStates() = INFLATION_STATES
}
