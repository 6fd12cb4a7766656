/*
 * Shows a night vision suggestion prompt in back-facing video mode and lets the user flip the
 * video night vision setting from it. Camera state changes drive it: the video state is listed for
 * view stub inflation and registers for control panel notices. Video idle checks whether the
 * current video settings allow night vision and attaches a listener for light reports. Mode
 * change, the hide states, a custom-animated gallery open and app closing hide the prompt or
 * detach. Tapping the prompt toggles and reports the setting, and the close button records a
 * dismissal and sets when a disable suggestion may return.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle
import android.util.ArraySet
import android.util.Size
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EnvInfoListenerDispatch
import com.motorola.camera.EventListener
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

class VideoNvPromptComponent(
    view: View?, eventListener: EventListener
) : AbstractComponent(view, eventListener) {
    /**
     * Views are null until inflateViewStub runs, so every use goes through a null check or safe
     * call.
     */
    var promptLayout: ConstraintLayout? = null
    var closeButton: ImageButton? = null
    var textView: TextView? = null
    var iconView: ImageView? = null
    /**
     * Set on entering video idle, and cleared when the prompt is hidden by a mode change, gallery
     * or app closing.
     */
    var videoIdle = false
    /**
     * Last visibility requested through updateVisible, used there to skip repeated requests.
     */
    var currentVisible = false
    /**
     * Result of the settings check made on each entry to video idle in back-facing video mode.
     */
    var videoNvCompatible = false
    var controlPanelShowing = false
    /**
     * -1 means the prompt was not tapped this session; otherwise it holds the night vision value
     * (0 or 1) the last tap set, copied into the video bundle on video idle.
     */
    var wasVideoNvSuggestionUsed = 0
    @JvmField
    var lux = -1f
    /**
     * Lux level above which a dismissed disable suggestion may return, always a multiple of 100
     * once computed.
     */
    var nextDisableShowLux = -1f
    val showEnableLux: Float
    val hideEnableLux: Float
    val showDisableLux: Float
    /**
     * The three suggestion flags start true in init and are set back to true when the app closes,
     * so each suggestion gets a fresh start per session.
     */
    var isEnableSuggestionNeeded = false
    var isDisableSuggestionNeeded = false
    var isDisableAgainSuggestionNeeded = false
    var alertToastShowed = false

    override fun getStatesToListenFor(): Collection<StateKey?> = VideoNvPromptComponent.Companion.LISTENED_STATES

    override fun viewStubInflationStates(): List<StateKey?> {
        return VideoNvPromptComponent.Companion.INFLATION_STATES
    }

    /**
     * The orientation is stored even when the method returns early, but only 0 and 180 change the
     * layout.
     */
    override fun rotate(orientation: Int) {
        mOrientation = orientation
        var scale = 1f
        when (orientation) {
            0 -> scale = 1f
            // Scaling both axes by -1 turns the prompt upside down, which is the same as rotating
            // it by 180 degrees.
            180 -> scale = -1f
            else -> return
        }
        if (promptLayout != null) {
            promptLayout?.animate()?.scaleX(scale)?.scaleY(scale)?.start()
        }
    }

    override fun inflateViewStub() {
        // Inflates only in back-facing video mode, so in any other case the views stay null and
        // the listeners are never attached.
        if (SettingsHelper.isVideoMode() && SettingsManager.isCurrentBackFacing()) {
            mParentView = mViewStub.inflate()
            // Clearing the stub makes the inflation happen at most once.
            mViewStub = null
            promptLayout =
                mParentView.findViewById(R.id.video_nv_prompt_layout)
            iconView = mParentView.findViewById(R.id.video_nv_prompt_icon)
            textView = mParentView.findViewById(R.id.video_nv_prompt_text)
            closeButton = mParentView.findViewById(R.id.video_nv_prompt_close)
            if (promptLayout != null) {
                promptLayout!!.setOnClickListener(View.OnClickListener {
                    var s = SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION)
                    val previousValue = s.mValue as Int?
                    val newValue = if (previousValue == 1) 0 else 1
                    val isLdb =
                        mEventHandler.isCliDisplay()
                    SettingsManager.set(
                        SettingsManager.VIDEO_NIGHT_VISION, newValue, isLdb
                    )
                    val settingsBundle = Bundle()
                    // The bundle carries the old value, the setting name and the mode so the
                    // control panel update and the HDR10 handling can see what changed.
                    settingsBundle.putString("PREVIOUS_VALUE", previousValue.toString())
                    settingsBundle.putString("SETTING", SettingsManager.VIDEO_NIGHT_VISION.mName)
                    settingsBundle.putInt("MODE", SettingsHelper.getCurrentMode())
                    SettingsManager.updateHDR10SwitchCase(SettingsManager.VIDEO_NIGHT_VISION.mName, newValue, settingsBundle)
                    wasVideoNvSuggestionUsed = newValue
                    mEventHandler.dispatchEvent(
                        Trigger(
                            Trigger.Event.CONTROL_PANEL_UPDATE, settingsBundle, false
                        )
                    )
                    // The setting is read again after the set, and a toast is shown only when the
                    // new value maps to a message.
                    s = SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION)
                    val data = s.mValueToToastResMap[newValue]
                    if (data != null) {
                        val text: Int = data as Int
                        Notifier.getInstance().notify(
                            Notifier.TYPE.SHOW_TOAST,
                            ToastUIComponent.ToastFeatureBuilder(text).duration(3000).build()
                        )
                    }
                })
            }
            if (closeButton != null) {
                closeButton!!.setOnClickListener(View.OnClickListener {
                    // Hides first, then works out whether and when this suggestion may come back.
                    updateVisible(false)
                    if (SettingsHelper.isVideoNightVisionOn()) {
                        // The first dismissal of a disable suggestion stops the plain disable
                        // prompt. At lux 230 the next level is 300, while above 500 the repeat
                        // prompt is also turned off.
                        if (isDisableSuggestionNeeded) {
                            isDisableSuggestionNeeded = false
                            // Above this brightness the disable suggestion is not offered again
                            if (lux > 500f) {
                                isDisableAgainSuggestionNeeded = false
                            }
                            nextDisableShowLux =
                                VideoNvPromptComponent.Companion.calcNextShowDisableLux(lux)
                        } else if (isDisableAgainSuggestionNeeded) {
                            if (lux > 500f) {
                                isDisableAgainSuggestionNeeded = false
                                return@OnClickListener
                            }
                            nextDisableShowLux =
                                VideoNvPromptComponent.Companion.calcNextShowDisableLux(Math.max(nextDisableShowLux, lux))
                        } else {
                            return@OnClickListener
                        }
                    } else {
                        // When night vision is off, the dismissal only stops the enable
                        // suggestion.
                        isEnableSuggestionNeeded = false
                    }
                })
            }
        }
    }

    override fun stateChanged(changeEvent: ChangeEvent?) {
        super.stateChanged(changeEvent)
        // A null event throws here. Branches are exclusive, so an event entering several listed
        // states runs only the first match.
        if (changeEvent!!.isEntering(VideoNvPromptComponent.Companion.INFLATION_STATES)) {
            ComponentVisibilityControl.registerControlPanelListener(
                true,
                controlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
        } else if (changeEvent.isEntering(VideoStates.VIDEO_IDLE_KEY) &&
            SettingsHelper.isVideoMode() && SettingsManager.isCurrentBackFacing()
        ) {
            // Night vision fits only with stabilization, HDR10 and portrait video all off and with
            // more than one allowed value for this camera. The frame rate must be 30, the aspect
            // ratio supported, and the resolution FHD, or 4K on devices that support it. By
            // operator precedence the 4K support check applies only to the 4K sizes.
            videoNvCompatible =
                !SettingsHelper.isVstabIhcOn() &&
                        !SettingsHelper.isVideoHDR10Mode() &&
                        !SettingsHelper.isPortraitVideoMode() &&
                        SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION)
                            .getAllowedSupportedValues(
                                SettingsManager.getCurrentCameraType()
                            ).size > 1 &&
                        (SettingsManager.get(SettingsManager.VIDEO_FRAME_RATE).mValue as Int?) == 30 &&
                        (
                                VideoFormat.FHD_SIZES
                                    .contains(SettingsManager.get(SettingsManager.VIDEO_RESOLUTION).mValue as Size?) ||
                                    VideoFormat.UHD_4K_SIZES.contains(
                                        SettingsManager.get(SettingsManager.VIDEO_RESOLUTION).mValue as Size?
                                    ) &&
                                    SettingsHelper.isVideoNightVision4KSupported()
                                ) &&
                        !isNVUnsupportedAspectRatio(
                            (SettingsManager.get(SettingsManager.VIDEO_ASPECT_RATIO).mValue as PreviewSize.AspectRatio).size.trueAspectRatio)
            if (SettingsHelper.isVideoNightVisionOn()) {
            }
            videoIdle = true
            val bundle = (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.VIDEO)
            // Records in the video bundle whether the prompt changed the setting, -1 meaning it
            // did not.
            bundle.putInt("ANALYTICS_VIDEO_NV_SUGGESTION", wasVideoNvSuggestionUsed)
            (changeEvent.mFsmContext as FsmContext)
                .getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                .addStateListener(envInfoListener)
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) ||
            changeEvent.isEntering(VideoNvPromptComponent.Companion.HIDE_STATES)
        ) {
            (changeEvent.mFsmContext as FsmContext)
                .getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
                .removeStateListener(envInfoListener)
            // Listener removal happens on the calling thread, while the flag and view changes run
            // on the UI thread.
            runOnUiThread { videoIdle = false
                updateVisible(false) }
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val galleryBundle =
                (changeEvent.mFsmContext as FsmContext?)?.getBundle(FsmContext.BundleType.GALLERY)
            val shouldSetupGalleryWithCustomAnimation: Boolean
            shouldSetupGalleryWithCustomAnimation =
                if (galleryBundle != null) galleryBundle.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                    false
                ) else false
            if (shouldSetupGalleryWithCustomAnimation) {
                runOnUiThread {
                    videoIdle = false
                    updateVisible(false)
                }
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Unregistering and detaching here matches the registration done on entering the video
            // state and on video idle.
            videoIdle = false
            ComponentVisibilityControl.registerControlPanelListener(
                false,
                controlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            (changeEvent.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).removeStateListener(envInfoListener)
            isEnableSuggestionNeeded = true
            isDisableSuggestionNeeded = true
            isDisableAgainSuggestionNeeded = true
            wasVideoNvSuggestionUsed = -1
        }
    }

    /**
     * Night vision video is offered for the 16:9 FHD and 4K frames (see
     * SettingsHelper.isVideoNightVision4KSupported); any other frame ratio, such as square, 21:9
     * or the DV ratios, has no night vision.
     */
    private fun isNVUnsupportedAspectRatio(trueAspectRatio: Float): Boolean =
        Math.abs(trueAspectRatio - PreviewSize.AspectRatio.HD_WIDESCREEN.trueAspectRatio) > 0.01f

    // 1 shows the enable suggestion, anything else the disable suggestion
    fun updateTextAndImage(promptType: Int) {
        if (promptType == 1) {
            textView?.setText(R.string.video_nv_prompt_enable)
            iconView?.setImageResource(R.drawable.ic_video_night_vision_on_color)
        } else {
            textView?.setText(R.string.video_nv_prompt_disable)
            iconView?.setImageResource(R.drawable.ic_video_night_vision_off_color)
        }
    }

    fun updateVisible(visible: Boolean) {
        // Skipping unchanged requests keeps repeated hide calls from restarting animations.
        if (currentVisible == visible) {
            return
        }
        currentVisible = visible
        if (promptLayout != null) {
            // Any running animation is cancelled before the opposite one starts.
            promptLayout!!.clearAnimation()
        }
        if (visible) {
            this.animateShow()
        } else {
            this.animateHide()
        }
    }

    /**
     * The first callback marks the panel as showing and hides the prompt on the UI thread. The
     * second only clears the flag and does not show the prompt again.
     */
    val controlPanelVisibilityListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            controlPanelShowing = true
            runOnUiThread { updateVisible(false) }
        },
        {
            controlPanelShowing = false
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    // Kind 3 stores each lux report and re-checks the prompt on the UI thread.
    val envInfoListener: EnvInfoStateMachine.EnvInfoListener = EnvInfoListenerDispatch(this, 3)

    companion object {
        private val TAG = VideoNvPromptComponent::class.simpleName
        @JvmField
        val INFLATION_STATES =
            ArrayList<StateKey?>(
                listOf<StateKey>(VideoStates.VIDEO_KEY)
            )
        @JvmField
        val HIDE_STATES: Set<StateKey?> = ArraySet<StateKey?>().apply {
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
        }
        @JvmField
        val LISTENED_STATES: Set<StateKey?> =
            ArraySet<StateKey?>().apply {
                addAll(INFLATION_STATES)
                addAll(HIDE_STATES)
                add(CameraModeSwitch.MODE_CHANGE_KEY)
                add(GalleryStates.GALLERY_OPEN_KEY)
                addAll(StateHelper.STATE_KEYS_APP_CLOSING)
                add(VideoStates.VIDEO_IDLE_KEY)
            }

        // Rounds up to the next multiple of 100 above the given lux
        @JvmStatic
        fun calcNextShowDisableLux(currentMaxLux: Float): Float {
            // Worked values: 250 gives 350 minus 50, so 300. An exact 300 gives 400, and the
            // starting lux of -1 gives 99 minus 99, so 0.
            var nextLux = currentMaxLux + 100f
            nextLux -= nextLux % 100f
            return nextLux
        }
    }

    /**
     * The three lux thresholds come from the device config at construction and do not change
     * afterwards.
     */
    init {
        showEnableLux = JsonConfig.mDeviceConfigHolder.mVideoNvPromptShowEnableLux.toFloat()
        hideEnableLux = JsonConfig.mDeviceConfigHolder.mVideoNvPromptHideEnableLux.toFloat()
        showDisableLux = JsonConfig.mDeviceConfigHolder.mVideoNvPromptShowDisableLux.toFloat()
        isEnableSuggestionNeeded = true
        isDisableSuggestionNeeded = true
        isDisableAgainSuggestionNeeded = true
        wasVideoNvSuggestionUsed = -1
    }
}
