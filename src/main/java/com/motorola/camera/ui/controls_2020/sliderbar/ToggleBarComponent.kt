/*
 * Drives one toggle button that switches between a plain toggle look and a selected slider-bar
 * look, and hides, shows or disables it as the camera state machine and other UI panels change.
 * Camera states arrive through stateChanged, which maps each listened state set to visibility,
 * clickability and the tap-preview setting. Notifier events for the control panel, face beauty,
 * dual capture, zoom and display flash arrive through five visibility listeners. Each panel
 * records its open or closed flag in toggleBarsStateHelper, and the button animates back in only
 * when that helper reports the other views collapsed. Listeners are registered when mode loading
 * ends and removed on app closing, so those two calls must stay paired.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.ArraySet
import android.util.StateSet
import android.view.View
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE
import com.motorola.camera.Notifier.TYPE.CONTROL_PANEL_TRIGGERED
import com.motorola.camera.Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED
import com.motorola.camera.Notifier.TYPE.SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT
import com.motorola.camera.Notifier.TYPE.SHOW_MODE_COMPONENT
import com.motorola.camera.Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
import com.motorola.camera.editor.ui.FilterButtonClickListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R
import com.motorola.camera.utility.isTimerCapture

/**
 * A toggle button that switches between the toggle view and the slider bar view.
 */
abstract class ToggleBarComponent(
    view: View?,
    eventListener: EventListener
) : RotationAwareComponent(view, eventListener) {
    /**
     * Found in inflateViewStub and null before that, so every method that touches it returns early
     * or skips its view work when it is null.
     */
    @JvmField var buttonControl: ImageButton? = null
    var modeChanged = false
    /**
     * Each of these listeners pairs an open and a close callback with one notifier type, and all
     * of them are attached and detached together in registerSettingsChangeListener.
     */
    val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(::onPanelOpen, ::onPanelClose, CONTROL_PANEL_TRIGGERED)
    val showFaceBeautyComponent = ComponentVisibilityControl.createControlVisibilityByNotifier(::onFaceBeautyControlShow, ::onFaceBeautyControlHide, FACE_BEAUTY_SLIDER_TRIGGERED)
    val showDualCaptureLayoutComponent = ComponentVisibilityControl.createControlVisibilityByNotifier(::onDualCaptureOpen, ::onDualCaptureClose, SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT)
    val zoomTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(::onZoomSliderShow, ::onZoomSliderHide, ZOOM_SLIDER_TRIGGERED)
    val mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier(::onPreCapture, ::onPostCapture, AUTO_DISPLAY_FLASH_FIRE)
    /**
     * Holds the per-panel expanded flags and whether the button may be visible; the panel
     * callbacks and stateChanged all share it, and app closing resets it.
     */
    @JvmField val toggleBarsStateHelper: ToggleBarStateHelper = ToggleBarStateHelper()
    /**
     * Copies the boolean payload of a TOGGLE_TAP_PREVIEW notification into the shared setting
     * through enableTapPreview.
     */
    val notifierListener = Notifier.Listener { _, enabled -> enableTapPreview(enabled as Boolean) }
    /**
     * Passed to selectButtonAction during inflation as the initial selected state, so false starts
     * the button in the toggle look.
     */
    var initShowToggle = false
    /**
     * True only for FilterMeisheComponent unless a subclass overrides it; it gates the tap-preview
     * listener, the tap-preview enable in showSliderBar and the choice of selected icon.
     */
    open val isTapSupported: Boolean
        get() = this is FilterMeisheComponent
    /**
     * Any change to the SW_FLASH setting hides the button on the UI thread, whatever the new value
     * is.
     */
    private val settingChangedListener = SettingChangeListener<Any> {
        runOnUiThread {
            hide()
        }
    }
    /**
     * Adds or removes, depending on register, the five notifier listeners, the SW_FLASH setting
     * listener and, for tap-supporting components, the TOGGLE_TAP_PREVIEW listener; stateChanged
     * calls it with true when mode loading ends and with false on app closing.
     */
    private fun registerSettingsChangeListener(register: Boolean) {
        val controlPanelSetting = SettingsManager.SW_FLASH
        val component = showFaceBeautyComponent
        ComponentVisibilityControl.registerControlPanelListener(register, component, FACE_BEAUTY_SLIDER_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, panelTriggeredListener, CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, zoomTriggeredListener, ZOOM_SLIDER_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, mAutoDisplayFlashListener, AUTO_DISPLAY_FLASH_FIRE)
        ComponentVisibilityControl.registerControlPanelListener(register, showDualCaptureLayoutComponent, SHOW_DUAL_CAPTURE_LAYOUT_COMPONENT)
        val shouldRegisterSettingsChanged = controlPanelSetting
        val listener = settingChangedListener
        if (register) {
            SettingsManager.registerChangeListener(shouldRegisterSettingsChanged, listener)
        } else {
            SettingsManager.unregisterChangeListener(shouldRegisterSettingsChanged, listener)
        }
        // Components without tap support never add the tap-preview listener, so they skip both the
        // add and the remove.
        if (!isTapSupported) return
        if (register) {
            Notifier.addListener(Notifier.TYPE.TOGGLE_TAP_PREVIEW, notifierListener)
        } else {
            Notifier.removeListener(Notifier.TYPE.TOGGLE_TAP_PREVIEW, notifierListener)
        }
    }

    /**
     * The button must be looked up first, because the click listener, the selected state and the
     * drawable setup each return early when it is null.
     */
    override fun inflateViewStub() {
        val parent = mParentView
        buttonControl = parent?.findViewById(R.id.toggle_bar_button)
        setupClickListener()
        selectButtonAction(buttonControl, initShowToggle)
        setupImageDrawable()
    }

    /**
     * Only the button rotates, and before inflation there is nothing to rotate.
     */
    override fun getRotatedViews(): List<View> {
            val tmp = buttonControl
            return if (tmp == null) emptyList() else listOf(tmp)
        }
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES
    /**
     * Restores the unselected look: on the cover display the button returns to offset 0, and the
     * tints come from the active pair when isFeatureInUse is true, otherwise from the normal pair.
     */
    open fun showToggle() {
        val tmp = buttonControl ?: return
        if (mEventHandler.isCliDisplay) {
            tmp.translationX = 0f
        }
        var selectorId = R.color.toggle_bar_button_selector
        var contentId = R.color.toggle_bar_button_content_selector
        if (isFeatureInUse) {
            selectorId = R.color.toggle_bar_button_active_selector
            contentId = R.color.toggle_bar_button_active_content_selector
        }
        tmp.backgroundTintList = ContextCompat.getColorStateList(tmp.context, selectorId)
        tmp.imageTintList = ContextCompat.getColorStateList(tmp.context, contentId)
        onApplyTint(tmp.backgroundTintList, tmp.imageTintList)
    }

    /**
     * Gives the button its selected look and, on the cover display, moves it to the far edge.
     */
    open fun showSliderBar() {
        val tmp = buttonControl
        var translateValue = 0f
        if (tmp != null) {
            if (mEventHandler.isCliDisplay) {
                if (mEventHandler.layoutManager.isLandscape) {
                    translateValue = 0f
                } else {
                    // In portrait the offset is the real screen width including decor, minus the
                    // button width and one margin on each side. For example, 1080 - 144 - 2 × 24 =
                    // 888 px, which becomes -888 in a right-to-left layout. In landscape the
                    // offset stays 0.
                    val menuVisionEnteredScreenRight = DisplayMetricsHelper.getRealSizeWithDecor(tmp.context as Activity, true).x
                            .toFloat() - tmp.width - tmp.resources.getDimension(R.dimen.toggle_bar_margin) * 2
                    translateValue = if (CameraApp.sInstance.isRtlLayout) menuVisionEnteredScreenRight * -1 else menuVisionEnteredScreenRight
                }
                tmp.translationX = translateValue
            }

            // selected colors and description
            tmp.backgroundTintList = ContextCompat.getColorStateList(tmp.context, R.color.toggle_bar_button_selector)
            tmp.imageTintList = ContextCompat.getColorStateList(tmp.context, R.color.toggle_bar_button_content_selector)
            tmp.contentDescription = mParentView!!.resources.getString(R.string.talkback_toggle_close)
            onApplyTint(tmp.backgroundTintList, tmp.imageTintList)
        }
        // The icon tint follows the display flash setting: it is reversed while display flash is
        // enabled, and otherwise reverseColor chooses the active or normal tint.
        if (SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH))) {
            reverseColor(true)
        } else {
            reverseColor(false)
        }

        // Opening the slider on a tap-supporting component also turns the tap-preview setting on.
        if (isTapSupported) {
            enableTapPreview(true)
        }
    }

    /**
     * The selected state drives the look: a selected button gets the slider-bar styling and an
     * unselected one the toggle styling, while a null button is ignored.
     */
    open fun selectButtonAction(button: ImageButton?, checked: Boolean) {
        button?.let {
            it.isSelected = checked
            if (it.isSelected) {
                showSliderBar()
            } else {
                showToggle()
            }
        }
    }

    /**
     * Click handling goes to a FilterButtonClickListener built with this component; without an
     * inflated button no listener is set.
     */
    open fun setupClickListener() {
        val tmp: View = buttonControl ?: return
        tmp.isClickable = true
        val clickListener = FilterButtonClickListener(8, tmp, this)
        tmp.setOnClickListener(clickListener)
    }

    /**
     * Builds a StateListDrawable that cross-fades between the selected icon and the default icon
     * over cross_fade_anim_duration, or over 0 ms when there is no parent view.
     */
    open fun setupImageDrawable() {
        val duration: Int
        val parent = mParentView
        duration = parent?.resources?.getInteger(R.integer.cross_fade_anim_duration) ?: 0
        val tmp = buttonControl ?: return
        val transition = StateListDrawable()

        // icon while selected
        val sliderOpenIcon = if (isTapSupported) drawableIcon else ContextCompat.getDrawable(mParentView!!.context, R.drawable.ic_close)
        transition.addState(intArrayOf(android.R.attr.state_selected), sliderOpenIcon)

        // icon in every other state
        transition.addState(StateSet.WILD_CARD, drawableIcon)
        transition.setEnterFadeDuration(duration)
        transition.setExitFadeDuration(duration)
        tmp.setImageDrawable(transition)
    }

    final override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    /**
     * Only the first matching branch runs, so branch order decides which action wins when a state
     * falls into several sets. Branches that return leave the tap-preview setting alone. App
     * closing, a mode change not caused by face beauty, and the hide states fall through to the
     * end, which turns tap preview off.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        when {
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                registerSettingsChangeListener(true)
                return
            }
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                runOnUiThread {
                    buttonControl?.isSelected = false
                    remove()
                }
                // Besides posting the view removal, this unregisters every listener, blocks the
                // visible state and resets the helper's flags.
                registerSettingsChangeListener(false)
                toggleBarsStateHelper.setAllowVisibleState(false)
                toggleBarsStateHelper.resetFlags()
            }
            event.isEntering(SHOW_STATES)-> {
                toggleBarsStateHelper.setAllowVisibleState(true)
                runOnUiThread { buttonControl?.isClickable = true }
                return
            }
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                modeChanged = true
                runOnUiThread {
                    cancelAnimation()
                    hide()
                }
                val modeReason = (event.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.MODE)
                // For mode or mono switches that did not start from the control panel, the mode
                // component is told that the button is unselected.
                if (CameraModeSwitch.isUseCaseAny(event.mFsmContext as FsmContext, UseCase.MODE_SWITCH, UseCase.MONO_SWITCH) &&
                    !CameraModeSwitch.isSwitchCase(event.mFsmContext as FsmContext, Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE)) {
                    notifyModeComponent(false)
                }
                toggleBarsStateHelper.setAllowVisibleState(false)
                // When face beauty caused the switch, a MODE value of 1 enables tap preview and
                // any other value disables it; the branch then returns, which skips the trailing
                // disable.
                if (modeReason.getString("SETTING") == SettingsManager.FACE_BEAUTY.mName) {
                    val extraData = modeReason.getInt("MODE")
                    enableTapPreview(extraData == 1)
                    return
                }
            }
            event.isEntering(HIDE_STATES) -> {
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread {
                    if (mParentView != null) {
                        cancelAnimation()
                        hide()
                    }
                }
            }
            event.isEntering(ANIMATE_HIDE_STATES) -> {
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread {
                    val parent = mParentView
                    if (parent != null && parent.visibility == View.VISIBLE) {
                        animateHide()
                    }
                }
                return
            }
            event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) -> {
                val fsmContext = event.mFsmContext as FsmContext
                // The button can come back here only during a timer capture that does not hide all
                // UI, and it animates in only when the other views are collapsed.
                if (SingleShotStates.shouldHideAllUi(fsmContext) || !isTimerCapture(event)) return
                toggleBarsStateHelper.setAllowVisibleState(isCurrentComponentAvailable)
                if (!toggleBarsStateHelper.isOtherViewCollapseState) return
                runOnUiThread { animateShow() }
                return
            }
            // During a single shot the button stays as it is unless shouldHideAllUi is true, in
            // which case it is hidden and made unclickable until the capture-timer exit or a show
            // state restores clickability. In auto NV mode, visibility is blocked without hiding
            // the button.
            event.isEntering(DISABLE_STATES) -> {
                if (!SingleShotStates.shouldHideAllUi(event.mFsmContext as FsmContext)) {
                    if (SettingsHelper.isAutoNVMode()) {
                        toggleBarsStateHelper.setAllowVisibleState(false)
                    }
                    return
                }
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread {
                    buttonControl?.isClickable = false
                    cancelAnimation()
                    hide()
                }
                return
            }
            event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> {
                runOnUiThread { buttonControl?.isClickable = true }
                return
            }
            // The button is hidden only when the gallery opens with the custom animation flag; a
            // missing bundle leaves it unchanged.
            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val bundle = (event.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.GALLERY)
                if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) return
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread {
                    cancelAnimation()
                    hide()
                }
                return
            }
            // The button is shown again only when the gallery open was cancelled.
            event.isExiting(GalleryStates.GALLERY_OPEN_KEY) -> {
                if (!(event.mFsmContext as FsmContext)
                        .getBundle(FsmContext.BundleType.GALLERY)
                        .getBoolean("OPEN_GALLERY_CANCEL")) return
                runOnUiThread { show() }
                return
            }
            else -> return
        }
        enableTapPreview(false)
    }

    /**
     * While display flash fires, a selected button switches to the reversed icon tint;
     * onPostCapture restores the tint whether or not the button is selected.
     */
    private fun onPreCapture() {
        runOnUiThread {
            buttonControl?.let {
                if (it.isSelected) {
                    reverseColor(true)
                }
            }
        }
    }

    private fun onPostCapture() {
        runOnUiThread { reverseColor(false) }
    }

    /**
     * Broadcasts the selection under IS_SELECTED to SHOW_MODE_COMPONENT listeners, and does
     * nothing when the component is unavailable in the current mode.
     */
    open fun notifyModeComponent(isSelected: Boolean) {
        if (!isCurrentComponentAvailable) return
        val bundle = Bundle().apply { putBoolean("IS_SELECTED", isSelected) }
        Notifier.sNotifier.notify(SHOW_MODE_COMPONENT, bundle)
    }

    /**
     * Called after the button tints change; subclasses may tint their own views to match.
     */
    open fun onApplyTint(backgroundTint: ColorStateList?, contentTint: ColorStateList?) {}

    /**
     * Chooses the icon tint: reversed when isReverse is true, otherwise active while the feature
     * is in use, otherwise normal; the background tint is never changed here.
     */
    open fun reverseColor(isReverse: Boolean) {
        val tmp = buttonControl ?: return
        var iconId = R.color.toggle_bar_button_active_content_selector
        if (isReverse) {
            iconId = R.color.toggle_bar_button_content_reverse_selector
        } else if (!isFeatureInUse) {
            iconId = R.color.toggle_bar_button_content_selector
        }
        tmp.imageTintList = ContextCompat.getColorStateList(tmp.context, iconId)
        onApplyTint(tmp.backgroundTintList, tmp.imageTintList)
    }

    /**
     * A boolean to mark that if Component is available under current camera mode.
     *
     * @return true   Component is available.
     * false  Component is not available.
     */
    abstract val isCurrentComponentAvailable: Boolean

    /**
     * Selects the active tint pair in showToggle and in reverseColor.
     */
    abstract val isFeatureInUse: Boolean
    /**
     * The default icon, which tap-supporting components also use as their selected icon.
     */
    abstract val drawableIcon: Drawable?


    private fun onPanelOpen() {
        if (!isCurrentComponentAvailable) {
            return
        }

        toggleBarsStateHelper.setViewExpandState(1, true)
        runOnUiThread { animateHide() }
    }

    private fun onPanelClose() {
        if (!isCurrentComponentAvailable) {
            return
        }

        toggleBarsStateHelper.setViewExpandState(1, false)
        if (toggleBarsStateHelper.isOtherViewCollapseState) {
            runOnUiThread { animateShow() }
            // Closing the control panel also re-announces the current selection to the mode
            // component.
            buttonControl?.let {
                notifyModeComponent(it.isSelected)
            }
        }
    }

    private fun onFaceBeautyControlShow() {
        if (!isCurrentComponentAvailable) {
            return
        }
        // Face beauty and zoom hide the button at once instead of animating it out, and zoom first
        // cancels any running animation.
        toggleBarsStateHelper.setViewExpandState(2, true)
        runOnUiThread { hide() }
    }

    private fun onFaceBeautyControlHide() {
        if (!isCurrentComponentAvailable) {
            return
        }
        toggleBarsStateHelper.setViewExpandState(2, false)
        if (toggleBarsStateHelper.isOtherViewCollapseState) {
            runOnUiThread { animateShow() }
        }
    }

    private fun onDualCaptureOpen() {
        if (!isCurrentComponentAvailable) {
            return
        }
        toggleBarsStateHelper.setViewExpandState(32, true)
        runOnUiThread { animateHide() }
    }

    private fun onDualCaptureClose() {
        if (!isCurrentComponentAvailable) {
            return
        }
        toggleBarsStateHelper.setViewExpandState(32, false)
        if (toggleBarsStateHelper.isOtherViewCollapseState) {
            runOnUiThread { animateShow() }
        }
    }

    private fun onZoomSliderShow() {
        if (!isCurrentComponentAvailable) {
            return
        }
        toggleBarsStateHelper.setViewExpandState(8, true)
        runOnUiThread { cancelAnimation() }
        runOnUiThread { hide() }
    }

    private fun onZoomSliderHide() {
        if (!isCurrentComponentAvailable) {
            return
        }
        toggleBarsStateHelper.setViewExpandState(8, false)
        if (toggleBarsStateHelper.isOtherViewCollapseState) {
            runOnUiThread { animateShow() }
        }
    }

    companion object {
        @JvmField
        val INFLATION_STATES: List<StateKey> = mutableListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        @JvmField
        val SHOW_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }
        @JvmField
        val HIDE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            addAll(listOf(
                ErrorState.ERROR_KEY,
                SingleShotStates.SS_WAIT_FOR_DOC_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                CameraModeSwitch.MODE_SLIDER_EDIT,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY
            ))
        }
        @JvmField
        val ANIMATE_HIDE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf<StateKey>(SingleShotStates.SS_CAPTURE_TIMER_KEY))
            addAll(listOf<StateKey>(MultiShotStates.MULTI_SHOT_KEY))
        }
        @JvmField
        val DISABLE_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf<StateKey>(SingleShotStates.SINGLE_SHOT_KEY))
        }
        /**
         * stateChanged receives only the keys in this union, so any key it tests must also be
         * added here; SS_CAPTURE_TIMER_KEY arrives through ANIMATE_HIDE_STATES.
         */
        @JvmField
        val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
            addAll(ANIMATE_HIDE_STATES)
            addAll(listOf<StateKey>(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf<StateKey>(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf<StateKey>(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
        }

        /**
         * Writes the shared TOGGLE_TAP_PREVIEW setting; being static, it can be called without a
         * component instance.
         */
        @JvmStatic
        fun enableTapPreview(enabled: Boolean) {
            SettingsManager.set(SettingsManager.TOGGLE_TAP_PREVIEW, enabled)
        }
    }
}
