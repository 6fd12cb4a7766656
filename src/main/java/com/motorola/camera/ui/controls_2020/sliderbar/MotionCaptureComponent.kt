/*
 * Shows a motion capture toggle button on the camera screen and keeps it in step with the camera
 * state machine. The view stub is inflated when the mode starts loading, and stateChanged then
 * shows, hides, enables or disables the button as states are entered and left. A click flips the
 * MOTION_CAPTURE_ENABLE setting, recolours the button and broadcasts the change. While a mode is
 * loaded, the component is registered with the MCF and environment sub-machines and with the panel
 * notifiers, and mode changes or app closing remove those registrations. mToggleBarStateHelper
 * records which other controls are open, so the button comes back only once they close.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.ArraySet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EnvInfoListenerDispatch
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine
import com.motorola.camera.mcf.McfCallbackBandingDetect
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

// Toggle button that turns motion capture on and off
class MotionCaptureComponent(parentView: View?, eventListener: EventListener) : RotationAwareComponent(parentView, eventListener) {

    /**
     * Returns the single mode-loading key; LISTENED_STATES folds in the same list, so that
     * transition also reaches stateChanged.
     */
    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun inflateViewStub() {
        // A second call returns here, so the margin adjustment below is applied only once.
        if (isViewStubInflated()) {
            return
        }
        mParentView = mViewStub.inflate()
        mViewStub = null
        motionCaptureToggle = mParentView.findViewById(R.id.motion_capture_toggle)
        // Runs before the null check because rotate reaches the toggle only through safe calls.
        rotate(mOrientation)
        if (motionCaptureToggle != null) {
            // On the 22:9 layout the toggle is raised by 15 dp, turned into pixels by the density;
            // at density 3.0 this adds 45 px to the bottom margin.
            if ((mEventHandler.getLayoutManager() as LayoutManager).isLayout22_9()) {
                val scale: Float = mParentView.context.resources.displayMetrics.density
                val layoutParams: ViewGroup.MarginLayoutParams = motionCaptureToggle!!.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin += (15 * scale).toInt()
            }
            motionCaptureToggle!!.isClickable = true
            motionCaptureToggle!!.setOnClickListener{ view -> onClick(view) }
        }
        // The first styling comes from the stored setting, but only on devices that support motion
        // capture; otherwise the button keeps its layout look.
        if (SettingsHelper.isSupportMotionCapture()) {
            showToggle(SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).getValue() as Boolean)
        }
    }

    override fun getRotatedViews(): List<View> {
        val rotatedViews: MutableList<View> = ArrayList()
        if (motionCaptureToggle != null) {
            rotatedViews.add(motionCaptureToggle!!)
        }
        return rotatedViews
    }

    /**
     * The base rotate call runs first; after inflation, each of the four right angles resets the
     * toggle's Y scale and the parent's Y offset and rotation, then asks for layout. Any other
     * angle leaves the views as they are.
     */
    override fun rotate(rotation: Int) {
        rotate(rotation, false)

        if (!isViewStubInflated()) {
            return
        }

        when (rotation) {
            // 0 and 180 degress are not exactly the smae rotation, but set to zero here.
            0, 90, 180, 270 -> {
                motionCaptureToggle?.scaleY = 1f
                mParentView?.apply {
                    // clean Y offset
                    translationY = 0f
                    this.rotation = 0f
                    requestLayout()
                }
            }
        }
    }

    /**
     * Only the first matching branch runs, so order matters. For example, entering MULTI_SHOT_KEY
     * is handled by the HIDE_STATES branch, and a later SS_WAIT_FOR_MEMORY check is reached only
     * if no earlier branch matched.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        when {

            // Stores the context before the banding listener can fire, because onBandingDetect
            // reads it. registerFsmListeners clears mShowActionShotOn, so the flag and its
            // timestamp are set after that call.
            changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> runOnUiThread{
                if (SettingsHelper.isSupportMotionCapture()) {
                    mFsmContext = changeEvent.mFsmContext as FsmContext
                    show()
                    // register specific listener for sliderbar
                    showToggle(SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).getValue() as Boolean)
                    registerListeners(changeEvent.mFsmContext as FsmContext, true)
                    if(SettingsHelper.isEnableMotionCapture()) {
                        registerFsmListeners(changeEvent.mFsmContext as FsmContext, true)
                        Notifier.TYPE.SHOW_TOAST.notifyType(ToastUIComponent.ToastFeatureBuilder(R.string.toast_motion_capture_on).apply {
                                mAlignment = ToastUIComponent.Align.TOP
                                mAutoHide = true
                                duration(3000)
                            }.build())
                        mActionShotOnTime = SystemClock.elapsedRealtime()
                        mShowActionShotOn = true
                    }
                } else {
                    motionCaptureToggle?.let {
                        it.visibility = View.INVISIBLE
                    }
                }
            }

            // Unlike the other branches, this one runs on the calling thread; both listener sets
            // are removed and the helper flags reset.
            changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                mToggleBarStateHelper.resetFlags()
                registerListeners(changeEvent.mFsmContext as FsmContext, false)
                registerFsmListeners(changeEvent.mFsmContext as FsmContext, false)
            }

            // Clicks are allowed only in idle states. A show deferred by the capture timer
            // (mToggleIdleShow) happens on the next idle entry.
            changeEvent.isEntering(SHOW_STATES) -> runOnUiThread{
                disableClick = false
                if (mToggleIdleShow ) {
                    show()
                    mToggleIdleShow  = false
                }
            }

            changeEvent.isExiting(SHOW_STATES) -> runOnUiThread{
                disableClick = true
            }

            // On this key the toggle is shown and both notice flags are cleared, if motion capture
            // is supported.
            changeEvent.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY) -> runOnUiThread{
                if (SettingsHelper.isSupportMotionCapture()) {
                    show()
                    mShowActionShotOn = false
                    mShowLowLight = false
                }
            }

            // Listeners removed here are added again on the next MODE_WAIT_LOADING_KEY entry.
            changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                runOnUiThread{
                    // if mode switch, unregister listener
                    registerListeners(changeEvent.mFsmContext as FsmContext, false)
                    registerFsmListeners(changeEvent.mFsmContext as FsmContext, false)
                    hide()
                }
            }

            changeEvent.isEntering(HIDE_STATES) -> runOnUiThread{
                // Multi-shot also blocks the visible state in the helper; the capture timer
                // instead marks the toggle to reappear on idle.
                if (changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY)) mToggleBarStateHelper.setAllowVisibleState(false)
                else if (changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
                    mToggleIdleShow = true
                }
                hide()
            }


            changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) -> {
                // Tags the single-shot bundle for analytics only when motion capture is on; the
                // UI-thread hide happens only if the single-shot state says all UI should hide.
                if (SettingsHelper.isEnableMotionCapture()) (changeEvent.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("ANALYTICS_ACTION_SHOT", true)
                if (SingleShotStates.shouldHideAllUi(changeEvent.mFsmContext as FsmContext)) runOnUiThread{hide()}
            }


        }
    }

    /**
     * Does nothing before inflation. Otherwise it always makes the button visible, resets its X
     * offset on the CLI display, and picks the active or inactive tint pair from the argument.
     */
    fun showToggle(isActionShotOn: Boolean) {
        motionCaptureToggle?.let { toggle ->
            if (mEventHandler.isCliDisplay()) {
                toggle.setTranslationX(0f)
            }
            toggle.visibility = View.VISIBLE

            // Background and icon tints are chosen together so the two colour states never mix.
            val buttonTintListRes: Int
            val buttonContentTintListRes: Int
            if (isActionShotOn) {
                buttonTintListRes = R.color.toggle_bar_button_active_selector
                buttonContentTintListRes = R.color.toggle_bar_button_active_content_selector
            } else {
                buttonTintListRes = R.color.toggle_bar_button_selector
                buttonContentTintListRes = R.color.toggle_bar_button_content_selector
            }
            toggle.backgroundTintList = ContextCompat.getColorStateList(toggle.context, buttonTintListRes)
            toggle.imageTintList = ContextCompat.getColorStateList(toggle.context, buttonContentTintListRes)
        }
    }

    // preview tap events are received but not acted upon
    private val notifierListener = Notifier.Listener { _, _ -> }

    // Kind 8 raises the low light toast while motion capture is on and the reported lux is at or
    // below the feature's threshold, and dismisses it again in brighter light.
    private val envListener = EnvInfoListenerDispatch(this, 8)

    /**
     * Adds or removes the environment listener on the ENV_INFO sub-machine. Both notice flags are
     * cleared in either case, so callers that want them set must set them afterwards.
     */
    fun registerFsmListeners(fsmContext: FsmContext, register: Boolean) {
        val envInfo: SubStateMachine = fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
        if (register) envInfo.addStateListener(envListener)
        else envInfo.removeStateListener(envListener)
        mShowActionShotOn = false
        mShowLowLight = false
    }

    /**
     * The MCF sub-machine is cast to McfStateMachine; the cast throws if another type is returned.
     */
    fun registerListeners(fsmContext: FsmContext, register: Boolean) {
        val singleShotState: SubStateMachine = fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF)
        val mcfState: SubStateMachine = singleShotState as McfStateMachine
        if (register) {
            mcfState.addStateListener(mcfStateListener)
        } else {
            mcfState.removeStateListener(mcfStateListener)
        }

        // control widget
        ComponentVisibilityControl.registerControlPanelListener(register, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, filterTriggeredListener, Notifier.TYPE.SHOW_FILTER_COMPONENT)
        ComponentVisibilityControl.registerControlPanelListener(register, zoomSliderChangeListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, toggleChangeListener, Notifier.TYPE.SHOW_MODE_COMPONENT)
        // get preview touch event
        if (register) Notifier.addListener(Notifier.TYPE.TOGGLE_TAP_PREVIEW, notifierListener) else Notifier.removeListener(Notifier.TYPE.TOGGLE_TAP_PREVIEW, notifierListener)
    }

    /**
     * Reads exposure info through mFsmContext, so it relies on the context stored when the mode
     * loaded.
     */
    private val mcfStateListener = object : McfStateMachine.McfStateAdapter() {
        @SuppressLint("SwitchIntDef")
        override fun onBandingDetect(bandingDetect: McfCallbackBandingDetect) {
            val exposureInfo: ExposureStateMachine.ExposureInfo = (mFsmContext?.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE) as ExposureStateMachine).getExposureInfo(SettingsManager.getCurrentCameraId())
            // Class 1 sends ANTI_BANDING_UPDATE with 3 only when both the camera's current mode
            // and the bundle's ANTI_BANDING_MODE are 0. Class 0 sends 0 only when the bundle holds
            // a non-zero mode. Other classes are ignored, so repeated results do not send the same
            // update again.
            when (bandingDetect.result.classId) {
                1 -> {
                    val currentAntiBandingMode: Int? = exposureInfo.mAntibandingMode
                    if (currentAntiBandingMode != null && currentAntiBandingMode == 0 && mFsmContext!!.getBundle(FsmContext.BundleType.SINGLE_SHOT).getInt("ANTI_BANDING_MODE", 0) == 0) mEventHandler.dispatchEvent(Trigger(Trigger.Event.ANTI_BANDING_UPDATE, 3, false))
                    return
                }
                0 -> if (mFsmContext!!.getBundle(FsmContext.BundleType.SINGLE_SHOT).getInt("ANTI_BANDING_MODE", 0) != 0) mEventHandler.dispatchEvent(Trigger(Trigger.Event.ANTI_BANDING_UPDATE, 0, false))
                else -> return
            }
        }
    }

    private fun onClick(v: View) {
        // Clicks are dropped outside idle states.
        if (disableClick) return
        // notify first so that other controls can hide
        Notifier.TYPE.SHOW_MOTION_CAPTURE_COMPONENT.notifyType()
        // The new value is the inverse of the stored setting, so two clicks restore the original
        // state.
        setActionShot(!(SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).getValue() as Boolean))
    }

    /**
     * Saves the setting first, so listeners of MOTION_CAPTURE_SET read the new value.
     */
    private fun setActionShot(enableActionShot: Boolean) {
        SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).setValue(enableActionShot)
        showToggle(enableActionShot)
        Notifier.TYPE.MOTION_CAPTURE_SET.notifyType()
    }

    private var motionCaptureToggle: ImageButton? = null
    /**
     * Records which other controls are open, keyed by small integer slots.
     */
    private val mToggleBarStateHelper: ToggleBarStateHelper = ToggleBarStateHelper()

    /**
     * Set when the capture timer hides the toggle; consumed on the next idle entry.
     */
    private var mToggleIdleShow = false
    /**
     * Set with mActionShotOnTime when a mode loads with motion capture on; cleared by
     * registerFsmListeners and on MODE_HIDE_UI_KEY.
     */
    @JvmField var mShowActionShotOn = false
    @JvmField var mActionShotOnTime: Long = 0L
    @JvmField var mShowLowLight = false
    @JvmField var disableClick = false
    /**
     * Stored on mode load and read by the banding listener.
     */
    private var mFsmContext: FsmContext? = null

    // control visibility
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(1, true)
        runOnUiThread{hide()}
    }, {
        mToggleBarStateHelper.setViewExpandState(1, false)
        if (mToggleBarStateHelper.isOtherViewCollapseState()) runOnUiThread{show()}
    }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Shares slot 1 with the control panel, but the second block animates the toggle back without
     * checking other views.
     */
    private val filterTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(1, true)
        runOnUiThread{hide()}
    }, {
        mToggleBarStateHelper.setViewExpandState(1, false)
        runOnUiThread{animateShow()}
    }, Notifier.TYPE.SHOW_FILTER_COMPONENT)

    /**
     * Uses slot 8; the second block acts only when the helper reports the zoom slider state, and
     * shows the toggle only if other views are collapsed.
     */
    private val zoomSliderChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(8, true)
        runOnUiThread{hide()}
    }, {
        if (mToggleBarStateHelper.isZoomSliderSliderState()) {
            mToggleBarStateHelper.setViewExpandState(8, false)
            if (mToggleBarStateHelper.isOtherViewCollapseState()) runOnUiThread{animateShow()}
        }
    }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)

    /**
     * Slot 4 is only recorded; this listener never hides or shows the toggle itself.
     */
    private val toggleChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(4, true)
    }, {
        if (mToggleBarStateHelper.isShowModesSliderState()) mToggleBarStateHelper.setViewExpandState(4, false)
    }, Notifier.TYPE.SHOW_MODE_COMPONENT)

    companion object {
        @JvmField
        val INFLATION_STATES = arrayListOf(
                CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        // The idle keys are copied into a set for the isEntering and isExiting checks.
        private val SHOW_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        // Entering any of these keys hides the toggle, including MODE_SHOW_UI_KEY, ERROR_KEY and
        // EXIT_KEY.
        @Suppress("UNCHECKED_CAST")
        private val HIDE_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(*arrayOf(MultiShotStates.MULTI_SHOT_KEY))
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            add(VideoStates.CODEC_VIDEO_RECORDING_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(ErrorState.ERROR_KEY)
            add(Main.EXIT_KEY)
        }.mKeys as Set<StateKey>

        // Union of every key stateChanged or the base class should hear; because it is a set, keys
        // added twice, such as MULTI_SHOT_KEY, appear once.
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            // inflate view
            addAll(INFLATION_STATES)
            // show view
            addAll(SHOW_STATES)
            // hide view
            addAll(HIDE_STATES)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_HIDE_UI_KEY))
            addAll(listOf(MultiShotStates.MULTI_SHOT_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
            addAll(listOf(Zoom.ZOOM_SET_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
    }
}

/**
 * Sends this notifier type with [data] to its listeners.
 */
private fun Notifier.TYPE.notifyType(data: Any? = null) {
    // SHOW_TOAST passes the built toast as data; the other calls in this file send null.
    Notifier.sNotifier.notify(this, data)
}
