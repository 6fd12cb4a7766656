/*
 * Shows a toggle button for the IHC stabilization type in video mode, and keeps its visibility and
 * icon in step with camera state changes, the control panel and settings. Visibility comes from
 * three flags: the panel is not showing, stabilization is IHC, and video is idle. Each flag change
 * goes through tryToggleVisibility, which shows or hides the button only when that combined result
 * flips. Listeners are registered when a VIDEO_KEY state is entered and removed when an
 * app-closing state is entered, so those two events must pair up.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

/**
 * Toggle button for the IHC video stabilization type, shown only in video mode on the back
 * camera while the IHC stabilization setting is active.
 */
class VstabIhcComponent(view: View?, eventListener: EventListener) :
    RotationAwareComponent(view, eventListener) {

    private var videoIdleState: Boolean = false

    private var controlPanelShowing: Boolean = false
    private var vstabSettingIsIhc: Boolean = false

    private var toggleButton: ImageButton? = null
    /**
     * The first callback marks the panel as showing, which hides the button; the second clears it,
     * which can show the button again.
     */
    private val panelTriggeredListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier<Unit>(
            { tryToggleVisibility { controlPanelShowing = true } },
            { tryToggleVisibility { controlPanelShowing = false } },
            TYPE.CONTROL_PANEL_TRIGGERED
        )
    /**
     * The callback argument is ignored, and the current value is read again from SettingsManager,
     * so the icon always matches the stored setting.
     */
    private val ihcTypeSettingListener = SettingChangeListener<Int> {
        runOnUiThread { freshIconRes(SettingsManager.get(SettingsManager.VSTAB_IHC_TYPE).value) }
    }

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun getRotatedViews(): List<View> = listOfNotNull(toggleButton)

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        if (event.isEntering(INFLATION_STATES)) {
            ComponentVisibilityControl.registerControlPanelListener(true, panelTriggeredListener,
                TYPE.CONTROL_PANEL_TRIGGERED)
            SettingsManager.registerChangeListener(SettingsManager.VSTAB_IHC_TYPE,
                ihcTypeSettingListener)
        } else if (event.isEntering(VideoStates.VIDEO_IDLE_KEY)) {
            // Only a stabilization value of 2 counts as IHC. This flag is set outside the toggle
            // action, so the before-and-after check below compares only the change in
            // videoIdleState.
            vstabSettingIsIhc =
                (SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).value as Int?) == 2

            tryToggleVisibility {
                videoIdleState = true
            }

            // The icon is refreshed only when all three visibility flags hold, meaning the button
            // is meant to be on screen.
            if (!controlPanelShowing && vstabSettingIsIhc && videoIdleState) {
                runOnUiThread { freshIconRes(SettingsManager.get(SettingsManager.VSTAB_IHC_TYPE).value) }
            }
        } else if (event.isEntering(HIDE_STATES)) {
            // check which mode we are going to, and then hide button accordingly
            val fsmContext = event.mFsmContext as FsmContext

            // With no FSM context or mode bundle, the method returns and the visibility flags are
            // left as they are.
            val modeBundle = fsmContext?.getBundle(FsmContext.BundleType.MODE) ?: return

            // On API 33 and later, the typed getSerializable overload is used. Older versions use
            // the untyped call and a cast.
            val modeChange = if (Util.isAtLeastBuildVersion(33)) {
                modeBundle.getSerializable("SETTING", String::class.java)
            } else {
                modeBundle.getSerializable("SETTING") as String
            }
            val modeType = modeBundle.getInt("MODE")

            // A mode change whose SETTING is the IHC type and whose MODE is 1 comes from choosing
            // an IHC type. In that case the button stays visible.
            if (SettingsManager.VSTAB_IHC_TYPE.mName == modeChange &&
                modeType == 1) {
                // the mode change is for the IHC type setting itself, keep the button
                return
            }

            tryToggleVisibility {
                videoIdleState = false
            }
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // hide the button when the gallery opens with the custom animation
            val fsmContext = event.mFsmContext as FsmContext

            val galleryBundle = fsmContext?.getBundle(FsmContext.BundleType.GALLERY)

            // The button is hidden only when the gallery opens with the custom animation. A
            // missing bundle ends the method early.
            val goAnim =
                galleryBundle?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) ?: return
            if (goAnim) {
                tryToggleVisibility {
                    videoIdleState = false
                }
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            ComponentVisibilityControl.registerControlPanelListener(false, panelTriggeredListener,
                TYPE.CONTROL_PANEL_TRIGGERED)
            // This passes the same listener instance that was registered on inflation.
            SettingsManager.unregisterChangeListener(SettingsManager.VSTAB_IHC_TYPE,
                ihcTypeSettingListener)
            tryToggleVisibility {
                videoIdleState = false
            }
        }
    }

    override fun inflateViewStub() {
        val inflatedView = mViewStub.inflate()
        mParentView = inflatedView

        // A ViewStub can be inflated only once, so the reference is dropped after it is used.
        mViewStub = null
        // rotate this view to the current UI orientation
        val toUiOrientation = inflatedView.rotation
        // This rotates the view by the shortest path to 360 minus mOrientation. For example, with
        // mOrientation 90 and rotation 0, diff is 270, which is over 180, so -90 is applied and
        // the rotation becomes -90. With mOrientation 270, diff is 90 and the rotation becomes 90.
        val diff = (360 - mOrientation - toUiOrientation).let {
            if (it < 0) it + 360 else it
        }
        inflatedView.rotation = toUiOrientation + if (diff > 180f) {
            diff - 360f
        } else {
            diff
        }

        toggleButton = mParentView.findViewById<ImageButton>(R.id.vstab_ihc_button)

        freshIconRes(SettingsManager.get(SettingsManager.VSTAB_IHC_TYPE).value)

        toggleButton?.apply {
            // The initial visibility comes from SettingsHelper and not from the three flags, which
            // only take effect on later transitions.
            visibility = if (SettingsHelper.isVstabIhcVideoMode()) View.VISIBLE else View.GONE
            setOnClickListener {
                // show IHC type picker
                SettingsHelper.stashLastMode(SettingsManager.VIDEO_STABILIZATION)
                mEventHandler.dispatchEvent(Trigger(Trigger.Event.SETTINGS_OPEN_POPUP,
                    SettingsManager.VIDEO_STABILIZATION, false))
            }
        }

        // The IHC flag is seeded here, so a later VIDEO_IDLE transition starts from the setting as
        // it stood at inflation.
        vstabSettingIsIhc = SettingsHelper.isVstabIhcVideoMode()
    }

    /**
     * A type of 1 selects the vertical icon, and every other value selects the horizontal one.
     * Nothing happens before the button is found.
     */
    internal fun freshIconRes(type: Int) {
        toggleButton?.setImageDrawable(
            ContextCompat
                .getDrawable(
                    mParentView.context,
                    if (type == 1) {
                        R.drawable.ic_vstab_ihc_vertical
                    } else {
                        R.drawable.ic_vstab_ihc_horizontal
                    }
                )
        )
    }

    /**
     * Outside a supported back-camera setup in mode 1, the action is not run, so the flag it would
     * change keeps its old value. When it does run, show or hide is posted to the UI thread only
     * on a false-to-true or true-to-false change. This means repeated events do not show or hide
     * the button again.
     */
    private fun tryToggleVisibility(action: () -> Unit) {
        val currentMode = SettingsHelper.getCurrentMode()
        val isVstabIhcSupported = SettingsHelper.isVstabIhcSupported()
        if (isVstabIhcSupported &&
            currentMode == 1 &&
            SettingsHelper.isCurrentBackCamera()) {
            val pre = !controlPanelShowing && vstabSettingIsIhc && videoIdleState

            action.invoke()

            val post = !controlPanelShowing && vstabSettingIsIhc && videoIdleState
            if (!pre && post) {
                runOnUiThread { show() }
            } else if (pre && !post) {
                runOnUiThread { hide() }
            }
        }
    }

    companion object {
        private val INFLATION_STATES = arrayListOf(VideoStates.VIDEO_KEY)
        /**
         * Entering any of these states hides the button, except for a mode change that targets the
         * IHC type setting.
         */
        private val HIDE_STATES = setOf(
            VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
            CameraModeSwitch.MODE_CHANGE_KEY,
            CameraModeSwitch.MODE_SHOW_UI_KEY
        )

        /**
         * This is the union of every state handled in stateChanged. A state missing from this set
         * would never reach the component.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(listOf(VideoStates.VIDEO_IDLE_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(HIDE_STATES)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
        }

        private val TAG = VstabIhcComponent::class.simpleName!!
    }
}
