/*
 * Shows a CLI-display tutorial, made of mirror-mode help pages in a RecyclerView, plus two popups:
 * a menu tooltip and a first-use video tooltip pinned to the capture button. Camera state changes
 * drive it. Entering the mode-loading state registers two notifier listeners. Entering an idle
 * state may show the tutorial and the video tooltip. App closing removes the component and
 * unregisters the listeners. The stub must be inflated before the tutorial or the video tooltip is
 * used, because the adapter is installed by rotate() during inflation and the tooltip's init reads
 * resources from the inflated parent view.
 */
package com.motorola.camera.ui.controls_2020.tutorial.component

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.ArraySet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures.Feature
import com.motorola.camera.AppFeatures.LazyLoader
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier.Listener
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.tutorial.ScreenConfig
import com.motorola.camera.ui.controls_2020.tutorial.SingleTooltip
import com.motorola.camera.ui.controls_2020.tutorial.TooltipLocation
import com.motorola.camera.ui.controls_2020.tutorial.TooltipStyle
import com.motorola.camera.ui.controls_2020.tutorial.adapter.CliTutorialAdapter
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

class CliTutorialComponent(view: View?, eventListener: EventListener) :
    RotationAwareComponent(view, eventListener), Listener {

    /**
     * Set and cleared by panelTriggeredListener. While true, showModeTutorial leaves the tutorial
     * hidden.
     */
    private var isControlPanelShown = false
    private var rootLayout: ConstraintLayout? = null
    private var tutorialPage: RecyclerView? = null
    private var menuSingleTooltip: MenuSingleTooltip? = null
    /**
     * Stays null until stateChanged builds it on the UI thread, so rotate() skips the tooltip
     * before then.
     */
    private var mFirstUserCliVideoTooltip: FirstUserCliVideoTooltip? = null

    /**
     * Passes the same flag to both notifier registrations. stateChanged calls this with true on
     * entering the mode-loading state and with false on app closing; all other states return
     * before reaching it.
     */
    private fun registerListener(register: Boolean) {
        ComponentVisibilityControl.registerControlPanelListener(register, panelTriggeredListener, TYPE.CONTROL_PANEL_TRIGGERED)
        ComponentVisibilityControl.registerControlPanelListener(register, cliTutorialChangeListener, TYPE.CLI_TUTORIAL)
    }

    /**
     * Left empty; notifications reach this component through the two notifier listeners instead.
     */
    override fun onUpdate(type: TYPE, newVal: Any) {
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Off the CLI display no views rotate. On it, requireViewById throws if the tutorial page is
     * missing from the parent.
     */
    override fun getRotatedViews(): MutableList<View> {
        if (!mEventHandler.isCliDisplay) return mutableListOf()

        val viewList: MutableList<View> = ArrayList()
        mParentView?.apply { viewList.add(requireViewById(R.id.tutorial_page)) }
        return viewList
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    /**
     * Once the stub is cleared below, later calls return at once. This lets stateChanged and
     * showModeTutorial call it freely.
     */
    override fun inflateViewStub() {
        val localParent = mViewStub?.inflate() ?: return
        mParentView = localParent
        mViewStub = null

        menuSingleTooltip = MenuSingleTooltip(this, localParent.context)

        val mDisplayDensity = localParent.resources.displayMetrics.density

        // Hidden until showModeTutorial makes it visible.
        mParentView?.visibility = View.GONE

        rootLayout = localParent.findViewById(R.id.tutorial_root)
        tutorialPage = localParent.findViewById(R.id.tutorial_page)
        // Installs the first adapter. showModeTutorial casts the page's adapter to
        // CliTutorialAdapter, so it depends on this call having run.
        rotate(mOrientation)
    }

    /**
     * Every rotation builds a new adapter carrying the new degree. It holds the two mirror help
     * pages only when CLI mirror is supported, otherwise an empty list.
     */
    override fun rotate(orientation: Int) {
        rotateDrawables(mOrientation, true)
        rotate(orientation, false)

        val screenList = mutableListOf<ScreenConfig>()

        if (SettingsHelper.isCliMirrorSupported()) {
            screenList.add(ScreenConfig.SCREEN_MODE_MIRROR_HELP_CLICK)
            screenList.add(ScreenConfig.SCREEN_MODE_MIRROR_HELP_PRESS)
        }

        val adapter = CliTutorialAdapter().apply {
            this.screenList = screenList
            this.degree = orientation
        }

        tutorialPage?.adapter = adapter
        menuSingleTooltip?.rotate(orientation.toFloat())

        // The return exits rotate() itself, so the video tooltip is shown again after a rotation
        // only while its flag is set and video mode with square-resolution support holds.
        mFirstUserCliVideoTooltip?.apply {
            if (!shouldShowFirstUserCliVideoTooltip()) {
                return
            }
            showTooltip()
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        var isRegisterListener = true

        // No action for this state; control falls through to registerListener(true).
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
        } else if (event.isEntering(SHOWN_MODE_STATES)) {
            // The first-use flag is read only in mirror mode. In every other mode showTutorial is
            // null and no tutorial is shown.
            val showTutorial = if (SettingsHelper.isMirrorMode()) {
                SettingsManager.get(SettingsManager.FIRST_TIME_USE_MIRROR_MODE).value as Boolean?
            } else {
                null
            }

            if (showTutorial == true && SettingsHelper.isMirrorMode()) {
                showModeTutorial()
                // Clearing the flag right after showing keeps the mirror tutorial to a single
                // appearance.
                SettingsManager.set(SettingsManager.FIRST_TIME_USE_MIRROR_MODE, false)
            }

            if (shouldShowFirstUserCliVideoTooltip()) {
                // Inflation must come before the tooltip is built, since the tooltip's init reads
                // dimensions from mParentView. The real display size is stored on the tooltip so
                // that showTooltip can measure from the screen edges.
                runOnUiThread({
                    inflateViewStub()
                    if (mFirstUserCliVideoTooltip == null) {
                        mFirstUserCliVideoTooltip =
                            FirstUserCliVideoTooltip(this, mParentView?.context!!)
                    }
                    mFirstUserCliVideoTooltip?.apply {
                        val size: Point = DisplayMetricsHelper.getDisplayRealSize(
                            mParentView!!.context,
                            true
                        )
                        mDisplayWidth = size.x
                        mDisplayHeight = size.y

                        val captureButton =
                            mParentView!!.rootView.findViewById<View>(R.id.capture_control_button)
                        captureButton?.also {
                            // Sets the tooltip's anchor. Until this runs, showTooltip returns
                            // without doing anything.
                            view = it
                        }

                        // The flag and mode are checked again here, after the capture button
                        // branch, so this call runs only while the tooltip is still wanted and
                        // its anchor view was found.
                        if (captureButton != null && shouldShowFirstUserCliVideoTooltip()) {
                            showTooltip()
                        }
                    }
                })
            }
            // Idle states leave listener registration unchanged.
            return
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            isRegisterListener = false
            runOnUiThread({ this.remove() })
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // The gallery bundle decides the outcome. Only a true custom-animation flag removes
            // the component; a missing bundle or a false flag leaves it in place.
            val gBundle =
                (event.mFsmContext as FsmContext).getBundle(BundleType.GALLERY)
            if (gBundle != null) {
                if (gBundle.getBoolean(
                        "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                        false
                    )
                ) {
                    runOnUiThread({ this.remove() })
                    return
                }
            }
            return
        } else {
            return
        }
        registerListener(isRegisterListener)
    }

    /**
     * The show callback opens the mode tutorial; the hide callback does nothing.
     */
    private val cliTutorialChangeListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                showModeTutorial()
            },
            {
            },
            TYPE.CLI_TUTORIAL
        )

    /**
     * Builds the page list from the current mode. Only mode value 47 with CLI mirror support
     * yields pages. Any other case gives an empty list, and the component is removed instead.
     */
    private fun showModeTutorial() {
        val currentMode = SettingsHelper.getCurrentMode()

        val screenList = mutableListOf<ScreenConfig>()

        when (currentMode) {
            47 -> {
                if (SettingsHelper.isCliMirrorSupported()) {
                    screenList.add(ScreenConfig.SCREEN_MODE_MIRROR_HELP_CLICK)
                    screenList.add(ScreenConfig.SCREEN_MODE_MIRROR_HELP_PRESS)
                }
            }
        }
        if (screenList.isEmpty()) {
            runOnUiThread({ this.remove() })
            return
        }

        // Skipped while the control panel is shown, and also when the mode reports orientation -1.
        runOnUiThread({
            // no need to show tutorial in control panel
            if (!isControlPanelShown) {
                // This local shadows the component's mOrientation field, so the adapter gets the
                // mode's orientation, not the last rotate() value.
                var mOrientation = SettingsHelper.getMode().orientation
                if (mOrientation != -1) {
                    inflateViewStub()

                    mParentView?.visibility = View.VISIBLE
                    (tutorialPage?.adapter as CliTutorialAdapter).apply {
                        this.screenList = screenList
                        this.degree = mOrientation
                    }
                    tutorialPage?.adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * The show callback marks the control panel as open; the hide callback clears the mark.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { isControlPanelShown = true }, { if (isControlPanelShown) isControlPanelShown = false },
        TYPE.CONTROL_PANEL_TRIGGERED
    )

    /**
     * On ACTION_UP, either type value removes the component and shows the menu tooltip. Returning
     * false leaves the touch unconsumed.
     */
    private class MenuTouchListener(private val mComponent: CliTutorialComponent, private val type: Int) :
        View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (type) {
                0 -> if (event.action == MotionEvent.ACTION_UP) {
                    mComponent.runOnUiThread({ mComponent.remove() })
                    mComponent.menuSingleTooltip?.show()
                }

                else -> if (event.action == MotionEvent.ACTION_UP) {
                    mComponent.runOnUiThread({ mComponent.remove() })
                    mComponent.menuSingleTooltip?.show()
                }
            }
            return false
        }
    }

    /**
     * Tooltip for the mirror-mode menu option, placed below the menu button. show() computes its
     * anchor point, and rotate() adjusts its layout for each orientation.
     */
    class MenuSingleTooltip(val component: CliTutorialComponent, context: Context) :
        SingleTooltip(context, R.string.tooltip_mirror_mode_more_option) {
        private var x = 0f
        private var y = 0f
        private var mScreenDensity = 0f

        init {
            // Density converts the fixed 9 and 10 offsets in rotate() into pixels.
            mScreenDensity = context!!.resources.displayMetrics.density
        }

        /**
         * Re-applies the current rotation each time the popup appears.
         */
        override fun afterShown() {
            rotate(mDegree.toFloat())
        }

        /**
         * Only 0, 90, 180 and 270 get a placement; other values change only the cross rules. For
         * 90/270 with width 300, height 100 and density 2 in LTR: offsetX = 150 - 50 = 100,
         * offsetY = 100 + 18 = 118, and the popup is resized to 300 by 320.
         */
        fun rotate(degree: Float) {
            mDegree = degree
            val width = getShowWidth()
            val height = showHeight
            val menuButton =
                component.mParentView.rootView.findViewById<View>(R.id.menu_button)
            if (mDegree == 0f) {
                updateLayout(360 - mDegree, 0f, 0f)
                update(x.toInt(), y.toInt(), -1, height)
                updateCrossOrientation(0f)
            } else if (mDegree == 90f || mDegree == 270f) {
                val offsetX: Float
                offsetX = if (CameraApp.sInstance.isRtlLayout) {
                    -width * 0.5f + 0.5f * height
                } else {
                    width * 0.5f - 0.5f * height
                }
                val offsetY: Float = (0.5f * width - 0.5f * height) + 9f * mScreenDensity
                updateLayout(360 - mDegree, offsetX, offsetY)
                update(
                    x.toInt(), y.toInt(), width,
                    (width + 10 * mScreenDensity).toInt()
                )
                updateCrossOrientation(0f)
            } else if (mDegree == 180f) {
                updateLayout(360 - mDegree, 0f, 0f)
                // At 180 the x position is mirrored from the right edge: screen width minus
                // tooltip width minus the button's x. y is the bottom guideline's y minus the
                // button height. Position is left unchanged if the menu button is missing.
                if (menuButton != null) {
                    val buttonContext = menuButton.context
                    val screenWidth = DisplayMetricsHelper.getRealSizeWithDecor(buttonContext as Activity, true).x
                    val guideBottom =
                        component.mParentView.rootView.findViewById<View>(R.id.guideline_padding_bottom)
                    update(
                        screenWidth - getShowWidth() - menuButton.x.toInt(),
                        guideBottom!!.y.toInt() - menuButton.height, -1, height
                    )
                }
                updateCrossOrientation(mDegree)
            }
            // The close cross sits at the end of the content for 0/90/270 and below it for 180.
            // Each branch removes the opposite rule so the two never combine.
            val params = mCross?.layoutParams as RelativeLayout.LayoutParams
            if (mDegree == 0f || mDegree == 90f || mDegree == 270f) {
                params.addRule(RelativeLayout.ALIGN_END, R.id.tutorial_tip_content)
                params.removeRule(RelativeLayout.BELOW)
            } else if (mDegree == 180f) {
                params.addRule(RelativeLayout.BELOW, R.id.tutorial_tip_content)
                params.removeRule(RelativeLayout.ALIGN_END)
            }
            mCross?.layoutParams = params
        }

        /**
         * Anchors at half the menu button's width and at its bottom edge, with gravity toward the
         * end side for the layout direction. The !! throws if the button is not in the view tree.
         */
        fun show() {
            val anchorView =
                component.mParentView.rootView.findViewById<View>(R.id.menu_button)
            x = anchorView!!.width / 2.toFloat()
            y = anchorView.y + anchorView.height
            show(
                if (CameraApp.sInstance.isRtlLayout) Gravity.TOP or Gravity.START else Gravity.TOP or Gravity.END,
                x.toInt(), y.toInt(), TooltipLocation.BOTTOM_RIGHT,
                TooltipStyle.PRIMARY, anchorView
            )
        }
    }

    /**
     * First-use tooltip for CLI video, anchored to the capture button. stateChanged must set view
     * and the display size before showTooltip places it. Dismissing it clears the first-use flag
     * for good.
     */
    class FirstUserCliVideoTooltip(val component: CliTutorialComponent, context: Context) :
        SingleTooltip(context, R.string.tooltip_first_use_cli_video_tooltip) {

        private var x = 0f
        private var y = 0f
        private var gravity = Gravity.TOP
        lateinit var view: View
        private val tooltipCrossHeight: Float
        private val tooltipCrossWidth: Float
        private val tooltipCrossX: Float
        private val tooltipCrossDist: Float
        private val tooltipCrossOffset: Float

        /**
         * Once cleared, shouldShowFirstUserCliVideoTooltip returns false, so neither stateChanged
         * nor rotate shows the tooltip again.
         */
        override fun afterDismiss() {
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_CLI_VIDEO_TOOLTIP, false)
        }

        private val viewBottomView: Int
        private val viewMargin: Int
        var mDisplayWidth = 0
        var mDisplayHeight = 0

        /**
         * Position takes two steps. First, a base point is set next to the capture button from the
         * display size, margins and the capture-bar guideline. Then it is shifted by the tooltip's
         * own size for the orientation. At 0 with display width 1080, margin 20 and button width
         * 200: x = 860; with tooltip width 300 and cross width 20, x = 540.
         */
        fun showTooltip() {
            if (!::view.isInitialized) return
            var location = TooltipLocation.LEFT_CENTER
            val behavior = component.mEventHandler.layoutManager
            // The guideline value is scaled by display density into pixels.
            var captureGuideline = (behavior.captureBarGuideLine * (behavior as LayoutManager).mDisplayDensity).toInt()
            val mOrientation = component.mOrientation
            // Orientations other than 0, 90, 180 and 270 keep the x and y left from the previous
            // call.
            when (mOrientation) {
                0, 90, 270 -> {
                    x = (mDisplayWidth - viewMargin - view.width).toFloat()
                    y = (mDisplayHeight - captureGuideline - view.height).toFloat()
                }
                180 -> {
                    x = (viewMargin + view.width).toFloat()
                    y = (mDisplayHeight - viewBottomView - captureGuideline).toFloat()
                }
            }
            when (component.mOrientation) {
                0 -> {
                    x -= (getShowWidth() + tooltipCrossWidth)
                    y -= ((showHeight / 2) - (view.height / 2))
                    location = if (CameraApp.sInstance.isRtlLayout) {
                        TooltipLocation.LEFT_CENTER_RTL
                    } else {
                        TooltipLocation.LEFT_CENTER
                    }
                }
                90, 270 -> {
                    x -= getShowWidth()
                    y -= (getShowWidth() - tooltipCrossOffset - (view.height / 2) - tooltipCrossDist)
                    location = TooltipLocation.BOTTOM_RIGHT
                }
                180 -> {
                    x -= (tooltipCrossX - tooltipCrossWidth - tooltipCrossHeight)
                    y -= ((showHeight / 2) + (view.height / 2))
                    location = if (CameraApp.sInstance.isRtlLayout) {
                        TooltipLocation.LEFT_CENTER_RTL
                    } else {
                        TooltipLocation.LEFT_CENTER
                    }
                }
            }
            gravity = if (CameraApp.sInstance.isRtlLayout) {
                Gravity.TOP or Gravity.RIGHT
            } else {
                Gravity.TOP or Gravity.LEFT
            }
            // Clears every alignment rule so the cross is placed only by its start and end
            // margins.
            val params = mCross!!.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.BELOW)
            params.removeRule(RelativeLayout.ALIGN_END)
            params.removeRule(RelativeLayout.ALIGN_START)
            params.removeRule(RelativeLayout.ALIGN_TOP)
            params.removeRule(RelativeLayout.ALIGN_BOTTOM)
            params.removeRule(RelativeLayout.END_OF)
            params.setMarginStart(mCrossMargin)
            params.setMarginEnd(mCrossMargin)
            mCross!!.layoutParams = params
            show(gravity, x.toInt(), y.toInt(), location)
            mDegree = component.mOrientation.toFloat()
            // After showing, the root view is rotated to face the user and the popup is resized.
            // For 0/180 the cross width is added; for 90/270 the cross height is added. In RTL
            // layouts, 90 and 270 get an extra 180 degrees.
            if (mPopWindow != null && mPopWindow!!.isShowing) {
                val width = getShowWidth()
                val height = showHeight
                val shouldFlipRtl = if (CameraApp.sInstance.isRtlLayout) 180 else 0
                if (mDegree == 0f || mDegree == 180f) {
                    updateLayout(0f, 0f, 0f)
                    mRootView?.rotation = 360 - mDegree
                    update(
                        x.toInt(),
                        y.toInt(),
                        (width + tooltipCrossWidth).toInt(),
                        height
                    )
                } else if (mDegree == 90f) {
                    updateLayout(180f + shouldFlipRtl, 0f, 0f)
                    mRootView?.rotation = mDegree + shouldFlipRtl
                    update(
                        x.toInt(),
                        y.toInt(),
                        width,
                        (width + tooltipCrossHeight).toInt()
                    )
                } else if (mDegree == 270f) {
                    updateLayout(shouldFlipRtl.toFloat(), 0f, 0f)
                    mRootView?.rotation = 360 - mDegree + shouldFlipRtl
                    update(
                        x.toInt(),
                        y.toInt(),
                        width,
                        (width + tooltipCrossHeight).toInt()
                    )
                }
            }
        }

        init {
            // These dimensions come from mParentView, so the component must be inflated before
            // construction. With cross height 24, width 16 and margin 40: tooltipCrossDist = 8 and
            // tooltipCrossOffset = 48.
            tooltipCrossHeight = component.mParentView.context.resources
                .getDimension(R.dimen.tutorial_tip_cross_height)
            tooltipCrossWidth = component.mParentView.context.resources
                .getDimension(R.dimen.tutorial_tip_cross_width)
            tooltipCrossX = component.mParentView.context.resources
                .getDimension(R.dimen.tutorial_tip_cross_margin)
            tooltipCrossDist = (tooltipCrossHeight - tooltipCrossWidth)
            tooltipCrossOffset = tooltipCrossX + tooltipCrossWidth / 2
            viewBottomView = component.mParentView.context.resources
                .getDimensionPixelSize(R.dimen.control_panel_toggle_cli_margin_bottom)
            viewMargin = component.mParentView.context.resources
                .getDimensionPixelSize(R.dimen.toggle_bar_margin)
        }
    }

    companion object {
        /**
         * States whose entry triggers stub inflation through viewStubInflationStates.
         */
        private val INFLATION_STATES: MutableList<StateKey> = mutableListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        private val SHOWN_MODE_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        /**
         * The union of every state stateChanged reacts to, so that each of its branches receives
         * events.
         */
        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(SHOWN_MODE_STATES)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            add(GalleryStates.GALLERY_OPEN_KEY)
        }

        /**
         * Both stateChanged and rotate call this before showing the video tooltip. It needs the
         * first-use flag, video mode and square-resolution support all at once.
         */
        @JvmStatic
        private fun shouldShowFirstUserCliVideoTooltip(): Boolean {
            // Only show the tooltip if the flag is set. The flag gets set
            // to false when the tooltip is dismissed.
            if (!(SettingsManager.get(SettingsManager.FIRST_TIME_USE_CLI_VIDEO_TOOLTIP).value as Boolean)) {
                return false
            }

            return SettingsHelper.isVideoMode() && LazyLoader.supports(Feature.CLI_VIDEO_SQUARE_RESOLUTION)
        }
    }
}
