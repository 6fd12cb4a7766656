/*
 * Shows a timed instructional banner over the camera preview: a macro best-distance hint in back
 * macro mode, or a slide-scan orientation hint with an animation when the device is upright. It is
 * driven by camera state transitions. Entering mode-wait-loading inflates the view and registers
 * the control-panel and banner listeners. Idle states show the banner, and closing, review,
 * settings and mode-show-UI states hide it. The shared shouldKeepHidden flag stops the banner from
 * coming back once it has been shown, dismissed or pre-empted, until a mode change that is not a
 * control-panel switch clears it. Rotation updates the frame orientation and widths.
 */
package com.motorola.camera.ui.uicomponents

import android.os.Bundle
import android.util.ArraySet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.ai.model.TipsModelCallbacks
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.widgets.RotateLayout
import com.motorola.camera3.R
import java.util.Arrays
import java.util.Locale

class InstructionalTextComponent(
    parentView: View,
    eventListener: EventListener
) : AbstractComponent(parentView, eventListener) {

    /**
     * These lazy lookups cache their first result, so they should be read only after
     * inflateViewStub has pointed mParentView at the inflated layout; requireViewById throws
     * instead of returning null if the view is missing.
     */
    private val frame: RotateLayout? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.frame)
    }
    private val textLayout: RelativeLayout? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.text_layout)
    }
    private val headline: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.instructional_headline)
    }
    private val description: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.instructional_description)
    }
    private val slideScanAnimation: LottieAnimationView by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById(R.id.slide_scan_animation)
    }

    /**
     * Set after a banner is shown, after the delayed hide, and whenever the panel or banner
     * listeners fire; only a mode-change event can clear it.
     */
    private var shouldKeepHidden = false

    // Posted after showing a toast so that it hides itself and stays hidden.
    private val delayHideRunnable = Runnable {
        runOnUiThread {
            hide()
            // Setting the flag here stops the next idle state from re-showing the banner that just
            // timed out.
            shouldKeepHidden = true
        }
    }

    /**
     * The stub is inflated when MODE_WAIT_LOADING_KEY is entered, before any idle state can try to
     * show the banner.
     */
    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun getStatesToListenFor(): MutableCollection<StateKey> {
        // ArraySet merges keys that appear in more than one group, so each state is registered
        // once.
        return ArraySet<StateKey>().apply {
            addAll(SHOW_STATE)
            addAll(INFLATION_STATES)
            addAll(HIDE_STATE)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
        }
    }

    override fun inflateViewStub() {
        if (!isViewStubInflated()) {
            mParentView = mViewStub.inflate()
            // ViewStub.inflate may be called only once, so the stub reference is dropped after it
            // runs.
            mViewStub = null
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        when {
            event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                // Both listeners are registered again each time a mode starts loading.
                ComponentVisibilityControl.registerControlPanelListener(
                    true, panelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                )
                ComponentVisibilityControl.registerControlPanelListener(
                    true, bannerTriggeredListener,
                    Notifier.TYPE.BANNER_PROMPT_TRIGGERED
                )
            }
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                // For a control-panel switch the flag becomes true and the banner stays
                // suppressed; for any other switch it becomes false, so the next idle state may
                // show the banner again.
                shouldKeepHidden = CameraModeSwitch.isSwitchCase(
                    event.mFsmContext as FsmContext,
                    Constants.SwitchCase.CONTROL_PANEL_CHANGE_CASE
                )
                runOnUiThread {
                    hide()
                }
            }
            event.isEntering(SHOW_STATE) -> {
                runOnUiThread {
                    // The macro check runs first; if it shows a banner it sets shouldKeepHidden,
                    // so the slide-scan check below is skipped on the same pass.
                    if (shouldShowInstructional() && !shouldKeepHidden) {
                        // Only a US default locale gets the inch wording; every other country gets
                        // the other string.
                        val resId = if (Locale.getDefault().country == Locale.US.country)
                            R.string.toast_macro_best_distance_inch
                        else
                            R.string.toast_macro_best_distance

                        show()
                        headline?.setText(R.string.toast_macro_best_distance_headline)
                        headline?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F)
                        headline?.setVisibility(View.VISIBLE)
                        description?.setText(resId)
                        description?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F)
                        description?.setVisibility(View.VISIBLE)
                        slideScanAnimation.setVisibility(View.INVISIBLE)
                        // After 4000 ms delayHideRunnable hides the banner and keeps it hidden;
                        // hide() removes this callback if the banner is dismissed earlier.
                        mParentView?.postDelayed(delayHideRunnable, 4000L)
                        shouldKeepHidden = true
                    }

                    // Orientation 0 or 180 means upright; rotate() hides the banner at 90 or 270
                    // in slide-scan mode.
                    val shouldShowSlideScanOrientationToast = SettingsHelper.isSlideScanMode() &&
                            (mOrientation == 0 || mOrientation == 180)
                    if (shouldShowSlideScanOrientationToast && !shouldKeepHidden) {
                        show()
                        headline?.setVisibility(View.INVISIBLE)
                        description?.setText(R.string.toast_slide_scan_orientation)
                        description?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F)
                        description?.setVisibility(View.VISIBLE)
                        slideScanAnimation.setVisibility(View.INVISIBLE)
                        mParentView?.postDelayed(delayHideRunnable, 4000L)
                        // The animation is set invisible above and then made visible and started
                        // here.
                        slideScanAnimation.setVisibility(View.VISIBLE)
                        slideScanAnimation.playAnimation()
                        shouldKeepHidden = true
                        // IS_SELECTED true marks the banner as on screen; hide() always sends
                        // false.
                        Notifier.sNotifier.notify(Notifier.TYPE.INSTRUCTIONAL_TOAST,
                            Bundle().apply { putBoolean("IS_SELECTED", true) })
                    }
                }
            }
            event.isEntering(HIDE_STATE) -> {
                runOnUiThread(Runnable {
                    hide()
                })
            }
        }
    }

    /**
     * Hides only when the macro conditions hold, but sets the flag in every case, so a pending
     * slide-scan banner is suppressed as well.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            if (shouldShowInstructional()) {
                runOnUiThread {
                    hide()
                }
            }
            shouldKeepHidden = true
        },
        TipsModelCallbacks.CONTROL_PANEL_VISIBILITY, Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    private val bannerTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            if (shouldShowInstructional()) {
                runOnUiThread {
                    hide()
                }
            }
            shouldKeepHidden = true
        },
        TipsModelCallbacks.BANNER_PROMPT_VISIBILITY, Notifier.TYPE.BANNER_PROMPT_TRIGGERED
    )

    /**
     * Cancels any pending timed hide and a running animation. If the view has no handler (not
     * attached), that cleanup is skipped, but the IS_SELECTED false notification is still sent
     * even when nothing was showing.
     */
    override fun hide() {
        super.hide()
        mParentView?.let {
            val handler = it.handler ?: return@let
            if (handler.hasCallbacks(delayHideRunnable)) {
                handler.removeCallbacks(delayHideRunnable)
            }
            if (slideScanAnimation.isAnimating) {
                slideScanAnimation.cancelAnimation()
            }
        }
        Notifier.sNotifier.notify(
            Notifier.TYPE.INSTRUCTIONAL_TOAST,
            Bundle().apply { putBoolean("IS_SELECTED", false) })
    }

    override fun rotate(orientation: Int) {
        // The orientation is stored first so that the show logic and the posted layout pass read
        // the latest value.
        mOrientation = orientation
        if (SettingsHelper.isSlideScanMode() && (orientation == 90 || orientation == 270)) {
            hide()
        } else {
            // The layout work is posted and skipped if the stub is not inflated yet. For example,
            // orientation 180 gives isVert true, which picks both vertical max-width dimensions.
            CameraApp.sInstance.postRunnable {
                if (!isViewStubInflated()) {
                    return@postRunnable
                }

                frame?.setOrientation(mOrientation)
                val isVert = mOrientation == 0 || mOrientation == 180
                val frameLayoutParams = frame?.getLayoutParams()
                val textLayoutParams = textLayout?.getLayoutParams()
                val framePaddingId = if (isVert)
                    R.dimen.instructional_block_vert_max_width
                else
                    R.dimen.instructional_block_hori_max_width

                val textPadding: Float = if (isVert)
                    mParentView.resources.getDimension(R.dimen.instructional_text_vert_max_width)
                else
                    mParentView.resources.getDimension(R.dimen.instructional_text_hori_max_width)

                // getDimension returns a float in pixels, which is truncated to an int width.
                frameLayoutParams?.width = mParentView.resources.getDimension(framePaddingId)
                    .toInt()
                textLayoutParams?.width = textPadding.toInt()
                // The mutated params are set again so the views pick up the new widths.
                textLayout?.setLayoutParams(textLayoutParams)
                frame?.setLayoutParams(frameLayoutParams)
            }
        }
    }

    companion object {
        val INFLATION_STATES: ArrayList<StateKey> = arrayListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * The banner may appear in any idle state listed by StateHelper.
         */
        val SHOW_STATE: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        val HIDE_STATE: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(Arrays.asList(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(Arrays.asList(SingleShotStates.SS_REVIEW_KEY))
            addAll(Arrays.asList(VideoStates.VIDEO_REVIEW_KEY))
            addAll(Arrays.asList(SettingsStates.SETTINGS_KEY))
        }

        /**
         * True only in back macro mode on a device without CAF support and outside cinemagraph
         * mode; this decides both the macro banner and whether the listeners hide it.
         */
        fun shouldShowInstructional(): Boolean {
            return SettingsHelper.isCurrentBackMacroMode()
                    && !SettingsHelper.isCAFSupported()
                    && !SettingsHelper.isCinemagraphMode()
        }
    }
}
