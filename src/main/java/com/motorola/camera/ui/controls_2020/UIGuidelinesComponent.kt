/*
 * Keeps the camera UI's ConstraintLayout guidelines in line with the positions held by the layout
 * manager. Those positions are in dp, and each one is multiplied by the display density before it
 * is applied in pixels. init must run first, since it finds the guidelines; a null guideline turns
 * every later update into a no-op through the safe calls. Camera state changes drive the work:
 * entering mode loading recomputes every guideline, leaving it registers the Notifier listeners,
 * and app closing unregisters them. Those listeners then recompute the layout after preview is
 * applied, or shift the above-toggle-bar guideline when filter or dual-capture controls show.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View
import androidx.constraintlayout.widget.Guideline
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ControlPanelStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import com.motorola.camera.utility.animatedSetGuidelineBegin
import com.motorola.camera.ui.layoutmanager.isSplitMode
import kotlin.math.roundToInt

/**
 * Positions the layout guidelines used by the camera UI controls
 */
class UIGuidelinesComponent(view: View, eventListener: EventListener) :
        AbstractComponent(view, eventListener) {

    /**
     * Returned by getStatesToListenFor; stateChanged reacts to entering or exiting some of these
     * keys, and the app-closing keys come in as a whole group.
     */
    companion object {
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(mutableSetOf(CameraModeSwitch.MODE_SETUP_KEY))

            addAll(mutableSetOf(CameraModeSwitch.MODE_SET_REPEATING_KEY))

            addAll(mutableSetOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))

            addAll(mutableSetOf(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY))

            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
    }

    /**
     * Guideline for the view finder top position
     */
    private var viewFinderTopGuideline: Guideline? = null

    /**
     * Guideline for the capture bar position
     */
    private var captureBarGuideline: Guideline? = null

    /**
     * Guideline for the toggle bar position
     */
    private var toggleBarGuideline: Guideline? = null

    /**
     * Guideline for the beauty toggle bar
     */
    private var beautyToggleGuideline: Guideline? = null

    /**
     * Guideline for the control bar position
     */
    private var controlBarGuideline: Guideline? = null

    /**
     * Guideline for the zoom bar position
     */
    private var zoomToggleBarGuideline: Guideline? = null

    /**
     * Guideline for the audio and lens switch toggle bar
     */
    private var audioLensSwitchToggleBarGuideline: Guideline? = null

    /**
     * Guideline for the control panel bottom position
     */
    var controlPanelBottomGuideline: Guideline? = null

    /**
     * Found in init like the others, but nothing in this class sets its position, unlike
     * controlPanelBottomGuideline.
     */
    var controlPanelTopGuideline: Guideline? = null

    /**
     * Guideline for the components that are above the toggle bar
     */
    private var aboveToggleBarComponentsGuideline: Guideline? = null

    /**
     * Guideline for the middle position of the preview
     */
    private var previewMiddleGuideline: Guideline? = null

    /**
     * Lazy, so the same instance is both added and removed in registerListener. Once preview has
     * been applied it reruns the full setup with animation, posted to the UI thread.
     */
    private val applyPreviewDoneListener: Notifier.Listener by lazy(LazyThreadSafetyMode.NONE) {
        Notifier.Listener { _, _ ->
            runOnUiThread {
                setupGuidelines(true)
            }
        }
    }

    /**
     * The first lambda raises the above-toggle-bar guideline by filterToggleBarOffset dp converted
     * to pixels, and the second clears the offset. ComponentVisibilityControl picks which lambda
     * runs for SHOW_FILTER_COMPONENT notifications.
     */
    private val showFilterModeComponent: Notifier.Listener by lazy(LazyThreadSafetyMode.NONE) {
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            setAboveToggleBarComponentsGuideLinePosition((mEventHandler.layoutManager as LayoutManager).filterToggleBarOffset * (mEventHandler.layoutManager as LayoutManager).mDisplayDensity)
        }, {
            setAboveToggleBarComponentsGuideLinePosition(0f)
        }, TYPE.SHOW_FILTER_COMPONENT)
    }

    /**
     * Applies the same offset as the filter listener, for the dual-capture layout; it is only
     * registered when SUPPORT_DUAL_CAPTURE is set.
     */
    private val showDualCaptureLayoutComponent: Notifier.Listener by lazy(LazyThreadSafetyMode.NONE) {
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            setAboveToggleBarComponentsGuideLinePosition((mEventHandler.layoutManager as LayoutManager).filterToggleBarOffset * (mEventHandler.layoutManager as LayoutManager).mDisplayDensity)
        }, {
            setAboveToggleBarComponentsGuideLinePosition(0f)
        }, TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT)
    }

    /**
     * Any id missing from the parent view leaves its field null, and that guideline is then
     * skipped silently; the first layout is applied at once without animation.
     */
    override fun init() {
        viewFinderTopGuideline = mParentView.findViewById(R.id.guideline_viewfinder_top)
        captureBarGuideline = mParentView.findViewById(R.id.guideline_capture_bar)
        toggleBarGuideline = mParentView.findViewById(R.id.guideline_toggle_bar)
        beautyToggleGuideline = mParentView.findViewById(R.id.guideline_beauty_toggle_bar)
        controlBarGuideline = mParentView.findViewById(R.id.guideline_control_bar)
        zoomToggleBarGuideline = mParentView.findViewById(R.id.guideline_zoom_toggle_bar)
        audioLensSwitchToggleBarGuideline = mParentView.findViewById(R.id.guideline_audio_lens_switch_toggle_bar)
        controlPanelBottomGuideline = mParentView.findViewById(R.id.guideline_control_panel_bottom)
        controlPanelTopGuideline = mParentView.findViewById(R.id.guideline_control_panel_top)
        aboveToggleBarComponentsGuideline = mParentView.findViewById(R.id.guideline_above_toggle_bar_components)
        previewMiddleGuideline = mParentView.findViewById(R.id.guideline_preview_middle)
        setupGuidelines(false)
    }

    /**
     * Recomputes every guideline and passes the caller's animate flag through.
     */
    override fun onConfigurationChanged(animate: Boolean) {
        setupGuidelines(animate)
    }

    /**
     * Each add has a matching remove with the same lazy instance and notification type. The
     * dual-capture pair is guarded by the same flag on both sides, so unregistering mirrors
     * registering.
     */
    private fun registerListener(register: Boolean) {
        if (register) {
            Notifier.addListener(TYPE.APPLY_PREVIEW_DONE, applyPreviewDoneListener)
            ComponentVisibilityControl.registerControlPanelListener(true, showFilterModeComponent, TYPE.SHOW_FILTER_COMPONENT)
            if (FeaturesUtil.SUPPORT_DUAL_CAPTURE) {
                ComponentVisibilityControl.registerControlPanelListener(true, showDualCaptureLayoutComponent, TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT)
            }
        }
        else {
            Notifier.removeListener(TYPE.APPLY_PREVIEW_DONE, applyPreviewDoneListener)
            ComponentVisibilityControl.registerControlPanelListener(false, showFilterModeComponent, TYPE.SHOW_FILTER_COMPONENT)
            if (FeaturesUtil.SUPPORT_DUAL_CAPTURE) {
                ComponentVisibilityControl.registerControlPanelListener(false, showDualCaptureLayoutComponent, TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT)
            }
        }
    }

    /**
     * Only the capture bar is repositioned on resume, without animation; the other guidelines keep
     * their last values.
     */
    override fun resume() {
        setCaptureBarGuidelinePosition(false)
    }

    /**
     * yOffset is already in pixels, because callers multiply by density. For example, toggle bar
     * 500 dp, density 2.75, yOffset 0 gives (500-116)*2.75 = 1056 px; a 40 dp filter offset takes
     * off 110, giving 946. toInt truncates.
     */
    fun setAboveToggleBarComponentsGuideLinePosition(yOffset : Float){
        runOnUiThread {
            // Offsets are in dp, scaled by the display density
            val layoutManager = mEventHandler.layoutManager as LayoutManager
            val yPosition = (layoutManager.toggleBarGuideLine - 68f - 24f - 24f) *
                    layoutManager.mDisplayDensity - yOffset
            aboveToggleBarComponentsGuideline?.setGuidelineBegin(yPosition.toInt())
        }
    }

    /**
     * captureBarY is computed before the post and then changed inside it. On a CLI display it
     * becomes a distance from the bottom edge, less zoom_toggle_margin_bottom and never animated.
     * For example, 600 dp at density 2 with a 48 px margin gives end 1152.
     */
    private fun setCaptureBarGuidelinePosition(animate: Boolean) {
        val eventHandler = mEventHandler
        var captureBarY = (eventHandler.layoutManager.captureBarGuideLine *
                (eventHandler.layoutManager as LayoutManager).mDisplayDensity).toInt()
        runOnUiThread {
            if (eventHandler.isCliDisplay) {
                captureBarY -= mParentView.resources.getDimension(R.dimen.zoom_toggle_margin_bottom).toInt()
                captureBarGuideline?.setGuidelineEnd(captureBarY)
            } else {
                captureBarGuideline?.let {
                    animatedSetGuidelineBegin(captureBarY, it, animate)
                }
            }
        }
    }

    /**
     * Setup guidelines in guideline constraint layout
     */
    private fun setupGuidelines(animate: Boolean) {
        // On a CLI display in a video-family mode the top margin is videoRecordingTopMargin as it
        // is, with no density scaling; otherwise it is the indicator bar height in dp times
        // density.
        val eventHandler = mEventHandler
        val viewFinderTopMargin = if (eventHandler.isCliDisplay && SettingsHelper.isCurrentVideoFamilyMode()) {
            eventHandler.layoutManager.videoRecordingTopMargin
        } else {
            eventHandler.layoutManager.indicatorBarMarginHeight *
                    (eventHandler.layoutManager as LayoutManager).mDisplayDensity
        }
        runOnUiThread {
            viewFinderTopGuideline?.setGuidelineBegin(viewFinderTopMargin.toInt())
        }

        val controlBarYPosition = eventHandler.layoutManager.controlBarGuideline *
                (eventHandler.layoutManager as LayoutManager).mDisplayDensity
        // The animated path waits 1.5 times the split animation step, using integer math: 200 ms
        // gives 300, and 201 gives 301. With no resources the delay is 0. postDelayed on the
        // guideline runs the update on its UI thread.
        if (animate) {
            controlBarGuideline?.run {
                val delay = resources?.getInteger(R.integer.control_bar_split_anim_step_duration)?:0
                postDelayed({
                    controlBarGuideline?.setGuidelineBegin(controlBarYPosition.toInt())
                }, (delay * 3 / 2).toLong())
            }
        } else {
            runOnUiThread {
                controlBarGuideline?.setGuidelineBegin(controlBarYPosition.toInt())
            }
        }

        // Shares the helper with resume, so the CLI bottom-anchored rule applies here as well.
        setCaptureBarGuidelinePosition(animate)

        runOnUiThread {
            val toggleBarNewOffset = eventHandler.layoutManager.toggleBarGuideLine *
                    (eventHandler.layoutManager as LayoutManager).mDisplayDensity
            toggleBarGuideline?.let {
                animatedSetGuidelineBegin(toggleBarNewOffset.toInt(), it, animate)
            }
        }
        // Recomputed locally because the helper's captureBarY is private to that call; the beauty
        // branch below subtracts its own offset.
        var captureBarY = (eventHandler.layoutManager.captureBarGuideLine *
                (eventHandler.layoutManager as LayoutManager).mDisplayDensity).toInt()

        runOnUiThread {
            // On a CLI display with manual face beauty the guideline is anchored from the bottom
            // at the capture bar less cli_face_beauty_offset. Otherwise it is anchored from the
            // top 68 dp below the toggle bar, plus 15 dp on 22:9. For example, toggle 500 dp,
            // 22:9, density 2 gives 583*2 = 1166 px.
            if (eventHandler.isCliDisplay && FeaturesUtil.SUPPORT_FACE_BEAUTY_MANUAL_CLI) {
                captureBarY -= mParentView.resources.getDimension(R.dimen.cli_face_beauty_offset).toInt()
                beautyToggleGuideline?.setGuidelineEnd(captureBarY)
            } else {
                // Beauty toggle sits below the toggle bar, further down on 22:9 layouts
                val layoutManager = eventHandler.layoutManager as LayoutManager
                val offset = layoutManager.toggleBarGuideLine + 68f
                val yPosition = (if (layoutManager.isLayout22_9) offset + 15f else offset) *
                        layoutManager.mDisplayDensity
                beautyToggleGuideline?.let {
                    animatedSetGuidelineBegin(yPosition.toInt(), it, animate)
                }
            }
        }

        // The zoom toggle guideline uses the same offset as the toggle bar guideline.
        runOnUiThread {
            val zoomBarNewOffset = eventHandler.layoutManager.toggleBarGuideLine *
                    (eventHandler.layoutManager as LayoutManager).mDisplayDensity
            zoomToggleBarGuideline?.let {
                animatedSetGuidelineBegin(zoomBarNewOffset.toInt(), it, animate)
            }
        }

        // Places the audio and lens switch bar 48 dp above the toggle bar; for example, 500 dp at
        // density 2 gives 904 px.
        runOnUiThread {
            val newOffset = (eventHandler.layoutManager.toggleBarGuideLine - 48) *
                    (eventHandler.layoutManager as LayoutManager).mDisplayDensity
            audioLensSwitchToggleBarGuideline?.let {
                animatedSetGuidelineBegin(newOffset.toInt(), it, animate)
            }
        }


        // On a CLI display the control panel bottom guideline keeps whatever position it had.
        if (!eventHandler.isCliDisplay) {
            runOnUiThread {
                controlPanelBottomGuideline?.setGuidelineBegin(
                        (eventHandler.layoutManager.controlPanelBottomGuideLine *
                                (eventHandler.layoutManager as LayoutManager).mDisplayDensity)
                                        .toInt())
            }
        }

        // Resets the offset to zero, so any filter or dual-capture shift is dropped until the next
        // visibility notification applies it again.
        setAboveToggleBarComponentsGuideLinePosition(0f)

        // The middle guideline is skipped entirely on a CLI display.
        if (!eventHandler.isCliDisplay) {
            previewMiddleGuideline?.let {
                val layoutManager = eventHandler.layoutManager
                // Split mode takes half the parent's pixel height less yOffsetIfNotWideScreen.
                // Otherwise it uses the midpoint between the indicator bar bottom and the capture
                // bar. For example, 50 dp and 600 dp at density 2 give (100+1200)/2 = 650 px.
                val middleY = if (layoutManager.isSplitMode()) {
                    (mParentView.height / 2 -
                            (layoutManager as LayoutManager).yOffsetIfNotWideScreen).roundToInt()
                } else {
                    (((layoutManager.indicatorBarMarginHeight *
                            (layoutManager as LayoutManager).mDisplayDensity) +
                            (layoutManager.captureBarGuideLine *
                                    (layoutManager as LayoutManager).mDisplayDensity)) / 2)
                            .roundToInt()
                }
                runOnUiThread {
                    animatedSetGuidelineBegin(middleY, it, animate)
                }
            }
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey>? {
        return LISTENED_STATES
    }

    /**
     * Only the first matching branch runs for an event. Leaving a control panel update snaps the
     * zoom guideline back to the toggle bar offset without animation. Entering mode loading lays
     * everything out again, leaving it registers listeners, and app closing removes them.
     */
    override fun stateChanged(event: ChangeEvent) {
        if (event.isExiting(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY)) {
            runOnUiThread {
                val newOffset = mEventHandler.layoutManager.toggleBarGuideLine *
                        (mEventHandler.layoutManager as LayoutManager).mDisplayDensity
                zoomToggleBarGuideline?.let {
                    animatedSetGuidelineBegin(newOffset.toInt(), it, false)
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            setupGuidelines(false)
        } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            registerListener(true)
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            registerListener(false)
        }
    }
}
