/*
 * Shows one rotated text toast in video mode and picks between two messages by the last blur
 * result read from settings. The camera state machine drives it through stateChanged, which
 * registers the setting and control-panel listeners when app init ends and removes them on
 * closing. As states are entered, stateChanged also sets the shouldShowUI and isMenuMode flags.
 * The view stub is inflated for the video state, and changes to the flags or the result end in
 * showToast, which applies visibility and text on the UI thread. Until inflation, showToast does
 * nothing because videoPortraitToast is null.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View
import android.widget.TextView

import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.OnlineHelpStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class VideoPortraitToastComponent(parentView: View?, eventListener: EventListener) : RotationAwareComponent(parentView, eventListener) {
    companion object {
        private val INFLATION_STATES = arrayListOf<StateKey>(VideoStates.VIDEO_KEY)

        private val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            add(VideoStates.CODEC_VIDEO_STOP_KEY)
        }

        private val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
        }

        /**
         * Union of every key that stateChanged tests, handed out by getStatesToListenFor; a branch
         * whose key is left out of this set is not requested.
         */
        private val LISTENED_STATES = StateKeyCollectionBuilder().apply {
            add(INFLATION_STATES)
            add(SHOW_STATES)
            add(HIDE_STATES)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(StateHelper.STATE_KEYS_APP_INIT)
            add(StateHelper.STATE_KEYS_APP_CLOSING)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_SETUP_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(OnlineHelpStates.ONLINE_HELP_OPENED_KEY)
        }.mKeys as Set<StateKey>
    }

    var shouldShowUI = false
    var isMenuMode = false

    var videoPortraitToast: View? = null
    /**
     * -1 means no blur result yet; showToast picks the waiting message for -1 and the other
     * message for any other value.
     */
    var processResult = -1

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun getRotatedViews(): List<View?> {
        return videoPortraitToast?.let { listOf(it) } ?: emptyList()
    }

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun inflateViewStub() {
        mParentView = mViewStub!!.inflate()

        // Turns the inflated view toward the current orientation the short way, first lifting a
        // negative delta by 360 and then folding anything above 180 into a negative turn. For
        // example, mOrientation 90 with rotation 0 gives 270, which folds to -90, so the view ends
        // at -90; mOrientation 0 gives 360, which folds to 0.
        mParentView.rotation.let {
            var roatation = 360 - mOrientation - it
            if (roatation < 0) {
                roatation += 360
            }
            val rotationNormalized = if (roatation > 180) roatation - 360 else roatation
            mParentView.rotation = it + rotationNormalized
        }

        videoPortraitToast = mParentView.findViewById(R.id.video_portrait_toast)
        mViewStub = null

        // Reads the starting values straight from settings so the first showToast is right even if
        // no change listener fired before inflation.
        processResult = SettingsManager.get<Int>(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT).value
        shouldShowUI = SettingsHelper.isPortraitVideoMode()
        showToast()
    }

    private val mVideoPortraitSettingChangeListener = object : SettingChangeListener<Boolean> {
        override fun onChange(setting: Setting<Boolean>) {
            // Turning the portrait setting off resets the result to -1, so the waiting message is
            // chosen next; turning it on keeps the last result.
            if (!setting.value) {
                processResult = -1
            }
            showToast()
        }
    }

    private val mVideoPortraitBlurResultChangeListener = object : SettingChangeListener<Int> {
        override fun onChange(blurResult: Setting<Int>) {
            // An equal value is ignored, so the same message is not set and announced again.
            if (processResult != blurResult.value) {
                processResult = blurResult.value
                showToast()
            }
        }
    }

    private fun registerSettingsChangeListener(enable: Boolean) {
        if (enable) {
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingChangeListener)
            SettingsManager.registerChangeListener(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT, mVideoPortraitBlurResultChangeListener)
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingChangeListener)
            SettingsManager.unregisterChangeListener(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT, mVideoPortraitBlurResultChangeListener)
        }
        // The control-panel listener shares the same register and unregister lifetime as the two
        // settings listeners.
        ComponentVisibilityControl.registerControlPanelListener(enable, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
    }

    // Hides the toast while the control panel is shown and brings it back when the panel is closed
    private val mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                shouldShowUI = false
                showToast()
            },
            {
                shouldShowUI = true
                showToast()
            },
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    private fun showToast() {
        // All view work is posted to the UI thread, and the flags are read when the runnable runs,
        // not when showToast is called.
        runOnUiThread(Runnable {
            videoPortraitToast?.apply {
                visibility = if (shouldShowUI && !isMenuMode) View.VISIBLE else View.GONE
                val toastMessageID = if (processResult == -1) {
                    R.string.process_video_waiting_message
                } else {
                    R.string.process_video_wait_message
                }
                (this as? TextView)?.setText(toastMessageID)
                // The message is announced whenever showToast runs, also when visibility was just
                // set to GONE.
                announceForAccessibility(mParentView.context.getString(toastMessageID))
            }
        })
    }

    /**
     * Synchronized so concurrent state events update the flags one at a time; the view update
     * itself is still deferred to the UI thread.
     */
    @Synchronized
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        when {
            // Listener registration and removal return early and skip the showToast at the end.
            StateHelper.isExitingAppInit(changeEvent) -> {
                registerSettingsChangeListener(true)
                return
            }
            changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)  -> {
                registerSettingsChangeListener(false)
                return
            }
            // Order matters: idle keys are in both HIDE_STATES and SHOW_STATES, so this branch
            // always catches idle entries first; the portrait check below decides hide versus
            // show, and the show branch only ever handles CODEC_VIDEO_STOP_KEY.
            changeEvent.isEntering(HIDE_STATES) -> {
                val isPortraitMode = SettingsHelper.isPortraitVideoMode()
                // Entering prepare always hides, and entering idle hides or shows by the current
                // portrait setting. First-use keys leave shouldShowUI unchanged but still redraw.
                if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)
                        || (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)
                                && !isPortraitMode)) {
                    shouldShowUI = false
                } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) && isPortraitMode) {
                    shouldShowUI = true
                }
            }
            changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val bundle = (changeEvent.mFsmContext as FsmContext?)?.getBundle(FsmContext.BundleType.GALLERY)
                // Only a gallery opened with the custom animation flag hides the toast; any other
                // gallery open returns without redrawing.
                if (bundle == null || !bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    return
                }
                shouldShowUI = false
            }
            changeEvent.isEntering(SHOW_STATES) -> {
                val isPortraitMode = SettingsHelper.isPortraitVideoMode()
                // Stopping the codec sets shouldShowUI whatever the portrait setting is.
                if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)
                        || (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) && isPortraitMode)) {
                    shouldShowUI = true
                }
            }
            changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) -> {
                // isMenuMode hides the toast without touching shouldShowUI, so leaving the menu
                // restores the earlier choice.
                isMenuMode = true
            }
            changeEvent.isExiting(CameraModeSwitch.MODE_SHOW_UI_KEY) -> {
                isMenuMode = false
            }
            changeEvent.isEntering(CameraModeSwitch.MODE_SETUP_KEY) -> {
                // Setting up a mode recomputes shouldShowUI from the portrait setting alone.
                shouldShowUI = SettingsHelper.isPortraitVideoMode()
            }
            changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) || changeEvent.isEntering(OnlineHelpStates.ONLINE_HELP_OPENED_KEY) -> {
                shouldShowUI = false
            }
            else -> {
                // Other listened events leave the toast as it is and skip the redraw.
                return
            }
        }
        showToast()
    }
}
