/*
 * Drives one toggle button that opens and closes the control panel, and it is inflated only when
 * mEventHandler.isCliDisplay is true. The component listens for camera state-machine keys, and
 * stateChanged turns each entry or exit into a show, hide, enable or disable action posted to the
 * UI thread. Selecting the button flips it vertically, slides it up and can post
 * CONTROL_PANEL_TRIGGERED with the new selection. Notifier listeners registered on entering idle
 * states let other panels hide the button while they are open, and remove unregisters them when a
 * closing state arrives. shouldKeepDisabled carries a disable across later show calls until an
 * enable state is exited.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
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
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.ControlPanelHelper
import com.motorola.camera.ui.controls_2020.RotationCancelListener
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.widgets.gl.SceneModeRunnable
import com.motorola.camera3.R
import java.util.concurrent.Executors

class CaptureControlButtonComponent(
    view: View,
    eventListener: EventListener
) : AbstractComponent(view, eventListener) {

    /**
     * Stays null until inflateViewStub runs, which only happens on the CLI display, so every use
     * goes through a safe call and selectButtonAction returns early on null.
     */
    private var captureControl: ImageButton? = null
    /**
     * Set on entering DISABLE_STATES and cleared on exiting ENABLE_STATES; while it is true,
     * animateShow leaves clickability alone, so a show during a mode change does not re-enable
     * clicks.
     */
    private var shouldKeepDisabled: Boolean = false

    /**
     * animateShow returns early unless isOtherViewCollapseState holds, so each expand index the
     * listeners below set to true must be set back to false before the button can reappear.
     */
    private val toggleBarStateHelper = ToggleBarStateHelper()
    /**
     * Scene-mode work from the MCF callback runs here one task at a time, in submission order,
     * apart from the calling thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    companion object {

        // MODE_WAIT_LOADING_KEY is also in ENABLE_STATES, so the state that inflates the button is
        // the one whose exit first makes it clickable.
        private val INFLATION_STATES: List<StateKey> = mutableListOf(
            CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        // Entering any idle state attaches the MCF listener, registers the notifier listeners and
        // shows the button.
        private val SHOW_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        // Closing keys also sit in CLOSE_STATES, which stateChanged tests first, so for them
        // remove runs instead of the plain hide branch.
        private val HIDE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            add(ErrorState.ERROR_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
            add(VideoStates.VIDEO_TIMER_KEY) // will be re-visible when exiting
            add(FirstUseStates.FIRST_USE_CLI_KEY)
        }

        // Only entering these disables clicks; the later MODE_CHANGE_KEY branch reacts to exiting,
        // so the two tests do not collide.
        private val DISABLE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SETUP_KEY))
            addAll(listOf(VideoStates.VIDEO_PAUSING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSING_KEY))
        }

        // These act on exit, not entry, so clicks come back once loading, UI hiding or video
        // resuming has finished.
        private val ENABLE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
            addAll(listOf(CameraModeSwitch.MODE_HIDE_UI_KEY))
            addAll(listOf(VideoStates.VIDEO_RESUMING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RESUME_KEY))
        }

        private val CLOSE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }

        // The union of every key set above plus the single keys that stateChanged tests on their
        // own; getStatesToListenFor hands this set out.
        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(CLOSE_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
            addAll(ENABLE_STATES)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
        }
    }

    /**
     * The second callback deselects the button on the UI thread with isAILessMode false, so
     * reacting to CONTROL_PANEL_TRIGGERED never posts that notification again; the first callback
     * does nothing.
     */
    private val controlPanelAutoHideListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {},
            { runOnUiThread { selectButtonAction(captureControl, false, false) } },
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )

    /**
     * The first callback marks expand index 4 and hides the button, and the second clears it and
     * shows the button again; the final argument is read once, at construction.
     */
    private val showModeComponent =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                toggleBarStateHelper.setViewExpandState(4, true)
                runOnUiThread { hide() }
            },
            {
                toggleBarStateHelper.setViewExpandState(4, false)
                runOnUiThread { animateShow() }
            },
            Notifier.TYPE.SHOW_MODE_COMPONENT,
            mEventHandler.layoutManager.isCompactLayout && SettingsHelper.isPhotoFilterMode()
        )

    /**
     * Same pattern as showModeComponent, using expand index 2 for the face beauty slider
     * notification.
     */
    private val mShowFaceBeautyComponent =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                toggleBarStateHelper.setViewExpandState(2, true)
                runOnUiThread { hide() }
            },
            {
                toggleBarStateHelper.setViewExpandState(2, false)
                runOnUiThread { animateShow() }
            },
            Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED,
            mEventHandler.isCliDisplay && FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI
        )

    /**
     * Attached to the MCF sub-state machine on entering idle states and detached on closing
     * states; deduced scene modes are dropped when the current mode does not support MCF.
     */
    private val mcfStateAdapter = object : McfStateMachine.McfStateAdapter() {
        override fun onDeducedSceneMode(sceneMode: Mcf.SceneMode) {
            if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
                return
            }

            executor.submit(SceneModeRunnable(sceneMode))
        }
    }

    /**
     * After inflation mViewStub is nulled and rotate reapplies the saved orientation, so the first
     * layout matches the device angle; with CLI mirror support in mirror mode the button starts
     * hidden and blocked until an idle state re-evaluates mirror mode.
     */
    override fun inflateViewStub() {
        if (!mEventHandler.isCliDisplay) {
            return
        }
        mParentView = mViewStub.inflate()
        captureControl = mParentView.findViewById(R.id.capture_control_button)
        // A click toggles selection and passes true, so the control panel is told of the new state
        // through CONTROL_PANEL_TRIGGERED.
        captureControl?.setOnClickListener { selectButtonAction(it, true, !it.isSelected) }
        mViewStub = null
        rotate(mOrientation)

        if (SettingsHelper.isCliMirrorSupported() && SettingsHelper.isMirrorMode()) {
            hide()
            toggleBarStateHelper.setAllowVisibleState(false)
        }
    }

    /**
     * Deselects with notification first so the panel closes along with the button, then
     * unregisters the three listeners that idle-state entry registered, before the base removal.
     */
    override fun remove() {
        selectButtonAction(captureControl, true, false)

        ComponentVisibilityControl.registerControlPanelListener(
            false, controlPanelAutoHideListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )
        ComponentVisibilityControl.registerControlPanelListener(
            false, showModeComponent, Notifier.TYPE.SHOW_MODE_COMPONENT
        )
        ComponentVisibilityControl.registerControlPanelListener(
            false, mShowFaceBeautyComponent, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED
        )
        super.remove()
    }

    /**
     * The orientation is stored even before inflation so inflateViewStub can apply it later;
     * constraints change only in the compact layout.
     */
    override fun rotate(orientation: Int) {
        mOrientation = orientation
        if (!isViewStubInflated) {
            return
        }

        if (mEventHandler.layoutManager.isCompactLayout) {
            val set = ConstraintSet()
            // The set is cloned from the parent's current constraints, so only the button's own
            // constraints change when applyTo writes it back.
            set.clone(mParentView.parent as ConstraintLayout)
            captureControl?.let {
                when (orientation) {
                    // At 0, 90 and 270 the button is pinned to the end edge with no bottom margin
                    // and an upright icon; at 180 it moves to the start edge with the CLI bottom
                    // margin and a turned icon.
                    0, 90 -> {
                        set.clear(it.id, ConstraintSet.START)
                        set.connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, it.resources
                            .getDimensionPixelSize(R.dimen.toggle_bar_margin))
                        set.setMargin(it.id, 0)
                        rotateCaptureControlIcon(0)
                    }
                    180 -> {
                        set.clear(it.id, ConstraintSet.END)
                        set.connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, it.resources
                            .getDimensionPixelSize(R.dimen.toggle_bar_margin))
                        set.setMargin(it.id, it.resources
                            .getDimensionPixelSize(R.dimen.control_panel_toggle_cli_margin_bottom))
                        rotateCaptureControlIcon(180)
                    }
                    270 -> {
                        set.clear(it.id, ConstraintSet.START)
                        set.connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, it.resources
                            .getDimensionPixelSize(R.dimen.toggle_bar_margin))
                        set.setMargin(it.id, 0)
                        rotateCaptureControlIcon(0)
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
            set.applyTo(mParentView.parent as ConstraintLayout)
        }
    }

    // Rotates the icon to the given angle along the shortest direction
    private fun rotateCaptureControlIcon(orientation: Int) {
        captureControl?.let {
            val rotationAnimDuration: Long
            // When the resource lookup yields null, the duration falls back to 0 and the rotation
            // jumps without animating.
            val orienturation = mParentView?.resources?.getInteger(
                R.integer.rotation_animation_duration
            )
            rotationAnimDuration = (orienturation ?: 0).toLong()
            val startOrientation = it.rotation
            // This is the turn needed to reach 360 minus the requested angle; for example, with
            // rotation 0 and a request of 180, the turn is 180, which is not above 180, so the
            // icon ends at 180.
            val endOrientation = 360 - orientation - startOrientation
            var startEndDiff = if (endOrientation < 0) endOrientation + 360 else endOrientation
            // Turns above 180 are replaced by the opposite direction: with rotation 0 and a
            // request of 0, the turn of 360 becomes 0, so the icon stays where it is.
            startEndDiff = if (startEndDiff > 180) startEndDiff - 360 else startEndDiff
            val end = startOrientation + startEndDiff
            it.animate().setDuration(rotationAnimDuration).rotation(end).setListener(
                RotationCancelListener(it, end, 0)
            ).start()
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    /**
     * Returns while another view is expanded; otherwise it restores the flip, talkback text and
     * offset from the current selection, so a hidden selected button comes back in its open
     * position.
     */
    override fun animateShow() {
        if (!toggleBarStateHelper.isOtherViewCollapseState) {
            return
        }
        captureControl?.let {
            // The button is shown only when the control panel has at least one setting to offer;
            // an empty list makes it GONE.
            val flag = !ControlPanelHelper.getControlPanelSettings(
                mEventHandler.isCliDisplay
            ).isEmpty()
            // 1. Update visibility
            it.visibility = if (flag) View.VISIBLE else View.GONE
            // 2. Update clickable
            if (!shouldKeepDisabled) {
                it.isClickable = true
            }
            it.scaleY = if (it.isSelected) -1.0f else 1.0f
            // 3a. Update accessibility logic
            val resStr = if (it.isSelected) {
                R.string.talkback_control_panel_close
            } else {
                R.string.talkback_control_panel_open
            }
            captureControl?.contentDescription = mParentView.resources.getString(resStr)
            // 3b. Update translation
            val floatVal = if (it.isSelected) {
                // A selected button still at offset 0 has not been moved up yet, so its offset is
                // recomputed; one that has already moved keeps its translationY.
                if (it.translationY == 0f) {
                    -1.0f
                } else {
                    0.0f
                }
            } else {
                0.0f
            }
            if (it.isSelected) {
                it.translationY = if (floatVal == 0f) {
                    it.translationY
                } else {
                    -(it.y - it.resources.getDimension(R.dimen.capture_control_margin_end))
                }
            } else {
                if (mEventHandler.layoutManager.isCompactLayout) {
                    it.translationY = it.resources.getDimension(R.dimen.capture_control_translate_y)
                } else {
                    it.translationY = 0f
                }
            }
        }
        // Clickability is set again after the base call, so the button ends up clickable unless a
        // disable state still holds.
        super.animateShow()
        if (!shouldKeepDisabled) {
            captureControl?.isClickable = true
        }
    }

    override fun animateHide() {
        super.animateHide()
        // Hiding closes the button without posting a notification, and clearAnimation stops any
        // pending flip or slide.
        selectButtonAction(captureControl, false, false)
        captureControl?.clearAnimation()
    }

    /**
     * clickableStatus becomes the selected state; when selected, the button flips to scaleY -1 and
     * slides so its y sits at capture_control_margin_end, for example y 400 and margin 24 give
     * translationY -376.
     */
    internal fun selectButtonAction(view: View?, isAILessMode: Boolean, clickableStatus: Boolean) {
        if (view == null) {
            return
        }
        view.isSelected = clickableStatus

        val scaleY = if (view.isSelected) {
            -1.0f
        } else {
            1.0f
        }

        val translationY = if (view.isSelected) -(view.y -
            view.resources.getDimension(R.dimen.capture_control_margin_end))
        else if (mEventHandler.layoutManager.isCompactLayout) {
            view.resources.getDimension(R.dimen.capture_control_translate_y)
        } else {
            0.0f
        }

        // Scale and offset are animated together from the current values, so repeated toggles
        // reverse smoothly.
        view.animate()?.scaleY(scaleY)?.translationY(translationY)?.start()

        // Only user clicks, removal and video capture preparation pass true here, so the hide and
        // notifier paths do not echo the notification back.
        if (isAILessMode) {
            val eventBundle = Bundle()
            eventBundle.putBoolean("IS_SELECTED", view.isSelected)
            Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, eventBundle)
        }

        // Update accessibility description
        val resStr = if (view.isSelected) {
            R.string.talkback_control_panel_close
        } else {
            R.string.talkback_control_panel_open
        }
        captureControl?.contentDescription = mParentView.resources.getString(resStr)
    }

    /**
     * The else-if chain lets only the first matching branch act, so CLOSE_STATES must stay ahead
     * of HIDE_STATES and SHOW_STATES ahead of the rest.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        if (event.isEntering(CLOSE_STATES)) {
            (event.mFsmContext as FsmContext).getSubStateMachine(
                FsmContext.SubStateMachineType.MCF
            ).removeStateListener(mcfStateAdapter)
            runOnUiThread { remove() }
        } else if (event.isEntering(SHOW_STATES)) {
            (event.mFsmContext as FsmContext).getSubStateMachine(
                FsmContext.SubStateMachineType.MCF
            ).addStateListener(mcfStateAdapter)
            ComponentVisibilityControl.registerControlPanelListener(
                true, controlPanelAutoHideListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true, showModeComponent, Notifier.TYPE.SHOW_MODE_COMPONENT
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true, mShowFaceBeautyComponent, Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED
            )
            // Mirror mode blocks the button from becoming visible, and any other mode allows it
            // again on each idle entry.
            if (SettingsHelper.isMirrorMode()) {
                toggleBarStateHelper.setAllowVisibleState(false)
            } else {
                toggleBarStateHelper.setAllowVisibleState(true)
            }
            runOnUiThread { animateShow() }
        } else if (event.isEntering(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)) {
            // Preparing a video capture closes the panel and posts the deselection so other panels
            // follow.
            runOnUiThread { selectButtonAction(captureControl, true, false) }
        } else if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // Auto-captures leave the button untouched; other captures hide it only when
            // SingleShotStates says all UI should hide.
            if ((event.mFsmContext as
                            FsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).containsKey(
                    "CAPTURE_AUTO_CAPTURE_TYPE"
                )
            ) {
                return
            }
            if (!SingleShotStates.shouldHideAllUi(event.mFsmContext as FsmContext)) {
                return
            }
            runOnUiThread { animateHide() }
        } else if (event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // Visibility stays blocked for the whole spot color drag and is allowed again before
            // animateShow runs on exit.
            runOnUiThread { animateHide() }
            toggleBarStateHelper.setAllowVisibleState(false)
        } else if (event.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            toggleBarStateHelper.setAllowVisibleState(true)
            runOnUiThread { animateShow() }
        } else if (event.isEntering(HIDE_STATES)) {
            runOnUiThread {
                    captureControl?.isClickable = false
                    toggleBarStateHelper.setAllowVisibleState(false)
                    hide()
            }
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val galleryBundle = (event.mFsmContext as FsmContext).getBundle(
                FsmContext.BundleType.GALLERY
            )

            // A missing gallery bundle or an absent flag leaves the button as it is.
            if (galleryBundle != null && galleryBundle.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                    false
                )
            ) {
                runOnUiThread { hide() }
            }
        } else if (event.isEntering(DISABLE_STATES)) {
            runOnUiThread {
                captureControl?.isClickable = false
                shouldKeepDisabled = true
            }
        } else if (event.isExiting(ENABLE_STATES)) {
            runOnUiThread {
                captureControl?.isClickable = true
                shouldKeepDisabled = false
            }
        } else if (event.isExiting(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // On camera initialisation the button hides only when the quick view display mode is
            // 47; on a mode switch with mirror support, the MODE bundle value 47 hides it and any
            // other value shows it.
            if (CameraModeSwitch.isUseCase(
                    event.mFsmContext as FsmContext,
                    UseCase.CAMERA_INIT
                )
            ) {

                val fsmMode = SettingsHelper.getQuickViewDisplayMode(mEventHandler.isCliDisplay)
                val flag = fsmMode == 47
                if (!flag) {
                    return
                }

                runOnUiThread { animateHide() }
                toggleBarStateHelper.setAllowVisibleState(false)
            } else if (CameraModeSwitch.isUseCase(
                    event.mFsmContext as FsmContext, UseCase.MODE_SWITCH
                )
            ) {
                if (!SettingsHelper.isCliMirrorSupported()) {
                    return
                }
                val mode = (event.mFsmContext as FsmContext).getBundle(
                    FsmContext.BundleType.MODE
                ).getInt(
                    "MODE"
                )
                if (mode == 47) {
                    runOnUiThread { animateHide() }
                } else {
                    runOnUiThread { animateShow() }
                }
            }
        } else if (event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            // After the capture timer the button reappears only in auto NV mode; otherwise it
            // stays hidden from the HIDE_STATES entry.
            if (!SettingsHelper.isAutoNVMode()) {
                return
            }
            runOnUiThread { show() }
        } else if (event.isExiting(VideoStates.VIDEO_TIMER_KEY)) {
            // Clickability is restored before showing because entering VIDEO_TIMER_KEY through
            // HIDE_STATES turned it off.
            runOnUiThread {
                captureControl?.isClickable = true
                show()
            }
        }
    }
}

/** The capture control's margin the layouts above set is its bottom margin. */
private fun ConstraintSet.setMargin(viewId: Int, value: Int) =
    setMargin(viewId, ConstraintSet.BOTTOM, value)
