/*
 * Connects a toggle and a slider to the VIDEO_PORTRAIT and VIDEO_PORTRAIT_LEVEL settings.
 * Listeners are registered when the mode-loading wait state exits and removed when the app starts
 * closing. Between those points, setting changes and SHOW_VIDEO_PORTRAIT_SLIDER notifications
 * switch the bar between toggle and slider. The view stub is inflated lazily, and only while the
 * bar is available, so seekBar and seekText stay null until then. updateIconsVisibility picks the
 * form from the stored setting. switchVideoPortraitMode writes the setting, dispatches
 * CONTROL_PANEL_UPDATE and updates bit 64 of the shared expand state.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.SettingChangeDispatcher
import com.motorola.camera.editor.ui.FilterButtonClickListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera3.R

/**
 * The portrait video (background blur) toggle bar: the toggle turns portrait video on, and the
 * slider picks the blur level among [SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES].
 * In the shared [ToggleBarStateHelper] this bar uses the bit 64.
 */
class VideoPortraitComponent(view: View, eventListener: EventListener) :
    ToggleBarComponent(view, eventListener) {

    /**
     * True until portrait video has been entered through this bar; it is set again whenever the
     * VIDEO_PORTRAIT setting turns off, so the next opening starts from a fresh state.
     */
    @JvmField
    var firstOpenSliderBar = true

    /**
     * Null until inflateViewStub runs; every use goes through a safe call.
     */
    private var seekBar: SeekBar? = null

    private var seekText: TextView? = null

    /** Turns portrait video off/on as VIDEO_PORTRAIT changes (SettingChangeDispatcher id 20). */
    private val mVideoPortraitSettingListener = SettingChangeDispatcher(this, 20)

    /** The preview posts this when the user touches the blur area while the slider is shown. */
    private val mShowSliderListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { runOnUiThread { if (isCurrentComponentAvailable) showSliderBar() } },
        { runOnUiThread { if (isCurrentComponentAvailable) showToggle() } },
        Notifier.TYPE.SHOW_VIDEO_PORTRAIT_SLIDER
    )

    /** Stores the level of the step the user picks and refreshes its text. */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set by code, such as updateSeekBar, is ignored, so refreshing the bar never
            // writes the level back. Out-of-range indices are ignored too. Example: the user
            // dragging to step 2 stores VIDEO_PORTRAIT_LEVEL_VALUES[2].
            if (!fromUser || progress !in SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES.indices) {
                return
            }
            SettingsManager.set(SettingsManager.VIDEO_PORTRAIT_LEVEL,
                SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES[progress])
            updateLevelText(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }

    /**
     * A copy of the base component's state set, held in LISTENED_STATES.
     */
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override val isCurrentComponentAvailable: Boolean
        get() = SettingsHelper.isVideoMode() &&
            SettingsHelper.isPortraitVideoSupported(mEventHandler.isCliDisplay())

    override val isFeatureInUse: Boolean
        get() = SettingsHelper.isPortraitVideoMode()

    override val drawableIcon: Drawable?
        get() = ContextCompat.getDrawable(mParentView.context, R.drawable.ic_live_bokeh)

    override fun inflateViewStub() {
        // Only inflated where the bar is available; the stub stays for a later video mode.
        if (!isCurrentComponentAvailable || isViewStubInflated) {
            return
        }
        mParentView = mViewStub.inflate()
        // The stub is dropped so isViewStubInflated reports true from now on.
        mViewStub = null

        super.inflateViewStub()
        seekBar = mParentView.findViewById(R.id.video_portrait_slider_bar)
        seekText = mParentView.findViewById(R.id.video_portrait_slider_text)
        // Each slider step is one index into VIDEO_PORTRAIT_LEVEL_VALUES; a list of 5 values, for
        // example, gives steps 0 to 4.
        seekBar?.min = 0
        seekBar?.max = SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES.size - 1
        seekBar?.setOnSeekBarChangeListener(seekBarListener)
        // Shows the stored level before any user interaction.
        updateSeekBar()
        rotateDrawables(mOrientation, true)
        updateIconsVisibility()
    }

    override fun setupClickListener() {
        val tmp: View = buttonControl ?: return
        tmp.isClickable = true
        tmp.setOnClickListener(FilterButtonClickListener(9, tmp, this))
    }

    override fun showSliderBar() {
        // Returns without changing views when the bar is unavailable, so a late notification does
        // nothing outside its modes.
        if (!isCurrentComponentAvailable) return
        super.showSliderBar()
        seekBar?.visibility = View.VISIBLE
        seekText?.visibility = View.VISIBLE
        show()
    }

    override fun showToggle() {
        if (!isCurrentComponentAvailable) return
        super.showToggle()
        // INVISIBLE keeps the slider's space in the layout, unlike GONE.
        seekBar?.visibility = View.INVISIBLE
        seekText?.visibility = View.INVISIBLE
        show()
    }

    override fun getRotatedViews(): List<View> {
        // Views that are not found, or not yet inflated, are left out.
        return arrayOf(buttonControl, seekText).filterNotNull()
    }

    override fun getRotatedDrawables(): List<Drawable> {
        // Only the thumb turns with the device orientation; the track stays fixed.
        return listOfNotNull(seekBar?.thumb)
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        when {
            // Listeners are attached once mode loading has finished, and detached when the app
            // starts closing.
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                registerListeners(true)
            }
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                registerListeners(false)
            }
            event.isEntering(SHOW_STATES) -> {
                runOnUiThread { updateIconsVisibility() }
            }
        }
    }

    private fun registerListeners(register: Boolean) {
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingListener)
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingListener)
        }
        ComponentVisibilityControl.registerControlPanelListener(register, mShowSliderListener,
            Notifier.TYPE.SHOW_VIDEO_PORTRAIT_SLIDER)
    }

    /** Shows the bar in its current state, or hides it outside the modes it serves. */
    fun updateIconsVisibility() {
        if (!isCurrentComponentAvailable) {
            hide()
            return
        }
        // The icons are left unchanged while another toggle view is expanded.
        if (!toggleBarsStateHelper.isOtherViewCollapseState) return
        // The slider is refreshed from the stored level before the bar is shown.
        updateSeekBar()
        buttonControl?.visibility = View.VISIBLE
        buttonControl?.isSelected = SettingsHelper.isPortraitVideoMode()
        // Portrait video on shows the slider; off shows only the toggle.
        if (buttonControl?.isSelected == true) {
            showSliderBar()
        } else {
            showToggle()
        }
    }

    /**
     * Turns portrait video on or off: stores the setting and asks the camera to apply it the
     * way the control panel does, then tells the other bars whether this one is expanded.
     */
    fun switchVideoPortraitMode(enable: Boolean) {
        val previousValue = SettingsManager.get(SettingsManager.VIDEO_PORTRAIT).mValue
        // Skips the work when the value is unchanged, so no duplicate CONTROL_PANEL_UPDATE is
        // dispatched.
        if (previousValue == enable) {
            return
        }
        SettingsManager.set(SettingsManager.VIDEO_PORTRAIT, enable, mEventHandler.isCliDisplay())
        val args = Bundle()
        // The previous value travels as text, "true" or "false".
        args.putString("PREVIOUS_VALUE", previousValue.toString())
        args.putString("SETTING", SettingsManager.VIDEO_PORTRAIT.mName)
        args.putInt("MODE", SettingsHelper.getCurrentMode())
        mEventHandler.dispatchEvent(Trigger(Trigger.Event.CONTROL_PANEL_UPDATE, args, false))
        toggleBarsStateHelper.setViewExpandState(64, enable)
        // The view changes are posted to the UI thread, while the setting and event above are
        // handled on the calling thread.
        runOnUiThread {
            buttonControl?.isSelected = enable
            selectButtonAction(buttonControl, enable)
        }
        notifyModeComponent(enable)
    }

    /**
     * Starts portrait video from a usable level: a level of 0 would keep the video out of portrait
     * mode (see SettingsHelper.isPortraitVideoMode), so it goes back to the setting's default.
     */
    fun resetVideoPortraitState() {
        val levelSetting = SettingsManager.get(SettingsManager.VIDEO_PORTRAIT_LEVEL)
        // The cast throws if the stored level is not a Float. Example: a level of 0f, or a
        // negative one, is replaced by the default.
        if ((levelSetting.mValue as Float) <= 0f) {
            SettingsManager.set(SettingsManager.VIDEO_PORTRAIT_LEVEL, levelSetting.mDefaultValue as Float)
        }
        runOnUiThread { updateSeekBar() }
    }

    private fun updateSeekBar() {
        val level = SettingsManager.get(SettingsManager.VIDEO_PORTRAIT_LEVEL).mValue as Float
        // The levels are compared to the same literals, see VIDEO_PORTRAIT_LEVEL_VALUES.
        val index = SettingsManager.VIDEO_PORTRAIT_LEVEL_VALUES.indexOf(level).coerceAtLeast(0)
        seekBar?.progress = index
        updateLevelText(index)
    }

    private fun updateLevelText(index: Int) {
        // The text shows the step index, not the level value itself.
        seekText?.text = index.toString()
    }

    companion object {
        /**
         * Copied into this class's own set instead of sharing the base set instance.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(ToggleBarComponent.LISTENED_STATES)
        }

        /**
         * Portrait video keeps its own copy of the zoom (see ZoomHelper.updateZoomToSettings).
         * Entering portrait video (false) starts it from the current zoom; leaving it (true)
         * hands the portrait zoom back.
         */
        @JvmStatic
        fun storeCurrentZoomValue(fromPortrait: Boolean) {
            // true copies the portrait zoom into ZOOM; false saves ZOOM into VOIDE_PORTRAIT_ZOOM.
            // A non-Float stored value throws at the cast.
            if (fromPortrait) {
                SettingsManager.set(SettingsManager.ZOOM,
                    SettingsManager.get(SettingsManager.VOIDE_PORTRAIT_ZOOM).mValue as Float)
            } else {
                SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_ZOOM,
                    SettingsManager.get(SettingsManager.ZOOM).mValue as Float)
            }
        }
    }
}
