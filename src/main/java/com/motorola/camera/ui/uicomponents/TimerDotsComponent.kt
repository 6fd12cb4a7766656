/*
 * Shows three dots that animate during the single-shot and video timer countdowns. When a timer
 * state is entered and the mode's bundle flag is set, stateChanged registers a countdown callback.
 * It then posts work that inflates the view, places it and starts a 1500 ms countdown. The
 * callback starts the cached AnimatorSet on the tick with 1500 remaining and dispatches
 * TIMER_COMPLETE when the countdown finishes. inflateViewStub positions the dots and builds that
 * set through DotAnimatorBuilder, and updatePosition centers them on the screen or over a display
 * cutout.
 */
package com.motorola.camera.ui.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.util.ArraySet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.countdown.TimerCountdownCallback
import com.motorola.camera.countdown.TimerCountdownManager
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.provider.interfaces.DisplayCutoutProvider
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

/** Timer countdown dots for the single shot and video timers, on both the main and the CLI display. */
class TimerDotsComponent(view: View, parent: EventListener) : AbstractComponent(view, parent) {

    /**
     * Lazy, so the provider is read from mEventHandler on first use rather than during
     * construction.
     */
    private val displayCutoutProvider: DisplayCutoutProvider by lazy { mEventHandler.displayCutoutProvider }

    override fun getStatesToListenFor(): MutableCollection<StateKey> {
        val states = ArraySet<StateKey>()
        states.add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
        states.add(VideoStates.VIDEO_TIMER_KEY)
        states.addAll(StateHelper.STATE_KEYS_IDLE)
        return states
    }

    override fun inflateViewStub() {
        // The reference to the stub is cleared after inflation, so a second call would throw on
        // the !! operator.
        mParentView = mViewStub!!.inflate()
        mViewStub = null

        //Update the position
        if (mEventHandler.isCliDisplay()) {
            // On the CLI display the dots only gain bottom padding equal to the TSB margin height,
            // and nothing is added at the top.
            updateTimerDotPositionCli(
                0, mEventHandler.layoutManager.getTsbMarginHeight().toInt()
            )
        } else {
            // On the main display the view is detached, its rules are changed to top alignment (a
            // value of 0 clears ALIGN_PARENT_BOTTOM) and it is re-added to its parent.
            val parent = mParentView.parent as RelativeLayout
            val view = mParentView as RelativeLayout
            parent.removeView(view)
            val density = DisplayMetricsHelper.getDensity(parent.context)
            val indicatorBarMarginDp =
                (mEventHandler.layoutManager as LayoutManager).getIndicatorBarAndTopMargin()
            // Converts dp to px, e.g. a 40 dp margin at density 2.75 gives 110 px of top padding.
            val marginOffset = (indicatorBarMarginDp * density).toInt()
            val params = (view.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            }
            updatePosition(displayCutoutProvider)
            updateTimerDotPositionCli(marginOffset, 0)
            parent.addView(view)
        }

        remove()

        //Cache the animation
        val isCliDisplay = mEventHandler.isCliDisplay()
        val builder = DotAnimatorBuilder(mParentView, isCliDisplay)
        // Runs the three grow-and-shrink steps first and the three slide-outs after them. Each
        // "in" takes 100+100 ms and each "out" takes 100 ms delay plus 200 ms, so the whole set
        // lasts 3×200 + 3×300 = 1500 ms, the same as the countdown started in stateChanged.
        animation = AnimatorSet().apply {
            playSequentially(
                builder.singleDotAnimatorIn(builder.first),
                builder.singleDotAnimatorIn(builder.second),
                builder.singleDotAnimatorIn(builder.third),
                builder.singleDotAnimatorOut(builder.first),
                builder.singleDotAnimatorOut(builder.second),
                builder.singleDotAnimatorOut(builder.third)
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hides the view and resets every dot so the cached set can be replayed from
                    // the inactive state.
                    builder.parentView.visibility = View.GONE
                    resetProperties(builder.first)
                    resetProperties(builder.second)
                    resetProperties(builder.third)
                }

                override fun onAnimationStart(animation: Animator) {
                    builder.parentView.visibility = View.VISIBLE
                }

                // Restores a dot to its initial position, size and inactive color
                fun resetProperties(view: ImageView) {
                    view.translationY = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                    (view.drawable as GradientDrawable).setColor(builder.inactiveColor)
                }
            })
        }
    }

    companion object {
        /**
         * Order matters: updateTimerDotPositionCli re-adds the dots in this order.
         */
        val dotResourceIds = intArrayOf(
            R.id.timer_dot_first,
            R.id.timer_dot_second,
            R.id.timer_dot_third
        )
    }

    override fun stateChanged(event: ChangeEvent) {
        // The single-shot timer responds on re-entry and the video timer on entry.
        if (event.isReentering(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            || event.isEntering(VideoStates.VIDEO_TIMER_KEY)) {

            val bundle = if (SettingsHelper.isCurrentVideoFamilyMode()) {
                (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.VIDEO)
            } else {
                (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT)
            }

            // Without the IS_DOTS_TIMER flag in the current mode's bundle, no callback is
            // registered and no countdown is started here.
            if (!bundle.getBoolean("IS_DOTS_TIMER", false)) {
                return
            }

            TimerCountdownManager.registerCallback(object : TimerCountdownCallback {
                override fun onCountdown(remain: Int, step: Int) {
                    // Only the tick whose remaining value equals 1500, the value passed to start
                    // below, launches the animation. If the view was never inflated, animation is
                    // null and nothing plays.
                    if (remain == 1500) {
                        runOnUiThread { animation?.start() }
                    }
                }

                override fun onCountDownFinish() {
                    // Finishing the countdown is what moves the state machine on, through a
                    // TIMER_COMPLETE trigger.
                    mEventHandler.dispatchEvent(Trigger(Trigger.Event.TIMER_COMPLETE))
                }

                override fun onCountDownCancel() {}
            })

            // The callback is registered before this posted block calls start, so the first tick
            // is not missed.
            CameraApp.sInstance.postRunnable {
                //Do not inflate if not needed
                if (!isViewStubInflated()) {
                    inflateViewStub()
                }
                updatePosition(displayCutoutProvider)
                TimerCountdownManager.start(1500)
            }
        }
    }

    fun updatePosition(displayCutoutProvider: DisplayCutoutProvider) {
        // With no cutout, or in desktop mode, the dots are simply centered through gravity.
        if (!displayCutoutProvider.hasCutout || CameraApp.sInstance.mDesktopMode) {
            (mParentView as RelativeLayout).gravity = Gravity.CENTER
        } else {
            val coordinates: List<PointF> = displayCutoutProvider.cutoutsCoordinates
            // The front wide camera uses the second cutout coordinate and every other camera uses
            // the first.
            val index = if (SettingsManager.isCurrentFrontWideCamera()) 1 else 0
            val offset =
                mParentView.context.resources.getDimension(R.dimen.total_width_of_timer_dots) / 2
            // If the list is too short for the chosen index, the view keeps its current position.
            val validCoordinates = index >= 0 && index < coordinates.size
            if (validCoordinates) {
                // Posted so the coordinates are applied after the pending layout pass.
                mParentView.post {
                    mParentView.y = coordinates[index].y - offset
                    mParentView.x = coordinates[index].x - offset
                }
            }
        }
    }

    /**
     * Stays null until inflateViewStub builds the set.
     */
    var animation: AnimatorSet? = null

    override fun viewStubInflationStates(): MutableList<StateKey> {
        return mutableListOf(SingleShotStates.SS_CAPTURE_TIMER_KEY)
    }

    /*
     * Shifts the dots by adding to their top and bottom padding.
     */
    fun updateTimerDotPositionCli(aTopMargin: Int, aBottomMargin: Int) {
        val relativeLayout = mParentView as RelativeLayout
        // The dots are collected by id, removed and then re-added with their new padding. The
        // padding is added to the current values, so each call shifts the dots further.
        val dots = arrayOfNulls<ImageView>(dotResourceIds.size)

        for (x in dotResourceIds.indices) {
            dots[x] = relativeLayout.findViewById(dotResourceIds[x])
        }

        relativeLayout.removeAllViews()

        for (x in dots.indices) {
            dots[x]!!.apply {
                setPadding(
                    paddingLeft,
                    paddingTop + aTopMargin,
                    paddingRight,
                    paddingBottom + aBottomMargin
                )
            }.also {
                relativeLayout.addView(it)
            }
        }
    }

    class DotAnimatorBuilder(val parentView: View, isCliDisplay: Boolean) {

        val activeColor = parentView.context.getColor(R.color.timer_dot_active_color)
        val inactiveColor = parentView.context.getColor(R.color.timer_dot_inactive_color)
        /**
         * The ratio of active to inactive dot size, e.g. 12 dp / 8 dp gives a scale of 1.5.
         */
        val growthScale = with (parentView.context.resources) {
            getDimension(R.dimen.timer_dot_active_size) / getDimension(R.dimen.timer_dot_inactive_size)
        }
        val first = parentView.requireViewById<ImageView>(R.id.timer_dot_first)
        val second = parentView.requireViewById<ImageView>(R.id.timer_dot_second)
        val third = parentView.requireViewById<ImageView>(R.id.timer_dot_third)
        /**
         * The slide-out distance is one dot size plus its padding: downward on the CLI display and
         * upward otherwise. For example, 24 px + 110 px gives −134 px on the main display.
         */
        val offScreenTranslation: Float = if (isCliDisplay) {
            parentView.context.resources.getDimension(R.dimen.timer_dot_inactive_size) + first.paddingBottom
        } else {
            -(parentView.context.resources.getDimension(R.dimen.timer_dot_inactive_size) + first.paddingTop)
        }

        /**
         * The animators target absolute scale values, so scaling to 1f always returns a dot to its
         * original size.
         */
        fun scaleAnimatorSet(imageView: ImageView, scale: Float): AnimatorSet {
            return AnimatorSet().apply {
                duration = 100
                playTogether(
                    ObjectAnimator.ofFloat(imageView, View.SCALE_X, scale),
                    ObjectAnimator.ofFloat(imageView, View.SCALE_Y, scale)
                )
            }
        }

        fun singleDotAnimatorIn(target: ImageView): AnimatorSet {
            val growScale = scaleAnimatorSet(target, growthScale).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Switch the grown dot to the active color
                        target.post {
                            (target.drawable as GradientDrawable).setColor(activeColor)
                        }
                    }
                })
            }

            val shrinkScale = scaleAnimatorSet(target, 1f)
            return AnimatorSet().apply {
                // The shrink step starts only after the grow step ends, giving 200 ms per dot.
                play(growScale).before(shrinkScale)
            }
        }

        fun singleDotAnimatorOut(target: ImageView): AnimatorSet {
            return AnimatorSet().apply {
                // Waits 100 ms, then slides the dot over 200 ms to the fixed off-screen offset.
                play(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, offScreenTranslation).apply {
                    duration = 200
                    startDelay = 100
                })
            }
        }
    }
}
