/*
 * Shows two dual-capture buttons on the capture bar, one toggling the camera group and one
 * toggling the preview layout, and keeps their visibility and clickability in step with the camera
 * state machine. The buttons are inflated lazily from a view stub on entering INFLATION_STATES.
 * Each click reads the current setting, computes the other value, posts it through Notifier and
 * redraws the button at once. stateChanged maps state transitions to show, hide, disable or enable
 * on the UI thread. The group button's clicks are gated by dualCaptureStateHelper, which is
 * blocked on a click and re-allowed on entering SHOW_STATES.
 */
package com.motorola.camera.ui.controls_2020.dualcapture.oldui

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageButton

import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureStateHelper
import com.motorola.camera3.R

/** Capture bar controls for dual capture: lens group select and layout switch. */
class CaptureBarDualCaptureControlOldComponent(
        root: View?,
        eventListener: EventListener,
        private val dualCaptureStateHelper: DualCaptureStateHelper
) : RotationAwareComponent(root, eventListener) {

    /** Image button for tapping to change group of lenses(RR vs. RF) */
    private var lensGroupSelect: ImageButton? = null
    /**
     * Image button that flips the dual capture layout between type 1 (split screen) and type 2
     * (picture-in-picture drawable); null until the stub is inflated.
     */
    private var layoutSwitch: ImageButton? = null
    /** is group select showed */
    private var selectAllowed: Boolean
    /** is layout switch showed */
    private var switchAllowed: Boolean

    /**
     * Placeholder values only; show() overwrites both flags every time it runs.
     */
    init {
        selectAllowed = true
        switchAllowed = true
    }

    /**
     * Before inflation both buttons are null, so either branch returns an empty list; without RR
     * support only the layout switch is rotated, because the group button is never shown then.
     */
    override fun getRotatedViews(): List<View> {
        return if (SettingsHelper.isDualCaptureRRSupported()) {
            mutableListOf<View>().also {
                lensGroupSelect?.let { view -> it.add(view) }
                layoutSwitch?.let { layoutSwitch -> it.add(layoutSwitch) }
            }
        } else {
            layoutSwitch?.let { listOf(it) } ?: emptyList<View>()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun inflateViewStub() {
        // Inflation runs once; afterwards the stub reference is dropped and the buttons are looked
        // up in the inflated parent.
        if (!isViewStubInflated) {
            val view = mViewStub.inflate()
            mParentView = view
            mViewStub = null
            lensGroupSelect = view.findViewById(R.id.capture_bar_lens_select)
            // The touch is forwarded to the shared event handler and false is returned so the
            // touch is not consumed and the click listener still fires.
            lensGroupSelect?.setOnTouchListener { touched, event ->
                mEventHandler.onTouchEvent(touched, event)
                false
            }
            lensGroupSelect?.setOnClickListener {
                // setAllowClickState(false) decides whether this click may proceed; when it does,
                // both buttons stay unclickable until show() runs again, which happens on entering
                // SHOW_STATES together with setAllowClickState(true).
                if (dualCaptureStateHelper.setAllowClickState(false)) {
                    it.isClickable = false
                    layoutSwitch?.isClickable = false
                    layoutSwitch?.isPressed = false
                    val cameraGroupType = SettingsManager.getDualCaptureCameraGroupType()
                    // An even group type maps to 1 and an odd one to 2, so 2 becomes 1, 1 becomes
                    // 2, and 0 becomes 1.
                    val newGroup = if (cameraGroupType % 2 == 0) 1 else 2
                    Notifier.sNotifier.postNotify(
                            Notifier.TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT,
                            newGroup
                    )
                    // The icon is redrawn from the newly posted value rather than from the
                    // setting, which may not yet hold it.
                    updateCameraGroupDrawable(newGroup)
                } else {
                    // A refused click only clears the pressed look; nothing is posted.
                    it.isPressed = false
                }
            }

            layoutSwitch = mParentView.findViewById(R.id.capture_bar_layout_switch)
            layoutSwitch?.setOnTouchListener { touched, event ->
                mEventHandler.onTouchEvent(touched, event)
                false
            }
            layoutSwitch?.setOnClickListener {
                val layoutType = SettingsManager.getDualCaptureLayoutType()
                // Only type 2 maps to 1; any other value, including 1 or 0, maps to 2. This button
                // has no click gate, unlike the group button.
                val newLayoutType = if (layoutType == 2) 1 else 2
                Notifier.sNotifier.postNotify(
                        Notifier.TYPE.DUAL_CAPTURE_LAYOUT_SWITCH,
                        newLayoutType
                )
                updateLayoutSwitchDrawable(newLayoutType)
            }

            // Each setting's persist behavior performs a read before the getter is used, so the
            // initial icons reflect that read.
            var setting = SettingsManager.get(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE)
            setting.mPersistBehavior.performRead(setting)
            updateCameraGroupDrawable(SettingsManager.getDualCaptureCameraGroupType())
            setting = SettingsManager.get(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE)
            setting.mPersistBehavior.performRead(setting)
            updateLayoutSwitchDrawable(SettingsManager.getDualCaptureLayoutType())
            // show() then decides which of the freshly inflated buttons are visible.
            show()
        }
    }

    override fun show() {
        // The group button needs both RR support and dual capture mode; the layout switch, set
        // further down, needs only dual capture mode.
        selectAllowed = SettingsHelper.isDualCaptureRRSupported() && SettingsHelper.isDualCaptureMode()
        if (selectAllowed) {
            lensGroupSelect?.isClickable = true
            lensGroupSelect?.visibility = View.VISIBLE
        } else {
            lensGroupSelect?.visibility = View.GONE
        }
        switchAllowed = SettingsHelper.isDualCaptureMode()
        if (switchAllowed) {
            layoutSwitch?.isClickable = true
            layoutSwitch?.visibility = View.VISIBLE
        } else {
            layoutSwitch?.visibility = View.GONE
        }
        // When neither button is allowed, the parent show is skipped, leaving both buttons gone.
        if (selectAllowed || switchAllowed) {
            super.show()
        }
    }

    /**
     * Only the first matching branch runs. For example, VIDEO_WAIT_FOR_MEMORY_KEY is in both
     * HIDE_STATES and DISABLE_STATES, so entering it hides the bar and the disable branch is never
     * reached for it.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        if (event.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
            runOnUiThread { show() }
        } else if (event.isEntering(SHOW_STATES)) {
            runOnUiThread { show() }
            // The click gate is reopened directly on the calling thread, not posted to the UI
            // thread with show().
            dualCaptureStateHelper.setAllowClickState(true)
        } else if (event.isEntering(HIDE_STATES)) {
            runOnUiThread { hide() }
        } else if (event.isEntering(DISABLE_STATES)) {
            runOnUiThread { disable() }
        } else if (event.isEntering(ENABLE_STATES)) {
            runOnUiThread { enable() }
        } else if (event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            runOnUiThread { hide() }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) &&
                CameraModeSwitch.isUseCaseAny(
                        (event.mFsmContext as FsmContext),
                        UseCase.MODE_SWITCH,
                        UseCase.MONO_SWITCH,
                        UseCase.CAMERA_AND_MODE_SWITCH
                )
        ) {
            runOnUiThread { hide() }
        } else if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) &&
                SingleShotStates.shouldHideAllUi((event.mFsmContext as FsmContext))) {
            // Entering the memory wait hides the bar only when SingleShotStates says all UI should
            // be hidden.
            runOnUiThread { hide() }
        }
    }

    /** Blocks clicks on both buttons; they stay visible (see DISABLE_STATES). */
    private fun disable() {
        // Visibility is untouched; enable() restores clickability through show().
        lensGroupSelect?.isClickable = false
        layoutSwitch?.isClickable = false
    }

    /** Shows the bar again, which makes the allowed buttons clickable. */
    private fun enable() {
        show()
    }

    /**
     * Update the camera group select drawable based on current camera group type.
     */
    fun updateCameraGroupDrawable(cameraGroupType: Int) {
        // Does nothing before inflation; isDualCaptureCameraGroupRR picks the rear-rear icon,
        // otherwise the rear-front one.
        lensGroupSelect?.apply {
            val isRR = SettingsManager.isDualCaptureCameraGroupRR(cameraGroupType)
            setImageResource(
                    if (isRR) {
                        R.drawable.dual_capture_lens_rr
                    } else {
                        R.drawable.dual_capture_lens_rf
                    }
            )
            val currentTalkback = if (isRR) {
                resources.getString(R.string.talkback_dual_capture_lens_rear)
            } else {
                resources.getString(R.string.talkback_dual_capture_lens_selfie)
            }
            val nextTalkback = if (isRR) {
                resources.getString(R.string.talkback_dual_capture_lens_selfie)
            } else {
                resources.getString(R.string.talkback_dual_capture_lens_rear)
            }
            // The spoken description names the current group first and the group the next tap
            // switches to second.
            contentDescription = resources.getString(
                    R.string.talkback_dual_capture_lens,
                    currentTalkback,
                    nextTalkback
            )
        }
    }

    /**
     * Update the layout switch drawable based on current layout type.
     */
    fun updateLayoutSwitchDrawable(layoutType: Int) {
        layoutSwitch?.apply {
            // Layout type 1 is split screen
            val isSplitScreen = layoutType == 1
            setImageResource(
                    if (isSplitScreen) {
                        R.drawable.dual_capture_layout_ss_old
                    } else {
                        R.drawable.dual_capture_layout_pip_old
                    }
            )
            // This describes the layout the next tap switches to, so it is the opposite of the
            // icon shown.
            val nextTalkback = if (isSplitScreen) {
                resources.getString(R.string.talkback_layout_switch_to_pip)
            } else {
                resources.getString(R.string.talkback_layout_switch_to_ss)
            }
            contentDescription = resources.getString(
                    R.string.talkback_layout_switch,
                    nextTalkback
            )
        }
    }

    /**
     * The listened set is the union of every state group below plus the two keys that stateChanged
     * checks on their own.
     */
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    /**
     * Fixed state groups that stateChanged tests in order; one key may appear in several groups,
     * and the earlier branch wins.
     */
    companion object {
        /** States on which this component's ViewStub must be inflated. */
        private val INFLATION_STATES = mutableListOf(
                CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        /** Entering any of these states will cause group-select control NOT to be invisble. */
        private val SHOW_STATES = StateKeyCollectionBuilder().apply {
            // Entering idle shows the bar and reopens the group click gate.
            add(StateHelper.STATE_KEYS_IDLE)
        }.build()

        /** Entering any of these states will cause group-select control to be invisble. */
        private val HIDE_STATES = StateKeyCollectionBuilder().apply {
            add(StateHelper.STATE_KEYS_APP_CLOSING)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(ErrorState.ERROR_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            // The timer key is also checked on exit in stateChanged, so the bar stays hidden both
            // entering and leaving it.
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
        }.build()

        /** Entering any of these states will cause group-select control to be disabled. */
        private val DISABLE_STATES = StateKeyCollectionBuilder().apply {
            // MODE_CHANGE_KEY is matched here before the use-case check for mode switches in
            // stateChanged.
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
        }.build()

        /** Entering any of these states will cause group-select control to be enabled. */
        private val ENABLE_STATES = StateKeyCollectionBuilder().apply {
            add(CameraModeSwitch.MODE_SETUP_KEY)
        }.build()

        /** The list of states this component will listen for. */
        private val LISTENED_STATES = StateKeyCollectionBuilder().apply {
            add(INFLATION_STATES)
            add(SHOW_STATES)
            add(HIDE_STATES)
            add(DISABLE_STATES)
            add(ENABLE_STATES)
            // Listened to separately because stateChanged hides on it only when shouldHideAllUi is
            // true.
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            // Leaving the characteristics step re-runs show(), since RR support feeds into which
            // buttons appear.
            add(CameraInit.INIT_GET_CHARACTERISTICS_KEY)
        }.build()
    }
}
