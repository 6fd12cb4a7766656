/*
 * Shows one-time tips on the external display: a "flip the phone" hint and an external-display
 * animation with a toast. stateChanged is driven by camera state-machine changes and sends each
 * change to one action. Leaving app init or the CLI first-use flow leads to checkFlipThePhoneTip.
 * Entering mode loading registers for SHOW_TOAST notifications and inflates the view stub. Photo
 * idle plays the animation. The hide states unregister the listener and hide the view. Persistent
 * settings flags, cleared after each tip runs or is removed, keep the tips from appearing again.
 */
package com.motorola.camera.ui.uicomponents

import android.util.ArraySet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.motorola.camera.AppFeatures
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class ExternalDisplayTipsComponent(view: View?, parent: EventListener)
    : AbstractComponent(view, parent),
    Notifier.Listener {

    /**
     * Each lookup runs once and caches its result, so it must first be read after inflateViewStub
     * has replaced mParentView with the inflated layout.
     */
    private val flipThePhoneTip: ConstraintLayout? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.flip_the_phone_tip)
    }

    private val externalDisplayAnimation: LottieAnimationView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.external_display_animation)
    }

    private val externalDisplayToast: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.findViewById(R.id.external_display_toast)
    }

    /**
     * This only fires between entering MODE_WAIT_LOADING_KEY, where the listener is added, and
     * entering a HIDE_STATES key, where it is removed. The hide is posted to the UI thread.
     */
    override fun onUpdate(type: Notifier.TYPE, data: Any?) {
        if(isViewStubInflated && Notifier.TYPE.SHOW_TOAST == type) {
            runOnUiThread {
                hide()
            }
        }
    }

    private fun checkFlipThePhoneTip() {
        val isFirstUseCLI = SettingsManager.get(SettingsManager.FIRST_TIME_USE_CLI_FLIP_TOOLTIP).value
        // An orientation of 180 skips the tip. rotate uses the same value to remove a tip that is
        // already showing, so the two checks agree.
        val isNormalDisplayOrientation = mOrientation != 180
        if(isFirstUseCLI && isNormalDisplayOrientation && mEventHandler.layoutManager != null) {
            runOnUiThread {
                val fragmentContainer = mParentView?.findViewById<FrameLayout>(R.id.fragmentContainer)
                // The fragment container is made invisible before the tip fades in.
                fragmentContainer?.visibility = View.INVISIBLE

                //Show the flip the phone tip, it will be hidden after 5.5 seconds
                flipThePhoneTip?.apply {
                    visibility = View.VISIBLE
                    animate().alpha(1.0f).start()
                    // If rotate removes the tip first, this delayed call still runs later and
                    // clears the same flag again.
                    postDelayed({
                        removeFlipThePhoneTip()
                    }, 5500)
                }
            }
        }
    }

    /** show() or hide(), as visible says. */
    private fun show(visible: Boolean) {
        if (visible) show() else hide()
    }

    private fun removeFlipThePhoneTip() {
        // The flag is cleared before the fade, so later app inits find it false and
        // checkFlipThePhoneTip shows nothing.
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CLI_FLIP_TOOLTIP, false)
        flipThePhoneTip?.animate()?.alpha(0f)?.start()
        remove()
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // when takes only the first matching branch, so an event that matches several keys is
        // handled by the earliest one listed.
        when {
            StateHelper.isExitingAppInit(event) -> {
                val isFirstTimeUseCLI = SettingsManager.get(SettingsManager.FIRST_TIME_USE_CLI).value
                // While the CLI first-use flow is still pending, the check is left to the
                // FIRST_USE_CLI_KEY exit branch below.
                if(!isFirstTimeUseCLI) {
                    checkFlipThePhoneTip()
                }
            }

            event.isExiting(FirstUseStates.FIRST_USE_CLI_KEY) -> {
                checkFlipThePhoneTip()
            }

            event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                Notifier.addListener(Notifier.TYPE.SHOW_TOAST, this)
            }

            event.isEntering(PhotoStates.PHOTO_IDLE_KEY) -> {
                runOnUiThread {
                    // All three must hold. The last flag is set false after the animation starts,
                    // so a later PHOTO_IDLE entry finds it false and skips the animation.
                    val shouldShowExternalAnimation = SettingsHelper.isDualScreenSupported(mEventHandler.isCliDisplay) &&
                            AppFeatures.LazyLoader.supports(AppFeatures.Feature.CLI_DUAL_SCREEN_DEFAULT_PREVIEW_REVIEW_ON) &&
                            SettingsManager.get(SettingsManager.FIRST_TIME_SHOW_EXTERNAL_ANIMATION).value

                    if(shouldShowExternalAnimation) {
                        show()
                        externalDisplayAnimation?.apply {
                            visibility = View.VISIBLE
                            playAnimation()
                        }

                        externalDisplayToast?.apply {
                            visibility = View.VISIBLE
                            animate().alpha(1.0f).start()
                            // After the fade-in, the toast is dropped with GONE once the resource
                            // duration has passed, with no fade-out.
                            postDelayed({
                                visibility = View.GONE
                            }, resources.getInteger(R.integer.external_display_fade_end_duration).toLong())
                        }

                        SettingsManager.set(SettingsManager.FIRST_TIME_SHOW_EXTERNAL_ANIMATION, false)
                    }
                }
            }

            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                runOnUiThread {
                    // For example, a mode change whose history state is SETTINGS_KEY gives
                    // show(false) and so hide(). A change from a plain photo state shows the
                    // component.
                    show(!event.isFrom(SettingsStates.SETTINGS_KEY) &&
                            !event.isFromOrTo(SingleShotStates.SS_REVIEW_KEY) &&
                            !event.isFromOrTo(VideoStates.VIDEO_REVIEW_KEY))
                }
            }

            event.isEntering(HIDE_STATES) -> {
                runOnUiThread {
                    // Removing the listener here pairs with the add on MODE_WAIT_LOADING_KEY, so
                    // SHOW_TOAST no longer reaches this component.
                    Notifier.removeListener(Notifier.TYPE.SHOW_TOAST, this)
                    hide()
                }
            }

            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val fsmContext = event.mFsmContext as FsmContext
                val galleryData = fsmContext.getBundle(FsmContext.BundleType.GALLERY)
                // A missing gallery bundle or a missing key counts as false, and the component
                // stays as it is.
                val isCliGallery = galleryData?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) ?: false

                if(isCliGallery) {
                    runOnUiThread{
                        hide()
                    }
                }
            }
        }
    }

    override fun rotate(newOrientation: Int) {
        mOrientation = newOrientation
        // The orientation is stored before the inflation check, so checkFlipThePhoneTip can read a
        // current value even when it runs later.
        if(!isViewStubInflated) return

        if(mEventHandler.isCliDisplay) {
            // Removal happens only on the CLI display, while the tip is visible and the phone is
            // turned to 180.
            val shouldFlipTheTipNow = flipThePhoneTip?.visibility == View.VISIBLE && mOrientation == 180
            if(shouldFlipTheTipNow) {
                removeFlipThePhoneTip()
            }
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    override fun inflateViewStub() {
        // The guard keeps a second call from inflating again. Nulling mViewStub drops the stub
        // once it has been used.
        if(!isViewStubInflated) {
            mParentView = mViewStub.inflate()
            mViewStub = null
        }
    }

    companion object {
        private val INFLATION_STATES = ArrayList<StateKey>().apply {
            add(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        }

        /**
         * Keys are collected in an ArraySet, so duplicates from the closing keys collapse.
         */
        private val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(listOf(SettingsStates.SETTINGS_KEY))
            addAll(listOf(SingleShotStates.SS_REVIEW_KEY))
            addAll(listOf(VideoStates.VIDEO_REVIEW_KEY))
            addAll(listOf(VideoStates.VIDEO_DV_TIMER_KEY))
            addAll(listOf(VideoStates.VIDEO_DV_TUTORIAL_KEY))
        }

        /**
         * getStatesToListenFor returns this set. It unions the inflation and hide keys with every
         * other key that stateChanged branches on.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(HIDE_STATES)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
            addAll(listOf(FirstUseStates.FIRST_USE_CLI_KEY))
            addAll(StateHelper.STATE_KEYS_APP_INIT)
        }
    }
}

/**
 * Whether the camera came to this change from inside state: the history state the FSM's
 * transitions record in the HISTORY bundle (StoreStringBundleRunnable) is that state.
 */
private fun ChangeEvent.isFrom(state: StateKey): Boolean =
    context.getBundle(FsmContext.BundleType.HISTORY)?.getString("HISTORY_STATE") == state.toString()

/** isFrom(state), or the change enters state. */
private fun ChangeEvent.isFromOrTo(state: StateKey): Boolean = isFrom(state) || isEntering(state)
