/*
 * Manages the camera's control panel, a RecyclerView inflated from a ViewStub, and shows or hides
 * it with per-item layout animations as camera state machine states change.
 * CONTROL_PANEL_TRIGGERED notifications reach panelTriggeredListener, which sets controlPanelOpen
 * and calls show() or hide() on the UI thread. stateChanged registers and unregisters the
 * listeners, blocks or unblocks item clicks, and closes the panel by posting the same deselect
 * notification. Settings changes reported by the item adapter rebuild the item list through
 * updateRecyclerViewAsync. That rebuild is deferred through needControlPanelUpdate while the panel
 * is closed or interceptUpdate is set, and shouldKeepHidden suppresses showing between
 * MODE_SHOW_UI and either an idle state or MODE_HIDE_UI.
 */
package com.motorola.camera.ui.controls_2020.controlpanel

import android.os.Bundle
import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.Controller
import com.motorola.camera.ControllerPhysicalCameraIdListener
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.BannerPromptComponent
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener
import com.motorola.camera.ui.controls_2020.ControlPanelHelper
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.SpaceAroundItemDecorator
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera.ui.uicomponents.ComponentUiRunnable
import com.motorola.camera.utility.AnimationListenerAdapter
import com.motorola.camera3.R

import java.util.Objects
import com.motorola.camera.ui.layoutmanager.isSplitMode

class ControlPanelComponent(view: View, eventListener: EventListener) : RotationAwareComponent(view, eventListener) {
    /**
     * Set when a settings change arrives while the panel is closed or updates are intercepted;
     * show() then rebuilds the items before animating in.
     */
    var needControlPanelUpdate = false
    /**
     * Set through the adapter's intercept callback; while true, change notifications only mark
     * needControlPanelUpdate instead of rebuilding.
     */
    var interceptUpdate = false
    /**
     * Follows the last open or close from panelTriggeredListener; show() animates the list in only
     * when this is true.
     */
    var controlPanelOpen = false
    /**
     * Target rotation of the list in degrees, mapped from uiOrientation in rotate(); compared with
     * the view's own rotation so unchanged orientations skip the relayout.
     */
    var rotation = 0f
    /**
     * While true, show() returns at once and animateVisibility does nothing; set on entering
     * MODE_SHOW_UI and cleared on idle or MODE_HIDE_UI.
     */
    var shouldKeepHidden = false
    var recyclerView: RecyclerView? = null
    var itemAdapter: ControlPanelItemAdapter? = null
    val panelTriggeredListener: ControlVisibilityListener
    val panelItemTriggeredListener: SharedNotifierListener
    val mActivePhysicalCameraIdListener: ControllerPhysicalCameraIdListener
    /**
     * Banner posted the next time an idle state is entered, then set back to null so it is shown
     * once.
     */
    var bannerStabData: BannerPromptComponent.BannerData? = null
    var mPhysicalCameraId = "0"
    val mAutoDisplayFlashListener: ControlVisibilityListener

    override fun getRotatedViews(): List<View> {
        return emptyList()
    }

    /**
     * In split mode a visible panel is hidden and a deselect is posted, so the listeners of
     * CONTROL_PANEL_TRIGGERED, panelTriggeredListener among them, see it closed;
     * orientationChanged is not used.
     */
    override fun onConfigurationChanged(orientationChanged: Boolean) {
        if (mEventHandler.layoutManager.isSplitMode() && recyclerView?.visibility == View.VISIBLE) {
            runOnUiThread {
                hide()
                // Notify recyclerView is deselect
                Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, Bundle().apply {
                    putBoolean("IS_SELECTED", false)
                })
            }
        }
    }

    /**
     * On the CLI display only the flexbox layout manager is rotated, along the shorter arc;
     * otherwise the whole list is rotated against the UI orientation and its constraints are
     * refitted.
     */
    override fun rotate(uiOrientation: Int) {
        if (mEventHandler.isCliDisplay) {
            val rt = recyclerView?.layoutManager
            if (rt is MultiLineFlexboxLayoutManager) {
                val newUiOrientation = 360 - uiOrientation
                // Choosing one arc, clockwise or counter-clockwise, to rotate so it will be  <= 180
                val rotation = (newUiOrientation - mOrientation).let {
                    if (it < 0) {
                        it + 360
                    } else {
                        it
                    }
                }.let {
                    if (it > 180) {
                        it - 360
                    } else {
                        it
                    }
                }.let {
                    // Add to the physical orientation
                    mOrientation + it
                }
                rt.apply {
                    setRotation(rotation.toFloat())
                    this.uiOrientation = uiOrientation
                }
            }
        } else {
            // The list turns opposite to the UI: 90 maps to 270f and 270 to 90f, and any value
            // other than 90, 180 or 270 falls back to 0f.
            this.rotation = when (uiOrientation) {
                90 -> 270f
                180 -> 180f
                270 -> 90f
                else -> 0f
            }

            recyclerView?.run {
                // Inside run, the unqualified rotation is the view's own, so the relayout runs
                // only when the target differs from what the view already has.
                if (rotation != this@ControlPanelComponent.rotation) {
                    rotation = this@ControlPanelComponent.rotation
                    val rs = resources
                    val lp = layoutParams as? ConstraintLayout.LayoutParams
                    val isLandscape = rotation == 90f || rotation == 270f
                    // A landscape list lies sideways, so its height is capped by the view's width
                    // minus the margin on both sides; for example, a width of 1000 with a margin
                    // of 40 gives 920.
                    val maxHeight = width - rs.getDimension(R.dimen.control_panel_landscape_margin).toInt() * 2
                    val topMargin = (if (mEventHandler.isCliDisplay || isLandscape) {
                        rs.getDimension(R.dimen.control_panel_bottom_padding)
                    } else {
                        rs.getDimension(R.dimen.control_panel_top_padding)
                    }).toInt()
                    lp?.setMargins(0,
                            topMargin,
                            0,
                            rs.getDimension(R.dimen.control_panel_bottom_padding).toInt())
                    // A vertical bias of 0 pins the list to the top of its constraints on the CLI
                    // display; 1 pins it to the bottom elsewhere.
                    lp?.verticalBias = if (mEventHandler.isCliDisplay) { 0f } else { 1f }
                    // The cap is applied only when a landscape list is too tall; portrait resets
                    // it, and a landscape list that already fits keeps the value it had.
                    if (isLandscape && height > maxHeight) {
                        lp?.matchConstraintMaxHeight = maxHeight
                    } else if (!isLandscape) {
                        lp?.matchConstraintMaxHeight = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }
                    // Reassigning layoutParams makes the view apply the new margins, bias and cap.
                    layoutParams = lp

                    // A visible list is made INVISIBLE, and a ComponentUiRunnable is posted to the
                    // view's queue so it runs after the pending relayout.
                    if (visibility == View.VISIBLE) {
                        visibility = View.INVISIBLE
                        post(ComponentUiRunnable(5, this, this@ControlPanelComponent))
                    }
                }
            }
        }
        super.rotate(uiOrientation, false)
    }

    /**
     * The outside-touch listener is removed and item clicks are blocked first, so the panel cannot
     * react while it animates out; GONE and the base hide follow only afterwards.
     */
    override fun hide() {
        mParentView.setOnTouchListener(null)
        itemAdapter?.ignoreClicks = true
        recyclerView?.let { rv ->
            val onAfterHide = {
                rv.visibility = View.GONE
                super.hide()
            }

            // The tag holds the last showAnimation value stored by animateVisibility. False means
            // the list was already animated out, so it hides at once; a null tag (never animated)
            // takes the animated path.
            if (rv.tag == false) {
                onAfterHide.invoke()
            } else {
                animateVisibility(rv, false, onAfterHide)
            }
        } ?: run { super.hide() }
    }

    /**
     * Builds a slide-and-fade animation that is applied to each child through a
     * LayoutAnimationController. The direction follows the view's rotation, onAfterHide runs when
     * a hide animation ends, and the view's tag records which direction ran last.
     */
    fun animateVisibility(view: RecyclerView, showAnimation: Boolean, onAfterHide: (() -> Unit)?) {

        if (shouldKeepHidden) {
            // Dont run animation, as we want it hidden.
            return
        }

        // keys are 'from' and 'to' positions
        // x coordinate
        val xMap = floatArrayOf(0f, 0f)
        // y coordinate - in case of landscape orientations is '0f' as we don't want to affect
        // it if phone is in landscape mode.
        val yMap = floatArrayOf(0f, 0f)
        // alpha channel - from 0 to 1(opaque)
        val alphaMap = floatArrayOf(0f, 1f)
        // offsetTop becomes translationY. At 90 and 270 it is -(width - height) / 2, so width 1000
        // and height 400 give -300; at 0 and 180 it is 0. The start offset is a resource fraction
        // of the item's own size, and its sign is set per rotation.
        val offsetTop = if (view.rotation == 90f) {
            xMap[0] = -getFloat(view, R.dimen.control_panel_translation_animation_percent_landscape)
            -(view.width - view.height) / 2f
        } else if (view.rotation == 180f) {
            yMap[0] = getFloat(view, R.dimen.control_panel_translation_animation_percent_portrait)
            0f
        } else if (view.rotation == 270f) {
            xMap[0] = getFloat(view, R.dimen.control_panel_translation_animation_percent_landscape)
            -(view.width - view.height) / 2f
        } else {
            yMap[0] = -getFloat(view, R.dimen.control_panel_translation_animation_percent_portrait)
            0f
        }
        // In case of hide animation the 'from' and 'to' values are swapped.
        if (!showAnimation) {
            xMap.reverse()
            yMap.reverse()
            alphaMap.reverse()
        }
        // AnimationSet(true) shares the decelerate interpolator between the translate and the
        // alpha. fillAfter keeps the last frame, so hidden items stay offset and transparent until
        // the next animation.
        val animationSet = AnimationSet(true)
        val translateAnim = TranslateAnimation(Animation.RELATIVE_TO_SELF, xMap[0], Animation.RELATIVE_TO_SELF, xMap[1], Animation.RELATIVE_TO_SELF, yMap[0], Animation.RELATIVE_TO_SELF, yMap[1])
        val alphaAnim = AlphaAnimation(alphaMap[0], alphaMap[1])
        animationSet.addAnimation(translateAnim)
        animationSet.addAnimation(alphaAnim)
        animationSet.interpolator = DecelerateInterpolator()
        animationSet.duration = view.resources.getInteger(R.integer.layout_anim_duration).toLong()
        animationSet.fillAfter = true
        // Each child starts after a delay of this fraction of the duration, so the items cascade
        // instead of moving together.
        val layoutAnimationController = LayoutAnimationController(animationSet, getFloat(view, R.dimen.control_panel_animation_items_animation_offset_percent))
        val animationListener = if (showAnimation) {
            view.isVerticalScrollBarEnabled = true
            // If an earlier layout animation has finished and still has a listener, that
            // listener's onAnimationEnd is invoked by hand before it is replaced below.
            if (view.layoutAnimation != null && view.layoutAnimation.isDone) {
                if (view.layoutAnimationListener != null) {
                    view.layoutAnimationListener.onAnimationEnd(view.layoutAnimation.animation)
                }
            }
            // The view's own alpha is reset to opaque, leaving the fading to the per-item
            // AlphaAnimation.
            view.alpha = 1f
            // Showing needs no end callback, so an empty adapter listener is used.
            object : AnimationListenerAdapter() {}
        } else {
            view.isVerticalScrollBarEnabled = false
            // Execute last element of recyclerview first
            layoutAnimationController.order = LayoutAnimationController.ORDER_REVERSE
            object : AnimationListenerAdapter() {
                /**
                 * The hide callback runs once, and the listener then removes itself from the view.
                 */
                override fun onAnimationEnd(animation: Animation?) {
                    onAfterHide?.invoke()
                    view.layoutAnimationListener = null
                }
            }
        }

        view.layoutAnimationListener = animationListener
        // A new layout animation only takes effect on the next layout pass, which is why a layout
        // is requested below when none is pending.
        view.translationY = offsetTop
        view.layoutAnimation = layoutAnimationController
        view.scheduleLayoutAnimation()
        // If it was previously laid out, we have to re-layout
        if (view.isLaidOut && !view.isLayoutRequested) {
            view.requestLayout()
        }
        // Read back by hide() to skip a second hide animation.
        view.tag = showAnimation
    }
    
    /**
     * Returns early while shouldKeepHidden is set. Otherwise it makes the list visible and
     * animates it in only when controlPanelOpen and laid out. It also installs a parent touch
     * listener that closes the panel on outside taps, and unblocks item clicks last.
     */
    override fun show() {
        if (shouldKeepHidden) {
            return
        }

        recyclerView?.visibility = View.VISIBLE
        recyclerView?.let { rv ->
            if (!ViewCompat.isLaidOut(rv) || rv.isLayoutRequested) {
                // Shown again once laid out, which then takes the branch below.
                rv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        show()
                    }
                })
            } else {
                if (controlPanelOpen) {
                    rv.run {
                        // Opening always starts at the first item and reapplies the rotation
                        // computed in rotate().
                        scrollToPosition(0)
                        setRotation(this@ControlPanelComponent.rotation)
                        // A settings change deferred while the panel was closed or intercepted is
                        // applied now, before the items animate in.
                        if (needControlPanelUpdate) {
                            interceptUpdate = false
                            needControlPanelUpdate = false
                            updateRecyclerViewAsync()
                        }
                        animateVisibility(rv, true, null)
                    }
                }
            }
        }
        mParentView.setOnTouchListener { _, event ->
            // A touch that reaches the parent is outside the panel: it closes the panel through
            // the same deselect the toggle posts.
            if (event.action == MotionEvent.ACTION_DOWN) {
                Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, Bundle().apply {
                    putBoolean("IS_SELECTED", false)
                })
            }
            // Returning false leaves the touch unconsumed for the parent's other handling.
            false
        }
        super.show()
        itemAdapter?.ignoreClicks = false
    }

    /**
     * Drops the parent touch listener that show() installed before the base removal.
     */
    override fun remove() {
        mParentView.setOnTouchListener(null)
        super.remove()
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    companion object {
        /**
         * On entering MODE_WAIT_LOADING, stateChanged registers the panel toggle and the multi
         * camera listener; viewStubInflationStates also returns this list.
         */
        val INFLATION_STATES = ArrayList<StateKey>(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
        val CLOSE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
        /**
         * Entering any of these states closes a visible panel and unregisters the listeners,
         * except in codec video mode. This holds only for keys that no earlier branch of
         * stateChanged matches first.
         */
        val HIDE_STATES = StateKeyCollectionBuilder().apply {
            add(StateHelper.STATE_KEYS_FIRST_USE)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
        }.mKeys as Set<StateKey>

        /**
         * Returned by getStatesToListenFor; it contains every key that stateChanged tests.
         */
        val LISTENED_STATES = StateKeyCollectionBuilder().apply {
            add(StateHelper.STATE_KEYS_IDLE)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(CameraInit.INIT_GET_CHARACTERISTICS_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(INFLATION_STATES)
            add(CameraModeSwitch.MODE_HIDE_UI_KEY)
            add(VideoStates.VIDEO_CAPTURING_KEY)
            add(VideoStates.VIDEO_PAUSED_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY)
            add(VideoStates.CODEC_VIDEO_RECORDING_KEY)
            add(VideoStates.CODEC_VIDEO_PAUSED_KEY)
            add(SingleShotStates.SS_CAPTURE_CODEC_KEY)
            add(HIDE_STATES)
            add(INFLATION_STATES)
            add(CLOSE_STATES)
        }.mKeys as Set<StateKey>

        /**
         * Hides any banner prompt by posting BannerData with display set to false;
         * panelTriggeredListener calls this on both open and close.
         */
        fun dismissPrompt() {
            Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_BANNER_PROMPT,
                    BannerPromptComponent.BannerData().apply {
                        display = false
                    })
        }

        /**
         * Reads a float resource, used here for the animation fractions.
         */
        fun getFloat(view: View, id: Int): Float {
            return ResourcesCompat.getFloat(view.resources, id)
        }
    }

    override fun viewStubInflationStates() = INFLATION_STATES

    init {
        // controlPanelOpen is set before show() is queued, so show() animates the list in, and it
        // is cleared before hide(); both paths dismiss any banner prompt.
        panelTriggeredListener = ControlVisibilityListener(
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED,
                {
                    controlPanelOpen = true
                    runOnUiThread { show() }
                    dismissPrompt()
                },
                {
                    controlPanelOpen = false
                    runOnUiThread { hide() }
                    dismissPrompt()
                },
                mParentView.visibility != View.VISIBLE)

        // When the flash fires, reverseColor is flipped right away, and every item is then rebound
        // on the UI thread with a payload of 0; a second callback restores it.
        mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
                {
                    itemAdapter?.reverseColor = true
                    runOnUiThread {
                        itemAdapter?.let { adapter ->
                            for (i in 0 until adapter.itemCount) {
                                adapter.notifyItemChanged(i, 0)
                            }
                        }
                    }
                },
                {
                    itemAdapter?.reverseColor = false
                    runOnUiThread {
                        itemAdapter?.let { adapter ->
                            for (i in 0 until adapter.itemCount) {
                                adapter.notifyItemChanged(i, 0)
                            }
                        }
                    }
                },
                Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

        panelItemTriggeredListener = SharedNotifierListener(this, 7)

        mActivePhysicalCameraIdListener = ControllerPhysicalCameraIdListener(this, 2)
    }

    /**
     * The when runs only the first matching branch, so the order matters. For example,
     * SINGLE_SHOT_KEY and WS_WAIT_FOR_MEMORY_KEY are also in HIDE_STATES, but the single-shot
     * branch catches them, so entering them neither posts a deselect nor unregisters the
     * listeners.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)

        when {
            // Only the panel toggle and the multi camera listener are registered here; the item
            // and flash listeners wait for an idle state.
            changeEvent.isEntering(INFLATION_STATES) -> {
                ComponentVisibilityControl.registerControlPanelListener(true, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                (changeEvent.context as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)
                        .addStateListener(mActivePhysicalCameraIdListener)
            }
            // An idle state re-enables the panel. It clears shouldKeepHidden, unblocks clicks and
            // registers all three notifier listeners plus the multi camera listener. It also posts
            // any pending stabilization banner once.
            changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE) -> {
                shouldKeepHidden = false
                itemAdapter?.ignoreClicks = false
                registerListeners(changeEvent, true)
                bannerStabData?.let { data ->
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_BANNER_PROMPT, data)
                    bannerStabData = null
                }
                interceptUpdate = false
            }
            // A visible panel is closed through the deselect notification when video waits for
            // memory or a mode change is a camera switch.
            recyclerView?.visibility == View.VISIBLE
                    && (changeEvent.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
                    || (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) && CameraModeSwitch.isUseCase(changeEvent.context as FsmContext, UseCase.CAMERA_SWITCH))) -> {
                Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, Bundle().apply {
                    putBoolean("IS_SELECTED", false)
                })
            }
            // Clicks are blocked while a snapshot or codec capture is configured, and unblocked
            // once recording or pausing begins.
            changeEvent.isEntering(VideoStates.VIDEO_SNAP_CONFIGURE_CAPTURE_REQUEST_KEY)
                    || changeEvent.isEntering(SingleShotStates.SS_CAPTURE_CODEC_KEY) -> {
                itemAdapter?.ignoreClicks = true
            }
            changeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY)
                    || changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY)
                    || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                    || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY) -> {
                itemAdapter?.ignoreClicks = false
            }
            changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY)
                || changeEvent.isEntering(WideSelfieShotStates.WS_WAIT_FOR_MEMORY_KEY) -> {

                // resumePreview is true for a capture without an auto-capture type or with type 2,
                // and never in codec video mode; type 1, for example, leaves the panel as it is.
                var resumePreview = false
                val bundle: Bundle = (changeEvent.context as FsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT)
                val autoCaptureTriggered = bundle.containsKey("CAPTURE_AUTO_CAPTURE_TYPE")
                if ((!autoCaptureTriggered || autoCaptureTriggered
                    && Objects.equals(bundle.getInt("CAPTURE_AUTO_CAPTURE_TYPE"), 2))
                    && !SettingsHelper.isCodecVideoMode()) {
                    resumePreview = true
                }

                // A capture after which the preview resumes closes the panel.
                runOnUiThread {
                    if (resumePreview) {
                        hide()
                    }
                }
            }
            changeEvent.isEntering(CLOSE_STATES) -> {
                // The adapter's tap count is saved to the session bundle before removal; it is
                // reset to 0 when the closing states are left.
                itemAdapter?.let { adapter ->
                    (changeEvent.context as FsmContext).getBundle(FsmContext.BundleType.SESSION)
                            .putInt("ANALYTICS_CONTROL_PANEL_TAPS", adapter.controlPanelInteractions)
                }
                runOnUiThread {
                    registerListeners(changeEvent, false)
                    remove()
                }
            }
            changeEvent.isExiting(CLOSE_STATES) -> {
                itemAdapter?.controlPanelInteractions = 0
            }
            // Everything here, including the codec video mode check, runs on the UI thread.
            changeEvent.isEntering(HIDE_STATES) -> {
                runOnUiThread {
                    if (!SettingsHelper.isCodecVideoMode()) {
                        recyclerView?.let { rv ->
                            if (rv.visibility == View.VISIBLE) {
                                Notifier.sNotifier.postNotify(Notifier.TYPE.CONTROL_PANEL_TRIGGERED, Bundle().apply {
                                    putBoolean("IS_SELECTED", false)
                                })
                            }
                        }
                        // Entering MODE_SHOW_UI also sets shouldKeepHidden, so later show() calls
                        // do nothing until idle or MODE_HIDE_UI clears it.
                        if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                            shouldKeepHidden = true
                        }

                        registerListeners(changeEvent, false)
                    }
                }
            }
            // A gallery opened with a custom animation hides the panel directly, without a
            // deselect notification, so controlPanelOpen keeps its value.
            changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                (changeEvent.context as FsmContext).getBundle(FsmContext.BundleType.GALLERY)?.also {
                    if (it.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                        runOnUiThread {
                            hide()
                        }
                    }
                }
            }
            changeEvent.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY) -> {
                shouldKeepHidden = false
            }
        }
    }

    /**
     * Registers the three notifier listeners when state is true and unregisters them when it is
     * false. The physical camera id listener is handled the same way only when a change event
     * carries a multi camera sub state machine, so a null changeEvent affects just the notifier
     * listeners.
     */
    fun registerListeners(changeEvent: ChangeEvent?, state: Boolean) {
        ComponentVisibilityControl.registerControlPanelListener(state, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(state, panelItemTriggeredListener, Notifier.TYPE.CONTROL_PANEL_ITEM_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(state, mAutoDisplayFlashListener, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

        if (changeEvent != null) {
            val subStateType = FsmContext.SubStateMachineType.MULTI_CAMERA
            (changeEvent.context as FsmContext?)?.let { context ->
                context.getSubStateMachine(subStateType)?.let { subStateMachine ->
                    if (state) {
                        subStateMachine.addStateListener(mActivePhysicalCameraIdListener)
                    } else {
                        subStateMachine.removeStateListener(mActivePhysicalCameraIdListener)
                    }
                }
            }
        }
    }

    /**
     * The list is inflated and wired only on the first call; every call then clears both deferral
     * flags and rebuilds the items.
     */
    override fun updateViewStub() {
        if (recyclerView == null) {
            val stub = mParentView.requireViewById<ViewStub>(R.id.control_panel_recycler_stub)
            recyclerView = stub.inflate() as RecyclerView
            recyclerView?.apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutManager?.isItemPrefetchEnabled = true
                setHasFixedSize(true)
                // When the list cannot scroll either way, its touches are also passed to the event
                // handler; returning false never takes the touch away from the list.
                addOnItemTouchListener(object: RecyclerView.SimpleOnItemTouchListener() {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        if (!rv.canScrollVertically(1) && !rv.canScrollVertically(-1)) {
                            this@ControlPanelComponent.mEventHandler.onTouchEvent(rv, e)
                        }
                        return false
                    }
                })

                // With no item animator, rebinding items is not animated.
                itemAnimator = null
                // The first callback rebuilds now if the panel is open and not intercepted, and
                // otherwise defers the rebuild to show(). The second sets interceptUpdate, and the
                // third always rebuilds.
                itemAdapter = ControlPanelItemAdapter(mEventHandler,
                        {
                            if (controlPanelOpen && !interceptUpdate) {
                                needControlPanelUpdate = false
                                updateRecyclerViewAsync()
                            } else {
                                needControlPanelUpdate = true
                            }
                        },
                        { intercept -> interceptUpdate = intercept },
                        {
                            needControlPanelUpdate = false
                            updateRecyclerViewAsync()
                        })
                adapter = itemAdapter
            }
            // The layout manager and the decoration are set on the UI thread, and the list starts
            // out GONE until it is shown.
            runOnUiThread {
                recyclerView?.let { rv ->
                    val spacing = rv.resources.getDimension(R.dimen.control_panel_setting_spacing).toInt()
                    val decoration = if (mEventHandler.isCliDisplay) {
                        val manager = MultiLineFlexboxLayoutManager(rv.context)
                        // Choosing one arc, clockwise or counter-clockwise, to rotate so it will be  <= 180
                        val arc = (360 - mOrientation - 0f).let {
                            if (it < 0f) it + 360f else it
                        }
                        manager.setRotation(0f + if (arc > 180f) arc - 360f else arc)
                        rv.layoutManager = manager
                        SpaceAroundItemDecorator(spacing)
                    } else {
                        SpacingItemDecorator(spacing, 1)
                    }
                    rv.addItemDecoration(decoration)
                    rv.visibility = View.GONE
                }
            }
            val view = mParentView.rootView.findViewById<Guideline>(R.id.guideline_control_panel_bottom)
        }
        // Clearing both flags is safe here because the rebuild below covers any change that was
        // deferred.
        interceptUpdate = false
        needControlPanelUpdate = false
        updateRecyclerViewAsync()
    }

    /**
     * Builds one item per control panel setting key for the current display, reading the settings
     * on the calling thread. It then sets reverseColor and passes the list to the UI thread inside
     * a ComponentUiRunnable.
     */
    fun updateRecyclerViewAsync() {
        val cliDisplay = mEventHandler.isCliDisplay
        val panel = ControlPanelHelper.getControlPanelSettings(cliDisplay)
        val items: List<ControlPanelSettingItem> = panel.map {
            @Suppress("UNCHECKED_CAST")
            val setting = SettingsManager.get(it as SettingsManager.Key<Any?>)
            ControlPanelSettingItem(setting)
        }

        val cameraType = SettingsManager.getCurrentCameraType()
        val flashSetting = SettingsManager.get(SettingsManager.FLASH)
        val torchSetting = SettingsManager.get(SettingsManager.TORCH)

        // Flash takes priority over torch when it offers more than one allowed value; if neither
        // offers a choice, reverse colors are turned off.
        if (flashSetting.getAllowedSupportedValues(cameraType).size > 1) {
            itemAdapter?.reverseColor = SettingsHelper.isDisplayFlashEnabled(flashSetting)
        } else if (torchSetting.getAllowedSupportedValues(cameraType).size > 1) {
            itemAdapter?.reverseColor = SettingsHelper.isDisplayFlashEnabled(torchSetting)
        } else if (flashSetting.getAllowedSupportedValues(cameraType).size <= 1
                || torchSetting.getAllowedSupportedValues(cameraType).size <= 1) {
            itemAdapter?.reverseColor = false
        }

        runOnUiThread(ComponentUiRunnable(6, this, items))
    }
}
