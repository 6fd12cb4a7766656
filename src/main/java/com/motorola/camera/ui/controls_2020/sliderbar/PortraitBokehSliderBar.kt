/*
 * Shows a bokeh-strength slider or a toggle button in portrait camera modes, driven by camera
 * state-machine events. When a mode starts loading, stateChanged picks a bokeh model for the
 * current mode and sets it up. When loading ends, it registers for face detection if the model
 * needs it, and it unregisters at teardown. Entering the show states enables the seek bar and
 * calls updateIconsVisibility, which copies the model's level range into the seek bar and chooses
 * slider, toggle or hide. Drags on the seek bar go back to the model as level changes.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.graphics.drawable.Drawable
import android.hardware.camera2.params.Face
import android.util.ArraySet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera3.R

class PortraitBokehSliderBar(

    view: View?,

    eventListener: EventListener
) : ToggleBarComponent(view, eventListener), FaceDetectStateMachine.FaceDetectionListener,
    IPortraitBokehSliderBar {

    /**
     * Lets stateChanged receive the teardown, single-shot and video memory-wait events as well as
     * the base component's states.
     */
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Stays null until a mode load picks a model, and is null for modes with no bokeh model; every
     * use is null-safe, so those paths then do nothing.
     */
    private var portraitBokehModel: IPortraitBokehModel? = null

    /**
     * Read by updateIconsVisibility: the seek bar range is applied only when 1 <= min < max, e.g.
     * min 1, max 10 is applied, while min 0 or min equal to max leaves the seek bar unchanged.
     */
    @JvmField
    var bokehMinLevel = 0

    @JvmField
    var bokehMaxLevel = 0

    /**
     * When true, updateIconsVisibility hides the component even if the model supports bokeh.
     */
    @JvmField
    var bokehLevelError = false

    /**
     * Shares this instance's lock with updateIconsVisibility.
     */
    @Synchronized
    override fun onFaceDetected(faces: Array<Face>) {
        portraitBokehModel?.onFaceDetected(faces)
    }

    override val isTapSupported
        get() = true

    /**
     * seekBar and seekText exist only after this succeeds; before that, every use of them does
     * nothing.
     */
    override fun inflateViewStub() {
        if (!SettingsHelper.isPortraitMode()) return

        // Do not inflate our views again
        if (isViewStubInflated() || mEventHandler.isCliDisplay() || mViewStub.layoutResource == 0) {
            return
        }

        // Inflating consumes the stub, so the isViewStubInflated check above stops a second
        // inflation.
        mParentView = mViewStub.inflate()

        // Need to cleanup
        mViewStub = null

        super.inflateViewStub()
        seekBar = mParentView.findViewById(R.id.portrait_bokeh_slider_bar)
        rotateDrawables(mOrientation, true)

        seekBar?.setOnSeekBarChangeListener(seekBarListener)

        seekText = mParentView.findViewById(R.id.portrait_bokeh_slider_text)

        /*
         * We need to update, so we know whether the slider bar
         * or the button icon should show.
         */
        updateIconsVisibility()
    }

    /**
     * Does nothing without a model or when the model needs no face detection; the sub-machine is
     * cast directly, so any other type there throws.
     */
    private fun registerSubFsmListeners(context: FsmContext, register: Boolean) {
        portraitBokehModel?.takeIf {
            it.needFaceDetect()
        }?.run {
            val fsm = context.getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT)
            if (register) {
                (fsm as FaceDetectStateMachine).addStateListener(this@PortraitBokehSliderBar)
            } else {
                (fsm as FaceDetectStateMachine).removeStateListener(this@PortraitBokehSliderBar)
            }
        }
    }

    override fun showSliderBar() {
        if (!isCurrentComponentAvailable) return
        super.showSliderBar()
        seekBar?.visibility = View.VISIBLE
        seekText?.visibility = View.VISIBLE
        buttonControl?.visibility = View.GONE

        show()
    }

    /**
     * INVISIBLE keeps the slider's layout space while the button is shown in its place.
     */
    override fun showToggle() {
        if (!isCurrentComponentAvailable) return
        super.showToggle()
        seekBar?.visibility = View.INVISIBLE
        seekText?.visibility = View.INVISIBLE
        buttonControl?.let {
            it.contentDescription =
                mParentView.resources.getString(R.string.talkback_portrait_bokeh_toggle_open)
            it.visibility = View.VISIBLE
        }

        show()
    }

    /**
     * Guards both show methods, so outside single-bokeh and depth modes neither the slider nor the
     * toggle is shown.
     */
    override val isCurrentComponentAvailable
        get() = SettingsHelper.isSingleBokehMode() ||
            SettingsHelper.isDepthMode()

    override val drawableIcon: Drawable?
        get() = ContextCompat.getDrawable(mParentView.context, R.drawable.ic_live_bokeh)

    override val isFeatureInUse = true

    /**
     * The base handling is skipped on the CLI display, but the mode handling below still runs;
     * only the first matching branch runs for each event.
     */
    override fun stateChanged(event: ChangeEvent) {
        if (!mEventHandler.isCliDisplay()) {
            super.stateChanged(event)
        }

        when {
            event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                // The real-time bar check wins over the mode check, and any other mode gets no
                // model.
                val model: IPortraitBokehModel? =
                    when {
                        SettingsHelper.isRTBokehBarSupported(
                            mEventHandler.isCliDisplay()
                        ) -> RTBokehModel(this, mEventHandler)
                        SettingsHelper.isCurrentMode(18) ->
                            SingleBokehModel(this, mEventHandler)
                        else -> null
                    }
                portraitBokehModel = model
                model?.setupPortraitBokeh()
            }
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                event.mFsmContext.let {
                    registerSubFsmListeners(it as FsmContext, true)
                }
            }
            event.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY) -> {
                event.mFsmContext.let {
                    registerSubFsmListeners(it as FsmContext, false)
                }
            }
            // modeChanged is cleared only after updateIconsVisibility has read it, so the first
            // show after a mode switch can force the toggle.
            event.isEntering(SHOW_STATES) -> {
                runOnUiThread {
                    seekBar?.isEnabled = true
                    updateIconsVisibility()
                    runOnUiThread {
                        modeChanged = false
                    }
                }
            }
            event.isExiting(SHOW_STATES) -> {
                runOnUiThread {
                    seekBar?.isEnabled = false
                }
            }
            event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) -> {
                portraitBokehModel?.onSingleShot(event)
            }
            // Blocks the toggle bars from turning visible and animates this bar away if it is
            // showing.
            event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) -> {
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread {
                    mParentView?.apply {
                        if (visibility == View.VISIBLE) {
                            animateHide()
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the views unchanged while other views are not collapsed. Otherwise, after a mode
     * change with face beauty on, it deselects the button and shows the toggle; a selected button
     * shows the slider; anything else shows the toggle. The selection is then reported through
     * notifyModeComponent.
     */
    @Synchronized
    fun updateIconsVisibility() {
        if (portraitBokehModel?.isPortraitBokehSupported == true && !bokehLevelError) {
            if (!toggleBarsStateHelper.isOtherViewCollapseState) return

            runOnUiThread {
                portraitBokehModel?.run {
                    val level = bokehLevel
                    if (bokehMinLevel in 1 until bokehMaxLevel) {
                        seekBar?.min = bokehMinLevel
                        seekBar?.max = bokehMaxLevel
                        seekBar?.progress = level
                    }
                }
                buttonControl?.visibility = View.VISIBLE
                if (modeChanged &&
                    SettingsHelper.isFaceBeautyEnabled()
                ) {
                    buttonControl?.isSelected = false
                    showToggle()
                } else if (buttonControl?.isSelected == true) {
                    showSliderBar()
                } else {
                    showToggle()
                }

                notifyModeComponent(buttonControl?.isSelected ?: false)
            }
        } else {
            runOnUiThread {
                hide()
            }
        }
    }

    /**
     * Only the thumb is rotated, not the track.
     */
    override fun getRotatedDrawables(): List<Drawable> {
        return listOfNotNull(seekBar?.thumb)
    }

    /**
     * filterNotNull drops views that have not been found yet.
     */
    override fun getRotatedViews(): List<View> {
        return arrayOf(buttonControl, seekText).filterNotNull()
    }

    private var seekBar: SeekBar? = null

    /** Passes the level the user drags to the bokeh model, and the end of the drag. */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // Only user drags are forwarded, so the progress that updateIconsVisibility sets in code
        // is not sent back to the model.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                portraitBokehModel?.onBokehLevelChanged(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        // Tells the model the drag has ended.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            portraitBokehModel?.onBokehLevelStopChanged()
        }
    }

    private var seekText: TextView? = null

    companion object {
        /**
         * Built once for every instance, from the base component's set plus three extra keys.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(ToggleBarComponent.LISTENED_STATES)
            addAll(arrayOf(CameraModeSwitch.MODE_TEARDOWN_KEY))
            addAll(arrayOf(SingleShotStates.SINGLE_SHOT_KEY))
            addAll(arrayOf(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY))
        }
    }
}
