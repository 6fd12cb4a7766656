/*
 * Shows a paged first-run tutorial overlay for certain camera modes and records which modes opened
 * it. Camera state changes drive it. Entering the mode-loading state registers a notifier listener
 * that can open the tutorial on demand. Entering an idle state decides from first-time settings
 * whether to open it automatically, and app-closing states remove it and unregister the listener.
 * showModeTutorial picks the pages, showScreens binds them to the pager and fades the content in,
 * and updateControl rewires the arrow buttons on each page change. Tapping the root or the last
 * page's button runs completeTutorial, which clears the current page's setting and fades the
 * overlay out.
 */
package com.motorola.camera.ui.controls_2020.tutorial.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.ArraySet
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.tutorial.TutorialModeConfig
import com.motorola.camera.ui.controls_2020.tutorial.adapter.TutorialModeAdapter
import com.motorola.camera.ui.controls_2020.widget.pager.PagerIndicator
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import kotlin.jvm.internal.Ref

class TutorialModeComponent(view: View?, eventListener: EventListener) :
    AbstractComponent(view, eventListener) {

    companion object {
        @JvmField
        val SHOWN_TUTORIAL_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }
        @JvmField
        val HIDE_TUTORIAL_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
        @JvmField
        val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
            addAll(SHOWN_TUTORIAL_STATES)
            addAll(HIDE_TUTORIAL_STATES)
        }
    }

    var contentLayout: ConstraintLayout? = null
    var viewPager: ViewPager2? = null
    var controlDots: PagerIndicator? = null
    var controlLeft: ImageButton? = null
    var controlRight: ImageButton? = null
    /**
     * Built on the first animateHide and then reused, so a hide request during a running fade is
     * dropped instead of restarting it.
     */
    var animationHide: ObjectAnimator? = null
    /**
     * Bottom inset in pixels, computed once in inflateViewStub; it lifts the control row and is
     * handed to each adapter.
     */
    var navbarHeight: Int = 0

    /**
     * Opens the tutorial when a SHOW_MODE_TUTORIAL notification arrives; its second callback does
     * nothing. It is registered on entering mode loading and unregistered on app closing.
     */
    val settingTutorialChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier({ showModeTutorial() }, {}, Notifier.TYPE.SHOW_MODE_TUTORIAL)

    override fun getStatesToListenFor(): Collection<StateKey> =
        LISTENED_STATES

    /**
     * Inflates the overlay once; the stub reference is then nulled, so later calls return at the
     * first check.
     */
    override fun inflateViewStub() {
        if (mViewStub == null) return
        val tutorialView: View? = mViewStub.inflate()
        mParentView = tutorialView
        mViewStub = null
        // Starts hidden; only showScreens makes the parent visible again.
        tutorialView?.visibility = View.GONE

        // The layout manager's margin height is scaled by display density and truncated, e.g. 16 ×
        // 2.625 = 42.0 gives 42.
        navbarHeight = (mEventHandler.getLayoutManager().getTsbMarginHeight() * (mEventHandler.getLayoutManager() as LayoutManager).mDisplayDensity).toInt()

        val rootView =
            mParentView.findViewById<ConstraintLayout>(R.id.tutorial_mode_root)
        // A tap anywhere on the root finishes the tutorial, the same as the final page's button.
        rootView?.setOnClickListener {
            completeTutorial()
        }

        contentLayout =
            mParentView.findViewById(R.id.tutorial_mode_layout)
        viewPager = mParentView.findViewById(R.id.tutorial_mode_pager)
        controlDots = mParentView.findViewById(R.id.tutorial_mode_dots)
        controlLeft = mParentView.findViewById(R.id.tutorial_mode_left)
        controlRight = mParentView.findViewById(R.id.tutorial_mode_right)

        val controlRoot =
            mParentView.findViewById<ConstraintLayout>(R.id.tutorial_mode_control)
        if (controlRoot != null) {
            // Adds navbarHeight to the layout's own bottom margin, e.g. 24 + 42 = 66; the left,
            // top and right margins are reset to 0.
            val layoutParams = controlRoot.layoutParams as ViewGroup.MarginLayoutParams
            val margin = layoutParams.bottomMargin
            layoutParams.setMargins(0, 0, 0, margin + navbarHeight)
            controlRoot.requestLayout();
        }
        // Raised above sibling views so the overlay draws over them.
        mParentView?.bringToFront()
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // The three entry cases are tested in this order, so a key present in more than one set
        // takes the first matching branch.
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Starts listening to the mode tutorial notifier.
            ComponentVisibilityControl.registerControlPanelListener(true, settingTutorialChangeListener, Notifier.TYPE.SHOW_MODE_TUTORIAL)
        } else if (event.isEntering(SHOWN_TUTORIAL_STATES)) {
            // An automatic tutorial is considered only at rotation 0; in any other rotation, or
            // when no flag is set, the overlay is removed.
            if (mOrientation == Surface.ROTATION_0) {
                val currentMode = SettingsHelper.getCurrentMode()
                // For modes 0 and 1 the first-time flag is only read here; completeTutorial clears
                // it later through the page's setting. Mode 1 checks the stabilization flag before
                // the DV one.
                val shouldShowTutorial: Boolean = when (currentMode) {
                    0 -> if (SettingsHelper.isEnableMotionCapture()) {
                        SettingsManager.get(SettingsManager.FIRST_TIME_USE_MOTION_CAPTURE).mValue
                    } else {
                        false
                    }
                    1 -> if (SettingsHelper.isVstabIhcVideoMode()) {
                        SettingsManager.get(SettingsManager.FIRST_TIME_USE_VSTAB_IHC).mValue
                    } else if (SettingsHelper.isVideoDvAllowedSupportedEnabled(false)) {
                        SettingsManager.get(SettingsManager.FIRST_TIME_INTRO_VIDEO_DV).mValue
                    } else {
                        false
                    }
                    // Because the flag is read and then cleared, these modes show the automatic
                    // tutorial once even if the user leaves it without completing.
                    12, 36, 48, 49, 50 -> {
                        val key = when (currentMode) {
                            12 -> SettingsManager.FIRST_TIME_USE_SPOT_COLOR_PHOTO_TUTORIAL
                            36 -> SettingsManager.FIRST_TIME_USE_SPOT_COLOR_VIDEO_TUTORIAL
                            48 -> SettingsManager.FIRST_TIME_USE_PHOTO_BOOTH_TUTORIAL
                            49 -> SettingsManager.FIRST_TIME_USE_LONG_EXPOSURE_TUTORIAL
                            else -> SettingsManager.FIRST_TIME_USE_TILT_SHIFT_TUTORIAL
                        }
                        // The first-time flag is cleared as soon as it has been read.
                        val isUsed = SettingsManager.get(key).mValue
                        SettingsManager.set(key, false)
                        isUsed
                    }
                    else -> false
                }
                if (shouldShowTutorial) {
                    showModeTutorial()
                    // Returning skips the removal below, which would otherwise hide the overlay
                    // just shown.
                    return
                }
            }
            // Posted with runOnUiThread because remove touches views.
            runOnUiThread {
                remove()
            }
        } else if (event.isEntering(HIDE_TUTORIAL_STATES)) {
            // Hides the tutorial and stops listening to the notifier.
            runOnUiThread {
                remove()
            }
            // Pairs with the registration made on entering mode loading.
            ComponentVisibilityControl.registerControlPanelListener(false, settingTutorialChangeListener, Notifier.TYPE.SHOW_MODE_TUTORIAL)
        }
    }

    /**
     * Chooses the pages for the current mode, shows them on the UI thread and logs the mode to
     * analytics. It runs from the notifier as well as from stateChanged. For a mode with no pages
     * nothing is shown, yet the mode is still logged.
     */
    fun showModeTutorial() {
        val currentMode = SettingsHelper.getCurrentMode()
        // Holds the starting page. It stays 0 except in mode 49, where the saved long exposure
        // type selects it.
        val longExposureType = Ref.IntRef()
        // Long exposure mode
        if (currentMode == 49) {
            val setting = SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE)
            longExposureType.element = setting.mValue as Int
        }
        val screenModes: List<TutorialModeConfig> = when (currentMode) {
            // The checks run in order and the first true one wins, so with motion capture on the
            // action shot page is chosen even if macro or stabilization also applies. Only mode 1
            // can reach the DV pages.
            0, 1, 4, 13 -> when {
                SettingsHelper.isSupportMotionCapture() && SettingsHelper.isMotionCaptureOn() ->
                    listOf(TutorialModeConfig.SCREEN_MODE_ACTION_SHOT)
                SettingsHelper.isCurrentBackMacroMode() ->
                    listOf(TutorialModeConfig.SCREEN_MODE_MACRO)
                SettingsHelper.isVstabIhcVideoMode() ->
                    listOf(TutorialModeConfig.SCREEN_MODE_IHC)
                currentMode == 1 && SettingsHelper.isVideoDvAllowedSupportedEnabled(false) ->
                    listOf(
                        TutorialModeConfig.SCREEN_MODE_VIDEO_DV_1,
                        TutorialModeConfig.SCREEN_MODE_VIDEO_DV_2
                    )
                SettingsHelper.isSmartEisMode(currentMode) ->
                    listOf(TutorialModeConfig.SCREEN_MODE_SMART_EIS)
                else -> emptyList()
            }
            36 -> listOf(TutorialModeConfig.SCREEN_MODE_SPOT_COLOR_VIDEO)
            12 -> listOf(TutorialModeConfig.SCREEN_MODE_SPOT_COLOR_PHOTO)
            48 -> listOf(TutorialModeConfig.SCREEN_MODE_PHOTO_BOOTH)
            49 -> listOf(
                TutorialModeConfig.SCREEN_MODE_LONG_EXPOSE_TRAFFIC,
                TutorialModeConfig.SCREEN_MODE_LONG_EXPOSE_WATER,
                TutorialModeConfig.SCREEN_MODE_LONG_EXPOSE_LIGHT,
                TutorialModeConfig.SCREEN_MODE_LONG_EXPOSE_STAR
            )
            50 -> listOf(
                TutorialModeConfig.SCREEN_MODE_TILT_SHIFT_1,
                TutorialModeConfig.SCREEN_MODE_TILT_SHIFT_2,
                TutorialModeConfig.SCREEN_MODE_TILT_SHIFT_3,
                TutorialModeConfig.SCREEN_MODE_TILT_SHIFT_4
            )
            else -> emptyList()
        }
        // The list and the ref are captured now; showScreens reads them later on the UI thread.
        runOnUiThread { showScreens(screenModes, longExposureType) }
        // Appends the mode to the comma separated list of modes whose tutorial was opened
        val sessionValues = CameraApp.sInstance.analytics.mSessionValues
        // For example, a stored "12,48" becomes "12,48,49" after mode 49, and with no stored value
        // it becomes "49".
        sessionValues.putString(
            "TUTORIAL_OPENED_MODE_LIST",
            if (sessionValues.getString("TUTORIAL_OPENED_MODE_LIST") != null)
                sessionValues.getString("TUTORIAL_OPENED_MODE_LIST") + "," + currentMode
            else
                currentMode.toString()
        )
    }

    /**
     * Shows the pages of [screenModes], starting on the page of the long exposure type (mode 49;
     * 0 otherwise). An empty list shows nothing.
     */
    private fun showScreens(screenModes: List<TutorialModeConfig>, longExposureType: Ref.IntRef) {
        val pager = viewPager ?: return
        // Returns before creating an adapter, so an empty list leaves the pager and the visibility
        // unchanged.
        if (screenModes.isEmpty()) return
        val adapter = TutorialModeAdapter()
        adapter.screenList = screenModes
        adapter.navbarHeight = navbarHeight
        pager.adapter = adapter
        // Each page change recomputes the buttons from the new position.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateControl(position, screenModes.size)
            }
        })
        // Clamped to a valid index. A long exposure type of 2 with four pages starts on page 2, a
        // type of 6 starts on page 3, and other modes start on page 0.
        val page = longExposureType.element.coerceIn(0, screenModes.size - 1)
        pager.setCurrentItem(page, false)
        controlDots?.attachTo(pager)
        // Called directly so the buttons match the starting page before any swipe.
        updateControl(page, screenModes.size)
        // The parent becomes visible here because animateShow handles only the content layout.
        mParentView?.visibility = View.VISIBLE
        animateShow()
    }

    /**
     * Fades the overlay out and clears the setting of the page shown when it was dismissed, so on
     * a multi-page list only that page's flag is reset. The page is read while the fade runs,
     * since remove happens only in the fade's end callback.
     */
    fun completeTutorial() {
        animateHide()
        if (viewPager != null) {
            val adapter = viewPager!!.adapter as TutorialModeAdapter
            val page = viewPager!!.currentItem
            val tutorialConfig = adapter.screenList[page]
            // Pages without a setting leave every flag untouched.
            if (tutorialConfig.mSetting != null) {
                SettingsManager.set(tutorialConfig.mSetting, false)
            }
        }
    }

    /**
     * Slides the content up from below the screen while fading it in over 300 ms.
     */
    override fun animateShow() {
        if (contentLayout == null) return
        val alphaAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f)
        // The start offset is screen height minus the content's top, e.g. 2400 − 600 = 1800 px, so
        // the content begins at the bottom edge.
        val transAnim = ObjectAnimator.ofFloat(contentLayout, "translationY",
            contentLayout!!.resources.displayMetrics.heightPixels -
                    contentLayout!!.top.toFloat(), 0f)
        val set = AnimatorSet()
        set.play(transAnim).with(alphaAnim)
        set.duration = 300
        set.interpolator = AccelerateDecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Made visible only when the animation starts, so it does not appear at its final
                // spot first.
                contentLayout?.visibility = View.VISIBLE
            }
        })
        set.start()
    }

    /**
     * Fades the whole parent out over 200 ms and then removes it.
     */
    override fun animateHide() {
        if (mParentView == null) return
        if (animationHide == null) {
            animationHide = ObjectAnimator.ofFloat(mParentView, "alpha", 1f, 0f)
            animationHide?.let {
                it.duration = 200
                it.interpolator = AccelerateDecelerateInterpolator()
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Hidden for good once faded; the alpha is restored for the next showing.
                        remove()
                        mParentView?.alpha = 1f
                    }
                })
            }
        }
        // A second call during the fade is ignored, so a tap on the root mid-fade does not restart
        // it.
        if (animationHide?.isRunning == true) return
        animationHide?.start()
    }

    /**
     * Sets the buttons for the 0-based page out of count pages. With 4 pages, page 0 hides the
     * left arrow and the right arrow moves to page 1, while page 3 turns the right arrow into the
     * complete button. A single page shows the complete button at once and hides the dots.
     */
    fun updateControl(page: Int, count: Int) {
        controlLeft?.let {
            // In RTL layouts the arrows are turned 180 degrees so they point the mirrored way.
            it.rotation = if (CameraApp.sInstance.isRtlLayout) 180f else 0f
            if (page == 0) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setImageResource(R.drawable.tutorial_mode_left)
                // The listener captures this page's index, which is why each page change rebinds
                // it.
                it.setOnClickListener { viewPager?.setCurrentItem(page - 1, true) }
            }
        }

        controlRight?.let {
            it.visibility = View.VISIBLE
            if (page + 1 == count) {
                // The complete icon is never rotated, unlike the arrows.
                it.rotation = 0f
                it.setImageResource(R.drawable.tutorial_mode_complete)
                it.setOnClickListener { completeTutorial() }
            } else {
                it.rotation = if(CameraApp.sInstance.isRtlLayout) 180f else 0f
                it.setImageResource(R.drawable.tutorial_mode_right)
                it.setOnClickListener { viewPager?.setCurrentItem(page + 1, true) }
            }
        }

        controlDots?.visibility = if (count == 1) View.GONE else View.VISIBLE
    }
}
