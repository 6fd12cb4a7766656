/*
 * Drives the long-exposure toggle bar: a button that opens into a strip of effect modes, a
 * shutter-duration slider and two labels. inflateViewStub builds everything once, and only in
 * long-exposure mode. It fills the shared per-mode duration maps when all of them are empty and
 * wires the adapter and listeners. Opening and closing move the button, show or hide the strip,
 * and register or drop the mode-setting and scroll listeners, while camera state changes decide
 * visibility. Slider drags store the chosen duration per mode and redraw its text, and a
 * main-thread handler folds the open bar after a long press.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.AppFeatures
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.limitfunctionality.BatteryHandler
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera3.R
import com.motorola.camera.ui.layoutmanager.hasCliCutout

/**
 * A class to keep track of 2020UI LongExposureComponent.
 * All the state and event handler goes here.
 */
class LongExposureComponent(view: View?, eventListener: EventListener) :
        ToggleBarComponent(view, eventListener) {
    /**
     * These views stay null until inflateViewStub finds them, so most later uses go through ?. or
     * a null check first.
     */
    private var recyclerView: LongExposureRecyclerView? = null
    private var seekSlider: SeekBar? = null
    private var expText: TextView? = null
    private var modeText: TextView? = null
    /**
     * Chains a fade-in of the mode label with a delayed fade-out. It is assembled in
     * inflateViewStub and cancelled in showToggle each time the bar folds back into the button.
     */
    private val animationTextView = AnimatorSet()
    private val buttonControlAnimator = ValueAnimator()
    /**
     * One instance lives for the component's lifetime, so the unregister in showToggle removes
     * exactly what showSliderBar registered.
     */
    private val modeSettingChangeListener = ModeSettingListener(this)

    companion object {
        // The base toggle bar's listened states plus the video memory-wait state, which
        // stateChanged answers by hiding the bar.
        private val LISTENED_STATES: MutableSet<StateKey>
        // Message codes for ToggleDismissAction's handler; the code alone tells handleMessage
        // whether the fold animates.
        private const val MSG_DISMISS = 1
        private const val MSG_DISMISS_ANIMATED = 2

        init {
            LISTENED_STATES = ArraySet()
            LISTENED_STATES.addAll(ToggleBarComponent.LISTENED_STATES)
            LISTENED_STATES.add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
        }
    }

    /**
     * Does nothing outside long-exposure mode or once inflated, and mViewStub is nulled right
     * after inflating so the stub is never inflated twice. super.inflateViewStub runs only after
     * mParentView is set, so the base class works on the inflated view. initShowToggle is raised,
     * so touches on the button fold the bar while it stays set.
     */
    override fun inflateViewStub() {
        if (!SettingsHelper.isArcLongExposureMode()) {
            return
        }

        if (isViewStubInflated) {
            return
        }

        mParentView = mViewStub!!.inflate()
        mParentView!!.isClickable = true
        mViewStub = null
        initShowToggle = true
        super.inflateViewStub()

        // Fill the shutter duration maps only when none of them is filled yet
        val durationMap = SettingsManager.LP_TRAFFIC_SHUTTER_MAP
        if (durationMap.isEmpty()) {
            val waterMap = SettingsManager.LP_WATER_SHUTTER_MAP
            if (waterMap.isEmpty()) {
                val lightMap = SettingsManager.LP_LIGHT_SHUTTER_MAP
                if (lightMap.isEmpty()) {
                    val starMap = SettingsManager.LP_STAR_SHUTTER_MAP
                    if (starMap.isEmpty()) {
                        // Keys are the formatted labels the slider shows and values are the
                        // durations in milliseconds. Each map gets six entries and ends with the
                        // max label mapped to 86400000.
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "2")] = 2000
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "4")] = 4000
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "8")] = 8000
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "16")] =
                            16000
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "32")] =
                            32000
                        durationMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_max)] = 86400000

                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "2")] = 2000
                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "4")] = 4000
                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "8")] = 8000
                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "10")] =
                            10000
                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "12")] =
                            12000
                        waterMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_max)] = 86400000

                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "8")] = 8000
                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "12")] =
                            12000
                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "16")] =
                            16000
                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "24")] =
                            24000
                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_s, "32")] =
                            32000
                        lightMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_max)] = 86400000

                        // Star durations are built as Long products: for example, 15 * 60 * 1000L
                        // gives 900000 ms for the 0.25 h label, and 2 * 60 * 60 * 1000L gives
                        // 7200000.
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_h, "0.25")] =
                            15 * 60 * 1000L
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_h, "0.5")] =
                            30 * 60 * 1000L
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_h, "1")] =
                            60 * 60 * 1000L
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_h, "1.5")] =
                            90 * 60 * 1000L
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_h, "2")] =
                            2 * 60 * 60 * 1000L
                        starMap[mParentView!!.resources.getString(R.string.lp_mode_shooting_time_max)] = 86400000
                    }
                }
            }
        }

        val guideline =
            mParentView!!.findViewById<Guideline>(R.id.guideline_lp_toggle_button)
        // Non-CLI displays pin the toggle guideline 34 dp from the end, converted with the display
        // density (for example, 102 px at density 3.0). CLI displays keep the layout's own value.
        if (guideline != null) {
            val layoutManager = mEventHandler!!.layoutManager as LayoutManager
            val displayDensity = layoutManager.mDisplayDensity
            if (!mEventHandler!!.isCliDisplay()) {
                guideline.setGuidelineEnd((34f * displayDensity).toInt())
            }
        }

        val lpRecyclerView =
            mParentView!!.findViewById<Guideline>(R.id.guideline_lp_recycler_view)
        // On non-CLI displays the strip's guideline end is half the item size plus the bottom
        // margin, truncated to whole pixels.
        if (lpRecyclerView != null) {
            if (!mEventHandler!!.isCliDisplay()) {
                lpRecyclerView.setGuidelineEnd(
                    (mParentView!!.resources.getDimension(R.dimen.lp_image_item_size) / 2 +
                            mParentView!!.resources.getDimension(R.dimen.lp_view_margin_bottom)).toInt())
            }
        }

        seekSlider = mParentView!!.findViewById(R.id.lp_seek_slider)
        // max comes from the traffic map's size, although the same range serves every mode; with
        // the six entries filled above, the slider spans 0 to 5. The progress of 2 is only a
        // default, replaced by the saved index a few lines below.
        if (seekSlider != null) {
            seekSlider!!.min = 0
            seekSlider!!.max = durationMap.size - 1
            seekSlider!!.progress = 2
            seekSlider!!.setOnSeekBarChangeListener(SeekBarChangeListener(this))
        }

        expText = mParentView!!.findViewById(R.id.lp_seek_text)

        // The slider and its text start from the saved shutter index, so the bar reopens on the
        // last chosen duration.
        var index = SettingsHelper.getArcLongExposureShutterSpeedIndex()
        seekSlider?.progress = index
        expText?.text = SettingsHelper.getArcLongExposureShutterSpeedText(index)

        modeText = mParentView!!.findViewById(R.id.lp_mode_text)
        modeText?.visibility = View.INVISIBLE
        modeText?.isClickable = true
        // Fades the label in over fade_animation_duration, then after fade_hide_animation_duration
        // fades it out again. AnimationListener makes it invisible once the whole set ends.
        if (modeText != null) {
            val duration =
                modeText!!.resources.getInteger(R.integer.fade_animation_duration).toLong()
            val hideDuration =
                modeText!!.resources.getInteger(R.integer.fade_hide_animation_duration).toLong()
            animationTextView.playSequentially(
                fadeAnimatorSet(modeText!!, duration, 0, true),
                fadeAnimatorSet(modeText!!, duration, hideDuration, false)
            )
            animationTextView.addListener(AnimationListener(modeText!!))
        }

        recyclerView = mParentView?.findViewById(R.id.long_exposure_recycler_view)
        val adapter = LongExposureAdapter(this)
        // The adapter shares this component's event handler so that a selection can dispatch the
        // repeating-refresh request.
        adapter.mEventHandler = mEventHandler

        // List order fixes the adapter positions: traffic 0, water 1, light 2 and, when the
        // feature or debug flag allows, star 3. These positions double as long-exposure types in
        // setSelectedMode, updateModeText and ItemTouchListener.
        val effects = ArrayList<Pair<String, LiveData<Int>>>()
        effects.add(Pair("traffic", MutableLiveData<Int>(R.drawable.ic_exp_traffic)))
        effects.add(Pair("water", MutableLiveData<Int>(R.drawable.ic_exp_water)))
        effects.add(Pair("light", MutableLiveData<Int>(R.drawable.ic_exp_light)))
        if (AppFeatures.getInstance().supports(AppFeatures.Feature.ARC_LONG_EXPOSURE_STAR_TRAILS) ||
            FeaturesUtil.ENABLE_LP_DEBUG) {
            effects.add(Pair("star", MutableLiveData<Int>(R.drawable.ic_exp_star)))
        }

        adapter.effects = effects

        adapter.notifyDataSetChanged()
        recyclerView?.adapter = adapter

        val recycledViewPool = RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.long_exposure_item, 8);
        recyclerView?.setRecycledViewPool(recycledViewPool)

        recyclerView?.addOnItemTouchListener(ItemTouchListener(this, adapter))

        // The stored type must be an Int or the cast throws. Because the adapter's selectedMode
        // starts at -1, this call always restores the saved selection, rewrites the same setting
        // and requests a refresh.
        var effectType = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue as Int
        adapter.setSelectedMode(effectType)

        val button = buttonControl
        if (button != null) {
            // Touches go to ButtonTouchListener for the long-press fold; clicks go to
            // ButtonClickListener, set in setupClickListener.
            button.setOnTouchListener(ButtonTouchListener(this))
            val contentDescription =
                button.resources.getString(R.string.talkback_live_filters_toggle_open)
            button.contentDescription = contentDescription
        }

        // Applies the current orientation to the freshly inflated views, which rotate skips before
        // inflation.
        rotate(mOrientation)
    }

    /**
     * Picks the reverse or normal content selector by the flag and gives the label the color
     * resolved from it. The label is left alone before inflation.
     */
    override fun reverseColor(isReverse: Boolean) {
        super.reverseColor(isReverse)
        val contentReverse = R.color.toggle_bar_button_content_reverse_selector
        val contentNormal = R.color.toggle_bar_button_active_content_selector
        val contentColor = if (isReverse) contentReverse else contentNormal
        if (modeText != null) {
            val color = ContextCompat.getColor(modeText!!.context, contentColor)
            modeText?.setTextColor(color)
        }
    }

    /**
     * In long-exposure mode it acts only while the other bars are collapsed, and then lets
     * IconsRunnable show or hide. Outside that mode it always hides. When it acts, the work runs
     * through runOnUiThread.
     */
    fun updateIconsVisibility(updateVisibility: Boolean) {
        val runnable = if (SettingsHelper.isArcLongExposureMode()) {
            if (!toggleBarsStateHelper.isOtherViewCollapseState()) {
                return
            }
            IconsRunnable(false)
        } else {
            Runnable { hide() }
        }
        runOnUiThread(runnable)
    }

    /**
     * Rotates the slider bar
     *
     * @param degree - Orientation in degrees
     */
    override fun rotate(degree: Int) {
        super.rotate(degree, false)
        if (!isViewStubInflated) {
            return
        }

        val button = buttonControl
        // Only layouts with a CLI cutout get the flips below; elsewhere the base rotation from
        // super.rotate is all that happens.
        if (!mEventHandler!!.layoutManager.hasCliCutout()) {
            return
        }

        val isSelected = button != null && button.isSelected
        var scaleX = 1f
        var rotation = 0f
        var translationY = 0f
        // 0, 90 and 270 reset every flip and offset, and 180 applies them. Any other value leaves
        // the views as they are.
        when (degree) {
            0, 90, 270 -> {
                modeText?.rotation = rotation
                modeText?.scaleX = scaleX
                if (mParentView != null) {
                    mParentView!!.translationY = translationY
                    mParentView!!.rotation = rotation
                    mParentView!!.scaleY = scaleX
                    mParentView!!.requestLayout()
                }

                // Leaves early when the strip has no layout manager; only a
                // RotationAwareLinearLayoutManager takes the scaleX.
                val manager = recyclerView?.layoutManager?: return
                val linearLayoutManager = if (manager is RotationAwareLinearLayoutManager) {
                    manager
                } else {
                    null
                }
                linearLayoutManager?.scaleX = scaleX
            }
            // A 180 degree rotation with scaleY -1 leaves the parent mirrored left to right. The
            // label's own rotation and scaleX -1 combine with that into a plain 180 degree turn,
            // and the layout manager gets scaleX -1 too.
            180 -> {
                rotation = 180f
                scaleX = -1f
                translationY = getInvertTranslationY(isSelected)
                modeText?.rotation = rotation
                modeText?.scaleX = scaleX
                if (mParentView != null) {
                    mParentView!!.translationY = translationY
                    mParentView!!.rotation = rotation
                    mParentView!!.scaleY = scaleX
                    mParentView!!.requestLayout()
                }

                val manager = recyclerView?.layoutManager?: return
                val linearLayoutManager = if (manager is RotationAwareLinearLayoutManager) {
                    manager
                } else {
                    null
                }
                linearLayoutManager?.scaleX = scaleX
            }
            else -> {}
        }
    }

    /**
     * For example, a 60 px margin and a 48 px button give 60 - 24 = 36 px. The result is a Float
     * because button_size is read unrounded.
     */
    private fun getInvertTranslationY(isSelected: Boolean): Float {
        // There is a link between bottom margin of a view and the translationY which is applied when
        // this view is rotated to 180 deg. So we need to substract the height of the button in order
        // to keep the bottom margin applied not from the bottom of the screen but from the top of the
        // icon.
        return mParentView!!.resources.getDimensionPixelSize(R.dimen.filter_toggle_margin_bottom) -
                mParentView!!.resources.getDimension(R.dimen.button_size) / 2
    }

    /**
     * Only the toggle button joins the base rotation, while the label is handled through
     * getLimitRotatedViews. Each list is empty when its view is missing.
     */
    override fun getRotatedViews(): List<View> {
        val views = mutableListOf<View>()
        buttonControl?.let { views.add(it) }
        return views
    }

    override fun getLimitRotatedViews(): List<View> = modeText?.let { listOf(it) } ?: emptyList()

    /**
     * Updates the toggle button state, notifies the mode components and runs the given action.
     */
    private fun animateButtonControl(
        contentDescription: String,
        translationY: Float,
        selected: Boolean,
        extraAction: () -> Unit
    ) {
        // Order matters. isSelected is set first because the visibility line reads it, so the
        // button hides while the bar is open. Mode components learn the new state before
        // extraAction runs the base show or fold. A missing button skips everything, including
        // extraAction.
        val button: ImageButton? = buttonControl
        if (button != null) {
            button.isSelected = selected
            button.visibility = if (button.isSelected) View.INVISIBLE else View.VISIBLE
            notifyModeComponent(selected)
            button.translationY = translationY
            extraAction()
            button.contentDescription = contentDescription
        }
    }

    /**
     * Returns early before inflation and while the adapter is empty, for instance after
     * onDetachedFromRecyclerView cleared it.
     */
    private fun updateModeVisibility() {
        if (recyclerView == null) {
            return
        }

        val adapter = recyclerView?.adapter as LongExposureAdapter
        if (adapter.getItemCount() == 0) {
            return
        }

        var effectType = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue as Int
        var halfItemWidth = recyclerView!!.resources.getDimension(R.dimen.lp_image_item_width) / 2
        var quarterSpacing = recyclerView!!.resources.getDimension(R.dimen.modes_menu_item_spacing) / 4
        // Negative offset of half an item plus a quarter of the spacing, truncated. An 80 px item
        // and 16 px spacing give -(40 + 4) = -44, so scrollToPositionWithOffset places the
        // selected item's start 44 px before the strip's start edge.
        var offset = -(halfItemWidth + quarterSpacing).toInt();
        // The type is read now, but the scroll, selection and label refresh run on the UI thread.
        // The cast assumes the strip uses RotationAwareLinearLayoutManager.
        runOnUiThread(Runnable {
            (recyclerView!!.layoutManager as RotationAwareLinearLayoutManager)
                    .scrollToPositionWithOffset(effectType, offset)
            adapter.setSelectedMode(effectType)
            updateModeText(effectType)
        })

        // The registered flag keeps the scroll listener from being added twice; showToggle clears
        // it when it removes the listener.
        if (!recyclerView!!.registered) {
            recyclerView!!.addOnScrollListener(recyclerView!!.scrollListener)
            recyclerView!!.registered = true
        }
        recyclerView?.visibility = View.VISIBLE
        seekSlider?.visibility = View.VISIBLE
        expText?.visibility = View.VISIBLE
        modeText?.visibility = View.VISIBLE
        mParentView!!.isClickable = true
    }

    private fun showSliderBar(animate: Boolean) {
        if (!SettingsHelper.isArcLongExposureMode()) {
            return
        }

        // Registered on every open and dropped in showToggle, so setting changes update the label
        // only while the bar is open.
        SettingsManager.registerChangeListener(SettingsManager.LONG_EXPOSURE_TYPE, modeSettingChangeListener)

        // CLI displays keep the button where it is; others shift it down by
        // filter_toggle_bar_offset.
        val translationY = if (mEventHandler!!.isCliDisplay()) {
            0f
        } else {
            mParentView!!.resources.getDimension(R.dimen.filter_toggle_bar_offset)
        }

        if (animate) {
            val contentDescription =
                mParentView!!.resources.getString(R.string.talkback_toggle_close)
            // The base show and the strip refresh run inside animateButtonControl, after the
            // button state and the mode notification.
            animateButtonControl(contentDescription, translationY, true) {
                super.showSliderBar()
                updateModeVisibility()
            }
        } else {
            // The immediate path sets the button by hand with a fixed 100 px offset and sends no
            // mode notification before showing the strip.
            val button = buttonControl
            if (button != null) {
                button.isSelected = true
                button.visibility = View.INVISIBLE
                button.translationY = 100f
                button.contentDescription = button.resources.getString(R.string.talkback_toggle_close)
            }

            super.showSliderBar()
            updateModeVisibility()
        }

        // Play show animation
        super.animateShow()
    }

    private fun showToggle(animate: Boolean) {
        if (!SettingsHelper.isArcLongExposureMode()) {
            return
        }

        // Cancel last animation first
        animationTextView.cancel()
        SettingsManager.unregisterChangeListener(SettingsManager.LONG_EXPOSURE_TYPE, modeSettingChangeListener)

        // During a drag the scroll listener and its flag stay, so the drag can finish and the next
        // open does not add the listener again.
        if (recyclerView != null && !recyclerView!!.isDragging && recyclerView!!.registered) {
            recyclerView!!.removeOnScrollListener(recyclerView!!.scrollListener)
            recyclerView!!.registered = false
        }

        if (animate) {
            val contentDescription =
                mParentView!!.resources.getString(R.string.talkback_live_filters_toggle_open)
            // Folding passes translationY 0 and selected false, which also makes the button
            // visible again.
            animateButtonControl(contentDescription, 0F, false) { super.showToggle() }
        } else {
            val button = buttonControl
            if (button != null) {
                button.isSelected = false
                // On CLI displays the horizontal shift is reset too.
                if (mEventHandler!!.isCliDisplay()) {
                    button.translationX = 0F
                }
                button.translationY = 0F
                button.contentDescription =
                    button.resources.getString(R.string.talkback_live_filters_toggle_open)
            }
        }

        recyclerView?.visibility = View.INVISIBLE
        seekSlider?.visibility = View.INVISIBLE
        expText?.visibility = View.INVISIBLE
        modeText?.visibility = View.INVISIBLE
        mParentView!!.isClickable = false
        // With a CLI cutout at 180 degrees, the parent gets the same inverted offset that rotate
        // applies; at other orientations it returns to 0.
        val layoutManager = mEventHandler!!.layoutManager
        if (layoutManager.hasCliCutout()) {
            mParentView!!.translationY = if (mOrientation == 180) {
                getInvertTranslationY(false)
            } else {
                0F
            }
        }

        // Play show animation
        super.animateShow()
    }

    /**
     * Wraps one alpha animator in a nested set so that duration and start delay apply to it alone.
     * It runs 0 to 1 when fading in and 1 to 0 otherwise. The outer set is what playSequentially
     * chains.
     */
    private fun fadeAnimatorSet(
        view: TextView,
        duration: Long,
        startDelay: Long,
        fadeIn: Boolean
    ): AnimatorSet {
        val animatorSet = AnimatorSet()
        val fadeAnimatorSet = AnimatorSet()

        fadeAnimatorSet.setDuration(duration)
        fadeAnimatorSet.setStartDelay(startDelay)
        val startAlpha = if (fadeIn) 0F else 1F
        val endAlpha = if (fadeIn) 1F else 0F
        fadeAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha))
        animatorSet.play(fadeAnimatorSet)

        return animatorSet
    }

    override fun show() {
        super.show()
    }

    override fun hide() {
        super.hide()
    }

    /**
     * Entering an app-closing state hides the bar. Entering a show state during camera start or a
     * mode switch re-allows visibility and marks the button selected before icons are decided.
     * Other show-state entries decide icons only while buttonControlAnimator is idle. Entering the
     * video memory wait forbids visibility and animates a still-visible bar out.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runOnUiThread(Runnable { hide() })
        } else if (changeEvent.isEntering(SHOW_STATES)) {
            if (CameraModeSwitch.isUseCase(changeEvent.mFsmContext as FsmContext, UseCase.CAMERA_INIT)
                || CameraModeSwitch.isUseCase(changeEvent.mFsmContext as FsmContext, UseCase.MODE_SWITCH)
            ) {
                modeChanged = false
                runOnUiThread(Runnable {
                        toggleBarsStateHelper.setAllowVisibleState(true)
                        buttonControl?.isSelected = true
                        updateIconsVisibility(false)
                })
            } else {
                if (!buttonControlAnimator.isRunning()) {
                    updateIconsVisibility(false)
                }
            }

            // modeChanged is also cleared on the UI thread, for both show-state cases.
            val animationAction = Runnable {
                modeChanged = false
            }
            runOnUiThread(animationAction)
        } else if (changeEvent.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            toggleBarsStateHelper.setAllowVisibleState(false)
            runOnUiThread(Runnable {
                if (mParentView != null && mParentView!!.visibility == View.VISIBLE) {
                    super.animateHide()
                }
            })
        }
    }

    /**
     * Types 0 to 3 match the adapter positions; any other value leaves the label text unchanged.
     * Whatever the type, the slider animates to the saved index and the duration text is rebuilt
     * from it.
     */
    fun updateModeText(type: Int) {
        when (type) {
            0 -> {
                modeText?.setText(R.string.tutorial_title_lp_traffic)
            }
            1 -> {
                modeText?.setText(R.string.tutorial_title_lp_water)
            }
            2 -> {
                modeText?.setText(R.string.tutorial_title_lp_light)
            }
            3 -> {
                modeText?.setText(R.string.tutorial_title_lp_star)
            }
        }
        var index = SettingsHelper.getArcLongExposureShutterSpeedIndex()
        seekSlider?.setProgress(index, true)
        expText?.text =
            SettingsHelper.getArcLongExposureShutterSpeedText(SettingsHelper.getArcLongExposureShutterSpeedIndex())
        // The steady component is only shown for star mode without battery limitation
        var showSteady = false
        if (type == 3 && !FeatureLimiter.isHandlerLimited("BatteryHandler")) {
            showSteady = true
        }
        // The notice goes out only in long-exposure mode, carrying the showSteady result.
        if (SettingsHelper.isArcLongExposureMode()) {
            val toggleArgs = bundleOf("IS_SELECTED" to showSteady)
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_STEADY_COMPONENT, toggleArgs)
        }
    }

    /**
     * With keyguardOrAdvancedShow true, the bar is hidden first, so any show that follows starts
     * from hidden. It is then shown only while the mode is available and visibility is allowed,
     * and hidden otherwise.
     */
    private inner class IconsRunnable internal constructor(private val keyguardOrAdvancedShow: Boolean) : Runnable {
        override fun run() {
            if (keyguardOrAdvancedShow) {
                hide()
            }
            if (isCurrentComponentAvailable && isShowing()) {
                show()
            } else {
                hide()
            }
        }
    }

    override fun animateHide() {
        super.animateHide()
    }

    override fun animateShow() {
        super.animateShow()
    }

    /**
     * A null button does nothing. Gaining focus opens the bar with animation, and losing it folds
     * the bar with animation.
     */
    override fun selectButtonAction(button: ImageButton?, hasFocus: Boolean) {
        if (button != null) {
            if (hasFocus) {
                showSliderBar()
            } else {
                showToggle()
            }
        }
    }

    override fun showSliderBar() {
        showSliderBar(true)
    }

    /**
     * Opens the slider bar when [open] is true, otherwise folds it back into the toggle.
     */
    fun expand(open: Boolean) {
        selectButtonAction(buttonControl, open)
    }

    /**
     * Whether the toggle bars may be on screen: false from a hide, mode change or memory wait
     * until the next show state.
     */
    fun isShowing(): Boolean = toggleBarsStateHelper.allowVisible

    private val toggleDismissAction = ToggleDismissAction()

    /**
     * The pending fold of the open bar back into its toggle button. A press on the open button
     * posts it; the release or a click settles it.
     */
    private inner class ToggleDismissAction : Handler.Callback {
        private val handler = Handler(Looper.getMainLooper(), this)

        /** Folds the bar after [delayMillis], animated when [animate] is true. */
        fun postDelayed(delayMillis: Long, animate: Boolean) {
            handler.sendEmptyMessageDelayed(if (animate) MSG_DISMISS_ANIMATED else MSG_DISMISS, delayMillis)
        }

        /** Drops every pending fold, animated or not. */
        fun removeCallbacksAllTypes() {
            handler.removeMessages(MSG_DISMISS)
            handler.removeMessages(MSG_DISMISS_ANIMATED)
        }

        /**
         * Ends a press or click: a fold not yet run is dropped and the bar keeps the state its
         * button shows now.
         */
        fun handleTransitionToState() {
            removeCallbacksAllTypes()
        }

        /** Drops any pending fold and folds an open bar at once. */
        fun dismissImmediately(animate: Boolean) {
            removeCallbacksAllTypes()
            dismiss(animate)
        }

        // Every message is consumed; the code only picks whether the fold animates.
        override fun handleMessage(msg: Message): Boolean {
            dismiss(msg.what == MSG_DISMISS_ANIMATED)
            return true
        }

        // Folds only while the button is selected, so a fold arriving for a bar that is already
        // closed does nothing.
        private fun dismiss(animate: Boolean) {
            if (buttonControl?.isSelected == true) {
                showToggle(animate)
            }
        }
    }

    override fun showToggle() {
        showToggle(true)
    }

    /**
     * Outside long-exposure mode nothing is sent. Otherwise the same IS_SELECTED bundle goes to
     * both the LP and the mode component listeners.
     */
    override fun notifyModeComponent(isSelected: Boolean) {
        if (!SettingsHelper.isArcLongExposureMode()) {
            return
        }
        val toggleArgs = bundleOf("IS_SELECTED" to isSelected)
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_LP_COMPONENT, toggleArgs)
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_MODE_COMPONENT, toggleArgs)
    }

    /**
     * Reads mParentView's context, so it throws if read before inflation.
     */
    override val drawableIcon: Drawable? get() {
        return ContextCompat.getDrawable(mParentView!!.context, R.drawable.ic_long_exposure)
    }

    override val isTapSupported get() = true

    override val isFeatureInUse get() = true

    /**
     * Availability follows long-exposure mode, unlike the tap and in-use flags above, which are
     * always true.
     */
    override val isCurrentComponentAvailable: Boolean get() = SettingsHelper.isArcLongExposureMode()

    /**
     * Each click flips the bar through ButtonClickListener; a missing button gets no listener.
     */
    override fun setupClickListener() {
        val button = buttonControl
        if (button != null) {
            button.isClickable = true
            button.setOnClickListener(ButtonClickListener(button, this))
        }
    }

    /**
     * Relays long-exposure type changes on the UI thread. The label is updated only when there is
     * no button or the bar is open, so changes made while folded leave the label as it is. The
     * stored type must be an Int or the cast throws.
     */
    private class ModeSettingListener(
            private val host: LongExposureComponent
    ) : SettingChangeListener<Any?> {

        override fun onChange(setting: Setting<Any?>) {
            host.runOnUiThread(Runnable {
                val button = host.buttonControl
                if (button == null || button.isSelected) {
                    val index = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue as Int
                    host.updateModeText(index)
                }
            })
        }
    }

    /**
     * On ACTION_UP, selects the item under the finger by its adapter position (0 traffic to 3
     * star) and refreshes the label. It always returns false, so the strip keeps scrolling
     * normally and never takes over the touch. A release over a gap, or over an item without a
     * position, selects nothing.
     */
    private class ItemTouchListener(
            private val host: LongExposureComponent,
            private val adapter: LongExposureAdapter
    ) : RecyclerView.SimpleOnItemTouchListener() {

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_UP) {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return false
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION) {
                    adapter.setSelectedMode(position)
                    host.updateModeText(position)
                }
            }
            return false
        }
    }

    private class SeekBarChangeListener(
            private val host: LongExposureComponent
    ) : SeekBar.OnSeekBarChangeListener {

        /**
         * Progress at the start of a drag, put back by onStopTrackingTouch when a star-mode drag
         * is refused under the battery limit.
         */
        private var limitedProgress: Int = 0

        /**
         * Acts on user drags only, and only when the duration is not battery-limited: either
         * LONG_EXPOSURE_LIMITED is absent from FEATURES_5_PERC or the battery handler is not
         * limiting. Otherwise the thumb moves without any setting being stored.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            when (fromUser) {
                true -> {
                    // Allow seek slider, if has no shutter duration limited.
                    if (!BatteryHandler.FEATURES_5_PERC
                        .contains(FeatureLimiter.FeatureType.LONG_EXPOSURE_LIMITED) || !FeatureLimiter.isHandlerLimited(
                            BatteryHandler.BATTERY_HANDLER
                        )
                    ) {
                        if (SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue == SettingsManager.LONG_EXPOSURE_TYPE_STAR) {
                            // If star mode has no battery limited, enable seekslider.
                            AppFeatures.set(
                                AppFeatures.Feature.ARC_LONG_EXPOSURE_TRIPOD_ENABLE,
                                true
                            )
                            val triggerEvent =
                                Trigger(Trigger.Event.REQUEST_LP_TRIPOD_UI_CHANGED_IMMEDIATELY,
                                    bundleOf("HANDLER_TYPE" to BatteryHandler.BATTERY_HANDLER), false)
                            // Dispatched with the battery handler type in its bundle, after the
                            // tripod feature flag was set.
                            host.mEventHandler?.dispatchEvent(triggerEvent)

                        }
                        // Each branch fills the same record for its mode: a key with the progress
                        // appended, the index, and the label and duration at position progress in
                        // its map's iteration order. It then stores the countdown duration and the
                        // record's JSON. For example, progress 3 in traffic mode gives key
                        // LpTrafficShutterUiInfo3. A progress past the map's last position throws,
                        // and an unknown type leaves duration at 0, so the text below is left
                        // alone.
                        val info = SettingsHelper.LpShutterUiInfo()
                        var duration = 0L
                        var longExposureType = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue
                        when (longExposureType) {
                            SettingsManager.LONG_EXPOSURE_TYPE_TRAFFIC -> {
                                info.key = "LpTrafficShutterUiInfo$progress"
                                info.index = progress
                                info.text = SettingsManager.LP_TRAFFIC_SHUTTER_MAP.keys.toTypedArray().get(progress)
                                duration = SettingsManager.LP_TRAFFIC_SHUTTER_MAP.values.toTypedArray().get(progress).toLong()
                                info.duration = duration
                                SettingsManager.set(SettingsManager.LONGEXPOSURE_COUNTDOWN_DURATION, duration)
                                SettingsManager.LP_TRAFFIC_SHUTTER_INFO = info.toJSONString()
                                this.host.mEventHandler?.dispatchEvent(Trigger(Trigger.Event.REQUEST_LP_MAX_EXP_DISTANCE))
                            }
                            SettingsManager.LONG_EXPOSURE_TYPE_WATER -> {
                                info.key = "LpWaterShutterUiInfo$progress"
                                info.index = progress
                                info.text = SettingsManager.LP_WATER_SHUTTER_MAP.keys.toTypedArray().get(progress)
                                duration = SettingsManager.LP_WATER_SHUTTER_MAP.values.toTypedArray().get(progress).toLong()
                                info.duration = duration
                                SettingsManager.set(SettingsManager.LONGEXPOSURE_COUNTDOWN_DURATION, duration)
                                SettingsManager.LP_WATER_SHUTTER_INFO = info.toJSONString()
                                this.host.mEventHandler?.dispatchEvent(Trigger(Trigger.Event.REQUEST_LP_MAX_EXP_DISTANCE))
                            }
                            SettingsManager.LONG_EXPOSURE_TYPE_LIGHT -> {
                                info.key = "LpLightShutterUiInfo$progress"
                                info.index = progress
                                info.text = SettingsManager.LP_LIGHT_SHUTTER_MAP.keys.toTypedArray().get(progress)
                                duration = SettingsManager.LP_LIGHT_SHUTTER_MAP.values.toTypedArray().get(progress).toLong()
                                info.duration = duration
                                SettingsManager.set(SettingsManager.LONGEXPOSURE_COUNTDOWN_DURATION, duration)
                                SettingsManager.LP_LIGHT_SHUTTER_INFO = info.toJSONString()
                                this.host.mEventHandler?.dispatchEvent(Trigger(Trigger.Event.REQUEST_LP_MAX_EXP_DISTANCE))
                            }
                            SettingsManager.LONG_EXPOSURE_TYPE_STAR -> {
                                info.key = "LpStarShutterUiInfo$progress"
                                info.index = progress
                                info.text = SettingsManager.LP_STAR_SHUTTER_MAP.keys.toTypedArray().get(progress)
                                duration = SettingsManager.LP_STAR_SHUTTER_MAP.values.toTypedArray().get(progress).toLong()
                                info.duration = duration
                                SettingsManager.set(SettingsManager.LONGEXPOSURE_COUNTDOWN_DURATION, duration)
                                SettingsManager.LP_STAR_SHUTTER_INFO = info.toJSONString()
                                // Star mode asks for an image-count change, where the other modes
                                // ask for the maximum exposure distance.
                                this.host.mEventHandler?.dispatchEvent(
                                    Trigger(
                                        Trigger.Event.REQUEST_LP_IMAGE_COUNT_CHANGE_IMMEDIATELY
                                    )
                                )
                            }
                        }
                        // The text depends on the exact duration. 307200 uses the seconds format
                        // with a fixed fraction, 352000 to 1800000 uses the combined format with
                        // lp_mode_exposure_time_a, and 86400000 shows the max label. Anything else
                        // is split by size below. The star entries 900000 and 1800000 therefore
                        // land in the range branch, not the minute branch.
                        if (duration > 0) {
                            when (duration) {
                                307200L -> {
                                    this.host.expText?.text =
                                        this.host.mParentView?.resources?.getString(
                                            R.string.lp_mode_shooting_time_s,
                                            "1/5"
                                        )
                                }
                                in 352000L..1800000L -> {
                                    this.host.expText?.text =
                                        this.host.mParentView?.resources?.getString(
                                            R.string.lp_mode_exposure_time_s_h,
                                            (duration / 1000).toInt(),
                                            this.host.mParentView?.resources?.getString(R.string.lp_mode_exposure_time_a),
                                            (duration / 85000).toInt()
                                        )
                                }
                                86400000L -> {
                                    this.host.expText?.text =
                                        this.host.mParentView?.resources?.getString(R.string.lp_mode_shooting_time_max)
                                }
                                else -> {
                                    when {
                                        // For 7200000 ms this gives 2 with the hour unit;
                                        // the minutes past the whole hours go in the last argument.
                                        duration >= 60 * 60 * 1000 -> {
                                            this.host.expText?.text =
                                                this.host.mParentView?.resources?.getString(
                                                    R.string.lp_mode_exposure_time_s_h,
                                                    (duration / 3600000L).toInt(),
                                                    this.host.mParentView?.resources?.getString(R.string.lp_mode_hour_unit),
                                                    ((duration % 3600000L) / 60000L).toInt()
                                                )
                                        }
                                        // Between one minute and one hour, the first argument is
                                        // whole minutes; for example, 120000 ms gives 2 with the
                                        // minute unit.
                                        duration >= 60 * 1000 -> {
                                            this.host.expText?.text =
                                                this.host.mParentView?.resources?.getString(
                                                    R.string.lp_mode_exposure_time_s_h,
                                                    (duration / 60000L).toInt(),
                                                    this.host.mParentView?.resources?.getString(R.string.lp_mode_minute_unit),
                                                    (duration / (60000L * 60)).toInt()
                                                )
                                        }
                                        else -> {
                                            // Under one minute it shows whole seconds, truncated:
                                            // the 2000 ms entry shows 2, and 12500 would show 12.
                                            this.host.expText?.text =
                                                this.host.mParentView?.resources?.getString(
                                                    R.string.lp_mode_shooting_time_s,
                                                    (duration / 1000).toInt().toString()
                                                )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                false -> {}
            }
        }

        /**
         * The slider is read with !!, which holds because this listener is only attached to the
         * slider found during inflation.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            limitedProgress = this.host.seekSlider!!.progress
        }

        /**
         * Without the battery limit, a star-mode drag ends by asking for the tripod dialog unless
         * that feature is limited. Under the limit, a star-mode drag is undone: the slider returns
         * to limitedProgress on the UI thread, the labels are rebuilt from the saved index and a
         * low-battery toast shows.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            if (!BatteryHandler.FEATURES_5_PERC
                .contains(FeatureLimiter.FeatureType.LONG_EXPOSURE_LIMITED) || !FeatureLimiter.isHandlerLimited(
                    BatteryHandler.BATTERY_HANDLER
                )
            ) {
                var longExposureType = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue
                if (longExposureType == SettingsManager.LONG_EXPOSURE_TYPE_STAR) {
                    if (!FeatureLimiter.isFeatureLimited(AppFeatures.Feature.ARC_LONG_EXPOSURE_TRIPOD_ENABLE)) {
                        this.host.mEventHandler?.dispatchEvent(Trigger(Trigger.Event.REQUEST_LP_TRIPOD_DIALOG_ENABLE))
                    }
                }
            } else {
                val longExposureType = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).mValue
                if (longExposureType == SettingsManager.LONG_EXPOSURE_TYPE_STAR
                        && FeatureLimiter.isHandlerLimited(BatteryHandler.BATTERY_HANDLER)
                ) {
                    this.host.runOnUiThread(Runnable {
                        this.host.seekSlider?.progress = limitedProgress
                    })
                    var progress = SettingsHelper.getArcLongExposureShutterSpeedIndex()
                    this.host.expText?.text = SettingsHelper.getArcLongExposureShutterSpeedText(progress)
                    this.host.modeText!!.setText(R.string.tutorial_title_lp_star)
                    FeatureLimiter.showBatteryLowToast(BatteryHandler.Action.LOW_BEYOND_THRESHOLD)
                }
            }
        }
    }

    /**
     * While initShowToggle is set, any touch folds the bar. Otherwise, a press on the open button
     * replaces any pending fold with an animated one after lp_toggle_delay ms, and the release
     * drops it. So a hold longer than the delay folds the bar, while an earlier release does not.
     * Every path returns false, leaving the click to ButtonClickListener.
     */
    private class ButtonTouchListener(
            private val host: LongExposureComponent
    ) : View.OnTouchListener {

        /**
         * Read from mParentView when the listener is built, which is why it is created only after
         * inflation.
         */
        val lpExtendDismissDelay: Int =
                host.mParentView!!.resources.getInteger(R.integer.lp_toggle_delay)

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (host.initShowToggle) {
                host.showToggle()
                return false
            } else {
                return when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (v!!.isSelected) {
                            host.toggleDismissAction.removeCallbacksAllTypes()
                            host.toggleDismissAction.postDelayed(
                                lpExtendDismissDelay.toLong(), true
                            )
                        }

                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        host.toggleDismissAction.handleTransitionToState()

                        false
                    }
                    else -> {
                        false
                    }
                }
            }
        }

    }

    private class AnimationListener(
            private val textView: TextView
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Hides the label once the set ends, when the fade-out has left its alpha at 0.
         */
        override fun onAnimationEnd(animation: Animator) {
            textView.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    }

    private class ButtonClickListener(
            private val button: ImageButton, private val host: LongExposureComponent
    ) : View.OnClickListener {

        /**
         * expand works from the button's current state. When the bar opened, animateButtonControl
         * has already set isSelected true, so pending folds are just dropped. When it closed,
         * dismissImmediately also clears pending folds, and its own fold does nothing because the
         * button is no longer selected.
         */
        override fun onClick(v: View?) {
            host.expand(!button.isSelected)
            if (button.isSelected) {
                host.toggleDismissAction.handleTransitionToState()
            } else {
                host.toggleDismissAction.dismissImmediately(true)
            }
        }

    }
}
