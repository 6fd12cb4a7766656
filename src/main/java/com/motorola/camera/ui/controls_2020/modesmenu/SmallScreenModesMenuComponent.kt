/*
 * Runs the camera's modes menu: a pill that names the current capture mode, and a circular-reveal
 * menu of allowed modes shown in a RecyclerView with a frame and a close button. State-machine
 * events arrive in stateChanged. On the loading state it registers setting and notifier listeners
 * and builds the adapter and layout manager once. On later states it flips the shared flags
 * shouldKeepHidden, isVideoRecording, isSliderBarSelected and isControlPanelOpen, which canShow
 * reads before any show. Clicks and touches go back out as Trigger events through mEventHandler,
 * and each menu reveal ends in FadeAnimatorListener, which either restores clickability or removes
 * the menu views.
 */
package com.motorola.camera.ui.controls_2020.modesmenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.flexbox.FlexWrap
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.Trigger.DragDirection
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpaceAroundItemDecorator
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera.ui.layoutmanager.ILayoutManager
import com.motorola.camera.ui.layoutmanager.hasCliCutout
import com.motorola.camera3.R
import java.util.Arrays
import com.motorola.camera.ui.layoutmanager.isCliCutoutOnBottom
import kotlin.math.max

/**
 * Each companion set holds StateKeys that stateChanged tests in a fixed else-if order, so a key
 * found in several sets is handled only by the first branch that matches it.
 */
class SmallScreenModesMenuComponent(view: View?, eventListener: EventListener) :
    RotationAwareComponent(view, eventListener) {
    companion object {
        /**
         * Entering a key here registers the listeners and builds the menu; MODE_WAIT_LOADING_KEY
         * is also in ENABLE_STATES and VISIBLE_STATES, but on entry the first branch of
         * stateChanged takes it.
         */
        private val INFLATION_STATES: MutableSet<StateKey> = ArraySet()
        /**
         * Entering one of these runs remove(), which undoes the registrations made on entering
         * INFLATION_STATES.
         */
        private val CLOSE_STATES: MutableSet<StateKey> = ArraySet()
        /**
         * Entering one sets shouldKeepHidden and hides the component; entering either video
         * prepare key also sets isVideoRecording, which keeps canShow false until a stop key is
         * entered.
         */
        private val HIDE_STATES: Set<StateKey>
        /**
         * Entering one makes the close button unclickable.
         */
        private val DISABLE_STATES: MutableSet<StateKey>
        /**
         * Matched on exit rather than entry: leaving one of these makes the close button clickable
         * again.
         */
        private val ENABLE_STATES: MutableSet<StateKey>
        /**
         * Entering one clears shouldKeepHidden and animates the pill back in when canShow allows
         * it; the two stop keys also clear isVideoRecording.
         */
        private val VISIBLE_STATES: MutableSet<StateKey> = ArraySet()
        /**
         * Union of every key this class reacts to; getStatesToListenFor returns it only when
         * isCliDisplay() is true.
         */
        private val STATES_TO_LISTEN: Set<StateKey>

        // Capture mode ids in the order they are shown in the menu
        val MODES_ORDERING: List<Int> = listOf(36, 13, 3, 1, 0, 18, 12, 31, 9, 47, 48)

        init {
            INFLATION_STATES.addAll(
                Arrays.asList(
                    CameraModeSwitch.MODE_WAIT_LOADING_KEY
                )
            )
            CLOSE_STATES.addAll(
                StateHelper.STATE_KEYS_APP_CLOSING
            )
            DISABLE_STATES = ArraySet()
            DISABLE_STATES.addAll(
                Arrays.asList(
                    SingleShotStates.SINGLE_SHOT_KEY
                )
            )
            DISABLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY
                )
            )
            DISABLE_STATES.addAll(
                Arrays.asList(
                    CameraModeSwitch.MODE_CHANGE_KEY
                )
            )
            DISABLE_STATES.addAll(
                Arrays.asList(
                    CameraModeSwitch.MODE_SETUP_KEY
                )
            )
            ENABLE_STATES = ArraySet()
            ENABLE_STATES.addAll(
                Arrays.asList(
                    SingleShotStates.SS_CAPTURE_TIMER_KEY
                )
            )
            ENABLE_STATES.addAll(
                Arrays.asList(
                    SingleShotStates.SINGLE_SHOT_KEY
                )
            )
            ENABLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.VIDEO_STOP_CAPTURE_KEY
                )
            )
            ENABLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.VIDEO_TIMER_KEY
                )
            )
            ENABLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.CODEC_VIDEO_STOP_KEY
                )
            )
            ENABLE_STATES.addAll(
                Arrays.asList(
                    CameraModeSwitch.MODE_WAIT_LOADING_KEY
                )
            )
            val hideStatesBuilder = StateKeyCollectionBuilder()
            hideStatesBuilder.add(StateHelper.STATE_KEYS_FIRST_USE)
            hideStatesBuilder.add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            hideStatesBuilder.add(GalleryStates.GALLERY_OPEN_KEY)
            hideStatesBuilder.add(MultiShotStates.MULTI_SHOT_KEY)
            hideStatesBuilder.add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            hideStatesBuilder.add(PanoShotStates.PS_CAPTURE_KEY)
            hideStatesBuilder.add(WideSelfieShotStates.WS_CAPTURE_KEY)
            hideStatesBuilder.add(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)
            hideStatesBuilder.add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            hideStatesBuilder.add(VideoStates.VIDEO_TIMER_KEY)
            hideStatesBuilder.add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            // The cast throws ClassCastException if mKeys is not a Set.
            HIDE_STATES = hideStatesBuilder.mKeys as Set<StateKey>
            // Idle states plus the inflation states, so the pill can reappear when the component
            // is first loaded.
            VISIBLE_STATES.addAll(StateHelper.STATE_KEYS_IDLE)
            VISIBLE_STATES.addAll(INFLATION_STATES)
            VISIBLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.VIDEO_STOP_CAPTURE_KEY
                )
            )
            VISIBLE_STATES.addAll(
                Arrays.asList(
                    VideoStates.CODEC_VIDEO_STOP_KEY
                )
            )
            val listenStatesBuilder = StateKeyCollectionBuilder()
            listenStatesBuilder.add(INFLATION_STATES)
            listenStatesBuilder.add(CLOSE_STATES)
            listenStatesBuilder.add(HIDE_STATES)
            listenStatesBuilder.add(DISABLE_STATES)
            listenStatesBuilder.add(ENABLE_STATES)
            listenStatesBuilder.add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            listenStatesBuilder.add(CameraModeSwitch.MODE_HIDE_UI_KEY)
            listenStatesBuilder.add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            listenStatesBuilder.add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
            listenStatesBuilder.add(VISIBLE_STATES)
            listenStatesBuilder.add(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)
            STATES_TO_LISTEN = listenStatesBuilder.mKeys as Set<StateKey>
        }
    }

    /**
     * Views are looked up lazily on first use and are null when mParentView is null or lacks the
     * id, so callers use safe calls.
     */
    private val modePill by lazy { mParentView?.findViewById<TextView?>(R.id.modes_menu_pill) }
    private val modePillArea by lazy { mParentView?.findViewById<ConstraintLayout?>(R.id.modes_menu_pill_area) }
    private val modesRecyclerFrame by lazy { mParentView?.findViewById<View?>(R.id.modes_menu_frame) }
    private val modesCloseButton by lazy {
        mParentView?.findViewById<ImageButton?>(
            R.id.modes_menu_close
        )
    }
    internal val modesRecycler by lazy { mParentView?.findViewById<RecyclerView>(R.id.modes_menu_recycler_view) }
    /**
     * The capture-mode setting: its mValue is the current mode, and getString of that value is
     * parsed in updateModePillText as a string-resource id.
     */
    private val modeSettings: Setting<*> by lazy { SettingsManager.get(SettingsManager.CAPTURE_MODE) }
    /**
     * Created eagerly so its items and click listener exist before the recycler is found; it is
     * attached to the recycler during the first inflation.
     */
    internal val modesAdapter = ModesMenuAdapter()

    /**
     * True only when none of the four flags is set; stateChanged and the two notifier listeners
     * change these flags, so every show path checks this again.
     */
    private fun canShow(): Boolean {
        return !shouldKeepHidden && !isVideoRecording && !isSliderBarSelected && !isControlPanelOpen
    }

    /**
     * Only the close button changes, and the change is posted through runOnUiThread, so it may
     * land after the caller returns.
     */
    private fun setUIClickable(clickable: Boolean) {
        runOnUiThread { modesCloseButton?.isClickable = clickable }
    }

    /**
     * Shows the mode pill.
     * Will check for showability.
     */
    override fun show() {
        // When canShow is false nothing happens at all, including super.show().
        if (canShow()) {
            // While a mode change is flagged, the text, accessibility and clickability are left as
            // they are, but the pill is still made visible.
            if (!modeChangeTriggered) {
                updateModePillText()
                modesRecycler?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                setUIClickable(true)
            }
            // Alpha is reset to 1 because animateHideModePill fades it to 0.
            modePill?.apply {
                visibility = View.VISIBLE
                alpha = 1.0f
            }
            super.show()
        }
    }

    /**
     * The pill ends up GONE only when its own fade completes.
     */
    override fun animateHide() {
        animateHideModePill()
        super.animateHide()
    }

    /**
     * Mirrors show(), but the pill fades in instead of appearing at once.
     */
    override fun animateShow() {
        if (canShow()) {
            if (!modeChangeTriggered) {
                updateModePillText()
                modesRecycler?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                setUIClickable(true)
            }
            animateShowModePill()
            super.animateShow()
        }
    }

    /**
     * Fades over cross_fade_anim_duration and sets GONE only in the end action, so the pill keeps
     * its layout space until the fade is over.
     */
    private fun animateHideModePill() {
        modePill?.apply {
            animate()
                .alpha(0.0f)
                .setDuration(resources.getInteger(R.integer.cross_fade_anim_duration).toLong())
                .withEndAction {
                    visibility = View.GONE
                }.start()
        }
    }

    private fun animateShowModePill() {
        // While the menu list is visible the pill stays hidden, so no fade-in starts.
        if (modesRecycler?.visibility == View.VISIBLE) return
        modePill?.apply {
            cancelAnimation()
            animate()
                .withStartAction {
                    visibility = View.VISIBLE
                }
                .alpha(1.0f)
                .setDuration(resources.getInteger(R.integer.fade_animation_duration).toLong())
                .start()
        }
    }

    /**
     * Reveals (willShow) or conceals the recycler, frame and close button with circular reveals
     * centred on the pill; the radius runs from 0 to twice the parent height or back, e.g. a 600
     * px parent gives 0 to 1200 px.
     */
    internal fun animateMenu(willShow: Boolean) {
        if (mParentView == null) {
            return
        }
        // The duration comes from the recycler's resources and falls back to 0 when the recycler
        // is null.
        val duration = modesRecycler?.let {
            it.resources?.getInteger(R.integer.fade_animation_duration)?.toLong()
        } ?: 0L
        val initialRadius = if (willShow) 0f else mParentView.height * 2f
        val finalRadius = if (willShow) mParentView.height * 2f else 0f

        // If the pill is missing the rect stays empty, so every reveal is centred on 0,0.
        val coordinates = Rect()
        modePill?.getGlobalVisibleRect(coordinates)

        // Reveal modes menu recycler
        modesRecycler?.let {
            // The hiding flag of ModesMenuRecycler is set only for the strip layout, not when
            // hasCliCutout is true.
            if (!mEventHandler.layoutManager.hasCliCutout()
                && it is ModesMenuRecycler
            ) {
                it.hiding = !willShow
            }
            // Only this reveal carries FadeAnimatorListener, so the end-of-animation work depends
            // on the recycler's animation alone.
            ViewAnimationUtils.createCircularReveal(
                it,
                coordinates.centerX(), coordinates.centerY(),
                initialRadius, finalRadius
            ).apply {
                setDuration(duration)
                addListener(FadeAnimatorListener(this@SmallScreenModesMenuComponent, willShow))
                start()
            }
            // Dispatched as soon as the reveal starts rather than when it ends, and on both show
            // and hide.
            val event = Trigger(Trigger.Event.HIDE_MODE_UI_FINISHED)
            mEventHandler.dispatchEvent(event)
        }

        // Reveal menu frame
        modesRecyclerFrame?.let {
            // When showing, the frame is made visible before its reveal; when hiding, it stays
            // visible until FadeAnimatorListener sets it GONE.
            if (willShow) {
                it.visibility = View.VISIBLE
            }
            ViewAnimationUtils.createCircularReveal(
                it,
                coordinates.centerX(), coordinates.centerY(),
                initialRadius, finalRadius
            ).apply {
                setDuration(duration)
                start()
            }
        }

        // Reveal menu close button
        modesCloseButton?.let {
            ViewAnimationUtils.createCircularReveal(
                it,
                coordinates.centerX(), coordinates.centerY(),
                initialRadius, finalRadius
            ).apply {
                setDuration(duration)
                start()
            }
        }

        // All menu views become visible at once, while the close button stays unclickable until
        // the recycler reveal ends and FadeAnimatorListener re-enables it.
        if (willShow) {
            setMenuUIVisibility(View.VISIBLE)
            setUIClickable(false)
        }
    }

    /**
     * Removes the Pill areas of the menu from the view.
     */
    override fun remove() {
        // The flags are reset so that the next inflation starts in a showable state.
        isSliderBarSelected = false
        shouldKeepHidden = false
        isControlPanelOpen = false
        isVideoRecording = false
        setMenuUIVisibility(View.GONE)
        modePill?.visibility = View.GONE
        // The !! throws if the setting key cannot be found; this undoes the registration made on
        // entering INFLATION_STATES.
        val unregisterKey = SettingsManager.getKey(modeSettings.mKey)!!
        SettingsManager.unregisterChangeListener(
            unregisterKey, modeSettingChangeListener
        )
        // Remove control panel triggered event receivers
        ComponentVisibilityControl.registerControlPanelListener(
            false, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )
        ComponentVisibilityControl.registerControlPanelListener(
            false, showModeComponent, Notifier.TYPE.SHOW_MODE_COMPONENT
        )
        super.remove()
    }

    /**
     * Any change to the capture mode refreshes the pill on the UI thread; the passed value is
     * ignored and read again from modeSettings.
     */
    private val modeSettingChangeListener =
        SettingChangeListener<Any?> { _ ->
            runOnUiThread { updateModePillText() }
        }

    /**
     * Set by the hide states and by spot-color dragging; when dragging ends it is reset to
     * isVideoRecording, so a drag during recording keeps the pill hidden.
     */
    private var shouldKeepHidden = false
    /**
     * Set on entering a video prepare key and cleared on entering a video stop key.
     */
    private var isVideoRecording = false
    /**
     * Set by the first action of the SHOW_MODE_COMPONENT notifier and cleared by its second.
     */
    private var isSliderBarSelected = false
    /**
     * Set and cleared by the two actions of the CONTROL_PANEL_TRIGGERED notifier.
     */
    private var isControlPanelOpen = false
    /**
     * Read by show and animateShow, and cleared when the menu opens on MODE_SHOW_UI_KEY.
     */
    private var modeChangeTriggered = false

    /**
     * The branches form one else-if chain, so each event runs at most one of them; for example,
     * VIDEO_WAIT_FOR_MEMORY_KEY is in both HIDE_STATES and DISABLE_STATES and always takes the
     * hide branch.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // Listeners are registered on every entry, but the view setup below runs only while the
        // recycler has no adapter.
        if (event.isEntering(INFLATION_STATES)) {
            val registerKey = SettingsManager.getKey(modeSettings.mKey)!!
            SettingsManager.registerChangeListener(
                registerKey,
                modeSettingChangeListener
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true,
                panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            ComponentVisibilityControl.registerControlPanelListener(
                true,
                showModeComponent, Notifier.TYPE.SHOW_MODE_COMPONENT
            )
            runOnUiThread {
                // A null adapter marks the first setup, so the layout manager, decorators,
                // listeners and snap helper are installed only once.
                if (modesRecycler?.adapter == null) {
                    // An item click launches the mode UI with the clicked mode id and direction
                    // RIGHT; the cast throws if the mode is not an Int.
                    modesAdapter.onItemClickListener = { _: Any?, mode: Any? ->
                        val bundle = Bundle()
                        bundle.putInt("WAIT_MODE", mode as Int)
                        bundle.putSerializable("WAIT_DIRECTION", DragDirection.RIGHT)
                        val trigger = Trigger(
                            Trigger.Event.LAUNCH_MODE_UI, bundle, false
                        )
                        mEventHandler.dispatchEvent(trigger)
                    }
                    // A touch down resets the hide timer and a cancel schedules a hide; returning
                    // false leaves the event to the view itself, for example for scrolling.
                    val viewTouchListener = View.OnTouchListener { _: View?, motionEvent: MotionEvent ->
                        when (motionEvent.action) {
                            MotionEvent.ACTION_DOWN -> mEventHandler.dispatchEvent(
                                Trigger(Trigger.Event.RESET_HIDE_TIMER)
                            )
                            MotionEvent.ACTION_CANCEL -> mEventHandler.dispatchEvent(
                                Trigger(Trigger.Event.SCHEDULE_HIDE_REQUEST)
                            )
                        }
                        false
                    }
                    // Grid layout with touch handling when this holds, horizontal strip otherwise
                    if (mEventHandler.layoutManager.hasCliCutout()) {
                        modesRecyclerFrame?.setOnTouchListener(viewTouchListener)
                    }
                    modesRecycler?.let {
                        if (mEventHandler.layoutManager.hasCliCutout()) {
                            val layoutManager = RotationAwareFlexboxLayoutManager(it.context)
                            layoutManager.flexWrap = FlexWrap.WRAP
                            layoutManager.setJustifyContent(2)
                            // The rotation is 360 minus mOrientation, folded into the range
                            // -180..180: mOrientation 90 gives 270 and then -90, while 270 gives
                            // 90.
                            var tempRotation = 360 - mOrientation - 0f
                            if (tempRotation < 0.0f) {
                                tempRotation += 360.0f
                            }
                            if (tempRotation > 180.0f) {
                                tempRotation -= 360.0f
                            }
                            layoutManager.setRotation(tempRotation)
                            it.layoutManager = layoutManager
                            val itemSpacing =
                                it.resources.getDimension(R.dimen.modes_menu_item_spacing)
                                    .toInt()
                            // Grid items get spacing on all sides; the strip below uses
                            // SpacingItemDecorator with a second argument of 0.
                            it.addItemDecoration(SpaceAroundItemDecorator(itemSpacing))
                            it.setOnTouchListener(viewTouchListener)
                        } else {
                            val rotating = RotationAwareLinearLayoutManager(LinearLayoutManager.HORIZONTAL)
                            var newRotation = 360 - mOrientation - 0f
                            if (newRotation < 0.0f) {
                                newRotation += 360.0f
                            }
                            if (newRotation > 180.0f) {
                                newRotation -= 360.0f
                            }

                            rotating.rotation = newRotation
                            it.layoutManager = rotating
                            val itemSpacing =
                                it.resources.getDimension(R.dimen.modes_menu_item_spacing)
                                    .toInt()
                            it.addItemDecoration(SpacingItemDecorator(itemSpacing, 0))
                        }
                        it.adapter = modesAdapter
                        it.overScrollMode = View.OVER_SCROLL_NEVER
                    }
                    // The pill and the pill area share one listener, which launches the mode UI
                    // with mode 0 and direction LEFT.
                    val modePillClickListener = View.OnClickListener {
                        val bundle = Bundle()
                        bundle.putInt("WAIT_MODE", 0)
                        bundle.putSerializable("WAIT_DIRECTION", DragDirection.LEFT)
                        val launchEvent = Trigger(
                            Trigger.Event.LAUNCH_MODE_UI,
                            bundle,
                            false
                        )
                        mEventHandler.dispatchEvent(launchEvent)
                    }
                    modePill?.setOnClickListener(modePillClickListener)
                    modePillArea?.setOnClickListener(modePillClickListener)
                    // The close button only asks the state machine to hide; the closing animation
                    // runs when MODE_HIDE_UI_KEY is entered.
                    modesCloseButton?.setOnClickListener {
                        val hide = Trigger(Trigger.Event.HIDE_MODE_UI)
                        mEventHandler.dispatchEvent(hide)
                    }
                    modesCloseButton?.contentDescription = mParentView.resources.getString(
                        R.string.talkback_cli_modes_menu_pill_close
                    )
                    updateModePillText()
                    // PagerSnapHelper makes a fling settle on a single item.
                    PagerSnapHelper().attachToRecyclerView(modesRecycler)
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // The mode setting listener also refreshes the text, but a mode switch refreshes it
            // here as well.
            runOnUiThread { updateModePillText() }
        } else if (event.isEntering(CLOSE_STATES)) {
            runOnUiThread { remove() }
        } else if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            && SingleShotStates.shouldHideAllUi(event.mFsmContext as FsmContext)
        ) {
            // The pill is hidden only when shouldHideAllUi says so for this context; no flag is
            // set, so a later visible state can show it again.
            runOnUiThread { animateHide() }
        } else if (event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // The flag is set before the posted hide, so a show that runs in between still fails
            // canShow.
            shouldKeepHidden = true
            runOnUiThread { animateHide() }
        } else if (event.isExiting(SpotColorState.SPOT_COLOR_DRAGGING_KEY)) {
            // The pill is not shown again here; it waits for the next visible state or notifier
            // action.
            shouldKeepHidden = isVideoRecording
        } else if (event.isEntering(HIDE_STATES)) {
            // The close button is disabled and shouldKeepHidden is set before the posted hide, so
            // a show that runs first still fails canShow.
            setUIClickable(false)
            shouldKeepHidden = true
            if (event.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)
                || event.isEntering(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)
            ) {
                isVideoRecording = true
            }
            runOnUiThread { hide() }
        } else if (event.isEntering(DISABLE_STATES)) {
            runOnUiThread { setUIClickable(false) }
        } else if (event.isExiting(ENABLE_STATES)) {
            // An enabling key takes effect when it is left, not when it is entered.
            runOnUiThread { setUIClickable(true) }
        } else if (event.isEntering(VISIBLE_STATES)) {
            if (event.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY)
                || event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)
            ) {
                isVideoRecording = false
            }
            shouldKeepHidden = false
            // The pill comes back only if no other flag still blocks it, e.g. an open control
            // panel keeps it hidden.
            if (canShow()) {
                setUIClickable(true)
                runOnUiThread { animateShow() }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            shouldKeepHidden = false
            // The menu closes only when the recycler is showing, so a repeated hide key does not
            // run a reverse reveal on views that are already hidden.
            runOnUiThread { if (modesRecycler?.visibility == View.VISIBLE) animateMenu(false) }
        } else if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            shouldKeepHidden = false
            runOnUiThread {
                // The menu opens only when the frame is not already visible, so a repeated show
                // key does not rebuild the list.
                if (modesRecyclerFrame?.visibility != View.VISIBLE) {
                    modesRecycler?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    modeChangeTriggered = false
                    // The allowed modes for CLI_MAIN are filtered by isCliAllowedMode and sorted
                    // by their position in MODES_ORDERING; e.g. 13, 36 and an id absent from the
                    // list sort as the absent id (-1), 36 (0), 13 (1).
                    val modes = modeSettings.getAllowedSupportedValues(CameraType.CLI_MAIN)
                        .filter { SettingsHelper.isCliAllowedMode(it as Int) }
                        .toMutableList()
                    modes.sortWith { first, second ->
                        MODES_ORDERING.indexOf(first).compareTo(MODES_ORDERING.indexOf(second))
                    }
                    modesAdapter.items = modes
                    modesAdapter.selectedMode = SettingsHelper.getCurrentMode()
                    // The whole list is replaced, so every item is rebound.
                    modesAdapter.notifyDataSetChanged()
                    animateHideModePill()
                    animateMenu(true)
                    // Only the strip layout scrolls to the current mode.
                    if (!mEventHandler.layoutManager.hasCliCutout()
                        && modesAdapter.itemCount > 0
                    ) {
                        // Scroll the strip to the current mode
                        val position = modesAdapter.items.indexOf(modeSettings.mValue)
                            .coerceIn(0, modesAdapter.itemCount)
                        // The scroll is posted so it runs after the recycler lays out the new
                        // items; if the current value is not in the list, indexOf returns -1 and
                        // coerceIn raises it to 0.
                        modesRecycler?.let { recycler ->
                            recycler.post { recycler.scrollToPosition(position) }
                        }
                    }
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
            // The intent is read when the state is entered; nothing in this class sets the pill
            // area visible again.
            val captureIntentSetting = SettingsManager.get(SettingsManager.CAPTURE_INTENT)
            val captureIntent = captureIntentSetting.mValue as CaptureIntent
            // Hide the mode pill area in mirror mode
            if (captureIntent.isMirrorMode()) {
                runOnUiThread {
                    modePillArea?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The first action marks the panel as open and hides the pill; the second clears the flag and
     * animates the pill back if canShow allows; it is registered on inflation and unregistered in
     * remove().
     */
    private val panelTriggeredListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                isControlPanelOpen = true
                runOnUiThread { animateHide() }
            },
            {
                isControlPanelOpen = false
                if (canShow()) runOnUiThread { animateShow() }
            }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED, eventListener.isCliDisplay()
        )

    /**
     * Same pattern for the slider bar, but it uses the unanimated hide and show.
     */
    private val showModeComponent =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                isSliderBarSelected = true
                runOnUiThread { hide() }
            },
            {
                isSliderBarSelected = false
                if (canShow()) runOnUiThread { show() }
            }, Notifier.TYPE.SHOW_MODE_COMPONENT, eventListener.isCliDisplay()
        )

    /**
     * On other displays the base class decides which states to listen for.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        return if (mEventHandler.isCliDisplay()) {
            STATES_TO_LISTEN
        } else {
            super.getStatesToListenFor() as Collection<StateKey>
        }
    }

    /**
     * Only the pill's maximum width depends on configuration here.
     */
    override fun onConfigurationChanged(fsmContextIsCli: Boolean) {
        updateModePillMaxWidth()
    }

    /**
     * Collects the children the list's layout manager currently holds; the list is empty when
     * there is no recycler or no layout manager.
     */
    override fun getRotatedViews(): MutableList<View?> {
        val childViews: MutableList<View?> = ArrayList()
        modesRecycler?.layoutManager?.run {
            for (i in 0 until childCount) {
                getChildAt(i)?.also { childViews.add(it) }
            }
        }
        return childViews
    }

    /**
     * Calls the base two-argument overload; the pill is flipped by scaling it by -1 at 180 and
     * restored at 0, while other values leave its scale as it is.
     */
    override fun rotate(uiOrientation: Int) {
        rotate(uiOrientation, false)
        updateModePillMaxWidth()
        modePill?.apply {
            when (uiOrientation) {
                0 -> animate().scaleX(1f).scaleY(1f).start()
                180 -> animate().scaleX(-1f).scaleY(-1f).start()
            }
        }
        // Same fold as at setup, with mOrientation added back afterwards: uiOrientation 0 and
        // mOrientation 90 give 270, folded to -90, plus 90 gives 0; uiOrientation 90 and
        // mOrientation 0 give -90.
        var tempRotation = 360 - uiOrientation - mOrientation.toFloat()
        if (tempRotation < 0.0f) {
            tempRotation += 360.0f
        }
        if (tempRotation > 180.0f) {
            tempRotation -= 360.0f
        }
        tempRotation += mOrientation
        // The grid manager also receives uiOrientation; any other layout manager type is left
        // unchanged.
        when (val layoutManager = modesRecycler?.layoutManager) {
            is RotationAwareFlexboxLayoutManager -> {
                layoutManager.setRotation(tempRotation)
                layoutManager.uiOrientation = uiOrientation
            }

            is RotationAwareLinearLayoutManager -> {
                layoutManager.rotation = tempRotation
            }
        }
    }

    /**
     * Applies only with a cutout: it starts from the pill's minimum-width dimension, and when the
     * pill is not on top it widens to the row space next to the gallery frame; e.g. root 1080,
     * gallery 150, end margin 24 and gap 16 give 1080-150-48-16 = 866, which is used if it exceeds
     * the minimum.
     */
    private fun updateModePillMaxWidth() {
        if (!mEventHandler.layoutManager.hasCliCutout()) return
        var maxWidth = mParentView.resources
            .getDimensionPixelSize(R.dimen.modes_menu_mode_pill_min_width)
        val layoutManager: ILayoutManager = mEventHandler.layoutManager
        // Which side counts as the top depends on where the cutout sits and on whether
        // mOrientation is 180; a bottom cutout at orientation 0 counts as top, so the minimum
        // width is kept.
        val isTop = if (layoutManager.isCliCutoutOnBottom()) {
            mOrientation != 180
        } else {
            mOrientation == 180
        }
        if (!isTop) {
            val galleryFrameSize =
                mParentView.resources.getDimensionPixelSize(R.dimen.gallery_frame_size)
            val marginEnd =
                mParentView.resources.getDimensionPixelSize(R.dimen.bottom_controls_margin_end)
            val margin =
                mParentView.resources.getDimensionPixelSize(R.dimen.bottom_controls_margin_between)
            val availableSpace =
                mParentView.rootView.width - galleryFrameSize - 2 * marginEnd - margin
            maxWidth = max(availableSpace, maxWidth)
        }
        modePillArea?.maxWidth = maxWidth
        modePill?.maxWidth = maxWidth
    }

    /**
     * Updates the text in the mode pill area according to the current camera mode setting
     */
    fun updateModePillText() {
        // The text stays null when the pill or its context is missing.
        var text: CharSequence? = null
        val context: Context? = modePill?.context
        if (modePill != null && context != null) {
            // The setting's string for the current value is parsed as an Int string-resource id; a
            // non-numeric string throws NumberFormatException.
            val modeResId = modeSettings.getString(modeSettings.mValue).toInt()
            text = context.getString(modeResId)
        }
        // The text and selected state are changed only when the text actually differs.
        if (modePill?.text != text) {
            modePill?.text = text
            modePill?.isSelected = true // enables MARQUEE.
        }
        // The same id picks a spoken name from the talkback array, with each known mode resource
        // mapped to a fixed index, so the order of the array must match these branches; an unknown
        // mode gets an empty name.
        val settingMode = modeSettings.getString(modeSettings.mValue).toInt()
        val resources = mParentView.resources
        val cameraModeTexts =
            resources.getStringArray(R.array.talkback_cli_modes_menu_pills)
        val stringResId: String = when (settingMode) {
            R.string.setting_mode_normal -> {
                cameraModeTexts[0]
            }

            R.string.setting_mode_video -> {
                cameraModeTexts[1]
            }

            R.string.setting_mode_spot_color_video -> {
                cameraModeTexts[2]
            }
            R.string.setting_mode_timelapse -> {
                cameraModeTexts[3]
            }
            R.string.setting_mode_slow_motion -> {
                cameraModeTexts[4]
            }
            R.string.setting_mode_portrait -> {
                cameraModeTexts[5]
            }
            R.string.setting_mode_select_color -> {
                cameraModeTexts[6]
            }
            R.string.setting_mode_night_vision -> {
                cameraModeTexts[7]
            }
            R.string.setting_mode_wide_angle_selfie -> {
                cameraModeTexts[8]
            }
            R.string.setting_mode_photo_booth -> {
                cameraModeTexts[9]
            }
            else -> ""
        }
        modePill?.contentDescription = resources.getString(
            R.string.talkback_cli_modes_menu_pill, stringResId
        )
    }

    /**
     * The recycler, frame and close button always change visibility together.
     */
    private fun setMenuUIVisibility(visibility: Int) {
        modesRecycler?.visibility = visibility
        modesRecyclerFrame?.visibility = visibility
        modesCloseButton?.visibility = visibility
    }

    /**
     * Ends the menu reveal: an opened menu lets its close button be clicked, a closed menu leaves
     * the screen.
     */
    private class FadeAnimatorListener(
        private val component: SmallScreenModesMenuComponent,
        private val willShow: Boolean
    ) : AnimatorListenerAdapter() {
        /**
         * On hide, GONE is applied only after the concealing reveal finishes, so the shrinking
         * circle stays visible until the end.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (willShow) {
                component.setUIClickable(true)
            } else {
                component.setMenuUIVisibility(View.GONE)
            }
        }
    }
}
