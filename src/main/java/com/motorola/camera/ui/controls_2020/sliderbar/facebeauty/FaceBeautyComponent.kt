/*
 * Puts a face beauty toggle on the camera screen and, when it is opened, a manual panel of effects
 * with a seek bar. Notifier listeners record in mToggleBarStateHelper which other panels are open:
 * the control panel, the modes slider and the zoom slider. showToggle reveals the toggle only when
 * all of them are collapsed. A drag writes the picked effect's value into the recycler view, and
 * the release reads FACE_BEAUTY_LEVEL, sets FACE_BEAUTY to 1 or 0 and hands that state to the
 * camera state machine: a preview update in photo modes, a mode restart in video modes. Camera
 * state changes drive the lifecycle: listeners are registered once a mode has loaded, and removed
 * with the flags reset when the app closes.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty

import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.CtaPrivacyClickListener
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera3.R

/**
 * The face beauty bar: a toggle that opens the manual panel (the effect list of
 * [FaceBeautyRecyclerView] and its [BeautySeekBar]). FACE_BEAUTY is 0 off, 1 manual (the level
 * in FACE_BEAUTY_LEVEL) and 2 auto. While the panel is open the other bars are told through
 * FACE_BEAUTY_SLIDER_TRIGGERED, and they tell this one through [mToggleBarStateHelper].
 */
class FaceBeautyComponent(parentView: View, eventListener: EventListener) :
    RotationAwareComponent(parentView, eventListener), FaceBeautyRecyclerView.OnItemClickListener {

    /** Expanded state of the other panels (1 control panel, 4 modes slider, 8 zoom slider). */
    @JvmField
    val mToggleBarStateHelper = ToggleBarStateHelper()

    /** True while a shot runs; the toggle then ignores clicks. */
    @JvmField
    var disableClick = false

    /**
     * Null until the view stub is inflated. It is the only view that rotates with the device, and
     * its clicks go through a CtaPrivacyClickListener built with this component and id 27.
     */
    @JvmField
    var beautyToggle: ImageButton? = null

    /**
     * Null until inflation; every use is a null-safe call, so calls made before that do nothing.
     */
    private var recyclerView: FaceBeautyRecyclerView? = null

    /**
     * Null until inflation; its min and max follow the picked effect's display range, set in
     * selectItem.
     */
    private var seekBar: BeautySeekBar? = null

    /** The effect whose value the seek bar shows, -1 when none is picked. */
    private var selectedPosition = -1

    /**
     * Makes repeated enableManual calls with the same value do nothing, and keeps showToggle from
     * touching the bar while the panel is open.
     */
    private var isManualShown = false

    /** A tap on the preview folds the manual panel (SharedNotifierListener id 12). */
    private val tapPreviewListener = SharedNotifierListener(this, 12)

    /**
     * The first block records the control panel as expanded, then folds the manual panel and hides
     * this bar. The second clears that flag and brings the toggle back only if no other panel is
     * still open, so with the zoom slider also open the toggle stays hidden.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(1, true)
        runOnUiThread {
            enableManual(false)
            hide()
        }
    }, {
        mToggleBarStateHelper.setViewExpandState(1, false)
        if (mToggleBarStateHelper.isOtherViewCollapseState()) runOnUiThread { showToggle() }
    }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Unlike the control panel, an opening zoom slider hides the bar but does not fold the manual
     * panel, so isManualShown keeps its value.
     */
    private val zoomSliderChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(8, true)
        runOnUiThread { hide() }
    }, {
        // The flag is cleared only when it was recorded as set, so a collapse notice for a zoom
        // slider that never opened changes nothing.
        if (mToggleBarStateHelper.isZoomSliderSliderState()) {
            mToggleBarStateHelper.setViewExpandState(8, false)
            if (mToggleBarStateHelper.isOtherViewCollapseState()) runOnUiThread { showToggle() }
        }
    }, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)

    /**
     * Only the flag changes here; the bar's visibility follows at the next showToggle, which reads
     * it through isOtherViewCollapseState.
     */
    private val modesSliderChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        mToggleBarStateHelper.setViewExpandState(4, true)
    }, {
        if (mToggleBarStateHelper.isShowModesSliderState()) mToggleBarStateHelper.setViewExpandState(4, false)
    }, Notifier.TYPE.SHOW_MODE_COMPONENT)

    /** Stores the value of the picked effect while the user drags, and applies it on release. */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val list = recyclerView ?: return
            // Progress set in code, as selectItem does, arrives with fromUser false and is not
            // written back; with no effect picked (-1) a drag changes nothing.
            if (!fromUser || selectedPosition < 0) return
            list.setFaceBeautyFeatures(selectedPosition, progress)
            // BEAUTY_BAR_DRAG goes out on every step of the drag, not once per gesture.
            mEventHandler.dispatchEvent(Trigger(Trigger.Event.BEAUTY_BAR_DRAG))
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The state is applied once per release rather than on every step; applyLevel then
            // turns face beauty on or off from the stored FACE_BEAUTY_LEVEL.
            recyclerView?.updateRestoreState()
            applyLevel()
        }
    }

    /**
     * The stub inflates on the mode wait loading state only; INFLATION_STATES is also part of
     * LISTENED_STATES, so stateChanged sees that state's exit.
     */
    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * listOfNotNull leaves the list empty before inflation, so the base rotation has no view to
     * turn.
     */
    override fun getRotatedViews(): List<View> = listOfNotNull(beautyToggle)

    override fun rotate(rotation: Int) {
        super.rotate(rotation)
        // The seek bar is not in getRotatedViews; only its text turns with the device.
        seekBar?.setTextOrientation(rotation)
    }

    override fun inflateViewStub() {
        // Modes without face beauty never inflate the panel; the check runs on every call, so a
        // later allowed mode can still inflate it.
        if (isViewStubInflated() || !SettingsHelper.isFaceBeautyAllowedMode(SettingsHelper.getCurrentMode())) {
            return
        }
        mParentView = mViewStub.inflate()
        // The stub is dropped so isViewStubInflated reports true from now on.
        mViewStub = null
        // mParentView now holds the inflated layout, so these lookups search it.
        recyclerView = mParentView.findViewById(R.id.face_beauty_recycler_view)
        seekBar = mParentView.findViewById(R.id.face_beauty_seek_bar)
        beautyToggle = mParentView.findViewById(R.id.toggle_bar_button)
        recyclerView?.setOnItemClickListener(this)
        seekBar?.setOnSeekBarChangeListener(seekBarListener)
        beautyToggle?.isClickable = true
        beautyToggle?.setOnClickListener(CtaPrivacyClickListener(this, 27))
        // Applies the current orientation to the new views, which missed any rotation made before
        // inflation.
        rotate(mOrientation)
        showToggle()
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        when {
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                // Listeners go live only after a mode has loaded, and the toggle is then refreshed
                // for the new mode, which hides it where face beauty is not allowed.
                registerListeners(true)
                runOnUiThread { showToggle() }
            }
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                // A restart for the beauty state itself (BEAUTY_UPDATE) keeps the panel open; the
                // bars keep tap preview on for it, so that a tap on the preview folds it.
                if ((event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)
                        .getString("SETTING") == SettingsManager.FACE_BEAUTY.mName) return
                // Any other mode change folds the panel and hides the bar.
                runOnUiThread {
                    enableManual(false)
                    hide()
                }
            }
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                registerListeners(false)
                // Clears every recorded panel state, so no panel stays marked as open once the
                // listeners that would clear it are gone.
                mToggleBarStateHelper.resetFlags()
                runOnUiThread {
                    enableManual(false)
                    remove()
                }
            }
            event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) -> {
                // Set for the length of a single shot and cleared once the camera is idle again.
                disableClick = true
            }
            event.isEntering(StateHelper.STATE_KEYS_IDLE) -> {
                disableClick = false
            }
        }
    }

    private fun registerListeners(register: Boolean) {
        // All four listeners are added or removed together, so a true call and a false call always
        // pair up.
        ComponentVisibilityControl.registerControlPanelListener(register, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, zoomSliderChangeListener, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, modesSliderChangeListener, Notifier.TYPE.SHOW_MODE_COMPONENT)
        ComponentVisibilityControl.registerControlPanelListener(register, tapPreviewListener, Notifier.TYPE.TOGGLE_TAP_PREVIEW)
    }

    /** Shows the toggle where face beauty serves the current mode and no other panel is open. */
    private fun showToggle() {
        // Before inflation there is nothing to show; while the manual panel is open the bar is
        // left as it is.
        if (!isViewStubInflated() || isManualShown) return
        if (!SettingsHelper.isFaceBeautyAllowedMode(SettingsHelper.getCurrentMode()) ||
            !mToggleBarStateHelper.isOtherViewCollapseState()) {
            hide()
            return
        }
        beautyToggle?.let {
            // The icon reflects isFaceBeautyEnabled at this moment, so callers refresh the toggle
            // after changing the state, as setFaceBeautyState does.
            it.setImageResource(if (SettingsHelper.isFaceBeautyEnabled()) R.drawable.ic_beauty_on else R.drawable.ic_beauty_off)
            it.visibility = View.VISIBLE
        }
        show()
    }

    /**
     * Opens (true) or folds (false) the manual panel, and tells the other bars through
     * FACE_BEAUTY_SLIDER_TRIGGERED so they give way.
     */
    fun enableManual(enable: Boolean) {
        // A call that does not change the state returns here, so the notice to the other bars goes
        // out only on a real change.
        if (isManualShown == enable) return
        isManualShown = enable
        val panelVisibility = if (enable) View.VISIBLE else View.GONE
        recyclerView?.visibility = panelVisibility
        seekBar?.visibility = panelVisibility
        if (enable) {
            recyclerView?.updateChildrenState(false)
            // The adjustment level is picked first, as it is what the toggle turns on.
            selectItem(1)
            // show() is called directly here because showToggle returns early once isManualShown
            // is set.
            show()
        } else {
            // With no effect picked, later drags on the seek bar are ignored.
            selectedPosition = -1
            showToggle()
        }
        // IS_SELECTED is true when the panel opens and false when it folds, so the other bars know
        // whether to give way or come back.
        val bundle = Bundle().apply { putBoolean(ControlVisibilityListener.IS_SELECTED, enable) }
        Notifier.sNotifier.notify(Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED, bundle)
    }

    /** TOGGLE_TAP_PREVIEW: a tap on the preview folds the manual panel back to the toggle. */
    fun onTapPreview(value: Any?) {
        // The value is compared with true, so false, null or any non-Boolean value leaves the
        // panel as it is.
        if (value == true && isManualShown) {
            enableManual(false)
        }
    }

    override fun onItemClick(view: View) {
        val list = recyclerView ?: return
        val position = list.getChildAdapterPosition(view)
        // A view that has no adapter position, such as one being removed, gives NO_POSITION and
        // the click is dropped.
        if (position == RecyclerView.NO_POSITION) return
        when (list.getItemData(position).key) {
            "original" -> {
                // Original turns face beauty off but keeps the adjusted values for later.
                SettingsManager.set(SettingsManager.FACE_BEAUTY, 0)
                // All items are reset and only the original item is marked, with no effect picked.
                list.updateChildrenState(false)
                list.enableChild(position)
                list.notifyAllItems()
                selectedPosition = -1
                // INVISIBLE keeps the seek bar's room in the layout, unlike GONE.
                seekBar?.visibility = View.INVISIBLE
                applyState(0)
            }
            "restore" -> {
                // Restore brings the adjustment back to the stored level, re-enables the items,
                // picks the adjustment level again and applies face beauty from that level.
                val level = SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue as Int
                list.modifyAdjustment(level, false)
                list.updateChildrenState(true)
                selectItem(1)
                applyLevel()
            }
            else -> selectItem(position)
        }
    }

    /** Marks the item picked and shows its value on the seek bar, in its display range. */
    private fun selectItem(position: Int) {
        val list = recyclerView ?: return
        selectedPosition = position
        // Items from getRestorePosition on are left alone. With a restore position of 5 and
        // position 2, item 2 is enabled and items 0, 1, 3 and 4 go back to their default state.
        for (i in 0 until list.getRestorePosition()) {
            if (i == position) list.enableChild(i) else list.defaultChild(i, false)
        }
        list.notifyAllItems()
        // A key missing from the range table leaves the seek bar's previous min and max in place.
        val range = FaceBeautyRecyclerView.BEAUTY_FEATURE_DISPLAY_RANGE[list.getItemData(position).key]
        seekBar?.let {
            if (range != null) {
                it.min = range[0]
                it.max = range[1]
            }
            // Progress is set after min and max, so it is read against the new range.
            it.progress = list.getFaceBeautyUiData(position)
            it.visibility = View.VISIBLE
        }
    }

    /** Turns face beauty on at the stored level, or off when the level is 0. */
    private fun applyLevel() {
        val level = SettingsManager.get(SettingsManager.FACE_BEAUTY_LEVEL).mValue as Int
        // A level of 30 gives state 1 (on); a level of 0 or below gives 0 (off).
        val state = if (level > 0) 1 else 0
        SettingsManager.set(SettingsManager.FACE_BEAUTY, state)
        applyState(state)
    }

    private fun applyState(state: Int) {
        // Video modes take the mode restart path; every other mode takes the preview update.
        if (SettingsHelper.isVideoMode()) {
            triggerFaceBeautyVideo(state)
        } else {
            setFaceBeautyState(state)
        }
    }

    /** Photo modes apply a new beauty state on the running preview (BEAUTY_PREVIEW_UPDATE). */
    fun setFaceBeautyState(state: Int) {
        mEventHandler.dispatchEvent(Trigger(Trigger.Event.BEAUTY_PREVIEW_UPDATE, beautyBundle(state), false))
        // The toggle is refreshed after the dispatch so its icon follows FACE_BEAUTY, which
        // applyLevel and the original item set before calling here.
        runOnUiThread { showToggle() }
    }

    /**
     * Video modes restart the mode for a new beauty state (BEAUTY_UPDATE leads to MODE_CHANGE);
     * the transition sets FACE_BEAUTY from "BEAUTY_STATE", the mode change restarts the mode in
     * "MODE", and the bars read "SETTING" and "MODE" there.
     */
    fun triggerFaceBeautyVideo(state: Int) {
        // Unlike setFaceBeautyState, this path does not refresh the toggle.
        mEventHandler.dispatchEvent(Trigger(Trigger.Event.BEAUTY_UPDATE, beautyBundle(state), false))
    }

    private fun beautyBundle(state: Int) = Bundle().apply {
        // SETTING is what stateChanged checks to keep the panel open through the mode change this
        // bundle causes in video modes.
        putString("SETTING", SettingsManager.FACE_BEAUTY.mName)
        putInt("MODE", SettingsHelper.getCurrentMode())
        putInt("BEAUTY_STATE", state)
    }

    companion object {
        private val INFLATION_STATES = arrayListOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * ArraySet keeps one copy of any key that appears in more than one source.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
        }
    }
}
