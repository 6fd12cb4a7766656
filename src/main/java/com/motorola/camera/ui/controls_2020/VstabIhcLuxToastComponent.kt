/*
 * Shows a short low-light toast while video stabilization is in IHC mode, based on five flags:
 * control panel hidden, lux below threshold, setting is IHC, video idle, and not split screen.
 * State-machine events, the stabilization setting listener, the control-panel notifier and the
 * ENV_INFO lux listener each change one flag inside tryToggleToast. tryToggleToast compares the
 * combined condition before and after that change. The setting listener is registered at
 * inflation, the control-panel listener when a video state is entered, and the lux listener on
 * VIDEO_IDLE in IHC mode. All three are removed when the app closes, and a shown toast is hidden
 * again after 3000 ms.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View
import android.widget.TextView

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class VstabIhcLuxToastComponent(parentView: View?, eventListener: EventListener) :
    RotationAwareComponent(parentView, eventListener) {
    var vstabIhcLuxToast: TextView? = null
    var controlPanelShowing = false
    /**
     * Starts false, so no toast can appear before the first lux reading arrives through
     * LuxThresholdUpdate.
     */
    var luxLowerThanThreshold = false
    /**
     * Stays 0 until inflateViewStub reads the feature value, whose default is 9000.
     */
    var thresholdLux = 0
    var vstabSettingIsIhc = false
    var videoIdleState = false

    /**
     * The show callback marks the panel as open, which suppresses the toast; the hide callback
     * clears that mark, so the toast may show again.
     */
    private val controlPanelVisibilityListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            tryToggleToast {
                controlPanelShowing = true
            }
        }, {
            tryToggleToast {
                controlPanelShowing = false
            }
        }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun getStatesToListenFor(): MutableCollection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Returns an empty list before inflation, while the TextView is still null.
     */
    override fun getRotatedViews(): List<View> {
        vstabIhcLuxToast?.let {
            return listOf(it)
        }
        return emptyList<View>()
    }

    override fun inflateViewStub() {
        mParentView = mViewStub.inflate()
        vstabIhcLuxToast = mParentView.findViewById(R.id.vstab_ihc_lux_toast)
        mViewStub = null
        // Reads the setting and the threshold here, so both flags hold real values before the
        // first VIDEO_IDLE event.
        vstabSettingIsIhc = SettingsHelper.isVstabIhcVideoMode()
        // The feature value is cast to Int; with the default, a reading of 120.5 lux counts as
        // below 9000.
        thresholdLux =
            AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VSTAB_IHC_LOW_LIGHT_LUX, 9000) as Int
        // This registration is undone only in the app-closing branch of stateChanged.
        SettingsManager.registerChangeListener(
            SettingsManager.VIDEO_STABILIZATION,
            vstabSettingListener
        )
    }

    /**
     * One shared instance, so removeCallbacks in tryToggleToast can cancel the pending timed hide.
     */
    private val hideToastRunnable = Runnable { hide() }
    /** Lux updates of the ENV_INFO machine; a snapshot without a lux value changes nothing. */
    private val envListener = EnvInfoStateMachine.EnvInfoListener { envInfo ->
        if (envInfo.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName)) {
            // Going through tryToggleToast lets a lux value that crosses the threshold show or
            // hide the toast.
            tryToggleToast(LuxThresholdUpdate(this, envInfo.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName)))
        }
    }
    /** Follows the stabilization setting in and out of IHC. */
    private val vstabSettingListener = SettingChangeListener<Int> {
        tryToggleToast {
            vstabSettingIsIhc = SettingsHelper.isVstabIhcVideoMode()
        }
    }

    override fun onConfigurationChanged(configChanged: Boolean) {
        if (configChanged && mEventHandler.isSplitScreen) {
            // Hides directly without changing any flag; tryToggleToast also checks split screen
            // separately.
            hide()
        }
    }

    override fun stateChanged(event: ChangeEvent?) {
        super.stateChanged(event)
        // The branches are else-if, so only the first matching state is handled for each event.
        if (event!!.isEntering(INFLATION_STATES)) {
            ComponentVisibilityControl.registerControlPanelListener(
                true,
                controlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
        } else if (event.isEntering(VideoStates.VIDEO_IDLE_KEY)) {
            // Outside IHC the toast is hidden on the UI thread and the flag is cleared directly,
            // without going through tryToggleToast.
            if (!SettingsHelper.isVstabIhcVideoMode()) {
                runOnUiThread(Runnable { hide() })
                vstabSettingIsIhc = false
            } else {
                tryToggleToast {
                    videoIdleState = true
                    vstabSettingIsIhc = SettingsHelper.isVstabIhcVideoMode()
                }
            }
            // The lux listener stays attached only while the setting is IHC.
            if (vstabSettingIsIhc) {
                (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.ENV_INFO)
                    .addStateListener(envListener)
                return
            }
            (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.ENV_INFO)
                .removeStateListener(envListener)
        } else if (event.isEntering(HIDE_STATES)) {
            tryToggleToast {
                videoIdleState = false
            }
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle = (event.mFsmContext as FsmContext).getBundle(BundleType.GALLERY)
            // Only a gallery opened with the custom-animation flag clears the idle state.
            if (bundle != null && bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                tryToggleToast {
                    videoIdleState = false
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            val bundle = (event.mFsmContext as FsmContext).getBundle(BundleType.MODE)
            // MODE 1 returns early, leaving the idle flag and the lux listener as they are.
            if (bundle?.getInt("MODE") == 1) {
                return
            }
            tryToggleToast {
                videoIdleState = false
            }
            (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.ENV_INFO)
                .removeStateListener(envListener)
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // App closing removes all three registrations and then clears the idle state.
            ComponentVisibilityControl.registerControlPanelListener(
                false,
                controlPanelVisibilityListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            (event.mFsmContext as FsmContext).getSubStateMachine(SubStateMachineType.ENV_INFO)
                .removeStateListener(envListener)
            SettingsManager.unregisterChangeListener(
                    SettingsManager.VIDEO_STABILIZATION,
                    vstabSettingListener
            )
            tryToggleToast {
                videoIdleState = false
            }
        }
    }

    // Applies the change and shows or hides the toast only when its visibility flips.
    fun tryToggleToast(function: () -> Unit) {
        // Holds the condition before the change, which tells whether the toast is currently shown.
        // For example, if all flags are true and function clears videoIdleState, the value changes
        // from true to false, so the toast is hidden. If nothing changes, no call is posted.
        val shouldHide =
            (!controlPanelShowing) && luxLowerThanThreshold && vstabSettingIsIhc && videoIdleState && !mEventHandler.isSplitScreen
        function()
        val shouldShow =
            (!controlPanelShowing) && luxLowerThanThreshold && vstabSettingIsIhc && videoIdleState && !mEventHandler.isSplitScreen
        if (!shouldHide && shouldShow) {
            // The timed hide does not go through tryToggleToast, so the toast shows again only
            // after the condition becomes false and then true.
            mParentView?.post { show() }
            mParentView?.postDelayed(hideToastRunnable, 3000)
        } else if (shouldHide && !shouldShow) {
            mParentView?.post { hide() }
            // Cancels the pending timed hide so it cannot fire after an explicit hide.
            mParentView?.removeCallbacks(hideToastRunnable)
        }
    }


    companion object {
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val INFLATION_STATES = arrayListOf(VideoStates.VIDEO_KEY)

        /**
         * Entering either of these states clears videoIdleState.
         */
        private val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
        }

        /**
         * stateChanged receives only events for the states collected here.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(listOf(VideoStates.VIDEO_IDLE_KEY))
            addAll(HIDE_STATES)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
    }
}
