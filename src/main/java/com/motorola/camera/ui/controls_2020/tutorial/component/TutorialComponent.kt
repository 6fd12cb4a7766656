/*
 * Shows first-use tooltips and toasts over the camera UI when the camera settles into an idle
 * mode: dual-capture tips, an audio-lens-switch toast, a super-slow-motion tip on the
 * quick-settings bar and a two-step Adobe Scan tip. stateChanged is the driver: entering an idle
 * state checks the FIRST_TIME settings and builds or shows the matching tooltip, while mode
 * changes, memory waits and some gallery openings hide them, and app closing tears everything
 * down. Each tooltip works out its own popup offset from screen width, density and layout-manager
 * guide lines, which inflateViewStub and rotate supply. Anchored tips register a layout listener
 * so they are placed again whenever the anchor view is laid out. The toast is shown from onUpdate,
 * which only receives events after registerListener(true).
 */
package com.motorola.camera.ui.controls_2020.tutorial.component

import android.content.Context
import android.graphics.RectF
import android.util.ArraySet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ControlPanelStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarAdapter
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarSettingItem
import com.motorola.camera.ui.controls_2020.tutorial.AnchorViewLayoutDelegateImpl
import com.motorola.camera.ui.controls_2020.tutorial.SequentialTooltip
import com.motorola.camera.ui.controls_2020.tutorial.SingleTooltip
import com.motorola.camera.ui.controls_2020.tutorial.TooltipLocation
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.widgets.RadiusCardView
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

import com.motorola.camera.ui.layoutmanager.isSplitMode

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * This class will show tutorial options for corresponding camera modes
 */

@Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class TutorialComponent(view: View?, eventListener: EventListener) :
    AbstractComponent(view, eventListener), Notifier.Listener {
    /**
     * The dual-capture tip now on screen; showDualCaptureTooltip replaces it, and hideTooltips and
     * app closing dismiss it.
     */
    internal var currentDualCaptureTip: SequentialTooltip? = null
    /**
     * The Adobe Scan tip now on screen, stepped forward by DualCaptureLayoutTooltip.afterDismiss
     * and dismissed by either tip's control button.
     */
    private var currentAdobeScanTip: SequentialTooltip? = null
    /**
     * Created in inflateViewStub when the feature is supported and the display is not a CLI
     * display, or later on demand in stateChanged.
     */
    private var superSlowMotionTooltip: SuperSlowMotionTooltip? = null
    internal var dualCaptureAudioLensSwitchToast: DualCaptureAudioLensSwitchToast? = null
    /**
     * Ordered dual-capture tips, indexed by tipId in showDualCaptureTooltip; set to null on hide
     * and on app closing, so later calls show nothing until it is assigned again.
     */
    internal var dualCaptureTooltip: ArrayList<SequentialTooltip>? = null
    /**
     * The two Adobe Scan tips: index 0 is the intro tip and index 1 is the auto-capture tip that
     * the intro steps to.
     */
    private var adobeScanTooltip: ArrayList<SequentialTooltip>? = null
    /**
     * Display density, filled in by inflateViewStub; it stays 0 until then, which turns every
     * dp-to-pixel offset below into 0.
     */
    private var mScreenDensity = 0f
    /**
     * Screen width in pixels, also filled in by inflateViewStub; all horizontal tooltip offsets
     * are measured from it.
     */
    private var mScreenWidth = 0

    /**
     * Centred popup toast with a single fixed message, built eagerly so that its content height is
     * known before onUpdate places it.
     */
    internal class DualCaptureAudioLensSwitchToast(
            val component: TutorialComponent,
            context: Context) {

        var parentView: View? = null
        var layoutContentView: RelativeLayout? = null
        val tooltipLayoutContext = context
        var popWindow: PopupWindow? = null
        var layoutTextContentView: TextView? = null
        val tooltipContext = context

        /**
         * The init block builds the whole popup once; onUpdate only tints, aligns and shows it.
         */
        init {
            val layoutWidth = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED)
            val layoutHeight = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED)

            parentView = LayoutInflater
                    .from(tooltipLayoutContext)
                    .inflate(R.layout.tooltip_center_layout, null)
            // The content is measured here so that onUpdate can read measuredHeight to centre the
            // toast on the preview.
            layoutContentView = parentView!!.findViewById(R.id.tutorial_tip_content)
            layoutContentView!!.measure(layoutWidth, layoutHeight)
            // Tapping the toast body closes it, because the popup has no button of its own.
            layoutContentView!!.setOnClickListener {
                popWindow?.dismiss()
            }

            // Talkback reads the message wrapped in the generic tooltip phrase, not the bare text.
            val tooltipString = parentView?.resources?.getString(R.string.toast_first_use_dual_capture_audio_lens_switch)
            layoutContentView?.contentDescription =
                    parentView?.resources?.getString(R.string.talkback_tooltip_tip, tooltipString)

            layoutTextContentView = parentView!!.findViewById(R.id.tutorial_tip_content_text)
            layoutTextContentView!!.setText(R.string.toast_first_use_dual_capture_audio_lens_switch)

            parentView!!.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED)

            popWindow = PopupWindow(
                    parentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            // Touches outside the popup are passed to it, so a tap anywhere can close the toast as
            // well.
            popWindow!!.isOutsideTouchable = true
            popWindow!!.isTouchable = true

            popWindow!!.animationStyle = R.style.SequentialTooltipAnimation

            // The empty listener replaces any earlier dismiss handling, so dismissing the toast
            // changes no state.
            popWindow!!.setOnDismissListener { }
        }

    }

    /**
     * One tooltip class serving three flows, chosen by classId: 0 is the dual-capture layout
     * switch, 1 is the first Adobe Scan step, and any other value is the audio lens switch. The
     * button label is "got it" only for classId 2 with totalCount 1; otherwise it is "next".
     */
    internal class DualCaptureLayoutTooltip(
            private val component: TutorialComponent,
            context: Context,
            tipId: Int,
            totalCount: Int,
            private val classId: Int)
        : SequentialTooltip(context,
        when (classId) {
            0 -> R.string.tooltip_first_use_dual_capture_layout_switch //DUAL_CAPTURE
            1 -> R.string.adobe_scan_mode_first_use_tip_1  //ADOBE_SCAN
            2 -> R.string.tooltip_first_use_dual_capture_audio_lens_switch //AUDIO_LENS
            else -> R.string.tooltip_first_use_dual_capture_layout_switch //DUAL_CAPTURE
        },
                tipId,
                totalCount,
                if (classId == 2) {
                    if (totalCount == 1) R.string.help_got_it
                    else R.string.help_next
                } else R.string.help_next){
        // Re-runs showImpl whenever the anchor view is laid out again; unregistered in
        // afterDismiss for classIds other than 1.
        private val delegate = AnchorViewLayoutDelegateImpl()

        // For classId 0, and for the audio flow with several tips, the next index in
        // dualCaptureTooltip is shown. For the Adobe flow only the current tip is dismissed, and
        // the step to the second tip happens in afterDismiss.
        override fun clickControl() {
            when (classId) {
                0 -> component.showDualCaptureTooltip(mIndex + 1)
                1 -> component.currentAdobeScanTip?.dismiss()
                else -> {
                    if (mCount == 1) {
                        dismiss()
                    } else {
                        component.showDualCaptureTooltip(mIndex + 1)
                    }
                }
            }
        }

        override fun afterDismiss() {
            when (classId) {
                0 -> delegate.unregisterLayoutListener() //DUAL_CAPTURE
                1 ->{   //ADOBE_SCAN
                    // mIndex + 1 points at the next Adobe tip; with the intro built at index 0
                    // this is the auto-capture tip at index 1.
                    component.currentAdobeScanTip = component.adobeScanTooltip?.get(mIndex + 1)
                    component.currentAdobeScanTip?.let {
                        // Outside touches must be enabled before show so that the second tip can
                        // also be tapped away.
                        it.mPopWindow!!.isOutsideTouchable = true
                    }
                    component.currentAdobeScanTip?.show()
                }
                else -> delegate.unregisterLayoutListener()
            }
        }

        fun registerLayoutListener(view: View, function: Function0<Unit>) {
            delegate.registerLayoutListener(view, function)
        }

        // The dual-capture and audio branches draw at once, then redraw on every layout of their
        // anchor view, because the anchor may not be measured yet at the first call.
        override fun show() {
            when (classId) {
                0 -> {
                    val anchorView =
                            component.mParentView.rootView.findViewById<View>(R.id.dual_capture_layout_toggle_bar)
                                    ?.findViewById<View>(R.id.toggle_bar_button)
                    // Drawn even when the anchor view is missing; in that case it is placed from
                    // the guide lines alone and never redrawn.
                    showImpl()
                    anchorView?.let {
                        registerLayoutListener(it) { showImpl() }
                    }
                }
                1 -> {
                    val value = component.mParentView.resources.getString(R.string.adobe_scan_app_name)
                    // The content string takes the app name as a format argument, so the view is
                    // measured again afterwards to get its real size.
                    val content = component.mParentView.resources.getString(mContentRes, value)
                    mContentText?.let {
                        it.text = content
                    }
                    mParentView?.measure(
                            View.MeasureSpec.UNSPECIFIED,
                            View.MeasureSpec.UNSPECIFIED)
                    mX = 0
                    // The offset is measured from the bottom edge, a fixed 20 dp above the mode
                    // carousel line. Example: modeCarouselY 150 at density 2.75 gives (150 + 20) ×
                    // 2.75 = 467 px.
                    mY = ((component.mEventHandler.layoutManager.modeCarouselY + 20) * component.mScreenDensity).toInt()
                    show(Gravity.BOTTOM,mX,mY,TooltipLocation.TOP_CENTER)
                }
                else -> {
                    val anchorView =
                            component.mParentView.rootView.findViewById<View>(R.id.audio_lens_switch_toggle_layout)
                                    ?.findViewById<View>(R.id.audio_lens_switch_toggle)
                    showImpl()
                    anchorView?.let {
                        registerLayoutListener(it) { showImpl() }
                    }
                }
            }
        }

        // Works out the popup offset from the text width and the layout manager's toggle-bar guide
        // line. It moves the popup with reShow when it is already showing, so layout callbacks do
        // not stack up popups.
        fun showImpl() {
            lateinit var location: TooltipLocation
            lateinit var context: Context
            when (classId) {
                0 -> {
                    context = mContext
                    location = TooltipLocation.TOP_RIGHT
                    // A single-line tip shrinks to its text: line width plus the content's max
                    // width minus the text's max width. A wrapped tip uses the full sequential
                    // root width. Example: 300 + 600 − 500 = 400 px.
                    val tipWidth: Float =
                            if (getTextLineCount()!! < 2) {
                                (getTextLineWidth()!! + context.resources.getDimension(R.dimen.tutorial_single_tip_content_max_width)) - context.resources.getDimension(R.dimen.tutorial_single_tip_content_text_max_width)
                            } else {
                                context.resources.getDimension(R.dimen.tutorial_sequential_tip_root_max_width)
                            }
                    // Distance from the tip's centre to its pointer cross. Example: 400 / 2 − 20
                    // margin − 30 cross = 150.
                    val xOff: Float = tipWidth / 2 - context.resources.getDimension(R.dimen.tutorial_tip_cross_margin) - context.resources.getDimension(R.dimen.tutorial_tip_cross_width)
                    // Example: with a 1080 px screen and a 100 px button, 540 − (400 − 150) / 2 −
                    // 100 = 315 px.
                    var x: Float =
                            component.mScreenWidth / 2f - ((tipWidth - xOff) / 2) - context.resources.getDimension(R.dimen.capture_bar_button_size)
                    // The guide line is in dp, so it is scaled by density; the tip's height, one
                    // capture-bar button and half a cross margin are then taken away so that the
                    // tip sits above the toggle.
                    var y = (component.mEventHandler.layoutManager.toggleBarGuideLine * component.mScreenDensity - getShowHeight() - context.resources.getDimension(R.dimen.capture_bar_button_size) - context.resources.getDimension(R.dimen.tutorial_tip_cross_margin) / 2).toInt()
                    // Under a right-to-left layout the horizontal offset is mirrored by flipping
                    // its sign.
                    if (CameraApp.sInstance.isRtlLayout) {
                        x = -x
                    }
                    if (isShowing()) {
                        mX = x.toInt()
                        mY = y
                        reShow()
                    } else {
                        show(Gravity.TOP, x.toInt(), y, location)
                    }
                }
                else -> {
                    context = mContext
                    location = TooltipLocation.TOP_RIGHT
                    // Same width rule as the classId 0 branch above.
                    val tipWidth: Float =
                            if (getTextLineCount()!! < 2) {
                                (getTextLineWidth()!! + context.resources.getDimension(R.dimen.tutorial_single_tip_content_max_width)) - context.resources.getDimension(R.dimen.tutorial_single_tip_content_text_max_width)
                            } else {
                                context.resources.getDimension(R.dimen.tutorial_sequential_tip_root_max_width)
                            }
                    val xOff: Float = tipWidth / 2 - context.resources.getDimension(R.dimen.tutorial_tip_cross_margin) - context.resources.getDimension(R.dimen.tutorial_tip_cross_width)
                    var x: Float =
                            component.mScreenWidth / 2f - ((tipWidth - xOff) / 2) - context.resources.getDimension(R.dimen.capture_bar_button_size)
                    // Unlike classId 0, this branch also lifts the tip a further 48 dp and takes
                    // away a full cross margin, so that it clears the audio lens toggle.
                    var y = (component.mEventHandler.layoutManager.toggleBarGuideLine * component.mScreenDensity - getShowHeight() - 48 * component.mScreenDensity - context.resources.getDimension(R.dimen.capture_bar_button_size) - context.resources.getDimension(R.dimen.tutorial_tip_cross_margin)).toInt()

                    if (CameraApp.sInstance.isRtlLayout) {
                        x = -x
                    }
                    if (isShowing()) {
                        mX = x.toInt()
                        mY = y
                        reShow()
                    } else {
                        show(Gravity.TOP, x.toInt(), y, location)
                    }
                }
            }
        }
    }

    /**
     * A one-off tip that points at the slow-motion frame-rate item in the quick-settings bar and
     * follows device rotation. afterDismiss clears its first-use flag.
     */
    private class SuperSlowMotionTooltip(private val component: TutorialComponent, context: Context) :
        SingleTooltip(context, R.string.tooltip_first_use_super_slow_motion) {

        var view: View? = null
        private var x = 0f
        private var y = 0f
        private val delegate = AnchorViewLayoutDelegateImpl()
        /**
         * The cross height is added to the popup height when the tip is turned sideways in rotate.
         */
        private val tooltipCrossHeight = component.mParentView.context.resources.getDimension(R.dimen.tutorial_tip_cross_height)
        /**
         * Horizontal distance from the popup edge to the centre of the cross: half the cross width
         * plus its margin.
         */
        private val tooltipCrossOffset = component.mParentView.context.resources.getDimension(R.dimen.tutorial_tip_cross_width)/2 +
                component.mParentView.context.resources.getDimension(R.dimen.tutorial_tip_cross_margin)
        /**
         * Set by showTooltip to START or END so that x is measured from the side nearer the
         * anchor.
         */
        private var gravity = Gravity.TOP

        override fun afterDismiss() {
            delegate.unregisterLayoutListener()
            SettingsManager.set(SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION, false)
        }

        /**
         * Turns the tip to the device orientation; when it is not on screen it only stores the
         * degree, which later show calls pass back in.
         */
        fun rotate(degree: Float) {
            mDegree = degree
            if (mPopWindow == null || !mPopWindow!!.isShowing) {
                return
            }
            val w: Int = getShowWidth()
            val h: Int = showHeight
            // Upright or upside down: the layout is counter-rotated with no offset, and the popup
            // keeps its wrapped size.
            if (mDegree == 0f || mDegree == 180f) {
                updateLayout(360 - mDegree, 0f, 0f)
                update(x.toInt(), y.toInt(), -1, -1)
            } else if (mDegree == 90f || mDegree == 270f) {
                // For a sideways turn the content is shifted by the difference of its half-width
                // and half-height, with the sign flipped under RTL. Example: w 400, h 200 gives an
                // xOff of 100, or −100 under RTL.
                val xOff: Float = if (CameraApp.sInstance.isRtlLayout) {
                    h / 2f + -w / 2f
                } else {
                    w / 2f - h / 2f
                }
                // The vertical shift adds 9 dp to the same half-difference. Example: at density
                // 2.75 this is 24.75 + 100 = 124.75.
                val yOff: Float = (9 * component.mScreenDensity) +
                        (w / 2f - h / 2f)
                updateLayout(360 - mDegree, xOff, yOff)
                // The popup is resized to a w × (w + crossHeight) box so that the rotated content
                // fits.
                update(x.toInt(), y.toInt(), w, (w + tooltipCrossHeight).toInt())
            }
        }

        /**
         * Does nothing when the quick-settings bar is missing. A layout listener is only added
         * when the first attempt did not show the tip, for example because the item was not laid
         * out yet.
         */
        fun show() {
            val recyclerView: View =
                    component.mParentView.rootView.findViewById(R.id.control_bar_quick_settings)
                            ?: return
            this.view = recyclerView

            showTooltip()
            if (mPopWindow == null || !mPopWindow!!.isShowing) {
                delegate.registerLayoutListener(recyclerView) { showTooltip() }
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun showTooltip() {
            // The result is the matched frame-rate item, or null when the bar, its adapter, the
            // item or its view holder is missing; null means the tip is not shown.
            val itemPos: ControlBarSettingItem? = (view as? RecyclerView)?.let { recyclerView ->
                recyclerView.adapter?.let { adapter ->
                    val controlBarAdapter = adapter as ControlBarAdapter
                    val itemPos = controlBarAdapter.currentList.firstOrNull {
                        it.key == SettingsManager.VIDEO_SLOW_MO_FRAME_RATE
                    }
                    itemPos?.let {
                        // Only a view holder that is already bound has a screen location; an item
                        // scrolled off the bar gives no position.
                        val itemView = recyclerView.findViewHolderForAdapterPosition(controlBarAdapter.currentList.indexOf(it))?.itemView
                        itemView?.let { v ->
                            val loc = IntArray(2)
                            v.getLocationOnScreen(loc)
                            x = loc[0].toFloat()
                            y = loc[1].toFloat()

                            // dis is the horizontal distance to the item's centre, with its sign
                            // following the orientation. At 0 and 270 degrees y also moves to the
                            // item's bottom edge.
                            val dis = when (component.mOrientation) {
                                0 -> {
                                    y = y + v.height
                                    v.width / 2F
                                }
                                90 -> {
                                    v.width / 2F
                                }
                                180 -> {
                                    -v.width / 2F
                                }
                                270 -> {
                                    y = y + v.height
                                    -v.width / 2F
                                }
                                else -> 0F
                            }

                            val offset: Float
                            if (CameraApp.sInstance.isRtlLayout) {
                                // the cross is only shifted when the tooltip would run past the screen edge
                                offset = (getShowWidth() - tooltipCrossOffset) -
                                        (mScreenWidth - x - dis)
                                mCross?.translationX = if (offset > 0) offset else 0F
                                x = dis - tooltipCrossOffset + x
                                // Under RTL the x offset is counted from the start edge: the
                                // item's x plus dis minus the cross offset.
                                gravity = Gravity.START or Gravity.TOP
                            } else {
                                // A negative offset means the popup, measured back from the item's
                                // centre, would cross the left edge; the cross then moves left by
                                // that amount. Example: x 100, dis 40, width 500, crossOffset 35
                                // gives 140 − 465 = −325.
                                offset = x + dis -
                                        (getShowWidth() - tooltipCrossOffset)
                                mCross?.translationX = if (offset < 0) offset else 0F
                                // With END gravity, x becomes the distance from the right edge to
                                // the cross. Example: 1080 − (100 + 40 + 35) = 905.
                                x = mScreenWidth - (x + dis + tooltipCrossOffset)
                                gravity = Gravity.END or Gravity.TOP
                            }
                        }
                    }
                    itemPos
                }
            }
            itemPos?.let {
                // Once shown and rotated, the layout listener is dropped, so the tip is placed
                // only once per show call.
                show(gravity, x.toInt(), y.toInt(), TooltipLocation.BOTTOM_RIGHT)
                rotate(component.mOrientation.toFloat())
                delegate.unregisterLayoutListener()
            }
        }

    }

    /**
     * The second Adobe Scan step, the second of two, pointing at the auto-capture quick setting;
     * once it is dismissed the Adobe first-use flag is cleared.
     */
    private class AdobeScanAutoCaptureTooltip(
            private val component: TutorialComponent,context: Context)
        : SequentialTooltip(context,
        R.string.adobe_scan_mode_first_use_tip_2,
        1,
        2,
        R.string.tooltip_done) {

        override fun clickControl() {
            component.currentAdobeScanTip?.dismiss()
        }

        override fun afterDismiss() {
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_ADOBE_SCAN, false)
        }

        /**
         * Centres the tip under the auto-capture item's window location. When the item cannot be
         * found, the previous mX and mY are used again.
         */
        @Suppress("UNCHECKED_CAST")
        override fun show() {
            (component.mParentView.rootView.findViewById<View>(R.id.control_bar_quick_settings) as? RecyclerView)?.let { recyclerView ->
                recyclerView.adapter?.let { adapter ->
                    val controlBarAdapter = adapter as ControlBarAdapter
                    val itemPos = controlBarAdapter.currentList.firstOrNull {
                        it.key == SettingsManager.ADOBE_AUTO_CAPTURE
                    }
                    itemPos?.let {
                        val itemView = recyclerView.findViewHolderForAdapterPosition(controlBarAdapter.currentList.indexOf(it))?.itemView
                        itemView?.let { v ->
                            val loc = IntArray(2)
                            v.getLocationInWindow(loc)
                            // The popup width is read from its parent view the first time only and
                            // kept in mWidth.
                            if (mWidth == 0) {
                                mWidth = mParentView?.width!!
                            }
                            // Example: item at x 600, width 100 and popup width 400 gives 600 + 50
                            // − 200 = 450.
                            mX = loc[0] + v.width / 2 - mWidth / 2

                            mY = loc[1] + v.height
                        }
                    }
                }
            }
            show(Gravity.START or Gravity.TOP, mX, mY, TooltipLocation.BOTTOM_CENTER)
        }

    }

    /**
     * A final "got it" dual-capture tip that points at the preview-swap button and is placed again
     * on each layout of that button.
     */
    internal class DualCapturePreviewSwapTooltip(private val component: TutorialComponent,
                                                context: Context,
                                                tipId: Int,
                                                totalCount: Int)
        : SequentialTooltip(context,
        R.string.tooltip_first_use_dual_capture_preview_swap,
        tipId, totalCount, R.string.help_got_it) {
        private val offsetX : Float = 53.0F
        private val delegate = AnchorViewLayoutDelegateImpl()

        override fun clickControl() {
            dismiss()
        }

        override fun afterDismiss() {
            delegate.unregisterLayoutListener()
        }

        override fun show() {
            val anchorView = component.mParentView.rootView.findViewById<View>(R.id.dual_capture_preview_swap)
            showImpl()
            anchorView?.let {
                delegate.registerLayoutListener(it) { showImpl() }
            }
        }

        /**
         * Same tip-width and cross rule as the other dual-capture tips; the horizontal offset
         * comes from a third of the screen, halved in split mode.
         */
        fun showImpl() {
            val tipWidth = if (getTextLineCount()!! < 2) {
                mContext.resources.getDimension(R.dimen.tutorial_single_tip_content_max_width) + getTextLineWidth()!! -
                        mContext.resources.getDimension(R.dimen.tutorial_single_tip_content_text_max_width)
            } else {
                mContext.resources.getDimension(R.dimen.tutorial_sequential_tip_root_max_width)
            }
            val x = (tipWidth / 2 - mContext.resources.getDimension(R.dimen.tutorial_tip_cross_margin) -
                    mContext.resources.getDimension(R.dimen.tutorial_tip_cross_width))
            var xOff: Float =
                    component.mScreenWidth * 0.33f
            if (component.mEventHandler.layoutManager.isSplitMode()) {
                xOff /= 2
            }

            // Example: screen 1080, tipWidth 400, x 150, not split gives 540 − 125 − 178.2 − (32.4
            // + 53) = 151 px.
            val xPos: Float =
                    component.mScreenWidth / 2f - (tipWidth - x) / 2 - xOff / 2 - (0.03f*component.mScreenWidth + offsetX)

            val ySplitPos =
                    component.mEventHandler.layoutManager.dualCapturePIPVerticalGuideline

            // Vertical offset is the PIP guide line plus half the swap button, which puts the tip
            // level with the middle of the button.
            val yOff: Float =
                mContext.resources.getDimension(R.dimen.dual_capture_preview_swap_button_size) / 2 + ySplitPos

            // The offset is counted from the start edge under RTL and from the end edge otherwise.
            val gravity = if (CameraApp.sInstance.isRtlLayout) {
                    Gravity.START or Gravity.TOP
                } else {
                    Gravity.END or Gravity.TOP
                }

            if(isShowing()) {
                mX = xPos.toInt()
                mY = yOff.toInt()
                reShow()
            } else {
                show(gravity,
                        xPos.toInt(),
                        yOff.toInt(),
                        TooltipLocation.BOTTOM_CENTER)
            }
        }
    }

    /**
     * Tip that points at the camera-switch button in dual capture, with text chosen by the current
     * camera group; clicking it moves on to the next dual-capture tip.
     */
    internal class DualCaptureLensTooltip(private val component: TutorialComponent,
                                         context: Context,
                                         tipId: Int) : SequentialTooltip(context,
            R.string.tooltip_first_use_dual_capture_lens_selfie_to_rear,
            0, tipId, R.string.help_next) {
        private val delegate = AnchorViewLayoutDelegateImpl()
        private val offsetY: Int = 17

        override fun clickControl() {
            component.showDualCaptureTooltip(mIndex+1)
        }

        override fun afterDismiss() {
            delegate.unregisterLayoutListener()
        }

        /**
         * The text is picked at show time, so it matches the camera group active right now, and is
         * measured again before placing.
         */
        override fun show() {
            mContentRes = if (SettingsManager.isDualCaptureCameraGroupRF()) {
                R.string.tooltip_first_use_dual_capture_lens_selfie_to_rear
            } else {
                R.string.tooltip_first_use_dual_capture_lens_rear_to_selfie
            }
            mContentText!!.setText(mContentRes)
            mParentView!!.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED)
            // requireViewById throws when the camera-switch button is absent, so this tip needs
            // that button in the view tree.
            val anchorView: View = component.mParentView.rootView.requireViewById(R.id.capture_bar_camera_switch)
            showImpl(anchorView)
            anchorView.let {
                delegate.registerLayoutListener(it) { showImpl(it) }
            }
        }

        fun showImpl(anchorView: View){
            val newCaptureBarSupported = AppFeatures.LazyLoader.supports(AppFeatures.Feature.CAPTURE_BAR_LAYOUT_2023)
            val windowOffset = IntArray(2)
            anchorView.getLocationInWindow(windowOffset)

            // At 90 and 180 degrees the anchor's top is lifted by its own height before placing
            // the tip above it.
            if (component.mOrientation == 90 || component.mOrientation == 180) {
                windowOffset[1] -= anchorView.height;
            }

            val x = ((if (getTextLineCount()!! < 2) {
                mContext.resources.getDimension(R.dimen.tutorial_sequential_tip_root_max_width) + getTextLineWidth()!! -
                        mContext.resources.getDimension(R.dimen.tutorial_sequential_tip_content_text_max_width)
            } else {
                mContext.resources.getDimension(R.dimen.tutorial_sequential_tip_root_max_width)
            }) / 2 - mContext.resources.getDimension(R.dimen.tutorial_tip_cross_margin) -
                    mContext.resources.getDimension(R.dimen.tutorial_tip_cross_width))
            // These two lines always reduce to a quarter of the screen width. Example: screen
            // 1080, anchor 120 gives an offset of 210 and a position of 540 − 210 − 60 = 270.
            val anchorViewPositionOffset : Float = ((component.mScreenWidth / 2f)  - anchorView.width) / 2f
            val anchorViewXPos : Float = (component.mScreenWidth / 2f) - anchorViewPositionOffset - (anchorView.width / 2f)
            // With the 2023 capture bar the cross offset is taken from the anchor's position;
            // otherwise the order is reversed, and the cross location changes to match.
            val xPos: Float = if (newCaptureBarSupported) {
                anchorViewXPos - x
            } else {
                x - anchorViewXPos
            }

            // The tip is placed 17 px above the anchor's top, minus its own height.
            val yPos: Int = windowOffset[1] - getShowHeight() - offsetY

            // The value named gravity holds the horizontal offset, negated under RTL.
            val gravity = if (CameraApp.sInstance.isRtlLayout) {
                -xPos
            } else {
                xPos
            }

            val location = if (newCaptureBarSupported) {
                TooltipLocation.TOP_RIGHT
            } else {
                TooltipLocation.TOP_LEFT
            }

            if(isShowing()) {
                mX = gravity.toInt()
                mY = yPos
                reShow()
            } else {
                show(Gravity.TOP,
                        gravity.toInt(),
                        yPos,
                        location)
            }
        }

    }

    /**
     * Returns the fixed key set from the companion object.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Only the super-slow-motion tip reacts to a screen configuration change: it is dismissed and
     * shown again after the control bar has had time to animate.
     */
    override fun onConfigurationChanged(screenConfigChange: Boolean) {
        superSlowMotionTooltip?.let {
            if (it.mPopWindow != null && it.mPopWindow!!.isShowing) {
                runOnUiThread {
                    it.dismiss()
                }
                // The delay is 3.5 animation steps. Example: a 100 ms step gives 350 ms.
                val delay = (mParentView.context
                        .resources
                        .getInteger(R.integer.control_bar_split_anim_step_duration)
                        .toLong() * 3.5).toLong()

                // Nothing is rescheduled when the tip has no anchor view or that view has no
                // handler.
                it.view?.handler?.postDelayed({
                    it.show()
                }, delay)
            }
        }
    }

    /**
     * Only the first call inflates the layout, since mViewStub is then set to null; later calls
     * return at once.
     */
    override fun inflateViewStub() {
        if (mViewStub == null) {
            return
        }
        val viewStub = mViewStub!!
        mParentView = viewStub.inflate()
        mViewStub = null
        // The inflated overlay starts hidden; the tooltips are separate popups and do not need it
        // visible.
        mParentView?.visibility = View.GONE

        val root = mParentView.findViewById<ConstraintLayout>(R.id.tutorial_root)
        val rcv = mParentView.findViewById<RadiusCardView>(R.id.radius_card_view)
        val pager: ViewPager2 = mParentView.requireViewById(R.id.viewPager)
        val pagerParent: ConstraintLayout = mParentView.requireViewById(R.id.tutorial_item_layout)
        val title: ConstraintLayout = mParentView.requireViewById(R.id.tutorial_title)
        val titleIcon: ImageView = mParentView.requireViewById(R.id.tutorial_title_icon)
        val titleText: TextView = mParentView.requireViewById(R.id.tutorial_title_text)
        val titleClose: ImageButton = mParentView.requireViewById(R.id.tutorial_title_close)
        val lpTitleClose: ImageButton = mParentView.requireViewById(R.id.lp_tutorial_title_close)
        val controlLeft: Button = mParentView.requireViewById(R.id.tutorial_control_left)
        val controlRight: Button = mParentView.requireViewById(R.id.tutorial_control_right)
        val paginationDots : ScrollingPagerIndicator = mParentView.requireViewById(R.id.tutorial_pagination_dots)

        val ctx = mParentView.context
        // Screen width and density are captured here and feed every tooltip offset in this
        // component.
        mScreenWidth = ctx.resources.displayMetrics.widthPixels
        val screenHeight = ctx.resources.displayMetrics.heightPixels
        mScreenDensity = ctx.resources.displayMetrics.density

        @Suppress("CAST_NEVER_SUCCEEDS")
        val surfaceView = mParentView?.rootView?.findViewById<PreviewSurfaceView>(R.id.preview_surface)
        val modeSlider: ModeSliderComponent = surfaceView?.textureManager?.getComponent(DrawOrder.MODES_SLIDER) as ModeSliderComponent

        // The slow-motion tip is created up front here only when the feature is on and the display
        // is not a CLI display; stateChanged creates it later if it is still missing.
        if (!mEventHandler.isCliDisplay && AppFeatures.LazyLoader.supports(AppFeatures.Feature.SUPER_SLOW_MOTION)) {
            superSlowMotionTooltip = SuperSlowMotionTooltip(this, ctx)
        }

        // Raises the overlay above its siblings in the parent view.
        mParentView?.bringToFront()
    }

    /**
     * Runs on the UI thread: it dismisses the current tip, then shows the one at tipId. With a
     * null list nothing is shown, and an index past the list's end throws.
     */
    fun showDualCaptureTooltip(tipId: Int) {
        runOnUiThread {
            currentDualCaptureTip?.dismiss()
            currentDualCaptureTip = dualCaptureTooltip?.get(tipId)
            currentDualCaptureTip?.show()
        }
    }

    /**
     * Dismisses every visible tip and the toast. Only the dual-capture list is discarded; the
     * other tooltip objects are kept for reuse.
     */
    fun hideTooltips() {
        runOnUiThread() {
            currentDualCaptureTip?.dismiss()
            dualCaptureTooltip = null
            superSlowMotionTooltip?.dismiss()
            currentAdobeScanTip?.dismiss()
            dualCaptureAudioLensSwitchToast?.let {
                it.popWindow!!.dismiss()
            }
        }
    }

    /**
     * The branches are checked in order, so a gallery opening with the custom animation hides the
     * tips, and any other gallery opening leaves them as they are.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // The notifier listener is added while a mode is loading, so the toast event can be
            // received once that mode is up.
            registerListener(true)
        } else if (event.isEntering(SHOWN_MODE_STATES)) {
            // The first dual-capture tip shows when the first-use flag for photo or for video
            // matches the active dual-capture mode.
            if ((SettingsManager.get(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE).value as Boolean
                            && SettingsHelper.isDualCaptureMode())
                    || (SettingsManager.get(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_VIDEO).value as Boolean
                            && SettingsHelper.isDualCaptureVideoMode())) {
                showDualCaptureTooltip(0)
            }

            if (SettingsManager.get(SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION).value as Boolean
                    && SettingsHelper.isSuperSlowMotionAllowed()) {
                // The overlay is inflated first because the tooltip needs mParentView's context
                // and the screen metrics.
                runOnUiThread {
                    inflateViewStub()
                    if (superSlowMotionTooltip == null) {
                        val ctx = mParentView.context
                        superSlowMotionTooltip = SuperSlowMotionTooltip(this, ctx)
                    }

                    superSlowMotionTooltip?.let {
                        it.show()
                        it.rotate(mOrientation.toFloat())
                        // The first-use flag is cleared as soon as the tip is requested, so it is
                        // not offered again on the next idle entry.
                        SettingsManager.set(SettingsManager.FIRST_TIME_SUPER_SLOW_MOTION, false)

                    }
                }
            }

            if (SettingsManager.get(SettingsManager.FIRST_TIME_USE_ADOBE_SCAN).value as Boolean
                    && SettingsHelper.isAdobeScanMode()) {
                runOnUiThread {
                    inflateViewStub()
                    // The Adobe tips are built and shown only when the list is still null, so the
                    // intro appears at most once in this component's lifetime.
                    if (adobeScanTooltip == null) {
                        val ctx = mParentView.context

                        // Tip 0 is the shared tooltip class with classId 1 and a count of 2; tip 1
                        // is the auto-capture step.
                        adobeScanTooltip =  arrayListOf<SequentialTooltip>(
                            DualCaptureLayoutTooltip(this, ctx, 0, 2,1),
                            AdobeScanAutoCaptureTooltip(this, ctx)
                        )

                        currentAdobeScanTip?.dismiss()
                        currentAdobeScanTip = adobeScanTooltip!!.first()
                        currentAdobeScanTip!!.mPopWindow!!.isOutsideTouchable = true
                        currentAdobeScanTip!!.show()
                    }
                }
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                || event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
                || event.isEntering(MultiShotStates.MS_WAIT_FOR_MEMORY_KEY)
                || event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
                || (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)
                && (event.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.GALLERY)
                    ?.getBoolean(
                    "SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)
                    == true)) {
            hideTooltips()
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // gallery opened without the custom animation: tooltips stay
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Closing the app removes the component, stops the notifier listener and dismisses the
            // tips. The toast reference is also dropped, so a later notifier event shows nothing.
            runOnUiThread() {
                remove()
            }
            registerListener(false)
            runOnUiThread() {
                currentDualCaptureTip?.dismiss()
                dualCaptureTooltip = null
                superSlowMotionTooltip?.dismiss()
                dualCaptureAudioLensSwitchToast?.let {
                    it.popWindow!!.dismiss()
                    dualCaptureAudioLensSwitchToast = null
                }
            }
        }
    }

    /**
     * Only the audio-lens first-use event is handled. It shows the toast centred vertically on the
     * preview and clears the matching first-use flag even when no toast exists.
     */
    override fun onUpdate(type: Notifier.TYPE?, value: Any?) {
        when (type) {
            Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH_FIRST_TIME_USE -> {
                runOnUiThread {
                    dualCaptureAudioLensSwitchToast?.let { toast ->
                        val previewRect = CameraApp.sInstance.mPreviewRect
                        val preview = RectF(previewRect)
                        // This ratio converts preview coordinates into popup pixels: display
                        // density divided by the layout manager's surface density.
                        val surfaceDensity = DisplayMetricsHelper.getDensity(toast.tooltipContext) / (toast.component
                                .mEventHandler.layoutManager as LayoutManager).mSurfaceDensity
                        val top = preview.top
                        // Despite its name this is the vertical centre of the preview. Example:
                        // top 200, bottom 1800 gives 1000.
                        val captureButtonHeight = (preview.bottom - top) / 2.0f + top
                        // The toast's measured height is centred on that point. Example: (1000 −
                        // 120 / 2) × 1.0 = 940 px from the top.
                        val yOffset = (captureButtonHeight - ((toast.layoutContentView?.measuredHeight!!
                                        / 2.0f))) * surfaceDensity
                        toast.layoutContentView?.background?.setTint(toast.tooltipLayoutContext
                            .getColor(R.color.scrim_black_medium))
                        toast.layoutTextContentView?.gravity = Gravity.CENTER_HORIZONTAL
                        toast.layoutTextContentView?.setLineSpacing(0F,1.1f)
                        toast
                                .popWindow!!
                                .showAtLocation(
                                        toast.parentView,
                                        Gravity.TOP,
                                        0,
                                        yOffset.toInt())
                    }
                    SettingsManager.set(SettingsManager.FIRST_TIME_USE_DUAL_CAPTURE_AUDIO_LENS_SWITCH, false)
                }
            }
            else -> {
                //No implementation.
            }
        }
    }

    /**
     * Stores the orientation read by the slow-motion and lens tips' placement and turns the
     * slow-motion tip at once.
     */
    override fun rotate(degree: Int) {
        mOrientation = degree
        superSlowMotionTooltip?.rotate(degree.toFloat())
    }

    /**
     * Both branches test the same support check, so the listener is only removed where it could
     * have been added.
     */
    private fun registerListener(register: Boolean) {
        if (register) {
            if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay)) {
                Notifier.addListener(Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH_FIRST_TIME_USE, this)
            }
        } else {
            if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay)) {
                Notifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_AUDIO_LENS_SWITCH_FIRST_TIME_USE, this)
            }
        }
    }

    private companion object {
        /**
         * The idle state keys; entering any of them triggers the first-use checks in stateChanged.
         */
        val SHOWN_MODE_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        @Suppress("UNCHECKED_CAST")
        val LISTENED_STATES: MutableSet<StateKey> = StateKeyCollectionBuilder().apply {
            add(ControlPanelStates.CONTROL_PANEL_UPDATE_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            add(MultiShotStates.MS_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(Zoom.ZOOM_JUMP_KEY)
            add(Zoom.ZOOM_SET_KEY)
            add(SHOWN_MODE_STATES)
            add(StateHelper.STATE_KEYS_APP_CLOSING)
        }.mKeys as MutableSet<StateKey>
    }
}
