/*
 * Shows a panorama tutorial overlay, a scrim with two Lottie animation views, and drives it from
 * camera state machine events. The view stub is inflated on the pano idle state, and stateChanged
 * then shows the overlay and plays the animation. It hides the overlay on capture re-entry or
 * exit, on app closing, on error, and on a switch to any mode other than 2. onConfigurationChanged
 * and rotate re-lay out both animation views through rotateLottieView, and placeScrim resizes the
 * scrim; both read the shared mSplitMode flag. The show-UI mode-switch state toggles
 * mIsShowAnimation, which decides whether a configuration change replays the animation.
 */
package com.motorola.camera.ui.widgets.gl

import android.util.ArraySet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView
import com.motorola.camera.ui.layoutmanager.isSplitMode
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PanoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

class PanoTutorialComponent(view: View, listener: EventListener) : AbstractComponent(view, listener) {
    var lottieAnimationView: LottieAnimationView? = null
    var lottieAnimationViewCapture: LottieAnimationView? = null
    var mScrim: LinearLayout? = null
    var mSplitMode: Boolean = false
    /**
     * Cleared on entering the show-UI mode-switch state and set on leaving it; only
     * onConfigurationChanged reads it, to decide whether to restart the animation.
     */
    var mIsShowAnimation: Boolean = false

    init {
        // The list lives in the companion object and is shared by every instance, so each
        // construction resets it to hold only the pano idle key.
        mInflationStates.clear()
        mInflationStates.add(PanoStates.PANO_IDLE_KEY)
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        val result = ArraySet<StateKey>()
        result.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        result.addAll(arrayOf(
                PanoShotStates.PS_CAPTURE_KEY,
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                PanoStates.PANO_IDLE_KEY,
                ErrorState.ERROR_KEY
        ))
        return result
    }

    override fun viewStubInflationStates() = mInflationStates

    override fun inflateViewStub() {
        // A ViewStub can be inflated only once, so the reference is dropped and the child views
        // are looked up in the inflated layout.
        mParentView = mViewStub!!.inflate()
        mViewStub = null
        lottieAnimationView = mParentView!!.findViewById(R.id.lottieAnimationView)
        lottieAnimationViewCapture = mParentView!!.findViewById(R.id.lottieAnimationViewCapture)
        mScrim = mParentView!!.findViewById(R.id.mask_bg)
    }

    override fun onConfigurationChanged(configChanged: Boolean) {
        // Read before placeScrim and rotateLottieView because both lay out views from mSplitMode.
        mSplitMode = mEventHandler.layoutManager.isSplitMode()
        placeScrim()
        if (mParentView != null && lottieAnimationView != null && lottieAnimationViewCapture != null) {
            if (mSplitMode) {
                cancelLottieAnimation(lottieAnimationView)
            } else {
                // Clears any vertical offset so the layout rules set by rotateLottieView alone
                // place the views.
                lottieAnimationView?.translationY = 0f
                lottieAnimationViewCapture?.translationY = 0f
                rotateLottieView(lottieAnimationView, if (mSplitMode) 0 else mOrientation)
                rotateLottieView(lottieAnimationViewCapture, if (mSplitMode) 0 else mOrientation)

                if (SettingsHelper.isPanoramaMode() && mIsShowAnimation) {
                    showLottieAnimation(lottieAnimationView)
                }
            }
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) ||
                event.isEntering(ErrorState.ERROR_KEY)) {
            // The tutorial listener is unregistered before hiding, so the control panel cannot
            // replay an animation on a closing or failed camera.
            registerControlVisibilityListener(false)
            runOnUiThread {
                mParentView?.let {
                    it.visibility = View.GONE
                    lottieAnimationViewCapture!!.cancelAnimation()
                    lottieAnimationView!!.cancelAnimation()
                }
            }

        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // The target mode comes from the MODE bundle of the state machine context; any value
            // other than 2 hides the overlay.
            val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)
            val cameraMode = bundle.getInt("MODE")
            if (2 != cameraMode) {
                registerControlVisibilityListener(false)
                runOnUiThread {
                    mParentView?.let { it.visibility = View.GONE }
                }
            }
        } else if (event.isEntering(PanoStates.PANO_IDLE_KEY)) {
            // Registered here and unregistered on mode change, app closing or error, so the replay
            // callback stays active only while pano idle has been entered.
            registerControlVisibilityListener(true)
            runOnUiThread {
                placeScrim()
                mParentView?.let { it.visibility = View.VISIBLE }

                // In split mode the animation view is hidden, but the scrim and parent stay
                // visible.
                if (mSplitMode)
                    cancelLottieAnimation(lottieAnimationView)
                else
                    showLottieAnimation(lottieAnimationView)
            }
        } else if (event.isExiting(PanoStates.PANO_IDLE_KEY)) {
            // Leaving idle hides the animation view, not the whole overlay.
            runOnUiThread { cancelLottieAnimation(lottieAnimationView) }
        } else if (event.isEntering(PanoShotStates.PS_CAPTURE_KEY)) {
            // Only stops playback here; the view stays visible until the capture state is
            // re-entered or exited.
            runOnUiThread { lottieAnimationView?.cancelAnimation() }
        } else if (event.isReentering(PanoShotStates.PS_CAPTURE_KEY)
                || event.isExiting(PanoShotStates.PS_CAPTURE_KEY)) {
            runOnUiThread { mParentView?.let { it.visibility = View.GONE } }
        } else if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            // Suppresses replay on configuration changes while the mode UI is being shown.
            mIsShowAnimation = false
            runOnUiThread {
                mParentView?.let {
                    if (lottieAnimationView != null) {
                        it.visibility = View.GONE
                        cancelLottieAnimation(lottieAnimationView)
                    }
                }
            }
        } else if (event.isExiting(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            mIsShowAnimation = true
        }
    }

    fun registerControlVisibilityListener(register: Boolean) {
        ComponentVisibilityControl.registerControlPanelListener(register, mTutorialListener, Notifier.TYPE.SETTING_TUTORIAL)
    }

    override fun rotate(orientation: Int) {
        mOrientation = orientation
        runOnUiThread {
            rotateLottieView(lottieAnimationView, orientation)
            rotateLottieView(lottieAnimationViewCapture, orientation)
        }
    }

    /**
     * Does nothing before the stub is inflated; otherwise it stops playback and removes the view
     * from layout with GONE.
     */
    fun cancelLottieAnimation(lottieAnimationView: LottieAnimationView?) {
        mParentView?.let {
            lottieAnimationView!!.cancelAnimation()
            lottieAnimationView.visibility = View.GONE
        }
    }

    /**
     * Builds a square layout from the width dimension and centers it horizontally. Split mode pins
     * the view to the top with no rotation. Orientations 0 and 180 align it to the top margin and
     * rotate by the orientation. Any other value aligns it to the bottom margin and rotates by
     * orientation plus 180, for example 90 gives 270 and 270 gives 450, which looks the same as
     * 90.
     */
    fun rotateLottieView(lottieAnimationView: LottieAnimationView?, orientation: Int) {
        lottieAnimationView?.let {
            val relativeParams = RelativeLayout.LayoutParams(CameraApp.sInstance.resources
                    .getDimensionPixelOffset(R.dimen.pano_tutorial_lottie_animation_view_width),
                    CameraApp.sInstance.resources
                    .getDimensionPixelOffset(R.dimen.pano_tutorial_lottie_animation_view_width))
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            if (mSplitMode) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                relativeParams.setMargins(0, CameraApp.sInstance.resources
                        .getDimensionPixelOffset(R.dimen.pano_tutorial_lottie_animation_view_marginTop), 0,0)

                it.layoutParams = relativeParams
                it.rotation = 0f

            } else when (orientation) {
                0, 180 -> {
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    relativeParams.setMargins(0, CameraApp.sInstance.resources
                            .getDimensionPixelOffset(R.dimen.pano_tutorial_lottie_animation_view_marginTop), 0,0)
                    it.layoutParams = relativeParams
                    it.rotation = orientation.toFloat()
                }
                else -> {
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    relativeParams.setMargins(0, 0, 0, CameraApp.sInstance.resources
                            .getDimensionPixelOffset(R.dimen.pano_tutorial_lottie_animation_view_marginTop))
                    it.layoutParams = relativeParams
                    it.rotation = (orientation + 180).toFloat()
                }

            }
        }
    }

    /**
     * Works only after inflation. In split mode the scrim covers half the real display height, for
     * example 2400 pixels gives 1200; otherwise it matches the parent.
     */
    fun placeScrim() {
        mParentView?.let {
            mScrim?.let { scrim ->
                val relativeParams = scrim.layoutParams as RelativeLayout.LayoutParams
                if (mSplitMode) {
                    relativeParams.height = DisplayMetricsHelper.getMainDisplayRealSize().y / 2
                } else {
                    relativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
                }

                // The params are reassigned so the new height triggers a layout pass.
                scrim.layoutParams = relativeParams
            }
        }
    }

    /**
     * Makes the parent and the view visible and reapplies the current orientation before playing,
     * so a view hidden by cancelLottieAnimation comes back correctly laid out.
     */
    fun showLottieAnimation(lottieAnimationView: LottieAnimationView?) {
        mParentView?.let {
            it.visibility = View.VISIBLE
            lottieAnimationView!!.visibility = View.VISIBLE
            rotateLottieView(lottieAnimationView, mOrientation)
            lottieAnimationView.playAnimation()
        }
    }

    /**
     * The first callback replays the main tutorial animation and the second is empty; the listener
     * is passed in registerControlVisibilityListener with the same notifier type.
     */
    val mTutorialListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            { showLottieAnimation(lottieAnimationView) }, { }, Notifier.TYPE.SETTING_TUTORIAL)
    companion object {
        // Shared across instances and returned by viewStubInflationStates to choose the states
        // that inflate the stub.
        val mInflationStates = ArrayList<StateKey>(1)
    }
}
