/*
 * Drives the camera's control bar: a row of quick-setting buttons, a second row showing the values
 * of one chosen setting, a toggle that opens the full control panel, and a settings button. Item
 * lists and the bar's DEFAULT/DETAILS state come from ControlBarViewModel LiveData into observers
 * registered in init, and those observers update the recyclers, the toggle and the settings
 * button. stateChanged maps camera state-machine transitions onto the bar. It hides, fades or
 * shows the layout, blocks or allows item clicks, and adds or removes setting and notifier
 * listeners, with view work posted through runOnUiThread. Three pieces of shared state decide
 * whether the toggle can be clicked: isInModeChange, hasInflated and the view model's
 * controlBarState. The toggle opens and closes the panel through controlPanelToggleState, which
 * also broadcasts CONTROL_PANEL_TRIGGERED.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.JustifyContent
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Util
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.Trigger.TriggerType
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ControlPanelStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.RoiStates
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ControlPanelHelper
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpaceAroundItemDecorator
import com.motorola.camera.ui.layoutmanager.LayoutManager as CameraLayoutManager
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

import kotlin.properties.Delegates
import com.motorola.camera.ui.layoutmanager.isSplitMode
import com.motorola.camera.ui.layoutmanager.controlPanelGuidelineBottom
import com.motorola.camera.utility.isTimerCapture

/**
 * Gets its view model from the view's context in the init block, before any observer or listener
 * below can run, because those only capture viewModel inside lambdas.
 */
class ControlBarComponent(view: View, listener: EventListener) : RotationAwareComponent(view, listener) {

    val viewModel: ControlBarViewModel

    /**
     * Holds the super slow motion flag as it was at the previous slow-mo frame-rate change. A
     * later change can then tell "was on, now off" apart from "was never on". It is nullable
     * because the setting value is read with a nullable cast.
     */
    private var wasSuperSlowMotionEnabled: Boolean? = null

    init {
        viewModel = view.context.getViewmodel(listener)

        // Seeds the previous slow-motion flag, so the first frame-rate toast compares against the
        // setting as it stood when the component was built.
        wasSuperSlowMotionEnabled = SettingsManager.get(SettingsManager.SUPER_SLOW_MOTION_ENABLE).mValue as Boolean?
    }

    var quickControlsRecycler: RecyclerView? = null
    var quickControlsAdapter: ControlBarAdapter? = null
    private var itemDecorator: SpaceAroundItemDecorator? = null
    var settingValuesRecycler: RecyclerView? = null
    var settingValuesAdapter: ControlBarSettingValueAdapter? = null
    var settingValuesSettingName: TextView? = null
    var settingsBtn: View? = null
    private var settingsText: TextView? = null
    private var settingsGuideline: Guideline? = null
    var controlPanelToggle: ToggleButton? = null
    /**
     * Set true by phase 4 of animateLayoutChange so that a cancelTaskBlock posted earlier by an
     * off-screen-selection animation skips its visibility update. It is reset to false each time a
     * new off-screen animation starts.
     */
    var cancelLayoutChangeAnimation = false

    var controlBarSettingLayout: ConstraintLayout? = null

    /**
     * Every assignment re-evaluates toggle clickability, even one that writes the same value.
     * While this is true, both recyclers' item touch listeners intercept every gesture, so items
     * cannot be tapped during a mode change.
     */
    var isInModeChange: Boolean by Delegates.observable(false) { _, _, _ ->
        setControlPanelToggleClickable()
    }

    /**
     * Set by updateViewStub and cleared when the app starts closing. Until the stub is inflated,
     * the toggle cannot be clicked.
     */
    private var hasInflated: Boolean by Delegates.observable(false) { _, _, _ ->
        setControlPanelToggleClickable()
    }

    /**
     * Records whether the latest state change hid or faded the bar (true) or restored it (false).
     */
    var hiddenState = false

    /**
     * Limits the toggle's attention (caret) animation to one run per session. It is cleared on app
     * closing and on a non-panel mode change so the hint can run again.
     */
    private var playedCaretAnimation = false
    var caretAnimator: Animator? = null

    /**
     * When true and the layout is in split mode, updateControlBarVisibility and
     * updateSettingsValuesVisibility make the bar and the value row INVISIBLE. It is cleared on
     * panel-change mode switches and when closing ends.
     */
    var controlBarShouldHideInSplitScreen = false

    var isClosing = false

    /**
     * Cleared together with both adapters' click flags when a capture or mode change starts.
     */
    internal var clickEnabled = false

    /**
     * Guards playExternalDisplayButtonAnimation; the flip only runs while this is true.
     */
    var hasExternalBtn = false

    /**
     * SystemClock.uptimeMillis of the latest panel close through controlPanelToggleState. Uptime
     * does not advance during deep sleep, so it only suits measuring short intervals.
     */
    var lastCloseTimestamp = 0L

    /**
     * Reacts only to GESTURE notifications whose payload is a Message with arg1 equal to 1. Any
     * other payload fails the safe cast and is ignored. It cancels the auto-return timer and drops
     * the bar back to DEFAULT. It is added on entering show states and removed on hide, mode
     * change and app closing.
     */
    val notifierListener = Notifier.Listener { type, msg ->
        if (type == Notifier.TYPE.GESTURE && (msg as? Message)?.arg1 == 1) {
            viewModel.cancelSwitchToDefaultTimer()
            viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
        }
    }

    /**
     * Pair of callbacks tied to the AUTO_DISPLAY_FLASH_FIRE notification: one asks the view model
     * to recheck the auto display flash status, the other clears it with false.
     */
    private val mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        viewModel.checkAutoDisplayFlashStatus()
    }, {
        viewModel.updateAutoDisplayFlashStatus(false)
    }, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

    /**
     * The first callback is intentionally empty. The second callback cancels the timer, forces
     * DEFAULT and resets the toggle when the panel is reported closed. It is registered when a
     * show state is entered and unregistered when the app closes.
     */
    private val controlPanelAutoHideListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
    }, {
        viewModel.cancelSwitchToDefaultTimer()
        viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
        // A panel closed from outside the toggle (a touch outside it) also resets the toggle.
        runOnUiThread(ControlBarRunnable(this, 20))
    }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Registered for every control panel setting key on entering show states, and removed by
     * removeListeners. It turns each value change into a confirmation toast.
     */
    private val settingChangedListener = SettingChangeListener<Any?> { setting ->
        showFeatureSettingChangedToast(setting, setting.mValue)
    }

    /**
     * Rebinds every value button once a preview apply finishes, so the value row reflects the
     * applied setting.
     */
    private val applyPreviewDoneListener = Notifier.Listener { _, _ ->
        settingValuesAdapter?.notifyDataSetChanged()
    }

    /**
     * On SHOW_LP_COMPONENT, one callback resets the bar to DEFAULT and switches the settings
     * button to its settings form; the other puts the button back in its normal form.
     */
    private val lpComponentSelectedListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
        updateSettingsButton(true)
    }, {
        updateSettingsButton(false)
    }, Notifier.TYPE.SHOW_LP_COMPONENT)

    /**
     * After the items are handed on, the settings button is laid out again in its normal form. Its
     * guideline depends on how many settings the bar holds.
     */
    val controlBarItemsObserver = Observer<List<ControlBarSettingModel>> { items ->
        ControlBarItemsObserver(this, 0).onChanged(items)
        updateSettingsButton(false)
    }

    val controlBarSettingValuesObserver = Observer<List<ControlBarSettingValueModel>> { items ->
        ControlBarItemsObserver(this, 1).onChanged(items)
    }

    /**
     * DETAILS shows the value row with the chosen setting's name; any other state clears the name
     * and makes the row GONE. Clickability is recomputed because the toggle only accepts clicks in
     * DEFAULT.
     */
    val controlBarStateObserver = Observer<ControlBarViewModel.ControlBarState> { state ->
        val showDetails = state == ControlBarViewModel.ControlBarState.DETAILS
        if (showDetails) {
            settingValuesSettingName?.text = viewModel.settingValueItemsSettingName
            if (controlPanelToggle?.visibility == View.VISIBLE) {
                // INVISIBLE keeps the toggle's layout space. The visibility check leaves a GONE
                // toggle (a mode with no panel) GONE.
                controlPanelToggle?.visibility = View.INVISIBLE
            }
        } else {
            settingValuesSettingName?.text = ""
        }
        settingValuesRecycler?.visibility = if (showDetails) View.VISIBLE else View.GONE
        setControlPanelToggleClickable()
        updateSettingsButton(false)
    }

    /**
     * Attached to the toggle. It keeps the view model's isTouching flag true between ACTION_DOWN
     * and ACTION_UP, and returns false so the toggle still performs its own click and checked
     * change.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        // This disallows the following scrollable view to steal touch events
        controlBarSettingLayout?.requestDisallowInterceptTouchEvent(true)
        if (event.action == MotionEvent.ACTION_DOWN) {
            viewModel.isTouching = true
        }
        if (event.action == MotionEvent.ACTION_UP) {
            viewModel.isTouching = false
        }
        false
    }

    /**
     * stateChanged only receives transitions for keys in this set.
     */
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Only the settings text is returned, and only once it has been found in init.
     */
    override fun getLimitRotatedViews(): List<View> {
            val views = ArrayList<View>()
            settingsText?.let { views.add(it) }
            return views
        }

    /**
     * No views are rotated through this list; the recyclers are turned through their layout
     * managers in rotate.
     */
    override fun getRotatedViews(): List<View> = emptyList()

    companion object {
        private val TAG = ControlBarComponent::class.simpleName

        // Entering any of these states runs the hide branch of stateChanged: the bar fades out,
        // clicks are blocked and setting listeners are removed.
        private val HIDE_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)
            add(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
        }.mKeys as Set<StateKey>

        // Idle, first-use and video-stop states: entering one restores the bar's alpha and
        // visibility, re-enables clicks and registers all listeners again.
        private val SHOW_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            addAll(listOf(VideoStates.VIDEO_STOP_CAPTURE_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_STOP_KEY))
        }
        // Video recording states share the show branch, so clicks and listeners come back, but the
        // bar itself is faded out while recording.
        private val VIDEO_CAPTURE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_CAPTURING_KEY))
            addAll(listOf(VideoStates.VIDEO_PAUSED_KEY))
            addAll(listOf(VideoStates.VIDEO_TIMER_KEY))
            addAll(listOf(VideoStates.VIDEO_DV_TIMER_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RECORDING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSED_KEY))
        }

        // Entering these only blocks item clicks; the bar stays where it is. SINGLE_SHOT_KEY is
        // caught earlier by its own branch in stateChanged.
        private val DISABLE_CLICK_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY)
            add(ProPhotoStates.PRO_REQUEST_KEY)
            add(RoiStates.ROI_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(VideoStates.CODEC_VIDEO_PAUSING_KEY)
            add(VideoStates.VIDEO_CALL_CAPTURE_KEY)
            add(VideoStates.VIDEO_PAUSING_KEY)
            add(VideoStates.VIDEO_RESUMING_KEY)
            add(VideoStates.VIDEO_SET_REPEATING_KEY)
            add(VideoStates.VIDEO_SNAPSHOT_KEY)
            add(VideoStates.VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY)
            add(VideoStates.VIDEO_START_CAPTURE_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_TONE_KEY)
            add(Zoom.ZOOM_JUMP_KEY)
            add(Zoom.ZOOM_SMOOTH_JUMP_KEY)
        }.mKeys as Set<StateKey>

        // Also returned from viewStubInflationStates. Entering the mode-loading state resets the
        // bar and refreshes the quick controls for the new mode.
        private val INFLATION_STATES = arrayListOf(
            CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        // Union of every key any stateChanged branch checks, including app-closing, reset and init
        // keys.
        private val LISTENED_STATES: Set<StateKey> = StateKeyCollectionBuilder().apply {
            add(INFLATION_STATES)
            add(SHOW_STATES)
            add(HIDE_STATES)
            add(DISABLE_CLICK_STATES)
            add(VIDEO_CAPTURE_STATES)
            add(SettingsStates.SETTINGS_OPEN_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY)
            add(SingleShotStates.SS_CAPTURE_KEY)
            add(SingleShotStates.SS_MCF_CAPTURE_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)
            add(StateHelper.STATE_KEYS_APP_CLOSING)
            add(Main.RESET_KEY)
            add(CameraInit.INIT_GET_CHARACTERISTICS_KEY)
        }.mKeys as Set<StateKey>

        /**
         * Turns a point inside the view into root (window) coordinates, the space the preview
         * rect is kept in: e.g. (10, 5) in a view at (100, 200) gives [110, 205].
         */
        fun toRootViewCoordinates(view: View, x: Int, y: Int): IntArray {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            return intArrayOf(location[0] + x, location[1] + y)
        }

        // Does nothing for a null view or one that is not VISIBLE. Otherwise it fades alpha to 0
        // and then marks the view INVISIBLE, so callers that show it again set alpha back to 1
        // first.
        fun fadeOutIcon(view: View?) {
            if (view == null || view.visibility != View.VISIBLE) {
                return
            }
            view.animate().alpha(0f).withEndAction { view.visibility = View.INVISIBLE }.start()
        }

        // Offsets the view's window location by the location of the main layout
        @JvmName("toMainLayoutCoordinates")
        fun View.toRootViewCoordinates(x: Int, y: Int): IntArray {
            // The JvmName is needed because this extension and the companion's (View, Int, Int)
            // function would otherwise compile to the same static JVM signature.
            val location = IntArray(2)
            val rootLocation = IntArray(2)
            getLocationInWindow(location)
            rootView.requireViewById<ViewGroup>(R.id.main).getLocationInWindow(rootLocation)
            // A view flipped with scaleY -1 about its default centre pivot (as
            // moveControlPanelToggle does to the toggle) reports its bottom edge as its window
            // location, so the height is taken off to get back to the top.
            if (scaleY != 1f) {
                location[1] -= height
            }
            // Adds the offset, the main layout's window position and the view's own window
            // position. For example, x=0, y=0, view at (40, 300) and main at (0, 24) give [40,
            // 324].
            location[0] = x + rootLocation[0] + location[0]
            location[1] = y + rootLocation[1] + location[1]
            return location
        }
    }

    /**
     * Looks up the toast text for the new value in the setting's value-to-toast map, then adjusts
     * the text or image for a few special keys before posting a SHOW_TOAST notification.
     */
    fun showFeatureSettingChangedToast(setting: Setting<*>, value: Any?) {
        val key = SettingsManager.getKey(setting.mKey)
        val context = mParentView?.context ?: return
        // No mapping for this value means no toast at all. This early return comes before the dual
        // screen counter, so unmapped values do not use up the first-time count.
        var toastRes = setting.mValueToToastResMap[value] as Int? ?: return
        var imageRes = 0
        if (key == SettingsManager.DUAL_SCREEN_MODE) {
            quickControlsRecycler?.removeCallbacks { playExternalDisplayButtonAnimation() }
            val countKey = SettingsManager.FIRST_TIME_USE_CLI_DUAL_SCREEN_COUNT
            val count = SettingsManager.get(countKey).mValue as Int
            // Only the first three dual screen toasts carry an image, and each one adds to the
            // counter. For example, with count 2 the counter becomes 3 and value 1 shows the
            // preview image; the next time, count 3 skips the image. Values other than 1 and 2 get
            // no image.
            if (count < 3) {
                SettingsManager.set(countKey, count + 1)
                imageRes = when (value) {
                    1 -> R.drawable.external_image_preview
                    2 -> R.drawable.external_image_cartoon
                    else -> 0
                }
            }
        }

        var message: String? = null
        // Only turning HDR10 off produces a toast, and its text names HDR10+ or HDR10 depending on
        // device support. Turning it on shows nothing.
        if (key == SettingsManager.VIDEO_HDR10) {
            if (value == false) {
                val hdrName = context.getString(
                    if (SettingsHelper.isVideoHDR10PlusSupported()) R.string.main_setting_video_hdr10_plus
                    else R.string.main_setting_video_hdr10
                )
                message = context.getString(R.string.toast_turn_off_hdr10, hdrName)
            }
        } else if (key == SettingsManager.DUAL_SCREEN_MODE) {
            // Dual screen value 0 dismisses the cartoon toast instead of showing a new one; any
            // other value shows its mapped text.
            if (value == 0) {
                Notifier.sNotifier.notify(
                    Notifier.TYPE.DISMISS_TOAST,
                    R.string.toast_external_display_camera_cartoon_on
                )
            } else {
                message = context.getString(toastRes)
            }
        } else if (key == SettingsManager.VIDEO_SLOW_MO_FRAME_RATE) {
            // The text depends on the super slow motion flag. "On" text is used while it is on,
            // and "off" text only when it was on at the previous change. Otherwise the mapped text
            // is kept. The flag is then stored for the next comparison.
            val isSuperSlowMotionEnable =
                SettingsManager.get(SettingsManager.SUPER_SLOW_MOTION_ENABLE).mValue as Boolean
            if (isSuperSlowMotionEnable) {
                toastRes = R.string.super_slow_motion_confirmation_toast_on
            } else if (wasSuperSlowMotionEnabled!!) {
                toastRes = R.string.super_slow_motion_confirmation_toast_off
            }
            message = context.getString(toastRes)
            wasSuperSlowMotionEnabled = isSuperSlowMotionEnable
        } else {
            message = context.getString(toastRes)
        }

        // message stays null only on the HDR10 "turn on" and dual screen value 0 paths, which
        // therefore post nothing. Every posted toast lasts 3000 ms.
        if (message != null) {
            val builder = ToastUIComponent.ToastFeatureBuilder(message)
            builder.mImageResource = imageRes
            builder.duration(3000)
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
        }
    }

    /**
     * Order matters. Adapters and recyclers are built first, then the guideline, buttons and
     * toggle are looked up, then the observers are attached. updateControlBar runs last so
     * everything it touches already exists.
     */
    override fun init() {
        // The left cutout inset is applied on both sides so the bar stays centred. With no cutout,
        // the padding is 0.
        val displayCutout = (mEventHandler.layoutManager as CameraLayoutManager).mDisplayCutout
        val safeInsetLeft = displayCutout?.safeInsetLeft ?: 0
        mParentView.setPadding(safeInsetLeft, 0, safeInsetLeft, 0)

        // Taps on quick-control items go straight to the view model, which decides whether to
        // change a value or open the value row.
        quickControlsAdapter = ControlBarAdapter { item -> viewModel.onControlBarItemClicked(item) }.also {
            initRecyclerView(it)
        }

        settingValuesAdapter = ControlBarSettingValueAdapter { setting, value -> viewModel.onSettingValueClicked(setting, value) }.also {
            initSettingRecyclerView(it)
        }

        settingsGuideline = mParentView?.findViewById(R.id.indicator_bar_setting_button_guideline)
        // immediate=true gives the guideline animator zero duration, so the first position is set
        // without a visible slide.
        updateSettingsGuideline(mParentView, true)

        settingsBtn = mParentView?.rootView?.findViewById(R.id.indicator_bar_setting_button)
        // Taps do nothing until the control panel has been triggered at least once; after that,
        // they dispatch SETTINGS_LIST_OPENED to the state machine.
        settingsBtn?.setOnClickListener {
            if (viewModel.isControlPanelTriggeredAtLeastOnce)
                mEventHandler.dispatchEvent(Trigger(Trigger.Event.SETTINGS_LIST_OPENED))
        }
        settingsText = mParentView?.findViewById(R.id.indicator_bar_setting_button_text)

        controlBarSettingLayout = mParentView?.findViewById(R.id.control_bar_layout)
        // A user check change calls controlPanelToggleState with notify=true, so the panel
        // open/close is broadcast.
        controlPanelToggle = mParentView.findViewById<ToggleButton?>(R.id.control_bar_settings_toggle)?.apply {
            setOnTouchListener(touchListener)
            setOnCheckedChangeListener { _, isChecked -> controlPanelToggleState(isChecked, true) }
            contentDescription = getToggleDescription(false)
        }

        settingValuesSettingName = mParentView.findViewById(R.id.control_bar_quick_settings_name)

        // observeForever dispatches the current value on registration if one is set. That is why
        // this comes after the views are found: the first callbacks can already reach them.
        viewModel.controlBarItems.observeForever(controlBarItemsObserver)
        viewModel.controlBarSettingValues.observeForever(controlBarSettingValuesObserver)
        viewModel.controlBarState.observeForever(controlBarStateObserver)

        val layoutManager = mEventHandler.layoutManager
        // In split layouts the view model is told to include every setting in the bar rather than
        // a capped set.
        viewModel.shouldIncludeAllSettings = layoutManager.isSplitMode()

        if (SettingsHelper.isDualScreenSupported(mEventHandler.isCliDisplay)) {
            SettingsHelper.isExternalDisplaySupport()
        }

        // Any down or up on the bar restarts the view model's idle countdown. Returning false
        // leaves the event unconsumed.
        mParentView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                viewModel.resetIdle()
            }
            false
        }

        updateControlBar()
    }

    /**
     * All three must hold for the toggle to be clickable. For example, an inflated stub with no
     * mode change but state DETAILS still leaves it unclickable.
     */
    fun setControlPanelToggleClickable() {
        controlPanelToggle?.let {
            it.isClickable = hasInflated && !isInModeChange &&
                    viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DEFAULT
        }
    }

    private fun initRecyclerView(ctrlAdapter: ControlBarAdapter) {
        quickControlsRecycler =
            mParentView.findViewById<RecyclerView?>(R.id.control_bar_quick_settings)?.apply {
                // Keeps up to 10 off-screen item views ready without rebinding, on top of the
                // shared pool.
                setItemViewCacheSize(10)
                addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        // Returning true while isInModeChange routes the whole gesture to this
                        // listener's no-op onTouchEvent, so items receive no touches.
                        return isInModeChange
                    }
                })
                layoutManager =
                    RotationAwareFlexboxLayoutManager(context).apply {
                        justifyContent = JustifyContent.SPACE_AROUND
                        alignItems = AlignItems.FLEX_START
                        // shortest signed angle towards the current orientation
                        var degrees = 360 - mOrientation - 0f
                        // For example, mOrientation 90 gives 270, which is above 180 and becomes
                        // -90; mOrientation 270 gives 90 and stays 90; mOrientation 0 gives 360
                        // and becomes 0.
                        if (degrees < 0f) {
                            degrees += 360f
                        }
                        setRotation((if (degrees > 180f) degrees - 360f else degrees) + 0f)
                    }
                itemAnimator?.apply {
                    moveDuration = resources.getInteger(R.integer.layout_anim_duration).toLong()
                    if (this is DefaultItemAnimator) {
                        // Change animations are off so rebinding an item in place does not
                        // cross-fade; moves still animate over layout_anim_duration.
                        supportsChangeAnimations = false
                    }
                }
                // Stable ids let RecyclerView match items across notifyDataSetChanged and animate
                // moves instead of rebinding everything.
                ctrlAdapter.setHasStableIds(true)
                adapter = ctrlAdapter
            }
    }

    /**
     * Same setup as the quick-control list, but with no extra view cache, no stable ids and the
     * default change animations.
     */
    private fun initSettingRecyclerView(ctrlAdapter: ControlBarSettingValueAdapter) {
        settingValuesRecycler =
            mParentView.findViewById<RecyclerView?>(R.id.control_bar_quick_settings_values)?.apply {
                addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        return isInModeChange
                    }
                })
                layoutManager =
                    RotationAwareFlexboxLayoutManager(context).apply {
                        justifyContent = JustifyContent.SPACE_AROUND
                        alignItems = AlignItems.FLEX_START
                        // shortest signed angle towards the current orientation
                        var degrees = 360 - mOrientation - 0f
                        if (degrees < 0f) {
                            degrees += 360f
                        }
                        // The same shortest-angle example applies: orientation 90 gives -90 and
                        // orientation 270 gives 90.
                        setRotation(0f + (if (degrees > 180f) degrees - 360f else degrees))
                    }
                itemAnimator?.apply {
                    moveDuration = resources.getInteger(R.integer.layout_anim_duration).toLong()
                }
                adapter = ctrlAdapter
            }
    }

    /**
     * Opening fades both rows out, blocks their clicks and moves the toggle down to the panel.
     * Closing brings everything back. shouldNotify=false syncs the toggle to a panel state set
     * elsewhere without broadcasting it again.
     */
    fun controlPanelToggleState(isOpen: Boolean, shouldNotify: Boolean) {
        var toggleVisibility = View.VISIBLE
        if (isOpen) {
            val setting = SettingsManager.get(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT)
            // Each open adds one to the first-time-use counter. The caret hint in stateChanged
            // only plays while the counter is below 5, so opening the panel retires the hint.
            SettingsManager.set(SettingsManager.getKey(setting.mKey)!!, (setting.mValue as Number).toInt() + 1)
            settingValuesSettingName?.visibility = View.GONE
            // Both rows fade to alpha 0 and lift by 20 px while the panel is open, and their
            // adapters ignore clicks until it closes.
            quickControlsRecycler?.animate()?.alpha(0f)?.translationY(-20f)?.start()
            quickControlsAdapter?.clickEnabled = false
            settingValuesRecycler?.animate()?.alpha(0f)?.translationY(-20f)?.start()
            settingValuesAdapter?.clickEnabled = false
            // end() jumps the attention animation to its final values so the toggle is not caught
            // mid-animation while it moves.
            caretAnimator?.end()
            moveControlPanelToggle()
        } else {
            val toggleAlpha: Float
            // When closing in DETAILS, the toggle stays hidden (alpha 0, then INVISIBLE) because
            // the value row is showing. Otherwise it keeps its current visibility at full alpha.
            // Visibility is applied only once the animation ends.
            if (viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DETAILS) {
                settingValuesSettingName?.visibility = View.VISIBLE
                toggleVisibility = View.INVISIBLE
                toggleAlpha = 0f
            } else {
                controlPanelToggle?.let { toggleVisibility = it.visibility }
                toggleAlpha = 1f
            }
            // Undoes moveControlPanelToggle by clearing the downward translation and the vertical
            // flip.
            controlPanelToggle?.animate()?.apply {
                translationY(0f)
                alpha(toggleAlpha)
                scaleY(1f)
                withEndAction { controlPanelToggle?.visibility = toggleVisibility }
                start()
            }
            quickControlsRecycler?.animate()?.alpha(1f)?.translationY(0f)?.start()
            quickControlsAdapter?.clickEnabled = true
            settingValuesRecycler?.animate()?.alpha(1f)?.translationY(0f)?.start()
            settingValuesAdapter?.clickEnabled = true
        }

        if (!isOpen) {
            lastCloseTimestamp = SystemClock.uptimeMillis()
        }

        // The checked-change listener is detached while isChecked is written. Otherwise the write
        // would call back into this method and post another CONTROL_PANEL_TRIGGERED. The listener
        // is attached again afterwards.
        if (!shouldNotify) {
            controlPanelToggle?.setOnCheckedChangeListener(null)
            controlPanelToggle?.isChecked = isOpen
            controlPanelToggle?.setOnCheckedChangeListener { _, isChecked ->
                controlPanelToggleState(isChecked, true)
            }
            setControlPanelToggleClickable()
        } else {
            // The broadcast carries IS_SELECTED with the new state, and listeners such as
            // controlPanelAutoHideListener react to it.
            val bundle = Bundle().apply { putBoolean("IS_SELECTED", isOpen) }
            Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, bundle)
        }

        controlPanelToggle?.contentDescription = getToggleDescription(isOpen)
        // While the panel is open, the settings button takes its settings form; on close it
        // returns to normal.
        updateSettingsButton(isOpen)
    }

    /**
     * The view model's inputs and items are refreshed only once the parent view exists. Toggle
     * visibility, the settings button and the bar's visibility are then updated from the result.
     */
    fun updateControlBar() {
        mParentView?.let {
            val layoutManager = mEventHandler.layoutManager

            viewModel.shouldIncludeAllSettings = layoutManager.isSplitMode()

            viewModel.updateAutoDisplayFlashStatus(
                SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue as Boolean
            )
            viewModel.updateItems()
        }

        controlPanelToggle?.let {
            // The toggle is GONE when the current mode has no panel settings or when the layout is
            // split.
            it.visibility = if (isControlPanelAvailableInCurrentMode())
                View.VISIBLE else View.GONE
            setControlPanelToggleClickable()
        }

        updateSettingsButton(false)

        updateControlBarVisibility()
    }

    fun playExternalDisplayButtonAnimation() {
        if (!hasExternalBtn) {
            return
        }

        // Only the first item is flipped. findViewByPosition returns null when that item is not
        // laid out, in which case nothing runs.
        val view: View? = quickControlsRecycler?.layoutManager?.findViewByPosition(0)
        if (view != null) {
            val flipAnimator = AnimatorInflater.loadAnimator(quickControlsRecycler?.context,
                R.animator.external_display_button_animator)

            flipAnimator.setTarget(view)
            flipAnimator.start()
        }
    }

    fun moveControlPanelToggle() {
        controlPanelToggle?.let { toggle ->

            val layoutManager = mEventHandler.layoutManager
            // The target is the panel guideline's bottom, resolved from the current layout
            // manager.
            val bottom = toggle.context
                .controlPanelGuidelineBottom(layoutManager)

            //get the current location of view on screen
            val currentLocation = toggle.toRootViewCoordinates(0, 0)

            toggle.visibility = View.VISIBLE

            // translationYBy adds to the current translation. For example, a bottom of 800 and a
            // current top of 150 move the toggle down 650 px, while scaleY -1 flips it.
            toggle.animate()
                .translationYBy(bottom.toFloat() - currentLocation[1])
                .scaleY(-1f)
                .alpha(1f)
                .start()
        }
    }

    override fun onConfigurationChanged(layoutChanged: Boolean) {
        // The split-mode flag is updated on the calling thread; the view changes below are posted
        // to the UI thread.
        if (layoutChanged) {
            viewModel.shouldIncludeAllSettings = mEventHandler.layoutManager.isSplitMode()
        }

        runOnUiThread {
            // Item spacing decoration is attached only in split layouts and removed otherwise.
            addOrRemoveItemDecoration(quickControlsRecycler, isSplitScreenLayout())
            if (layoutChanged) {
                updateSettingsGuideline(mParentView, false)
            }
            updateControlBar()
        }
    }

    override fun remove() {
        // If the toggle is checked, unchecking it fires the checked-change listener. That closes
        // the panel and posts the close notification before the base removal runs.
        controlPanelToggle?.isChecked = false
        super.remove()
    }

    override fun rotate(uiOrientation: Int) {
        val currentRotation = mOrientation.toFloat()
        // mOrientation is read before the base rotate call. For example, current 0 and target 90
        // give delta 270, which becomes -90; current 0 and target 270 give 90.
        var delta = 360 - uiOrientation - currentRotation
        if (delta < 0f) {
            delta += 360f
        }
        val targetRotation = currentRotation + (if (delta > 180f) delta - 360f else delta)

        rotate(uiOrientation, false)

        // Flexbox managers also receive the UI orientation; linear managers only take the rotation
        // angle.
        listOf(
            quickControlsRecycler,
            settingValuesRecycler
        ).forEach {
            it?.layoutManager?.let { layoutManager ->
                if (layoutManager is RotationAwareFlexboxLayoutManager) {
                    layoutManager.setRotation(targetRotation)
                    layoutManager.uiOrientation = uiOrientation
                } else if (layoutManager is RotationAwareLinearLayoutManager) {
                    layoutManager.rotation = targetRotation
                }
            }
        }

        // Scaling both axes by -1 at 180 degrees turns the setting name upside down so it reads
        // correctly.
        val direction = if (uiOrientation == 180) -1f else 1f

        runOnUiThread {
            settingValuesSettingName?.scaleX = direction
            settingValuesSettingName?.scaleY = direction
        }
    }

    fun updateControlBarVisibility() {
        if (controlBarShouldHideInSplitScreen && isSplitScreenLayout()) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden in
            // split screen.
            controlBarSettingLayout?.visibility = View.INVISIBLE
        } else {
            controlBarSettingLayout?.visibility = View.VISIBLE
        }

        // The value row's visibility follows the same split-screen rule, but only while it is
        // shown in DETAILS.
        if (viewModel.controlBarState.value == ControlBarViewModel.ControlBarState.DETAILS) {
            updateSettingsValuesVisibility()
        }
    }

    fun updateSettingsGuideline(view: View, immediate: Boolean) {
        val expectedGuidelineEnd = getSettingsGuideline(view, false)
        settingsGuideline?.apply {
            // Animates the Guideline's guidelineEnd property from its current guideEnd to the
            // value computed for the normal (non-settings) form.
            val animator = ObjectAnimator.ofInt(
                this, "guidelineEnd",
                (layoutParams as ConstraintLayout.LayoutParams).guideEnd,
                expectedGuidelineEnd
            )
            // immediate gives zero duration; otherwise the shared layout animation duration is
            // used.
            animator.duration = when {
                immediate -> 0L
                else -> mParentView.resources.getInteger(R.integer.layout_anim_duration).toLong()
            }
            animator.start()
        }
    }

    fun updateSettingsValuesVisibility() {
        if (controlBarShouldHideInSplitScreen && isSplitScreenLayout()) {
            settingValuesRecycler?.visibility = View.INVISIBLE
            settingValuesSettingName?.visibility = View.INVISIBLE
        } else {
            settingValuesRecycler?.visibility = View.VISIBLE
            settingValuesSettingName?.visibility = View.VISIBLE
        }
    }

    private fun getSettingsGuideline(view: View, isSettings: Boolean): Int {
        // Up to max-1 settings are counted, plus one slot for the settings button.
        val controlPanelSettings = ControlPanelHelper
            .getAllSettings(mEventHandler.isCliDisplay).take(ControlPanelHelper.getControlBarMaxItems() - 1)
        val onScreenItemsCount = controlPanelSettings.size + 1

        // With two or fewer slots, or in settings form, the full maximum is used. For example, max
        // 5 with 6 settings takes 4, giving 5 slots; with 1 setting there are 2 slots, which is
        // replaced by 5.
        val itemsCount = if (onScreenItemsCount <= 2 || isSettings)
            ControlPanelHelper.getControlBarMaxItems() else onScreenItemsCount

        // Before the first layout the view's width is 0, so the root's width is used instead.
        val screenWidth = if (view.width > 0) view.width else view.rootView.width
        val itemSize = view.resources.getDimension(R.dimen.button_size).toInt()
        // Half the space left in one slot beside a button. For example, width 1080, 5 slots and a
        // 150 px button give (216 - 150) / 2 = 33.
        return (screenWidth / itemsCount - itemSize) / 2
    }

    /**
     * Settings form shows the text and slides the button by the gap between the current guideline
     * end and the settings-form end, without moving the guideline itself. Normal form slides the
     * button back, and shrinks it to INVISIBLE only while the bar is in DETAILS.
     */
    fun updateSettingsButton(isSettings: Boolean) {
        mParentView?.let { parentView ->
            settingsText?.visibility = if (isSettings) View.VISIBLE else View.GONE

            val settingsGuidelineEnd = getSettingsGuideline(parentView, isSettings)
            // For example, a current guideEnd of 33 and a settings-form end of 20 give a shift of
            // 13 px. A missing guideline counts as 0.
            val buttonGuidelineShift =
                ((settingsGuideline?.layoutParams as? ConstraintLayout.LayoutParams)?.guideEnd?.toFloat() ?: 0f) -
                        settingsGuidelineEnd

            if (isSettings) {
                settingsBtn?.run {
                    visibility = View.VISIBLE
                    animate().scaleY(1f)
                        .translationX(buttonGuidelineShift).start()
                }
            }
            else{
                val translationVisibility = if (viewModel.controlBarState.value ==
                    ControlBarViewModel.ControlBarState.DETAILS)
                    View.INVISIBLE else View.VISIBLE
                val scale = if (translationVisibility == View.VISIBLE) 1f else 0f
                settingsBtn?.animate()
                    ?.translationX(0f)
                    ?.scaleY(scale)
                    ?.withEndAction {
                        settingsBtn?.visibility = translationVisibility
                    }?.start()
            }
        }
    }

    fun addOrRemoveItemDecoration(recyclerView: RecyclerView?, isSplitScreen: Boolean) {
        // Nothing happens until animateLayoutChange has created the decorator in its
        // split-overflow case.
        if (itemDecorator == null) {
            return
        }

        if (isSplitScreen) {
            // The decorator is added only when the list has no decoration yet, so repeated calls
            // do not stack spacing.
            if (recyclerView?.itemDecorationCount ?: 0 < 1) {
                recyclerView?.addItemDecoration(itemDecorator ?: return)
            }
        } else {
            recyclerView?.removeItemDecoration(itemDecorator ?: return)
        }
    }

    private fun isSplitScreenLayout() = mEventHandler.layoutManager.isSplitMode()

    fun isControlPanelAvailableInCurrentMode(): Boolean {
        // True only when the current display has panel settings and the layout is not split.
        return ControlPanelHelper.getControlPanelSettings(mEventHandler.isCliDisplay).isNotEmpty() &&
                !isSplitScreenLayout()
    }

    /**
     * This function animates staged layout changes which include selection and de-selection items
     * for a controls list
     */
    // phase 2 fades the list out, phase 1 fades it in with the new layout,
    // phase 4 applies the new layout at once, any other phase animates the end padding
    fun animateLayoutChange(
        recyclerView: RecyclerView,
        phase: Int,
        itemsCount: Int,
        isOffScreenItemSelected: Boolean,
        onAnimEndCallback: (() -> Unit)?
    ) {
        // Both the fade and the padding steps use the cross-fade duration, except the off-screen
        // path, which uses its own animator resource.
        val animDuration =
            recyclerView.resources.getInteger(R.integer.cross_fade_anim_duration).toLong()
        val alphaAnimator: Animator?

        if (phase == 2) {
            // The fade starts from the list's current alpha only if both the bar and the list are
            // visible. Otherwise it starts at 0, so a hidden list does not flash.
            val startAlpha =
                if (mParentView.visibility == View.VISIBLE && recyclerView.visibility == View.VISIBLE)
                    recyclerView.alpha
                else 0f

            alphaAnimator =
                ObjectAnimator.ofFloat(
                    recyclerView,
                    View.ALPHA,
                    startAlpha,
                    0f
                ).setDuration(animDuration)
        } else {
            val splitLayout = isSplitScreenLayout()
            val layoutManager =
                (recyclerView.layoutManager as? RotationAwareFlexboxLayoutManager) ?: return
            val maxControlBarItems = ControlPanelHelper.getControlBarMaxItems()
            var itemAmount = itemsCount + 1 // + 1 because items count won't include setting's button
            if (!splitLayout) {
                // Outside split layouts, the slot count is capped at the maximum. For example, 7
                // items plus the button gives 8, capped to 5.
                itemAmount = Math.min(itemAmount, maxControlBarItems)
            }
            val containerWidth =
                if (recyclerView.width > 0) recyclerView.width else recyclerView.rootView.width
            val shutterSize = recyclerView.resources.getDimension(R.dimen.button_size)
            // Split layouts with more slots than fit switch to fixed cells with per-item spacing
            // instead of SPACE_AROUND.
            val adjustJustify = splitLayout && itemAmount > maxControlBarItems

            val (
                startPadding: Int,
                endPadding: Int,
                justifyContent: Int
            ) = when {
                // For example, container 1000, max 5 and button 120 give cells of 200: start
                // padding 40, end padding 200, and FLEX_START outside split. In the else case, 4
                // slots give 0 start, 250 end and SPACE_AROUND.
                itemAmount <= 2 -> {
                    val cellWidth = containerWidth / maxControlBarItems
                    Triple(
                        ((cellWidth - shutterSize) / 2).toInt(),
                        cellWidth,
                        if (splitLayout) JustifyContent.SPACE_BETWEEN
                        else JustifyContent.FLEX_START
                    )
                }
                adjustJustify -> {
                    val cellWidth = containerWidth / maxControlBarItems
                    val itemSpace = ((cellWidth - shutterSize) / 2).toInt()
                    // A single decorator is created once and then reused, with its rect updated so
                    // every item gets itemSpace on both sides.
                    itemDecorator = itemDecorator?.apply {
                        rect.set(
                            itemSpace,
                            0,
                            itemSpace,
                            0
                        )
                    } ?: SpaceAroundItemDecorator(itemSpace, 0, itemSpace, 0)

                    Triple(
                        0,
                        cellWidth,
                        JustifyContent.FLEX_START
                    )
                }
                else ->
                    Triple(
                        0,
                        containerWidth / itemAmount,
                        JustifyContent.SPACE_AROUND
                    )
            }

            // An off-screen selection plays the split animation on the whole bar layout rather
            // than fading the list. The padding and justification swap happens partway through.
            if (isOffScreenItemSelected) {
                cancelLayoutChangeAnimation = false

                val animStep = recyclerView
                    .resources
                    .getInteger(R.integer.control_bar_split_anim_step_duration)
                    .toLong()

                // Skipped if phase 4 has run in the meantime and set the cancel flag.
                val cancelTaskBlock: () -> Unit = {
                    if (!cancelLayoutChangeAnimation) {
                        updateControlBarVisibility()
                    }
                }

                val updateControlBarBlock: () -> Unit = {
                    // This handles the padding and justification of items on the controls list
                    // according to the use case
                    addOrRemoveItemDecoration(recyclerView, adjustJustify)
                    layoutManager.justifyContent = justifyContent
                    recyclerView.setPaddingRelative(
                        startPadding,
                        0,
                        endPadding,
                        0
                    )

                    if (splitLayout) {
                        updateControlBarVisibility()
                    }
                }

                // Split layouts update visibility at once; otherwise the update waits three
                // animation steps.
                if (splitLayout) {
                    cancelTaskBlock.invoke()
                } else {
                    recyclerView.postDelayed(cancelTaskBlock, animStep * 3)
                }

                alphaAnimator = AnimatorInflater.loadAnimator(recyclerView.context,
                    R.animator.control_bar_split_animation).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            // The padding and justification swap is posted one step after the
                            // animation starts, so it lands mid-animation rather than at the
                            // start.
                            recyclerView.postDelayed(updateControlBarBlock, animStep)
                        }
                    })
                    setTarget(controlBarSettingLayout)
                }
            } else if (phase == 1) {
                alphaAnimator = ObjectAnimator.ofFloat(
                    recyclerView,
                    View.ALPHA,
                    0f,
                    1f
                ).setDuration(animDuration)
                recyclerView.setPaddingRelative(startPadding, 0, endPadding, 0)
                layoutManager.justifyContent = justifyContent
                addOrRemoveItemDecoration(recyclerView, adjustJustify)
            } else if (phase == 4) {
                // Phase 4 applies the target layout with no animator. It invokes the callback
                // directly and flags any pending delayed visibility update to be skipped.
                cancelLayoutChangeAnimation = true
                layoutManager.justifyContent = justifyContent
                recyclerView.setPaddingRelative(startPadding, 0, endPadding, 0)
                addOrRemoveItemDecoration(recyclerView, adjustJustify)
                onAnimEndCallback?.invoke()
                alphaAnimator = null
            } else {
                // In the remaining phases, only the end padding is animated, from its current
                // value to the target, with the justification reapplied on every frame.
                alphaAnimator = ValueAnimator.ofInt(
                    recyclerView.paddingEnd,
                    endPadding)
                    .apply {
                        addUpdateListener {
                            layoutManager.justifyContent = justifyContent
                            recyclerView.setPaddingRelative(
                                startPadding,
                                0,
                                it.animatedValue as Int,
                                0
                            )
                        }
                    }
            }
        }

        // onAnimationEnd also runs when an animator is cancelled, so the callback fires in either
        // case. Phase 4 leaves no animator here, having already called it.
        alphaAnimator?.run {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onAnimEndCallback?.invoke()
                }
            })
            start()
        }
    }

    /**
     * Branches are tested in order and only the first match runs. Most return after doing their
     * own work; the others yield a Runnable, which is posted to the UI thread at the end.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        val runBlock: Runnable = when {
            event.isExiting(Main.RESET_KEY) ||
                    event.isEntering(CameraInit.INIT_GET_CHARACTERISTICS_KEY) -> {
                // After a reset or on fetching camera characteristics, the view model starts
                // listening with false and the bar is rebuilt.
                viewModel.startListening(event.context, false)
                Runnable { updateControlBar() }
            }
            event.isEntering(INFLATION_STATES) -> {
                // The view model starts listening with true only when this mode load is part of
                // camera init.
                if (CameraModeSwitch.isUseCase(event.context, UseCase.CAMERA_INIT)) {
                    viewModel.startListening(event.context, true)
                }

                // A mode reload caused by a control panel change keeps the current bar state, such
                // as DETAILS; any other switch returns to DEFAULT.
                if (!CameraModeSwitch.isSwitchCase(event.context, Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE)) {
                    viewModel.cancelSwitchToDefaultTimer()
                    viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
                }

                // The display flash setting is read here, before posting. The posted block resets
                // the settings button only when that flash is off.
                val isFlashSettingOn = SettingsHelper.isDisplayFlashEnabled(
                    SettingsManager.get(SettingsManager.SW_FLASH)
                )

                runOnUiThread {
                    quickControlsAdapter?.notifyDataSetChanged()
                    updateControlBarVisibility()
                    // The new mode may have control panel settings or none.
                    ControlBarFlashListener(this, 1).invoke()
                    if (!isFlashSettingOn) {
                        updateSettingsButton(false)
                    }
                }
                return
            }
            event.isEntering(SettingsStates.SETTINGS_OPEN_KEY) -> {
                viewModel.cancelSwitchToDefaultTimer()
                viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)
                // The bar is reset to DEFAULT before the settings activity is started on the UI
                // thread.
                runOnUiThread { mEventHandler.startActivity(Util.ActivityLaunchRequestInfo(
                    Intent(mParentView.context, SettingsActivity::class.java), 5, 0, null)) }
                return
            }
            // Full teardown on app closing. It resets the flags, cancels the caret animation,
            // detaches the view model's sub-state-machine listeners, unregisters every notifier
            // and setting listener, and saves the tap count.
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                isInModeChange = false

                hiddenState = true
                hasInflated = false
                playedCaretAnimation = false

                viewModel.cancelSwitchToDefaultTimer()
                viewModel.controlBarState.postValue(ControlBarViewModel.ControlBarState.DEFAULT)

                runOnUiThread { caretAnimator?.cancel() }

                removeListeners()

                val fsmContext = event.context

                fsmContext.getSubStateMachine(SubStateMachineType.MCF)
                    .removeStateListener(viewModel.mcfStateAdapter)

                fsmContext.getSubStateMachine(SubStateMachineType.EXPOSURE)
                    .removeStateListener(viewModel.autoExposureStateMachineListener)

                // Only the torch-control sub machine is null-checked here; the others are used
                // directly.
                fsmContext.getSubStateMachine(SubStateMachineType.TORCH_CONTROL)
                    ?.removeStateListener(viewModel.mTorchControlListener)

                fsmContext.getSubStateMachine(SubStateMachineType.MULTI_CAMERA)
                    .removeStateListener(viewModel.mActivePhysicalCameraIdListener)

                fsmContext.getSubStateMachine(SubStateMachineType.ENV_INFO)
                    .removeStateListener(viewModel.envListener)

                ComponentVisibilityControl.registerControlPanelListener(false, viewModel.mAutoDisplayFlashListener,
                    Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

                viewModel.autoSetting.clear()

                ComponentVisibilityControl.registerControlPanelListener(false, controlPanelAutoHideListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

                ComponentVisibilityControl.registerControlPanelListener(false, mAutoDisplayFlashListener,
                    Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

                Notifier.removeListener(Notifier.TYPE.GESTURE, notifierListener)
                Notifier.removeListener(
                    Notifier.TYPE.APPLY_PREVIEW_DONE,
                    applyPreviewDoneListener
                )
                Notifier.removeListener(
                    Notifier.TYPE.SHOW_LP_COMPONENT,
                    lpComponentSelectedListener
                )

                // Taps from both adapters are summed into the session bundle. The counters are
                // zeroed when the closing state is exited.
                val controlBarInteractions = (quickControlsAdapter?.controlBarInteractions ?: 0) +
                        (settingValuesAdapter?.controlBarInteractions ?: 0)
                event.context.getBundle(BundleType.SESSION)
                    .putInt("ANALYTICS_CONTROL_BAR_TAPS", controlBarInteractions)
                return
            }
            event.isExiting(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                quickControlsAdapter?.apply {
                    controlBarInteractions = 0
                }

                settingValuesAdapter?.apply {
                    controlBarInteractions = 0
                }

                viewModel.hasAutoEnhanceStateChanged = false

                controlBarShouldHideInSplitScreen = false

                return
            }
            // Codec video mode ignores this branch. Hide-all-UI or super slow motion fades the bar
            // out, a timer capture restores it, and any other case does nothing.
            event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) ||
                    event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) -> {
                if (SettingsHelper.isCodecVideoMode()) return
                when {
                    SingleShotStates.shouldHideAllUi(event.context) ||
                            SettingsHelper.isSuperSlowMotionEnabled() -> {
                        hiddenState = true
                        Runnable { fadeOutIcon(controlBarSettingLayout) }
                    }
                    isTimerCapture(event) -> {
                        hiddenState = false
                        Runnable {
                            controlBarSettingLayout?.alpha = 1f
                            updateControlBarVisibility()
                        }
                    }
                    else -> return
                }
            }
            // The bar is hidden at once unless the bundle marks an auto capture. Clicks are
            // blocked and the view model is flagged as capturing. This branch comes before the
            // disable-click branch, so SINGLE_SHOT_KEY is handled here.
            event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) -> {
                if (!SettingsHelper.isCodecVideoMode()) {
                    val isAutoCapture = event.context
                        .getBundle(BundleType.SINGLE_SHOT)
                        .containsKey("CAPTURE_AUTO_CAPTURE_TYPE")

                    if (!isAutoCapture) {
                        runOnUiThread {
                            controlBarSettingLayout?.visibility = View.INVISIBLE
                        }
                    }
                }

                viewModel.isInCapture = true

                quickControlsAdapter?.clickEnabled = false
                settingValuesAdapter?.clickEnabled = false
                clickEnabled = false

                return
            }
            // Setting listeners are removed and the bar fades out while the new mode's UI is
            // shown.
            event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) -> {
                removeListeners()
                hiddenState = true
                Runnable { fadeOutIcon(controlBarSettingLayout) }
            }
            // && binds tighter than ||. This branch therefore covers mode changes that are not
            // control panel changes, plus entry into any hide state. Panel-change mode changes
            // fall through to the later MODE_CHANGE branch.
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) &&
                    !CameraModeSwitch.isSwitchCase(event.context, Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE) ||
                    event.isEntering(HIDE_STATES) -> {
                isInModeChange = true

                quickControlsAdapter?.clickEnabled = false
                settingValuesAdapter?.clickEnabled = false
                clickEnabled = false

                val isCameraInit = CameraModeSwitch.isUseCase(event.context, UseCase.CAMERA_INIT)

                // Entering review means the capture has finished.
                if (event.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
                    viewModel.isInCapture = false
                }
                // A mode switch during camera init leaves hiddenState as it is.
                if (!isCameraInit) {
                    hiddenState = true
                }

                Notifier.removeListener(Notifier.TYPE.GESTURE, notifierListener)

                // Hide states fade the bar out; a mode change hides it at once and lets the caret
                // hint play again.
                if (event.isEntering(HIDE_STATES)) {
                    runOnUiThread { fadeOutIcon(controlBarSettingLayout) }
                } else {
                    runOnUiThread { controlBarSettingLayout?.visibility = View.INVISIBLE }
                    playedCaretAnimation = false
                }
                removeListeners()
                return
            }
            // Only a gallery opened with its custom animation fades the bar; otherwise nothing
            // changes.
            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val bundle = event.context.getBundle(BundleType.GALLERY)
                if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    return
                }
                hiddenState = true
                Runnable { fadeOutIcon(controlBarSettingLayout) }
            }
            // Only panel-change mode switches reach this point. Clicks are blocked, but the bar
            // stays visible and its listeners stay attached.
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                isInModeChange = true
                quickControlsAdapter?.clickEnabled = false
                settingValuesAdapter?.clickEnabled = false
                clickEnabled = false
                controlBarShouldHideInSplitScreen = false
                return
            }
            event.isEntering(SHOW_STATES) ||
                    event.isEntering(VIDEO_CAPTURE_STATES) -> {
                // Video capture states fade the bar out; show states restore full alpha and
                // visibility.
                runOnUiThread(
                    if (event.isEntering(VIDEO_CAPTURE_STATES)) {
                        Runnable { fadeOutIcon(controlBarSettingLayout) }
                    } else {
                        Runnable {
                            controlBarSettingLayout?.alpha = 1f
                            updateControlBarVisibility()
                        }
                    }
                )

                // With super slow motion on, recording only fades the bar. Clicks, flags and
                // listeners are not restored.
                if (event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) &&
                    SettingsHelper.isSuperSlowMotionEnabled()
                ) {
                    return
                }
                viewModel.isInCapture = false
                hiddenState = false
                isInModeChange = false

                if (SettingsHelper.isDualScreenSupported(mEventHandler.isCliDisplay)) {
                    SettingsHelper.isExternalDisplaySupport()
                }

                quickControlsAdapter?.clickEnabled = true
                settingValuesAdapter?.clickEnabled = true

                runOnUiThread {
                    quickControlsRecycler?.adapter?.notifyDataSetChanged()
                    updateSettingsButton(false)
                }

                if (viewModel.wasVideoNvChangedOnControlBar) {
                    event.context.getBundle(BundleType.VIDEO).putInt(
                        "ANALYTICS_VIDEO_NV_SUGGESTION",
                        -1
                    )
                    viewModel.wasVideoNvChangedOnControlBar = false
                }

                // Listeners are registered again each time a show state is entered. Hide,
                // mode-change and closing paths remove the setting listeners through
                // removeListeners.
                ComponentVisibilityControl.registerControlPanelListener(true, controlPanelAutoHideListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

                ComponentVisibilityControl.registerControlPanelListener(true, mAutoDisplayFlashListener,
                    Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

                Notifier.addListener(Notifier.TYPE.GESTURE, notifierListener)

                Notifier.addListener(
                    Notifier.TYPE.APPLY_PREVIEW_DONE,
                    applyPreviewDoneListener
                )

                Notifier.addListener(
                    Notifier.TYPE.SHOW_LP_COMPONENT,
                    lpComponentSelectedListener
                )

                // Each panel setting key gets this component's toast listener plus the view
                // model's value and lock listeners. Dual screen mode additionally gets the view
                // model's value listener.
                ControlPanelHelper.ALL_SETTINGS_KEYS.forEach { key ->
                    SettingsManager.registerChangeListener(SettingsManager.getKey(key.mName)!!, settingChangedListener)
                }

                ControlPanelHelper.ALL_SETTINGS_KEYS.forEach { key ->
                    SettingsManager.registerChangeListener(SettingsManager.getKey(key.mName)!!,
                            viewModel.settingChangedListener)
                    SettingsManager.registerLockedChangeListener(SettingsManager.getKey(key.mName)!!,
                            viewModel.settingLockedChangedListener)
                }

                SettingsManager.registerChangeListener(SettingsManager.getKey(
                        SettingsManager.DUAL_SCREEN_MODE.mName)!!, viewModel.settingChangedListener)

                if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {

                    if (!playedCaretAnimation) {
                        // On first use, the counter is set to 4. The hint therefore plays at the
                        // first idle, and the first panel open raises the counter to 5, which
                        // stops it.
                        if (!(SettingsManager.get(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL).mValue as Boolean)) {
                            SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL, true)
                            SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 4)
                        }
                        val numExposures = (SettingsManager.get(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT).
                            mValue as Number).toInt()
                        if (numExposures < 5) {
                            playedCaretAnimation = true

                            controlPanelToggle?.let { toggle ->

                                if (caretAnimator == null) {
                                    caretAnimator = AnimatorInflater.loadAnimator(toggle.context,
                                        R.animator.control_bar_attention_animator).also {
                                        it.setTarget(toggle)
                                        it.startDelay = toggle.resources.getInteger(R.integer.control_bar_attention_anim_duration).toLong()
                                    }
                                }
                            }
                            runOnUiThread { caretAnimator?.start() }
                        }
                    }

                    // In photo idle, the external display flip is scheduled after its delay. Other
                    // idle states end here.
                    if (event.isEntering(PhotoStates.PHOTO_IDLE_KEY)) {
                        quickControlsRecycler?.let { recycler ->
                            recycler.postDelayed({ playExternalDisplayButtonAnimation() },
                                recycler.context.resources.getInteger(R.integer.external_display_flip_duration).toLong())
                        }
                        return
                    }
                }
                return
            }
            event.isEntering(VideoStates.VIDEO_PREPARE_CAPTURE_KEY) -> {
                val bundle = event.context.getBundle(BundleType.VIDEO)

                // From API 33, the typed getSerializable overload is used; older versions fall
                // back to the untyped call and cast.
                val captureTrigger = if (bundle != null) {
                    (if (Util.isAtLeastBuildVersion(33))
                        bundle.getSerializable("CAPTURE_TRIGGER", TriggerType::class.java)
                    else bundle.getSerializable("CAPTURE_TRIGGER")) as TriggerType?
                } else {
                    null
                }

                // Anything other than the shutter button or a touch counts as an auto capture,
                // including a missing bundle or trigger. Only auto captures fade the bar.
                val autoCapture = captureTrigger != TriggerType.SHUTTER_BTN &&
                        captureTrigger != TriggerType.TOUCH

                Runnable {
                    if (autoCapture) {
                        fadeOutIcon(controlBarSettingLayout)
                    }
                }
            }
            // Only item clicks are blocked; the toggle and layout are left alone.
            event.isEntering(DISABLE_CLICK_STATES) -> {
                quickControlsAdapter?.clickEnabled = false
                settingValuesAdapter?.clickEnabled = false
                return
            }
            // After the camera opens, the bar is shown again, but item clicks stay blocked until a
            // show state re-enables them.
            event.isExiting(CameraModeSwitch.MODE_OPEN_CAMERA_KEY) -> {
                hiddenState = false
                if (CameraModeSwitch.isUseCase(event.context, UseCase.CAMERA_INIT)) {
                    isInModeChange = false
                }

                quickControlsAdapter?.clickEnabled = false
                settingValuesAdapter?.clickEnabled = false

                Runnable {
                    controlBarSettingLayout?.alpha = 1f
                    updateControlBarVisibility()
                }
            }
            SingleShotStates.shouldShowAllUi(event) -> {
                hiddenState = false
                Runnable {
                    controlBarSettingLayout?.alpha = 1f
                    updateControlBarVisibility()
                }
            }
            else -> {
                // Re-entering photo idle with auto enhance supported stores whether its option
                // changed in the session bundle. No view work follows.
                if (event.isReentering(PhotoStates.PHOTO_IDLE_KEY) && SettingsHelper.isAutoEnhanceSupported()) {
                    event.context.getBundle(BundleType.SESSION).putBoolean(
                        "ANALYTICS_AUTO_ENHANCE_OPTION_CHANGED",
                        viewModel.hasAutoEnhanceStateChanged
                    )
                }
                return
            }
        }
        // Every branch that did not return posts its Runnable here.
        runOnUiThread(runBlock)
    }

    /**
     * Removes only the per-setting change and lock listeners; notifier listeners are removed
     * separately by the callers that need it.
     */
    private fun removeListeners() {
        ControlPanelHelper.ALL_SETTINGS_KEYS.forEach {
            SettingsManager.unregisterChangeListener(SettingsManager.getKey(it.mName)!!, settingChangedListener)
        }

        ControlPanelHelper.ALL_SETTINGS_KEYS.forEach {
            SettingsManager.unregisterChangeListener(SettingsManager.getKey(it.mName)!!,
                    viewModel.settingChangedListener)
            SettingsManager.unregisterLockedChangeListener(SettingsManager.getKey(it.mName)!!,
                    viewModel.settingLockedChangedListener)
        }
    }

    override fun updateViewStub() {
        // Setting this re-evaluates toggle clickability through the observable delegate.
        hasInflated = true
    }

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    /**
     * The description names the action a tap performs: "close" while the panel is open and "open"
     * while it is closed.
     */
    private fun getToggleDescription(isOn: Boolean) = mParentView.resources.run {
        if (isOn) getString(R.string.talkback_control_panel_close)
        else getString(R.string.talkback_control_panel_open)
    }
}
