/*
 * Shows a single button on the CLI display that is labelled with either the main-lens or the
 * wide-lens zoom ratio, and drives its visibility from camera state-machine events. stateChanged
 * is the hub. When the machine leaves the inflation state, it registers three notifier listeners
 * and subscribes to the zoom sub-state machine. Later events hide, disable, show or relabel the
 * button according to the state groups in the companion object. The flags shouldKeepHidden,
 * isSliderBarSelected, isBeautySliderSelected and isCodecVideoRecording are written by notifier
 * callbacks, the click handler and state events, and show and animateShow consult them before the
 * button becomes visible.
 */
package com.motorola.camera.ui.controls_2020.multicamera

import android.util.ArraySet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R

/**
 * The layout manager is set once the activity has measured its window; until then layout rules
 * that depend on it are skipped.
 */
private val EventListener.isLayoutManagerSet: Boolean
    get() = layoutManager != null

class ZoomToggleCliComponent(viewStub: View, eventListener: EventListener) :
    RotationAwareComponent(viewStub, eventListener), ZoomStateMachine.ZoomListener {
    private val TAG = ZoomToggleCliComponent::class.simpleName
    /**
     * Set while the slider bar replaces this button. The show branch of stateChanged then updates
     * only the label and does not reveal the button.
     */
    private var isSliderBarSelected: Boolean = false
    private var isBeautySliderSelected: Boolean = false
    /**
     * Master veto checked by show, animateShow and the show branch of stateChanged. When true,
     * show() hides the button instead of showing it.
     */
    private var shouldKeepHidden: Boolean = false
    internal var buttonControl: Button? = null
    /**
     * True between a recording start (leaving VIDEO_WAIT_FOR_MEMORY_KEY in blending or
     * knife-switch setups) and a stop state. Together with isCodecVideoRecording, it gates
     * zoomToggleTaps.
     */
    internal var isVideoRecording = false
    /**
     * Set on entering CODEC_VIDEO_RECORDING_KEY unless portrait video is active. It is read when
     * the slider bar or spot-colour dragging ends, to decide whether the button stays hidden.
     */
    private var isCodecVideoRecording = false
    // Counts zoom toggle jumps during video recording
    private var zoomToggleTaps: Int = 0

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * The listener is built only when the display is CLI and manual face beauty is supported
     * there. Its first callback hides the button while the beauty slider is up. Its second clears
     * the flag before animateShow, because animateShow refuses while the flag is set.
     */
    private val mShowFaceBeautyComponent =
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            isBeautySliderSelected = true
            runOnUiThread {
                hide()
            }
        }, {
            isBeautySliderSelected = false
            runOnUiThread { animateShow() }
        }, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED,
            (eventListener.isCliDisplay() && FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI))

    /**
     * The first callback sets both isSliderBarSelected and shouldKeepHidden so later show events
     * cannot bring the button back. The second restores visibility unless codec recording still
     * requires it hidden.
     */
    private val showModeComponent =
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            isSliderBarSelected = true
            this.shouldKeepHidden = true
            runOnUiThread {
                hide()
            }
        }, {
            isSliderBarSelected = false
            // Keep the button hidden while codec video is recording
            this.shouldKeepHidden = isCodecVideoRecording
            buttonControl?.isClickable = true
            runOnUiThread { animateShow() }
        }, Notifier.TYPE.SHOW_MODE_COMPONENT, eventListener.isCliDisplay())

    /**
     * While the control panel is triggered, the button is forced hidden. Afterwards it stays
     * hidden only if the slider bar is still selected.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            this.shouldKeepHidden = true
            runOnUiThread { animateHide() }
        },
        {
            this.shouldKeepHidden = isSliderBarSelected
            runOnUiThread { animateShow() }
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    override fun onZoomStateChange(zoom: Float, cameraType: CameraType) {
        if (!isViewStubInflated()) {
            return
        }

        // Ignores the zoom argument and reads the stored zoom for cameraType instead, converting
        // it to 100 / zoom. For example, a stored zoom of 0.6 gives 166, which is the wide label,
        // and a zoom of 1.0 gives 100, which is the main label.
        val zoomValue = (100 * (1.0f / SettingsManager.getZoomValue(cameraType))).toInt()
        runOnUiThread(
            { updateZoomAnimationProgress(zoomValue) }
        )
    }

    override fun onZoomCompleted() {
        //Deliberately Empty
    }

    /**
     * Follows a zoom on the button label. [progress] is 100 / zoom: 100 at the main lens (1x) and
     * 200 at the wide lens (0.5x); the label names the lens the zoom is nearer to.
     */
    private fun updateZoomAnimationProgress(progress: Int) {
        buttonControl?.text = if (progress >= 150) WIDE_CLI_TEXT else MAIN_CLI_TEXT
    }

    /**
     * The superclass rotate runs first, even before inflation. The constraint changes after it
     * need the inflated button and the parent ConstraintLayout.
     */
    override fun rotate(degrees: Int) {
        rotate(degrees, false)

        if (!isViewStubInflated()) {
            return
        }

        // Clone, edit and apply keeps every other child's constraints in the parent layout. Only
        // the button's horizontal anchor changes.
        if (mEventHandler.isLayoutManagerSet) {
            val constraintSet = ConstraintSet()
            val layout = (mParentView.parent as ConstraintLayout)
            constraintSet.clone(layout)
            buttonControl?.let { button ->
                when(degrees) {
                    // At 0, 90 and 270 degrees the button is pinned to the parent's end with
                    // toggle_bar_margin. At 180 it is pinned to the start. Any other value leaves
                    // the cloned constraints unchanged.
                    0, 90 -> {
                        constraintSet.clear(button.id, ConstraintSet.START)
                        constraintSet.connect(button.id, ConstraintSet.END, 0, ConstraintSet.END,
                            button.resources.getDimensionPixelSize(R.dimen.toggle_bar_margin))
                    }
                    180 -> {
                        constraintSet.clear(button.id, ConstraintSet.END)
                        constraintSet.connect(button.id, ConstraintSet.START, 0, ConstraintSet.START,
                            button.resources.getDimensionPixelSize(R.dimen.toggle_bar_margin))
                    }
                    270 -> {
                        constraintSet.clear(button.id, ConstraintSet.START)
                        constraintSet.connect(button.id, ConstraintSet.END, 0, ConstraintSet.END,
                            button.resources.getDimensionPixelSize(R.dimen.toggle_bar_margin))
                    }
                }
            }
            constraintSet.applyTo((mParentView.parent as ConstraintLayout))
        }
    }

    override fun inflateViewStub() {
        if (isViewStubInflated()) {
            return
        }

        // Clearing mViewStub after inflating makes a second inflation impossible, since a ViewStub
        // can inflate only once.
        mParentView = mViewStub.inflate()
        mViewStub = null

        buttonControl =
            when (mParentView) {
                null -> null
                else -> mParentView.findViewById(R.id.zoom_toggle_bar_button)
            }

        buttonControl?.let { button ->
            button.isSelected = false
            button.text = MAIN_CLI_TEXT
            // The click only re-evaluates visibility. With the slider bar selected it hides the
            // button and keeps it hidden. Otherwise it clears the veto and animates the button in.
            button.setOnClickListener {
                shouldKeepHidden = isSliderBarSelected
                if (isSliderBarSelected) {
                    hide()
                } else {
                    animateShow()
                }
            }
        }
        // Applies the orientation already known, so a button inflated while the device is rotated
        // is positioned correctly at once.
        rotate(mOrientation)
    }

    override fun show() {
        // Unlike animateShow, this actively hides the button when the current mode is unsupported
        // or a veto is set.
        if (!isZoomToggleSupported() || shouldKeepHidden) {
            hide()
            return
        }
        super.show()
    }

    override fun animateShow() {
        if (isZoomToggleSupported() && !shouldKeepHidden && !isBeautySliderSelected) {
            super.animateShow()
        }
    }

    /**
     * Unregistering the notifier listeners stops their callbacks from re-showing the button.
     * INVISIBLE keeps its layout space, and disabling clicks blocks taps during any fade.
     */
    private fun hideComponent() {
        runOnUiThread {
            cancelAnimation()
            registerOrUnregisterListeners(false)
            buttonControl?.visibility = View.INVISIBLE
            buttonControl?.isClickable = false
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        // The branches form one else-if chain, so only the first matching condition acts. For
        // example, CODEC_VIDEO_STOP_KEY is also in SHOW_STATES, but its own branch comes first, so
        // entering it resets the recording flags without showing the button.
        super.stateChanged(event)
        if (event.isExiting(INFLATION_STATES)) {
            isVideoRecording = false
            registerOrUnregisterListeners(true)

            ((event.context as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.ZOOM) as ZoomStateMachine)
                .addStateListener(this)
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runOnUiThread {
                remove()
            }

            ((event.context as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.ZOOM) as ZoomStateMachine)
                .removeStateListener(this)
        } else if (event.isEntering(DISABLE_STATES)) {
            runOnUiThread {
                buttonControl?.isClickable = false
            }
        } else if (event.isEntering(HIDE_STATES)) {
            // Entering codec video prepare keeps the button when portrait video is active or knife
            // switching is allowed while recording. Every other hide state hides the button.
            if (event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY) &&
                (SettingsHelper.isPortraitVideoMode() ||
                        SettingsHelper.isKnifeSwitchAllowedWhileRecording(true))) {
                return
            }

            hideComponent()
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle = (event.context as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            // The button is hidden only when the gallery opens with the custom-animation flag in
            // its bundle. A missing bundle leaves the button as it is.
            if (bundle != null && bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                hideComponent()
            }
        } else if (event.isExiting(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            // In zoom blending, or where knife switching is allowed while recording, recording
            // keeps the button usable. Otherwise the button is hidden for the recording.
            if (SettingsManager.getCurrentCameraType() == CameraType.CLI_ZOOM_BLENDING ||
                SettingsHelper.isKnifeSwitchAllowedWhileRecording(true)) {
                isVideoRecording = true
                shouldKeepHidden = false
                return
            }

            hideComponent()
        } else if (event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // The early return for portrait video happens before isCodecVideoRecording is set, so
            // in portrait video the jumps are not counted unless isVideoRecording is set.
            if (SettingsHelper.isPortraitVideoMode()) {
                return
            }
            isCodecVideoRecording = true

            // Hide only if knife switch is not allowed while recording
            if (SettingsHelper.isKnifeSwitchAllowedWhileRecording(true)) {
                return
            }

            shouldKeepHidden = true
            runOnUiThread {
                animateHide()
            }
        } else if (event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            isVideoRecording = false
            isCodecVideoRecording = false
            shouldKeepHidden = false
            (event.context as FsmContext).getBundle(FsmContext.BundleType.VIDEO)?.
                putInt("ANALYTICS_VIDEO_ZOOM_CHANGES", zoomToggleTaps)
            zoomToggleTaps = 0
        } else if (event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // Listeners are unregistered during the drag so notifier callbacks cannot reveal the
            // button over the drag.
            registerOrUnregisterListeners(false)
            runOnUiThread {
                animateHide()
            }
            shouldKeepHidden = true
        } else if (event.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            registerOrUnregisterListeners(true)
            // Leaving the drag only updates the veto and does not show the button. It stays hidden
            // when codec recording is running and knife switching is not allowed.
            shouldKeepHidden = !SettingsHelper.isKnifeSwitchAllowedWhileRecording(true) &&
                    isCodecVideoRecording
        } else if (event.isEntering(Zoom.ZOOM_SMOOTH_JUMP_KEY)) {
            if (isVideoRecording || isCodecVideoRecording) {
                zoomToggleTaps++
            }
        } else if ((event.isEntering(SHOW_STATES) && isZoomToggleSupported()) ||
            (SettingsManager.getCurrentCameraType() == CameraType.CLI_ZOOM_BLENDING && (
                    event.isExiting(Zoom.ZOOM_JUMP_KEY) || event.isExiting(Zoom.ZOOM_SMOOTH_JUMP_KEY) ||
                    event.isExiting(VideoStates.VIDEO_TIMER_KEY)))) {
            // VIDEO_STOP_CAPTURE_KEY reaches this branch through SHOW_STATES, so the analytics
            // hand-off for this path happens here rather than in the codec stop branch.
            if (event.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY)) {
                isVideoRecording = false
                (event.context as FsmContext).getBundle(FsmContext.BundleType.VIDEO)?.
                    putInt("ANALYTICS_VIDEO_ZOOM_CHANGES", zoomToggleTaps)
                zoomToggleTaps = 0
            }

            runOnUiThread {
                registerOrUnregisterListeners(true)
                buttonControl?.run {
                    // In photo filter, timelapse, or spot colour with selective colour on, the
                    // button is shifted by button_size plus toggle_bar_zoom_margin, but only when
                    // no layout manager is set. Otherwise the shift is cleared to 0.
                    val uiMode = SettingsHelper.isPhotoFilterMode() || SettingsHelper.isTimelapseMode()
                            || (SettingsHelper.isSpotColorMode() && SettingsManager.get(SettingsManager.SELECTIVE_COLOR).value as Boolean)
                    translationX = if (uiMode && !mEventHandler.isLayoutManagerSet) {
                        this.resources.getDimension(R.dimen.button_size) +
                                this.resources.getDimension(R.dimen.toggle_bar_zoom_margin)
                    } else {
                        0f
                    }
                }

                // If any hiding flag is set, only the label is refreshed, so the correct text is
                // already in place when the button is later shown.
                if (isSliderBarSelected || shouldKeepHidden || isBeautySliderSelected) {
                    buttonControl?.text = getZoomToggleText()
                } else {
                    show()
                    buttonControl?.run {
                        visibility = View.VISIBLE
                        isClickable = true
                        text = getZoomToggleText()
                    }
                }
            }
        } else if (event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            // SS_CAPTURE_TIMER_KEY is a hide state on entry. On exit the button returns only in
            // auto night-vision mode.
            if (SettingsHelper.isAutoNVMode()) {
                runOnUiThread { show() }
            }
        } else if (event.isEntering(UPDATE_TEXT_STATES) &&
            isZoomToggleSupported() &&
            CameraModeSwitch.isUseCase(event.context as FsmContext, UseCase.SAME_FACING_SWITCH) &&
            SettingsHelper.isVideoRecording(event.context as FsmContext)
        ) {
            runOnUiThread {
                buttonControl?.text = getZoomToggleText()
            }
        }
    }

    private fun isZoomToggleSupported(): Boolean {
        // The toggle is supported when the current mode is among the mode values allowed for
        // CLI_WIDE.
        return SettingsManager.get(SettingsManager.MODE).
            getAllowedSupportedValues(CameraType.CLI_WIDE).contains(SettingsHelper.getCurrentMode())
    }
    private fun getZoomToggleText(): String {
        // In zoom blending the label follows whether the zoom is at its default. Otherwise only
        // CLI_MAIN gives the main label, and every other camera type gives the wide label.
        val isMainCamera = if (SettingsManager.getCurrentCameraType() == CameraType.CLI_ZOOM_BLENDING) {
            SettingsHelper.isDefaultZoom()
        } else {
            SettingsManager.getCurrentCameraType() == CameraType.CLI_MAIN
        }
        return if (isMainCamera) MAIN_CLI_TEXT else WIDE_CLI_TEXT
    }

    /**
     * The same three listener and notifier pairs are registered or unregistered together, so every
     * caller toggles all of them at once.
     */
    private fun registerOrUnregisterListeners(register: Boolean) {
        ComponentVisibilityControl.registerControlPanelListener(register, panelTriggeredListener,
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, showModeComponent,
            Notifier.TYPE.SHOW_MODE_COMPONENT)
        ComponentVisibilityControl.registerControlPanelListener(register, mShowFaceBeautyComponent,
            Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED)
    }

    override fun getRotatedViews(): List<View> {
        return buttonControl?.let {
            listOf(it)
        } ?: emptyList()
    }

    override fun remove() {
        // Clears the two hiding flags before removal, so a later show starts without a stale veto.
        shouldKeepHidden = false
        isSliderBarSelected = false
        registerOrUnregisterListeners(false)
        super.remove()
    }

    companion object {
        private val MAIN_CLI_TEXT = BaseZoomComponent.RATIO_INT_PATTERN.format(1)
        private val WIDE_CLI_TEXT = BaseZoomComponent.RATIO_DEC_PATTERN.format(
            ZoomHelper.getZoomDecimalString(5)
        )

        /**
         * Leaving this state is the signal in stateChanged to register listeners and subscribe to
         * zoom changes.
         */
        private val INFLATION_STATES =
            arrayListOf(
                CameraModeSwitch.MODE_WAIT_LOADING_KEY
            )

        private val SHOW_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(listOf(VideoStates.VIDEO_STOP_CAPTURE_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_STOP_KEY))
        }

        private val DISABLE_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_DOC_KEY))
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
        }

        private val HIDE_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            add(ErrorState.ERROR_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
            add(VideoStates.VIDEO_TIMER_KEY)
        }

        /**
         * These states are acted on only when they also pass the same-facing-switch and recording
         * checks in stateChanged.
         */
        private val UPDATE_TEXT_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_RESUMING_KEY))
            addAll(listOf(VideoStates.VIDEO_PAUSED_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RESUME_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSED_KEY))
        }

        /**
         * stateChanged receives only transitions involving these keys. A new state group must be
         * added here as well as to its branch. The ArraySet drops keys added twice, such as the
         * stop keys that are also in SHOW_STATES.
         */
        private val LISTENED_STATES =
            ArraySet<StateKey>().apply {
                addAll(StateHelper.STATE_KEYS_APP_CLOSING)
                addAll(INFLATION_STATES)
                addAll(DISABLE_STATES)
                addAll(HIDE_STATES)
                addAll(SHOW_STATES)
                addAll(UPDATE_TEXT_STATES)
                add(GalleryStates.GALLERY_OPEN_KEY)
                add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
                add(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                addAll(listOf(VideoStates.CODEC_VIDEO_STOP_KEY))
                add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
                addAll(listOf(VideoStates.VIDEO_STOP_CAPTURE_KEY))
                add(Zoom.ZOOM_JUMP_KEY)
                add(Zoom.ZOOM_SMOOTH_JUMP_KEY)
            }
    }
}
