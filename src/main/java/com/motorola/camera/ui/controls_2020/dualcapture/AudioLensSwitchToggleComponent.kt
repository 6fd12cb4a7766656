/*
 * Manages two buttons in dual-capture video mode: an audio lens switch toggle, and a
 * picture-in-picture window toggle that appears only while recording with the switch on. Camera
 * state changes drive the work through stateChanged. Those changes inflate the views, register or
 * unregister the listeners, show or hide the buttons, track recording and turn the setting off
 * when a mode change leaves dual-capture video. Zoom slider and mode component notifications hide
 * and restore the buttons, and each records an expand flag in toggleBarStateHelper so the buttons
 * come back only once every other view has collapsed. Clicks pass through the shared
 * dualCaptureStateHelper gate, and headset plug notifications can force the switch off.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

/**
 * Built with the shared DualCaptureStateHelper, whose click gate this component closes and reopens
 * around each button action.
 */
class AudioLensSwitchToggleComponent(
    view: View?,
    eventListener: EventListener,
    stateHelper: DualCaptureStateHelper
) : RotationAwareComponent(view, eventListener), Notifier.Listener {

    /**
     * Only a true result from setAllowClickState(false) lets a click go ahead. The gate is
     * reopened by the click itself, by entering a show state in dual-capture video mode, or
     * directly at app closing.
     */
    val dualCaptureStateHelper = stateHelper

    /**
     * Holds the expand flags of other views (8 for the zoom slider, 32 for the mode component) and
     * the allow-visible state. isOtherViewCollapseState() is checked before any button is shown
     * again.
     */
    val toggleBarStateHelper = ToggleBarStateHelper()

    var audioLensSwitchButton: ImageButton? = null
    var pipWindowButton: ImageButton? = null

    /**
     * Read with an unchecked "as Boolean" cast throughout, so the setting must always hold a
     * non-null Boolean.
     */
    @JvmField
    val audioLensSwitchSetting = SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH)
    val pipWindowSetting = SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW)

    /**
     * Set to true on entering VIDEO_WAIT_FOR_MEMORY_KEY. Cleared on entering a show state, on a
     * mode change and at app closing. It decides whether the picture-in-picture button appears and
     * which toast a headset plug produces.
     */
    var isRecording = false

    // Expand state flag 8 belongs to the zoom slider
    val zoomTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            // First callback: hides both buttons on the UI thread. The expand flag is set at once
            // on the calling thread, so later checks see it even before the posted hide runs.
            if (isAudioLensSwitchAvailable()) {
                runOnUiThread(Runnable {
                    updateAudioLensSwitchButtonVisibility(View.INVISIBLE)
                    updatePipWindowButtonVisibility(View.INVISIBLE)
                })
                toggleBarStateHelper.setViewExpandState(8, true)
            }
        },
        {
            // Second callback: clears flag 8, then restores each button on its own condition.
            if (isAudioLensSwitchAvailable()) {
                toggleBarStateHelper.setViewExpandState(8, false)
                // The switch button returns only if no other view is expanded and nothing is
                // recording. For example, while recording with the switch on, the switch button
                // stays hidden but the picture-in-picture button reappears.
                if (toggleBarStateHelper.isOtherViewCollapseState() && !isRecording) {
                    runOnUiThread(Runnable {
                        updateAudioLensSwitchButtonVisibility(View.VISIBLE)
                    })
                }
                // This local shadows the field with the setting's current Boolean value.
                val audioLensSwitchSetting = audioLensSwitchSetting.value as Boolean
                if (audioLensSwitchSetting && isRecording) {
                    runOnUiThread(Runnable {
                        updatePipWindowButtonVisibility(View.VISIBLE)
                    })
                }
            }
        },
        Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
    )

    // Expand state flag 32 belongs to the mode component
    val mLayoutTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            // For the mode component the whole component is hidden, not single buttons, and flag
            // 32 is marked.
            if (isAudioLensSwitchAvailable()) {
                runOnUiThread(Runnable {
                    hide()
                })
                toggleBarStateHelper.setViewExpandState(32, true)
            }
        },
        {
            if (isAudioLensSwitchAvailable()) {
                toggleBarStateHelper.setViewExpandState(32, false)
                // show() runs only when every other flag is clear. If the zoom slider still holds
                // flag 8, the component stays hidden.
                if (toggleBarStateHelper.isOtherViewCollapseState()) {
                    runOnUiThread(Runnable {
                        show()
                    })
                }
            }
        },
        Notifier.TYPE.SHOW_MODE_COMPONENT
    )

    /**
     * Fires on every change of DUAL_CAPTURE_AUDIO_LENS_SWITCH, including the forced-off writes in
     * onUpdate and stateChanged, so the button's selected state follows the stored value.
     */
    val settingChangedListener = SettingChangeListener<Any> {
        runOnUiThread(Runnable {
            setupAudioLensSwitchDrawable(audioLensSwitchSetting.value as Boolean)
        })
    }

    /**
     * A button that has not been inflated is skipped, so the list holds between zero and two
     * views.
     */
    override fun getRotatedViews(): List<View> {
        val views = ArrayList<View>()
        audioLensSwitchButton?.let {
            views.add(audioLensSwitchButton!!)
        }
        pipWindowButton?.let {
            views.add(pipWindowButton!!)
        }
        return views
    }

    override fun getStatesToListenFor() = LISTENED_STATES

    /**
     * Inflates the stub, then clears it so it is not inflated again. Both buttons start INVISIBLE
     * and wait for a show state to reveal them.
     */
    override fun inflateViewStub() {
        mParentView = mViewStub.inflate()
        mViewStub = null
        audioLensSwitchButton = mParentView?.findViewById(R.id.audio_lens_switch_toggle)
        val audioLensSwitchSetting = audioLensSwitchSetting
        audioLensSwitchButton?.let { button ->
            button.setOnClickListener {
                // Turning the switch on is refused, with a toast, while a headset-type output is
                // connected. Turning it off is allowed at any time.
                if (!(audioLensSwitchSetting.value as Boolean) &&
                    !supportAudioLensSwitchByEarphone(CameraApp.sInstance)
                ) {
                    Notifier.sNotifier.postNotify(
                        Notifier.TYPE.SHOW_TOAST,
                        ToastUIComponent.ToastFeatureBuilder(
                            R.string.toast_audio_lens_switch_not_support_headset
                        ).apply {
                            mAlignment = ToastUIComponent.Align.TOP
                        }.build()
                    )
                    return@setOnClickListener
                }
                runOnUiThread(Runnable {
                    val dualCaptureStateHelper = dualCaptureStateHelper
                    // A closed gate drops the click. This stops a second tap from toggling again
                    // while a mode switch from the first tap is still under way.
                    if (dualCaptureStateHelper.setAllowClickState(false)) {
                        // The value is read again on the UI thread, so the toggle inverts whatever
                        // the setting holds when the runnable runs.
                        val enable = !(audioLensSwitchSetting.value as Boolean)
                        setupAudioLensSwitchDrawable(enable)
                        SettingsManager.set(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, enable)
                        var modeChanged = false
                        // When enabling, the dual-capture configuration is compared with layout 0,
                        // group 1, rear BACK_MAIN and front FRONT_MAIN. With preview 1, only a
                        // preview swap to 2 is posted. With preview 2, nothing more is needed.
                        // With anything else, a full mode switch is dispatched.
                        if (enable) {
                            val layoutType =
                                SettingsManager.get(SettingsManager.DUAL_CAPTURE_LAYOUT_TYPE).value as Int?
                            val groupType =
                                SettingsManager.get(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE).value as Int?
                            val previewType =
                                SettingsManager.get(SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE).value as Int?
                            val rearType =
                                SettingsManager.get(SettingsManager.DUAL_CAPTURE_REAR_MASTER_CAMERA_TYPE).value as CameraType?
                            val frontType =
                                SettingsManager.get(SettingsManager.DUAL_CAPTURE_FRONT_CAMERA_TYPE).value as CameraType?
                            if (layoutType == 0 && groupType == 1 && previewType == 1 &&
                                rearType == CameraType.BACK_MAIN && frontType == CameraType.FRONT_MAIN
                            ) {
                                // Same cameras with the other preview in front: only swap the previews
                                val bundle = Bundle()
                                bundle.putInt("DUAL_CAPTURE_PREVIEW_TYPE", 2)
                                bundle.putBoolean("DUAL_CAPTURE_PREVIEW_SWAP_TRIGGER_BY_BUTTON", false)
                                Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, bundle)
                            } else if (!(layoutType == 0 && groupType == 1 && previewType == 2 &&
                                    rearType == CameraType.BACK_MAIN && frontType == CameraType.FRONT_MAIN)
                            ) {
                                // Switch the mode into the layout the audio lens switch needs
                                val bundle = Bundle()
                                // The switch stays in the current mode but carries the exact
                                // layout, group, preview and camera pair that the enabled state
                                // requires.
                                bundle.putInt("MODE", SettingsHelper.getCurrentMode())
                                bundle.putSerializable("MODE_DIRECTION", Trigger.DragDirection.LEFT)
                                bundle.putSerializable("USE_CASE", UseCase.MODE_SWITCH)
                                bundle.putInt("DUAL_CAPTURE_LAYOUT_TYPE", 0)
                                bundle.putInt("DUAL_CAPTURE_CAMERA_GROUP_TYPE", 1)
                                bundle.putInt("DUAL_CAPTURE_PREVIEW_TYPE", 2)
                                bundle.putSerializable("DUAL_CAPTURE_CAMERA_TYPE_MASTER", CameraType.BACK_MAIN)
                                bundle.putSerializable("DUAL_CAPTURE_CAMERA_TYPE_FRONT", CameraType.FRONT_MAIN)
                                mEventHandler.dispatchEvent(Trigger(Trigger.Event.SWITCH_MODE, bundle, false))
                                // Keeps the click gate closed below. The gate is reopened only
                                // when the camera re-enters a show state.
                                modeChanged = true
                            }
                        }
                        // Posted on every accepted click, enable or disable. The flag tells
                        // listeners whether a mode switch is pending.
                        Notifier.sNotifier.postNotify(
                            Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
                            Bundle().apply {
                                putBoolean("DUAL_CAPTURE_AUDIO_LENS_SWITCH_MODE_CHANGE", modeChanged)
                            }
                        )
                        audioLensSwitchButton?.let { switchButton ->
                            switchButton.contentDescription = switchButton.resources.getString(
                                if (enable) {
                                    R.string.talkback_vlog_mode_enable
                                } else {
                                    R.string.talkback_vlog_mode_disable
                                }
                            )
                        }
                        // With no mode switch pending, the gate is reopened at once. Otherwise it
                        // stays closed until a show state calls setAllowClickState(true).
                        if (!modeChanged) {
                            dualCaptureStateHelper.setAllowClickState(true)
                        }
                    }
                })
            }

            // Gives the button its initial accessibility description from the stored setting
            // before any click.
            val enable = audioLensSwitchSetting.value as Boolean
            button.contentDescription = button.resources.getString(
                if (enable) {
                    R.string.talkback_vlog_mode_enable
                } else {
                    R.string.talkback_vlog_mode_disable
                }
            )

            button.visibility = View.INVISIBLE
        }

        pipWindowButton = mParentView?.findViewById(R.id.audio_lens_switch_pip_window_toggle)
        val pipWindowSetting = pipWindowSetting
        pipWindowButton?.let { button ->
            button.setOnClickListener {
                // The picture-in-picture toggle never switches modes, so the gate is reopened
                // right after the stored value is flipped.
                runOnUiThread {
                    val dualCaptureStateHelper = dualCaptureStateHelper
                    if (dualCaptureStateHelper.setAllowClickState(false)) {
                        updatePipWindowButtonState(!(pipWindowSetting.value as Boolean))
                        dualCaptureStateHelper.setAllowClickState(true)
                    }
                }
            }

            val enable = pipWindowSetting.value as Boolean
            button.contentDescription = button.resources.getString(
                if (enable) {
                    R.string.talkback_vlog_mode_pip_window_enable
                } else {
                    R.string.talkback_vlog_mode_pip_window_disable
                }
            )

            button.visibility = View.INVISIBLE
        }

        // Applies the stored selected states to both buttons once they exist.
        setupAudioLensSwitchDrawable(audioLensSwitchSetting.value as Boolean)
        val pipWindowSelected = pipWindowSetting.value as Boolean
        pipWindowButton?.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    mParentView!!.context,
                    R.drawable.dual_capture_audio_lens_switch_pip_window
                )
            )
            isSelected = pipWindowSelected
        }
    }

    // Audio lens switch is not available while a headset, USB or Bluetooth audio output is connected
    private fun supportAudioLensSwitchByEarphone(context: Context): Boolean {
        // Returns false as soon as any output device is a wired, USB, BLE or Bluetooth A2DP/SCO
        // headset type. It returns true when no AudioManager is available or no such device is
        // present. For example, a connected A2DP speaker gives false and blocks enabling.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val devices = audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS) ?: return true
        for (device in devices) {
            when (device.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_USB_HEADSET,
                AudioDeviceInfo.TYPE_USB_DEVICE,
                AudioDeviceInfo.TYPE_BLE_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> return false
            }
        }
        return true
    }

    /**
     * Both conditions must hold. Support is checked against the event handler's isCliDisplay flag.
     */
    fun isAudioLensSwitchAvailable() = SettingsHelper.isDualCaptureVideoMode() &&
        SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay)

    /**
     * Only HEADSET_PLUG is handled, and only while the switch is enabled. Unplug events and any
     * other extra value are ignored.
     */
    override fun onUpdate(type: Notifier.TYPE?, extra: Any?) {
        when (type) {
            Notifier.TYPE.HEADSET_PLUG -> {
                if (!SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                    return
                } else if (extra == Trigger.HeadsetPlugStatus.PLUG) {
                    // While recording, the setting is left on and only a warning toast is posted.
                    // When not recording, the setting is forced off, and the setting listener then
                    // redraws the button.
                    if (isRecording) {
                        Notifier.sNotifier.postNotify(
                            Notifier.TYPE.SHOW_TOAST,
                            ToastUIComponent.ToastFeatureBuilder(
                                R.string.toast_headset_unavailable_in_audio_lens_switch
                            ).apply {
                                mAlignment = ToastUIComponent.Align.TOP
                            }.build()
                        )
                    } else {
                        SettingsManager.set(
                            SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
                            false
                        )
                        Notifier.sNotifier.postNotify(
                            Notifier.TYPE.SHOW_TOAST,
                            ToastUIComponent.ToastFeatureBuilder(
                                R.string.toast_audio_lens_switch_not_support_headset
                            ).apply {
                                mAlignment = ToastUIComponent.Align.TOP
                            }.build()
                        )
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Called with true on entering an inflation state and with false at app closing. Each true
     * call is paired with a later false call so the listeners are removed again.
     */
    fun registerSettingsChangeListener(register: Boolean) {
        val layoutTriggeredListener = mLayoutTriggeredListener
        val zoomTriggeredListener = zoomTriggeredListener
        val settingChangedListener = settingChangedListener
        if (register) {
            SettingsManager.registerChangeListener(
                SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, settingChangedListener
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true, zoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true, layoutTriggeredListener, Notifier.TYPE.SHOW_MODE_COMPONENT
            )
            Notifier.addListener(Notifier.TYPE.HEADSET_PLUG, this)
        } else {
            SettingsManager.unregisterChangeListener(
                SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, settingChangedListener
            )
            ComponentVisibilityControl.registerControlPanelListener(
                false, zoomTriggeredListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(
                false, layoutTriggeredListener, Notifier.TYPE.SHOW_MODE_COMPONENT
            )
            Notifier.removeListener(Notifier.TYPE.HEADSET_PLUG, this)
        }
    }

    /**
     * Resets the drawable each time and lets the selected state pick the look. It does nothing
     * until the button has been inflated.
     */
    fun setupAudioLensSwitchDrawable(selected: Boolean) {
        audioLensSwitchButton?.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    mParentView!!.context,
                    R.drawable.dual_capture_audio_lens_switch
                )
            )
            isSelected = selected
        }
    }

    /**
     * Only the first matching branch runs. Most branches store their UI work in taskToRun, which
     * is posted once at the end, and early returns skip that post.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        var taskToRun: Runnable? = null

        // On inflation only listener registration happens. Visibility waits for a later show
        // state.
        if (event.isEntering(INFLATION_STATES)) {
            registerSettingsChangeListener(true)
            return
        }

        val dualCaptureStateHelper = dualCaptureStateHelper
        val toggleBarStateHelper = toggleBarStateHelper

        // Every idle entry resets recording, reopens the click gate and allows visibility. It also
        // forces the picture-in-picture setting back to selected and hides that button.
        if (event.isEntering(SHOW_STATES)) {
            isRecording = false
            if (SettingsHelper.isDualCaptureVideoMode()) {
                dualCaptureStateHelper.setAllowClickState(true)
                toggleBarStateHelper.setAllowVisibleState(true)

                taskToRun = Runnable {
                    if (isAudioLensSwitchAvailable()) {
                        updateAudioLensSwitchButtonVisibility(View.VISIBLE)
                        updatePipWindowButtonVisibility(View.INVISIBLE)
                        updatePipWindowButtonState(true)

                        // The button is made VISIBLE, but the component itself is shown only when
                        // no zoom slider or mode component is expanded.
                        if (toggleBarStateHelper.isOtherViewCollapseState()) {
                            setupAudioLensSwitchDrawable(audioLensSwitchSetting.value as Boolean)
                            show()
                        }
                    }

                    // This notification is posted on each idle entry while the first-use flag
                    // setting reads true.
                    if (SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                        if (SettingsManager.get(
                                SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH
                            ).value as Boolean
                        ) {
                            Notifier.sNotifier.postNotify(
                                Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH_FIRST_TIME_USE,
                                null
                            )
                        }
                    }
                }
            } else {
                // Outside dual-capture video mode, the component is only hidden.
                taskToRun = Runnable {
                    hide()
                }
            }
        } else if (event.isEntering(HIDE_STATES)) {
            // The switch button is hidden in its own immediate post. The picture-in-picture button
            // is not touched here.
            toggleBarStateHelper.setAllowVisibleState(false)

            runOnUiThread(Runnable {
                cancelAnimation()
                updateAudioLensSwitchButtonVisibility(View.INVISIBLE)
            })

            // The camera enters VIDEO_WAIT_FOR_MEMORY_KEY before CODEC_VIDEO_PREPARE_KEY. By the
            // time the prepare state arrives with the setting on, isRecording is already true, so
            // the picture-in-picture button is shown.
            if (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
                isRecording = true
            }

            if (event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY) &&
                (audioLensSwitchSetting.value as Boolean) && isRecording
            ) {
                taskToRun = Runnable {
                    updatePipWindowButtonVisibility(View.VISIBLE)
                }
            }

        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // A gallery open hides the button only when its bundle asks for the custom animation.
            // A missing bundle or a false flag returns without any change.
            val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            if (bundle == null || !bundle.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                    false
                )
            ) {
                return
            }

            toggleBarStateHelper.setAllowVisibleState(false)

            taskToRun = Runnable {
                updateAudioLensSwitchButtonVisibility(View.INVISIBLE)
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Hides the component whenever it is visible, and blocks visibility until the next
            // show state.
            isRecording = false
            toggleBarStateHelper.setAllowVisibleState(false)

            runOnUiThread(Runnable {
                cancelAnimation()
                if (mParentView != null && mParentView!!.visibility == View.VISIBLE) {
                    hide()
                }
            })

            val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)
            // During camera initialization the setting is left untouched.
            if (CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT)) {
                return
            }

            bundle?.let {
                // Missing keys default to the current mode. If both keys are absent, src equals
                // dst and the setting is kept. Leaving dual-capture video for another mode, for
                // example, turns the switch off.
                val src = bundle.getInt("SRC_MODE", SettingsHelper.getCurrentMode())
                val dst = bundle.getInt("MODE", SettingsHelper.getCurrentMode())
                if (SettingsHelper.isDualCaptureVideoMode(src)
                    && !SettingsHelper.isDualCaptureVideoMode(dst)
                    && SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                    SettingsManager.set(
                        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
                        false
                    )
                }
            }

            // A mode change has no deferred task.
            return
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Clears all expand flags and sets allowClick directly while holding the helper's
            // lock. It then unregisters the listeners before the views are removed.
            toggleBarStateHelper.resetFlags()
            synchronized(dualCaptureStateHelper) {
                dualCaptureStateHelper.allowClick = true
            }
            isRecording = false
            registerSettingsChangeListener(false)

            taskToRun = Runnable {
                updateAudioLensSwitchButtonVisibility(View.INVISIBLE)
                updatePipWindowButtonVisibility(View.INVISIBLE)
                remove()
            }
        }

        // Posts the single deferred task chosen by the branch above, if any.
        taskToRun?.let {
            runOnUiThread(it)
        }
    }

    fun updateAudioLensSwitchButtonVisibility(visibility: Int) {
        audioLensSwitchButton?.visibility = visibility
    }

    /**
     * Updates the drawable, the selected state and the accessibility text. The setting is written
     * only when it differs from the stored value.
     */
    fun updatePipWindowButtonState(selected: Boolean) {
        pipWindowButton?.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    mParentView!!.context,
                    R.drawable.dual_capture_audio_lens_switch_pip_window
                )
            )
            isSelected = selected
        }
        pipWindowButton?.contentDescription = pipWindowButton!!.resources.getString(
            if (selected) {
                R.string.talkback_vlog_mode_pip_window_enable
            } else {
                R.string.talkback_vlog_mode_pip_window_disable
            }
        )

        // Skipping an equal value avoids a redundant settings write on every idle entry, where
        // this is called with true.
        if (pipWindowSetting.value != selected) {
            SettingsManager.set(
                SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH_PIP_WINDOW,
                selected
            )
        }
    }

    fun updatePipWindowButtonVisibility(visibility: Int) {
        pipWindowButton?.visibility = visibility
    }

    /**
     * Inflation is tied to the same states that trigger listener registration in stateChanged.
     */
    override fun viewStubInflationStates() = INFLATION_STATES

    companion object {

        val TAG = AudioLensSwitchToggleComponent::class.simpleName

        /**
         * MODE_WAIT_LOADING_KEY is the only state that inflates the views and registers the
         * listeners.
         */
        @JvmField
        val INFLATION_STATES = mutableListOf<StateKey>(
            CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        @JvmField
        val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        @JvmField
        val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            addAll(listOf(CameraModeSwitch.MODE_SLIDER_EDIT))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(listOf(Zoom.ZOOM_KEY))
            addAll(listOf(SingleShotStates.SS_CAPTURE_TIMER_KEY))
            addAll(listOf(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PREPARE_KEY))
        }

        @JvmField
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
        }
    }
}
