/*
 * Ties the close button to camera states. viewStubInflationStates names the mode-loading state.
 * Leaving that state attaches mEffectChangeListener to MIRROR_EFFECT_TYPE when mirror mode is on,
 * and teardown or app closing detaches it and hides the button. resetShowTime(true) shows the
 * button and posts mHideRunnable on the parent view, so the button hides itself after SHOW_TIME_MS
 * unless another call restarts the timer. A click writes a cancel item into the same setting
 * instead of touching the view.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
import com.motorola.camera.EventListener
import com.motorola.camera.SettingChangeDispatcher
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem
import com.motorola.camera3.R

/**
 * The close button of the mirror mode on the CLI display. Each new frame or sticker effect
 * (MIRROR_EFFECT_TYPE) shows it for a while; a click cancels the effect (effect type 3).
 */
class MirrorComponent(parentView: View, eventListener: EventListener) :
    RotationAwareComponent(parentView, eventListener) {

    /** The "explore more effects" toast is shown only for the first sticker effect. */
    @JvmField
    var firstShowEffect = true

    /**
     * Null until the stub is inflated; until then getRotatedViews returns an empty list.
     */
    private var closeButton: ImageButton? = null

    /**
     * Records whether mEffectChangeListener is attached, so registerListeners does not add or
     * remove it twice in a row.
     */
    private var listenersRegistered = false

    /** Shows the button for each effect change and hides it on a cancel (SettingChangeDispatcher id 6). */
    private val mEffectChangeListener = SettingChangeDispatcher(this, 6)

    /**
     * One shared instance, so removeCallbacks can cancel the pending hide before another is
     * posted.
     */
    private val mHideRunnable = Runnable { hide() }

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun getRotatedViews(): List<View> = listOfNotNull(closeButton)

    override fun inflateViewStub() {
        // Outside mirror mode the stub stays uninflated and closeButton stays null.
        if (isViewStubInflated() || !SettingsHelper.isMirrorMode()) {
            return
        }
        mParentView = mViewStub.inflate()
        // The stub is dropped so isViewStubInflated reports true from now on.
        mViewStub = null
        closeButton = mParentView.findViewById(R.id.toggle_bar_button)
        closeButton?.setImageResource(R.drawable.ic_close)
        closeButton?.setOnClickListener {
            val cancel = RenderEffectItem()
            cancel.effectType = 3
            SettingsManager.set(SettingsManager.MIRROR_EFFECT_TYPE, cancel)
        }
        // The new button takes the current orientation and starts hidden until an effect change
        // shows it.
        rotate(mOrientation)
        hide()
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        when {
            // Registration follows mirror mode each time a mode finishes loading, so switching to
            // another mode detaches the listener through this same call.
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                registerListeners(SettingsHelper.isMirrorMode())
            }
            event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY) ||
                event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                // Detaching and hiding together also cancels a pending delayed hide.
                registerListeners(false)
                resetShowTime(false)
            }
        }
    }

    private fun registerListeners(register: Boolean) {
        // Early return for an unchanged value keeps adds and removes strictly alternating.
        if (register == listenersRegistered) return
        listenersRegistered = register
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.MIRROR_EFFECT_TYPE, mEffectChangeListener)
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.MIRROR_EFFECT_TYPE, mEffectChangeListener)
        }
    }

    /**
     * With [show] true the button is shown and its show time starts again; with false (the
     * effect was cancelled) it goes away at once.
     */
    fun resetShowTime(show: Boolean) {
        runOnUiThread {
            val parent = mParentView ?: return@runOnUiThread
            // Removing first means a second effect within the window restarts the full 3000 ms
            // instead of hiding early.
            parent.removeCallbacks(mHideRunnable)
            if (show) {
                show()
                parent.postDelayed(mHideRunnable, SHOW_TIME_MS)
            } else {
                hide()
            }
        }
    }

    companion object {
        /** How long the close button stays after an effect change. */
        private const val SHOW_TIME_MS = 3000L

        private val INFLATION_STATES = arrayListOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * The set holds the inflation state plus the teardown and app-closing keys, matching the
         * branches in stateChanged.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            add(CameraModeSwitch.MODE_TEARDOWN_KEY)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
    }
}
