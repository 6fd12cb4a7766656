/*
 * Shows two toggle buttons for slide scan mode, auto zoom and auto capture, and shows or hides
 * them as the camera state machine enters the states listed in the companion sets. The view stub
 * is inflated on the mode-loading state, and the two notifier listeners are registered at the same
 * time and unregistered on app closing. Visibility depends on three flags: stateHide,
 * isControlPanelDisplay and isZoomDisplay, and animateShow does nothing unless all three are
 * clear. Toggle changes are stored through SettingsManager and ScanAutoCapture. A first-use
 * tooltip is placed on idle states, laid out again on each rotation, and clears its setting when
 * dismissed.
 */
package com.motorola.camera.ui.controls_2020.scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.ArraySet
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.tutorial.SingleTooltip
import com.motorola.camera.ui.controls_2020.tutorial.TooltipLocation
import com.motorola.camera.ui.widgets.gl.textures.ToggleTexture
import com.motorola.camera3.R

@SuppressLint("ClickableViewAccessibility")
class SlideScanController(view: View?, eventListener: EventListener) :
    RotationAwareComponent(view, eventListener) {
    @JvmField var autoZoom: ImageButton? = null
    @JvmField var autoCapture: ImageButton? = null
    /**
     * Pixels per dp, read once at inflation; the tooltip offsets in stateChanged and rotate
     * multiply their dp constants by it, so it stays 0 until the stub is inflated.
     */
    @JvmField var mScreenDensity = 0f
    @JvmField var tutorialTip: ControllerTutorialTip? = null
    /**
     * True while the control panel is open; it blocks animateShow so the buttons stay hidden under
     * the panel.
     */
    @JvmField var isControlPanelDisplay = false
    /**
     * Set on hide states and when neither feature is supported; animateShow returns at once while
     * it is true, and only the support branch of SHOW_STATES clears it.
     */
    @JvmField var stateHide = false
    @JvmField var isZoomDisplay = false

    /**
     * The first callback records that the panel is open and hides the buttons, and the second
     * clears that and shows them again. Both do nothing, flag included, when neither feature is
     * supported.
     */
    @JvmField val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            if (isAutoZoomSupported() || isAutoCaptureSupported()) {
                isControlPanelDisplay = true
                runOnUiThread { animateHide() }
            }
        },
        {
            if (isAutoZoomSupported() || isAutoCaptureSupported()) {
                isControlPanelDisplay = false
                runOnUiThread { animateShow() }
            }
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Sets the selection and the talkback text on the UI thread, but writes the setting at once on
     * the calling thread. This makes the setting correct even before inflation, when autoZoom is
     * null. It is called by the click handler, by inflation (always true) and by the zoom-set
     * state.
     */
    fun enableZoomToggle(enable: Boolean) {
        runOnUiThread {
            autoZoom?.let {
                it.isSelected = enable
                it.contentDescription = mParentView.resources.getString(
                    if (enable) {
                        R.string.talkback_scan_auto_zoom_enable
                    } else {
                        R.string.talkback_scan_auto_zoom_disable
                    }
                )
            }
        }
        SettingsManager.set(SettingsManager.SCAN_AUTO_ZOOM_ENABLE, enable);
    }

    /**
     * Unlike the panel listener, this one does not check feature support, and it hides with hide()
     * rather than animateHide().
     */
    @JvmField val zoomSliderChangeListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            isZoomDisplay = true
            runOnUiThread { hide() }
        },
        {
            isZoomDisplay = false
            runOnUiThread { animateShow() }
        },
        Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)

    /**
     * Later calls only show or hide the component by auto zoom support, ignoring auto capture. The
     * first call inflates the layout, wires both buttons and drops the stub reference.
     */
    override fun inflateViewStub() {
        if (isViewStubInflated) {
            if (isAutoZoomSupported()) {
                runOnUiThread { show() }
            } else {
                runOnUiThread { hide() }
            }
            return
        }

        mParentView = mViewStub.inflate()
        mViewStub = null
        mScreenDensity = mParentView.context.resources.displayMetrics.density

        autoZoom = mParentView.findViewById(R.id.slide_scan_auto_zoom)
        autoZoom?.setOnClickListener {
            // The new state is the inverse of the current selection; enableZoomToggle sets the
            // same value again on the UI thread and stores it.
            val enable = !it.isSelected
            it.setSelected(enable)

            enableZoomToggle(enable)
        }
        // The touch is forwarded to the shared event handler, and returning false leaves the event
        // unconsumed so the click listener still fires.
        autoZoom?.setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
            mEventHandler.onTouchEvent(view, motionEvent)
            return@setOnTouchListener false
        }

        // Auto zoom starts enabled on every inflation, and the stored setting is overwritten to
        // true.
        enableZoomToggle(true)

        autoCapture = mParentView.findViewById(R.id.slide_scan_auto_capture)
        autoCapture?.setOnClickListener {
            val enable = !it.isSelected
            it.setSelected(enable)

            //update talkback description correspondingly
            runOnUiThread {
                autoCapture?.let {
                    it.isSelected = enable
                    it.contentDescription = mParentView.resources.getString(
                        if (enable) {
                            R.string.talkback_scan_auto_capture_enable
                        } else {
                            R.string.talkback_scan_auto_capture_disable
                        }
                    )
                }
            }
            // The capture state goes only to ScanAutoCapture; unlike auto zoom, nothing is written
            // to SettingsManager.
            ScanAutoCapture.setAutoCaptureEnable(enable);
        }
        autoCapture?.setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
            mEventHandler.onTouchEvent(view, motionEvent)

            return@setOnTouchListener false
        }

        //init auto capture: always false per app's launch
        runOnUiThread {
            autoCapture?.let {
                it.isSelected = false;
                it.contentDescription = mParentView.resources.getString(R.string.talkback_scan_auto_capture_disable);
            }
        }
        // Auto capture always starts disabled on inflation, matching the unselected button set
        // just above.
        ScanAutoCapture.setAutoCaptureEnable(false);

        // With no resources the fade duration falls back to 0, so state changes swap icons without
        // a cross-fade.
        val duration = if (mParentView.resources != null) {
            mParentView.resources.getInteger(R.integer.cross_fade_anim_duration)
        } else {
            0
        };
        autoZoom?.let {
            // The selected state is added before the wildcard because a StateListDrawable uses the
            // first matching entry; in the other order the wildcard would match every state and
            // the enabled icon would never show.
            val textureDrawable = StateListDrawable()
            textureDrawable.addState(
                intArrayOf(android.R.attr.state_selected),
                ContextCompat.getDrawable(mParentView.context, R.drawable.ic_auto_zoom_enable))
            textureDrawable.addState(
                StateSet.WILD_CARD,
                ContextCompat.getDrawable(mParentView.context, R.drawable.ic_auto_zoom_disable))
            textureDrawable.setEnterFadeDuration(duration)
            textureDrawable.setExitFadeDuration(duration)
            it.setImageDrawable(textureDrawable)
        }
        autoCapture?.let {
            val textureDrawable = StateListDrawable()
            textureDrawable.addState(
                intArrayOf(android.R.attr.state_selected),
                ContextCompat.getDrawable(mParentView.context, R.drawable.ic_auto_capture_enable))
            textureDrawable.addState(
                StateSet.WILD_CARD,
                ContextCompat.getDrawable(mParentView.context, R.drawable.ic_auto_capture_disable))
            textureDrawable.setEnterFadeDuration(duration)
            textureDrawable.setExitFadeDuration(duration)
            it.setImageDrawable(textureDrawable)
        }


        // The tooltip exists only if the first-use flag is still true at inflation; once it is
        // dismissed the flag turns false and later inflations create none.
        if (SettingsManager.get(SettingsManager.FIRST_TIME_USE_SLIDE_SCAN).mValue as Boolean) {
            tutorialTip = ControllerTutorialTip(mParentView.context)
        }
    }

    /**
     * Only inflated buttons are returned, so before inflation the list is empty.
     */
    override fun getRotatedViews(): List<View?> {
        val result: MutableList<View?> = ArrayList<View?>()
        autoZoom?.let {
            result.add(autoZoom)
        }
        autoCapture?.let {
            result.add(autoCapture)
        }
        return result
    }

    /**
     * The branches form an else-if chain, so a state key in more than one set is handled only by
     * the first branch that matches.
     */
    override fun stateChanged(stateChange: ChangeEvent?) {
        super.stateChanged(stateChange)
        stateChange?.let {
            if (it.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
                ComponentVisibilityControl.registerControlPanelListener(true, panelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                ComponentVisibilityControl.registerControlPanelListener(true, zoomSliderChangeListener,
                    Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)
            }
            else if (it.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                // Clearing both flags with the unregistering means a panel or slider that was open
                // at close cannot keep animateShow blocked later.
                ComponentVisibilityControl.registerControlPanelListener(false, panelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                ComponentVisibilityControl.registerControlPanelListener(false, zoomSliderChangeListener,
                    Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)
                isZoomDisplay = false
                isControlPanelDisplay = false

                runOnUiThread {
                    tutorialTip?.dismiss()
                }
            }
            else if (it.isEntering(SHOW_STATES)) {
                runOnUiThread {
                    // With neither feature supported the component stays hidden and stateHide
                    // blocks later notifier shows; otherwise stateHide is cleared so animateShow
                    // can run.
                    if (!isAutoZoomSupported() && !isAutoCaptureSupported()) {
                        stateHide = true
                        hide()
                    } else {
                        stateHide = false
                        animateShow()
                    }

                    // The tooltip appears only when both features are supported and first use is
                    // still pending.
                    if (isAutoZoomSupported() && isAutoCaptureSupported()) {
                        if (SettingsManager.get(SettingsManager.FIRST_TIME_USE_SLIDE_SCAN).mValue as Boolean) {
                            tutorialTip?.let {
                                it.x = 50 * mScreenDensity
                                // The dp offsets are scaled to pixels. For example, with a
                                // guideline of 600, a TOGGLE_SIZE of 48 and density 2, y = (600 -
                                // 75 - 48 - 20) * 2 = 914 px, and x = 50 * 2 = 100 px.
                                it.y = (mEventHandler.layoutManager.getToggleBarGuideLine() - 75 - ToggleTexture.TOGGLE_SIZE - 20) * mScreenDensity
                                it.show(
                                    if (CameraApp.sInstance.isRtlLayout()
                                    ) Gravity.START or Gravity.TOP else Gravity.END or Gravity.TOP,
                                    it.x.toInt(), it.y.toInt(), TooltipLocation.TOP_RIGHT)
                            }
                        }
                    }
                }
            }
            else if (it.isEntering(HIDE_STATES)) {
                // Hide states set stateHide first, so a notifier callback that arrives during a
                // mode change or an error cannot show the buttons again.
                runOnUiThread {
                    stateHide = true
                    animateHide()
                }
            }
            else if (it.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                val bundle =
                    (it.mFsmContext as FsmContext).getBundle(
                        FsmContext.BundleType.GALLERY)
                // Only a gallery opened with the custom-animation flag hides the buttons; any
                // other gallery opening leaves visibility unchanged.
                if (bundle != null && bundle.getBoolean(
                        "SETUP_GALLERY_WITH_CUSTOM_ANIMATION",
                        false)
                ) {
                    runOnUiThread {
                        stateHide = true
                        hide()
                    }
                }
            }
            else if (it.isEntering(Zoom.ZOOM_SET_KEY)) {
                val bundle = (it.mFsmContext as FsmContext).getBundle(
                    FsmContext.BundleType.ZOOM)
                // This keeps the toggle in step with the zoom source: a missing key reads as
                // false, which deselects the toggle and stores false.
                val isAutoZoom = bundle.getBoolean(
                    "IS_AUTO_ZOOM",
                    false)

                enableZoomToggle(isAutoZoom)
            }
        }
    }

    override fun getStatesToListenFor(): MutableCollection<StateKey> {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): MutableList<StateKey> {
        return INFLATION_STATES
    }

    override fun animateShow() {
        // While a state hide is active nothing is shown, even when both the panel and slider flags
        // are clear.
        if (stateHide) return
        if (!isZoomDisplay && !isControlPanelDisplay) {
            // An unsupported feature uses GONE, so the other button can take its space; hide()
            // uses INVISIBLE, which keeps the layout.
            if (isAutoZoomSupported()) {
                autoZoom?.visibility = View.VISIBLE
            } else {
                autoZoom?.visibility = View.GONE
            }

            if (isAutoCaptureSupported()) {
                autoCapture?.visibility = View.VISIBLE
            } else {
                autoCapture?.visibility = View.GONE
            }

            super.animateShow()
        }
    }

    override fun hide() {
        autoZoom?.visibility = View.INVISIBLE
        autoCapture?.visibility = View.INVISIBLE
        super.hide()
    }

    /**
     * Both branches start from the stored x and y, so repeated rotations do not add up. Only 0,
     * 90, 180 and 270 change the tooltip layout; any other angle only records the degree.
     */
    override fun rotate(degree: Int) {
        rotate(degree, false)
        tutorialTip?.let {
            it.rotate(degree)
            val height = it.showHeight.toFloat()
            val width = it.getShowWidth().toFloat()


            val arrowHeight = 10 * mScreenDensity
            // This is the vertical shift for sideways layouts. For example, with width 200 px,
            // height 60 px and density 2: delta = 200 - 60 + 20 - 2 = 158.
            val delta = width - height + arrowHeight - 1 * mScreenDensity

            // shift the tooltip and its cross to follow the rotation
            if (degree == 0 || degree == 180) {
                // Upright angles use no content offset, a tiny arrow offset and the stored
                // position, passing -1 for both size arguments.
                it.updateLayout(360 - degree.toFloat(), 0f, 0f)
                val yOffset = 0f + 0.1f * mScreenDensity
                it.setCrossOffsetY(yOffset)
                it.update(it.x.toInt(), it.y.toInt(), -1, -1)
            }
            else if (degree == 90 || degree == 270) {
                var tmpOffsetX: Float
                val tmpOffsetY: Float
                if (CameraApp.sInstance.isRtlLayout()
                ) {
                    // This moves the rotated content by half the width-height difference to center
                    // it, with the sign of x flipped in RTL. With width 200 and height 60 the
                    // offsets are ±70 and 70 px.
                    tmpOffsetX = -width / 2 + height / 2
                    tmpOffsetY = width / 2 - height / 2
                } else {
                    tmpOffsetX = width / 2 - height / 2
                    tmpOffsetY = width / 2 - height / 2
                }
                val newY = it.y - delta
                it.updateLayout(360 - degree.toFloat(), tmpOffsetX, tmpOffsetY)
                it.setCrossOffsetY(delta)
                // The window is sized width by width + 10 dp, 200 by 220 px in the example, and
                // raised by delta while the arrow moves down by the same amount.
                it.update(it.x.toInt(), newY.toInt(), width.toInt(),
                    ((2 + 8) * mScreenDensity + width).toInt())
            }
        }
    }

    /**
     * Keeps its own pixel position (x, y) for the controller to read when it shows or updates the
     * tip.
     */
    inner class ControllerTutorialTip(context: Context) :
        SingleTooltip(context, R.string.tooltip_first_use_slide_scan) {
        @JvmField var x: Float = 0f
        @JvmField var y: Float = 0f

        override fun afterDismiss() {
            // Clearing the first-use flag here stops later inflations and idle states from
            // creating or showing the tooltip again.
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_SLIDE_SCAN, false)
        }

        /**
         * Records the UI rotation; the controller then lays the tip out for it.
         */
        fun rotate(degree: Int) {
            mDegree = degree.toFloat()
        }

        /**
         * Moves the tip's arrow down by [offsetY] px so it keeps pointing at its anchor after the
         * content is shifted.
         */
        fun setCrossOffsetY(offsetY: Float) {
            mCross.translationY = offsetY
        }
    }

    companion object {
        @JvmField
        val INFLATION_STATES: ArrayList<StateKey> =
            java.util.ArrayList<StateKey>(java.util.Arrays.asList(CameraModeSwitch.MODE_WAIT_LOADING_KEY))

        /**
         * Every idle state shows the component, subject to feature support and the visibility
         * flags.
         */
        @JvmField
        val SHOW_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        };

        @JvmField
        val HIDE_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(ErrorState.ERROR_KEY))
            addAll(listOf(Main.EXIT_KEY))
        }

        /**
         * The union of every set that stateChanged checks, plus the gallery-open, zoom-set and
         * app-closing keys, so each branch gets its events.
         */
        @JvmField
        val LISTENED_STATES: MutableSet<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(Zoom.ZOOM_SET_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }

        @JvmStatic
        fun isAutoCaptureSupported(): Boolean {
            // Returns true only in slide scan mode with Mcf initialized and a non-null capability
            // array for the current camera's sensor; an empty array still counts as supported.
            if (SettingsHelper.isSlideScanMode()) {
                val cameraType = SettingsManager.getCurrentCameraType()

                if (Mcf.isInitialized()) {
                    val availableAutoCaptureModes =
                        Mcf.getCapabilities(
                            SettingsManager.getMcfSensorName(cameraType, false),
                            Mcf.AVAILABLE_MOT_SCAN_AUTO_CAPTURE_MODES) as IntArray?

                    if (availableAutoCaptureModes != null) {
                        return true
                    }
                }
            }

            return false
        }

        @JvmStatic
        fun isAutoZoomSupported(): Boolean {
            // Needs both slide scan mode and the SCAN_AUTO_ZOOM app feature; unlike auto capture,
            // it does not query Mcf.
            return SettingsHelper.isSlideScanMode()
                    && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_AUTO_ZOOM)
        }
    }
}
